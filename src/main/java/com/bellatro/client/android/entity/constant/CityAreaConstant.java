/*
 * Keeps one process-wide flat list of areas, ALL_CITIES, built by walking a nested JSON tree, and
 * answers lookups on it through parentID links, with parentID 0 marking the top level.
 * initRawCityArea fills the list first from the disk cache. It then asks the app service for
 * changes since the cached lastTime, and a non-empty answer replaces the list and is written back
 * to disk. Every lookup is a linear scan in list order, so the first match wins. The second-level
 * list citys is filled lazily from the top level's children and is cleared whenever ALL_CITIES is
 * rebuilt, and a static flag keeps loads from overlapping.
 */
package com.bellatro.client.android.entity.constant;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.quadavik.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.response.ChatSendResult;
import com.bellatro.client.android.service.AppServiceCall;
import com.bellatro.client.android.service.ResponseListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址常量配置<br>
 */
public final class CityAreaConstant {
	/**
	 * 地址对象<br>
	 */
	public static final class CityArea implements Serializable, CharSequence, Comparable<CityArea> {

		private static final long serialVersionUID = -7247739314102877691L;

		/**
		 * ID<br>
		 */
		public int areaID;

		/**
		 * 父级ID<br>
		 */
		public int parentID;

		/**
		 * 地址名<br>
		 */
		public String areaName;

		/**
		 * 父级名称<br>
		 */
		public String parentArea;

		/**
		 * 地址对象结构体<br>
		 */
		public CityArea(int areaID, int parentID, String areaName, String parentArea) {
			super();
			this.areaID = areaID;
			this.parentID = parentID;
			this.areaName = areaName;
			this.parentArea = parentArea;
		}

		/**
		 * org.json's optInt and optString return 0 and "" for missing keys, so an object without
		 * parentID becomes a top-level area.
		 */
		public CityArea(JSONObject jsonObject) {
			this(jsonObject.optInt("areaID"), jsonObject.optInt("parentID"), jsonObject
					.optString("areaName"), jsonObject.optString("parentArea"));
		}

		/**
		 * The CharSequence methods and toString all delegate to areaName, so any text consumer
		 * sees only the name; a null areaName throws here.
		 */
		@Override
		public char charAt(int index) {
			return areaName.charAt(index);
		}

		@Override
		public int compareTo(CityArea another) {
			return this.areaName.compareTo(another.areaName);
		}

		@Override
		public int length() {
			return areaName.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return areaName.subSequence(start, end);
		}

		@Override
		public String toString() {
			return areaName;
		}

		/**
		 * Writes the same four keys the JSON constructor reads, so a round trip keeps all fields;
		 * any child array is not written.
		 */
		public JSONObject toJSONObject() throws JSONException {
			return new JSONObject()
				.put("areaID", areaID)
				.put("parentID", parentID)
				.put("areaName", areaName)
				.put("parentArea", parentArea);
		}
		
	}

