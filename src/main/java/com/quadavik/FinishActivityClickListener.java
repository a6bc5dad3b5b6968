/*
 * Closes the profile activity when OK on the delete success notice is pressed.
 */
package com.quadavik;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final DeleteContactClickListener owner;

    FinishActivityClickListener(DeleteContactClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
