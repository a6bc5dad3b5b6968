/*
 * Shows an animated progress screen while the user's contacts are uploaded and matched, then moves
 * on to RecommendUserListActivity. onCreate starts the frame animation. If the app service reports
 * the contacts as already uploaded, it skips straight ahead; otherwise it calls uploadContacts
 * with contactsCallback. That callback drives the screen. Its start and progress hooks update the
 * status text, and completion stops the animation and leaves. An error shows a dialog to retry
 * with the same callback or give up. The back key is swallowed, so the screen is left through
 * these paths or through the delayed status check in onCreate.
 */
package com.quadavik.app.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONArray;

/**
 * 上传通讯录
 */
public class UploadMatchContactsViewActivity extends AbstractBaseActivity {
    private TextView statusText;
    private ImageView animImage;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Disable Back Button
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Consumes only the ACTION_DOWN of the back key; every other event, including back's
            // ACTION_UP, goes on to super.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected int getActivityFinishAminationAction() {
    	// Fades this screen out when it finishes.
    	return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.reg_upload_contacts_percent);
        super.onCreate(savedInstanceState);


        this.animImage = (ImageView) findViewById(R.id.image);
        this.statusText = (TextView) findViewById(R.id.text);

        ImageView image = this.animImage;
        // The animation is started only if the image's drawable is an AnimationDrawable that is
        // not already running.
        if (image.getDrawable() instanceof AnimationDrawable) {

            AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
            if (!animation.isRunning()) {
                animation.start();
            }

        }

        // 检查通讯录是否已经完成上传
        if (getAppService().isContactsUploaded()) {
            // Skips the upload entirely and finishes, so the callback is never registered on this
            // path.
            startFadeActivity(new Intent(this, RecommendUserListActivity.class));
            finish();
        } else {
            // 开始上传通讯录
            getAppService().uploadContacts(true, this.contactsCallback);
        }
        
        // Ten milliseconds after onCreate, this check compares the status label with the
        // text_loading string. If it still matches exactly, the screen leaves for the
        // recommendation list without waiting for the callback. Any other text, such as the
        // reading or progress text set by contactsCallback, keeps the screen open.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                String status = statusText.getText().toString().trim();
                if (status!=null && status.equals(getString(R.string.text_loading))) {
                    Intent intent = new Intent(UploadMatchContactsViewActivity.this, RecommendUserListActivity.class);
                    startFadeActivity(intent);
                    
                    finish();
                }
            }
        }, 10);

    }

    /**
     * Every hook posts its view changes through mHandler rather than touching views directly.
     */
    private final LoadCallback<JSONArray> contactsCallback = new DelegatingCallback<JSONArray>() {

        @Override
        public void onProgress(final int cursor, final int count) {
            // A count of -1 means the total is unknown yet, so only the cursor is appended to the
            // reading text. A positive count shows cursor/count, so 12 and 80 display as "12/80".
            // A count of 0 or any other negative changes nothing.
            if (count == -1) {
                // 读取中
                UploadMatchContactsViewActivity.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UploadMatchContactsViewActivity.this.statusText.setText(UploadMatchContactsViewActivity.this.getString(R.string.text_reading) + cursor);
                    }
                });
            } else if (count > 0) {
                // 显示进度
                UploadMatchContactsViewActivity.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UploadMatchContactsViewActivity.this.statusText.setText(cursor + "/" + count);
                    }
                });
            }
        }

        @Override
        public void onError(Exception error) {
            // handleError runs before the retry dialog is posted.
            getActivityHelper().handleError(error);

            UploadMatchContactsViewActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UploadMatchContactsViewActivity.this);
                    builder.setMessage("匹配通讯录人脉失败，可能由于网络原因?");
                    builder.setPositiveButton(R.string.text_try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // Retry restarts the upload with this same callback, so progress,
                            // error and completion keep driving this screen.
                            getAppService().uploadContacts(true, UploadMatchContactsViewActivity.this.contactsCallback);
                        }
                    });

                    builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            Intent intent = new Intent(UploadMatchContactsViewActivity.this, RecommendUserListActivity.class);
                            startFadeActivity(intent);
                            finish();
                        }
                    });

                    // Together with setCanceledOnTouchOutside(false), this means neither back nor
                    // an outside touch closes the dialog, so the user must choose retry or cancel.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.show();
                    dialog.setCanceledOnTouchOutside(false);
                }
            });
        }

        @Override
        public void onStart() {
            UploadMatchContactsViewActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UploadMatchContactsViewActivity.this.statusText.setText(R.string.text_reading);
                }
            });
        }

        @Override
        public void onComplete() {

            UploadMatchContactsViewActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {

                    UploadMatchContactsViewActivity.this.statusText.setText(R.string.text_already_done);
                    if (UploadMatchContactsViewActivity.this.animImage.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) UploadMatchContactsViewActivity.this.animImage.getDrawable()).stop();
                    }

                    // Replaces the stopped animation with a static image before leaving for the
                    // recommendation list.
                    UploadMatchContactsViewActivity.this.animImage.setImageResource(R.drawable.ic_anim_load_9);

                    Intent intent = new Intent(UploadMatchContactsViewActivity.this, RecommendUserListActivity.class);
                    startFadeActivity(intent);

                    finish();
                    
                    
                }
            });
        }
    };

}
