package com.bellatro.client.android.adapter;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

/**
 * 搜索历史: the keywords searched before, one per row; the rows of KeywordRStoreAdapter.
 */
public class KeywordHistoryAdapter extends KeywordRStoreAdapter {

	public KeywordHistoryAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	public void addKeywords(List<String> keywords) {
		addItems(keywords);
	}
}
