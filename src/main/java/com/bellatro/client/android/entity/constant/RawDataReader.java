/*
 * Reads a raw resource as UTF-8 text and splits each non-blank, non-comment line on "|" into
 * trimmed fields for the constant loaders.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 res/raw 下的常量数据文件：每行一条记录，字段以 "|" 分隔；空行以及 "//" 开头的行忽略。
 */
final class RawDataReader {

	private RawDataReader() {
	}

	/**
	 * @return 各行的字段（已去掉首尾空白）；读取失败时返回已读到的行
	 */
	static List<String[]> readLines(Context context, int rawId) {
		List<String[]> lines = new ArrayList<String[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimming first lets indented "//" lines count as comments too.
				line = line.trim();
				if (StringUtils.isEmpty(line) || line.startsWith("//")) {
					continue;
				}
				// The -1 limit keeps trailing empty fields, so "a|b|" yields three fields rather
				// than two.
				String[] fields = line.split("\\|", -1);
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				lines.add(fields);
			}
		} catch (IOException e) {
			LogUtils.printStackTrace(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
		return lines;
	}

	/**
	 * 第 index 个字段，不存在时为空字符串
	 */
	static String field(String[] fields, int index) {
		// Missing trailing fields of a short row read as empty strings instead of throwing.
		return index < fields.length ? fields[index] : "";
	}
}
