/*
 * Shows the news feed for one industry code, starting from the signed-in user's industry, under a
 * tappable header that names that industry and opens the industry chooser. The header sits inside
 * a list header wrapper while the wrapper is still at or below the list top. Once the wrapper
 * scrolls above the top, the header is moved into the root layout so it stays pinned, and a
 * refresh moves it back. setIndustryCode rewrites the header text and reloads only when the code
 * actually changes.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.RecentMeetingListActivity;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

/**
 * 当前登录用户所属行业资讯列表
 */
public class IndustryNewsTimeLineActivity extends AbstractIndustryNewsTimeLineActivity {
	
	/**
	 * List header wrapper that holds the industry header while it is not pinned. It keeps its last
	 * height as a minimum, so taking the header out does not collapse it.
	 */
	private ViewGroup headerContainer;
	
	/**
	 * Held by exactly one of headerContainer or rootContainer. It moves only through
	 * updateHeaderAttachment, whose child-count checks stop it from being added twice.
	 */
	private View industryHeaderView;
	
	private TextView industryNameText;
	
	/**
	 * Root RelativeLayout around the pull-to-refresh list, set up in onCreate; the industry header
	 * is added here while pinned.
	 */
	private ViewGroup rootContainer;

	/** 跳转行业切换界面 */
	private View.OnClickListener industryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps are ignored during a load, so the industry cannot be switched in the middle of
			// one.
			if (!isLoading()) {
				final Intent intent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
				intent.putExtra("extra_chooseType", 2);
				// The current newsType is handed to the chooser along with the request code 212
				// used below.
				intent.putExtra("extra_industryUnionCode", newsType);
				intent.putExtra("extra_industryType", 0);
				startActivityForResult(intent, 212);
				getMainActivity().overridePendingTransition(
						R.anim.in_from_bottom,
						R.anim.no_anim);
				MobclickAgentUtils.onEvent(getMainActivity(), "HP_NewsList_IndustryClick_v1635",
						"\u9996\u9875_\u884c\u4e1a\u8d44\u8baf_\u70b9\u51fb\u884c\u4e1a\u5207\u6362");
			}
		}
	};
	
	/** 行业资讯中今日展会按钮点击监听器 */
	private View.OnClickListener exhibitionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(getMainActivity(), RecentMeetingListActivity.class);
			// Falls back to the user's own industry id when newsType is empty, shorter than two
			// characters, or has a non-numeric tail.
			int meetingIndustryId = getCurrentUser().getUserIndustryId();
			/** 获取当前行业资讯所属的行业信息 */
			if (StringUtils.isNotEmpty(newsType) && newsType.length() >= 2) {
				try {
					// The last two characters become the meeting industry id. For example, a
					// newsType of "1005" gives "05", which is 5; a non-numeric tail throws and is
					// only logged, keeping the fallback.
					final String subCode = newsType.substring(newsType.length()-2);
					meetingIndustryId = Integer.valueOf(subCode);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
			intent.putExtra("extra_intMeetingIndustryId", meetingIndustryId);
			startActivity(intent);
			MobclickAgentUtils.onEvent(getMainActivity(),
					"HP_NewsList_ExhibitionClick_v1635",
					"\u9996\u9875_\u884c\u4e1a\u8d44\u8baf_\u70b9\u51fb\u6700\u65b0\u5c55\u4f1a");
		}
	};
	
	/** 行业资讯中今日报价按钮点击监听器 */
	private View.OnClickListener quotedPriceClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(getMainActivity(), IndustryQuotedPriceTimeLineActivity.class);
			// IndustryQuotedPriceTimeLineActivity reads this extra back as its newsType.
			intent.putExtra("extra_person_iucode", newsType);
			startActivity(intent);
			MobclickAgentUtils.onEvent(getMainActivity(),
					"HP_NewsList_QuoteClick_v1635",
					"\u9996\u9875_\u884c\u4e1a\u8d44\u8baf_\u70b9\u51fb\u4eca\u65e5\u62a5\u4ef7");
		}
	};
	
	/** 列表滚动监听器，根据头部容器的位置决定行业头部视图的附着位置 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
			// A top of zero or more means the wrapper is still fully visible, so the header goes
			// back inside it. A negative top means it has scrolled off, so the header is pinned in
			// the root layout.
			if(headerContainer.getTop() >= 0) {
				updateHeaderAttachment(true);
			} else {
				updateHeaderAttachment(false);
			}
		}
	};

	@Override
	void setupAdapter() {
		// newsType is seeded before setIndustryCode runs, so oldCode equals the new code and no
		// extra refresh is posted during setup.
		newsType = getCurrentUser().userIndustryCode;
		industryHeaderView = getLayoutInflater().inflate(R.layout.item_timeline_v2_top_head_indu_view, null);
		// RelativeLayout params fit both parents, because headerContainer and rootContainer are
		// both RelativeLayouts.
		industryHeaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		industryNameText = (TextView) industryHeaderView.findViewById(R.id.text1);
		setIndustryCode(newsType);
		industryHeaderView.setOnClickListener(industryClickListener);
		
		headerContainer = new RelativeLayout(this);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headerContainer.addView(industryHeaderView);
		// The wrapper, not the header itself, is registered as the list header, so the header can
		// later leave while the list header slot stays in place.
		getListView().addHeaderView(headerContainer);
	}
	
	public final void setIndustryCode(final String industryCode) {
		String oldCode = newsType;
		newsType = industryCode;
		final IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(newsType);
		// A code with no IndustryUniteCode is shown with the all-industries label.
		final String tipsPrefix = industryUniteCode != null ? industryUniteCode.name : getString(R.string.text_all_industry);
		final String tipsText = getString(R.string.text_you_visit_n_industry_newsfeed, tipsPrefix);
		SpannableString spannableString = new SpannableString(tipsText);
		// Only the industry name inside the formatted tip is coloured: the span runs from where
		// tipsPrefix first appears, for tipsPrefix.length() characters.
		int sIndex = tipsText.indexOf(tipsPrefix);
		int eIndex = sIndex + tipsPrefix.length();
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		industryNameText.setText(spannableString);
		
		if (oldCode == null || !oldCode.equals(industryCode)) {
			postRefresh();
		}
	}
	
	private final void updateHeaderAttachment(boolean isAttached) {
		if (isAttached) {
			// 将行业头部视图放回列表头部容器中
			if (headerContainer.getChildCount() == 0) {
				// The current height is fixed as a minimum before the header moves, so the list
				// rows do not jump when its content changes.
				headerContainer.setMinimumHeight(headerContainer.getHeight());
				rootContainer.removeView(this.industryHeaderView);
				headerContainer.addView(this.industryHeaderView);
			}
		} else {
			// 将行业头部视图附着在根布局中
			if (headerContainer.getChildCount() > 0) {
				headerContainer.setMinimumHeight(headerContainer.getHeight());
				headerContainer.removeView(this.industryHeaderView);
				rootContainer.addView(this.industryHeaderView);
			}
		}
	}

	@Override
	public int getListMode() {
		return 1;
	}
	
	@Override
	protected Activity getMainActivity() {
		// Returns the grandparent activity, so this screen assumes it is nested two levels inside
		// a host.
		return getParent().getParent();
	}
	
	@Override
	public void loadData(boolean isRefresh) {
		if(isRefresh) {
			// 刷新时将行业头部视图放回列表头部
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					updateHeaderAttachment(true);
				}
			});
		}
		super.loadData(isRefresh);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The root must exist before super.onCreate, because setupAdapter and the scroll handling
		// both use it.
		rootContainer = new RelativeLayout(this);
		rootContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rootContainer.addView(
				getLayoutInflater().inflate(R.layout.pull_to_refresh_listview, rootContainer, false));
		super.setContentView(rootContainer);
		super.onCreate(savedInstanceState);
		// adapter is used only after super.onCreate has run.
		adapter.setExhibitionClickListener(exhibitionClickListener);
		adapter.setQuotedPriceClickListener(quotedPriceClickListener);
		setOnScrollListener(scrollListener);
	}

}
