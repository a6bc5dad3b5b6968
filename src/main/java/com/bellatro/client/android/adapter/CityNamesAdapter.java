/*
 * Backs a city picker list that mixes city rows (view type 0) and letter header rows (view type 1)
 * in one list, kept in the order they were added. Callers fill it with addItem or addItems and
 * then call updateLetterIndex, so that getPositionForLetter can map a side-bar letter from
 * PinyinSideBar.WORDS to a row position. getView inflates a layout per view type. On city rows it
 * marks the row whose name equals the selected name with an icon and a highlight color.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.CityNamesAdapterBean;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

/**城市名称列表的适配器*/
public class CityNamesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Rows are shown in insertion order and nothing here sorts them, so a caller that wants pinyin
     * order sorts first, for example with NAME_COMPARATOR.
     */
    private final ArrayList<CityNamesAdapterBean> mItems = new ArrayList<CityNamesAdapterBean>();

    private Context mContext;
    /**
     * Maps each side-bar letter to a row position; only updateLetterIndex fills it, so it goes
     * stale after items are added until that runs again.
     */
    private HashMap<String, Integer> mLetterPositions = new HashMap<String, Integer>();
    private String mSelectedName;

    public CityNamesAdapter(Context context) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public CityNamesAdapterBean getBeanAt(int position) {
        return this.mItems.get(position);
    }

    /**
     * Orders beans by their lower-case pinyin with String.compareTo, so "beijing" sorts before
     * "shanghai".
     */
    public static final Comparator<CityNamesAdapterBean> NAME_COMPARATOR = new Comparator<CityNamesAdapterBean>() {

        public int compareByName(CityNamesAdapterBean lhs, CityNamesAdapterBean rhs) {
            return lhs.getLowerCasePinyin().compareTo(rhs.getLowerCasePinyin());
        }

        @Override
        public int compare(CityNamesAdapterBean lhs, CityNamesAdapterBean rhs) {
            return compareByName(lhs, rhs);
        }
    };

    /**
     * Rebuilds the letter index in three passes: every side-bar letter starts at 0, each header
     * row (type 1) stores its position under its name, then each letter still at 0 takes the
     * position of the nearest earlier letter above 0, or 0 if there is none. For example, if
     * WORDS[3] has no header and WORDS[2]'s header sits at row 7, WORDS[3] maps to 7.
     */
    public void updateLetterIndex() {
        mLetterPositions.clear();

        for (int i = 0; i < PinyinSideBar.WORDS.length; i++) {
            mLetterPositions.put(PinyinSideBar.WORDS[i], 0);
        }

        for (int i = 0; i < getCount(); i++) {
            CityNamesAdapterBean adapterBean = getBeanAt(i);
            if (adapterBean.mViewType == 1) {
                mLetterPositions.put(adapterBean.mName, i);
            }
        }

        for (int i = 0; i < PinyinSideBar.WORDS.length; i++) {
            // Zero stands for no header found; the first letter has nothing before it and keeps
            // its value.
            if (mLetterPositions.get(PinyinSideBar.WORDS[i]) == 0 && i > 0) {
                int beforePosition = i - 1;
                while (true) {
                    int pos = mLetterPositions.get(PinyinSideBar.WORDS[beforePosition]);
                    mLetterPositions.put(PinyinSideBar.WORDS[i], pos);
                    // Stops at the first earlier letter with a real position, or at index 0 so
                    // that beforePosition never goes negative.
                    if (pos > 0 || beforePosition == 0) {
                        break;
                    }
                    beforePosition--;
                }
            }
        }
    }

    public void addItem(CityNamesAdapterBean adapterBean) {
        this.mItems.add(adapterBean);
    }

    public void setSelectedName(String mSelectedName) {
        this.mSelectedName = mSelectedName;
    }

    public void addItems(Collection<? extends CityNamesAdapterBean> adapterBeans) {
        this.mItems.addAll(adapterBeans);
    }

    /**
     * The map value is unboxed, so the title must be a key that updateLetterIndex put in, that is,
     * one of PinyinSideBar.WORDS.
     */
    public int getPositionForLetter(String title) {
        return mLetterPositions.get(title);
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getBeanAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever rows are inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getBeanAt(position).mViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder viewHolder = null;

        // Only a fresh row is inflated, with the layout for its view type; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new CityViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = mInflater.inflate(R.layout.item_city_text, parent, false);
                    viewHolder.mNameText = (TextView) convertView.findViewById(R.id.text);
                    viewHolder.mSelectIcon = (ImageView) convertView.findViewById(R.id.ic_select);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.text_word, parent, false);
                    viewHolder.mNameText = (TextView) convertView.findViewById(R.id.text);
                    break;
                default:
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CityViewHolder) convertView.getTag();
        }

        // 设置名字
        boolean isSelected = getBeanAt(position).mName.equals(mSelectedName);
        viewHolder.mNameText.setText(getBeanAt(position).mName);

        // Selection is matched by name with equals, so every row whose name equals mSelectedName
        // is marked. Only city rows have the select icon, so header rows keep their layout's text
        // color. setSelectedName does not redraw the list; the change shows on the next getView.
        if (viewHolder.mSelectIcon != null) {
            viewHolder.mSelectIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            viewHolder.mNameText.setTextColor(mContext.getResources().getColor(isSelected ? R.color.trend_name_color : R.color.text_dark_color));
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two mViewType values that getView handles.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return getItemViewType(position) == 0;
    }

    private static class CityViewHolder {
        public TextView mNameText;
        public ImageView mSelectIcon;
        public CityViewHolder() {
        }
    }
}
