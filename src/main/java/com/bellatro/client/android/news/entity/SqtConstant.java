package com.bellatro.client.android.news.entity;

import java.util.HashSet;
import java.util.Set;

public final class SqtConstant {

	/** Ids of the news sites that publish in English. */
	public static final Set<Integer> mEnglishSiteIds = new HashSet<Integer>();
}
