/*
 * Hosts a week view and a day view of a course timetable as embedded child activities and switches
 * between them inside one container. The intent's action extra selects between two modes: the
 * signed-in user's own timetable, with an add button and a config dialog, or another user's
 * timetable in read-only form with a back button. Child screens talk back through local broadcasts
 * that either open the 3D detail dialog for a tapped entry or change the top title. Each resume
 * recomputes the title and re-shows whichever view curContent names, so curContent is the state
 * that every view switch reads and updates.
 */
package com.caldara.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.dialog.ScheduleConfigDialog;
import com.caldara.gallery.Schedule3DDialog;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;
import com.caldara.view.WeekItemView;

public class CourseGroup extends ActivityGroup {
	

	/**
	 * When the action extra equals this value, the screen shows another user's timetable; every
	 * mode check in this class compares action against it.
	 */
	public static final int ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE = 4098;
	private LinearLayout maincontent;
	private LinearLayout ll_change_week_or_day;
	private TextView text_view_main;
	private TextView text_view_sub;
	private LocalActivityManager mManager;
	private Activity courseWeekActivity;

	/**
	 * 1 means the week view is showing and 2 means the day view is showing; the toggle and
	 * onResume both branch on it.
	 */
	private int curContent = 1;
	private ImageView addIcon;

