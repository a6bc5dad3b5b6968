/*
 * Opens the group type dialog when posted, calling showTypeDialog on the object held in the
 * callback's own outer field.
 */
package com.quadavik;

				/**
				 * 群类型已加载：在界面线程中显示类型对话框
				 */
				class ShowGroupTypeDialogRunnable implements Runnable {
					final  GroupTypesCallback outer;
					ShowGroupTypeDialogRunnable(GroupTypesCallback callback){
						outer = callback;
					}
					@Override
					public void run() {
						outer.outer.showTypeDialog();
					}
				}
