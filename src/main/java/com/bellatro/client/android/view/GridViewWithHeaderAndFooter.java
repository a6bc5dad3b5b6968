/*
 * Wraps the caller's adapter in HeaderFooterAdapter, which lays out the cells in order: header
 * rows, then the adapter's items, then padding cells up to a whole row (only when footers exist),
 * then footer rows. Each header or footer takes columns() cells. The first cell of that row holds
 * the view inside a FullWidthLayout stretched to the grid's width, and the others are invisible
 * spacer views as tall as that row. getAdapter hands back the caller's adapter, not the wrapper.
 * The wrapper's observer on that adapter is tied to window attach/detach and to adapter
 * replacement, and adding or removing a header or footer notifies the wrapper so the grid re-reads
 * its counts.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header and footer views like ListView: each header/footer takes a whole row
 * (its first cell spans the grid's width, the other cells of that row stay empty). Positions
 * count the header rows' cells first.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private static final class FixedView {
		View view;
		Object data;
		boolean selectable;
	}

	private final ArrayList<FixedView> headers = new ArrayList<FixedView>();

	private final ArrayList<FixedView> footers = new ArrayList<FixedView>();

	private ListAdapter originalAdapter;

	private HeaderFooterAdapter wrapper;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View view) {
		addHeaderView(view, null, true);
	}

	public void addHeaderView(View view, Object data, boolean selectable) {
		headers.add(fixed(view, data, selectable));
		changed();
	}

	public void addFooterView(View view) {
		addFooterView(view, null, true);
	}

	public void addFooterView(View view, Object data, boolean selectable) {
		footers.add(fixed(view, data, selectable));
		changed();
	}

	public boolean removeFooterView(View view) {
		for (int i = 0; i < footers.size(); i++) {
			if (footers.get(i).view == view) {
				footers.remove(i);
				changed();
				return true;
			}
		}
		return false;
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	public int getFooterViewCount() {
		return footers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old wrapper must unregister before originalAdapter is replaced, because unregister()
		// detaches from whatever originalAdapter holds at call time.
		if (wrapper != null) {
			wrapper.unregister();
		}
		originalAdapter = adapter;
		// A new wrapper registers itself in its constructor; a null adapter leaves no wrapper, so
		// the attach/detach hooks and changed() do nothing.
		wrapper = adapter == null ? null : new HeaderFooterAdapter();
		super.setAdapter(wrapper);
	}

	@Override
	public ListAdapter getAdapter() {
		return originalAdapter;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (wrapper != null) {
			wrapper.register();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (wrapper != null) {
			wrapper.unregister();
		}
	}

	private FixedView fixed(View view, Object data, boolean selectable) {
		FixedView fixedView = new FixedView();
		fixedView.view = view;
		fixedView.data = data;
		fixedView.selectable = selectable;
		return fixedView;
	}

	private void changed() {
		if (wrapper != null) {
			wrapper.notifyDataSetChanged();
		}
	}

	private int columns() {
		// Clamped to at least 1 so the divisions and modulo in the wrapper never see a zero or
		// negative column count.
		return Math.max(1, getNumColumns());
	}

	/**
	 * Holds a header/footer view and measures it at the full width of the grid.
	 */
	private final class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The grid measures each cell at column width. This replaces the width with the grid's
			// inner width so a header or footer spans the whole row. Before the grid has a
			// measured width, the spec passed in is used unchanged.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private final class HeaderFooterAdapter extends BaseAdapter {

		/**
		 * Forwards changes in the caller's adapter to the grid, which observes the wrapper.
		 */
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		/**
		 * Makes register/unregister idempotent. The constructor and onAttachedToWindow can both
		 * register, and DataSetObservable throws IllegalStateException when the same observer is
		 * registered twice.
		 */
		private boolean registered;

		HeaderFooterAdapter() {
			register();
		}

		void register() {
			if (!registered) {
				originalAdapter.registerDataSetObserver(observer);
				registered = true;
			}
		}

		void unregister() {
			if (registered) {
				originalAdapter.unregisterDataSetObserver(observer);
				registered = false;
			}
		}

		private int headerCells() {
			return headers.size() * columns();
		}

		/** Adapter cells, padded up to a whole row when footers follow. */
		private int itemCells() {
			int count = originalAdapter.getCount();
			int columns = columns();
			if (footers.isEmpty() || count % columns == 0) {
				return count;
			}
			// Example: 3 columns, 7 items and at least one footer gives 7 + 3 - 1 = 9 cells, so
			// footers start on a fresh row.
			return count + columns - count % columns;
		}

		@Override
		public int getCount() {
			// Example: 3 columns, 1 header, 7 items, 1 footer gives 3 + 9 + 3 = 15 cells.
			return headerCells() + itemCells() + footers.size() * columns();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int columns = columns();
			if (position < headerCells()) {
				// Only the first cell of a header row can be enabled, and only if that header was
				// added as selectable; the spacer cells never are.
				return position % columns == 0 && headers.get(position / columns).selectable;
			}
			int pos = position - headerCells();
			if (pos < originalAdapter.getCount()) {
				return originalAdapter.isEnabled(pos);
			}
			// Padding cells between the last item and the first footer row; in the example above,
			// positions 10 and 11.
			if (pos < itemCells()) {
				return false;
			}
			pos -= itemCells();
			return pos % columns == 0 && footers.get(pos / columns).selectable;
		}

		@Override
		public Object getItem(int position) {
			int columns = columns();
			if (position < headerCells()) {
				return position % columns == 0 ? headers.get(position / columns).data : null;
			}
			int pos = position - headerCells();
			if (pos < originalAdapter.getCount()) {
				return originalAdapter.getItem(pos);
			}
			if (pos < itemCells()) {
				return null;
			}
			pos -= itemCells();
			return pos % columns == 0 ? footers.get(pos / columns).data : null;
		}

		@Override
		public long getItemId(int position) {
			int pos = position - headerCells();
			if (pos >= 0 && pos < originalAdapter.getCount()) {
				return originalAdapter.getItemId(pos);
			}
			// Headers, footers, spacers and padding all report -1.
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return originalAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			// Original types, then: fixed view holder, empty cell.
			return originalAdapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int pos = position - headerCells();
			if (pos >= 0 && pos < originalAdapter.getCount()) {
				return originalAdapter.getItemViewType(pos);
			}
			// Non-adapter cells use IGNORE_ITEM_VIEW_TYPE, so the grid does not recycle them into
			// convertView for adapter rows.
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int columns = columns();
			FixedView fixedView = null;
			if (position < headerCells()) {
				if (position % columns == 0) {
					fixedView = headers.get(position / columns);
				}
			} else {
				int pos = position - headerCells();
				if (pos < originalAdapter.getCount()) {
					return originalAdapter.getView(pos, convertView, parent);
				}
				// For a padding cell pos turns negative here and falls through to an empty view.
				// Example (3 columns, 1 header, 7 items): position 12 gives 9 - 9 = 0, footer 0.
				pos -= itemCells();
				if (pos >= 0 && pos % columns == 0) {
					fixedView = footers.get(pos / columns);
				}
			}
			if (fixedView == null) {
				// An empty cell of a header/footer row, as high as that row's view.
				View empty = new View(parent.getContext());
				empty.setVisibility(View.INVISIBLE);
				empty.setMinimumHeight(rowHeight(position));
				return empty;
			}
			// The view is already wrapped from an earlier call, so the same holder is returned
			// rather than wrapping it again.
			if (fixedView.view.getParent() instanceof FullWidthLayout) {
				return (View) fixedView.view.getParent();
			}
			// A View can have only one parent, and addView throws if it still has one, so it is
			// detached first.
			if (fixedView.view.getParent() instanceof ViewGroup) {
				((ViewGroup) fixedView.view.getParent()).removeView(fixedView.view);
			}
			FullWidthLayout holder = new FullWidthLayout(parent.getContext());
			holder.addView(fixedView.view);
			return holder;
		}

		private int rowHeight(int position) {
			int columns = columns();
			int rowStart = position - position % columns;
			Object first;
			if (position < headerCells()) {
				first = headers.get(rowStart / columns).view;
			} else {
				// Negative for padding cells, which get height 0. Example: position 13 gives 13 -
				// 3 - 9 = 1, and row start 0 gives footer 0's height.
				int pos = position - headerCells() - itemCells();
				if (pos < 0) {
					return 0;
				}
				first = footers.get((pos - pos % columns) / columns).view;
			}
			return ((View) first).getHeight();
		}
	}
}