	private Button addcourse;
	private ScheduleConfigDialog dialog;
	private ImageView back;
	Animation startrotate;
	Animation endrotate;
	private TextView content_title;
	private Show3DDialogBroadCast show3DDialogBroadCast;
	public static final String ACTION_SHOW_3D_DIALOG = "com.caldara.ACTION_SHOW_3D_DIALOG";
	public static final String ACTION_SHOW_3D_DIALOG_OTHER_USER = "com.caldara.ACTION_SHOW_3D_DIALOG_OTHER_USER";
	public static final String ACTION_SET_TOP_TITLE = "com.caldara.ACTION_SET_TOP_TITLE";
	public static final String ACTION_SET_TOP_TITLE_OTHER_USER = "com.caldara.ACTION_SET_TOP_TITLE_OTHER_USER";
	private Schedule3DDialog schedule3DDialog;
	/**
	 * Stays 0 unless the intent carries an action, so a plain launch opens the user's own
	 * timetable.
	 */
	private int action = 0;
	/**
	 * Cached week title that toWeek restores each time the week view comes back.
	 */
	private String titleweek;
	private String titleday;
	private int uid = 0;
	private String name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_courses);
		BaseActivity.addActToGroup("logined", this);
		curContent= getIntent().getIntExtra("curContent", 1);
		
		// If reading an extra throws, the exception is swallowed and the remaining fields keep the
		// defaults set in their declarations.
		try{
		uid=getIntent().getIntExtra("uid", 0);
		name=getIntent().getStringExtra("name");
		action=getIntent().getIntExtra("action", 0);
		}catch(Exception e){
		}
		// Created before initview because, in other-user mode, initview calls setAction on this
		// dialog.
		schedule3DDialog=new Schedule3DDialog(CourseGroup.this);
		// The order matters: initview finds the views and builds the dialog that setListener,
		// initBroadCast and initData then use.
		initview();

		initAnimation();	
		setListener();
		initBroadCast();
        initData();
	}


	private void initview() {
		mManager = getLocalActivityManager();

		addIcon = (ImageView) findViewById(R.id.iv_more_action);
		addcourse = (Button) findViewById(R.id.addcourse);
		back = (ImageView) findViewById(R.id.btn_back);
		
		// Only own mode gets a config dialog; its show and dismiss overrides rotate the add icon
		// forward and back, so the icon follows the dialog however it opens or closes.
		if(action!=ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
			dialog = new ScheduleConfigDialog(CourseGroup.this) {
				public void show() {
					super.show();
					showActionGroups();
				}
	
				public void dismiss() {
					super.dismiss();
					closeActionGroups();
				}
			};
		}else{
			schedule3DDialog.setAction(ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE);
			back.setVisibility(View.VISIBLE);
			addIcon.setVisibility(View.GONE);
			addcourse.setVisibility(View.GONE);
		}
		maincontent = (LinearLayout) findViewById(R.id.course_content);
		ll_change_week_or_day = (LinearLayout) findViewById(R.id.ll_change_week_or_day);
		content_title = (TextView) findViewById(R.id.content_title);
		text_view_main = (TextView) findViewById(R.id.text_view_main);
		text_view_sub = (TextView) findViewById(R.id.text_view_sub);
	}

	private void initAnimation() {
		if(action!=ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
			startrotate = AnimationUtils.loadAnimation(this, R.anim.rotate_start);
			// Fill-after keeps the icon at its rotated end pose until the reverse animation runs.
			startrotate.setFillAfter(true);
			endrotate = AnimationUtils.loadAnimation(this, R.anim.rotate_end);
			endrotate.setFillAfter(true);
		}
	}

	private void setListener() {		
		if(action!=ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
			addcourse.setOnClickListener(new View.OnClickListener() { // 首页添加课程事件

						@Override
						public void onClick(View arg0) {

							dialog.show();
						}
					});			
		}else{
			back.setOnClickListener(new View.OnClickListener() { 

				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.push_right_in2,
							R.anim.push_right_to2);
					
				}
			});
		}
		// The toggle first closes the config dialog in own mode, then flips the view: from the
		// week view (curContent 1) it opens today's day view through weekitem 0, and from the day
		// view (curContent 2) it returns to the week view.
		ll_change_week_or_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(action!=ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
				dialog.dismiss();
				}				
				if (curContent == 1) {
					toDay(0);
				} else if (curContent == 2) {
					toWeek();
				}
			}
		});

	}

	private void initData() {
		// Seeds titleweek with the other user's name so toWeek has a title before any title
		// broadcast arrives.
		if(action==ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){			
		this.titleweek = this.name;        
	    this.setTopTitle(name);
		}
	}
	
	
	private void initBroadCast() {
		show3DDialogBroadCast = new Show3DDialogBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(1000);
		// The filter listens only to the two actions of the current mode, so a group ignores
		// broadcasts that are meant for the other mode.
		if(action==ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
			intentFilter.addAction(ACTION_SHOW_3D_DIALOG_OTHER_USER);
			intentFilter.addAction(ACTION_SET_TOP_TITLE_OTHER_USER);
		}else{
		intentFilter.addAction(ACTION_SHOW_3D_DIALOG);
		intentFilter.addAction(ACTION_SET_TOP_TITLE);

	}
		LocalBroadcastManager.getInstance(this).registerReceiver(show3DDialogBroadCast, intentFilter);

	}
	
	private class Show3DDialogBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The tapped entry arrives as a serializable "bean" extra and is paired with the
			// user's own mixed list held by UserInfoManager.
			if (ACTION_SHOW_3D_DIALOG.equals(intent.getAction())) {
				MyScheduleCourseMixBean bean = (MyScheduleCourseMixBean) intent.getExtras().getSerializable("bean"); 
				schedule3DDialog.setBean(bean,UserInfoManager.getMixBeanList());
				schedule3DDialog.show();
			}
			// For another user, the list paired with the entry is taken from CourseWeek2 instead.
			if (ACTION_SHOW_3D_DIALOG_OTHER_USER.equals(intent.getAction())) {
				MyScheduleCourseMixBean bean = (MyScheduleCourseMixBean) intent.getExtras().getSerializable("bean"); 
				schedule3DDialog.setBean(bean,CourseWeek2.getScheduleCourseList());
				schedule3DDialog.show();
			}
			if (ACTION_SET_TOP_TITLE.equals(intent.getAction())) {				
				String title=intent.getStringExtra("title");
				setTopTitle(title);
			}
			if (ACTION_SET_TOP_TITLE_OTHER_USER.equals(intent.getAction())) {
				String title=intent.getStringExtra("title");
				// Prefixes the received title with the user's name; for example, name "X" and
				// title "Week 5" give "X(Week 5)", which is also kept as the week title.
				titleweek= name+"("+title+")";
				setTopTitle(titleweek);
			}
		}

		
	}
	public void setTopTitle(String title) {
		content_title.setText(title );
	}
	@Override
	protected void onPause() {
		// The config dialog exists only in own mode, so the check is guarded by mode.
		if(action!=ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		super.onPause();
	}



	@Override
	protected void onResume() {
		super.onResume();
		DrawInfo.measure(this);

		 if(action!=ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
		 // Own mode rebuilds the week title on every resume from index 1 of the term-week
		 // settings, and uses fixed fallback text when no settings exist.
		 int [] s=UserInfoManager.getUserSettingInstance().getTermWeekSettings();
		 if(s!=null){
			titleweek = Common.getCurWeekStr(s[1]);
		}else{
			titleweek = "当前周设置";
		}
		this.setTopTitle(titleweek);
		}
		 // Refreshes an open detail dialog so it reflects data that may have changed while paused.
		 if(schedule3DDialog.isShowing()){
			 schedule3DDialog.refresh();
		}
		// Re-shows the current view; toWeek also restarts a paused week child so it reloads its
		// data.
		updateView();
	}

	@Override
	protected void onDestroy() {		
		// Pairs with the registration made in initBroadCast during onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(show3DDialogBroadCast);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// In other-user mode Back only closes this screen with a slide, while in own mode it
		// closes the dialog and then calls Sys.exit.
		if(action==ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
			finish();
	    overridePendingTransition(R.anim.push_right_in2, R.anim.push_right_to2);
		}else {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			exit();
		}
	}

	private void exit() {
		Sys.exit(CourseGroup.this);
	}

	/**
	 * Any value other than 1 opens the day view for today, through weekitem 0.
	 */
	private void updateView() {
		if (curContent == 1) {
			toWeek();
		} else {
			toDay(0);
		}
	}

	/**
	 * The week child is keyed by mode. The first call starts it, wires its item touch listener and
	 * inserts its window at index 0; later calls restart the same key with its stored intent so
	 * the child resumes.
	 */
	private void toWeek() {
		String activityName="";
		if(action==ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
			activityName="courseweek2";
		}else{
		    activityName = "courseweek";
		}
		courseWeekActivity = mManager.getActivity(activityName);
		if (courseWeekActivity == null) {
			Intent intent=null;
			if(action==ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
				intent=new Intent(this, CourseWeek2.class);
			}else{
				intent=new Intent(this, CourseWeek.class);
			}		
			intent.putExtra("action", action);
			intent.putExtra("uid", uid);
			mManager.startActivity(activityName, intent);
			courseWeekActivity = mManager.getActivity(activityName);

			// WeekItemView的触碰监听器
			View.OnTouchListener listener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int eventaction = event.getAction();

					switch (eventaction) {

					// Only ACTION_UP opens the day for the tapped item; returning true consumes
					// every event the item receives.
					case MotionEvent.ACTION_UP:					
						int weekitem = ((WeekItemView) v).getWeekitem();
						toDay(weekitem);
						break;

					default:
						break;
					}

					return true;
				}
			};
			if(action==ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
				((CourseWeek2) courseWeekActivity).setWeekItemsListener(listener);
			}else{
				((CourseWeek) courseWeekActivity).setWeekItemsListener(listener);
			}
			// Index 0 holds the week view and index 1 the day view; the visibility swaps in toWeek
			// and toDay depend on this layout.
			maincontent.addView(courseWeekActivity.getWindow().getDecorView(), 0);

		} else {
			// 日视图启动时周视图被暂停，回到周视图时恢复它，onResume 重新读本地课表
			mManager.startActivity(activityName, courseWeekActivity.getIntent());
		}
				
		// The day view exists only after toDay has run once, so it is hidden only when present.
		View courseDayView = maincontent.getChildAt(1);
		if (courseDayView != null) {
			courseDayView.setVisibility(View.GONE);
		}
		maincontent.getChildAt(0).setVisibility(View.VISIBLE);
		curContent = 1;
		text_view_main.setText("周");
		text_view_sub.setText("/日");
      
		setTopTitle(titleweek);
		
	}

	private void showActionGroups() {
		addIcon.startAnimation(startrotate);

	}

	private void closeActionGroups() {
		addIcon.startAnimation(endrotate);

	}

	/**
	 * Weekitem 0 means today. The day child is created once and added at index 1; each call then
	 * re-initialises it with weekitem and the clock from the week activity of the current mode.
	 */
	private void toDay(int weekitem) {

		String activityName = "courseday";
		CourseDay contentActivity = (CourseDay) mManager.getActivity(activityName);
		if (contentActivity == null) {

			Intent intent = new Intent().setClass(this, CourseDay.class);
			intent.putExtra("action", action);		
			mManager.startActivity(activityName, intent);
			contentActivity = (CourseDay) mManager.getActivity(activityName);

			maincontent.addView(contentActivity.getWindow().getDecorView(), 1);

		}		
		if(action==ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
			contentActivity.initDayView(weekitem,
				((CourseWeek2) courseWeekActivity).getClock());
		}else{
		contentActivity.initDayView(weekitem,
				((CourseWeek) courseWeekActivity).getClock());
		}
		curContent = 2;
		text_view_main.setText("日");
		text_view_sub.setText("/周");

		View courseWeekView = maincontent.getChildAt(0);
		if (courseWeekView != null) {
			courseWeekView.setVisibility(View.GONE);
		}
		maincontent.getChildAt(1).setVisibility(View.VISIBLE);
		
		// Zero maps to the current weekday; for example, tapping item 3 shows the title that
		// getWeekStr(3) returns.
		if(weekitem==0){
        titleday = Common.getWeekStr(Common.getCurWeekItem());
		}else{
		titleday = Common.getWeekStr(weekitem);
		}
		setTopTitle(titleday);
		
	}
}
