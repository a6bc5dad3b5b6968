/*
 * Shows the phone's address-book contacts marked with their status on the server, lets the user
 * search them, and handles a tap on each one. onCreate uploads the local contacts and starts
 * loadData. Its callback merges the server's user and friend id maps with LocalContact2 rows into
 * ContactUserAdapterBean rows, fills the adapter, and keeps a flat, priority-sorted copy in
 * allContacts. Typing in the search box filters allContacts in memory without a new request.
 * onResume restores invite marks saved in TempSendStore.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.ui.ShareHelper;
import com.quadavik.db.LocalContact2;
import com.quadavik.db.TempSendStore;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ContactUserAdapter;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 通讯录好友列表
 */
public class MySearchLocalContactsListActivityNew extends
		AbstractListActivity {
	protected ContactUserAdapter adapter;
	private boolean isRefreshing;
	/**
	 * Makes prepareForLaunchData run only for the first loadData call on this activity instance.
	 */
	private boolean isFirstLoad = true;

	/**
	 * 所有好友列表
	 */
	public final ArrayList<ContactUserAdapterBean> allContacts = new ArrayList<ContactUserAdapterBean>();

	private EditText searchInput;
	private InputMethodManager inputMethodManager;
	private ImageView clearButton;
	private Button searchButton;
	private View emptyView;
	private String keyword;

	private View noItemLayout;
	private Button emptyButton;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected Activity getMainActivity() {
		return this;
	}

	public int getLayoutResId() {
		return R.layout.my_local_contacts_search_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(getLayoutResId());
		super.onCreate(savedInstanceState);

		inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		searchInput = ((EditText) findViewById(R.id.input));
		clearButton = ((ImageView) findViewById(R.id.clear));
		searchButton = ((Button) findViewById(R.id.button_search));
		emptyView = findViewById(R.id.empty_no_data);
		DialogButtonListeners.bindClearIcon(searchInput, clearButton);
		setupSearchListeners();

		adapter = new ContactUserAdapter(this, getListView());
		// itemClickListener is a field set at construction, so it is already non-null here even
		// though it is declared further down.
		adapter.mOnClickListener = itemClickListener;
		setListAdapter(adapter);
		getListView().setOnItemClickListener(
				getActivityHelper().contactItemClickListener);
		noItemLayout = findViewById(R.id.no_item_layout);
		// The no-item layout is optional, and every use of it checks for null; its button only
		// shows a toast.
		if (noItemLayout != null) {
			noItemLayout.setVisibility(View.GONE);
			emptyButton = (Button) noItemLayout
					.findViewById(R.id.empty_button);
			emptyButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(MySearchLocalContactsListActivityNew.this,
							R.string.error_phone_fail_please_try_again,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		// The upload gets a null callback and loadData starts right after, so the status request
		// does not wait for the upload.
		getAppService().uploadLocalContacts(true,null);
		loadData(true);
	}

	private void setupTitleBar() {
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().titleLabel.setText(R.string.text_add_contacts_friend);
		getNavigationBarHelper().refresh();
	}

	private void setupSearchListeners() {
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inputMethodManager.isActive())
					inputMethodManager.hideSoftInputFromWindow(searchInput
							.getWindowToken(), 0);
			}
		});

		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setHint(R.string.hint_input_a_name_to_search);

		searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					inputMethodManager.hideSoftInputFromWindow(searchInput
							.getWindowToken(), 0);
					result = true;
				}

				return result;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matches mName by case-sensitive substring against allContacts: typing " ab "
				// trims to "ab" and keeps the names that contain "ab". An empty keyword restores
				// all contacts in priority order, not the letter-grouped list the load may have
				// shown. The empty view appears whenever no rows match.
				keyword = s.toString().trim();
				adapter.clearItems();
				if (StringUtils.isNotEmpty(keyword)) {
					for (ContactUserAdapterBean bean : allContacts) {
						if (bean.mName.contains(keyword)) {
							adapter.addItem(bean);
						}
					}
				} else {
					adapter.addItems(allContacts);
				}

				adapter.notifyDataSetChanged();

				if (adapter.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void loadData(boolean isRefresh) {
		this.isRefreshing = isRefresh;
		if (isFirstLoad) {
			prepareForLaunchData(this.isRefreshing);
			isFirstLoad = false;
		}

		getAppService().getLocalContactsStatus(
				new ApiCallback() {

					// 好友
					final ArrayList<ContactUserAdapterBean> resultList = new ArrayList<ContactUserAdapterBean>();

					// Turns a JSON object keyed by server id into a map, so {"42":1500} becomes
					// 42L→1500L, and an empty object yields an empty map. A key that is not a
					// decimal number makes Long.valueOf throw, which ends handleResult.
					HashMap<Long, Long> toIdMap(JSONObject tempObj)
							throws JSONException {
						HashMap<Long, Long> tmp =new HashMap<Long, Long>(tempObj.length());
						if (JSONUtils.isNotEmpty(tempObj)) {
							Iterator<String> keys = tempObj.keys();
							while (keys.hasNext()) {
								String serverId = keys.next();
								long updateTime = tempObj
										.getLong(serverId);
								tmp.put(Long.valueOf(serverId),updateTime);
							}
						}
						return tmp;
					}

					@Override
					public void run() {
						// Runs on mHandler after handleResult. The no-item layout is set from
						// resultList before resultList is cleared, so that order must stay.
						if (isRefreshing) {
							adapter.clearItems();
						}
						adapter.addItems(resultList);
						adapter.notifyDataSetChanged();
						notifyLaunchDataCompleted(isRefreshing, true);

						if (noItemLayout != null) {
							noItemLayout
									.setVisibility(resultList.isEmpty() ? View.VISIBLE
											: View.GONE);
						}
						resultList.clear();
					}

					// Missing Result, rmtUsersArray or rmtFriendsArray values become empty
					// objects. The displayed list is sorted by BY_RMT_PRIORITY when
					// adapter.isSortedMode is set, and grouped by letter otherwise.
					public void handleResult(JSONObject result,ApiRequest.RequestInfo requestInfo) throws Exception {
						JSONObject resultObj = JSONUtils.getJSONObject(
								result, "Result", JSONUtils.EMPTY_JSONOBJECT);
						JSONObject idObjs = JSONUtils.getJSONObject(
								resultObj, "rmtUsersArray",
								JSONUtils.EMPTY_JSONOBJECT);
						JSONObject rmtFriendsIdsArray = JSONUtils.getJSONObject(
								resultObj, "rmtFriendsArray",
								JSONUtils.EMPTY_JSONOBJECT);
						HashMap<Long, Long> idMapTmp = toIdMap(idObjs);
						HashMap<Long, Long> rmtFriendsTmp = toIdMap(rmtFriendsIdsArray);
						List<LocalContact2> localContacts = LocalContact2
								.listByUid(getCurrentUser().uid);
						resultList.clear();

						List<ContactUserAdapterBean> _tempList = ContactUserAdapterBean
								.buildContactList(getCurrentUser(),MySearchLocalContactsListActivityNew.this, localContacts,
										idMapTmp,rmtFriendsTmp);

						if (adapter.isSortedMode) {
							Collections.sort(_tempList,ContactUserAdapter.BY_RMT_PRIORITY);
							resultList.addAll(_tempList);
						} else {
							resultList.addAll(ContactUserAdapter.groupByLetter(_tempList));
						}
						// allContacts always gets the flat list sorted by BY_RMT_PRIORITY, because
						// the search filter reads from it. resultList was filled before this sort,
						// so the sort does not reorder the rows shown.
						allContacts.clear();
						// 排序结果列表
						Collections.sort(_tempList,ContactUserAdapter.BY_RMT_PRIORITY);
						allContacts.addAll(_tempList);
						mHandler.post(this);
					}

					@Override
					public void onFinish(Object result,ApiRequest.RequestInfo requestInfo) throws Exception {
						handleResult((JSONObject) result, requestInfo);
					}

					// After the failure is reported, the no-item layout is shown only if the
					// adapter is still empty and this callback holds no rows.
					@Override
					public void onError(Exception error) {
						notifyLaunchDataFail(error);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (adapter.isEmpty()) {
									if (noItemLayout != null) {
										noItemLayout
												.setVisibility(resultList
														.isEmpty() ? View.VISIBLE
														: View.GONE);
									}
								}
							}
						});
					}
				}
			);

	}

	/**
	 * Produces lastName and firstName joined, a space, company, a space, jobTitle, then the fixed
	 * invitation text and the link. StringBuilder appends a null field as the text "null".
	 */
	public String buildInviteMessage(String pickup) {
		StringBuilder builder = new StringBuilder();
		builder.append(getCurrentUser().lastName)
				.append(getCurrentUser().firstName)
				.append(" ")
				.append(getCurrentUser().company)
				.append(" ")
				.append(getCurrentUser().jobTitle)
				.append(" 邀请你使用人脉通。人脉通可以助你拓展人脉，获取商机，达成交易，下载地址：")
				.append(pickup);
		return builder.toString();
	}

	/**
	 * Does nothing unless the contact has a non-empty mobile number. geted opens the SMS composer
	 * with an smsto: URI and the message in sms_body, marks the contact invited and redraws the
	 * visible rows. Any exception there is caught and ignored, so if startActivity throws, the
	 * contact stays unmarked.
	 */
	public final void sendInviteSms(final ContactUserAdapterBean contact) {
		if (contact != null && StringUtils.isNotEmpty(contact.mMobile)) {
			ShareHelper.shareUrl(getActivityHelper(),
					"invite", "bk",
					getCurrentUser().uid, "bk", new ShareHelper.ShareCallback() {

						@Override
						public void geted(String inviteUrl) {
							try {
								MobclickAgentUtils
										.onEvent(
												MySearchLocalContactsListActivityNew.this,
												"InviteFriends",
												"添加人脉邀请通讯录好友");
								Uri smsToUri = Uri.parse("smsto:"
										+ contact.mMobile);
								Intent intent = new Intent(
										Intent.ACTION_SENDTO, smsToUri);
								intent.putExtra("sms_body",
										buildInviteMessage(inviteUrl));
								startActivity(intent);
								contact.mIsLocalUserInviteSent = true;
								getListView().invalidateViews();
							} catch (Exception e) {
							}
						}
					}, mHandler);
		}
	}

	/**
	 * Existing friends are ignored. For server users, dynamicItemClickListener receives only the
	 * view, so the ids and the callbacks travel as view tags and must be set before the call. The
	 * start callback marks the row invited and records the uid on the current user, and the
	 * failure callback undoes both. Anyone else gets an SMS invite, is added as a mobile contact,
	 * and has the send saved.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			final ContactUserAdapterBean bean = (ContactUserAdapterBean) v
					.getTag(R.id.tag_bean);
			if (null != bean) {
				if (bean.mIsRMTFriend) {
					return;
				}
				if (bean.mIsRMTUser) {
					v.setTag(R.id.tag_user_uid, Long.valueOf(bean.mUid));
					v.setTag(R.id.tag_user_serverid, Long.valueOf(bean.mServerId));
					v.setTag(R.id.tag_user_account, null);
					v.setTag(R.id.tag_notification, Boolean.valueOf(false));
					v.setTag(R.id.tag_callback_start,
							new Runnable() {
								@Override
								public void run() {
									bean.mIsRMTUserInviteSent = true;
									getCurrentUser().addInvitedUid(
											bean.mUid);
									getListView().invalidateViews();
								}
							});
					v.setTag(R.id.tag_callback_failure,
							new Runnable() {

								@Override
								public void run() {
									bean.mIsRMTUserInviteSent = false;
									getCurrentUser().removeInvitedUid(
											bean.mUid);
									getListView().invalidateViews();
								}
							});
					getActivityHelper().dynamicItemClickListener
							.onClick(v);
					MobclickAgentUtils
							.onEvent(
									getMainActivity(),
									"SC_MailList_Add_v1635",
									"搜人脉_通讯录_点击加为人脉");
				} else {
					sendInviteSms(bean);
					if (bean != null
							&& StringUtils.isNotEmpty(bean.mMobile)) {
						getAppService().addMobileContact(0L, bean.mMobile.trim(),
								3, null);
					}

					// The send is saved per user so that onResume can restore the invite marks
					// when the activity comes back.
					TempSendStore.saveSend(getCurrentUser().uid,bean.mServerId);

					MobclickAgentUtils
							.onEvent(
									getMainActivity(),
									"SC_MailList_Add_v1635",
									"搜人脉_通讯录_点击加为人脉");
				}

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		setupTitleBar();

		// Reloads the saved invite ids on every resume, for example after returning from the SMS
		// app. It then has the adapter recompute each row's invite state for the current user.
		adapter.mInvitedServerIds.clear();
		adapter.mInvitedServerIds.addAll(TempSendStore.listInvitedUids(getCurrentUser().uid));
		adapter.updateInviteStatus(getCurrentUser());
	}

}
