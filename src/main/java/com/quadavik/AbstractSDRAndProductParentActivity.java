/*
 * Base for list pages hosted inside a parent activity: it reads the keyword, city and industry
 * filter from the launching intent, and it refreshes whenever the keyword is replaced.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;

public abstract class AbstractSDRAndProductParentActivity extends AbstractListActivity {

	/** 当前页的关键字 */
	protected String keyword;
	/** 当前页的选择的分类信息 */
	protected IndustryUniteCode optionIndustry;
	/** 是否需要刷新数据 */
	protected boolean needRefresh;
	protected String optionCity;

	public final String getKeyword() {
		return keyword;
	}

	/**
	 * Setting the keyword queues a refresh even when the value is unchanged.
	 */
	public final void setKeyword(String keyword) {
		this.keyword = keyword;
		postRefresh();
	}

	/**
	 * The hosting parent acts as the main activity; getParent is null when this page is not
	 * embedded.
	 */
	@Override
	protected Activity getMainActivity() {
		return getParent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyword = getIntent().getStringExtra("extra_keyword");
		optionCity = getIntent().getStringExtra("extra_optionCity");
		optionIndustry = getIntent().getParcelableExtra("extra_optionIndustryUnionCode");
	}

}
