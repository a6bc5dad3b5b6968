package com.quadavik;

import android.content.DialogInterface;

		/**
		 * 选中一个群类型：记下它的值，并在类型按钮上显示它的名字
		 */
		class GroupTypeChosenClickListener implements DialogInterface.OnClickListener {
			final  GroupTypeClickListener outer;
			GroupTypeChosenClickListener(GroupTypeClickListener listener){
				outer = listener;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes itemNames, and itemValues holds the value at the same index.
				outer.activity.groupTypeId = outer.itemValues[which];
				outer.activity.typeButton.setText(outer.itemNames[which]);
				dialog.dismiss();
			}
		}
