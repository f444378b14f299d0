/*
 * Shared static pixel sizes for the timetable views. The starting values hold until measure runs
 * and recomputes them from the display metrics, so measure must run before the views read them.
 */
package com.caldara.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和课程表各格子的像素尺寸，由 measure 按当前屏幕算出
 */
public class DrawInfo {
	/** 屏幕宽、高(像素) */
	public static int sys_width = 480;
	public static int sys_height = 800;

	/** 周视图：左侧节数栏宽、顶部星期栏高、格子宽高(一屏显示周一到周五，周末需横向滚动) */
	public static int week_xoffset = 45;
	public static int week_yoffset = 0;
	public static int week_title_height = 60;
	public static int week_grid_width = 87;
	public static int week_grid_height = 90;

	/** 日视图：左侧时间栏宽、每小时一格的高、内容区宽 */
	public static int day_left_width = 75;
	public static int day_grid_height = 60;
	public static int day_grid_width = 405;

	public static void measure(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sys_width = dm.widthPixels;
		sys_height = dm.heightPixels;
		float density = dm.density;

		// Converts dp to pixels, rounding to the nearest, e.g. 30 dp at density 1.5 gives
		// (int)(45.5) = 45.
		week_xoffset = (int) (30 * density + 0.5f);
		week_yoffset = 0;
		week_title_height = (int) (40 * density + 0.5f);
		// Five columns share the width left beside the side bar; e.g. 480 px at density 1.5 gives
		// (480 - 45) / 5 = 87, with the remainder dropped.
		week_grid_width = (sys_width - week_xoffset) / 5;
		week_grid_height = (int) (60 * density + 0.5f);

		day_left_width = (int) (50 * density + 0.5f);
		day_grid_height = (int) (40 * density + 0.5f);
		day_grid_width = sys_width - day_left_width;
	}
}
