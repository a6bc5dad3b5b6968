/*
 * Shows a pager of remote images that turns by itself, with a row of dot indicators over its
 * bottom edge. init builds both children once. setImageUrls calls init when needed, copies the
 * lists, rebuilds the pages and the dots, and lights the dot of the current page. Page changes
 * from the pager update the dots through onPageSelected. When an image width and height are set,
 * onMeasure sets the layout's height to keep that ratio. Clicking a page whose link is non-empty
 * opens the web content screen with that link.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.image.BaseImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.WebContentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播: a pager of images with dot indicators; a page with a link opens it when clicked.
 */
public class ImageGalleryViewPagerLayout extends FrameLayout {

	/**
	 * Pager that can turn its pages by itself every few seconds.
	 */
	public static class AutoScrollViewPager extends ViewPager {
		/**
		 * Delay in milliseconds before the first automatic turn and between later turns.
		 */
		private static final long INTERVAL = 4000L;
		/**
		 * Bound to the main looper, so the turns run on the UI thread.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private boolean autoScroll;

		private final Runnable next = new Runnable() {
			@Override
			public void run() {
				PagerAdapter adapter = getAdapter();
				// With 0 or 1 pages nothing turns, but the task keeps rescheduling while
				// autoScroll is set. Example with 3 pages: from page 2, (2+1)%3 = 0, so it goes
				// back to the first page.
				if (autoScroll && adapter != null && adapter.getCount() > 1) {
					setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
				}
				// Rescheduling only while the flag is set lets stopAutoScroll end the loop.
				if (autoScroll) {
					handler.postDelayed(this, INTERVAL);
				}
			}
		};

		public AutoScrollViewPager(Context context) {
			super(context);
		}

		public AutoScrollViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void startAutoScroll() {
			// Removing the pending task first stops repeated start calls from leaving two loops
			// running.
			handler.removeCallbacks(next);
			autoScroll = true;
			handler.postDelayed(next, INTERVAL);
		}

		public void stopAutoScroll() {
			autoScroll = false;
			handler.removeCallbacks(next);
		}

		@Override
		protected void onDetachedFromWindow() {
			// Ends the loop so no more turns are posted once the view has left the window.
			stopAutoScroll();
			super.onDetachedFromWindow();
		}
	}

	/**
	 * Null until init runs.
	 */
	public AutoScrollViewPager mViewPager;

	private LinearLayout indicatorLayout;

	private final List<String> imageUrls = new ArrayList<String>();

	private final List<String> linkUrls = new ArrayList<String>();

	/**
	 * 0 means no placeholder resource is set.
	 */
	private int placeholderImage = 0;

	private boolean needIndicator = true;

	/**
	 * While either size is 0, onMeasure does not apply the ratio rule.
	 */
	private int imageWidth;

	private int imageHeight;

	private final PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (placeholderImage != 0) {
				imageView.setImageResource(placeholderImage);
			}
			String url = imageUrls.get(position);
			if (StringUtils.isNotEmpty(url)) {
				BaseImageLoader.display(imageView, url);
			}
			// The link list may be shorter than the image list or empty. Pages past its end get no
			// click handler.
			if (position < linkUrls.size() && StringUtils.isNotEmpty(linkUrls.get(position))) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), WebContentActivity.class);
						// The link is read from the current list at click time, by the index the
						// page was created with.
						intent.putExtra("extra_url", linkUrls.get(position));
						intent.putExtra("extra_labelTitle", "正在加载...");
						v.getContext().startActivity(intent);
					}
				});
			}
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and recreate every page on
			// notifyDataSetChanged, so new URLs and links appear on all pages at once.
			return POSITION_NONE;
		}
	};

	public ImageGalleryViewPagerLayout(Context context) {
		super(context);
	}

	public ImageGalleryViewPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the pager and the indicator row; returns this layout.
	 */
	public ImageGalleryViewPagerLayout init(Context context) {
		// A second call returns at once, so the pager and the dot row are added only once.
		if (mViewPager != null) {
			return this;
		}
		mViewPager = new AutoScrollViewPager(context);
		mViewPager.setAdapter(pagerAdapter);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// This margin and the dot sizes are raw pixels, not scaled by screen density.
		params.bottomMargin = 12;
		addView(indicatorLayout, params);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
		return this;
	}

	public void setImageUrls(List<String> urls) {
		setImageUrls(urls, null);
	}

	public void setImageUrls(List<String> urls, List<String> links) {
		if (mViewPager == null) {
			// Uses this layout's own context when init has not run yet.
			init(getContext());
		}
		imageUrls.clear();
		linkUrls.clear();
		if (urls != null) {
			imageUrls.addAll(urls);
		}
		if (links != null) {
			linkUrls.addAll(links);
		}
		pagerAdapter.notifyDataSetChanged();
		buildIndicator();
		// Lights the dot of the page the pager is on now.
		updateIndicator(mViewPager.getCurrentItem());
	}

	public void setPlaceholderImage(int resId) {
		this.placeholderImage = resId;
	}

	public void setNeedIndicator(boolean needIndicator) {
		this.needIndicator = needIndicator;
		// Before init there is no dot row yet. buildIndicator applies the saved flag when it
		// builds the row.
		if (indicatorLayout != null) {
			indicatorLayout.setVisibility(needIndicator ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The images' size: the layout keeps their aspect ratio over its own width.
	 */
	public void setWidthAndHeight(int width, int height) {
		this.imageWidth = width;
		this.imageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The ratio is applied only when the width is bounded. Example: 720 wide with a 640×320
		// image gives an exact height of 720*320/640 = 360.
		if (imageWidth > 0 && imageHeight > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * imageHeight / imageWidth, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void buildIndicator() {
		indicatorLayout.removeAllViews();
		// One image or none gets no dots.
		if (imageUrls.size() <= 1) {
			return;
		}
		for (int i = 0; i < imageUrls.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
			params.leftMargin = 6;
			params.rightMargin = 6;
			indicatorLayout.addView(dot, params);
		}
		indicatorLayout.setVisibility(needIndicator ? View.VISIBLE : View.GONE);
	}

	private void updateIndicator(int position) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			// The selected dot is opaque white and the others are semi-transparent white.
			indicatorLayout.getChildAt(i).setBackgroundColor(i == position ? 0xFFFFFFFF : 0x88FFFFFF);
		}
	}
}
