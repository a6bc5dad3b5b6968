package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;

import java.util.List;

/**
 * 搜索历史: the keywords searched before, one per row (items are KeywordRStoreAdapterBean).
 */
public class KeywordHistoryAdapter extends AbstractBaseAdapter {

	public KeywordHistoryAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	public void addKeywords(List<String> keywords) {
		if (keywords == null) {
			return;
		}
		for (String keyword : keywords) {
			addItem(new KeywordRStoreAdapterBean(keyword));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.keywords_textview, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(((KeywordRStoreAdapterBean) getBean(position)).mWord);
		return convertView;
	}
}
