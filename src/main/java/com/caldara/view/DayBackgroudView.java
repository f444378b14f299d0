/*
 * Paints the background of the day timetable: a shaded time column on the left, a vertical
 * separator at its right edge with hour ticks, and a line across each hourly row. Both line lists
 * are rebuilt in onSizeChanged, createLines for the separator and ticks and drawBackLine for the
 * row lines. onDraw fills the column and then draws both lists. The view measures to the screen
 * width by 24 rows of day_grid_height.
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
 * 设置一天背景的左边和背景的宽和高
 */
public class DayBackgroudView extends View {

	private final Paint paint = new Paint();

	private final Paint paintRect = new Paint();
	private final Paint paintRectLine = new Paint();

	// 左侧刻度线和背景横线
	private List<Line> lines = new ArrayList<Line>();
	private List<Line> longlines = new ArrayList<Line>();

	public DayBackgroudView(Context context) {
		super(context);
		init();
	}

	public DayBackgroudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DayBackgroudView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		paint.setColor(0xffdedede);
		// Row lines get their own paint, separate from the separator and ticks.
		paintRectLine.setColor(0x4fdedede);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		paintRect.setColor(0xffEEEEEE);

		canvas.drawRect(0, 0, DrawInfo.day_left_width, DrawInfo.day_grid_height*24, paintRect);

		drawTimeLines(canvas);
	}

	private void drawTimeLines(final Canvas canvas) {
		for (Line line : lines) {
			canvas.drawLine(line.xStart, line.yStart, line.xStop, line.yStop, paint);
		}
		for (Line line : longlines) {
			canvas.drawLine(line.xStart, line.yStart, line.xStop, line.yStop, paintRectLine);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// 设置本视图的宽和高。必须调用的方法。
		int theheight = DrawInfo.day_grid_height * 24;
		setMeasuredDimension(DrawInfo.sys_width, theheight);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		createLines();
		drawBackLine();
	}

	private void createLines() {
		lines.clear();

		lines.add(new Line(DrawInfo.day_left_width, 0, DrawInfo.day_left_width, DrawInfo.day_grid_height * 24));

		// i from 1 to 25 gives 25 ticks, one at each multiple of day_grid_height.
		for (int i = 1; i <= 25; i++) {
			int cury = i * DrawInfo.day_grid_height;
			// Each tick runs leftward from the separator for day_grid_height pixels, so its length
			// follows the row height.
			lines.add(new Line(DrawInfo.day_left_width - DrawInfo.day_grid_height, cury, DrawInfo.day_left_width, cury));
		}
	}
	
	/**
	 * This method is public, but it only refills longlines; the view must be invalidated for the
	 * change to appear.
	 */
	public void drawBackLine(){
		longlines.clear();
		for (int i=0; i <= 24; i++) {
				// Row lines start one pixel right of the separator at day_left_width and span one
				// day_grid_width.
				int left = DrawInfo.day_left_width + 1;
				int top = DrawInfo.day_grid_height * i;
				int thewidth = DrawInfo.day_grid_width * 1;
				// This check stops the loop at i = 24, leaving 24 lines at the row tops. For
				// example, with a row height of 60 the last line is at 1380, and 1440 breaks. With
				// a row height of 0 the first top already meets the limit, so no lines are made.
				if (top >= DrawInfo.day_grid_height*24)
					break;
				longlines.add(new Line(left, top, left + thewidth, top));
		}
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
