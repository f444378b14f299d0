/*
 * Reads and writes single values in one private preferences file, and every save uses commit(),
 * which writes synchronously and returns whether the write succeeded.
 */
package com.caldara.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序的键值设置，全部存在同一个 SharedPreferences 文件里
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "ischool";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean saveBoolean(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean saveInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * 没有保存过返回 -1
	 */
	public static int getInt(Context context, String key) {
		// Because -1 means never saved, a stored -1 can't be told apart from a missing key.
		return getPreferences(context).getInt(key, -1);
	}

	public static boolean saveLong(Context context, String key, long value) {
		return getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * 没有保存过返回 -1
	 */
	public static long getLong(Context context, String key) {
		return getPreferences(context).getLong(key, -1);
	}

	/**
	 * 第一次对某个 key 调用时返回 true 并记下，以后都返回 false
	 */
	public static boolean isFirstSet(Context context, String key) {
		SharedPreferences preferences = getPreferences(context);
		// A missing key defaults to true, and false is written before true is returned, so the
		// next call returns false even in the same session.
		boolean first = preferences.getBoolean(key, true);
		if (first)
			preferences.edit().putBoolean(key, false).commit();
		return first;
	}
}
