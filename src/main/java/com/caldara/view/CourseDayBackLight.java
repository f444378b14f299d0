/*
 * Measures a view to fixed timetable dimensions and keeps the background colour its constructor
 * chose. A private helper fills the area right of the time column and below the title with that
 * colour, then draws the hour and day grid over it. The size comes from DrawInfo's week grid
 * values unless the int constructor supplies its own, and onMeasure reports that size whatever the
 * parent asks.
 */
package com.caldara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caldara.util.DrawInfo;

/**
 * 一天背景课表
 */
public class CourseDayBackLight extends View {

	/**
	 * 背景画笔
	 */
	private Paint paintBackground = new Paint();

	private int paintColor = 0xfffcfcfc;

	/**
	 * Default width is seven day columns plus the left offset; for example, grid width 100 and
	 * offset 40 give 740 px.
	 */
	private int width = DrawInfo.week_grid_width * 7 + DrawInfo.week_xoffset;

	private int height = DrawInfo.week_grid_height * 24 + DrawInfo.week_title_height;

	/**
	 * 背景直线画笔
	 */
	private Paint paintLine = new Paint();

	/**
	 * 构造器,传递背景颜色
	 * 
	 * @param context
	 * @param bkgColor
	 * @param width
	 * @param height
	 */
	public CourseDayBackLight(final Context context, final int bkgColor, final int width, final int height) {
		super(context);
		// Zero selects the default colour, so this constructor cannot request an all-zero ARGB
		// background; width and height always come from the arguments.
		if (bkgColor != 0)
			paintBackground.setColor(bkgColor);
		else
			paintBackground.setColor(paintColor);
		this.width = width;
		this.height = height;
	}

	public CourseDayBackLight(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paintBackground.setColor(paintColor);
	}

	public CourseDayBackLight(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		paintBackground.setColor(paintColor);
	}

	public CourseDayBackLight(final Context context, final String bkgColor) {
		super(context);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so only
		// null falls back to the default colour.
		if (bkgColor != null)
			paintBackground.setColor(Color.parseColor(bkgColor));
		else
			paintBackground.setColor(paintColor);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// 设置本视图的宽和高。必须调用的方法。
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}

	private void drawRectColor(final Canvas canvas) {
		canvas.drawRect(DrawInfo.week_xoffset, DrawInfo.week_title_height, // 左上角坐标(x,y)
				width, height, this.paintBackground); // 右下角坐标(x,y)

		paintLine.setColor(Color.parseColor("#DCDCDC"));
		// Twenty-three inner hour lines are drawn, at title_height plus one to 23 row heights,
		// each spanning the full width.
		for (int i = 1; i < 24; i++) {
			int y = DrawInfo.week_title_height + DrawInfo.week_grid_height * i;
			canvas.drawLine(0, y, width, y, paintLine);
		}

		// Seven vertical lines mark each day column's left edge, for example x = 40, 140, ..., 640
		// for offset 40 and width 100; no line is drawn at the right edge of 740.
		for (int i = 0; i < 7; i++) {
			int x = DrawInfo.week_xoffset + DrawInfo.week_grid_width * i;
			canvas.drawLine(x, 0, x, height, paintLine);
		}
	}
}
