/*
 * Lists the first-level industries whose code is a number below 15, and opens the news screen for
 * the one tapped. The industries list and the names shown by the adapter are filled in the same
 * loop, so one row position indexes both, and the click handler relies on that to pick the
 * industry code.
 */
package com.bellatro.client.android.news;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

/**
 * 资讯的行业列表：列出有资讯的一级行业，点击进入该行业的资讯（NewsActivity）。
 */
public class NewsIndustryListActivity extends AbstractBaseActivity {

    /**
     * Holds one entry per row shown, in the same order, so a list view position maps straight to
     * an industry here.
     */
    private final List<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>();

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.news_industry_list);
        super.onCreate(savedInstanceState);

        // News are kept for the first-level industries numbered below 15, the same rule the
        // screens that open NewsActivity apply.
        List<String> names = new ArrayList<String>();
        List<IndustryUniteCode> firstIndustries = UserIndustryConstant.getFirstIndustryCollection();
        if (firstIndustries != null) {
            for (IndustryUniteCode industry : firstIndustries) {
                try {
                    // The code is parsed as an integer, so "7" passes while "15" or "20" is left
                    // out. A code that is not a number throws NumberFormatException, and only that
                    // industry is skipped.
                    if (Integer.valueOf(industry.iuCode) < 15) {
                        industries.add(industry);
                        names.add(industry.name);
                    }
                } catch (NumberFormatException e) {
                    // a code that is not a number has no news
                }
            }
        }

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped industry's code goes in extra_industryId, which NewsActivity reads to
                // replace its default industry.
                startActivity(new Intent(getMainActivity(), NewsActivity.class).putExtra("extra_industryId",
                        industries.get(position).iuCode));
            }
        });

        getNavigationBarHelper().titleLabel.setText(R.string.text_industry_news);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
    }
}
