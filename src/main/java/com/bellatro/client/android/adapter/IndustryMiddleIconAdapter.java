/*
 * Shows a list of industries made of two row types. Type 0 rows show an icon and a name and are
 * the only clickable rows; type 1 rows show a split word as a divider. Each notifyDataSetChanged
 * first reorders the items from IndustryClickService click records, moving every matched industry
 * to just after the first five items, and only then refreshes the list. Icons are loaded as
 * squares 40 dp on a side.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.client.android.adapterbean.IndustryMiddleIconListAdapterBean;
import com.bellatro.client.android.image.IndustryIconLoader;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.service.IndustryClickService;

import java.util.List;

/**
 * 行业列表适配器（带图标）
 */
public final class IndustryMiddleIconAdapter extends AbstractBaseAdapter {

    protected IndustryIconLoader iconLoader;

    /**
     * The icon's width and height in pixels: 40 dp converted with the screen density once, in the
     * constructor.
     */
    private int iconSize;

    public IndustryMiddleIconAdapter(Context context, ListView listView) {
        super(context, listView);
        iconLoader = new IndustryIconLoader(mContext, 10,
                R.drawable.sqt_loadingbackground);
        iconSize = DisplayUtil.dip2px(40.0F,
                mContext.getResources().getDisplayMetrics().density);
    }

    @Override
    public AdapterBean getBean(int position) {
        return getItemBean(position);
    }

    public IndustryMiddleIconListAdapterBean getItemBean(int position) {
        return (IndustryMiddleIconListAdapterBean) super.getBean(position);
    }

    /**
     * Must cover every mViewType value, 0 and 1, so that the ListView hands back only rows of the
     * same type as convertView.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void clearImageCache() {
        super.clearImageCache();
        if (iconLoader != null) {
            iconLoader.clearCache();
        }
    }

    @Override
    public Object getItem(int position) {
        return getItemBean(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the bean, so getView, bind and isEnabled all branch on
        // the same value.
        return getItemBean(position).mViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryViewHolder viewHolder;

        // A recycled row always has the same view type, so its cached holder has the fields that
        // this type's bind needs.
        if (convertView == null) {
            viewHolder = new IndustryViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = mInflater.inflate(R.layout.sqt_item_list_industry, parent,
                            false);
                    // Only type 0 rows keep itemView and iconView; type 1 holders leave them null,
                    // and bind never touches them for that type.
                    viewHolder.itemView = convertView;
                    viewHolder.iconView = (ImageView) convertView.findViewById(R.id.image);
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(viewHolder);
                    break;
                case 1:
                    convertView = mInflater
                            .inflate(R.layout.text_word, parent, false);
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            viewHolder = (IndustryViewHolder) convertView.getTag();
        }

        viewHolder.bind(position);

        return convertView;
    }

    private class IndustryViewHolder {

        View itemView;
        ImageView iconView;
        TextView textView;

        void bind(int position) {

            IndustryMiddleIconListAdapterBean item = getItemBean(position);

            switch (item.mViewType) {
                case 0:
                    // 显示名称
                    textView.setText(item.mName);
                    // 显示图标
                    iconLoader.displayIndustryIcon(iconView,
                            R.drawable.sqt_loadingbackground,
                            getItemBean(position).mId, iconSize, iconSize);
                    // Backgrounds alternate by position. For example, position 4 gets the cell_0
                    // background with list_line visible, and position 5 gets cell_1 with list_line
                    // invisible, which keeps its space.
                    if (position % 2 == 0) {
                        itemView.setBackgroundResource(R.drawable.sqt_list_cell_0_background);
                        itemView.findViewById(R.id.list_line).setVisibility(View.VISIBLE);
                    } else {
                        itemView.setBackgroundResource(R.drawable.sqt_list_cell_1_background);
                        itemView.findViewById(R.id.list_line).setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    textView.setText(getItemBean(position).mSplitWord);
                    break;
            }
        }

    }

    /**
     * Looked up from the context each time it is called, not stored in a field.
     */
    public final IndustryClickService getClickService() {
        return IndustryClickService.getServiceInstance(mContext);
    }

    /**
     * Type 1 divider rows are not selectable, so taps on them are ignored.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // The order of these records sets the reordering: the first record's match lands at index
        // 5, the next at 6, and so on.
        List<IndustryClickCountBean> listClickCount = getClickService().queryAll(1);

        // 按点击记录把对应行业移到前五项之后
        int insertPos = 5;
        for (int i = 0; i < listClickCount.size(); i++) {
            // The first five items are never searched or moved. Example: if the first record (i =
            // 0) matches the item at j = 8, it is removed from 8 and inserted at 5, and items 5 to
            // 7 move down by one.
            for (int j = insertPos; j < mItems.size(); j++) {
                IndustryMiddleIconListAdapterBean bean = (IndustryMiddleIconListAdapterBean) mItems
                        .get(j);
                if (listClickCount.get(i).mId == bean.mId) {
                    mItems.add(insertPos, mItems.remove(j));
                    insertPos++;
                }
            }
        }
        // Called only after mItems has been reordered, so the refreshed rows show the new order.
        // With five items or fewer, the inner loop never runs and nothing moves.
        super.notifyDataSetChanged();
    }

}
