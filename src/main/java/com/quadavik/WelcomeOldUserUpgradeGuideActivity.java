/*
 * Upgrade guide that WelcomeActivity opens for a logged-in user after the app version changes. A
 * ViewPager swipes through the guide images, with one indicator per image. onCreate builds every
 * page view and indicator up front, the pager adapter hands out those same views, and the page
 * listener updates the indicators and shows the start button only on the last page. The start
 * button opens MainActivity for a logged-in user, or Index2Activity otherwise, and finishes this
 * activity.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quadavik.app.reg.Index2Activity;

import java.util.ArrayList;
import java.util.List;

/*
 * 已有用户第一次启动新的APP的引导页面
 */
public final class WelcomeOldUserUpgradeGuideActivity extends AbstractBaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static AbstractBaseActivity currentActivity;
	private ViewPager viewPager;
	private ImageButton startButton;
	private final List<View> pageViews = new ArrayList<View>();
	private final List<ImageView> indicatorViews = new ArrayList<ImageView>();
	private ViewGroup indicatorGroup;
	/**
	 * True while the final guide page is selected; updated in onPageSelected.
	 */
	private boolean lastPage = false;
	
	/**
	 * The page order and count come from this array: one page and one indicator per entry.
	 */
	private int[] guideImages = {
			R.drawable.reg_guide_start_new_1,
			R.drawable.reg_guide_start_new_2,
			R.drawable.reg_guide_start_new_3,
			R.drawable.reg_guide_start_new_4
	};
	

	/**
	 * Both branches finish after starting the next screen, so Back does not return to the guide.
	 */
	View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (getCurrentUser().uid>0 && getCurrentUser().loggedIn) {
				// 启动APP首页
				intent = new Intent(WelcomeOldUserUpgradeGuideActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				// 进入登录界面
				intent = new Intent(WelcomeOldUserUpgradeGuideActivity.this, Index2Activity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.guide_old);
		super.onCreate(savedInstanceState);
		currentActivity = this;

		viewPager = (ViewPager)this.findViewById(R.id.viewPager);
		indicatorGroup = (ViewGroup)findViewById(R.id.indicatorGroup);
		startButton = (ImageButton)this.findViewById(R.id.reg_start_button);
		startButton.setOnClickListener(startClickListener);

		LayoutInflater inflater = getLayoutInflater();
		this.pageViews.clear();
		indicatorGroup.removeAllViews();

		for ( int i=0; i<guideImages.length; i++ ) {
			View view = inflater.inflate(R.layout.viewpager_image, null);
			ImageView imgView = (ImageView)view.findViewById(R.id.viewpage_image);
			imgView.setImageResource(guideImages[i]);
			pageViews.add(view);

			View indicatorView = getLayoutInflater().inflate(R.layout.image_pager_indicator, null);
			ImageView image = (ImageView)indicatorView.findViewById(R.id.image);
			image.setImageResource(R.drawable.reg_pager_indicator_focused);

			// The first indicator gets reg_pager_indicator and the rest get
			// reg_pager_indicator_focused, matching page 0 as the current item; onPageSelected
			// keeps the same scheme.
			if ( i==0 ) {
				image.setImageResource(R.drawable.reg_pager_indicator);
			}

			indicatorViews.add(image);
			indicatorGroup.addView(indicatorView);
		}

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Pages are the prebuilt views. The view itself is the key returned by instantiateItem and
	 * matched by identity in isViewFromObject, and destroyItem only detaches it so it can be
	 * reused.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			indicatorGroup.setVisibility(View.VISIBLE);

			// With four images the last index is 3. Selecting position 3 shows the start button
			// and hides the indicators; any other position hides the button.
			lastPage = (position == guideImages.length-1);
			if ( lastPage ) {
				startButton.setVisibility(View.VISIBLE);
				indicatorGroup.setVisibility(View.GONE);
			} else {
				startButton.setVisibility(View.GONE);
			}

			// The selected index gets reg_pager_indicator and every other index gets
			// reg_pager_indicator_focused. For example, position 1 leaves index 1 as
			// reg_pager_indicator and indices 0, 2 and 3 focused.
			for ( int i=0; i<indicatorViews.size(); i++ ) {
				indicatorViews.get(position).setImageResource(R.drawable.reg_pager_indicator);
				if (position != i) {
					indicatorViews.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
				}
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentActivity = null;
	}

}
