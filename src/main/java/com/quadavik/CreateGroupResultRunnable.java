/*
 * Runs on the activity's handler after a create-group reply and turns the message code into the
 * user's feedback.
 */
package com.quadavik;

import android.widget.Toast;

			class CreateGroupResultRunnable implements Runnable {
				final CreateGroupCallback outer;
				private final int messageCode;
				CreateGroupResultRunnable(CreateGroupCallback callback, int code){
					outer = callback;
					messageCode = code;
				}
				
				@Override
				public void run() {
					// Branches: 1090002 shows the no-member dialog, 1090001 shows nothing, and 2
					// shows the success dialog. Any other code, including 1 and the -1 used when
					// the field is missing, shows the failure toast.
					if (messageCode == 1090002) {
						outer.outer.showNoMemberDialog();
					} else if (messageCode != 1090001) {
						// messageCode 为 1090001 时不做提示
						if (messageCode == 2) {
							// 申请直接成功提示用户是否马上邀请好友加入
							outer.outer.showSubmitSuccessDialog();
						} else if (messageCode == 1) {
							// 提交失败
							Toast.makeText(outer.outer.activity
											.getMainActivity(),
											R.string.text_publish_failure,
											Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(outer.outer.activity
											.getMainActivity(),
											R.string.text_publish_failure,
											Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
