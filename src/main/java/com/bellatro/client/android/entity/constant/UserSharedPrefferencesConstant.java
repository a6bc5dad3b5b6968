/*
 * Stores per-user settings by reflection: each public non-static boolean, int or long field is
 * saved under its own field name in a preferences file named after the user id. getCurrentConstant
 * builds or reuses one cached instance and fills its fields from stored values. Callers change
 * fields and then call saveInstance to write them all at once. cleanInstanct drops the cache, so
 * the next call reads afresh.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.android.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 按用户保存的本地配置（提示是否显示过、上次的选项等）。getCurrentConstant 读取，修改公开字段后
 * saveInstance 保存；每个公开字段以字段名为键保存在用户自己的 SharedPreferences 中。<br>
 */
public final class UserSharedPrefferencesConstant {

	/** 系统群组 10031 - 10036 是否已查看过（查看前显示为新） */
	public boolean __m_group_10031_is_showned = false;
	public boolean __m_group_10032_is_showned = false;
	public boolean __m_group_10033_is_showned = false;
	public boolean __m_group_10034_is_showned = false;
	public boolean __m_group_10035_is_showned = false;
	public boolean __m_group_10036_is_showned = false;

	/** 发布供应、需求、招聘时上次选择的属性选项 */
	public int __m_publish_supply_property_radio_type = 0;
	public int __m_publish_demand_property_radio_type = 0;
	public int __m_publish_recuit_property_radio_type = 0;

	/** 提示完善名片的对话框是否还要打开：1 打开，0 不再打开 */
	public int _mBusinessCardIsOpenDialog = 1;

	/** 是否第一次查看推荐用户 */
	public boolean _m_is_first_look_recommend_users = true;

	/** 是否第一次拒绝交换名片（第一次拒绝时提示对方不会收到通知） */
	public boolean mCardExchangeFirstDisagree = true;

	/** 好友动态顶部横幅1上次显示的时间 */
	public long mFriendTrendsTopBanner1ShownedTime = 0L;

	/** 好友动态顶部横幅2是否已显示过 */
	public boolean mFriendTrensTopBanner2IsShowned = false;

	/** 群组列表、我的产品导航栏右侧热门图标的点击次数 */
	public int mGroupListNavRightHotIconClickNum = 0;
	public int mMyProductsNavRightHotIconClickNum = 0;

	/** 消息列表的引导提示层是否已显示过 */
	public boolean mTipsHeadLayerGuideMessageIsShowned = false;
	public boolean mTipsLayerGuideMessageIsShowned = false;

	/**
	 * The single cached instance, replaced whenever a different uid is requested.
	 */
	private static UserSharedPrefferencesConstant current;

	private long uid;

	private SharedPreferences preferences;

	private static SharedPreferences getPreferences(Context context, long uid) {
		// User 42 gets the file "__user_shared_prefferences_42", keeping each user's settings
		// apart.
		return context.getSharedPreferences("__user_shared_prefferences_" + uid, Context.MODE_PRIVATE);
	}

	/**
	 * 读取用户的配置：同一用户返回缓存的实例
	 */
	public static synchronized UserSharedPrefferencesConstant getCurrentConstant(Context context, long uid) {
		// Synchronized so two threads cannot build competing instances at the same time.
		if (current == null || current.uid != uid) {
			UserSharedPrefferencesConstant constant = new UserSharedPrefferencesConstant();
			constant.uid = uid;
			constant.preferences = getPreferences(context, uid);
			constant.read();
			current = constant;
		}
		return current;
	}

	/**
	 * 丢弃缓存的实例（退出登录时），下次重新读取
	 */
	public static synchronized void cleanInstanct() {
		current = null;
	}

	/**
	 * 保存全部字段到用户的配置中
	 */
	public void saveInstance(Context context, long uid) {
		// Writes to the file of the uid passed here, not the one this instance was read from; a
		// different uid copies these values to that user.
		SharedPreferences.Editor editor = getPreferences(context, uid).edit();
		try {
			// Fields of other types are skipped. Renaming a field orphans its stored key, so the
			// next read falls back to the field's initializer.
			for (Field field : getClass().getDeclaredFields()) {
				if (isSetting(field)) {
					if (field.getType() == boolean.class) {
						editor.putBoolean(field.getName(), field.getBoolean(this));
					} else if (field.getType() == int.class) {
						editor.putInt(field.getName(), field.getInt(this));
					} else if (field.getType() == long.class) {
						editor.putLong(field.getName(), field.getLong(this));
					}
				}
			}
		} catch (IllegalAccessException e) {
			LogUtils.printStackTrace(e);
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 直接保存一个布尔值到用户的配置中
	 */
	public void setBoolean(String key, boolean value) {
		// Writes straight to the stored preferences without changing any field; if the key names a
		// field, that field picks up the value only on the next read.
		preferences.edit().putBoolean(key, value).commit();
	}

	private void read() {
		try {
			for (Field field : getClass().getDeclaredFields()) {
				// Only keys that exist are applied, so fields never saved keep their declared
				// defaults, such as 1 for _mBusinessCardIsOpenDialog.
				if (isSetting(field) && preferences.contains(field.getName())) {
					if (field.getType() == boolean.class) {
						field.setBoolean(this, preferences.getBoolean(field.getName(), false));
					} else if (field.getType() == int.class) {
						field.setInt(this, preferences.getInt(field.getName(), 0));
					} else if (field.getType() == long.class) {
						field.setLong(this, preferences.getLong(field.getName(), 0L));
					}
				}
			}
		} catch (IllegalAccessException e) {
			LogUtils.printStackTrace(e);
		}
	}

	private static boolean isSetting(Field field) {
		int modifiers = field.getModifiers();
		// Excludes uid, preferences and current, which are private or static.
		return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers);
	}
}
