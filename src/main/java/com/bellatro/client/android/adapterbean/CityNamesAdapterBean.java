/*
 * Holds a city name for a grouped, pinyin-sorted city list; section headers are beans of view type
 * 1 whose name is the header text. getLowerCasePinyin converts the name once, caches the result,
 * and fills mNameUpperCaseFirstChar as a side effect, so that field stays null until the first
 * call.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.PinyinUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.Locale;

public class CityNamesAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = -6228460493411256385L;
	
	/** 城市名**/
	public String mName;
	/** 城市名称的大写拼音的第一个字符**/
	public String mNameUpperCaseFirstChar;
	/** <strong>全拼</strong> 城市名称的小写拼音**/
	private String mNameLowerCasePinyin;
	private boolean mNameLowerCasePinyinIsDecoded = false;
	/** 视图类型 **/
	public int mViewType;
	
	public CityNamesAdapterBean(String name){
		this(name, 0);
	}
	
	public CityNamesAdapterBean(String name, int viewType){
		this.mName = name;
		this.mViewType = viewType;
	}
	
	/** 创建一个分组头 **/
	public static CityNamesAdapterBean createSectionHeader(String nameLowerCasePinyinFirstChar){
		return new CityNamesAdapterBean(nameLowerCasePinyinFirstChar, 1);
	}
	
	public String getLowerCasePinyin() {
		if (mNameLowerCasePinyinIsDecoded == false) {
			// Only the first one or two characters are converted. If the pinyin is empty or starts
			// with anything outside A to Z, the section character becomes '#'.
			mNameLowerCasePinyin = PinyinUtil.getPinyin(mName.substring(0, Math.min(2, mName.length()))).toLowerCase(Locale.ENGLISH);
			char firstChar = 0;
			if (mNameLowerCasePinyin.length() == 0) {
				firstChar = '#';
			} else {
				firstChar = Character.toUpperCase(mNameLowerCasePinyin.charAt(0));
			}
			mNameUpperCaseFirstChar = Character.toString(((firstChar >= 'A') && (firstChar <= 'Z')) ? firstChar : '#');
			mNameLowerCasePinyinIsDecoded = true;
		}
		return mNameLowerCasePinyin;
	}
}
