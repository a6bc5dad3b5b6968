/*
 * Loads a lowercase keyword list from a raw resource and checks chat text against it by substring.
 * The list starts empty, so existSensitiveWord returns false until initRawData has run.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 聊天消息的屏蔽关键词：数据来自 res/raw/filterwords，每行一个词<br>
 */
public final class JMessageSensitiveFilterWordConstant {

	private static volatile List<String> words = new ArrayList<String>();

	/**
	 * 解码屏蔽关键词：列表为空或 reload 时读取数据文件<br>
	 */
	public static final void initRawData(Context context, boolean reload) {
		if (words.isEmpty() || reload) {
			List<String> items = new ArrayList<String>();
			for (String[] fields : RawDataReader.readLines(context, R.raw.filterwords)) {
				String word = RawDataReader.field(fields, 0);
				if (word.length() > 0) {
					items.add(word.toLowerCase(Locale.ENGLISH));
				}
			}
			// The new list replaces the old one in a single volatile write, so a check that is
			// already running keeps iterating a complete list.
			words = items;
		}
	}

	/**
	 * 文本中是否含有屏蔽关键词（不区分英文大小写）
	 */
	public static final boolean existSensitiveWord(String text) {
		if (text == null) {
			return false;
		}
		// Both sides are lowercased with the English locale, so "SPAM" matches a stored "spam"
		// whatever the device locale.
		String lower = text.toLowerCase(Locale.ENGLISH);
		for (String word : words) {
			if (lower.contains(word)) {
				return true;
			}
		}
		return false;
	}
}
