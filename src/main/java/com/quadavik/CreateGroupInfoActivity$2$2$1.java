package com.quadavik;

				/**
				 * 群类型已加载：在界面线程中显示类型对话框
				 */
				class CreateGroupInfoActivity$2$2$1 implements Runnable {
					final  CreateGroupInfoActivity$2$2 outer;
					CreateGroupInfoActivity$2$2$1(CreateGroupInfoActivity$2$2 callback){
						outer = callback;
					}
					@Override
					public void run() {
						outer.outer.showTypeDialog();
					}
				}
