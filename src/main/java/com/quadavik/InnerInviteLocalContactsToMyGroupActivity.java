/*
 * Lets the user invite entries from a searchable contact list into one group, as the local
 * contacts tab that InviteFriendsToMyGroupActivity launches. A row's invite button does one of two
 * things. For an app user it sends a group invite; for anyone else it sends a contact invite to a
 * phone number. Either way it records the invite in one of two local stores and marks the row
 * through the adapter's id sets. onResume reloads those sets from the stores, so rows invited
 * earlier or from the friends tab stay marked. Each edit of the search box refilters the adapter
 * from sortedContacts.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.TempInviteMyFriendsToMyGroupStore;
import com.quadavik.db.TempInviteMyLocalContactsToMyGroupStore;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;

import org.json.JSONArray;

/**
 * 邀请通讯录的联系人加入我的群
 * 
 */
public class InnerInviteLocalContactsToMyGroupActivity extends MyLocalContactsListActivity {

	private EditText searchEditText;
	private ImageView clearButton;
	private Button searchButton;
	
	private InputMethodManager			inputMethodManager;
	/**
	 * Last trimmed search text, rebuilt on every text change and read only within that change.
	 */
	private String						keyword;

	/**
	 * Group id, name and state come from the launching intent's extras; id and state are -1 when
	 * an extra is absent.
	 */
	private int groupId;
	private String groupName;
	private int groupState;

	/**
	 * 邀请我的联系人到我的群
	 */
	private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The adapter stores each row's bean under R.id.tag_bean on the clicked view; a view
			// without one is ignored.
			ContactUserAdapterBean contactUserAdapterBean = (ContactUserAdapterBean)v.getTag(R.id.tag_bean);
			
			if (contactUserAdapterBean == null) {
				return;
			}
			
			// App users and friends are keyed by mUid and go through the friends store and a group
			// invite; everyone else is a plain contact keyed by mServerId and invited by mobile
			// number. Each branch adds the id to the adapter's set before redrawing, so the row
			// shows as invited at once.
			if (contactUserAdapterBean.mIsRMTFriend || contactUserAdapterBean.mIsRMTUser) {
				contactListAdapter.mRmtUserIds.add(contactUserAdapterBean.mUid);

				// 保存已经邀请的群成员到本地DB
				TempInviteMyFriendsToMyGroupStore.saveInvite(getCurrentUser().uid, groupId, contactUserAdapterBean.mUid);
				
				// 发送群邀请给好友
				getAppService().inviteFriendsToGroup(groupId, groupName, new JSONArray().put(contactUserAdapterBean.mUid), null);
				
				getListView().invalidateViews();
			}else {
				// 标记为已邀请
				contactListAdapter.mAddedServerIds.add(contactUserAdapterBean.mServerId);
				
				// 保存已经邀请的通讯录成员到本地DB
				TempInviteMyLocalContactsToMyGroupStore.saveInvite(getCurrentUser().uid, groupId, contactUserAdapterBean.mServerId);
				
				// 发送邀请给通讯录联系人
				getAppService().inviteContactToGroup(groupId, contactUserAdapterBean.mMobile, 2, null);
				
				getListView().invalidateViews();
				
				// 邀请消息
				inviteContact(contactUserAdapterBean);
			}
			
			// The count covers both stores for this user and group, so it includes friends invited
			// from the other tab. For example, 3 saved contact ids plus 2 saved friend uids give
			// 5, which fills the format string when groupState is not 1.
			int countOfInvitedContacts = TempInviteMyLocalContactsToMyGroupStore.listInvitedIds(getCurrentUser().uid, groupId).size() + TempInviteMyFriendsToMyGroupStore.listInvitedUids(getCurrentUser().uid, groupId).size() ;
			
			String message = groupState == 1 ? getString(R.string.text_invite_successfully) : getString(R.string.tips_invited_user_to_my_group_end_message, countOfInvitedContacts);
			
			// getMainActivity returns the parent activity, so the toast uses the hosting activity
			// as its context.
			Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
		}
	};
	
	private void initViews() {
		searchEditText = (EditText) findViewById(R.id.input);
		clearButton = (ImageView) findViewById(R.id.clear);
		searchButton = (Button) findViewById(R.id.button_search);
		
		DialogButtonListeners.bindClearIcon(searchEditText, clearButton);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search button only hides the keyboard; filtering already happens as the text
				// changes.
				if (inputMethodManager.isActive()){
					inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
			}
		});
		
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setHint(R.string.hint_input_a_name_to_search);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true, consuming the event, only for the search action; other actions
				// fall through to default handling.
				boolean r = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					r = true;
				}
				return r;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matching is a case-sensitive substring test of mName against the trimmed text,
				// and blank text restores all of sortedContacts. The adapter is cleared first so
				// each change rebuilds from the full list rather than narrowing the previous
				// result.
				keyword = s.toString().trim();
				
				contactListAdapter.clearItems();
				if (StringUtils.isNotEmpty(keyword)){
					for (ContactUserAdapterBean adapterBean : sortedContacts) {
						if (adapterBean.mName.contains(keyword)){
							contactListAdapter.addItem(adapterBean);
						}
					}
				}else{
					contactListAdapter.addItems(sortedContacts);
				}
				
				contactListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		getListView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard once the list is dragged; returning false leaves the touch to
				// the list, so scrolling still works.
				if (event != null && event.getAction() == MotionEvent.ACTION_MOVE && inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
				return false;
			}
		});
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.my_local_contacts_invite_to_my_group;
	}
	
	@Override
	public String buildInviteMessage(String spreadURL) {
		// Builds the text sent to a contact from the current user's name, company, department and
		// job title, then the group name and id, followed by the download link passed in as
		// spreadURL.
		return new StringBuilder(String.valueOf(getCurrentUser().familyName))
			 .append(getCurrentUser().givenName)
			 .append(" ")
			 .append(getCurrentUser().companyName)
			 .append(" ")
			 .append(getCurrentUser().department)
			 .append(" ")
			 .append(getCurrentUser().jobTitle)
			 .append(" 在人脉通创建了群组\"")
			 .append(groupName).append("\"，群号为 ")
			 .append(groupId).append("，邀请你加入。")
			 .append("人脉通可以助你拓展人脉，获取商机，下载地址：")
			 .append(spreadURL)
			 .toString();
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected Activity getMainActivity() {
		return getParent();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fetched before initViews because the listeners set up there call it.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		groupId = getIntent().getIntExtra("extra_groupId", -1);
		groupName = getIntent().getStringExtra("extra_groupName");
		groupState = getIntent().getIntExtra("extra_groupState", -1);

		// Invite mode and this class's click listener are handed to the inherited adapter, so each
		// row's invite button calls inviteClickListener.
		contactListAdapter.mInviteMode = true;
		contactListAdapter.mOnClickListener = inviteClickListener;
		initViews();
	}
	
	@Override
	protected void onResume() {
		// Both marked-id sets are replaced, not merged, from the stores before super.onResume. The
		// list is then drawn with what has been saved for this user and group, including uids
		// saved by the friends tab.
		contactListAdapter.mAddedServerIds
				.clear();
		contactListAdapter.mAddedServerIds
				.addAll(TempInviteMyLocalContactsToMyGroupStore.listInvitedIds(getCurrentUser().uid, groupId));
		
		contactListAdapter.mRmtUserIds
		.clear();
		contactListAdapter.mRmtUserIds
		.addAll(TempInviteMyFriendsToMyGroupStore.listInvitedUids(getCurrentUser().uid, groupId));
		
		super.onResume();
	}

}
