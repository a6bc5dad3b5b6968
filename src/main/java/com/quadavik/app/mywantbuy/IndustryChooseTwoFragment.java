/*
 * The second level of an industry picker. It lists the industries under the parent code given in
 * the "id" argument. A tap returns the chosen industry's iuCode as result_iu_code and closes the
 * host activity. The list is built once in onCreate, and industries without related products are
 * skipped unless "show_type" is true. The adapter and the click handler both index into that list
 * by position, so rows and codes match.
 */
package com.quadavik.app.mywantbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;

import java.util.ArrayList;

/**
 * 行业选择的第二级：列出参数 "id" 所指一级行业下的行业，选中一项即以 result_iu_code 返回并关闭选择页面。
 * 没有相关产品的行业只在参数 "show_type" 为 true 时列出（同第一级）。
 */
public class IndustryChooseTwoFragment extends Fragment {

	/**
	 * Filled once in onCreate; each index is a row position in the list.
	 */
	private final ArrayList<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String parentCode = getArguments().getString("id");
		// When show_type is missing it reads as false, which hides industries without related
		// products.
		boolean showType = getArguments().getBoolean("show_type");
		for (IndustryUniteCode code : ProductIndustryConstant.list(parentCode)) {
			// For example, with show_type false an industry whose industryRelatedCount is 0 is
			// skipped, while one with a count of 3 is kept.
			if (code.industryRelatedCount > 0 || showType) {
				industries.add(code);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.industry_choose_tow_fragment, container, false);
		ListView listView = (ListView) v.findViewById(R.id.list2);
		listView.setAdapter(new IndustryAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Intent intent = new Intent();
				intent.putExtra("result_iu_code", industries.get(position).iuCode);
				getActivity().setResult(Activity.RESULT_OK, intent);
				// The result is set on the host activity, which then closes with the chosen code.
				getActivity().finish();
			}
		});
		return v;
	}

	class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return industries.size();
		}

		@Override
		public Object getItem(int position) {
			return industries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is passed in for reuse; each call then sets
			// the row's name.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_industry_choose2, null);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(industries.get(position).name);
			return convertView;
		}
	}
}
