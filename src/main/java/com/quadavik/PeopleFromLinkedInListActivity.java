/*
 * Lists the current user's LinkedIn contacts, reusing the `PeopleFromWeiboListActivity` list flow
 * with a LinkedIn adapter and layout. `loadData` fetches only when the LinkedIn token is valid and
 * the user has a `linkedInId`. The response goes through `updateUserList` and `parseUsers`, then
 * completion and the empty-view update are posted to `mHandler`. The contact button handles each
 * contact by its flags: for one flagged `mIsRMTUser` but not `mIsRMTFriend`, the view is tagged
 * and passed to the shared dynamic click listener; for one with neither flag, `inviteLinkedInUser`
 * runs. `startWeiboBinding` launches LinkedIn login with request 208, and a successful result
 * triggers a refresh.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.LinkedInContactAdapter;
import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapterbean.LinkedInUserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.connect.LinkedInConnect;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LinkedIn联系人列表Activity
 */
public class PeopleFromLinkedInListActivity extends PeopleFromWeiboListActivity {

	/**
	 * Set on every `loadData`; `parseUsers` reads it so that authorisation is cleared only during
	 * a refresh.
	 */
	private boolean isRefreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `adapter` must already exist here; `createAdapter` assigns that field.
		adapter.cardExchangeClickListener = inviteClickListener;
	}

	private final View.OnClickListener inviteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			final LinkedInUserAdapterBean bean = (LinkedInUserAdapterBean)v.getTag(R.id.tag_bean);

			// Contacts already flagged `mIsRMTFriend` are ignored.
			if(bean != null && !bean.mIsRMTFriend) {
				if(bean.mIsRMTUser) {
					// Everything the dynamic listener needs is passed as tags on the view. The
					// start callback marks the invite as sent and records the uid; the failure
					// callback undoes both and redraws.
					v.setTag(R.id.tag_user_uid, bean.mUid);
					v.setTag(R.id.tag_user_serverid, bean.mServerId);
					v.setTag(R.id.tag_user_account, null);
					// 不显示提示
					v.setTag(R.id.tag_notification, false);
					v.setTag(R.id.tag_callback_start, new Runnable() {
						@Override
						public void run() {

							bean.mIsRMTUserInviteSent = true;

							getCurrentUser().addSentInviteUid(bean.mUid);

							getListView().invalidateViews();
						}
					});
					v.setTag(R.id.tag_callback_failure, new Runnable() {
						@Override
						public void run() {
							bean.mIsRMTUserInviteSent = false;

							getCurrentUser().removeSentInviteUid(bean.mUid);

							getListView().invalidateViews();
						}
					});
					// 点击名片交换按钮
	            	getActivityHelper().dynamicItemClickListener.onClick(v);
				} else {
					inviteLinkedInUser(bean);
				}
			}
		}
	};

	private final void inviteLinkedInUser(final LinkedInUserAdapterBean bean) {
		// The invite is marked as sent and redrawn before the token check, so the button shows as
		// sent even when the token is invalid or the contact has no LinkedIn id.
		bean.mIsThirdPartUserInviteSent = true;
		getListView().invalidateViews();

		// 已进行Linked In授权并获取id
		if(LinkedInConnect.isTokenValidate(this, getCurrentUser().uid)
				&& StringUtils.isNotEmpty(bean.mLinkedInId)) {

			// 全局应用程序事件记录
			MobclickAgentUtils.onEvent(this, "InviteFriends", "添加人脉邀请LinkedIn好友");

			getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	@Override
	protected UserListAdapter createAdapter() {
		return adapter = new LinkedInContactAdapter(this, getListView());
	}

	@Override
	public Collection<? extends LinkedInUserAdapterBean> parseUsers(final JSONObject result)
			throws JSONException {
		final JSONObject resultObj = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray contactArray = JSONUtils.getJSONArray(resultObj, "linkedinContactsArray", JSONUtils.EMPTY_JSONARRAY);
		// 获取结果代码
		int messageCode = JSONUtils.getInt(resultObj, "messageCode", -1);

		// 返回的结果为空时，给出相应的错误提示
		if(messageCode != 2
				&& JSONUtils.isEmpty(contactArray)) {
			getActivityHelper().showErrorDialog(messageCode);
		}

		// LinkedIn令牌失效
		if(messageCode == 1020002
				&& JSONUtils.isEmpty(contactArray) && isRefreshing) {
			// 清除LinkedIn授权信息
			LinkedInConnect.clear(this, getCurrentUser().uid);
		}

		return LinkedInUserAdapterBean.fromJsonArray(this, contactArray);
	}

	/**
	 * 根据LinkedIn授权状态，更新列表视图的空视图
	 */
	@Override
	protected void updateEmptyView() {
		if(emptyLayout != null) {
			// The empty layout is shown whenever the token is invalid or the user has no
			// `linkedInId`, whatever the number of contacts.
			if(!LinkedInConnect.isTokenValidate(this, getCurrentUser().uid)
					|| StringUtils.isEmpty(getCurrentUser().linkedInId)) {

				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.people_from_linkedin_listview;
	}

	@Override
	protected void startWeiboBinding() {
		// 未进行Linked In授权
		if(!LinkedInConnect.isTokenValidate(getMainActivity(), getCurrentUser().uid)
				|| StringUtils.isEmpty(getCurrentUser().linkedInId)) {
			// Request code 208 is matched in `onActivityResult`.
			LinkedInConnect.startLinkedInLogin(getMainActivity(), 208);
		}
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected Activity getMainActivity() {
		// Returns the hosting parent activity; the login above is started from it.
		return super.getParent();
	}

	@Override
	public void loadData(final boolean isNewest) {

		this.isRefreshing = isNewest;

		// 未进行Linked In授权或未取得id
		if(!LinkedInConnect.isTokenValidate(this, getCurrentUser().uid)
				|| StringUtils.isEmpty(getCurrentUser().linkedInId)) {
			// This early return also skips `prepareForLaunchData`, so no loading state begins.
			return;
		}

		prepareForLaunchData(isNewest);

		final String oauthToken = LinkedInConnect.getInstance().mAccessToken;
		final String oauthTokenSecret = LinkedInConnect.getInstance().mAccessToken;
		final String ownerId = getCurrentUser().linkedInId;

		getAppService().getLinkedInContacts(ownerId, oauthToken, oauthTokenSecret,
				getPage(isRefreshing), 50,
				new DelegatingCallback() {
					int result;

					public void handleResult(final JSONObject data, final LoadCallback.LoadState state) throws Exception {
						// The result is kept in a field so the posted runnable can read it. UI
						// updates go through `mHandler`.
						result = updateUserList(isRefreshing, data);
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyLaunchDataCompleted(isRefreshing, result == 0);
								updateEmptyView();
							}
						});
					}

					@Override
					public void onError(Exception e) {
						notifyLaunchDataFail(e);
					}

					@Override
					public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
						handleResult((JSONObject) result, state);
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 208
				&& resultCode == RESULT_OK) {
			// After a successful login, the list is refreshed and the empty view updated to
			// reflect the new authorisation.
			postRefresh();
			updateEmptyView();
		}
	}
}
