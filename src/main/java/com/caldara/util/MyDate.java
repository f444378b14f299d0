/*
 * Formats the current moment as year-month-day and 24-hour time, building a new formatter on every
 * call.
 */
package com.caldara.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间的文字形式，用于列表的“更新于”提示
 */
public class MyDate {
	/**
	 * 例如 "2014-03-08 09:05:30"
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
