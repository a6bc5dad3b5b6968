/*
 * Type button of the create-group form. The first click fetches the group types from the app
 * service, and GroupTypesCallback fills the name and value lists and opens the dialog. Later
 * clicks reuse those lists.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.view.View;

import com.quadavik.ui.DialogButtonListeners;

	/**
	 * 选择类型
	 */
	class GroupTypeClickListener implements View.OnClickListener {
		final CreateGroupInfoActivity activity;
		/**
		 * Null until the first load. Filled by GroupTypesCallback with names and values at
		 * matching indexes.
		 */
		String[] itemNames;
		Integer[] itemValues;
		GroupTypeClickListener(CreateGroupInfoActivity createGroupInfoActivity){
			activity = createGroupInfoActivity;
		}

		void showTypeDialog() {
			new AlertDialog.Builder(activity.getMainActivity())
					.setItems(itemNames,
							new GroupTypeChosenClickListener(this))
					.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
					.show();
		}

		void loadGroupTypes() {
			activity.getActivityHelper().showLoading();
			activity.getAppService().getGroupTypes(new GroupTypesCallback(this));
		}
	
		@Override
		public void onClick(View v) {
			// If the reply left the list empty or null, the next click loads again instead of
			// showing an empty dialog.
			if (itemNames == null || itemNames.length == 0) {
				loadGroupTypes();
			} else {
				showTypeDialog();
			}
		}
	}
