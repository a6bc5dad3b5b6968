/*
 * Shows a paged news timeline of the user's contacts in a pull-to-refresh list, filtered by an
 * industry code, with an auto-advancing banner carousel and a header that names the chosen
 * industry above the rows. loadData records whether the request is a refresh and asks the app
 * service for a page. dataCallback then parses the JSON reply into buffer through parseResult and
 * parseTimelineItems, and on the handler thread copies buffer into the adapter. The refreshing
 * field is shared by parsing, banner updates and that UI runnable, so all of them act on the flag
 * from the latest loadData call. Changing the industry through setIndustryCode or a matching
 * ContentEvent relabels the header and reloads when the code differs.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.AbstractListActivity;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.TabView1Activity;
import com.quadavik.TabView2Activity;
import com.quadavik.event.ContentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapter.TimelineGlobalAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineBannerAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.AdInfo;
import com.bellatro.client.android.adapterbean.timeline.ProductTimelineBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.widget.GuideGallery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendTimelineListActivity extends AbstractListActivity {

	/**
	 * Set by each loadData call and read later by parseResult, updateBannerViews and the posted UI
	 * runnable. A true value means the list is replaced rather than appended to.
	 */
	private boolean refreshing;
	/**
	 * True between a finger-down and the matching up or cancel on the gallery, so bannerAutoScroll
	 * does not advance a banner the user is holding.
	 */
	private boolean bannerTouched;
	/**
	 * Width and height from the server's bannerConfigInfo, both 0 when absent. Only their ratio is
	 * used, in BannerPagerAdapter.setBanners.
	 */
	private int bannerWidth, bannerHeight;
	View bannerHeader;
	ArrayList<TimelineBannerAdapterBean> banners;
	private GuideGallery bannerGallery;
	private BannerPagerAdapter bannerAdapter;
	private ViewGroup indicatorGroup;
	
	/**
	 * Protected so a subclass can return another value; every banner step in this class runs only
	 * when it returns 1.
	 */
	protected int getTimelineType(){
		return 1;
	}

	private final void initBanner(View headerView){
		indicatorGroup = (ViewGroup)headerView.findViewById(R.id.indicatorGroup);

		bannerGallery = (GuideGallery) headerView.findViewById(R.id.gallery);
		bannerAdapter = new BannerPagerAdapter();
		// No adapter is attached yet; updateBannerViews attaches bannerAdapter once banners have
		// been parsed.
		bannerGallery.setAdapter(null);
		bannerGallery.setSelection(0);
		bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MobclickAgentUtils.onEvent(getMainActivity(), "Click_shouye_banner",
						"首页内Banner点击");
				// Gallery positions run up to Integer.MAX_VALUE, so the position is wrapped. For
				// example, position 7 with 3 banners selects banner 1.
				TimelineBannerAdapterBean savedBanner = (TimelineBannerAdapterBean) bannerAdapter.getItem(position%banners.size());
				Intent browseWebpageIntent = new Intent(getMainActivity(), RMTToolsActivity.class);
				browseWebpageIntent.putExtra("extra_url", savedBanner.mRedirectUrl);
				browseWebpageIntent.putExtra("extra_labelTitle", getString(R.string.text_loading_t));
				startActivity(browseWebpageIntent);
			}
		});
		bannerGallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action==MotionEvent.ACTION_DOWN){
					bannerTouched = true;
				}else if(action==MotionEvent.ACTION_UP||action==MotionEvent.ACTION_CANCEL){
					bannerTouched = false;
				}
				// Returning false lets the gallery still handle the touch itself; the listener
				// only tracks whether a finger is down.
				return false;
			}
		});
	}
	
	final void parseResult(JSONObject data)
			throws JSONException {
		final JSONObject jsonObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
		
		//banner
		if(refreshing){
			final JSONArray bannerArray = JSONUtils.getJSONArray(jsonObject, "bannerInfo", JSONUtils.EMPTY_JSONARRAY);
			banners = new ArrayList<TimelineBannerAdapterBean>( TimelineBannerAdapterBean.parseList(bannerArray));
		}
		final JSONObject bannerConfig = JSONUtils.getJSONObject(jsonObject, "bannerConfigInfo", JSONUtils.EMPTY_JSONOBJECT);
		bannerWidth = JSONUtils.getInt(bannerConfig, "width", 0);
		bannerHeight = JSONUtils.getInt(bannerConfig, "height", 0);
		// An empty UserNewsArray marks the end of paging, even if promoted items are still added
		// below.
		loadedAll = jsonArray.length()<=0;
		
		//update banner views
		if(refreshing&&getTimelineType()==1){
			// Posted because parseResult runs on whatever thread delivers the callback, while
			// header and indicator views must change on the handler's thread.
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					updateBannerViews();
				}});
		}
		
		buffer.clear();
		buffer.addAll(parseTimelineItems(data));
		
		synchronized (buffer) {
			boolean loadSomething = !buffer.isEmpty();
			// A refresh that yields nothing still gets a placeholder row, but only when the
			// current user lacks main or extra profile info.
			if(refreshing&&!loadSomething){
				if(StringUtils.isEmpty(getCurrentUser().mainProfileInfo)||StringUtils.isEmpty(getCurrentUser().extraProfileInfo)){
					buffer.add(TimelineAdapterBean.emptyPlaceholder());
				}
			}
			// On a refresh nothing is compared against the adapter, since its items will be
			// cleared; on a later page, duplicates of items already shown are removed from buffer.
			TimelineAdapterBean.removeDuplicates(refreshing? null:adapter.getItems(),buffer, 7);
		}
	}
	
	/**
	 * Filled on the callback thread by parseResult and read on the handler thread by onFinish's
	 * runnable; onStart clears it before each request.
	 */
	private final ArrayList<TimelineAdapterBean> buffer = new ArrayList<TimelineAdapterBean>();
	private boolean loadedAll;
	private final LoadCallback<JSONObject> dataCallback = new DelegatingCallback() {

		// Makes the parent-tab notification below run once per activity instance, after the first
		// completed load.
		private boolean initData = true;

		@Override
		public void onStart() {
			// Reset before each request so a previous last page does not block the next load.
			loadedAll = false;
			buffer.clear();
			super.onStart();
		}

		@Override
		public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
			parseResult((JSONObject) data);
			
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					if(refreshing){
						// A refresh replaces the list; a paging load only appends buffer to the
						// current items.
						adapter.clearItems();
					}
					adapter.addItems(buffer);
					adapter.notifyDataSetChanged();
					notifyLaunchDataCompleted(refreshing, loadedAll);
			
					if(initData){
						initData = false;
						//加载完数据后，判断Activity是否在TabView1中被包含，如果存在，则通知其处理顶部View
						if(FriendTimelineListActivity.this.getClass().getName().equals(FriendTimelineListActivity.class.getName()) &&
								FriendTimelineListActivity.this.getParent()!=null && FriendTimelineListActivity.this.getParent() instanceof TabView1Activity){
							((TabView1Activity)FriendTimelineListActivity.this.getParent()).hideTopBanners( refreshing );
						}
					}
					// 加载完数据后，消除小红点
					if (FriendTimelineListActivity.this.getParent() != null &&
							FriendTimelineListActivity.this.getParent() instanceof TabView2Activity) {
						// When hosted in a TabView2Activity, any visible red-dot view of the
						// parent is hidden once data arrives.
						View redPointView = ((TabView2Activity)FriendTimelineListActivity.this.getParent()).redPointView;
						if (redPointView != null && redPointView.getVisibility() == View.VISIBLE) {
							redPointView.setVisibility(View.GONE);
						}
					}
				}
				
			});
		}

		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		}

	};
	
	/**
	 * Builds the row beans from UserNewsArray and then splices in each promoted item from
	 * RecommendNewsArray in array order. Each insert shifts the items after it, so later
	 * insertPosition values refer to the already-grown list.
	 */
	final Collection<? extends TimelineAdapterBean> parseTimelineItems(JSONObject data)
			throws JSONException {
		final JSONObject jsonObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
		JSONArray promoteProductNewsListArray = JSONUtils.getJSONArray(jsonObject, "RecommendNewsArray", JSONUtils.EMPTY_JSONARRAY);
		// 动态中广告位
		AdInfo adInfo = new AdInfo(jsonObject);

		final ArrayList<TimelineAdapterBean> results = new ArrayList<TimelineAdapterBean>(TimelineAdapterBean.parseBeans(getMainActivity(), jsonArray, adInfo, true));
		// 当前有促销产品时加入促销产品的动态
		if (JSONUtils.isNotEmpty(promoteProductNewsListArray)) {
			for (int i = 0; i < promoteProductNewsListArray.length(); i ++ ) {
				JSONObject promoteJson = promoteProductNewsListArray.getJSONObject(i);
				int promoteType = JSONUtils.getInt(promoteJson, "promoteType", 0);
				int insertPosition = JSONUtils.getInt(promoteJson, "insertPosition", 0);
				final TimelineAdapterBean timelineAdapterBean;
				// Type 1 becomes a product-release row with view type 35, and type 2 a purchase
				// row with view type 34. Any other type is skipped.
				switch (promoteType) { // 1, 产品发布； 2，求购
					case 1:
						timelineAdapterBean = new TimelineAdapterBean();
						timelineAdapterBean.releaseProductDynamic = ProductTimelineBean.create(timelineAdapterBean,getMainActivity(), promoteJson);
						timelineAdapterBean.mViewType = 35;
						// A position from 1 to the current size inserts there; 0, a negative value
						// or anything past the end puts the item first. For example, with 10 rows,
						// insertPosition 3 lands at index 3, and 11 lands at index 0.
						if (insertPosition > 0 && insertPosition <= results.size()) {
							results.add(insertPosition, timelineAdapterBean);
						} else {
							results.add(0, timelineAdapterBean);
						}
						break;
					case 2:
						timelineAdapterBean = new TimelineAdapterBean();
						timelineAdapterBean.mPurchaseAdapterBean = new PurchaseAdapterBean(promoteJson, 0, System.currentTimeMillis());
						timelineAdapterBean.mViewType = 34;
						if (insertPosition > 0 && insertPosition <= results.size()) {
							results.add(insertPosition, timelineAdapterBean);
						} else {
							results.add(0, timelineAdapterBean);
						}
						break;
				}
			}
		}
		return results;
	}

	private String industryCode;
	
	private ViewGroup industryHeaderContainer,rootLayout;
	private View industryHeaderView;
	private TextView industryNameView, industrySubtitleView;
	private View.OnClickListener industryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks are ignored while a load is running. Otherwise the industry picker opens with
			// request code 212 and the current code preselected.
			if(!isLoading()){
				MobclickAgentUtils.onEvent(getMainActivity(), "HP_DynamicList_IndustryClick_v1635", "首页_人脉动态_点击行业切换");
				Intent industryIntent = new Intent(getMainActivity(),CityAndIndustryFilterSearchActivity.class);
				industryIntent.putExtra("extra_chooseType", 2);
				industryIntent.putExtra("extra_industryUnionCode", industryCode);
				industryIntent.putExtra("extra_industryType", 0);
				startActivityForResult(industryIntent, 212);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			}
		}
	};
	
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The adapter is told the scroll state; when scrolling stops, all visible rows are
			// redrawn.
			adapter.scrollState = scrollState;
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				getListView().invalidateViews();
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int headerTop = industryHeaderContainer.getTop();
			// true is passed while the industry header container's top is at or below the list's
			// top edge, and false once it has scrolled above it.
			if (headerTop >= 0) {
				getActivityHelper().switchContainer(industryHeaderContainer, rootLayout,
						industryHeaderView,true);
			} else {
				getActivityHelper().switchContainer(industryHeaderContainer, rootLayout,
						industryHeaderView,false);
			}
		}
	};

	/**
	 * Stores the new code, shows its industry name, or the all-industries text when the code has
	 * no match, and colours that name inside the subtitle string. It refreshes only when the code
	 * changed. From onCreate the old and new codes are equal, so a refresh happens there only when
	 * the user's code is null.
	 */
	public final void setIndustryCode(String industryUnionCode){
		String oldIndustryCode = FriendTimelineListActivity.this.industryCode;
		FriendTimelineListActivity.this.industryCode = industryUnionCode;
		String oldIndustryName;
		final IndustryUniteCode quickIndustryUniteCode = UserIndustryConstant.getIndustryUniteCode(FriendTimelineListActivity.this.industryCode);
		if (quickIndustryUniteCode != null) {
			oldIndustryName = quickIndustryUniteCode.name;
		} else {
			oldIndustryName = getString(R.string.text_all_industry);
		}
		String industrySubtitle = getString(R.string.text_you_visit_n_industry_timeline, oldIndustryName);
		SpannableString highlightText = new SpannableString(industrySubtitle);
		// The colour span covers the first occurrence of the name in the formatted subtitle.
		int nameStartIndex = industrySubtitle.indexOf(oldIndustryName);
		int nameEndIndex = nameStartIndex + oldIndustryName.length();
		highlightText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), nameStartIndex, nameEndIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		industryNameView.setText(highlightText);
		if(oldIndustryCode==null||!oldIndustryCode.equals(industryUnionCode)){
			postRefresh();
		}
	};

    @Override
    protected Activity getMainActivity() {
        // Requires this activity to be hosted two activity levels deep, since the grandparent is
        // used for analytics, intents and bean parsing.
        return getParent().getParent();
    }

    @Override
	public void loadData(boolean refresh) {
		// Stored in a field because the async callback and parseResult read it when the reply
		// arrives.
		refreshing = refresh;
		prepareForLaunchData(refreshing);
		if(refreshing){
			// On a refresh, the industry header is switched back with true, the same state
			// onScroll uses while the header is at the top.
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					getActivityHelper().switchContainer(industryHeaderContainer, rootLayout,
							industryHeaderView,true);
				}});
		}
		
		// A refresh with an empty list and an incomplete profile shows the placeholder row first.
		// The request is issued in the same runnable so the placeholder is in the adapter before
		// any reply is handled.
		if(refreshing&&adapter.isEmpty()
				&&(StringUtils.isEmpty(getCurrentUser().mainProfileInfo)||StringUtils.isEmpty(getCurrentUser().extraProfileInfo))){
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					adapter.clearItems();
					adapter.addItem(TimelineAdapterBean.emptyPlaceholder());
					adapter.notifyDataSetChanged();
					
					getAppService().loadFriendTimeline(getPage(refreshing),industryCode,dataCallback);
				}});
		}else{
			getAppService().loadFriendTimeline(getPage(refreshing),industryCode,dataCallback);
		}
	}

	private TimelineAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The root RelativeLayout wraps the list layout and is set as content before
		// super.onCreate. rootLayout is also the second container given to switchContainer.
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.addView(getLayoutInflater().inflate(R.layout.pull_to_refresh_listview, rootLayout,false));
		super.setContentView(rootLayout);
		super.onCreate(savedInstanceState);

		adapter = new TimelineGlobalAdapter(this,getListView());
		
		bannerHeader = getLayoutInflater().inflate(R.layout.timeline_headerview, null);
		initBanner(bannerHeader);
		
		// The industry starts from the current user's code. setIndustryCode is called after the
		// header text views are looked up, since it writes into industryNameView.
		industryCode = FriendTimelineListActivity.this.getCurrentUser().industryUnionCode;
		industryHeaderView = getLayoutInflater().inflate(R.layout.item_timeline_v2_top_head_indu_view, null);
		industryHeaderView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		industryNameView = (TextView)industryHeaderView.findViewById(R.id.text1);
		industrySubtitleView = (TextView)industryHeaderView.findViewById(R.id.text2);
		setIndustryCode(industryCode);
		industryHeaderView.setOnClickListener(industryClickListener);
		
		industryHeaderContainer = new RelativeLayout(this);
		industryHeaderContainer.setLayoutParams( new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
		industryHeaderContainer.addView(industryHeaderView);
		
		// Before Ice Cream Sandwich the banner header is added once here, ahead of the industry
		// header. From Ice Cream Sandwich on, updateBannerViews adds it only when banners exist.
		if(getTimelineType()==1&&Build.VERSION.SDK_INT <Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			getListView().addHeaderView(bannerHeader);
		}
		getListView().addHeaderView(industryHeaderContainer);
		setListAdapter(adapter);

		getListView().setOnItemClickListener(getActivityHelper().timelineItemAvatarClickListener);
		adapter.userIconClickListener = getActivityHelper().profileClickListener;
		adapter.perfectClickListener = getActivityHelper().meProfileListener;
		setOnScrollListener(scrollListener);
	}
	
	public final void postNavControlsInvalidate(){
		
	}
	
	/**
	 * Only events whose title equals this instance's runtime class name are handled; the event's
	 * tag becomes the new industry code.
	 */
	public void onEventMainThread(ContentEvent contentEvent){
		if(contentEvent!=null&&getClass().getName().equals( contentEvent.title )){
			setIndustryCode(contentEvent.tag);
		}
	}
	
	public void updateBannerViews(){
		// Runs only after a refresh of type 1 and is posted from parseResult, so refreshing is
		// read again when it runs.
		if(getTimelineType()==1&&refreshing)
		{
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				// Both headers are removed and re-added in order so the banner stays above the
				// industry header. Auto-scroll restarts after 5 seconds only when banners exist.
				mHandler.removeCallbacks(bannerAutoScroll);
				getListView().removeHeaderView(bannerHeader);
				if(!banners.isEmpty()){
					getListView().removeHeaderView(industryHeaderContainer);
					getListView().addHeaderView(bannerHeader);
					getListView().addHeaderView(industryHeaderContainer);
					mHandler.postDelayed(bannerAutoScroll, 5000);
				}
			}
			else if(banners.isEmpty())
			{
				mHandler.removeCallbacks(bannerAutoScroll);
				getListView().removeHeaderView(bannerHeader);
			}
			indicatorGroup.removeAllViews();
			bannerIndicators.clear();
			// A single banner gets no indicators; otherwise there is one per banner, so zero
			// banners also leave the group empty.
			if((banners.size()==1)){
				//do nothing
			}else{
				for (int i = 0; i < banners.size(); i++) {
					View view = getLayoutInflater().inflate(R.layout.image_pager_indicator, null);
					ImageView imageView = (ImageView) view.findViewById(R.id.image);
					imageView.setImageResource(R.drawable.reg_pager_indicator_focused);
					// The first indicator gets reg_pager_indicator and the rest get
					// reg_pager_indicator_focused, the same pairing getItemId uses for the current
					// banner.
					if(i==0){
						imageView.setImageResource(R.drawable.reg_pager_indicator);
					}
					bannerIndicators.add(imageView);
					indicatorGroup.addView(view);
				}//end for
			}
			bannerAdapter.setBanners(banners);
			bannerGallery.setAdapter(bannerAdapter);
			bannerAdapter.notifyDataSetChanged();
		}
	}
	
	private final List<ImageView> bannerIndicators = new ArrayList<ImageView>();
	public final class BannerViewHolder {
        public ImageView imageView;
    }
	/**
	 * Feeds the endless banner gallery: positions are wrapped modulo the activity's banner count,
	 * so scrolling right never reaches an end.
	 */
	class BannerPagerAdapter extends BaseAdapter{
		
		ArrayList<TimelineBannerAdapterBean> banners;
		/**
		 * Each banner is drawn at the full screen width; bannerHeight is derived from it in
		 * setBanners.
		 */
		int bannerWidth = FriendTimelineListActivity.this.getResources().getDisplayMetrics().widthPixels;
		int bannerHeight;
		LayoutInflater inflater = FriendTimelineListActivity.this
				.getLayoutInflater();
		
		public BannerPagerAdapter(){
		}
		
		public void setBanners(
				ArrayList<TimelineBannerAdapterBean> banners) {
			this.banners = banners;
			// Scales the server's height-to-width ratio to the screen width. For example, a
			// 1080-pixel screen with a 640x200 config gives 1080*200/640 = 337.5, cast to 337.
			bannerHeight = (int)((float)bannerWidth*FriendTimelineListActivity.this.bannerHeight/FriendTimelineListActivity.this.bannerWidth);
		}

		@Override
		public int getCount() {
			// Integer.MAX_VALUE makes the gallery look endless; real items are reached by modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// Uses the index unwrapped, so callers pass an already-wrapped index, as the click
			// listener does.
			return banners.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Besides returning 0, this marks the indicator for position modulo the banner count
			// with reg_pager_indicator and gives every other indicator
			// reg_pager_indicator_focused. For example, position 5 with 3 banners highlights
			// indicator 2.
			if(FriendTimelineListActivity.this.banners.size()!=0){
				int index = position%FriendTimelineListActivity.this.banners.size();
				for (int i = 0; i < bannerIndicators.size(); i++) {
					bannerIndicators.get(index).setImageResource(R.drawable.reg_pager_indicator);
					if(index!=i){
						bannerIndicators.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
					}
				}
			}
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The view-holder stored in the tag lets a recycled view skip the inflate and
			// findViewById steps.
			BannerViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.item_banner_headerview_image, null);
	            holder = new BannerViewHolder();
	            holder.imageView = (ImageView) view.findViewById(R.id.viewpage_image);
	            view.setTag(holder);
	        } else {
	            holder = (BannerViewHolder) view.getTag();
	        }
			
			// The height is reset on each bind because bannerHeight changes whenever setBanners
			// runs after a refresh.
			holder.imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
			
			TimelineBannerAdapterBean savedBanner = FriendTimelineListActivity.this.banners.get(position%FriendTimelineListActivity.this.banners.size());
			mImageLoader.displayImage(holder.imageView, R.drawable.transparent, savedBanner.mBannerPic, bannerWidth, bannerHeight, false);
			return view;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the self-rescheduling auto-scroll while the activity is not in the foreground.
		mHandler.removeCallbacks(bannerAutoScroll);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Removing first keeps a single pending auto-scroll chain, even if one was still queued.
		mHandler.removeCallbacks(bannerAutoScroll);
		mHandler.postDelayed(bannerAutoScroll, 5000);
	}
	
	/**
	 * Re-posts itself every 5000 ms. It advances the gallery by sending a right-arrow key only
	 * when no finger is down and there are at least two banners.
	 */
	Runnable bannerAutoScroll = new Runnable() {
		public void run() {
			if(!bannerTouched&&banners!=null&&banners.size()>1){
				bannerGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);						
			}
			mHandler.postDelayed(bannerAutoScroll, 5000);
		}
	};
}
