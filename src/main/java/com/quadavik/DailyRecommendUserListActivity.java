/*
 * Shows a daily list of recommended contacts, preselects up to five of them, and submits the ones
 * the user picks. The users come from a JSON string in the launching Intent or from
 * getDailyRecommendUsers. parseUsers turns the response into adapter items and sets userCount,
 * which the load callback checks to decide whether to leave for MainActivity. Confirming needs at
 * least one chosen uid or phone. If the profile is incomplete, the personal information screen
 * opens first with request code 252, and submission waits for it to return RESULT_OK.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quadavik.app.me.MePersonalInformationActivity;
import com.quadavik.app.reg.RecommendUserListActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyRecommendUserListActivity extends RecommendUserListActivity {
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When neither chosen uids nor chosen phones have any entries, a toast is shown and
			// nothing is submitted.
			if (adapter.getChoosedUids().length() + adapter.getChoosedPhones().length() <= 0) {
				Toast.makeText(getApplicationContext(), R.string.text_product_min_choose_contact,
						Toast.LENGTH_LONG).show();
			} else {
				// Submission happens directly only when at least five profile items are complete
				// and profileState is not -1.
				if (getCurrentUser().getProfileCompletedCount() >= 5 && getCurrentUser().profileState != -1) {
					submitSelectedContacts();
				} else {
					Intent intent = new Intent(DailyRecommendUserListActivity.this,
							MePersonalInformationActivity.class);
					intent.putExtra("extra_is_recommend_user_list", true);
					startActivityForResult(intent, 252);
				}
			}
		}
	};


	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject jsonObject) {
		JSONArray userRecordJsonArray = JSONUtils.getJSONArray(
				JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "userArray",
				JSONUtils.EMPTY_JSONARRAY);
		// userCount counts the raw records before any filtering, so it can be nonzero even when no
		// user is preselected.
		userCount = userRecordJsonArray.length();
		List<UserAdapterBean> users = UserAdapterBean.createList(this, userRecordJsonArray, false);

		// An empty list starts MainActivity, but parsing still continues and this activity is not
		// finished here.
		if (users.size() == 0) {
			startActivity(new Intent(this, MainActivity.class));
		}

		List<UserAdapterBean> shuffledRecommendUsers = UserAdapterBean.arrangeForUser(getCurrentUser(), users);

		// Existing adapter items are passed for comparison only when appending, not when
		// refreshing.
		UserAdapterBean.removeDuplicatesByUid(isRefreshing ? null : adapter.getItems(), shuffledRecommendUsers, 0);
		List<UserAdapterBean> choosedColleagueUsers = new ArrayList<UserAdapterBean>();

		// Preselect at most five users whose source type is neither 3 nor 8
		for (int i = 0; i < shuffledRecommendUsers.size(); i++) {
			UserAdapterBean userAdapterBean = shuffledRecommendUsers.get(i);
			// Users of type 3 or 8 are left out of the returned list entirely, not just left
			// unselected. For example, with seven users where the second has type 3, the result is
			// the 1st, 3rd, 4th, 5th and 6th.
			if (userAdapterBean.mSourceType != 3
					&& userAdapterBean.mSourceType != 8
					&& choosedColleagueUsers.size() < 5) {
				choosedColleagueUsers.add(userAdapterBean);
			}
		}

		for (UserAdapterBean choosedColleagueUser : choosedColleagueUsers) {
			choosedColleagueUser.mIsChoosedAtEditableOrChooseable = true;
		}

		return choosedColleagueUsers;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's setup runs with it already
		// in place.
		super.setContentView(R.layout.reg_home_listview);
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleLabel.setText(R.string.text_product_recommendation_contacts);
		
		String stringData = getIntent().getStringExtra("extra_stringData");

		if (StringUtils.isNotEmpty(stringData)) {
			Collection<? extends UserAdapterBean> users = null;

			try {
				users = parseUsers(new JSONObject(stringData));
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}

			// If parsing fails or returns no users, the adapter keeps its current items.
			if ((users != null) && !users.isEmpty()) {
				adapter.clearItems();
				adapter.addItems(users);
				adapter.notifyDataSetChanged();
			}
		}

		finishButton.setOnClickListener(confirmClickListener);
		isRegisterMode = true;
	}
	
	@Override
	public void loadData(boolean refresh) {
		isRefreshing = refresh;
		userCount = 0;

		prepareForLaunchData(isRefreshing);
		getPage(isRefreshing);

		getAppService().getDailyRecommendUsers(new DelegatingCallback() {
			public void onLoaded(JSONObject jsonObject, LoadCallback.LoadState state) throws Exception {
				updateUserList(isRefreshing, jsonObject);

				// In register mode, an empty load clears the stack back to MainActivity and
				// finishes this activity, yet completion is still reported with true whatever the
				// count.
				if (isRegisterMode) {
					if (userCount == 0) {
						Intent intent = new Intent(DailyRecommendUserListActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startFadeActivity(intent);
						finish();
					}

					notifyLaunchDataCompleted(isRefreshing, true);
				} else {
					notifyLaunchDataCompleted(isRefreshing, userCount == 0);
				}
			}

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				// onFinish reuses onLoaded, so both delivery paths are handled the same way.
				onLoaded((JSONObject) result, state);
			}

		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful return from the profile screen opened by confirm leads to submission.
    	if (requestCode == 252 && 
    			resultCode == RESULT_OK) {
    		submitSelectedContacts();
    	}
    }
}
