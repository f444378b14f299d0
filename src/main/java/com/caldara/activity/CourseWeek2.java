/*
 * Shows another user's weekly timetable. onCreate builds a grid of 7 day columns and 24 hour rows
 * around a WeekDraw canvas. With a positive "uid" extra, checkCourse starts UpdateThread to fetch
 * that user's courses and schedules. UpdateThread posts the raw reply to UpdateScheduleHandler,
 * which checks the reply code and hands parsing to a second worker thread. That worker fills the
 * static scheduleCourseList from the "schedules" and "courses" arrays, keeping only courses whose
 * period contains the term week, and calls weekDraw.drawAllViews with the list. The hour column
 * and day header are registered with the grid's scroll views, and the first onStart scrolls toward
 * the current hour.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.R;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.db.DBSettings;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyCourseUtil;
import com.caldara.util.VAR;
import com.caldara.view.SyncHorizontalScrollView;
import com.caldara.view.SyncScrollView;
import com.caldara.view.WeekDraw;
import com.caldara.view.WeekItemView;
import com.caldara.web.IsSyncApi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseWeek2 extends BaseActivity {
	/**
	 * Created in checkCourse and dismissed in the handler's finally block, so it closes whatever
	 * the reply holds.
	 */
	private FlippingLoadingDialog dialog ;

	/**
	 * ARGB colours: hour-label text here, then the day-header background, the hour-column
	 * background and the whole table's background below.
	 */
	private int weekTimeColor = 0xffffffff ;
	private int weekTimeTopBack = 0xffc9cdd0 ;
	private int weekTimeBackColor = 0x5fc6cbcf ;
	private int weekBackColor = 0xffeaeef2 ;
	
	View courseweek=null ;
	SyncScrollView yScroll = null ;
	SyncHorizontalScrollView xScroll = null ;
	WeekDraw weekDraw = null ;
	/**
	 * Parsed server reply; written by the handler on the main thread and then read by the worker
	 * thread that handler starts.
	 */
	private JSONObject regReturnData = null ;
	UpdateScheduleHandler updateHandler  = null;
	String lastSetData = "" ;
	
	/**
	 * Static, so it is shared by every instance and exposed through getScheduleCourseList; it is
	 * cleared before each refill and again in onDestroy.
	 */
	private static List<MyScheduleCourseMixBean> scheduleCourseList = new ArrayList<MyScheduleCourseMixBean>() ;
	
	List<WeekItemView> weekItems = new ArrayList<WeekItemView>() ;
	/**
	 * Day-of-week index from Common.getCurWeekItem, with Monday as 1 as in initWeekList; onStart
	 * scrolls right when it is above 5.
	 */
	private int weekitem = 0 ;

	/**
	 * Limits the automatic scrolling to the first onStart, so returning to the activity keeps the
	 * user's scroll position.
	 */
	private boolean startonce = true ;

	private int this_user_uid = 0 ;
	
	/**
	 * Term week set by the worker from DBSettings; it stays 0 until then, and onStart sends no
	 * title while it is 0.
	 */
	private int thisweek = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
		setContentView(R.layout.course_content);
		addActToGroup("logined",this);
	
		LinearLayout curcontent = (LinearLayout) findViewById(R.id.content);
		// Must run before onStart, which uses the yScroll and xScroll fields this call assigns.
		courseweek = courseTableInit();
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		curcontent.addView(courseweek, layout_params);
		
		try{
			this_user_uid = getIntent().getIntExtra("uid", 0);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// A missing extra yields the default 0, so nothing is fetched and only an error tip is
		// shown.
		if(this_user_uid<=0)
		{
			Common.tip(this,  "系统异常,请稍候重试") ;
		}else{
			checkCourse();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		weekitem = Common.getCurWeekItem();
		// The header title is set by local broadcast, so it is re-sent on each start once a week
		// number is known.
		if (thisweek != 0) {
			Intent cur = new Intent("com.caldara.ACTION_SET_TOP_TITLE_OTHER_USER");
			cur.putExtra("title", Common.getCurWeekStr(thisweek));
			LocalBroadcastManager.getInstance(this).sendBroadcast(cur);
		}

		if(startonce)
		{
			startonce = false;
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Puts the row for hour-5 at the top. At 14:00 with 60 px rows the offset is 9 × 60 =
			// 540 px; before 05:00 the value is negative.
			final int height = DrawInfo.week_grid_height * (hour - 5);
			// post queues the scroll behind the pending layout pass, so the view has its content
			// height when smoothScrollTo runs.
			yScroll.post(new Runnable() {  
	            public void run() {  
	                yScroll.smoothScrollTo(0, height);  
	            }  
	        });

			// For day 6 or 7 the grid is shifted right by seven column widths so the weekend
			// columns come into view.
			if (weekitem > 5) {
				xScroll.post(new Runnable() {
					public void run() {
						xScroll.smoothScrollTo(
								DrawInfo.week_grid_width * 7, 0);
					}
				});
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static list stops a later instance from starting with this user's entries.
		scheduleCourseList.clear();
	}
	
	public static List<MyScheduleCourseMixBean> getScheduleCourseList()
	{
		return scheduleCourseList ;
	}

	/**
	 * Index of the hour row at the top of the visible grid; scrollY 545 with 60 px rows gives 9.
	 */
	public int getClock()
	{
		return yScroll.getScrollY() / DrawInfo.week_grid_height ;
	}
	
	/**
	 * The handler is created here on the main thread before the thread starts, because
	 * UpdateThread sends to updateHandler and a Handler delivers on the thread that created it.
	 */
	public void checkCourse()
	{
		dialog = new FlippingLoadingDialog(this, "更新日程/课程设置...") ;
		updateHandler  = new UpdateScheduleHandler();
		Log.i(VAR.LEVEL_INFO,"Update Schedule From Server");
		new UpdateThread().start();
		dialog.show();
	}
	
	/**
	 * Besides returning the inflated table, this assigns weekDraw, xScroll and yScroll, which
	 * later methods rely on.
	 */
	public View courseTableInit() {
		// Draw course table Now
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		weekitem = Common.getCurWeekItem();
		weekDraw = new WeekDraw(this,this, weekitem);
		weekDraw.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		courseweek = inflater.inflate(R.layout.course_week, null);

		courseweek.setBackgroundColor(weekBackColor);

		xScroll = (SyncHorizontalScrollView) courseweek
				.findViewById(R.id.hsv);
		yScroll = (SyncScrollView) courseweek.findViewById(R.id.scv);
		xScroll.addView(weekDraw);
		
		SyncScrollView weektime = (SyncScrollView) courseweek
				.findViewById(R.id.weektime);
		// Each pair is registered in both directions: the grid with the hour column vertically,
		// and the grid with the day header horizontally.
		yScroll.setScrollView(weektime);
		weektime.setScrollView(yScroll);

		SyncHorizontalScrollView weeklist = (SyncHorizontalScrollView) courseweek
				.findViewById(R.id.weeklist);
		weeklist.setScrollView(xScroll);
		xScroll.setScrollView(weeklist);

		
		RelativeLayout weektimecontainer = (RelativeLayout) courseweek
				.findViewById(R.id.weektimecontainer);
		weektimecontainer.setBackgroundColor(weekTimeBackColor);
		initWeekTime(weektimecontainer);
		
		RelativeLayout weeklistcontainer = (RelativeLayout) courseweek
				.findViewById(R.id.weeklistcontainer);
		weeklistcontainer.setBackgroundColor(weekTimeTopBack);
		initWeekList(weeklistcontainer);

		RelativeLayout.LayoutParams scv_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT) ;
		scv_layout_params.setMargins(0, 0, 0, 0);
		yScroll.setLayoutParams(scv_layout_params);
		
		// setOverScrollMode is looked up by reflection so older platforms still run
		try {
			Method method = SyncScrollView.class.getMethod(
					"setOverScrollMode", new Class<?>[] { int.class });
			method.invoke(yScroll, View.OVER_SCROLL_NEVER);
			method.invoke(weektime, View.OVER_SCROLL_NEVER);
			
		} catch (Exception e) {
			// On failure the default over-scroll mode stays and only a log line is written.
			Log.e("debug", "find method fail");
		}
		
		RelativeLayout.LayoutParams weektime_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		weektime_layout_params.setMargins(0, 0, 0, 0);
		weektime.setLayoutParams(weektime_layout_params);
		
		

		weektime.setVerticalFadingEdgeEnabled(false);
		
		return courseweek;
	}
	

	/**
	 * Only reaches the seven header cells after initWeekList has filled weekItems; before that the
	 * loop does nothing.
	 */
	public void setWeekItemsListener(View.OnTouchListener listener) {
		for (WeekItemView one : weekItems) {
			one.setOnTouchListener(listener) ;
		}
	}

	private void initWeekList(RelativeLayout weeklistcontainer)
	{
		// Day labels run from Monday first; column j shows day j+1.
		String weekString[] = new String[] { "一", "二", "三", "四", "五", "六", "日" };
		weekItems.clear() ;
		for (Integer j = 0; j < 7; ++j) {
			int weekitem = j+1 ;
			WeekItemView curview = new WeekItemView(this);
			curview.setWeekitem(weekitem) ;
			curview.setText(weekString[j]);
			// Unit 0 means raw pixels; the text is a quarter of the column width, so 100 px
			// columns give 25 px text.
			curview.setTextSize(0, (int) Math.floor(DrawInfo.week_grid_width/4));
			curview.setGravity(Gravity.CENTER);
			curview.setTextColor(0xff000000);
			
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					DrawInfo.week_grid_width,
					DrawInfo.week_title_height);
			// Columns start after the hour column: with week_xoffset 40 and width 100, column 2
			// begins at 240.
			int left = DrawInfo.week_xoffset
					+ DrawInfo.week_grid_width * j;

						layout_params.setMargins(left, 0, 0, 0);
			curview.setLayoutParams(layout_params);
			
			// A 1 px wide drawable as tall as the header draws a divider on the left of each cell.
			Drawable leftDrawable = getResources().getDrawable(R.drawable.shape_line) ;
			leftDrawable.setBounds(0, 0, 1, DrawInfo.week_title_height);
			curview.setCompoundDrawables(leftDrawable, null, null, null);
			
			weekItems.add(curview) ;
			weeklistcontainer.addView(curview);
		}
	}
	
	private void initWeekTime(RelativeLayout weektimecontainer)
	{
		// Rows are labelled 1 to 24. Row i sits at title height + i × grid height, so with a 50 px
		// title and 60 px rows, row 3 starts at 230 and the first row clears the day header.
		for (Integer i = 0; i < 24; ++i) {
			TextView curview = new TextView(this);
			curview.setText(String.valueOf(i + 1));
			curview.setGravity(Gravity.CENTER);
			curview.setTextColor(weekTimeColor);
			curview.setTextSize(0, (int) Math.floor(DrawInfo.week_grid_width/4));
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					DrawInfo.week_xoffset, DrawInfo.week_grid_height);
			int top = +DrawInfo.week_grid_height * i
					+ DrawInfo.week_title_height;
			layout_params.setMargins(0, top, 0, 0);
			curview.setLayoutParams(layout_params);
			weektimecontainer.addView(curview);
		}
	}
	
	/**
	 * Created in checkCourse on the main thread, so handleMessage runs there and may show tips and
	 * dismiss the dialog.
	 */
	@SuppressLint("HandlerLeak")
	class UpdateScheduleHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Integer retCode = 0 ;
			try
			{
				String reData = msg.getData().getString("reData");
				// When checkReturnData yields null, no tip is shown; the finally block only
				// dismisses the dialog.
				regReturnData = checkReturnData(reData);
				Log.i(VAR.LEVEL_INFO,"reData:" + reData);
				
				if(regReturnData!=null) {
					retCode = regReturnData.getInt("code");
					if (retCode == ErrorCode.ERROR_SUCCESS) {
						// Clearing first keeps a repeated reply from duplicating entries.
						scheduleCourseList.clear();
						
						// Parsing and drawing run on this extra thread, so handleMessage returns
						// at once and the dialog is dismissed before the list is filled.
						new Thread(new Runnable() {
							@Override
							public void run() {
								MyCourseUtil courseTimeSettings = null;
								try {
									JSONObject Json = regReturnData
											.getJSONObject("settings");
									// If the term lookup fails, thisweek keeps its previous value
									// and the title is still broadcast with it.
									try {
										thisweek = DBSettings
												.getTermWeekSettings(Json
														.getString("term"))[1];
									} catch (Exception e) {
									}

									Intent cur = new Intent("com.caldara.ACTION_SET_TOP_TITLE_OTHER_USER");
									cur.putExtra("title", Common.getCurWeekStr(thisweek));
									LocalBroadcastManager.getInstance(CourseWeek2.this).sendBroadcast(cur);

									String timeSettings = Json.getString("coursetime");
									courseTimeSettings = new MyCourseUtil(
											new JSONArray(timeSettings));
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									JSONArray data;
									int size;
									try {
										data = regReturnData.getJSONArray("schedules");
										size = data.length();
		
										// One schedule may expand into several mixed entries; a
										// null bean or null list is skipped.
										for (int i = 0; i < size; i++) {
											MyScheduleBean bean = new MyScheduleBean(CourseWeek2.this);
											bean = bean.fromJson(data.getJSONObject(i));
											if (bean != null) {
												List<MyScheduleCourseMixBean> mixbeanlist = MyScheduleCourseMixBean
														.fromSchedule(bean);
												if (mixbeanlist!=null) {
													scheduleCourseList.addAll(mixbeanlist);
												}
											}
										}
									} catch (Exception e) {
										// An exception here stops the remaining schedules, but
										// courses are still read in the next block.
										e.printStackTrace();
									}
									
									try {
										data = regReturnData.getJSONArray("courses");
										size = data.length();
									
										for (int i = 0; i < data.length(); i++) {
											MyCourseBean bean = new MyCourseBean(CourseWeek2.this);
											bean.fromJson(data.getJSONObject(i));
											if (bean != null) {
												// Only courses whose period includes thisweek are
												// added, so the week set above decides which courses
												// appear.
												if (bean.periodContains(thisweek)) {
													MyScheduleCourseMixBean mixbean = MyScheduleCourseMixBean
															.fromCourse(bean,
																	courseTimeSettings);
													if (mixbean != null) {
														scheduleCourseList
																.add(mixbean);
													}
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Looper.loop() does not return until the looper quits, so a
									// quit is queued after drawing and the thread ends once the
									// messages queued before it have run.
									if (scheduleCourseList.size() > 0) {
										Looper.prepare();
										weekDraw.drawAllViews(scheduleCourseList,
												CourseGroup.ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE);
										new Handler().post(new Runnable() {
											@Override
											public void run() {
												Looper.myLooper().quit();
											}
										});
										Looper.loop();
									}									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						// A non-success code shows the message ErrorCode maps it to.
						Common.tip(CourseWeek2.this, ErrorCode.GetErrorMsg(retCode));
					}
				}
			}catch (JSONException e) {
				Common.tip(CourseWeek2.this, "数据异常",Toast.LENGTH_SHORT);
				e.printStackTrace();
			}catch (Exception e) {
				Common.tip(CourseWeek2.this, "数据异常",Toast.LENGTH_SHORT);
				e.printStackTrace();
			}finally{
				// Runs on every path, including a null or unparsable reply.
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Makes the network call off the main thread and passes its string, possibly null, under
	 * "reData", the key handleMessage reads.
	 */
	class UpdateThread extends Thread
	{
		@Override
		public void run()
		{
			String jsonStr = IsSyncApi.getCourseAndScheduleEx(this_user_uid,true);
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			// obtainMessage targets updateHandler, so checkCourse must assign the handler before
			// starting this thread.
			Message msg = updateHandler.obtainMessage() ;
			msg.setData(data);
			updateHandler.sendMessage(msg);
		}
	}
}
