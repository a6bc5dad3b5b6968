/*
 * Supplies a ViewPager with one MyWantBuyFragment per industry code and passes each fragment its
 * code in the arguments. Codes arrive through setGroupCodes. Because getItemPosition always
 * returns POSITION_NONE, a later notifyDataSetChanged makes the pager drop and recreate every
 * fragment from the current list.
 */
package com.bellatro.client.android.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quadavik.app.mywantbuy.MyWantBuyFragment;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;

import java.util.ArrayList;

public class IndustryPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private ArrayList<IndustryUniteCode> groupCodes;

    public IndustryPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    /**
     * Builds a new fragment on every call. A non-empty iuCode at this position goes under
     * extra_three_iucode, and when the list holds exactly one code, extra_is_two_iucode is also
     * set to true. With a null or empty list the bundle stays empty.
     */
    @Override
    public Fragment getItem(int position) {
        MyWantBuyFragment myWantBuyFragment = new MyWantBuyFragment();
        Bundle bundle = new Bundle();
        if (groupCodes != null && groupCodes.size() > 0) {
            if (groupCodes.get(position) != null && StringUtils.isNotEmpty(groupCodes.get(position).iuCode)) {
                bundle.putString("extra_three_iucode", groupCodes.get(position).iuCode);
            }

            if (groupCodes.size() == 1) {
                bundle.putBoolean("extra_is_two_iucode", true);
            }
        }
        myWantBuyFragment.setArguments(bundle);
        return myWantBuyFragment;
    }

    /**
     * Stores the list reference without notifying the pager; callers must call
     * notifyDataSetChanged for the pages to change.
     */
    public void setGroupCodes(ArrayList<IndustryUniteCode> groupCodes) {
        this.groupCodes = groupCodes;
    }

    @Override
    public int getCount() {
        // With no list set, the pager still shows one page built with empty arguments; an empty
        // list gives zero pages.
        return groupCodes != null ? groupCodes.size() : 1;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
