/*
 * Offers deletion of a contact on long press. onItemLongClick turns the pressed row (a Cursor or a
 * UserAdapterBean) into selectedUser and shows a Delete/Cancel list. DeleteConfirmListener then
 * calls deleteUser, which sends the request with a DeleteUserCallback that reads selectedUser
 * again when the result arrives.
 */
package com.quadavik.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.UserListAdapter2;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import org.json.JSONArray;

class UserItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final DialogButtonListeners owner;
	/**
	 * Set on each long press and cleared for unknown row types; deleteUser needs it to be
	 * non-null.
	 */
	UserAdapterBean selectedUser;
	UserItemLongClickListener(DialogButtonListeners owner)
	{
		this.owner = owner;
		selectedUser = null;
	}

	void deleteUser()
	{
		JSONArray idsArray = new JSONArray();
		idsArray.put(selectedUser.mUid);
		owner.setStatusFromResId(R.string.text_deleting);
		owner.getDataManager().deleteContacts(selectedUser.mUid, selectedUser.mServerId, new DeleteUserCallback(this));
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returns true only when the dialog was shown; other row types leave the press unconsumed.
		boolean handled = false;
		Object object = parent.getItemAtPosition(position);
		if (object instanceof Cursor)
		{
			selectedUser = UserListAdapter2.cursorToUserBean((Cursor)object);
		}
		else if (object instanceof UserAdapterBean)
		{
			selectedUser = (UserAdapterBean)object;
		}
		else
		{
			selectedUser = null;
		}
		
		if (selectedUser != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContextActivity());
			builder.setTitle(selectedUser.mUserName);
			builder.setItems(
				new String[]{
					owner.activity.getString(R.string.text_delete)
					, owner.activity.getString(R.string.text_cancel)
				}
				, new DeleteConfirmListener(this));
			
			builder.show();
			handled = true;
		}
		return handled;
	}
	
}
