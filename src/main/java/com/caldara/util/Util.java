/*
 * Static helpers for screen metrics and for telling absolute web addresses from relative server
 * paths.
 */
package com.caldara.util;

import android.content.Context;

/**
 * 屏幕尺寸与网址判断
 */
public class Util {
	/**
	 * 以 http:// 或 https:// 开头的才是完整网址，否则是服务器上的相对路径
	 */
	public static boolean isUrl(String url) {
		if (url == null)
			return false;
		String s = url.trim().toLowerCase();
		return s.startsWith("http://") || s.startsWith("https://");
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to nearest the same way Sys.Dp2Px does.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
