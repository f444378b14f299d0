/*
 * Builds a scrollable weekly timetable: a row of seven weekday headers, a column of 24 hour
 * labels, and a WeekDraw canvas inside paired scroll views that follow each other. Schedules and
 * courses are merged into the shared mix list held by UserInfoManager, either from the local
 * database (on resume and on the local refresh broadcast) or from the server (on first start and
 * on the network refresh broadcast), and the list is then passed to WeekDraw. Each rebuild runs on
 * its own worker thread with a temporary Looper, and every edit of the shared list and course id
 * set happens under mixListLock. On the server path, UpdateThread fetches JSON and posts it to
 * UpdateScheduleHandler, which calls clearDb on both bean types, rebuilds the list on another
 * thread and redraws through drawWebViewThread.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.dialog.FristUserScheduleDialog;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;
import com.caldara.util.VAR;
import com.caldara.view.SyncHorizontalScrollView;
import com.caldara.view.SyncScrollView;
import com.caldara.view.WeekDraw;
import com.caldara.view.WeekItemView;
import com.caldara.web.IsSyncApi;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseWeek extends BaseActivity {
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so the field must still
	 * hold that same instance when the activity is destroyed.
	 */
	private NotificationReceiver notificationReceiver;
	
	/**
	 * All six colors are ARGB ints with alpha 0xff, so they are fully opaque; the Current variants
	 * mark today's weekday and the current hour, and onResume applies them again.
	 */
	private int weekTimeColor			= 0xff666666;	//课表侧栏时间文本颜色
	private int weekTimeBackColor		= 0xfff0f0f0;	//课表侧栏时间背景
	private int weekTimeBackColorCurrent= 0xffbae3f9;	//课表侧栏当前时间背景
	private int weekTimeItem 			= 0xff666666;	//课表周项文本颜色
	private int weekTimeItemBack 		= 0xfff0f0f0;	//课表周项背景
	private int weekTimeItemBackCurrent = 0xffbae3f9;	//课表周项当前周背景
	
    View courseweek					= null; // 整个课表
	SyncScrollView   	yScroll 	= null; // 主的纵向滚动视图
	SyncHorizontalScrollView xScroll = null; // 主的横向滚动视图
	WeekDraw    weekDraw 			= null;
	
	/**
	 * Parsed reply from the latest handleMessage; the rebuild thread started there reads the
	 * schedules and courses arrays from this field, not from a local copy.
	 */
	private JSONObject regReturnData = null;
	
    /**
     * Built in checkCourse before UpdateThread starts, because that thread reads this field to
     * post its result; a Handler binds to the looper of the thread that creates it.
     */
    UpdateScheduleHandler updateHandler = null;

    String lastSetData = "";

    /**
     * Filled by initWeekList (seven items) and initWeekTime (24 labels); onResume walks both lists
     * to move the highlight.
     */
    List<WeekItemView> weekItems = new LinkedList<WeekItemView>();
    List<TextView> timeItems = new LinkedList<TextView>();
    
    /**
     * Weekday number 1 to 7, matched against the items from initWeekList, where Monday is 1 and
     * Sunday is 7.
     */
    private int weekitem = 0; // 当前星期序号
    
    /**
     * Set at the end of onCreate, so getCourseWeekInstance returns null before any instance has
     * been created, and afterwards it returns the most recently created one.
     */
    private static CourseWeek courseWeek = null;
    
    /**
     * Makes the scroll to the current time and the server check happen only on the first onStart,
     * not each time the screen comes back to the front.
     */
    private boolean startonce = true; // 是否第一次启动

    /**
     * Static, so every worker thread of every instance uses the same lock around the
     * UserInfoManager collections.
     */
    private static final Object mixListLock = new Object(); // 共享课表列表的锁

	// 获取当前竖向滚动到的小时格序号
	public int getClock() {
		// Integer division gives the index of the topmost hour row; with a grid height of 100, a
		// scrollY of 250 gives 2.
		return yScroll.getScrollY()/DrawInfo.week_grid_height;
	}
    public static CourseWeek getCourseWeekInstance() {
    	return courseWeek;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_content);
		
    	addActToGroup("logined", this);
		
        LinearLayout curcontent = (LinearLayout)findViewById(R.id.content);
        
        // Must run before courseTableInit, because WeekDraw and initWeekList use weekitem to
        // highlight today.
        weekitem = Common.getCurWeekItem();
        
        courseweek = courseTableInit();
        
        android.widget.RelativeLayout.LayoutParams	layout_params;
    	layout_params	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	curcontent.addView(courseweek, layout_params);
    	
    	// Published only after the table views exist, so callers of getCourseWeekInstance find the
    	// scroll views already set.
    	courseWeek = this;
    	
    	registerMessageReceiver();
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (startonce) {
			startonce = false;
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Places the current hour a few rows below the top; at 14:00, hour minus 5 is 9, so
			// the target is 9 grid heights down, and before 05:00 the value is zero or negative.
			final int height = DrawInfo.week_grid_height * (hour - 5);
			// Posted to the view's queue so the scroll runs after the view has been laid out and
			// has a scroll range.
			yScroll.post(new Runnable() {
				@Override
				public void run() {
					yScroll.smoothScrollTo(0, height);
				}
			});
		    // On Saturday (6) or Sunday (7), scrolls right by seven column widths so the weekend
		    // columns are in view.
		    if (weekitem > 5 ) {
		    	xScroll.post(new Runnable() {
		    		@Override
		    		public void run() {
		    			xScroll.smoothScrollTo(DrawInfo.week_grid_width*7, 0);
		    		}
		    	});
		    }
			
			checkCourse();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so on first start the local rebuild and the
		// server fetch run at the same time; mixListLock keeps them from both editing the list at
		// once.
		refrushFromLocal();
		
		// Read again because the day or hour may have changed while the screen was in the
		// background; the loops below move the highlight without rebuilding the views.
		weekitem = Common.getCurWeekItem();
    	for (WeekItemView one : weekItems) {
			if (one.getWeekitem() == weekitem) {
				one.setBackgroundColor(weekTimeItemBackCurrent);
			}
			else {
				one.setBackgroundColor(weekTimeItemBack);
			}
		}
    	int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    	for (TextView one : timeItems) {
    		// The labels are always "1" to "24" as set by initWeekTime, so parseInt does not fail
    		// here; HOUR_OF_DAY is 0 to 23, so at midnight hour+24 picks label "24".
    		int time = Integer.parseInt(one.getText().toString());
			if (time == hour || time==hour+24) {
				one.setBackgroundColor(weekTimeBackColorCurrent);
			}
			else {
				one.setBackgroundColor(weekTimeBackColor);
			}
		}
	}
	// 刷新本地数据
	public void refrushFromLocal() {
		drawLocalViewThread();
	}
	// 检查网络更新
    public void checkCourse(){
    	// A fresh handler bound to the calling thread's looper; onStart and the receiver call this
    	// on the main thread, so handleMessage runs there.
    	updateHandler = new UpdateScheduleHandler();
		Log.i(VAR.LEVEL_INFO, "Update Schedule From Server");
		new UpdateThread().start();
    }
    public View courseTableInit() {
		// 此处用LayoutInflater 动态布局.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		weekDraw = new WeekDraw(this, this,weekitem);
		weekDraw.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		courseweek			= inflater.inflate(R.layout.course_week, null);
		xScroll  	= (SyncHorizontalScrollView) courseweek.findViewById(R.id.hsv);
		yScroll 	= (SyncScrollView) courseweek.findViewById(R.id.scv);

		/**
		 * 重点部分：增加画图的容器
		 */
		xScroll.addView(weekDraw);

		// 这个是左边时间滚动条视图的实现
		SyncScrollView weektime = (SyncScrollView) courseweek.findViewById(R.id.weektime);
		// Each pair is linked both ways: the time column follows vertical scrolling of the grid,
		// and the weekday header follows horizontal scrolling, and the reverse.
		yScroll.setScrollView(weektime);
		weektime.setScrollView(yScroll);
		
		// 这个是顶部星期列表的实现
		SyncHorizontalScrollView weeklist = (SyncHorizontalScrollView) courseweek.findViewById(R.id.weeklist);
		weeklist.setScrollView(xScroll);
		xScroll.setScrollView(weeklist);
		
		// 初始化课表星期列表
	    RelativeLayout weeklistcontainer = (RelativeLayout) courseweek.findViewById(R.id.weeklistcontainer);
	    initWeekList(weeklistcontainer);

	    // 初始化课表第一列时间
        RelativeLayout weektimecontainer = (RelativeLayout) courseweek.findViewById(R.id.weektimecontainer);
        weektimecontainer.setBackgroundColor(weekTimeBackColor);
        initWeekTime(weektimecontainer);
        
        // 设定位置
        RelativeLayout.LayoutParams scv_layout_params;
		scv_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scv_layout_params.setMargins(0, 0, 0, 0);
		yScroll.setLayoutParams(scv_layout_params);

		// 去除滚动时的阴影
		try {
			// Looked up by reflection; if the call fails it is only logged, and the default
			// over-scroll effect stays.
			Method method = SyncScrollView.class.getMethod("setOverScrollMode", int.class);
			method.invoke(yScroll, View.OVER_SCROLL_NEVER);
			method.invoke(weektime, View.OVER_SCROLL_NEVER);
		} catch (Exception e) {
			Log.e("debug", "find method fail");
		}

		// 设定位置
		RelativeLayout.LayoutParams weektime_layout_params;
		weektime_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		weektime_layout_params.setMargins(0, 0,0,0);
		weektime.setLayoutParams(weektime_layout_params);
		
		// 去除左侧时间栏的滚边
		weektime.setVerticalFadingEdgeEnabled(false);
		
		return courseweek;
	}
    public void setWeekItemsListener(View.OnTouchListener listerlistener) {
    	for (WeekItemView one : weekItems) {
			one.setOnTouchListener(listerlistener);
		}
    }
    // 创建周列表
    private void initWeekList(RelativeLayout weeklistcontainer) {
    	// Index j gives item j+1, so Monday is 1 and Sunday is 7, matching weekitem.
    	String[] weekString = {"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
    	WeekItemView curview;
    	int left;
    	
    	// Both the list and the container are emptied first, so a second call does not leave
    	// duplicate items.
    	weekItems.clear();
    	
    	weeklistcontainer.removeAllViews();
    	
    	for (Integer j = 0; j < 7 ; j++){
    		int item = j + 1 ;
    		
    		curview  = new WeekItemView(this);
    		
    		curview.setWeekitem(item);
    		
    		curview.setText(weekString[j]);
    		curview.setTextSize(Sys.getFontSize(DrawInfo.week_grid_width,  DrawInfo.week_title_height));
    		curview.setGravity(Gravity.CENTER);
    		curview.setTextColor(weekTimeItem);
    		
    		if (weekitem == item) {
    			curview.setBackgroundColor(weekTimeItemBackCurrent);
    		}
    		else {
    			curview.setBackgroundColor(weekTimeItemBack);
    		}
    		
    		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
    				DrawInfo.week_grid_width,DrawInfo.week_title_height);
    		// Each column starts after the time column; for Wednesday (j=2), left is week_xoffset
    		// plus two column widths.
    		left = DrawInfo.week_xoffset + DrawInfo.week_grid_width * j;
    		
            layout_params.setMargins(left,0, 0, 0);
            curview.setLayoutParams(layout_params);
            // Borders are drawn from line_color: a 1-pixel strip at the left, and a strip 5 pixels
            // high across the bottom of the header cell.
            Drawable drawable_l = getResources().getDrawable(R.color.line_color);
    		drawable_l.setBounds(0, 0, 1, DrawInfo.week_title_height);
            Drawable drawable_b = getResources().getDrawable(R.color.line_color);
    		drawable_b.setBounds(0, DrawInfo.week_title_height - 5, DrawInfo.week_grid_width, DrawInfo.week_title_height);
    		
    		curview.setCompoundDrawables(drawable_l, null, null, drawable_b);
    		
    		weekItems.add(curview);
    		
    		weeklistcontainer.addView(curview);
    	}
    }
    private void initWeekTime(RelativeLayout weektimecontainer) {
    	int top;
    	TextView curview;
    	
    	weektimecontainer.removeAllViews();
    	timeItems.clear();
    	
    	// Row i sits at title height plus (i-1) grid heights, so label "1" starts right under the
    	// header and label "24" is 23 rows lower.
    	for (Integer i = 1; i <= 24 ; i++){
    		curview  = new TextView(this);
    		
    		curview.setText(String.valueOf(i));
    		curview.setGravity(Gravity.CENTER);
    		curview.setTextColor(weekTimeColor);
    		curview.setTextSize(Sys.getFontSize(DrawInfo.week_xoffset, DrawInfo.week_grid_height));
    		
    		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
    				DrawInfo.week_xoffset,DrawInfo.week_grid_height);
            top 		= DrawInfo.week_grid_height * (i-1) + DrawInfo.week_title_height;
            layout_params.setMargins(0,top, 0, 0);
            curview.setLayoutParams(layout_params);
            // Uses the same rule as onResume: hour 0 highlights label 24.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (i == hour || i==hour+24) {
            	curview.setBackgroundColor(weekTimeBackColorCurrent);
            }
            else {
            	curview.setBackgroundColor(weekTimeBackColor);
            }
            Drawable drawable_t = getResources().getDrawable(R.color.line_color);
    		drawable_t.setBounds(0, 0, DrawInfo.week_title_height, 1);
    		curview.setCompoundDrawables(null, drawable_t, null, null);
    		
    		timeItems.add(curview);
    		
    		weektimecontainer.addView(curview);
    	}
    }
    /**
     * Runs on a new thread with its own Looper so a dialog can be shown from it; this thread
     * cannot enter mixListLock until the thread that started it (the handler's rebuild thread)
     * leaves its synchronized block.
     */
    public void drawWebViewThread(){
        new Thread(new Runnable(){
			@Override
			public void run() {
				Looper.prepare();
				
				boolean dialogShown = false;
				synchronized (mixListLock) {
				// An empty list after a server reload shows the first-use dialog on the parent
				// activity; dismissing it quits this thread's looper and ends the thread.
				if ( UserInfoManager.getMixBeanList().size() == 0) {
					FristUserScheduleDialog fristdialog = new FristUserScheduleDialog(CourseWeek.this.getParent());
					// The dialog's window runs on this looper, so it is quit when the dialog closes.
					fristdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Looper.myLooper().quit();
						}
					});
					fristdialog.show();
					dialogShown = true;
				}
				
				weekDraw.drawAllViews(UserInfoManager.getMixBeanList(), 0);
				}
				// The looper keeps running only while the dialog is open.
				if (!dialogShown) {
					postLooperQuit();
				}
				
				Looper.loop();
			}
        }).start();
    }
    // 展示本地的课表数据 不加载远程
    public void drawLocalViewThread(){
        new Thread(new Runnable(){
			@Override
			public void run() {
				Looper.prepare();
				
				// Read outside the lock so the database query does not block other threads waiting
				// on mixListLock.
				List<MyScheduleBean> scheduleList = databaseapi.getUserScheduleListLocal(getMyUid());
			               		
				synchronized (mixListLock) {
				// Both collections are cleared and rebuilt under one lock, so another thread never
				// sees a list that is only partly built.
				UserInfoManager.getMixBeanList().clear();
				UserInfoManager.getMySysCourseIdSet().clear();
				
				if (scheduleList != null && scheduleList.size() > 0 ) {
					for (MyScheduleBean one : scheduleList) {
        	    		List<MyScheduleCourseMixBean> mixbeanlist = MyScheduleCourseMixBean.fromSchedule(one);
        	    		if ( mixbeanlist != null ) {
        	    			UserInfoManager.getMixBeanList().addAll(mixbeanlist);
        	    		}
					}
				}
        	    int thisweek = 0;
        	    // Element 1 of the term-week settings is taken as the current week; if the
        	    // settings are null, the week falls back to 0.
        	    int s[] = UserInfoManager.getUserSettingInstance().getTermWeekSettings();
        	    if ( s != null ) {
        	    	thisweek = s[1];
        	    } else {
        	    	Log.w("_____warning_____", "获取本周失败");
        	    }
        	    // 获取课程数据
        	    List<MyCourseBean> courseList = databaseapi.getUserCourseListLocal(getMyUid());
        	    
        	    if (courseList != null && courseList.size() > 0 ) {
	        	    for (MyCourseBean one : courseList) {
	        	    	// Only courses whose period contains this week become mix entries, and
	        	    	// only their ids go into the course id set.
	        	    	if ( one.periodContains(thisweek)) {
			        	    MyScheduleCourseMixBean mixbean = MyScheduleCourseMixBean.fromCourse(one);
			        	    if ( mixbean != null ) {
			        		    UserInfoManager.getMixBeanList().add(mixbean);
			        			UserInfoManager.getMySysCourseIdSet().add(one.courseid);
			        	    }
	        	    	}
	            	}
        	    }
        	    weekDraw.drawAllViews(UserInfoManager.getMixBeanList(), 0);
				}
				// The quit is queued before loop starts, so loop handles anything posted while
				// drawing and then returns, ending the thread.
				postLooperQuit();
				Looper.loop();
			}
        }).start();
    }
    // 处理完已排队的消息后退出当前线程的消息循环
    private static void postLooperQuit() {
        // The caller's thread must already have called Looper.prepare; the quit runs as a message
        // on that looper, after messages queued before it.
        final Looper looper = Looper.myLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                looper.quit();
            }
        });
    }
    // 注销广播接收器
    @Override
    protected void onDestroy() {
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }
    // 注册广播接收器
    public void registerMessageReceiver() {
        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordered broadcasts, where receivers with a higher priority get the
        // intent first.
        filter.setPriority(200);
        filter.addAction("com.caldara.android.REFRESH_COURSE_AND_SCHEDULE_LOCAL");
        filter.addAction("com.caldara.android.REFRESH_COURSE_AND_SCHEDULE_NET");
        registerReceiver(notificationReceiver, filter);
    }
    
  //自定义广播接收器 刷新课表所用的
    public class NotificationReceiver extends BroadcastReceiver  {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Two separate checks: the local action reloads from the database, and the network
            // action starts a new server fetch.
            if ("com.caldara.android.REFRESH_COURSE_AND_SCHEDULE_LOCAL".equals(action)) {
            	refrushFromLocal();
            }
            if ("com.caldara.android.REFRESH_COURSE_AND_SCHEDULE_NET".equals(action)) {
            	checkCourse();
            }
        }
    }
    @SuppressLint("HandlerLeak")
    class UpdateScheduleHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg){
    		Integer code = 0;
    		
    		try {
    			String reData = msg.getData().getString("reData");
    			// If checkReturnData returns null, nothing happens and no tip is shown; otherwise
    			// the code field decides between reloading and a failure tip.
    			regReturnData = checkReturnData(reData);
    			Log.i(VAR.LEVEL_INFO, "reData:"+reData);
    			if( regReturnData != null) {
    				code = regReturnData.getInt("code");
    				if( code == ErrorCode.ERROR_SUCCESS ){
    					// 成功 清空数据准备 重新载入
    					MyScheduleBean.clearDb(CourseWeek.this);
    					MyCourseBean.clearDb(CourseWeek.this);
    					
    					new Thread(new Runnable(){
    						@Override
    						public void run() {
    								try {
    								synchronized (mixListLock) {
    									UserInfoManager.getMixBeanList().clear();
    									UserInfoManager.getMySysCourseIdSet().clear();
    									
    									int thisweek = 0;
    									int s[] = UserInfoManager.getUserSettingInstance().getTermWeekSettings();
    									if ( s != null ) {
    										thisweek = s[1];
    									} else {
    										Log.w("_____warning_____", "获取本周失败");
    									}
    									
    									// Schedules and courses are parsed in separate try blocks,
    									// so a bad schedules array still lets courses load; an
    									// error inside one array skips the rest of that array.
    									try {
    				        				JSONArray Json	= regReturnData.getJSONArray("schedules");
    				        			    int size = Json.length();
    				        			    for (int i = 0; i < size; i++) {
    				        			    	// fromJson may return null, and null schedules are
    				        			    	// skipped.
    				        			    	MyScheduleBean bean	= new MyScheduleBean(CourseWeek.this).fromJson(Json.getJSONObject(i));
    				        			    	if ( bean != null ) {
	    				        			    	List<MyScheduleCourseMixBean> mixbeanlist = MyScheduleCourseMixBean.fromSchedule(bean);
	    				        			    	if ( mixbeanlist != null ) {
	    				        			    		UserInfoManager.getMixBeanList().addAll(mixbeanlist);
	    				        			    	}
    				        			    	}
    				        			    }
                                        } catch (Exception e) {
											e.printStackTrace();
										}
    	
                                        try {
                                            JSONArray data = regReturnData
                                                    .getJSONArray("courses");
                                            int jsize = data.length();
                                            for (int i = 0; i < data.length(); i++) {
                                                MyCourseBean bean = new MyCourseBean(
                                                        CourseWeek.this);
                                                bean.fromJson(data
                                                        .getJSONObject(i));
                                                if ( bean != null ) {
	                                                // The same week filter as the local path, so both
	                                                // sources give the same set of courses for a given
	                                                // week.
	                                                if ( bean.periodContains(thisweek)) {
			                                            MyScheduleCourseMixBean mixbean = MyScheduleCourseMixBean
			                                                    .fromCourse(bean);
			                                            if ( mixbean != null ) {
			                                            	UserInfoManager.getMixBeanList().add(mixbean);
			                                            	UserInfoManager.getMySysCourseIdSet().add(bean.courseid);
			                                            }
	                                                }
                                                }
                                            }
                                        } catch (Exception e) {
											e.printStackTrace();
										}
                                        // Started while this thread still holds mixListLock; the
                                        // new thread waits for the lock, then draws the finished
                                        // list.
                                        drawWebViewThread();
    								}
                                        														
									} catch (Exception e) {
										e.printStackTrace();
									}
	                    		}
    					}).start();
               		}else {
    					Common.tip(CourseWeek.this, "更新失败");
    				}
    			}
			}catch (JSONException e){
				// Both exception types show the same tip, so the user cannot tell a parse error
				// from any other failure.
				Common.tip(CourseWeek.this, "数据异常", 0);
				e.printStackTrace();
			}catch (Exception e){
				Common.tip(CourseWeek.this, "数据异常", 0);
				e.printStackTrace();
			}
    	}
    }
    class UpdateThread extends Thread {
    	public void run(){
    		// The network call runs on this background thread; its string, even if null, is packed
    		// into a Bundle and handed to the main-thread handler.
    		String jsonStr = IsSyncApi.getCourseAndScheduleEx(gUser.uid, false);
    		Bundle data = new Bundle();
    		data.putString("reData",jsonStr);
		    Message msg = updateHandler.obtainMessage();
			msg.setData(data);
			updateHandler.sendMessage(msg);
    	}
    }
}
