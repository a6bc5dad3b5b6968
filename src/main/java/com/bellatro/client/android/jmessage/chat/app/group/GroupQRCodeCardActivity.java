/*
 * Shows one group's avatar, name and a QR code image, taking the group from the local ImGroupDao
 * store and the QR text from the server. onCreate reads the group id from the intent, loads the
 * stored group and finishes at once if there is none. The avatar comes from the stored URL, else
 * from a non-empty cached file, else from a default drawable. The QR request's callback parses the
 * response in onResponse, keeps the text in its own field, then posts itself to mHandler so that
 * run() draws or hides the code.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.client.android.image.AvatarLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ImGroupDao;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.util.ChatHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

/**
 * 群二维码名片
 */
public class GroupQRCodeCardActivity extends AbstractBaseActivity {

    @ViewInject(R.id.user_icon)
    private SimpleDraweeView avatarView;

    @ViewInject(R.id.text_name)
    private TextView nameView;

    @ViewInject(R.id.icon_qrcode)
    private ImageView qrCodeView;

    private long groupId;

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, and the annotated view fields are used right
        // after that call, so keep this order.
        super.setContentView(R.layout.jmessage_chat_group_qrcode_card);

        super.onCreate(savedInstanceState);

        // A missing extra gives 0, which is then looked up like any other id.
        groupId = getIntent().getLongExtra("extra_longGroupId", 0);
        ImGroupBean imGroupBean = ImGroupDao.getGroup(groupId);
        // With no stored group there is nothing to show, so the activity closes and the QR request
        // below is never sent.
        if (imGroupBean == null) {
            finish();
        } else {
            if (StringUtils.isNotEmpty(imGroupBean.mAvatar)) {
                AvatarLoader.loadImage(avatarView, imGroupBean.mAvatar);
            } else {
                File cacheFile = getAppService().getCacheFile(imGroupBean.getAvatarCacheName());
                // The length check rejects an empty cache file, which would otherwise be handed to
                // the loader as a valid image path.
                if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 0) {
                    AvatarLoader.loadImage(avatarView, cacheFile.getPath());
                } else {
                    AvatarLoader.loadImageResource(avatarView, R.drawable.jmessage_chat_group_avatar_default_3x);
                }
            }
            nameView.setText(imGroupBean.mGroupName);

            // Integer division runs first, so a 1080 px wide screen gives 1080 / 4 = 270, then 270
            // * 3 = 810 px; 1081 px also gives 810.
            final int qrcodeSize = getResources().getDisplayMetrics().widthPixels / 4 * 3;
            // The view stays hidden until run() has non-empty text to encode.
            qrCodeView.setVisibility(View.GONE);
            getActivityHelper().showLoading();
            getAppService().getGroupQRCode(groupId, new ApiCallback() {

                // Written in onResponse on the callback side and read in run() after the post; it
                // stays null when the response fails, so run() keeps the view hidden.
                String qrCodeContent = null;

                @Override
                public void run() {
                    if (StringUtils.isNotEmpty(qrCodeContent)) {
                        // 显示二维码
                        qrCodeView.setVisibility(View.VISIBLE);
                        qrCodeView.setImageBitmap(BitmapUtils.createQRCode(qrCodeContent, qrcodeSize));
                    } else {
                        qrCodeView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(Object responseObj, ApiRequest.RequestInfo requestInfo) throws Exception {
                    onResponse((ApiResponse) responseObj, requestInfo);
                }

                public void onResponse(ApiResponse response, ApiRequest.RequestInfo requestInfo) throws Exception {
                    // Loading is hidden before any parsing, so it clears for both successful and
                    // failed responses.
                    getActivityHelper().hideLoading();

                    if (response.isSuccess()) {
                        // The two layout checks are independent; if both are true, the value under
                        // "Result" is assigned second and wins. A missing key yields an empty
                        // string, which run() treats as no code.
                        if (ChatHelper.isDataAtTopLevel()) {
                            qrCodeContent = JSONUtils.getString(response.rawJson, "data", "").trim();
                        }
                        if (ChatHelper.isDataInResult()) {
                            qrCodeContent = JSONUtils.getString(JSONUtils.getJSONObject(response.rawJson, "Result", JSONUtils.EMPTY_JSONOBJECT),
                                    "data", "").trim();
                        }
                    }

                    // The callback posts itself as a Runnable, so run() does the view work through
                    // mHandler; it is posted even after a failed response so the QR view ends
                    // hidden.
                    mHandler.post(this);
                }
            });

            getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_text_group_qrcode_card);
            getNavigationBarHelper().showBackButton();
            getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
        }
    }
}
