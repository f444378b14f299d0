/*
 * Draws the divider lines of the week title bar. The view measures itself to DrawInfo's screen
 * width and a fixed 60 px height, rebuilds its lines on each size change and draws them with one
 * paint. The lines are a separator at the left edge of each of the seven day columns plus one line
 * under the whole row.
 */
package com.caldara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caldara.util.DrawInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一周标题
 */
public class CourseWeekTitle extends View {

	private final Paint paint = new Paint();

	private int paintColor = 0xffc9c9c9;

	// 设置一星期课程的小格子直线line
	private List<Line> lines = new ArrayList<Line>();

	public CourseWeekTitle(Context context) {
		super(context);
		paint.setColor(paintColor);
	}
	
	public CourseWeekTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(paintColor);
	}

	public CourseWeekTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(paintColor);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// 设置本视图的宽和高。必须调用的方法。
		int thewidth = DrawInfo.sys_width ;
		int theheight = 60;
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
		// The colour is set again on every draw, so the paint always draws in paintColor
		// regardless of earlier changes.
		paint.setColor(paintColor);
		for (Line line : lines) {
			canvas.drawLine(line.xStart, line.yStart, line.xStop, line.yStop, paint);
		}
	}

	private void createLines() {
		lines.clear();

		int xOffset = DrawInfo.week_xoffset;

		int width = DrawInfo.week_grid_width;
		int height = DrawInfo.week_title_height;

		int maxX = 7;

		// For i = 0 to 6, one line is drawn at each day column's left edge, for example x = 40,
		// 140, ..., 640 for offset 40 and width 100, running the full title height.
		for (int i = 0; i < maxX; i ++) {
			lines.add(new Line(xOffset + i * width, 0, xOffset + i * width, height));
		}
		// The bottom line runs from the left edge to the end of the seventh column.
		lines.add(new Line(0, height, xOffset + maxX * width, height-1));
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
