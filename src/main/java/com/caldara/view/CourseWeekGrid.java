/*
 * Draws the light grid behind the week timetable. The view measures itself to the seven-day by
 * 24-row area from DrawInfo, rebuilds its line list whenever its size changes, and draws that list
 * with one shared paint on each pass. Lines fall only on every other column boundary and every
 * other row boundary, so the grid marks two-column by two-row blocks.
 */
package com.caldara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.caldara.util.DrawInfo;
import com.caldara.util.VAR;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一周背景课表
 */
public class CourseWeekGrid extends View {

	/**
	 * 画笔，因为所有直线使用同一个画笔，故只要一个画笔
	 */
	private final Paint paint = new Paint();
	private int paintColor = 0xfff2f2f2;

	// 设置一星期课程的小格子直线line
	private List<Line> lines = new ArrayList<Line>();

	public CourseWeekGrid(final Context context) {
		super(context);
		paint.setColor(paintColor);
	}

	public CourseWeekGrid(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(paintColor);
	}

	public CourseWeekGrid(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(paintColor);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// 设置本视图的宽和高。必须调用的方法。
		int thewidth = DrawInfo.week_xoffset + DrawInfo.week_grid_width * 7;
		int theheight = DrawInfo.week_grid_height * 24;
		setMeasuredDimension(thewidth, theheight);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		drawGridLines(canvas);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		createLines();
	}

	private void drawGridLines(final Canvas canvas) {
		Iterator<Line> iterator = lines.iterator();
		while (iterator.hasNext()) {
			Line line = iterator.next();
			canvas.drawLine(line.xStart, line.yStart, line.xStop, line.yStop, paint);
		}
	}

	private void createLines() {
		lines.clear();

		int xOffset = DrawInfo.week_xoffset;
		int yOffset = DrawInfo.week_yoffset;

		int width = DrawInfo.week_grid_width;
		int height = DrawInfo.week_grid_height;

		int maxX = 7;
		int maxY = 24;
		int line_x = 0, line_y = 0;
		// i = 1, 3, 5, 7 gives four vertical lines, for example x = 140, 340, 540, 740 for offset
		// 40 and width 100, each spanning all 24 rows.
		for (int i = 1; i <= maxX; i = i + 2) {
			lines.add(new Line(xOffset + i * width, yOffset, 
					xOffset + i * width, yOffset + maxY * height ));
			line_x++;
		}
		// i = 2, 4, ..., 24 gives twelve horizontal lines, each running from x = 0 across the time
		// column and all seven days.
		for (int i = 2; i <= maxY; i = i + 2) {
			lines.add(new Line(0, yOffset + i * height, 
					xOffset + maxX * width, yOffset + i * height));
			line_y++;
		}
		// The logged counts are always 4 and 12, because both loop bounds are fixed.
		Log.i(VAR.LEVEL_INFO, "maxX:" + maxX + "maxY:" + maxY + "line_x:" + line_x + "line_y:" + line_y);
	}

	/**
	 * 一个内部类，用来存放直线的起始、终止座标。
	 */
	class Line {
		float xStart;
		float yStart;
		float xStop;
		float yStop;

		public Line(final float xStart, final float yStart, final float xStop, final float yStop) {
			this.xStart = xStart;
			this.yStart = yStart;
			this.xStop = xStop;
			this.yStop = yStop;
		}
	}
}
