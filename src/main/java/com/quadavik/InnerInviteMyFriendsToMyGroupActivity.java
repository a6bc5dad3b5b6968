/*
 * Shows the current user's friends from a per-user table in the local friends database and lets
 * the user tick several of them to invite to one group in a single request. Ticks live in the
 * adapter's selectedUserIds. Ids already invited come from the friends invite store into
 * invitedUserIds, which blocks re-selecting them. onCreate opens the cursor unless a friends sync
 * is running. loadData starts the sync, and onEventMainThread creates or requeries the cursor when
 * an EmptyEvent arrives. A successful invite saves the ids, clears the selection and redraws the
 * list and button.
 */
package com.quadavik;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.DatabaseHelper;
import com.quadavik.db.TempInviteMyFriendsToMyGroupStore;
import com.quadavik.db.TempInviteMyLocalContactsToMyGroupStore;
import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.event.EmptyEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.UserListAdapter2;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请好友加入群列表activity
 * 
 */
public class InnerInviteMyFriendsToMyGroupActivity extends AbstractCursorListActivity {
	
	protected UserListAdapter2 friendsAdapter;
	
	/**
	 * Per-user friends table name, set in onCreate from the current user's uid; createCursor
	 * queries it.
	 */
	private String tableName;
	private PinyinSideBar sideBar;
	private Button inviteButton;
	
	private int groupId;
	private String groupName;
	private int groupState;
	
