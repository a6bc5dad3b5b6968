/*
 * Reuses the paging flow of AccuratePushHistoryListActivity for the user's promotion records. It
 * overrides the request endpoint, the bean parsing, the adapter and the click listener. Each
 * record may carry one of several info blocks; the adapter shows the first one present as a title
 * plus a line with category, date and show count.
 */
package com.quadavik.app.push;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.GeneralizeHistoryBean;
import com.bellatro.client.android.api.DelegatingCallback;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 推广记录：分页列出我的置顶推广和精准推送；精准推送的记录点击进入所推的产品或采购。
 */
public class GeneralizeHistoryListActivity extends AccuratePushHistoryListActivity {

    /**
     * 推广记录的一行：推广的内容，以及类别、时间和展示次数
     */
    static class HistoryAdapter extends AbstractBaseAdapter {

        HistoryAdapter(Context context, ListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_push_history, parent, false);
            }
            GeneralizeHistoryBean bean = (GeneralizeHistoryBean) getBean(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.text_name);
            TextView infoText = (TextView) convertView.findViewById(R.id.text_info);
            // The blocks are checked in a fixed order and the first non-null one wins: a record
            // with both newsInfo and productInfo is titled with the news content.
            GeneralizeHistoryBean.GeneralizeInfo info = null;
            String title = "";
            if (bean.newsInfo != null) {
                info = bean.newsInfo;
                title = bean.newsInfo.content;
            } else if (bean.productInfo != null) {
                info = bean.productInfo;
                title = bean.productInfo.productName;
            } else if (bean.purchaseInfo != null) {
                info = bean.purchaseInfo;
                title = bean.purchaseInfo.productName;
            } else if (bean.personInfo != null) {
                info = bean.personInfo;
                title = bean.personInfo.categoryName;
            } else if (bean.gxpInfo != null) {
                info = bean.gxpInfo;
                title = bean.gxpInfo.categoryName;
            } else if (bean.accuratePushHistoryBean != null) {
                // A push-only record gets its title from pushText, but info stays null, so the
                // second line is blank.
                title = AccuratePushHistoryListActivity.pushText(mContext, bean.accuratePushHistoryBean);
            }
            nameText.setText(title);
            // Formats the category name, creation date and show count. With no block at all, both
            // lines are empty.
            infoText.setText(info != null ? mContext.getString(R.string.text_generalize_history_info, info.categoryName,
                    info.createDate, info.showCount) : "");
            return convertView;
        }
    }

    @Override
    void requestHistory(int page, DelegatingCallback callback) {
        getAppService().getGeneralizeHistory(page, callback);
    }

    @Override
    ArrayList<GeneralizeHistoryBean> parseHistory(JSONArray array) {
        // Covariant override of the base's wildcard return type; the parsing rules are in
        // GeneralizeHistoryBean.parseList.
        return GeneralizeHistoryBean.parseList(getMainActivity(), array);
    }

    @Override
    void setUpList() {
        // This name refers to the nested HistoryAdapter of this class, which hides the one in the
        // base class.
        adapter = new HistoryAdapter(this, getListView());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new GeneralizeHistoryItemClickListener(this));

        getNavigationBarHelper().titleLabel.setText(R.string.text_generalize_history);
    }
}
