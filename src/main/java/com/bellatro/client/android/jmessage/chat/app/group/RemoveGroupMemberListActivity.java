/*
 * Shows a group's members so the current user can pick some and remove them from the group.
 * Tapping a row passes permission checks and then toggles that member's uid in selectedUserIds,
 * and the navigation bar's right button shows how many are picked. That button asks for
 * confirmation and sends the picked uids to the app service. On success it posts a
 * GroupMembersChangedEvent2 with groupId and the picked set, then closes the screen.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import java.util.HashSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.client.android.adapter.IdentityTextHelper;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.event.GroupMemberChangedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupMembersChangedEvent2;
import com.bellatro.client.android.jmessage.chat.db.ImGroupDao;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.util.ChatHelper;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 踢走群成员界面
 */
public class RemoveGroupMemberListActivity extends GroupMemberListActivity{
	@ViewInject(R.id.side_bar) private PinyinSideBar sideBar;

	/** 已选中要移出群的成员uid */
	private final HashSet<Long> selectedUserIds = new HashSet<Long>();

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	@Override
	protected Activity getMainActivity() {
		return this;
	}
	@Override
	protected boolean isNeedLoadMore() {
		// The member list is loaded as one page, so there is no load-more.
		return false;
	}

	@Override
	public synchronized void notifyLaunchDataCompleted(boolean isSuccess, boolean lastPage) {
		super.notifyLaunchDataCompleted(isSuccess, lastPage);
		// The parent records the load result first, then the adapter refresh is posted to mHandler
		// so the list redraws on the handler's thread; it is skipped when no adapter is set.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.jmessage_chat_listview_with_pinyinsidebar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().clear();
		getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_text_delete_member);
		// The button starts with the plain delete label; itemClickListener later swaps in a label
		// with the selection count, and both versions use deleteClickListener.
		getNavigationBarHelper().setRightButton(getString(R.string.text_delete), deleteClickListener);

		// Rows are selectable only while editable is true; itemClickListener ignores taps
		// otherwise.
		adapter.editable = true;
		adapter.editable = true;

        getListView().setOnItemClickListener(itemClickListener);

