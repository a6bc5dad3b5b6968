/*
 * Holds one saved search keyword as a list row; the constructor stores the word exactly as given,
 * null included.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * One saved search keyword.
 */
public class KeywordRStoreAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -4671937105723624093L;

	public String mWord;

	public KeywordRStoreAdapterBean(String word) {
		super();
		mWord = word;
	}
}
