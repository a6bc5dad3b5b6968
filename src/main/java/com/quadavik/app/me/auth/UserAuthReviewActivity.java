package com.quadavik.app.me.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.io.File;

import org.json.JSONObject;

/**
 * Shows the details currently under review and lets the user shoot a new card. The capture and
 * recognition steps mirror UserAuthActivity, using the same request codes 205 and 217.
 */
public class UserAuthReviewActivity extends AbstractBaseActivity {
    /**
     * These are static and separate from UserAuthActivity's fields. They keep the shot path across
     * recreation while the process lives.
     */
    private static Uri cameraImageUri;
    private static File cameraImageFile;

    private TextView        nameText;
    private TextView        companyText;
    private TextView        jobText;
    private TextView        phoneText;
    private ImageView       cardImage;
    private Button          pickPictureButton;

    private byte[]          cardImageData;
    /**
     * Written by the load callback and then read in the UI runnable it posts. Each load replaces
     * all of them.
     */
    int userId;
    String userName;
    String jobTitle;
    String companyName;
    String mobilePhone;
    String cardPicUrl;
    /**
     * 认证按钮监听
     */
    private final View.OnClickListener pickPictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCamera();
        }

        void openCamera() {
            // 拍摄的图片保存在缓存目录
            cameraImageFile = new File(getAppService().getCacheDir()
                    + "/take_" + System.currentTimeMillis() + ".jpg");
            cameraImageUri = Uri.fromFile(cameraImageFile);

            Intent picK = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            picK.putExtra(MediaStore.EXTRA_OUTPUT,
                    cameraImageUri);
            picK.putExtra(
                    MediaStore.EXTRA_VIDEO_QUALITY, 1);
            picK.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(picK, 205);

            MobclickAgentUtils.onEvent(UserAuthReviewActivity.this, "ScanForVIP");
            MobclickAgentUtils.onEvent(getMainActivity(), "Me_Certification_Scaning_v1635", "我_加V认证_点击拍摄名片");
        }
    };

    /**
     * Only closes the screen; this cancel logs no analytics event.
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            finish();
        }
    };

    private void recognizeCard() {
        cardImageData = null;
        try {
            cardImageData = getActivityHelper().loadScaledImageBytes(cameraImageUri, true);
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }

        if (cardImageData != null && cardImageData.length > 0) {
            getActivityHelper().setStatusFromResId(R.string.text_orc_card_please_waiting);
            getAppService().recognizeNameCard(
                    1, cardImageData,
                    new DelegatingCallback() {
                        public void handleResult(
                                JSONObject result, LoadCallback.LoadState loaderState)
                                throws Exception {
                            getActivityHelper().hideLoading();
                            final JSONObject card = JSONUtils
                                    .getJSONObject(
                                            JSONUtils.getJSONObject(result,
                                                    "Result",
                                                    JSONUtils.EMPTY_JSONOBJECT),
                                            "card",
                                            JSONUtils.EMPTY_JSONOBJECT);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String chineseName = JSONUtils
                                                .getString(card, "chineseName", "").trim();
                                        String company = JSONUtils
                                                .getString(card, "Company", "").trim();
                                        String job = JSONUtils
                                                .getString(card, "Job", null);
                                        String mobile = JSONUtils
                                                .getString(card, "MobilePhone", "").trim();
                                        String email = JSONUtils
                                                .getString(card, "EmailAddress", "").trim();

                                        Intent intent = new Intent(getMainActivity(), UserAuthOcrInfoActivity.class);
                                        intent.putExtra("extra_chineseName", chineseName);
                                        intent.putExtra("extra_company", company);
                                        intent.putExtra("extra_job", job);
                                        intent.putExtra("extra_mobile", mobile);
                                        intent.putExtra("extra_email", email);
                                        intent.putExtra("extra_cardData", cardImageData);
                                        startActivityForResult(intent, 217);

                                    } catch (Exception ex) {
                                        LogUtils.printStackTrace(ex);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            getActivityHelper().handleError(e);
                        }

                        @Override
                        public void onFinish(Object result, LoadCallback.LoadState loaderState)
                                throws Exception {
                            handleResult((JSONObject) result, loaderState);
                        }
                    });
        } else {
            // 提示无法获取图片信息
            Toast.makeText(UserAuthReviewActivity.this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
        }
    }

    public void initViews(){
        getNavigationBarHelper().titleLabel.setText(R.string.text_v_auth);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navLeft.setOnClickListener(cancelListener);
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

        nameText = (TextView) findViewById(R.id.text_name);
        companyText = (TextView) findViewById(R.id.text_company);
        jobText = (TextView) findViewById(R.id.text_job);
        phoneText = (TextView) findViewById(R.id.text_phone);

        cardImage = (ImageView) findViewById(R.id.card_image);

        pickPictureButton = (Button) findViewById(R.id.pick_picture);
        pickPictureButton.setOnClickListener(pickPictureListener);
    }

    /**
     * Fetches the review info and fills the views. It runs on create and again after a new card is
     * confirmed.
     */
    public void loadReviewData(){
        DelegatingCallback resultCallback =  new DelegatingCallback() {

            public void handleResult(JSONObject result, LoadCallback.LoadState loaderState) throws Exception {

                // A missing Result gives an empty object, so id falls back to 0 and the texts fall
                // back to empty strings.
                JSONObject user = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);

                userId = JSONUtils.getInt(user, "id", 0);
                //如果名字为空，显示账号信息
                userName = JSONUtils.getString(user, "chineseName", "");
                // If chineseName is empty, the account name UName is shown in its place.
                if(StringUtils.isEmpty(userName)){
                    userName = JSONUtils.getString(user, "UName", "");
                }
                jobTitle = JSONUtils.getString(user, "job", "");
                companyName = JSONUtils.getString(user, "company", "");
                mobilePhone = JSONUtils.getString(user, "mobilePhone", "");
                cardPicUrl = JSONUtils.getString(user, "pic", "");

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The card picture is loaded from cardPicUrl, with image_city_user_empty
                        // passed as the placeholder.
                        mNameCardImageLoader.displayPhoto(cardImage, R.drawable.image_city_user_empty, userId, cardPicUrl, 0, 0);

                        nameText.setText(userName);
                        companyText.setText(companyName);
                        jobText.setText(jobTitle);
                        phoneText.setText(mobilePhone);
                    }
                });

            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loaderState) throws Exception {
                handleResult((JSONObject)result, loaderState);
            }

        };

        getAppService().getAuthReviewInfo(resultCallback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 205){
            if (resultCode == RESULT_OK) {
                if (cameraImageFile != null) {
                    // 识别拍摄的名片
                    if (cameraImageFile.exists()) {
                        // Recognition reads the bytes through cameraImageUri, which was set
                        // together with cameraImageFile in openCamera.
                        recognizeCard();
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_system_camera_take_photo_no_saved,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == 217) {
            if (resultCode == RESULT_OK) {
                // After a new card is confirmed, this screen stays open and reloads, so it shows
                // the updated review data.
                loadReviewData();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.me_auth_user_auth_review);
        super.onCreate(savedInstanceState);

        // Views must be bound before loadReviewData, because its UI runnable writes into them.
        initViews();

        loadReviewData();

    }
}
