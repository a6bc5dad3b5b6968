/*
 * Lists the groups the current user has joined and posts the text of a web news item into the one
 * the user picks. onCreate reads the news content from the intent and closes at once if it is
 * absent; otherwise it wires the adapter and the row click listener. loadData fetches the joined
 * groups, keeps only beans in state 1 and hands a copy of them to the adapter through mHandler. A
 * row tap asks for confirmation. share then caps the text, checks a local store for the same text
 * already sent to that group, publishes it, and on messageCode 2 records the share and closes the
 * activity.
 */
package com.bellatro.client.android.news;

import com.quadavik.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import com.quadavik.R;

import com.quadavik.AbstractListActivity;
import com.quadavik.db.TempSqtNewsContentSharedStore;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.GroupListAdapter;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.ErrorCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择要分享到的群组
 */
public class SelectRMTGroupToShareWebNewsActivity extends AbstractListActivity {

	/**
	 * 传递分享内容
	 */
	public static final String EXTRA_NEWS_CONTENT = "extra_newsContent";
	/**
	 * Set once in onCreate from EXTRA_NEWS_CONTENT; the confirm dialog passes it to share.
	 */
	private WebNewsActivity.NewsContent mNewsContent;

	/**
	 * Read when the posted runnable runs, so it holds the flag of the most recent loadData call.
	 */
	protected boolean mIsRefresh;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(com.quadavik.R.layout.listview);

		super.onCreate(savedInstanceState);

		mNewsContent = (WebNewsActivity.NewsContent) getIntent().getSerializableExtra(EXTRA_NEWS_CONTENT);
		// Without content there is nothing to share, so the activity closes before the adapter or
		// click listener exist.
		if(mNewsContent == null) {
			finish();
			return;
		}
		mGroupAdapter = new GroupListAdapter(this, getListView());
		setListAdapter(mGroupAdapter);
		getListView().setOnItemClickListener(mShareToThisOnClickListener);
		getNavigationBarHelper().titleLabel.setText(com.quadavik.R.string.text_share_sqt_web_news_to_rmt_group);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * @see com.quadavik.AbstractListActivity#getMainActivity()
	 */
	@Override
	protected Activity getMainActivity() {
		return this;
	}

	/**
	 * @see com.quadavik.AbstractListActivity#isNeedLoadMore()
	 */
	@Override
	protected boolean isNeedLoadMore() {
		// No paging: the whole joined list comes from a single request.
		return false;
	}

	/**
	 * @see com.quadavik.AbstractListActivity#getActivityFinishAminationAction()
	 */
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	/**
	 * Created in onCreate; each finished load replaces all of its items.
	 */
	private GroupListAdapter mGroupAdapter;

