/*
 * Shows the current user's phone contacts matched against the server's user and friend lists, and
 * lets each row be added as a friend or invited by SMS. loadData asks the app service to match
 * local contacts. The callback parses two mobile-to-uid maps, builds row beans from the stored
 * LocalContact2 list, orders them and posts the adapter update to mHandler. addClickListener
 * branches on the row bean's flags: existing users go through the shared dynamic item click
 * listener with start and failure callbacks, and others get an SMS invite and an invitee record.
 * onResume rebuilds the invited set from TempSendStore so sent marks reappear when the user
 * returns.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quadavik.db.LocalContact2;
import com.quadavik.db.TempSendStore;
import com.quadavik.ui.ShareHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ContactUserAdapter;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocalContactsListActivity extends AbstractListActivity {
	/**
	 * Created in onCreate before the first loadData, so the response callback and both listeners
	 * can use it. Its mInviteMode decides how the visible rows are ordered.
	 */
	protected ContactUserAdapter contactListAdapter;
	/**
	 * Makes prepareForLaunchData run only on the first loadData call.
	 */
	private boolean isFirstLoad = true;
	/**
	 * The posted UI runnable reads this field when it runs. A newer loadData call made before then
	 * changes whether the adapter is cleared.
	 */
	private boolean isRefresh;
	private View emptyView;
	private Button emptyButton;
	/**
	 * Name-ordered copy of all rows from the latest load. It is cleared and refilled in place on
	 * each response, never replaced.
	 */
	public final ArrayList<ContactUserAdapterBean> sortedContacts = new ArrayList<ContactUserAdapterBean>();

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected Activity getMainActivity() {
		// getParent returns the activity this one is embedded in, or null when it runs on its own;
		// analytics events here are sent against it.
		return this.getParent();
	}
	
	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}
	
	public int getLayoutId() {
		return R.layout.my_local_contacts;
	}
	
	/**
	 * Joins the current user's last name, first name, company and job title with the fixed invite
	 * text and the url. StringBuilder appends a null field as the text null.
	 */
	public String buildInviteMessage(String url) {
		return new StringBuilder()
		.append(getCurrentUser().lastName).append(getCurrentUser().firstName).append(" ")
		.append(getCurrentUser().company).append(" ").append(getCurrentUser().jobTitle)
		.append(" 邀请你使用人脉通。人脉通可以助你拓展人脉，获取商机，达成交易，下载地址：")
		.append(url).toString();
	}
	
	/**
	 * Does nothing for a null contact or one without a mobile. ShareHelper delivers the url
	 * through geted, and only then does the SMS composer open, so the sent flag is set after the
	 * url arrives rather than at click time.
	 */
	public final void inviteContact(final ContactUserAdapterBean contact) {
		if (contact != null && StringUtils.isNotEmpty(contact.mMobile)) {
			ShareHelper.shareUrl(getActivityHelper()
					, "invite", "bk"
					, getCurrentUser().uid, "bk"
					, new ShareHelper.ShareCallback() {
						@Override
						public void geted(String url) {
							// A failure such as no app handling smsto is swallowed. Because the
							// flag is assigned after startActivity, it then stays unchanged.
							try {
								MobclickAgentUtils.onEvent(MyLocalContactsListActivity.this
										, "InviteFriends", "添加人脉邀请通讯录好友");
								Uri smsToUri = Uri.parse("smsto:" + contact.mMobile);
								Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
								smsIntent.putExtra("sms_body", buildInviteMessage(url));
								startActivity(smsIntent);
								// save state
								contact.mIsLocalUserInviteSent = true;
								// Redraws the visible rows so the new flag shows without reloading
								// data.
								getListView().invalidateViews();
							} catch (Exception e) {
								// ignored
							}
						}
					}, mHandler);
		}
	}
	
	/**
	 * Rows carry their bean under tag_bean. Contacts already flagged as friends are ignored.
	 */
	private final View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ContactUserAdapterBean contact = (ContactUserAdapterBean)v.getTag(R.id.tag_bean);
			if (contact != null && ! contact.mIsRMTFriend) {
				if (contact.mIsRMTUser) {
					// The shared dynamicItemClickListener receives only the view, so the target
					// ids and callbacks ride along as tags. They must be set before its onClick is
					// called.
					v.setTag(R.id.tag_user_uid, contact.mUid);
					v.setTag(R.id.tag_user_serverid, contact.mServerId);
					v.setTag(R.id.tag_user_account, null);
					v.setTag(R.id.tag_notification, false);
					// callback
					v.setTag(R.id.tag_callback_start, new Runnable() {
						@Override
						public void run() {
							// save state
							contact.mIsRMTUserInviteSent = true;
							// 已添加
							getCurrentUser().addInviteSentUid(contact.mUid);
							getListView().invalidateViews();
						}
					});
					// Undoes exactly what the start callback did, clearing the flag and removing
					// the uid.
					v.setTag(R.id.tag_callback_failure, new Runnable() {
						@Override
						public void run() {
							// save state
							contact.mIsRMTUserInviteSent = false;
							// 未添加
							getCurrentUser().removeInviteSentUid(contact.mUid);
							getListView().invalidateViews();
						}
					});
					getActivityHelper().dynamicItemClickListener.onClick(v);
					MobclickAgentUtils.onEvent(
							MyLocalContactsListActivity.this.getMainActivity(),
							"SC_MailList_Add_v1635", "搜人脉_通讯录_点击加为人脉");
				} else {
					// For contacts without an account, the invitee registration and the
					// TempSendStore record happen right away, whether or not the SMS screen ever
					// opens.
					inviteContact(contact);
					// 注册邀请
					if (contact != null && StringUtils.isNotEmpty(contact.mMobile)) {
						// The mobile is trimmed before it is sent; the 0L, 3 and null arguments
						// are passed as they stand.
						getAppService().addInvitee(0L, contact.mMobile.trim(), 3, null);
					}
					// Stored by server id for the current user; onResume reads these back into the
					// adapter's invited set.
					TempSendStore.saveSend(getCurrentUser().uid, contact.mServerId);	
					MobclickAgentUtils.onEvent(
							MyLocalContactsListActivity.this.getMainActivity(),
							"SC_MailList_Add_v1635", "搜人脉_通讯录_点击加为人脉");
				}
			}
		}

	};

	private final View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while a load runs, so the search screen gets the list only after loading has
			// finished.
			if (! isLoading()) {
				// Passes the adapter's current items to the search screen through a static setter
				// before starting it. The raw List cast only changes the generic type.
				MySearchLocalContactsListActivity.setSearchSourceContacts((List<ContactUserAdapterBean>) (List) contactListAdapter.getItems());
				Intent intent = new Intent(MyLocalContactsListActivity.this, MySearchLocalContactsListActivity.class);
				// 打开搜索页面
				startFadeActivity(intent);
				MobclickAgentUtils.onEvent(MyLocalContactsListActivity.this, "SearchLocals");
				MobclickAgentUtils.onEvent(
						MyLocalContactsListActivity.this.getMainActivity(),
						"SC_MailList_Search_v1635", "搜人脉_通讯录_点击通讯录搜索");
			}
		}
	};

	@Override
	public void loadData(boolean isRefresh) {
		this.isRefresh = isRefresh;
		// only the first load prepares the launching state
		if (isFirstLoad) {
			prepareForLaunchData(this.isRefresh);
			isFirstLoad = false;
		}
		
		// The callback keeps its own contactItems list, which handleResponse fills before posting
		// and the posted runnable then reads.
		getAppService().matchLocalContacts(new DelegatingCallback() {
			/** 本机通讯录中的好友 */
			ArrayList<ContactUserAdapterBean> contactItems = new ArrayList<ContactUserAdapterBean>();
			
			// Turns a JSON object with mobile-string keys and uid values into a Long map, e.g.
			// {"5551234": 42} gives 5551234L mapped to 42L. An empty object yields an empty map. A
			// non-numeric key makes Long.valueOf throw NumberFormatException, which leaves
			// handleResponse.
			HashMap<Long, Long> parseIdMap(JSONObject jsonObject) throws JSONException {
				HashMap<Long, Long> idMap = new HashMap<Long, Long>(jsonObject.length());
				if (JSONUtils.isNotEmpty(jsonObject)) {
					Iterator<String> mobiles = jsonObject.keys();
					while (mobiles.hasNext()) {
						String mobile = mobiles.next();
						long uid = jsonObject.getLong(mobile);
						idMap.put(Long.valueOf(mobile), Long.valueOf(uid));
					}
					return idMap;
				}
				return idMap;
			}
			
			public void handleResponse(JSONObject jsonResponseObject, LoadCallback.LoadState loadState) throws Exception {
				// A missing Result, rmtUsersArray or rmtFriendsArray falls back to an empty
				// object, so a sparse reply produces rows with no matches rather than an error.
				JSONObject jsonResultObject = JSONUtils.getJSONObject(jsonResponseObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject rmtUsersArray = JSONUtils.getJSONObject(jsonResultObject, "rmtUsersArray", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject rmtFriendsArray = JSONUtils.getJSONObject(jsonResultObject, "rmtFriendsArray", JSONUtils.EMPTY_JSONOBJECT);
				HashMap<Long, Long> rmtUserMobiles = parseIdMap(rmtUsersArray);
				HashMap<Long, Long> rmtFriendMobiles = parseIdMap(rmtFriendsArray);
				List<LocalContact2> contacts = LocalContact2.listByUid(getCurrentUser().uid);
				contactItems.clear();
				List<ContactUserAdapterBean> allItems = ContactUserAdapterBean.buildContactList(
						getCurrentUser(), MyLocalContactsListActivity.this, contacts, rmtUserMobiles, rmtFriendMobiles);
				// In invite mode the visible list is name-ordered; otherwise sortByRmtPriority
				// decides the order. addAll copies the references at this point, so the later sort
				// of allItems cannot reorder contactItems.
				if (contactListAdapter.mInviteMode) {
					Collections.sort(allItems, ContactUserAdapter.BY_NAME);// 汉字排序
					contactItems.addAll(allItems);
				} else {
					contactItems.addAll(ContactUserAdapter.sortByRmtPriority(allItems));
				}
				sortedContacts.clear();
				// sortedContacts ends up name-ordered whichever branch ran above.
				Collections.sort(allItems, ContactUserAdapter.BY_NAME);// 汉字排序
				sortedContacts.addAll(allItems);
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// On a refresh the old rows are dropped first; otherwise the new rows are
						// appended after the existing ones.
						if (isRefresh) {
							contactListAdapter.clearItems();
						}
						contactListAdapter.addItems(contactItems);
						contactListAdapter.notifyDataSetChanged();
						notifyLaunchDataCompleted(isRefresh, true);
						if (emptyView != null) {
							// 通讯录好友为空
							emptyView.setVisibility(contactItems.isEmpty() ? View.VISIBLE : View.GONE);
						}
					}
				});
			}
			
			@Override
			public void onError(Exception e) {
				// Failures are reported through notifyLaunchDataFail, and the adapter is left
				// untouched.
				notifyLaunchDataFail(e);
			}
			
			@Override
			public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
				handleResponse((JSONObject) o, loadState);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base-class setup runs with it already in
		// place.
		super.setContentView(getLayoutId());
		super.onCreate(savedInstanceState);
		// Must exist before the loadData call at the end of this method, because the callback and
		// listeners use it.
		contactListAdapter = new ContactUserAdapter(this, getListView());
		contactListAdapter.mOnClickListener = addClickListener;
		setListAdapter(contactListAdapter);
		getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);	
		View searchView = findViewById(R.id.search_layout);
		if (searchView != null) {
			searchView.setOnClickListener(searchClickListener);
		}
		// The hint starts hidden and is shown by the load callback only when no contacts were
		// built. Its button only shows a retry toast.
		emptyView = findViewById(R.id.no_item_layout);//无通讯录好友提示页
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
			emptyButton = (Button) emptyView.findViewById(R.id.empty_button);
			emptyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 手机通讯录读取失败，请重新尝试
					Toast.makeText(MyLocalContactsListActivity.this
							, R.string.error_phone_fail_please_try_again
							, Toast.LENGTH_SHORT).show();
				}
			});
		}
		// The first load counts as a refresh and, through isFirstLoad, also runs
		// prepareForLaunchData.
		loadData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refilled from TempSendStore and then passed through updateInviteStatus, so invites sent
		// while away are shown on return.
		contactListAdapter.mInvitedServerIds.clear();
		contactListAdapter.mInvitedServerIds.addAll(TempSendStore.listInvitedUids(getCurrentUser().uid));
		contactListAdapter.updateInviteStatus(getCurrentUser());
		getListView().invalidateViews();
	}
	
}
