/*
 * A weekday header cell that only stores which day it stands for; weekitem stays 0 until
 * setWeekitem is called.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 周视图顶部的星期格子，记住自己是星期几(1 为星期一 … 7 为星期日)
 */
public class WeekItemView extends TextView {
	private int weekitem = 0;

	public WeekItemView(Context context) {
		super(context);
	}

	public WeekItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getWeekitem() {
		return weekitem;
	}

	public void setWeekitem(int weekitem) {
		this.weekitem = weekitem;
	}
}