	/**
	 * 获取地址数据内容,通过获取地址ID<br>
	 * 
	 * @param parentName
	 *            省或地区
	 * @param areaName
	 *            城市
	 * @return 地址ID
	 */
	public static final int getArea_areaId(String parentName, String areaName) {
		// Returns -1 when nothing matches; an empty parentName or areaName matches every name
		// through contains.
		int result = -1;
		for (CityArea item : ALL_CITIES) {
			// This scans every level, not only the top, so any area whose name contains parentName
			// (for example "广东" matching "广东省") has its direct children searched, and the first
			// child containing areaName wins.
			if (item.areaName.contains(parentName)) {
				for (CityArea subCity : getCityAreas(item.areaID)) {
					if (subCity.areaName.contains(areaName)) {
						return subCity.areaID;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 列出地址子项目<br>
	 * 
	 * @param parentId
	 */
	public static final ArrayList<String> getCityAreaNames(int parentId) {
		return getCityAreaNames(getCityAreas(parentId));
	}

	/**
	 * 列出地址子项目<br>
	 * 
	 * @param areas
	 */
	public static final ArrayList<String> getCityAreaNames(List<CityArea> areas) {
		ArrayList<String> result = new ArrayList<String>();
		for (CityArea item : areas) {
			result.add(item.areaName);
		}
		return result;
	}

	/**
	 * 获取中国城市列表<br>
	 * 
	 * @return 城市列表
	 */
	public static final ArrayList<String> getFirstCityNames() {
		// Top-level areas are the ones whose parentID is 0.
		return getCityAreaNames(0);
	}

	/**
	 * 获取中国城市列表<br>
	 * 
	 * @return 城市列表
	 */
	public static final ArrayList<CityArea> getFirstCityAreas() {
		return getCityAreas(0);
	}

	/**
	 * 获取地址子项<br>
	 * 
	 * @param areaID
	 * @return 城市子项
	 */
	public static final ArrayList<CityArea> getCityAreas(int areaID) {
		// Returns a new list in ALL_CITIES order; an unknown or leaf ID gives an empty list.
		ArrayList<CityArea> result = new ArrayList<CityArea>();
		for (CityArea item : ALL_CITIES) {
			if (item.parentID == areaID) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * 获取对应的地址项<br>
	 * 
	 * @param areaID
	 * @return 城市子项
	 */
	public static final CityArea getCityArea(int areaID) {
		// Returns null when the list is not loaded yet or the ID is absent.
		CityArea result = null;
		for (CityArea item : ALL_CITIES) {
			if (areaID == item.areaID) {
				result = item;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取地址ID将地区以及城市进行了合并处理<br>
	 * 
	 * @param districtName
	 */
	public static final int getDistrictAreaId(String districtName) {
		// 0 is returned both for an empty name and for no match.
		int result = 0;
		// citys caches the second-level entries (children of the top level). It is filled lazily,
		// and initRawCityArea clears it whenever the area list is replaced.
		if (citys == null || citys.isEmpty()) {
			for (CityArea item : getFirstCityAreas()) {
				citys.addAll(getCityAreas(item.areaID));
			}
		}
		// Districts are the third level, the children of each cached second-level entry; this list
		// is rebuilt on every call.
		ArrayList<CityArea> districts = new ArrayList<CityArea>();
		for (CityArea item : citys) {
			districts.addAll(getCityAreas(item.areaID));
		}
		if (StringUtils.isNotEmpty(districtName)) {
			CityArea item = null;
			for (CityArea item2 : districts) {
				// Substring match, so a short name such as a single character returns the first
				// district in list order whose name contains it.
				if (item2.areaName.indexOf(districtName) != -1) {
					item = item2;
					break;
				}
			}
			if (item != null) {
				result = item.areaID;
			}
		}
		return result;
	}

	/**
	 * 获取地址ID将地区以及城市进行了合并处理<br>
	 * 
	 * @param cityName
	 */
	public static final int getCityAreaId(String cityName) {
		int result = 0;
		// Uses the same lazily filled citys cache as getDistrictAreaId, but matches only against
		// second-level entries.
		if (citys == null || citys.isEmpty()) {
			for (CityArea item : getFirstCityAreas()) {
				citys.addAll(getCityAreas(item.areaID));
			}
		}
		if (StringUtils.isNotEmpty(cityName)) {
			CityArea item = null;
			for (CityArea item2 : citys) {
				if (item2.areaName.indexOf(cityName) != -1) {
					item = item2;
					break;
				}
			}
			if (item != null) {
				result = item.areaID;
			}
		}
		return result;
	}

	/**
	 * Walks up two parent links from areaId. A district ID gives "province city district " with a
	 * trailing space, which this method keeps and getShowProvinceCityAreaText trims. A
	 * second-level ID gives "province city ", because its parent is a top-level entry with
	 * parentID 0, and no area is found for 0 unless some entry has ID 0.
	 */
	public static final String getShowProvinceCityAreaNameInfo(int areaId) {
		CityArea district = getCityArea(areaId);
		CityArea city = null;
		CityArea province = null;
		if (district != null) {
			city = getCityArea(district.parentID);
		}
		if (city != null) {
			province = getCityArea(city.parentID);
		}

		StringBuilder builder = new StringBuilder();
		if (province != null) {
			builder.append(province.areaName).append(" ");
		}
		if (city != null) {
			builder.append(city.areaName).append(" ");
		}
		if (district != null) {
			builder.append(district.areaName).append(" ");
		}

		return builder.toString();
	}

	/**
	 * Null parts are skipped; for example (null, city, district) gives "city district" with no
	 * trailing space.
	 */
	public static final String getShowProvinceCityAreaText(CityArea province, CityArea city, CityArea district) {
		StringBuilder builder = new StringBuilder();
		if (province != null) {
			builder.append(province.areaName).append(" ");
		}
		if (city != null) {
			builder.append(city.areaName).append(" ");
		}
		if (district != null) {
			builder.append(district.areaName).append(" ");
		}
		return builder.toString().trim();
	}

	/**
	 * 地址列表常量<br>
	 */
	public static final ArrayList<CityArea> ALL_CITIES = new ArrayList<CityArea>();

	/**
	 * 将最新的缓存的地址分类信息取出<br>
	 * 
	 * @param context
	 */
	public static final void initRawCityArea(final AbstractBaseActivity context, boolean reload) {
		// Loads only when the list is empty or reload is set.
		if (ALL_CITIES.isEmpty() || reload) {
			/*
			 * 避免重复请求
			 */
			if (!_temp_is_loading) {
				// The flag is set before the disk read and is cleared only in onComplete, so calls
				// made in between do nothing.
				_temp_is_loading = true;
				// The expected shape is Result.data with lastTime and allArea; each step passes an
				// empty object, empty array or 0 as its default.
				final JSONObject rawdata = context.getFileDiskCacheHelper().readQuaternaryJson();
				/*
				 * 地址信息
				 */
				JSONObject areaObject = JSONUtils.getJSONObject(rawdata, "Result", JSONUtils.EMPTY_JSONOBJECT);

				final JSONObject diskData = JSONUtils.getJSONObject(areaObject, "data", JSONUtils.EMPTY_JSONOBJECT);
				/*
				 * 获取服务器地址结束时间
				 */
				final long _lastTime = JSONUtils.getLong(diskData, "lastTime", 0L);
				/*
				 * 获取地址列表
				 */
				final JSONArray allAreaArray = JSONUtils.getJSONArray(diskData, "allArea", JSONUtils.EMPTY_JSONARRAY);
				// Both lists are cleared before parsing so that no second-level entries from older
				// data stay in citys.
				ALL_CITIES.clear();
				citys.clear();
				_parseCityAreaData(allAreaArray);

				// The callback replaces the disk-loaded data only on success with a non-empty
				// allArea.
				context.getAppService().getCityAreaList(_lastTime, new ResponseListener<ChatSendResult>() {

					@Override
					public void onFinish(ChatSendResult result, AppServiceCall.ServiceResponse response) throws Exception {
						if (result.isSuccess()) {
							if (JSONUtils.isNotEmpty(result.data)) {
								/*
								 * 获取地址列表,并返回数据
								 */
								final JSONArray _allAreaArray = JSONUtils.getJSONArray(result.data, "allArea",
										JSONUtils.EMPTY_JSONARRAY);
								// An empty server array keeps the data already loaded from disk
								// and leaves the cache file unchanged.
								if (JSONUtils.isNotEmpty(_allAreaArray)) {
									ALL_CITIES.clear();
									citys.clear();
									_parseCityAreaData(_allAreaArray);
									// The whole raw response is stored, and the next call reads it
									// back through readQuaternaryJson.
									context.getFileDiskCacheHelper().saveQuaternaryJson(result.rawData);
								}
							}
						}
					}

					// Clearing the flag here lets later calls, including ones made with reload,
					// start a new load.
					@Override
					public void onComplete() {
						/*
						 * 避免重复放多次
						 */
						_temp_is_loading = false;
					}

				});
			}
		}
	}

	/**
	 * 地址列表缓存<br>
	 */
	private static ArrayList<CityArea> citys = new ArrayList<CityArea>();

	/**
	 * Guards initRawCityArea against overlapping loads.
	 */
	private static boolean _temp_is_loading = false;

	/**
	 * Depth-first preorder: each area is appended before its children, so [{1, child:[{2}]},{3}]
	 * flattens to 1, 2, 3. Elements that are not objects are skipped, and recursion depth equals
	 * tree depth.
	 */
	private static void _parseCityAreaData(JSONArray array) {
		if (!JSONUtils.isEmpty(array)) {
			int length = array.length();
			JSONObject object;
			JSONArray child_array;
			CityArea area;
			for (int i = 0; i < length; i++) {
				object = array.optJSONObject(i);
				if (object != null) {
					area = new CityArea(object);
					ALL_CITIES.add(area);

					child_array = object.optJSONArray("child");
					if (JSONUtils.isNotEmpty(child_array)) {
						_parseCityAreaData(child_array);
					}
				}
			}
		}
	}
}
