/*
 * Shows a paged list of recommended users, filtered by the current user's industry, sub-industry,
 * tag, region and category ids. These ids are copied into fields at creation and compared again on
 * each resume. loadData either parses a first response passed in the intent, on a background
 * thread, or calls requestPage; in both cases the JSON goes to updateUserList, which uses
 * parseUsers to build the beans. loadData sets the refreshing flag and resets userCount, and
 * parseUsers and the load callback read them afterwards. In tab mode the title, navigation
 * controls and the activity used to launch settings are adjusted.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavik.app.me.MeUpDownIndustryActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryRecommendUserListActivity extends AbstractUserListActivity {
	
	/**
	 * Per-user preferences holding the first-look flag that lets the interest tip appear once per
	 * user.
	 */
	private UserSharedPrefferencesConstant userPrefs;
	
	/**
	 * True only until the first loadData, and only if the intent carried a prefetched response; it
	 * is cleared so later loads use the network.
	 */
	private boolean hasFirstResponse;
	
	/**
	 * Snapshot of the filter ids; refreshIfFilterChanged compares it with the current user.
	 */
	private String industryId;//当前行业内
	private String subIndustryId;
	private String tagId;
	private String regionId;
	private String categoryId;
	
	private boolean includeInTab2;
	private boolean isOutside = false;
	
	/**
	 * Set by loadData; when true, parseUsers skips the duplicate check against the items already
	 * in the list.
	 */
	private boolean refreshing;
	/**
	 * Raw entry count of the last parsed page; zero tells notifyLaunchDataCompleted that nothing
	 * came back.
	 */
	private int userCount;

	/**
	 * Posts to mHandler so the popup is built on the handler's thread; the bar is one title height
	 * tall, raised one title height above the bottom, and dismissed after 11 seconds.
	 */
	private void showInterestTip() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				View v = getLayoutInflater().inflate(
						R.layout.recommend_user_bottom_to_set_interest_user_setting, null);
				((TextView) v.findViewById(R.id.text)).setOnClickListener(settingClickListener);
				final PopupWindow pw = new PopupWindow(v);
				pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				pw.setHeight(getResources().getDimensionPixelSize(R.dimen.app_title_height));
				pw.setAnimationStyle(R.style.popupWindowFadeAnimation);
				pw.showAtLocation((ViewGroup) getListView().getParent(),
						Gravity.BOTTOM, 0, getResources().getDimensionPixelSize(R.dimen.app_title_height));
				// 11 秒后自动关闭提示
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pw.dismiss();
					}
				}, 11000L);
			}
		});
		
	}
	
	/**
	 * Shared by the popup text and the empty view's button; it launches from getMainActivity, so
	 * in tab mode the outer activity starts the settings screen.
	 */
	private final View.OnClickListener settingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getMainActivity(), MeUpDownIndustryActivity.class);
			
			startActivity(intent);
		}
	};
	
	@Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject data) throws JSONException {
		// A missing "Result" or "userArray" falls back to an empty value, so a malformed response
		// gives an empty list and userCount 0 rather than an exception.
		final JSONObject dataObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
        final JSONArray userArray = JSONUtils.getJSONArray(dataObject, "userArray", JSONUtils.EMPTY_JSONARRAY);
        
        // Counted before duplicates are removed, so a page made only of duplicates still counts as
        // non-empty.
        userCount = userArray.length();
        List<UserAdapterBean> beans = UserAdapterBean.createList(this,userArray, false);
        
        //修正mySource字段
        beans = UserAdapterBean.updateSourceNamesFromContacts(getCurrentUser(), beans);
        
        //去掉已有的重复uid的bean（刷新时不与已有列表比较）
        UserAdapterBean.removeDuplicatesByUid(refreshing ? null : (List) adapter.getItems(), beans, 0);
		
		return beans;
	}
	
	public void requestPage(final boolean toRefresh) {
		// The page number comes from the paging state for this refresh flag.
		final int pageToLoad = getPage(toRefresh);
		getAppService().loadRecommendUsers(pageToLoad, industryId, subIndustryId, tagId, regionId, categoryId, new DelegatingCallback() {
			
			public void onSuccess(JSONObject data, LoadCallback.LoadState state) throws Exception {
				updateUserList(refreshing, data);
				
				 // Reports no data when the page had zero entries.
				 notifyLaunchDataCompleted(refreshing, userCount == 0);
			        
			        // The tip appears only after more than two pages, only when settings never
			        // returned with request code 200, and only once, since the cleared flag is
			        // saved under the user's id.
			        if (getCurrentPage() > 2) {
						if ((resultCount <= 0) && userPrefs._m_is_first_look_recommend_users) {
							userPrefs._m_is_first_look_recommend_users = false;
							userPrefs.saveInstance(getMainActivity(), getCurrentUser().userId);
							
							showInterestTip();
						}
					}
			}
			
			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				// Finished results go through the same path as successful ones.
				onSuccess((JSONObject) result, state);
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}
		});
	}
	
	@Override
	public void loadData(final boolean isRefresh) {
		// Stored first because the asynchronous callbacks read it later.
		refreshing = isRefresh; 

		 userCount = 0;
		 
		 // 准备数据加载流程
		 prepareForLaunchData(refreshing);
		 
		 if(hasFirstResponse){
			 hasFirstResponse = false;
			 getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
					final String loadJson = getIntent().getStringExtra("extra_firstRecommendResponseJson");
					// An empty or missing extra falls back to a normal network request.
					if(StringUtils.isNotEmpty(loadJson)){
						try {
							final JSONObject loadObject = new JSONObject(loadJson);
							updateUserList(refreshing, loadObject);
							
							// Called only for its effect on the paging state; the returned page
							// number is discarded.
							getPage(refreshing);
							
					        // Unlike the network path, this always reports data present, whatever
					        // the prefetched page held.
					        notifyLaunchDataCompleted(refreshing, false);
						} catch (Exception e) {
							notifyLaunchDataFail(e);
						}
					}else{
						requestPage(refreshing);
					}
				}
			});;
		 }else{
			 requestPage(refreshing);
		 }
	}

	/**
	 * Counts returns with request code 200; any nonzero value suppresses the interest tip.
	 */
	public int resultCount = 0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 200){
			resultCount++;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		resultCount = 0;
		
		// Read before setContentView, because the layout depends on tab mode: the pull-to-refresh
		// list inside the tab, the plain list otherwise.
		includeInTab2 = this.getIntent().getBooleanExtra("extra_includeInTab2", false);
		
		isOutside = this.getIntent().getBooleanExtra("mIsOutSide", false);
		
		// Only the key's presence is checked here; emptiness is checked later in loadData.
		hasFirstResponse = this.getIntent().getExtras() != null
				&& this.getIntent().getExtras().containsKey("extra_firstRecommendResponseJson");
		
		userPrefs = UserSharedPrefferencesConstant.getCurrentConstant(this, getCurrentUser().userId);
		
		this.industryId = getCurrentUser().industryId;
		this.subIndustryId = getCurrentUser().subIndustryId;
		this.tagId = getCurrentUser().tagId;
		this.regionId = getCurrentUser().regionId;
		this.categoryId = getCurrentUser().categoryId;
		
		super.setContentView(includeInTab2 ? R.layout.pull_to_refresh_listview :
            R.layout.listview);
		
		super.onCreate(savedInstanceState);
		
		if (getNavigationBarHelper().titleLabel != null) {
			getNavigationBarHelper().titleLabel.setText(R.string.text_index_friend_recommend);
		}
		getNavigationBarHelper().showBackButton();
		
		if (getNavigationBarHelper().navRightLayout != null) {
			getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
    protected View getDefaultEmptyView() {
		View emptyView = getLayoutInflater().inflate(R.layout.empty_tips_no_recommend_user, null);
		
		emptyView.findViewById(R.id.button).setOnClickListener(settingClickListener);
		
		return emptyView;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		postNavControlsInvalidate();
		
		refreshIfFilterChanged();
	}
	
	/**
	 *  当前界面内是否查询条件变化了，如果变化了，则刷新数据（这里的条件都是有顺序的所以只需要简单的字符串比较）。
	 */
	public final void refreshIfFilterChanged() {
		// A stored null id counts as unchanged. For example, a stored industryId "5" with the
		// user's now "7" triggers a refresh, but a stored null never does.
		final boolean filterUnchanged = 
				(industryId == null || industryId.equals(getCurrentUser().industryId))
				&&
				(subIndustryId == null || subIndustryId.equals(getCurrentUser().subIndustryId))
				&&
				(tagId == null || tagId.equals(getCurrentUser().tagId))
				&&
				(regionId == null || regionId.equals(getCurrentUser().regionId))
				&&
				(categoryId == null || categoryId.equals(getCurrentUser().categoryId))
				
				;
		
		if(!filterUnchanged){
			this.industryId = getCurrentUser().industryId;
			this.subIndustryId = getCurrentUser().subIndustryId;
			this.tagId = getCurrentUser().tagId;
			this.regionId = getCurrentUser().regionId;
			this.categoryId = getCurrentUser().categoryId;
			
			// The fields are updated first, so the refresh requests with the new ids.
			postRefresh();
		}
	}
	
	public final void postNavControlsInvalidate(){
		// Tab mode only: sets the recommend tab title, removes any title click listener and hides
		// the right navigation area.
		if(includeInTab2){
			if(getNavigationBarHelper().titleLabel != null){
				getNavigationBarHelper().titleLabel.setText(R.string.text_tab_view_2_text_recommend);
				getNavigationBarHelper().titleLabel.setOnClickListener(null);
			}
			if(getNavigationBarHelper().navRightLayout != null){
				getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected Activity getMainActivity() {
		// Outside tab mode this activity is used; in tab mode the parent's parent if it exists,
		// otherwise the parent.
		Activity activity = this;
		
		if(includeInTab2){
			Activity parentActivity = getParent();
			if(parentActivity != null){
				activity = parentActivity.getParent();
				
				if(activity == null){
					activity = parentActivity;
				}
			}else{
				activity = getParent();
			}
			
		}
		return activity;
	}
	
	@Override
    protected int getActivityFinishAminationAction() {
        // Closing this screen slides it out to the right.
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }
}
