/*
 * Lays out a week timetable as absolutely positioned children of a RelativeLayout: a
 * CourseWeekGrid background, an optional highlight for one weekday, and one WeekEntryView per item
 * placed by margins. The constructor builds the fixed layers once. drawAllViews computes each
 * item's overlap on the calling thread, then posts to the main looper a step that removes the
 * views tracked in viewList and adds fresh ones. Every size comes from DrawInfo, so the grid, the
 * highlight, onMeasure and the entries line up only because they all read the same DrawInfo
 * fields.
 */
package com.caldara.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.activity.CourseGroup;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.UserInfoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 周课表：背景格子、当天一列的高亮，以及每个课程/日程一块，按星期放在列里、按开始和结束时间(分钟)放在行里。
 * 左边的时间栏和顶部的星期栏由 CourseWeek 叠在上面，所以这里的内容从 week_xoffset、week_title_height 开始。
 * drawAllViews 可以在工作线程调用，视图的增删在界面线程完成。
 */
public class WeekDraw extends RelativeLayout {
	private Activity activity;
	/**
	 * Bound to the main looper, so drawAllViews can run on any thread and still change views on
	 * the UI thread.
	 */
	private Handler uihandler;
	/**
	 * Holds only entry views, never the grid or the highlight, so a redraw leaves those two layers
	 * in place.
	 */
	private List<View> viewList = new ArrayList<View>();

