/*
 * Shows the details of one course or one schedule entry, chosen by the type extra (0 for course,
 * otherwise schedule). The entry comes either as a serialized bean or as an id that is looked up
 * in the local database. A background request then fetches the entry from the server and redraws
 * the header with it. onCreate's call order matters: the views must exist before initData fills
 * them, and initData sets sysCourseId and isCreateor before initClassmates and setLisenter read
 * them. For courses a classmate list and sex ratio are loaded. For schedules the invited people
 * are shown in a grid. The top button then offers edit or cancel, depending on who created the
 * entry.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.CourseMemberAdapter;
import com.caldara.adapter.SimpleInviteFriendsAdapter;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.bean.SimplePersonBean;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.YesNoDialog;
import com.caldara.util.Common;
import com.caldara.util.DeleteScheduleTask;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.GetCourseClassmates;
import com.caldara.util.Sys;
import com.caldara.view.MyGridView;
import com.caldara.view.PullToRefreshListView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailed extends BaseActivity {
	
	private ImageView top_left;
	private TextView top_title;
	private Button btn_top_right;
	
	private PullToRefreshListView listview;
	
	private CourseMemberAdapter adapter;
	
	private TextView course_name,course_weeks,course_weeks_type,course_time,course_place,course_note,course_teacher;
	private LinearLayout ll_teacher,ll_sex_ratio,ll_friends_bar;
	private ProgressBar boy_girl_ratio;
	List<Map<String, Object>> memberList = new ArrayList<Map<String, Object>>();
	
	private MyScheduleCourseMixBean schedule = null;
	public boolean isCreateor = false;
	
	private int ACTION = 0;
	private int id = 0;
	private int sysCourseId = 0;
	private String name = "";
	private String place = "";
	private String note = "";
	private String period = "";
	private int starttime = -1;
	private int endtime = -1;
	
	private TextView numboy,numgirl;
	
	private List<SimplePersonBean> classmatesList;	//同班同学列表
	private List<SimplePersonBean> friendslist = new ArrayList<SimplePersonBean>();
	private SimpleInviteFriendsAdapter invitedFriendsAdapter;
	
	private MyGridView gv_friends_set;
	
	/**
	 * Request codes for the edit screens. onActivityResult acts on the result code alone, so
	 * either one leads to the same handling.
	 */
	public static final int EDIT_COURSE = 0x100;
	public static final int EDIT_SCHEDULE = 0x101;
	private YesNoDialog yesNoDialog;
	private static final String DEL_SCHEDULE_TIPS = "日程发起者将收到您取消日程的信息,是否确认?";
	private GetCourseClassmates getCourseClassmates;		//异步得到同班同学
	private int type = 0;
	private ImageView iv_name,iv_weeks,iv_time;
	
	private FlippingLoadingDialog flippingDialog;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		BaseActivity.addActToGroup("logined", this);
		this.setContentView(R.layout.course_detailed);
		initExtra();
		initTopView();
		initview();
		initData();
		setLisenter();
		initClassmates();
		new AsyncUpdateTask().execute();
	}
	/**
	 * A passed bean wins, and its type replaces the type extra. Without one, a positive id is
	 * looked up locally as a course when type is 0, or as a schedule of the current user
	 * otherwise. If no bean results, schedule stays null and initData falls back to placeholder
	 * labels.
	 */
	private void initExtra() {
		ACTION = getIntent().getIntExtra("action", 0);
		schedule = (MyScheduleCourseMixBean) getIntent().getSerializableExtra("bean");
		type = getIntent().getIntExtra("type", 0);
		id = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("name");
		if(name == null)
			name = "";
		if(schedule != null){
			type = schedule.type;
		}else{
			if(id > 0){
				if(type == 0){
					MyCourseBean bean = databaseapi.getLocalCourse(id);
					if(bean != null)
						schedule = MyScheduleCourseMixBean.fromCourse(bean);
				}else{
					MyScheduleBean bean = databaseapi.getLocalSchedule(getMyUid(), id);
					if(bean != null)
						schedule = MyScheduleCourseMixBean.fromSchedule(bean,1);
				}
			}
		}
	}
	
	/**
	 * Runs only for courses. It uses sysCourseId, which initData sets from the course bean, so it
	 * must follow initData; with no bean the id sent is 0.
	 */
	private void initClassmates() {
		if(type == 0){
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("courseid", sysCourseId);
			getCourseClassmates.init(param).execute();
		}
	}

	private void initTopView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		btn_top_right.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
	}
	
	/**
	 * The detail fields live in a header view of the list, and the list rows below it are the
	 * classmates.
	 */
	private void initview() {
		listview = (PullToRefreshListView) findViewById(R.id.list_view);
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		View view = LayoutInflater.from(this).inflate(R.layout.course_detail_head, null);
		
		course_name = (TextView) view.findViewById(R.id.tv_course_name);
		course_weeks = (TextView) view.findViewById(R.id.tv_course_weeks);
		course_weeks_type = (TextView) view.findViewById(R.id.tv_course_weeks_type);
		course_time = (TextView) view.findViewById(R.id.tv_course_time);
		course_place = (TextView) view.findViewById(R.id.tv_course_place);
		course_note = (TextView) view.findViewById(R.id.tv_course_note);
		course_teacher = (TextView) view.findViewById(R.id.tv_course_teacher);
		ll_teacher = (LinearLayout) view.findViewById(R.id.ll_teacher);
		ll_sex_ratio = (LinearLayout) view.findViewById(R.id.ll_sex_ratio);
		ll_friends_bar = (LinearLayout) view.findViewById(R.id.ll_friends_bar);
		gv_friends_set = (MyGridView) view.findViewById(R.id.gv_friends_set);
		numboy = (TextView) view.findViewById(R.id.num_boy);
		numgirl = (TextView) view.findViewById(R.id.num_girl);
		boy_girl_ratio = (ProgressBar) view.findViewById(R.id.boy_girl_ratio);
		iv_name = (ImageView) view.findViewById(R.id.iv_name);
		iv_weeks = (ImageView) view.findViewById(R.id.iv_weeks);
		iv_time = (ImageView) view.findViewById(R.id.iv_time);
		
		
		listview.addHeaderView(view);
		classmatesList = new ArrayList<SimplePersonBean>();
		adapter = new CourseMemberAdapter(this, classmatesList);
		listview.setAdapter(adapter);
		
		// The classmate loader is created only for courses. initClassmates uses the same type
		// test, so the loader is never executed while it is still null.
		if(type == 0){
			//课程类型
			ll_sex_ratio.setVisibility(View.VISIBLE);
			ll_friends_bar.setVisibility(View.GONE);
			getCourseClassmates =  new GetCourseClassmates(this, classmatesList) {
				@Override
				protected void CallbackSuccess(Map<String, Object> params) {
					int male = 0,female = 0;
					if(params.containsKey("male"))
						male = (Integer) params.get("male");
					if(params.containsKey("female"))
						female = (Integer) params.get("female");
					numboy.setText(String.valueOf(male));
					numgirl.setText(String.valueOf(female));
					// This is the female share as a percentage: 3 male and 1 female give 1/4*100 =
					// 25. With no members the float division gives NaN, which the int cast turns
					// into 0.
					int ratio = (int)(((float)female / (male + female)) * 100);
					Log.i("GetCourseClassmates", "ratio:"+ratio);
					boy_girl_ratio.setMax(100);
					boy_girl_ratio.setProgress(ratio);
					adapter.notifyDataSetChanged();
				}
			};
		}else{
			//日程类型
			ll_friends_bar.setVisibility(View.VISIBLE);
			ll_sex_ratio.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Orders the invited people as: the creator first, then the current user if different, then
	 * everyone else in JSON order. Entries that fail to parse are skipped one by one. A JSON error
	 * for the whole array leaves the list cleared and the grid unchanged.
	 */
	public void initInviteList(String friends,int creatoruid,int myuid) {
		friendslist.clear();
		SimplePersonBean creator = null;
		SimplePersonBean me = null;
		List<SimplePersonBean> listtmp = new ArrayList<SimplePersonBean>();
		// With an empty friends string the list is only cleared and the grid adapter is not
		// replaced.
		if(TextUtils.isEmpty(friends)){}
		else
		{
			try {
				JSONArray jsonarray = new JSONArray(friends);
				for(int i=0;i<jsonarray.length();++i){
					try {
						JSONObject json = jsonarray.getJSONObject(i);
						SimplePersonBean person = new SimplePersonBean().fromJson(CourseDetailed.this, json);
						if(person.uid == creatoruid){
							creator = person;
							Log.i("creator", person.uname);
						}
						if(person.uid == myuid){
							me = person;
							Log.i("me", person.uname);
						}
						// Keeping the creator and the current user out of listtmp stops them from
						// appearing twice once they are prepended.
						if(person.uid != creatoruid && person.uid != myuid)
							listtmp.add(person);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// When the current user is the creator, that one person is added once.
				if(creatoruid == myuid){
					if(creator != null)
						friendslist.add(creator);
				}else{
					if(creator != null)
						friendslist.add(creator);
					if(me != null)
						friendslist.add(me);
				}
				friendslist.addAll(listtmp);
				invitedFriendsAdapter = new SimpleInviteFriendsAdapter(CourseDetailed.this, friendslist);
				// The column count is the screen width divided by Common.dip2px(this, 80). For
				// example, a width of 1080 and a result of 240 give 4 columns, with integer
				// division dropping the remainder.
				int numColumns = DrawInfo.sys_width/Common.dip2px(this, 80);
				gv_friends_set.setNumColumns(numColumns);
				
				invitedFriendsAdapter.setMax(0);
				gv_friends_set.setAdapter(invitedFriendsAdapter);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies fields from schedule into the activity and the header views. It runs again after the
	 * server fetch and after an edit, so each branch sets all the labels it owns. A course always
	 * makes the user its editor. A schedule does so only when its creator uid matches the current
	 * user. With no bean, placeholder labels are shown and only a course is treated as editable.
	 */
	private void initData() {
		if(schedule != null){
			type = schedule.type;
			if(schedule.bean instanceof MyCourseBean){
				MyCourseBean bean = (MyCourseBean)schedule.bean;
				id = bean.id;
				sysCourseId = bean.courseid;
				name = bean.coursename;
				place = bean.place;
				note = bean.note;
				starttime = bean.starttime;
				endtime = bean.endtime;
				course_name.setText("科目    "+name);
				course_weeks_type.setText("周数    ");
				course_weeks.setText(bean.perioddesc);
				course_teacher.setText("老师    " + bean.teacher);
				// The bean's starttime and endtime are shown as a range of class periods. The
				// clock text splits schedule's start and end by 60 into hour and minute: 500 gives
				// 8 and 20.
				course_time.setText("节数    " + warpWeek(bean.week)+ starttime+"-"+endtime + "节 ("+Sys.FormatTime(schedule.starttime / 60, schedule.starttime % 60, schedule.endtime / 60, schedule.endtime %60)+")");
				isCreateor = true;		
			}
			
			if(schedule.bean instanceof MyScheduleBean){
				MyScheduleBean bean = (MyScheduleBean)schedule.bean;
				id = bean.id;
				name = bean.name;
				place = bean.place;
				note = bean.note;
				starttime = bean.starttime;
				endtime = bean.endtime;
				period = bean.period;
				isCreateor = bean.creator == getMyUid();
				ll_teacher.setVisibility(View.GONE);
				iv_name.setImageResource(R.drawable.ico_schedule);
				course_name.setText("事件    "+name);
				iv_weeks.setImageResource(R.drawable.ico_clock);
				course_weeks_type.setText("时间    ");
				// Schedule times are split the same way, as minutes divided by 60 into hour and
				// minute.
				course_weeks.setText(Sys.FormatTime(starttime / 60, starttime % 60));
				iv_time.setImageResource(R.drawable.course_time);
				course_time.setText("周期    "+ AddSchedule.warpPeriod(period));
				initInviteList(bean.friends, bean.creator, getMyUid() );
			}
		
		}else{
			if(type == 0){
				//课程类型
				course_name.setText("科目    "+name);
				course_weeks_type.setText("周数    ");
				course_teacher.setText("老师    ");
				course_time.setText("节数    ");
				
				isCreateor = true;
			}else{
				//日程类型
				ll_teacher.setVisibility(View.GONE);
				iv_name.setImageResource(R.drawable.ico_schedule);
				course_name.setText("事件    "+name);
				iv_weeks.setImageResource(R.drawable.ico_clock);
				course_weeks_type.setText("时间    ");
				iv_time.setImageResource(R.drawable.course_time);
				course_time.setText("周期    ");
				isCreateor = false;
				
			}
		}
		
		course_place.setText("地点    "+place);
		course_note.setText("备注    "+note);
		
		top_title.setText(type == 1 ? "日程详情" : "课程详情");
	}
	/**
	 * Fetches the entry by id, as a schedule when type is 1 and as a course otherwise, then
	 * rebuilds schedule from the reply and redraws it.
	 */
	private class AsyncUpdateTask extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... arg0) {
			String res;
			if(type == 1)
				res = IsSyncApi.getSchedule(id);
			else
				res = IsSyncApi.GetCourseById(id);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				int retCode = ErrorCode.ERROR;
				Log.i("AsyncUpdateTask", result);
				JSONObject json = new JSONObject(result);
				retCode = json.getInt("code");
				// A schedule reply carries an array, and only its first element is used; an empty
				// array leaves schedule as it was but still redraws. A course reply carries a
				// single object.
				if (retCode == ErrorCode.ERROR_SUCCESS) {
					if(type == 1){
						JSONArray data = json.getJSONArray("data");
						if (data.length() > 0) {
							MyScheduleBean bean = new MyScheduleBean(CourseDetailed.this)
									.fromJson(data.getJSONObject(0));
							schedule = MyScheduleCourseMixBean.fromSchedule(bean, 1);
						}
					}else{
						JSONObject data = json.getJSONObject("data");
						MyCourseBean bean = new MyCourseBean(CourseDetailed.this).fromJson(data);
						schedule = MyScheduleCourseMixBean.fromCourse(bean);
					}
					initData();
				} else if (retCode == ErrorCode.ERROR_DATA_NOT_FOUND) {
					Common.tip(CourseDetailed.this, "该" + (type == 1 ? "日程" : "课程") + "已被删除");
				} else {
					Common.tip(CourseDetailed.this, ErrorCode.GetErrorMsg(retCode));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Common.tip(CourseDetailed.this, "数据异常");
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Reads isCreateor, so it must run after initData.
	 */
	private void setLisenter(){
		// The other-user action opens the page read only, with no top button.
		if(ACTION==CourseGroup.ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE){
			btn_top_right.setVisibility(View.GONE);
		}else{
			btn_top_right.setVisibility(View.VISIBLE);
			// The creator gets an edit button that opens the course or schedule editor, depending
			// on the bean's type. Anyone else gets a button that cancels their part in the
			// schedule after a confirmation.
			if(isCreateor){
				btn_top_right.setText("编辑");
				btn_top_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// schedule may still be null when the entry was not found locally and the
						// fetch has not finished.
						if(schedule == null)
							return;
						if(schedule.type == 0){
							Intent i = new Intent(CourseDetailed.this,AddCourse.class);
							i.putExtra("bean", schedule);
							startActivityForResult(i, EDIT_COURSE);
						}else{
							Intent i = new Intent(CourseDetailed.this,AddSchedule.class);
							i.putExtra("bean", schedule);
							startActivityForResult(i, EDIT_SCHEDULE);
						}
						startAnimationLeftToRight();
					}
				});
			}else{
				btn_top_right.setText("取消该日程");
				btn_top_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is built on the first tap and reused on later taps.
						if(yesNoDialog == null){
							yesNoDialog = new YesNoDialog(CourseDetailed.this,DEL_SCHEDULE_TIPS );
							yesNoDialog.setClickCallback(new YesNoDialog.IClickCallback() {
								
								@Override
								public void onConfirm() {
									yesNoDialog.dismiss();
									//取消日程操作
									new DeleteScheduleTask(CourseDetailed.this, id, new DeleteScheduleTask.ICallBack() {
										@Override
										public void onPreDelete() {
											flippingDialog = new FlippingLoadingDialog(CourseDetailed.this, "删除日程");
											flippingDialog.show();
										}
										@Override
										public void onPostDelete(int code) {
											flippingDialog.dismiss();
											if (code == ErrorCode.ERROR_SUCCESS)
											{
												Common.tip(CourseDetailed.this, "删除成功");
												setResult(ErrorCode.ACTIVITY_RESULT_DELETE_OK);
												myfinish();
											} else
											{
												Common.tip(CourseDetailed.this, ErrorCode.GetErrorMsg(code));
											}
										}
									}).execute();
								}
								
								@Override
								public void onCancel() {
									yesNoDialog.dismiss();
								}
							});
						}
						yesNoDialog.show();
					}
				});
			}
		}
	}

	
	/**
	 * Maps 1 to 7 to the weekday labels from Monday to Sunday; any other value gives an empty
	 * string.
	 */
	private String warpWeek(int dayofWeek){
		String s = "";
		switch (dayofWeek) {
		case 1:
			s = "周一";
			break;
		case 2:
			s = "周二";
			break;
		case 3:
			s = "周三";
			break;
		case 4:
			s = "周四";
			break;
		case 5:
			s = "周五";
			break;
		case 6:
			s = "周六";
			break;
		case 7:
			s = "周日";
			break;
		}
		return s;
	}
	@Override
	public void onBackPressed() {
		myfinish();
	}
	/**
	 * A successful edit returns the changed bean, which replaces schedule and is redrawn. A delete
	 * result closes this page too. Exceptions, such as an edit result with no data, are printed
	 * and otherwise ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if(resultCode == ErrorCode.ACTIVITY_RESULT_EDIT_OK){
				schedule = (MyScheduleCourseMixBean) data.getSerializableExtra("bean");
				initData();
			}
			if (resultCode == ErrorCode.ACTIVITY_RESULT_DELETE_OK){
				myfinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
