/*
 * Shows the news timeline of one industry on the base timeline screen. After the base has set up,
 * an industry code from the intent may replace the base's newsType, and the title is then taken
 * from that code's industry name.
 */
package com.bellatro.client.android.news;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.quadavik.app.timeline.AbstractIndustryNewsTimeLineActivity;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

/**
 * 某个行业的资讯（extra_industryId 为行业编码），点击进入资讯详情。
 */
public class NewsActivity extends AbstractIndustryNewsTimeLineActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.pull_to_refresh_listview);
        super.onCreate(savedInstanceState);

        // The base takes the user's own industry; the one passed in replaces it.
        String industryId = getIntent().getStringExtra("extra_industryId");
        if (StringUtils.isNotEmpty(industryId)) {
            newsType = industryId;
        }

        // If the code matches no known industry, the lookup gives null and the title falls back to
        // the generic industry news string.
        IndustryUniteCode industry = UserIndustryConstant.getIndustryUniteCode(newsType);
        getNavigationBarHelper().titleLabel.setText(industry != null ? industry.name : getString(R.string.text_industry_news));
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
    }
}
