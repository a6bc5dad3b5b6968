/*
 * Confirmation dialog shown after a request to join a group was sent. It has a fixed message and
 * an OK button that closes it.
 */
package com.bellatro.client.android.jmessage.chat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.jmessage.chat.app.group.GroupIntroInfoActivity;

/**
 * 申请加入群组的请求已发出：提示文字和“确定”按钮，点按钮关闭。
 */
public class ApplySuccessDialog extends Dialog {

    /** 申请加入的群组 */
    public final long groupId;

    public ApplySuccessDialog(final GroupIntroInfoActivity activity, final long groupId) {
        super(activity);
        this.groupId = groupId;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android refuses
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_apply_success_dialog);
        // Touching outside also closes the dialog, so the OK button is not the only way out.
        setCanceledOnTouchOutside(true);

        ((TextView) findViewById(R.id.chat_apply_success_text)).setText(R.string.jmessage_chat_already_apply_join);
        Button okButton = (Button) findViewById(R.id.chat_apply_success_ok);
        okButton.setText(R.string.text_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
    }
}
