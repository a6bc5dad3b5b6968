/*
 * Runs card-based verification: the user photographs a business card with the system camera, the
 * photo is scaled and sent to an OCR service, and the recognised fields go to
 * UserAuthOcrInfoActivity for confirmation. Control moves through request codes: 205 returns from
 * the camera and leads to recognizeCard, and 217 returns from the confirmation screen and leads to
 * onCardConfirmed. cardImageData carries the scaled bytes from the OCR request to the confirmation
 * screen. logCancel, onCardConfirmed, contentLayout and initViews are the hooks
 * UserAuthReviewActivity overrides to run the same flow on another screen.
 */
package com.quadavik.app.me.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.CameraFileProvider;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.io.File;

import org.json.JSONObject;

public class UserAuthActivity extends AbstractBaseActivity {
    /**
     * These fields are static, so the photo path outlives this instance while the process lives. A
     * recreated activity can still find the shot in onActivityResult. UserAuthReviewActivity
     * shoots through them too.
     */
    private static Uri cameraImageUri;
    private static File cameraImageFile;

    /**
     * Package-private, so the review subclass can bind it to its own layout's button in its
     * initViews.
     */
    Button pickPictureButton;
    /**
     * Set by recognizeCard, sent to the OCR service, then forwarded as the extra_cardData extra.
     */
    private byte[] cardImageData;

    /**
     * 认证按钮监听
     */
    final View.OnClickListener pickPictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCamera();
        }

        // Each shot gets a new cache file named from the current time in milliseconds,
        // take_<millis>.jpg. cameraImageUri is a plain file Uri used later to read the photo back,
        // while the camera itself receives the Uri from CameraFileProvider.outputUri for the same
        // file.
        void openCamera() {
            // 拍摄的图片保存在缓存目录
            cameraImageFile = new File(getAppService().getCacheDir()
                    + "/take_" + System.currentTimeMillis() + ".jpg");
            cameraImageUri = Uri.fromFile(cameraImageFile);

            Intent captureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    CameraFileProvider.outputUri(cameraImageFile));
            captureIntent.putExtra(
                    MediaStore.EXTRA_VIDEO_QUALITY, 1);
            captureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 205 is handled in onActivityResult, which checks that the file was
            // actually written.
            startActivityForResult(captureIntent, 205);

            // Each click records two analytics events, one against this activity and one against
            // the main activity.
            MobclickAgentUtils.onEvent(UserAuthActivity.this, "ScanForVIP");
            MobclickAgentUtils.onEvent(getMainActivity(), "Me_Certification_Scaning_v1635", "我_加V认证_点击拍摄名片");
        }
    };

    final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through logCancel so the review subclass can suppress the event while keeping
            // the finish.
            logCancel();

            finish();
        }
    };

    /** The review screen logs no cancel. */
    void logCancel() {
        MobclickAgentUtils.onEvent(UserAuthActivity.this,
                "ScanCancelForVIP");
    }

    private void recognizeCard() {
        // Cleared first, so a failed load leaves null rather than the previous shot's bytes, and
        // the check below then shows the toast.
        cardImageData = null;
        try {
            // Any exception is logged and swallowed, so a read failure ends in the toast branch
            // instead of propagating.
            cardImageData = getActivityHelper().loadScaledImageBytes(cameraImageUri, true);
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
        // Null or zero-length data, for example from an unreadable file, skips the OCR request
        // entirely.
        if (cardImageData != null && cardImageData.length > 0) {
            getActivityHelper().setStatusFromResId(R.string.text_orc_card_please_waiting);
            getAppService().ocrCard(
                    1, cardImageData,
                    new DelegatingCallback() {
                        public void handleResult(
                                JSONObject result, LoadCallback.LoadState loaderState)
                                throws Exception {
                            // The loading status is hidden as soon as any reply arrives, before
                            // its content is checked.
                            getActivityHelper().hideLoading();
                            // A missing Result or card object falls back to an empty object, so
                            // every field below takes its default and the confirmation screen
                            // still opens with blank values.
                            final JSONObject card = JSONUtils
                                    .getJSONObject(
                                            JSONUtils.getJSONObject(result,
                                                    "Result",
                                                    JSONUtils.EMPTY_JSONOBJECT),
                                            "card",
                                            JSONUtils.EMPTY_JSONOBJECT);

                            // Starting the confirmation activity is moved onto the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String chineseName = JSONUtils
                                                .getString(card, "chineseName", "").trim();
                                        String company = JSONUtils
                                                .getString(card, "Company", "").trim();
                                        // Unlike the other fields, Job is not trimmed and defaults
                                        // to null, so extra_job can be null.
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
                                        // Request code 217 is matched in onActivityResult, which
                                        // calls onCardConfirmed on RESULT_OK.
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
            Toast.makeText(UserAuthActivity.this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // A back press is logged as a cancel here, just as the left button is. dispatchKeyEvent
        // sees both the down and the up event, so only the up event is logged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            logCancel();

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If cameraImageFile is still null, for example because no shot was started in this
        // process, an OK result does nothing. If the camera reported OK without writing the file,
        // the user gets a toast instead of recognition.
        if(requestCode == 205){
            if (resultCode == RESULT_OK) {
                if (cameraImageFile != null) {
                    // 识别拍摄的名片
                    if (cameraImageFile.exists()) {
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
                // Calls the overridable hook, so this screen moves on to the review screen while
                // the review screen reloads itself.
                onCardConfirmed();
            }
        }

    }

    /** Opens the review screen; the review screen reloads itself instead. */
    void onCardConfirmed() {
        Intent intent = new Intent(getMainActivity(), UserAuthReviewActivity.class);
        startActivity(intent);

        // Finishing after the start leaves the review screen in place of this one.
        finish();
    }

    /**
     * onCreate takes its layout from here, so a subclass can swap the layout and keep the rest of
     * onCreate.
     */
    int contentLayout() {
        return R.layout.me_auth_user_auth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(contentLayout());
        super.onCreate(savedInstanceState);

        // Views are looked up only after super.onCreate, which follows the setContentView call
        // above.
        initViews();
    }

    public void initViews() {
        pickPictureButton = (Button) findViewById(R.id.pick_picture);
        pickPictureButton.setOnClickListener(pickPictureListener);

        getNavigationBarHelper().titleLabel.setText(R.string.text_request_v_auth);
        getNavigationBarHelper().showBackButton();
        // Replaces the back button's click handling so a tap logs a cancel before finishing.
        getNavigationBarHelper().navLeft.setOnClickListener(cancelListener);
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);


        TextView textView = (TextView) this.findViewById(R.id.text_tips);

        SpannableString ss = new SpannableString(getString(R.string.text_me_auth_why_auth_reason_2));
        Bitmap authIcon = BitmapFactory.decodeResource(getResources(), R.drawable.more_icon_auth);

        ImageSpan span = new ImageSpan(authIcon);
        // The icon replaces the two characters "+v" in the string; for a match at index 10 the
        // span covers 10 to 12, with the end excluded.
        int startIndex = ss.toString().indexOf("+v");
        int endIndex = startIndex + 2;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        ss.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss);

    }
}
