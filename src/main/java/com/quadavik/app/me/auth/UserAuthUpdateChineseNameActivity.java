/*
 * Lets the user request a change of Chinese name by typing the new name and photographing a name
 * card. The button checks the trimmed input, stores it in inputChineseName, and only then opens
 * the camera with request code 205. The photo goes to a cache file tracked in static fields. A
 * successful capture is read back as scaled bytes and uploaded with the stored name. The server's
 * messageCode then picks between a success dialog that closes the screen and an error dialog.
 * inputChineseName is saved in and restored from instance state, so the upload still has the name
 * if the activity is recreated while the camera is open.
 */
package com.quadavik.app.me.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.CameraFileProvider;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.ErrorCode;

import java.io.File;

import org.json.JSONObject;

public class UserAuthUpdateChineseNameActivity extends AbstractBaseActivity {
    /**
     * Static so the path set before the camera opens survives until onActivityResult, even on a
     * new instance in the same process.
     */
    private static File photoFile;
    private static Uri photoUri;

    private TextView originalChineseNameView;
    private EditText chineseNameInput;
    private Button pickPictureButton;

    /**
     * Written on every tap before the checks run. Because takePhoto runs only when the checks
     * pass, any upload that follows a capture uses a value that passed them.
     */
    private String inputChineseName;

    /**
     * Reads the captured photo through photoUri, shows a toast and stops when no bytes are
     * obtained, otherwise uploads the bytes with inputChineseName.
     */
    private void uploadNameCard() {
        byte[] cardData = null;
        try {
            cardData = getActivityHelper().loadScaledImageBytes(photoUri, true);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

        if (cardData == null || cardData.length <= 0) {
            Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
            return;
        }

        DelegatingCallback callback = new DelegatingCallback() {

            public void handleResult(JSONObject data, LoadCallback.LoadState status) throws Exception {
                // Clears the uploading status that onStart showed.
                getActivityHelper().hideLoading();

                // Defaults to null rather than an empty object. Only messageCode 1 counts as
                // success; any other code shows its error message.
                JSONObject resultJSONObject = JSONUtils.getJSONObject(data, "Result", null);

                // Falls back to 0 when the key or the Result object is missing, which leads to the
                // error branch.
                int code = JSONUtils.getInt(resultJSONObject, "messageCode", 0);
                if (code == 1){
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            // The success dialog closes the screen when OK is pressed.
                            // setCanceledOnTouchOutside(false) stops a tap outside it from
                            // dismissing it.
                            new AlertDialog.Builder(getMainActivity())
                                .setMessage(R.string.text_auth_v_upload_photo_ok)
                                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }

                                })
                                .show().setCanceledOnTouchOutside(false);
                        }

                    });
                } else {
                    // The message is looked up before posting, so the Runnable only captures the
                    // final string.
                    final String message = ErrorCode.getMessage(code);
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            // With a null listener, OK only dismisses the dialog and the screen
                            // stays open for another attempt.
                            new AlertDialog.Builder(getMainActivity()).setMessage(message)
                                .setPositiveButton(R.string.text_ok, null).show();
                        }

                    });
                }
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object data, LoadCallback.LoadState status) throws Exception {
                handleResult((JSONObject) data, status);
            }

            @Override
            public void onStart() {
                // Shown when the upload starts and cleared in handleResult.
                getActivityHelper().setStatusFromResId(R.string.text_uploading_a_name_card);
            }

        };

        getAppService().uploadChineseNameCard(inputChineseName, cardData, callback);
    }

    private final View.OnClickListener confirmListener = new View.OnClickListener() {

        void takePhoto() {
            photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
            photoUri = Uri.fromFile(photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(photoFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 205);
            MobclickAgentUtils.onEvent(UserAuthUpdateChineseNameActivity.this, "ShootMyCard");
        }

        @Override
        public void onClick(View v) {
            // The trimmed value is written back and the cursor moved to the end, so the field
            // shows exactly what will be sent.
            inputChineseName = chineseNameInput.getText().toString().trim();
            chineseNameInput.setText(inputChineseName);
            chineseNameInput.setSelection(chineseNameInput.length());
            // matches() tests the whole string: it needs two or more characters, all within
            // U+4E00–U+9FA5. For example, one ideograph fails, "AB" fails, and a name with an
            // inner space fails.
            if (!inputChineseName.matches("[\u4e00-\u9fa5]{2,}")) {
                Toast.makeText(UserAuthUpdateChineseNameActivity.this, R.string.error_chinese_name_do_not_input_any_other_words_2, Toast.LENGTH_SHORT).show();
                return;
            }

            // 检查非法字符串
            if (WordUtils.hasIllegalChineseNameString(inputChineseName)) {
                // A second check on the same value. The name must pass both checks before the
                // camera opens.
                Toast.makeText(UserAuthUpdateChineseNameActivity.this, R.string.error_chinese_name_has_illegal_word_please_check_it, Toast.LENGTH_SHORT)
                .show();
                return;
            }

            takePhoto();
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it after the activity is recreated.
        outState.putString("inputChineseName", inputChineseName);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled. The upload runs only on RESULT_OK when the capture
        // file exists.
        if (requestCode == 205) {
            if (resultCode == RESULT_OK && photoFile != null) {
                if (photoFile.exists()) {
                    uploadNameCard();
                } else {
                    Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.update_chinese_name);
        super.onCreate(savedInstanceState);
        originalChineseNameView = (TextView) findViewById(R.id.original_chinese_name);
        chineseNameInput = (EditText) findViewById(R.id.input_chinese_name);
        pickPictureButton = (Button) findViewById(R.id.pick_picture);
        pickPictureButton.setOnClickListener(confirmListener);
        if (savedInstanceState != null) {
            // Restored into the field only. The EditText is not refilled from it here.
            inputChineseName = savedInstanceState.getString("inputChineseName");
        }

        // Shows the user's current Chinese name next to the input.
        originalChineseNameView.setText(getCurrentUser().chineseName);
        getNavigationBarHelper().titleLabel.setText(R.string.text_update_chinese_name_title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
    }

}