	/**
	 * fromStart of the latest loadData call, reused when the sync's completion event reports back.
	 */
	private boolean refreshing;
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	// The header count is subtracted because the list position includes header views while
        	// the adapter counts only its own rows.
        	UserAdapterBean adapterBean = friendsAdapter.getUserBean(position - getListView().getHeaderViewsCount());
        	if (adapterBean != null && !friendsAdapter.invitedUserIds.contains(adapterBean.mUid)){
        		if (friendsAdapter.selectedUserIds.contains(adapterBean.mUid)){
        			// Boxing to Long selects List.remove(Object), so the id itself is removed
        			// rather than an index.
        			friendsAdapter.selectedUserIds.remove(Long.valueOf(adapterBean.mUid));
        		}else{
        			friendsAdapter.selectedUserIds.add(adapterBean.mUid);
        		}
        		getListView().invalidateViews();

    			updateInviteButton();
        	}
        }
	};
	
	private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Nothing happens when no one is ticked; the button's disabled look is only styling.
			if (!friendsAdapter.selectedUserIds.isEmpty()){
				// The selection is copied into a JSONArray for the request and into a separate
				// list for the callback to save, so ticks made while waiting do not change what
				// gets recorded.
				final JSONArray userIdsJSONArray = new JSONArray();
				final List<Long> selectedUserIds = new ArrayList<Long>();
				for (int i = 0, size = friendsAdapter.selectedUserIds.size(); i < size; i++) {
					long userIdValue = friendsAdapter.selectedUserIds.get(i);
					userIdsJSONArray.put(userIdValue);
					selectedUserIds.add(userIdValue);
				}
				
				getActivityHelper().setStatusFromResId(R.string.text_sending);
				getAppService().inviteFriendsToGroup(groupId, groupName, userIdsJSONArray, new DelegatingCallback() {
					
					// Kept as a field so the posted Runnable can read the result code.
					private int messageCode ;
					
					public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState)
							throws Exception {
						// messageCode comes from Result.messageCode and is -1 when either is
						// missing. Only 2 counts as success; any other value shows the failure
						// toast.
						messageCode = JSONUtils.getInt(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "messageCode", -1);
						
						int countOfInvitedContacts = 0;
						if (messageCode == 2){
							TempInviteMyFriendsToMyGroupStore.saveInvites(getCurrentUser().uid, groupId, selectedUserIds);
							
							friendsAdapter.selectedUserIds.clear();
							friendsAdapter.invitedUserIds.clear();
							friendsAdapter.invitedUserIds.addAll(TempInviteMyFriendsToMyGroupStore.listInvitedUids(getCurrentUser().uid, groupId));
							// Counts invites from both stores for this user and group, so contacts
							// invited from the other tab are included; for example, 4 friends and
							// 1 contact give 5.
							countOfInvitedContacts = TempInviteMyFriendsToMyGroupStore.listInvitedUids(getCurrentUser().uid, groupId).size() + TempInviteMyLocalContactsToMyGroupStore.listInvitedIds(getCurrentUser().uid, groupId).size() ;
						}
						
						getActivityHelper().hideLoading();
						
						// A final copy, because the anonymous Runnable may capture only final
						// locals.
						final int finalCountOfInvitedContacts = countOfInvitedContacts;
						
						// The toasts, list redraw and button update are handed to mHandler rather
						// than run directly in the callback.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (messageCode == 2){
									String message = groupState == 1 ? getString(R.string.text_invite_successfully) : getString(R.string.tips_invited_user_to_my_group_end_message, finalCountOfInvitedContacts);
									
									Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
									
									getListView().invalidateViews();
									updateInviteButton();
								}else{
									Toast.makeText(getMainActivity(), R.string.text_invite_failure, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					
					@Override
					public void onError(Exception e) {
						// Errors go to the activity helper, and neither toast is shown in that
						// case.
						getActivityHelper().handleError(e);
					}
					
					@Override
					public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
						handleResult((JSONObject) result, loadState);
					}
				});
			}
		}
	};
	
	private void initSideBar(){
		// The letter index is built before the side bar is wired, since the listener maps letters
		// through it.
		friendsAdapter.buildLetterIndex();
		
		sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				int letterPosition = friendsAdapter.getLetterPosition(s);
				// Adds the header count to turn the adapter's letter position into a list
				// position.
				getListView().setSelection(letterPosition + getListView().getHeaderViewsCount());
			}
		});
	}

	private void updateInviteButton() {
		if (friendsAdapter.selectedUserIds.isEmpty()){
			// Only the colours change; the click listener checks the selection itself.
			inviteButton.setBackgroundResource(R.drawable.shape_blue_button_disable_background);
			inviteButton.setTextColor(Color.rgb(210, 210, 210));
		}else{
			inviteButton.setBackgroundResource(R.drawable.blue_button_5_background);
			inviteButton.setTextColor(Color.WHITE);
		}
	}
	
	private final Cursor createCursor(){
		// Reads every column of the table, ordered by initial letter, then lower-case pinyin name,
		// then mViewType descending.
		return database.query(getTableName(),
				null,
				null,
				null,
				null,
				null,
				"mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC");
	}
	
	@Override
	public String getDatabaseName() {
		return "myfriends.db";
	}
	
	public String getTableName() {
		return tableName;
	}
	
	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	protected Activity getMainActivity() {
		return getParent();
	}
	
	public final void reloadCursor() {
		// The cursor is null when onCreate found a sync in progress, so the first reload creates
		// it and gives it to the adapter; later reloads requery it in place. The letter index is
		// rebuilt each time because row positions may have moved.
		if (cursor == null) {
			cursor = createCursor();
			friendsAdapter.changeCursor(cursor);
		} else {
			cursor.requery();
		}

		friendsAdapter.notifyDataSetChanged();
		friendsAdapter.buildLetterIndex();
	}
	
	@Override
	public void loadData(boolean fromStart) {
		// Remembered so onEventMainThread can report completion for this load.
		refreshing = fromStart;
		
		prepareForLaunchData(refreshing);
		
		// Starts the friends sync; the result arrives later through onEventMainThread, not from
		// this call.
		MyFriendsSyncDb.getInstance(getMainActivity()).startSync();
		
		// On a first sync (last sync time 0) for a user with 500 or more friends, the
		// pull-to-refresh header title is swapped for a wait message, if that header view exists.
		if (MyFriendsSyncDb.getInstance(getMainActivity()).getLastSyncTime() == 0 && getCurrentUser().getFriendsCount() >= 500 && mPtrFrameLayout != null){
			TextView loadingTextView = (TextView) mPtrFrameLayout.getHeader().findViewById(R.id.ptr_classic_header_rotate_view_header_title);
			if (loadingTextView != null){
				loadingTextView.setText(R.string.text_loading_my_friends_wait);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The table name and layout are set before super.onCreate, and the group extras right
		// after it; groupId and groupState are -1 when absent.
		tableName = DatabaseHelper.getTableNameWithId(
				UserAdapterBean.class, getCurrentUser().uid);
		setContentView(R.layout.my_friends_invite_to_my_group);
		
		super.onCreate(savedInstanceState);
		
		groupId = getIntent().getIntExtra("extra_groupId", -1);
		groupName = getIntent().getStringExtra("extra_groupName");
		groupState = getIntent().getIntExtra("extra_groupState", -1);
		
		sideBar = (PinyinSideBar) findViewById(R.id.side_bar);
		inviteButton = (Button) findViewById(R.id.invite_button);
		cursor = null;
		// No cursor is opened while a sync runs. The adapter starts with null, and reloadCursor
		// creates the cursor once the sync's event arrives.
		if (!MyFriendsSyncDb.getInstance(getMainActivity()).isSyncing()) {
			cursor = createCursor();
		}
		friendsAdapter = new UserListAdapter2(this, cursor, true);
		friendsAdapter.rightPaddingDp = 15;
		friendsAdapter.selectionMode = true;
		friendsAdapter.emptyTipsClickListener = getActivityHelper().addFriendListener;
		setListAdapter(friendsAdapter);
		
		getListView().setOnItemClickListener(itemClickListener);
		inviteButton.setOnClickListener(inviteClickListener);
		
		initSideBar();
		updateInviteButton();
	}
	
	public void onEventMainThread(EmptyEvent event){
		// Ignored when the activity is finishing or its database is missing or closed, so a late
		// event never queries a closed database.
		if (event != null && !isFinishing() && database != null && database.isOpen()){
			reloadCursor();
			
			notifyLaunchDataCompleted(refreshing, true);
		}
	}
	
	@Override
	protected void onResume() {
		// Refreshed from the store on each resume, so friends invited from the local contacts tab
		// show as invited and cannot be ticked.
		friendsAdapter.invitedUserIds.clear();
		friendsAdapter.invitedUserIds.addAll(TempInviteMyFriendsToMyGroupStore.listInvitedUids(getCurrentUser().uid, groupId));

		super.onResume();
	}
	
}