		// Touching a letter on the side bar scrolls the list to the position the adapter gives for
		// that letter.
		sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(final String letter) {
				getListView().setSelection(adapter.getPositionForLetter(letter));
			}
		});

		ChatHelper.bindNavigation(this, getNavigationBarHelper());
	}

	/**
	 * 删除按钮点击监听器
	 */
	public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		// Built on the first tap that has a selection and reused after that, so later taps show
		// the same dialog.
		AlertDialog confirmDialog;

		@Override
		public void onClick(View v) {
			// With nothing selected, only a toast is shown and no dialog opens.
			if (selectedUserIds.isEmpty()) {
				getActivityHelper().showToast(R.string.jmessage_chat_text_please_choose_user_first);
				return;
			}

			if (confirmDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RemoveGroupMemberListActivity.this);
				builder.setMessage(R.string.jmessage_chat_text_confirm_remove_group_member);
				builder.setNegativeButton(R.string.jmessage_chat_text_cancel, DialogButtonListeners.cancelListener);
				builder.setPositiveButton(R.string.jmessage_chat_text_kick, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						removeSelectedMembers();
					}
				});

				confirmDialog = builder.create();
			}

			confirmDialog.show();
		}

		void removeSelectedMembers(){
			// Each selected uid goes into a JSON array of longs, in HashSet iteration order rather
			// than list order.
			JSONArray memberIds = new JSONArray();
			for (Long uid : selectedUserIds) {
				memberIds.put(uid.longValue());
			}

			getActivityHelper().setStatusFromResId(R.string.jmessage_chat_text_deleting);
			getAppService().removeMembers(groupId, memberIds, new ApiCallback() {
				public void handleResponse(final ApiResponse jsonResponse, final ApiRequest.RequestInfo requestInfo) throws Exception {
					if (jsonResponse.isSuccess()) {
						getActivityHelper().showResponseMessage(jsonResponse, R.string.jmessage_chat_text_operate_successful);
						// On success this callback is posted to mHandler, so its run() sends the
						// event and finishes the activity on the handler's thread. On failure only
						// the message is shown, and the screen and selection stay as they are.
						mHandler.post(this);
					} else {
						getActivityHelper().showResponseMessage(jsonResponse, R.string.jmessage_chat_text_operate_failure);
					}
				};

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object result, ApiRequest.RequestInfo requestInfo) throws Exception {
					// Every finished request goes through handleResponse, with the result cast to
					// ApiResponse.
					handleResponse((ApiResponse) result, requestInfo);
				}

				@Override
				public void run() {
					// The event carries the selectedUserIds set object itself, which holds the
					// uids that were just removed.
					EventBus.getDefault().post(new GroupMembersChangedEvent2(groupId, selectedUserIds));
					finish();
				};
			});
		}
	};

    /**
	 * listView点击事件监听器
	 */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    	// The group record is looked up on the first tap that passes the row checks and is cached
    	// for later taps; if the lookup returns null, it is tried again on the next tap.
    	ImGroupBean groupBean;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		if (!adapter.editable) {
    			return;
    		}
    		UserAdapterBean member = (UserAdapterBean) parent.getItemAtPosition(position);
    		// Null rows, rows whose view type is not 0, the current user's own row and rows
    		// disabled for choosing cannot be selected.
    		if (member == null || member.mViewType != 0
    				|| member.mUid == getCurrentUser().userId || member.mIsDisableAtChooseMode) {
    			return;
    		}

    		if (groupBean == null) {
    			groupBean = ImGroupDao.findById(groupId);
    		}

    		// If no group record is found, no role checks apply and the tap toggles the row.
    		if (groupBean != null) {
    			// A user who is neither owner nor manager gets no feedback; the tap is simply
    			// ignored.
    			if (!groupBean.isOwner(getCurrentUser().userId) && !groupBean.isManager(getCurrentUser().userId)) {
        			return;
        		}
    			// A manager cannot select the owner or another manager, and gets a toast saying
    			// why; an owner has no such limit.
    			if (groupBean.isManager(getCurrentUser().userId)) {
    				if (groupBean.isOwner(member.mUid)) {
    					getActivityHelper().showToast(R.string.jmessage_chat_text_is_owner_can_not_operate);
    	    			return;
    				}
    				if (groupBean.isManager(member.mUid)) {
    					getActivityHelper().showToast(R.string.jmessage_chat_text_is_manager_can_not_operate);
    	    			return;
    				}
    			}
    		}

    		// The flag on the bean drives the row's check state, so invalidateViews redraws it
    		// before the set is updated to match.
    		member.mIsChoosedAtEditableOrChooseable = !member.mIsChoosedAtEditableOrChooseable;
    		getListView().invalidateViews();
			if (member.mIsChoosedAtEditableOrChooseable) {
				selectedUserIds.add(member.mUid);
			} else {
				selectedUserIds.remove(member.mUid);
			}

			// For example, with two members picked the button reads the delete label plus "(2)";
			// unpicking the last one brings back the plain label.
			int count = selectedUserIds.size();
			if (count > 0) {
				getNavigationBarHelper().setRightButton(getString(R.string.text_delete) + "(" + count + ")", deleteClickListener);
			} else {
				getNavigationBarHelper().setRightButton(getString(R.string.text_delete), deleteClickListener);
			}
		}
	};

    @Override
    public void onEventMainThread(GroupMemberChangedEvent event) {
    	super.onEventMainThread(event);
    }

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject jsonObj) throws JSONException {
		// The parent's parsed users pass through IdentityTextHelper.processUsers before they reach
		// the list.
		return IdentityTextHelper.processUsers(super.parseUsers(jsonObj));
	}
}
