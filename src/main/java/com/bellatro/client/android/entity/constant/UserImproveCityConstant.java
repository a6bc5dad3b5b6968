/*
 * Reads the province-to-cities table from a raw file once per process and hands out copies of the
 * province names or of one province's city list.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善资料时选择的省份与城市：数据来自 res/raw/myimprovecity，每行 "省份|城市1,城市2,..."<br>
 */
public final class UserImproveCityConstant {

	private static volatile Map<String, List<String>> provinces;

	/**
	 * Built on the first call and then reused; there is no reload path.
	 */
	private static Map<String, List<String>> getProvinces(Context context) {
		Map<String, List<String>> result = provinces;
		if (result == null) {
			result = new LinkedHashMap<String, List<String>>();
			for (String[] fields : RawDataReader.readLines(context, R.raw.myimprovecity)) {
				String province = RawDataReader.field(fields, 0);
				List<String> cities = new ArrayList<String>();
				// Empty pieces are skipped, so "P|A, ,B" gives cities A and B, and a row with no
				// city field gives an empty list.
				for (String city : RawDataReader.field(fields, 1).split(",")) {
					if (city.trim().length() > 0) {
						cities.add(city.trim());
					}
				}
				if (province.length() > 0) {
					// A repeated province replaces the earlier city list but keeps its first
					// position in the map's insertion order.
					result.put(province, cities);
				}
			}
			provinces = result;
		}
		return result;
	}

	/**
	 * @return 省份列表（新的列表，调用方可以修改）
	 */
	public static final ArrayList<String> getFirstCities(Context context) {
		return new ArrayList<String>(getProvinces(context).keySet());
	}

	/**
	 * @return 省份下的城市列表（新的列表，调用方可以修改）；省份不存在时为空列表
	 */
	public static final ArrayList<String> getSecondCities(Context context, String province) {
		List<String> cities = getProvinces(context).get(province);
		return cities != null ? new ArrayList<String>(cities) : new ArrayList<String>();
	}
}
