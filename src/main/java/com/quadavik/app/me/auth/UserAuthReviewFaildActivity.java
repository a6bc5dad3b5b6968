/*
 * Shows the server's review message for a rejected verification and lets the user photograph a
 * business card to try again. onCreate attaches the layout, wires the navigation bar and button,
 * then requests the message text. Tapping the button opens the camera with request code 205 and
 * writes to a cache file whose path is kept in static fields. A successful 205 result reads that
 * file as scaled bytes and sends them to ocrCard. The recognised fields and the image bytes go to
 * UserAuthOcrInfoActivity under request code 217, and an OK result from that screen closes this
 * one.
 */
package com.quadavik.app.me.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

public class UserAuthReviewFaildActivity extends AbstractBaseActivity {
    /**
     * These are static, so the capture path set before the camera opens is still there when
     * onActivityResult reads it, even on a new instance of this activity in the same process. Each
     * capture overwrites both.
     */
    private static File photoFile;
    private static Uri photoUri;

    private TextView messageView;
    private Button pickPictureButton;

    /**
     * Kept as a field because the UI-thread Runnable inside the OCR callback passes these same
     * bytes on to the next screen as extra_cardData.
     */
    private byte[] cardData;

    /**
     * Must run only after takePhoto has set photoUri and the file exists, which onActivityResult
     * checks before calling this.
     */
    private void recognizeBusinessCard() {
        // Cleared first, so a failed load leaves null rather than the previous capture's bytes,
        // and the check below rejects it.
        cardData = null;
        try {
            cardData = getActivityHelper().loadScaledImageBytes(photoUri, true);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

        // Covers both a load that threw (caught above, leaving null) and an empty array.
        if (cardData == null || cardData.length <= 0) {
            Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
            return;
        }

        getActivityHelper().setStatusFromResId(R.string.text_orc_card_please_waiting);

        DelegatingCallback callback = new DelegatingCallback() {

            // Called only from onFinish. If "Result" or "card" is missing, an empty object is used
            // instead, so the next screen still opens with empty fields.
            public void handleResult(final JSONObject data, LoadCallback.LoadState status) throws Exception {
                // Clears the waiting status that was set before ocrCard was called.
                getActivityHelper().hideLoading();

                JSONObject resultJSONObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);

                final JSONObject cardJSONObject = JSONUtils.getJSONObject(resultJSONObject, "card", JSONUtils.EMPTY_JSONOBJECT);

                // The intent is built and started on the UI thread, because this callback's thread
                // is not fixed here.
                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        try {
                            String chineseName = JSONUtils.getString(cardJSONObject, "chineseName", "").trim();
                            String company = JSONUtils.getString(cardJSONObject, "Company", "").trim();
                            // Unlike the other four fields, which use "" as the fallback and are
                            // trimmed, Job uses null and is not trimmed, so extra_job can be null.
                            String job = JSONUtils.getString(cardJSONObject, "Job", null);
                            String mobile = JSONUtils.getString(cardJSONObject, "MobilePhone", "").trim();
                            String email = JSONUtils.getString(cardJSONObject, "EmailAddress", "").trim();

                            Intent authOcrInfoIntent = new Intent(getMainActivity(), UserAuthOcrInfoActivity.class);
                            authOcrInfoIntent.putExtra("extra_chineseName", chineseName);
                            authOcrInfoIntent.putExtra("extra_company", company);
                            authOcrInfoIntent.putExtra("extra_job", job);
                            authOcrInfoIntent.putExtra("extra_mobile", mobile);
                            authOcrInfoIntent.putExtra("extra_email", email);
                            authOcrInfoIntent.putExtra("extra_cardData", cardData);
                            // Request code 217 is matched in onActivityResult, where an OK result
                            // finishes this activity.
                            startActivityForResult(authOcrInfoIntent, 217);
                        }catch (Exception e){
                            LogUtils.printStackTrace(e);
                        }
                    }

                });
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object data, LoadCallback.LoadState status) throws Exception {
                // Casts the generic payload to JSONObject before handing it to handleResult. A
                // payload of any other type throws ClassCastException here.
                handleResult((JSONObject) data, status);
            }

        };

        getAppService().ocrCard(1, cardData, callback);
    }

    private final View.OnClickListener pickPictureListener = new View.OnClickListener() {

        void takePhoto() {
            // The name is the cache dir plus "/take_", the current millisecond time and ".jpg", so
            // each tap gets a new file.
            photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
            // The plain file URI is kept for reading the image back later. The camera itself gets
            // the URI from CameraFileProvider.outputUri.
            photoUri = Uri.fromFile(photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(photoFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 205 is matched in onActivityResult, which starts recognition.
            startActivityForResult(intent, 205);
            MobclickAgentUtils.onEvent(UserAuthReviewFaildActivity.this, "ScanForVIP");
            // Logs analytics events after the camera opens; they do not change the flow.
            MobclickAgentUtils.onEvent(getMainActivity(), "Me_Certification_Scaning_v1635",
                    "\u6211_\u52a0V\u8ba4\u8bc1_\u70b9\u51fb\u62cd\u6444\u540d\u7247");
        }

        @Override
        public void onClick(View v) {
            takePhoto();
        }

    };

    private final View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserAuthReviewFaildActivity.this.finish();
        }

    };

    public void initViews() {
        getNavigationBarHelper().titleLabel.setText(R.string.text_v_auth);
        getNavigationBarHelper().showBackButton();
        // The back button on the left of the navigation bar finishes this activity through
        // finishListener.
        getNavigationBarHelper().navLeft.setOnClickListener(finishListener);

        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

        messageView = (TextView) findViewById(R.id.tx_message);

        pickPictureButton = (Button) findViewById(R.id.pick_picture);
        pickPictureButton.setOnClickListener(pickPictureListener);
    }

    /**
     * Fetches the review text and shows the "message" string of its "Result" object, or "" when
     * that key is absent.
     */
    public void loadAuthMessage(){
        DelegatingCallback callback = new DelegatingCallback(){

            public void handleResult(JSONObject data, LoadCallback.LoadState status) throws Exception {
                JSONObject resultJSONObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                String message = JSONUtils.getString(resultJSONObject, "message", "");
                messageView.setText(message);
            }

            @Override
            public void onFinish(Object data, LoadCallback.LoadState status) throws Exception {
                handleResult((JSONObject) data, status);
            }

        };

        getAppService().getAuthReviewMessage(callback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getKeyCode();

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recognition starts only on RESULT_OK with photoFile set. A cancelled camera does
        // nothing; an OK result with no saved file shows a toast.
        if (requestCode == 205) {
            if (resultCode == RESULT_OK && photoFile != null) {
                if (photoFile.exists()) {
                    recognizeBusinessCard();
                } else {
                    Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode == 217){
            // The OCR info screen returned OK, so this screen is no longer needed.
            if(resultCode == RESULT_OK){
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with it
        // already attached. initViews then finds its views in it.
        super.setContentView(R.layout.me_auth_user_auth_faild);
        super.onCreate(savedInstanceState);

        initViews();
        // Runs after initViews because its callback writes to messageView.
        loadAuthMessage();
    }

}
