/*
 * Lists recently joined users, one page per request. loadData asks the app service for the page
 * that fromStart selects, and its callback passes the response to updateUserList. parseUsers turns
 * Result.UserArray from a response into user beans for the inherited list code.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刚刚加入的用户列表
 * 
 */
public final class JoinCastListActivity extends AbstractUserListActivity {

	private boolean refreshing;
	
	@Override
	public Collection<? extends UserAdapterBean> parseUsers(
			JSONObject responseJSONObject) throws JSONException {
		
		// A missing Result or UserArray falls back to an empty object or array, so such a response
		// is parsed as having no users instead of throwing.
		JSONObject Result = JSONUtils.getJSONObject(responseJSONObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
		
		return UserAdapterBean.createList(this, JSONUtils.getJSONArray(Result, "UserArray", JSONUtils.EMPTY_JSONARRAY), false);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	public void loadData(final boolean fromStart) {
		// Kept in a field for the current load; the callback reports against its own fromStart.
		refreshing = fromStart;
		
		prepareForLaunchData(refreshing);

		// getPage turns fromStart into the page to request. The reply goes to updateUserList, and
		// notifyLaunchDataCompleted gets true as its second argument when updateUserList returned
		// 0.
		getAppService().getJustJoinUsers(getPage(refreshing), new DelegatingCallback() {
			
			public void handleResult(JSONObject result, LoadCallback.LoadState loadState)
					throws Exception {
				notifyLaunchDataCompleted(fromStart, updateUserList(fromStart, result)==0);
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}
			
			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) result, loadState);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the navigation bar is set up after it.
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleLabel.setText(R.string.text_just_join) ;
		getNavigationBarHelper().showBackButton() ;
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE) ;
	}
	
}