	/**
	 * @see com.quadavik.AbstractListActivity#loadData(boolean)
	 */
	@Override
	public void loadData(boolean isRefresh) {
		mIsRefresh = isRefresh;
		prepareForLaunchData(mIsRefresh);

		getAppService().loadJoinedGroups(new DelegatingCallback<JSONObject>() {
			// Reused across repeated onFinish calls of this one load, and emptied once its beans
			// are copied for the adapter.
			final ArrayList<GroupAdapterBean> mCacheDatas = new ArrayList<GroupAdapterBean>();

			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

			@Override
			public void onFinish(JSONObject response, LoadCallback.LoadState state) throws Exception {

				// Reads Result.joined, passing an empty object and an empty array as the defaults
				// for the two lookups.
				JSONArray groups = JSONUtils.getJSONArray(
							JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT),
							"joined", JSONUtils.EMPTY_JSONARRAY);

				mCacheDatas.clear();
				if(JSONUtils.isNotEmpty(groups)) {
					ArrayList<GroupAdapterBean> resources = GroupAdapterBean.parseGroups(getMainActivity(),
							getCurrentUser(), getMessageCentre(), groups);
					for(GroupAdapterBean bean : resources) {

						// 仅处理已加入的群组 state = 1
						if(bean.mState == 1) {
							// Recommendation, new marker and unread count are zeroed, so rows in
							// this picker carry none of them.
							bean.mRecommend = 0;
							bean.mIsNew = false;
							bean.mMessageNumber = 0;
							mCacheDatas.add(bean);
						}
					}
				}

				// The runnable gets its own copy, so clearing mCacheDatas on the next line does
				// not empty the list the adapter receives.
				final ArrayList<GroupAdapterBean> datas = new ArrayList<GroupAdapterBean>(mCacheDatas);
				mCacheDatas.clear();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						notifyLaunchDataCompleted(mIsRefresh, true);

						// Clearing before adding makes a refresh replace the rows instead of
						// appending to them.
						mGroupAdapter.clearItems();
						mGroupAdapter.addItems(datas);
						mGroupAdapter.notifyDataSetChanged();
					}
				});

			}

		});

	}

	private final AdapterView.OnItemClickListener mShareToThisOnClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A null item opens no dialog.
			final GroupAdapterBean bean = (GroupAdapterBean) parent.getItemAtPosition(position);

			if(bean != null) {

				new AlertDialog.Builder(getMainActivity())
				.setMessage(SelectRMTGroupToShareWebNewsActivity.this.getString(com.quadavik.R.string.confirm_share_sqt_web_news_to_rmt_group, bean.mGroupName))
				.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
				.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sharing starts only on OK; Cancel just closes the dialog through
						// cancelListener.
						share(bean, mNewsContent);
					}
				})
				.show();
			}
		}

		// The parameter hides the field of the same name; the caller passes that field. Null input
		// or empty text returns without any message.
		void share(final GroupAdapterBean bean, WebNewsActivity.NewsContent mNewsContent) {
			if(bean == null || mNewsContent == null) return;
			final String subject = mNewsContent.mixShareToRMTGroupText();
			if(StringUtils.isEmpty(subject)) return;

			final String shareToRMT;
			// The text is kept under 20000 characters, e.g. 19999 characters stay as they are,
			// while 25000 become the first 19996 plus "..." for 19999 in all.
			if(subject.length() < 20000) {
				shareToRMT = subject;
			} else {
				shareToRMT = subject.substring(0, 19996) + "...";
			}

			// 重复分享判断
			final int groupId = bean.mGroupId;
			// The lookup uses the capped text, the same string saved after a successful post, so a
			// repeat share of that text to the same group is caught here.
			TempSqtNewsContentSharedStore sharedStore = TempSqtNewsContentSharedStore.findShared(getCurrentUser().uid, shareToRMT, groupId);
			if(sharedStore != null) {
				new AlertDialog.Builder(SelectRMTGroupToShareWebNewsActivity.this)
				.setMessage(SelectRMTGroupToShareWebNewsActivity.this.getString(com.quadavik.R.string.tips_share_sqt_news_to_rmt_group_alreay_shared, bean.mGroupName))
				.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
				.show();
				return;
			}

			getActivityHelper().setStatusFromResId(R.string.text_shareing);
			getAppService().publishGroupMessage(groupId, shareToRMT, null, null, new DelegatingCallback<JSONObject>() {
				// Stays -1 when onError runs or the key is missing, which sends postToast down the
				// failure branch.
				int messageCode = -1;

				@Override
				public void onError(Exception ex) {
					getActivityHelper().handleError(ex);
					postToast();
				}

				@Override
				public void onFinish(JSONObject response, LoadCallback.LoadState state)
						throws Exception {
					messageCode = JSONUtils.getInt(
										JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT),
										"messageCode", -1);
					postToast();
				}

				void postToast() {
					// While finishing, no toast is shown and the loading status is not hidden; a
					// successful share is not recorded either.
					if(isFinishing()) return;

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String message;
							// 2 is the only code treated as success.
							if(messageCode == 2) {
								message = getString(com.quadavik.R.string.text_publish_successful);
							} else {
								// If ErrorCode has no text for the code, including -1, the generic
								// failure message is shown.
								message = ErrorCode.getMessage(messageCode);
								if(StringUtils.isEmpty(message)) {
									message = getString(com.quadavik.R.string.text_publish_failure);
								}
							}
							getActivityHelper().hideLoading();
							Toast.makeText(SelectRMTGroupToShareWebNewsActivity.this, message, Toast.LENGTH_SHORT).show();
							if(messageCode == 2) {
								// 记录当前分享
								final TempSqtNewsContentSharedStore sharedStore = new TempSqtNewsContentSharedStore(getCurrentUser().uid, shareToRMT, groupId);
								sharedStore.save();

								finish();
							}
						}
					});
				}

			});
		}
	};
}
