/*
 * Wraps each stored keyword in a bean and shows its word in a one-line text row.
 */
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
 * 保存的搜索关键词, one per row (items are KeywordRStoreAdapterBean).
 */
public class KeywordRStoreAdapter extends AbstractBaseAdapter {

	public KeywordRStoreAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	public void addItems(List<String> words) {
		// A null list adds nothing; duplicates are kept, one row for each word.
		if (words == null) {
			return;
		}
		for (String word : words) {
			addItem(new KeywordRStoreAdapterBean(word));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when there is none to reuse; the text is set on every bind.
			convertView = mInflater.inflate(R.layout.keywords_textview, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(((KeywordRStoreAdapterBean) getBean(position)).mWord);
		return convertView;
	}
}
