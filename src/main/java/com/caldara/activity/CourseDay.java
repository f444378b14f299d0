/*
 * Shows one day's timetable. It builds a scroll view that holds a DayDraw canvas, draws the course
 * list into that canvas on a worker thread, and scrolls the list to a chosen row. onCreate
 * inflates the view through dayCourseInit, which must run before initDayView or onStart, because
 * both use courselist and dayDraw. initDayView picks the week, redraws and scrolls to a given row.
 * The first onStart instead scrolls to two hours before the current time. The action extra decides
 * whether the other-user list or the mixed bean list is drawn.
 */
package com.caldara.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.UserInfoManager;
import com.caldara.view.DayDraw;
import com.caldara.view.SyncScrollView;

import java.lang.reflect.Method;
import java.util.Calendar;

public class CourseDay extends BaseActivity{
	
	/**
	 * These request codes are 1 and 2; the second is derived from the first so the two stay
	 * distinct.
	 */
	public static final int addCourse_request_Code = 1;
	public static final int courseDetail_request_Code = addCourse_request_Code + 1;
	private SyncScrollView courselist;
	DayDraw dayDraw = null;
	CourseWeek.UpdateScheduleHandler updateHandler = null;
	/**
	 * The week drawn. It starts at 1 until initDayView sets it.
	 */
	int weekitem = 1;
	private boolean loadonce = false;
	private int action = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_content);
		BaseActivity.addActToGroup("logined", this);
		try {
			action = getIntent().getIntExtra("action", 0);
		} catch (Exception e) {
		}
		LinearLayout curcontent = (LinearLayout) this.findViewById(R.id.content);
		// The flag makes onStart do its initial scroll once, right after this creation.
		loadonce = true;
		View b = dayCourseInit();
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		curcontent.addView(b, layout_params);
	}
	
	public int getWeekItem()
	{
		return weekitem;
	}
	
	/**
	 * A week of 0 means the current week from Common, -1 keeps the stored week, and any other
	 * value is taken as given. The scroll offset is clock rows of the grid: with a grid height of
	 * 60 and clock 8, the list scrolls to 480.
	 */
	public void initDayView(int week, int clock)
	{
		if(week == 0)
			weekitem = Common.getCurWeekItem();
		else if(week != -1)
			weekitem = week;
		
		drawAllViewsThread();
		final int height = DrawInfo.day_grid_height * clock;
		// Posting defers the scroll until the view has been laid out, so the offset is applied to
		// measured content.
		courselist.post(new Runnable() {
			@Override
			public void run() {
				courselist.smoothScrollTo(0, height);
			}
		});
	}
	
	private void drawAllViewsThread()
	{
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare lets Handlers be created on this worker thread. Looper.loop then
				// returns at once, as the looper is quit before it, so the thread ends after drawing.
				Looper.prepare();
				// The other-user action draws the list from CourseWeek2 instead of the mixed bean list.
				if(action == CourseGroup.ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
					dayDraw.drawAllViews(weekitem, CourseWeek2.getScheduleCourseList(), action);
				}else{
					dayDraw.drawAllViews(weekitem,  UserInfoManager.getMixBeanList(), action);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		t.start();
	}
	
	public View dayCourseInit()
	{
		LayoutInflater inflater = (LayoutInflater) 
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dayshowview = inflater.inflate(R.layout.day_show_view, null);
		RelativeLayout container = (RelativeLayout) dayshowview.findViewById(R.id.container);
		
		courselist = (SyncScrollView) dayshowview.findViewById(R.id.courselist);
		//这代码是用来关闭滚动时无限滚
 		try
		{
			Method method = SyncScrollView.class.getMethod("setOverScrollMode", int.class); 
			method.invoke(courselist,2);//值为2时不显示 , 1时在内容不足时显示,0时显示
		}
		catch(Exception ex)
		{
			Log.e("debug", "find method fail");
		}
		dayDraw = new DayDraw(this);
		RelativeLayout.LayoutParams b_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		b_layout_params.setMargins(0, 0, 0, 0);
		dayDraw.setLayoutParams(b_layout_params);
		container.addView(dayDraw);
		return dayshowview;
	}
	
	protected void onStart() {
		super.onStart();
		if(loadonce){
			//首次启动时滚动到当前时间前两小时
			loadonce = false;
			// At 14:xx the hour becomes 12, so the list scrolls 12 grid heights down.
			final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)-2;
			final int height = DrawInfo.day_grid_height * hour;
			courselist.post(new Runnable() {
				@Override
				public void run() {
					courselist.smoothScrollTo(0, height);
				}
			});
		}
	}
	
	
}
