/*
 * Handles OK on the delete-contact confirmation. It closes the dialog, shows a deleting status,
 * and asks the app service to delete the profile's contact, with a callback that reports the
 * result back.
 */
package com.quadavik;

import android.content.DialogInterface;

import org.json.JSONArray;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
    final DeleteContactClickListener owner;

    ConfirmDeleteClickListener(DeleteContactClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        JSONArray param = new JSONArray();
        param.put(owner.activity.uid);

        owner.activity.getActivityHelper().setStatusFromResId(R.string.text_deleting);
        owner.activity.getAppService().deleteContacts(owner.activity.uid, owner.activity.serverId, new DeleteContactCallback(this));
    }
}
