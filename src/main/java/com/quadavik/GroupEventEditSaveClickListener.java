/*
 * Drives the navigation bar's Edit/Save button on GroupEventDetailActivity. A click outside edit
 * mode switches the activity into editing. A click while editing checks name, description and
 * address in that order and shows a dialog for the first empty one; otherwise it serializes the
 * event and sends it. An id above 0 selects the update request, otherwise the create request,
 * whose callback stores the returned id.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;

import org.json.JSONObject;

class GroupEventEditSaveClickListener implements OnClickListener {

	final GroupEventDetailActivity outer;

	GroupEventEditSaveClickListener(GroupEventDetailActivity activity) {
		outer = activity;
	}

	void toggleEditMode(){
			//修改模式转换
			outer.editing = !outer.editing;
			
			// Relabels the button Save when entering edit mode and Edit when leaving it.
			// updateEditMode then resets arrows, row listeners and buttons.
			outer.getNavigationBarHelper().navRightText.setText(outer.editing?R.string.text_save:R.string.text_edit);
			
			outer.updateEditMode();
		}
	
		/**
		 * Set in onClick just before either request, so updateGroupEvent and createGroupEvent
		 * depend on it being built first.
		 */
		JSONObject eventJson;
		void updateGroupEvent() {
			outer.getActivityHelper().setStatusFromResId(R.string.text_saving);
			outer.getAppService().updateGroupEvent(eventJson, new GroupEventUpdateCallback(this));
		}
	
		void createGroupEvent() {
			outer.getActivityHelper().setStatusFromResId(R.string.text_saving);
			outer.getAppService().createGroupEvent(eventJson, new GroupEventCreateCallback(this));
		}
	
		@Override
		public void onClick(View v) {
			if (outer.editing) {
				//检查必填字段后保存
				if (StringUtils.isEmpty(outer.groupEvent.name)) {
					new AlertDialog.Builder(outer.getMainActivity())
					.setMessage(outer.getString(R.string.text_input_n_can_not_be_empty, outer.getString(R.string.text__group_event_name)))
					.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
					.show();
				}
				else if (StringUtils.isEmpty(outer.groupEvent.description)) {
					new AlertDialog.Builder(outer.getMainActivity())
					.setMessage(outer.getString(R.string.text_input_n_can_not_be_empty, outer.getString(R.string.text__group_event_description)))
					.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
					.show();
				} else if (StringUtils.isEmpty(outer.groupEvent.address)) {
					new AlertDialog.Builder(outer.getMainActivity())
					.setMessage(outer.getString(R.string.text_input_n_can_not_be_empty, outer.getString(R.string.text__group_event_address)))
					.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
					.show();
				} else {
					//保存详情
					try{
						//加载字段
						eventJson = outer.groupEvent.id > 0 ? outer.groupEvent.toUpdateJson()
								: outer.groupEvent.toCreateJson();
						
						if (outer.groupEvent.id > 0) {
							//更新主题活动
							updateGroupEvent();
						} else {
							//创建主题活动
							createGroupEvent();
						}
					}catch(Exception e) {
						// A failure while building the JSON is only logged; no request is sent and
						// no saving status is shown.
						LogUtils.printStackTrace(e);
					}
				}
			} else {
				//切换成为修改模式
				toggleEditMode();
			}
		}
	}
