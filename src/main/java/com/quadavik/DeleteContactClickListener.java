/*
 * Starts and ends the delete-contact flow on a user profile screen. A click asks for confirmation,
 * and after a successful delete confirmDeleteContact shows a notice. The listeners further down
 * the chain reach the activity through this class's activity field.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.view.View;

import com.quadavik.ui.DialogButtonListeners;

class DeleteContactClickListener implements View.OnClickListener {
    final UserProfileActivity activity;

    DeleteContactClickListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setMessage(R.string.confirm_delete_contact)
                .setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
                .setPositiveButton(R.string.text_ok, new ConfirmDeleteClickListener(this)).show();
    }

    /**
     * 删除成功提示框，确定后关闭界面
     */
    void confirmDeleteContact() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.text_delete_ok);
        builder.setPositiveButton(R.string.text_ok, new FinishActivityClickListener(this));
        // Back and outside touches cannot dismiss the notice, so the screen closes only through
        // OK.
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