	public WeekDraw(Context context, Activity activity, int weekitem) {
		super(context);
		this.activity = activity;
		uihandler = new Handler(Looper.getMainLooper());

		CourseWeekGrid grid = new CourseWeekGrid(context);
		RelativeLayout.LayoutParams grid_params = new RelativeLayout.LayoutParams(
				DrawInfo.week_xoffset + DrawInfo.week_grid_width * 7, DrawInfo.week_grid_height * 24);
		grid_params.setMargins(0, DrawInfo.week_title_height, 0, 0);
		grid.setLayoutParams(grid_params);
		addView(grid);

		// 当天的一列
		if (weekitem >= 1 && weekitem <= 7) {
			View today = new View(context);
			today.setBackgroundColor(0x30bae3f9);
			RelativeLayout.LayoutParams today_params = new RelativeLayout.LayoutParams(
					DrawInfo.week_grid_width, DrawInfo.week_grid_height * 24);
			today_params.setMargins(DrawInfo.week_xoffset + DrawInfo.week_grid_width * (weekitem - 1),
					DrawInfo.week_title_height, 0, 0);
			today.setLayoutParams(today_params);
			addView(today);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's specs are overridden with the full title bar plus 24 rows and 7 columns, so
		// an enclosing scroll container can reach every hour.
		setMeasuredDimension(DrawInfo.week_xoffset + DrawInfo.week_grid_width * 7,
				DrawInfo.week_title_height + DrawInfo.week_grid_height * 24);
	}

	/**
	 * 重画全部课程和日程。同一天里时间重叠的，后开始的一块 overlap 加一(日视图也按它错开)。
	 * action 为 CourseGroup.ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE 时点击发送查看别人课表的广播。
	 */
	public synchronized void drawAllViews(List<MyScheduleCourseMixBean> scheduleCourseList, final int action) {
		// The copy shields the posted step from later changes to the caller's list. The beans
		// themselves are shared, so overlap is written onto the caller's objects.
		final List<MyScheduleCourseMixBean> list = new ArrayList<MyScheduleCourseMixBean>(scheduleCourseList);
		for (int week = 1; week <= 7; week++) {
			List<MyScheduleCourseMixBean> day = UserInfoManager.getListOfWeek(week, list);
			Collections.sort(day, new Comparator<MyScheduleCourseMixBean>() {
				@Override
				public int compare(MyScheduleCourseMixBean a, MyScheduleCourseMixBean b) {
					return a.starttime - b.starttime;
				}
			});
			// overlap counts the earlier-starting items of the same day that end after this one
			// starts. With A 480–570, B 500–560 and C 550–600, A gets 0 and B gets 1. C gets 2,
			// because A and B both end after 550.
			for (int i = 0; i < day.size(); i++) {
				MyScheduleCourseMixBean one = day.get(i);
				one.overlap = 0;
				for (int j = 0; j < i; j++) {
					if (day.get(j).endtime > one.starttime) {
						one.overlap++;
					}
				}
			}
		}
		// Each call posts its step from inside this synchronized method, so the steps reach the
		// main thread in call order and each one clears the views of the previous one.
		uihandler.post(new Runnable() {
			@Override
			public void run() {
				for (View one : viewList) {
					removeView(one);
				}
				viewList.clear();
				for (MyScheduleCourseMixBean one : list) {
					if (one.week < 1 || one.week > 7) {
						continue;
					}
					// Each overlap level moves the block right and down by an eighth of a column
					// and narrows it by the same amount. Overlap 2 with a column of 80 gives shift
					// 20 and width 60.
					int shift = one.overlap * DrawInfo.week_grid_width / 8;
					int width = DrawInfo.week_grid_width - shift;
					// Minutes divided by 60 scale to rows: 90 minutes with week_grid_height 60
					// gives a height of 90.
					int height = (int) (DrawInfo.week_grid_height * (one.endtime - one.starttime) / 60.0);
					int curx = DrawInfo.week_xoffset + DrawInfo.week_grid_width * (one.week - 1) + shift;
					// starttime 480 lands 480 / 60.0 - 1 = 7 rows below the title bar, plus the
					// overlap shift.
					int cury = DrawInfo.week_title_height
							+ (int) (DrawInfo.week_grid_height * (one.starttime / 60.0 - 1)) + shift;
					WeekEntryView curview = new WeekEntryView(getContext(), one, action);
					RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(width, height);
					layout_params.setMargins(curx, cury, 0, 0);
					curview.setLayoutParams(layout_params);
					viewList.add(curview);
					addView(curview);
				}
			}
		});
	}

	/**
	 * 一块课程或日程：名称和地点，点击时广播该项，由 CourseGroup 打开 3D 卡片
	 */
	private class WeekEntryView extends TextView {
		private MyScheduleCourseMixBean bean;
		private int action;

		WeekEntryView(Context context, MyScheduleCourseMixBean bean, int action) {
			super(context);
			this.bean = bean;
			this.action = action;
			String place = "";
			int color = 0;
			// Place and color come from the wrapped course or schedule bean. Any other type keeps
			// an empty place and color 0.
			if (bean.bean instanceof MyCourseBean) {
				place = ((MyCourseBean) bean.bean).place;
				color = ((MyCourseBean) bean.bean).color;
			} else if (bean.bean instanceof MyScheduleBean) {
				place = ((MyScheduleBean) bean.bean).place;
				color = ((MyScheduleBean) bean.bean).color;
			}
			// A null or empty place shows the name alone; otherwise the text is name@place.
			setText(place == null || place.length() == 0 ? bean.name : bean.name + "@" + place);
			setTextColor(Color.WHITE);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, DrawInfo.week_grid_width / 6);
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			setPadding(2, 2, 2, 2);
			setClickable(true);
			// Without a color mapping the block keeps no background drawable.
			if (Common.getColorMap(color) != null) {
				setBackgroundResource(Common.getColorMap(color).drawable_corner_round);
			}
		}

		@Override
		public boolean performClick() {
			// The action depends on whether another user's timetable is shown. setPackage limits
			// the intent to this app, and it goes out through LocalBroadcastManager.
			// super.performClick still runs any attached click listener.
			Intent cur;
			if (action == CourseGroup.ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE)
				cur = new Intent("com.caldara.ACTION_SHOW_3D_DIALOG_OTHER_USER");
			else
				cur = new Intent("com.caldara.ACTION_SHOW_3D_DIALOG");
			cur.putExtra("bean", bean);
			cur.setPackage(activity.getPackageName());
			LocalBroadcastManager.getInstance(activity).sendBroadcast(cur);
			return super.performClick();
		}
	}
}
