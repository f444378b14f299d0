/*
 * Creates or edits one user course. Launched with a "bean" extra it edits that course; otherwise
 * it creates a course, optionally prefilled from a "course" extra. Each time slot is a row view
 * keyed "week-start-end"; the row views, their classroom text and their text watchers are kept in
 * three maps under that key. SelectCourseTime results add rows or re-key them, WeekSelectDialog
 * builds the week list and its label, and the confirm and edit buttons start an AddCourseThread
 * for the network call. AddCourseHandler then takes the reply on the thread that created it,
 * updates local storage, sets the result and finishes.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.bean.SysCourseBean;
import com.caldara.dialog.ColorSelectDialog;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.WeekSelectDialog;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MD5Util;
import com.caldara.util.MyTextWatcher;
import com.caldara.util.Sys;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCourse extends BaseActivity {
	private Button btn_confim;// 提交信息按钮
	private LinearLayout llAddCourseTime;// 添加时间框
	private LinearLayout ll_addCourseContent;// 添加少数时间框Linearlayout后加入子View
	private EditText courseName;// 课程名称
	private EditText courseNote;// 课程备注
	private EditText courseTeacher;// 课程教师
	private TextView selectCourseCeek;// 选择时间段
	private TextView addCourseTimeAndLocation;// 添加时间的点击
	private TextView addTime_item;// 添加时间时RelativeLayout的时间TextView
	private ImageView iv_back;// 返回按钮
	private TextView title;// 标题
	private ImageView iv_edit;// 标题编辑按钮
	private ColorSelectDialog colorDialog;
	private ImageView iv_selected_color;
	/**
	 * Request codes for SelectCourseTime: one adds a new time row, the other re-picks the time of
	 * an existing row.
	 */
	private int ADD_COURSE_TIME = 1;
	private int EDIT_COURSE_TIME = 2;
	private boolean isCreate;// 是否为创建新的课程 页面
	/**
	 * Index into Common.getColorMap; create mode starts it at a random value from 0 to 8.
	 */
	private int selectColor = 0;
	private WeekSelectDialog weekSelectDialog;
	private TreeMap<Integer, Boolean> selectedlist;
	private SysCourseBean sysCourseBean;
	private MyCourseBean course;
	/**
	 * Every row currently shown is here, so its size is the slot count checked before submitting.
	 * In create mode each entry becomes one element of the submitted "content" array.
	 */
	private Map<String, String> CaseToken = new HashMap<String, String>();// 键-值:
																			// 数据Key-上课地点
	private HashMap<String, LinearLayout> hashMap = new HashMap<String, LinearLayout>();
	/**
	 * Space-separated selected week numbers, for example "1 2 3 5"; gPerioddesc is the readable
	 * label built from the same selection.
	 */
	private String gPeriod;
	private String gPerioddesc;
	private int usercourseid;
	private JSONObject regReturnData; // 保存服务器返回的有意义的数据
	private FlippingLoadingDialog progressDialog;
	private ImageView courseTimeConfig;
	private Handler addCourseHandler;
	/**
	 * Each code is both the AddCourseThread type and the Message.what that AddCourseHandler
	 * branches on.
	 */
	private static final int EDIT_BASE = 4660;
	private static final int EDIT_ALL = 4661;
	private static final int ADD_COURSE = 4662;
	private static final int DEL_COURSE = 4663;
	/**
	 * MD5 snapshots taken in initData: oldmd5 covers note and color, oldmd5extra covers every
	 * other editable field. The edit button compares them to pick the request type.
	 */
	private String oldmd5;
	private String oldmd5extra;
	/**
	 * In edit mode the single slot's current values, updated by the time picker and the classroom
	 * watcher and sent with an EDIT_ALL request.
	 */
	private int edit_week;
	private int edit_starttime;
	private int edit_endtime;
	private String edit_place;
	/**
	 * Starts at -1; back navigation returns RESULT_OK only when it is zero or more.
	 */
	private int OPTION_TYPE = -1;
	private MyScheduleCourseMixBean bean = null;

	/**
	 * Watcher attached to each row's classroom field, by slot key, so it can be removed when the
	 * row's key changes.
	 */
	private Map<String, MyTextWatcher> myTextWatcher = new HashMap<String, MyTextWatcher>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_course);
		// Without a "bean" extra, bean is null and bean.bean throws. The catch uses that to switch
		// to create mode, where sysCourseBean stays null if the "course" extra is also missing or
		// of another type.
		try {
			this.bean = (MyScheduleCourseMixBean) getIntent().getSerializableExtra("bean");
			this.course = (MyCourseBean) bean.bean;
			usercourseid = this.course.id;
			isCreate = false;
		} catch (Exception e) {
			try {
				this.sysCourseBean = (SysCourseBean) getIntent().getSerializableExtra("course");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			isCreate = true;
		}
		// initView runs first: it reads isCreate and fills the views, and setLister then attaches
		// handlers to those views.
		initView();
		setLister();
		addActToGroup("logined", this);
		// Created on the main thread, so its messages are handled there; threads are only started
		// by clicks, after this line.
		addCourseHandler = new AddCourseHandler();
	}

	@Override
	public void onBackPressed() {
		if (this.OPTION_TYPE >= 0) {
			this.setResult(RESULT_OK);
		}
		myfinish();
	}

	/**
	 * 包装星期
	 */
	public static String warpWeek(int dayofweek) {
		// Maps 1 to 7 onto Monday to Sunday; for example 3 gives "星期三". Any other value gives an
		// empty string, not a bare "星期".
		String name = "星期";
		if (dayofweek == 1) {
			name += "一";
		} else if (dayofweek == 2) {
			name += "二";
		} else if (dayofweek == 3) {
			name += "三";
		} else if (dayofweek == 4) {
			name += "四";
		} else if (dayofweek == 5) {
			name += "五";
		} else if (dayofweek == 6) {
			name += "六";
		} else if (dayofweek == 7) {
			name += "日";
		} else {
			name = "";
		}
		return name;
	}

	/**
	 * 初始化界面
	 */
	private void initData() {
		// Edit mode shows exactly one fixed slot. Hiding the add-time box stops more rows from
		// being added, and the confirm button is relabelled so that it deletes the course.
		llAddCourseTime.setVisibility(View.GONE);
		this.courseName.setText(this.course.coursename);
		this.btn_confim.setText("删除");
		this.btn_confim.setBackgroundResource(R.drawable.btn_sign_out);
		this.btn_confim.setTextColor(getResources().getColor(R.color.text));
		this.gPeriod = this.course.period;
		this.gPerioddesc = this.course.perioddesc;
		this.selectCourseCeek.setText(this.course.perioddesc);
		this.courseTeacher.setText(this.course.teacher);
		this.courseNote.setText(this.course.note);
		this.selectColor = this.course.color;
		this.iv_selected_color.setBackgroundResource(Common.getColorMap(this.selectColor).color);

		// 添加课程时间段和教室布置
		LinearLayout llLayout = (LinearLayout) LayoutInflater.from(AddCourse.this).inflate(R.layout.addcourse_item, ll_addCourseContent, false);
		llLayout.setBackgroundResource(android.R.color.transparent);
		addTime_item = (TextView) llLayout.findViewById(R.id.reg_addTime_item);
		final EditText addlocation_item = (EditText) llLayout.findViewById(R.id.reg_addloacation_item);
		addTime_item.setText(warpWeek(course.week) + " 第" + this.course.starttime + "节至第" + this.course.endtime + "节");
		addlocation_item.setText(this.course.place);
		ll_addCourseContent.addView(llLayout, 0);
		ll_addCourseContent.setPadding(0, 0, 0, 0);
		ll_addCourseContent.setBackgroundResource(android.R.color.transparent);

		ll_addCourseContent.setVisibility(View.VISIBLE);
		// Slot key built as week-start-end; for example week 2, periods 3 to 4 gives "2-3-4".
		final String dataKey = course.week + "-" + this.course.starttime + "-" + this.course.endtime;
		hashMap.put(dataKey, llLayout);
		CaseToken.put(dataKey, this.course.place);

		// Snapshots of the loaded values; the edit button hashes the current values the same way
		// to tell which group changed.
		oldmd5 = MD5Util.md5_3(course.note + course.color);

		oldmd5extra = MD5Util.md5_3(course.coursename + course.teacher + course.period + course.starttime + course.endtime + course.week + course.place);

		this.edit_week = this.course.week;
		this.edit_starttime = this.course.starttime;
		this.edit_endtime = this.course.endtime;
		this.edit_place = this.course.place;

		addTime_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(AddCourse.this, SelectCourseTime.class);
				Bundle bundle = new Bundle();
				bundle.putString("datakey", dataKey);
				bundle.putInt("week", course.week);
				bundle.putInt("start", course.starttime);
				bundle.putInt("end", course.endtime);
				i.putExtras(bundle);
				startActivityForResult(i, EDIT_COURSE_TIME);
			}
		});
		// Here the classroom text only updates edit_place, not CaseToken. Edits are sent from the
		// edit_* fields, not from the map.
		addlocation_item.addTextChangedListener(new MyTextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				edit_place = addlocation_item.getText().toString();
			}
		});
		// In edit mode the row's remove button becomes a shortcut to CourseTimeCalibration, so
		// this single slot cannot be removed.
		ImageView config = (ImageView) llLayout.findViewById(R.id.imgbtn_removeCourse);
		config.setImageResource(R.drawable.course_time_config);
		// Sizes the icon to 50dp square with 12dp padding, pinned right and vertically centred
		// within the row.
		int Dp2Px = Sys.Dp2Px(AddCourse.this, 50);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Dp2Px, Dp2Px);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		int padding = Sys.Dp2Px(AddCourse.this, 12);
		config.setPadding(padding, padding, padding, padding);
		config.setBackgroundResource(R.drawable.bg_trans_cccccc);
		config.setLayoutParams(lp);
		config.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(AddCourse.this, CourseTimeCalibration.class);
				startActivity(i);
				startAnimationLeftToRight();
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initDataSysCourse() {
		// Prefills create mode from a system course. Unlike initData, the row stays removable and
		// its classroom text is kept in CaseToken.
		this.courseName.setText(this.sysCourseBean.coursename);
		this.btn_confim.setBackgroundResource(R.drawable.course_schedule_confirm);
		this.gPeriod = this.sysCourseBean.period;
		this.gPerioddesc = this.sysCourseBean.perioddesc;
		this.selectCourseCeek.setText(this.sysCourseBean.perioddesc);
		this.courseTeacher.setText(this.sysCourseBean.teacher);

		// 添加课程时间段和教室布置
		LinearLayout llLayout = (LinearLayout) LayoutInflater.from(AddCourse.this).inflate(R.layout.addcourse_item, ll_addCourseContent, false);
		llLayout.setPadding(10, 0, 0, 0);
		addTime_item = (TextView) llLayout.findViewById(R.id.reg_addTime_item);
		final EditText addlocation_item = (EditText) llLayout.findViewById(R.id.reg_addloacation_item);
		addTime_item.setText(warpWeek(sysCourseBean.week) + " 第" + this.sysCourseBean.starttime + "节至第" + this.sysCourseBean.endtime + "节");
		addlocation_item.setText(this.sysCourseBean.place);
		ll_addCourseContent.addView(llLayout, 0);
		ll_addCourseContent.setVisibility(View.VISIBLE);
		final String dataKey = sysCourseBean.week + "-" + this.sysCourseBean.starttime + "-" + this.sysCourseBean.endtime;
		hashMap.put(dataKey, llLayout);
		CaseToken.put(dataKey, this.sysCourseBean.place);

		addTime_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(AddCourse.this, SelectCourseTime.class);
				Bundle bundle = new Bundle();
				bundle.putString("datakey", dataKey);
				bundle.putInt("week", sysCourseBean.week);
				bundle.putInt("start", sysCourseBean.starttime);
				bundle.putInt("end", sysCourseBean.endtime);
				i.putExtras(bundle);
				startActivityForResult(i, EDIT_COURSE_TIME);
			}
		});
		MyTextWatcher textWatcher = new MyTextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				CaseToken.put(dataKey, addlocation_item.getText().toString());
			}
		};
		// Kept by key so that a later time re-pick in onActivityResult can detach this watcher and
		// attach one bound to the new key.
		myTextWatcher.put(dataKey, textWatcher);
		addlocation_item.addTextChangedListener(textWatcher);
		ImageView del = (ImageView) llLayout.findViewById(R.id.imgbtn_removeCourse);
		del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removing the last row hides the container; both maps drop the key, so the slot
				// is no longer submitted.
				ll_addCourseContent.removeView(hashMap.get(dataKey));
				if (ll_addCourseContent.getChildCount() == 0) {
					ll_addCourseContent.setVisibility(View.GONE);
				}
				hashMap.remove(dataKey);
				CaseToken.remove(dataKey);
			}
		});
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.top_left);// 返回键
		iv_back.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.top_title);// 标题
		title.setVisibility(View.VISIBLE);

		ll_addCourseContent = (LinearLayout) findViewById(R.id.ll_addCourseContentlayout);
		courseName = (EditText) findViewById(R.id.reg_course_name);// 课程名称
		courseNote = (EditText) findViewById(R.id.reg_note);// 课程备注

		courseTeacher = (EditText) findViewById(R.id.reg_teacher);// 授课老师
		addCourseTimeAndLocation = (TextView) findViewById(R.id.add_course_time_and_location);// 添加时间和教室
		llAddCourseTime = (LinearLayout) findViewById(R.id.ll_add_course_time);// 添加时间Layout
		selectCourseCeek = (TextView) findViewById(R.id.select_course_week);// 选择时间
		btn_confim = (Button) findViewById(R.id.btn_confirm_for_course);// 确认按钮

		iv_edit = (ImageView) findViewById(R.id.top_right);
		iv_edit.setVisibility(View.VISIBLE);

		// The dialog callback updates the swatch and selectColor, which are sent as "color" on
		// submit.
		colorDialog = new ColorSelectDialog(this) {
			@Override
			public void colorSelectCallBack(int colornum, int colorid) {
				iv_selected_color.setBackgroundResource(colorid);
				selectColor = colornum;
				this.dismiss();
			}
		};
		iv_selected_color = (ImageView) findViewById(R.id.iv_selected_color);
		courseTimeConfig = (ImageView) findViewById(R.id.course_time_config);
		if (isCreate) {// 点击从加号进入

			iv_edit.setVisibility(View.GONE);
			title.setText("创建课程");
			// nextInt(9) yields 0 to 8, giving each new course a random start color.
			this.selectColor = new Random().nextInt(9);
			colorDialog.setSelectedColor(this.selectColor);
			this.iv_selected_color.setBackgroundResource(Common.getColorMap(this.selectColor).color);
			if (this.sysCourseBean != null) {
				initDataSysCourse();
			}
		} else {// 点击从某个短的课程进入
			iv_edit.setVisibility(View.VISIBLE);
			title.setText("编辑课程");
			initData();
			// Called after initData because the stored color is only loaded into selectColor
			// there.
			colorDialog.setSelectedColor(selectColor);
		}
	}

	private void setLister() {
		iv_selected_color.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				colorDialog.show();
			}
		});
		iv_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order: name, teacher, week list, at least one slot. The first
				// failure shows a tip and sends nothing.
				String name = courseName.getText().toString().trim();
				if (checkCouseName(name) != 1) {
					Common.tip(AddCourse.this, "课程名称不符合要求");
					return;
				}
				String teacher = courseTeacher.getText().toString().trim();
				if (Common.empty(teacher)) {
					Common.tip(AddCourse.this, "请选择该课程教师");
					return;
				}
				gPeriod = gPeriod.trim();
				if (Common.empty(gPeriod)) {
					Common.tip(AddCourse.this, "请选择正确的课程周期");
					return;
				}
				if (CaseToken.size() == 0) {
					Common.tip(AddCourse.this, "至少添加一条上课时间", 0);
					return;
				}
				String note = courseNote.getText().toString();// 提交的备注

				// Same fields and order as the snapshots in initData. Equal hashes mean no change.
				// If only the note/color hash differs, a light EDIT_BASE request is sent. If any
				// other field differs, everything goes as EDIT_ALL, even when note or color
				// changed too.
				String newmd5 = MD5Util.md5_3(note + selectColor);
				String newmd5extra = MD5Util.md5_3(name + teacher + gPeriod + edit_starttime + edit_endtime + edit_week + edit_place);
				if (newmd5.equals(oldmd5) && oldmd5extra.equals(newmd5extra)) {
					Common.tip(AddCourse.this, "无更改");
				} else if (!newmd5.equals(oldmd5) && oldmd5extra.equals(newmd5extra)) {
					/**
					 * 编辑备注和颜色
					 */
					Map<String, String> params = new HashMap<String, String>();
					params.put("color", String.valueOf(selectColor));
					params.put("note", note);
					params.put("id", String.valueOf(usercourseid));
					params.put("type", "EDIT_BASE");
					progressDialog = new FlippingLoadingDialog(AddCourse.this, "提交修改");
					// The thread starts before the dialog shows. The handler dismisses
					// progressDialog, so it must be assigned before start.
					new AddCourseThread(params, EDIT_BASE).start();
					progressDialog.show();
				} else { // 其他项有修改
					Map<String, String> params = new HashMap<String, String>();
					params.put("coursename", name);
					params.put("teacher", teacher);
					params.put("period", gPeriod);
					params.put("perioddesc", gPerioddesc);
					params.put("place", edit_place);
					params.put("week", String.valueOf(edit_week));
					params.put("starttime", String.valueOf(edit_starttime));
					params.put("endtime", String.valueOf(edit_endtime));
					params.put("color", String.valueOf(selectColor));
					params.put("note", note);
					params.put("id", String.valueOf(usercourseid));
					params.put("college", String.valueOf(getMyCollegeId()));
					params.put("faculty", String.valueOf(getMyFacultyId()));
					progressDialog = new FlippingLoadingDialog(AddCourse.this, "提交修改");
					new AddCourseThread(params, EDIT_ALL).start();
					progressDialog.show();
				}
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OPTION_TYPE >= 0) {
					setResult(RESULT_OK);
				}
				myfinish();
			}
		});
		// The add-time listener exists only in create mode, matching the hidden add-time box in
		// edit mode.
		if (isCreate) {// 从加号按钮进入
			addCourseTimeAndLocation.setOnClickListener(new OnClickListener() {// 添加时间教室

						@Override
						public void onClick(View arg0) {
							Intent i = new Intent(AddCourse.this, SelectCourseTime.class);
							startActivityForResult(i, ADD_COURSE_TIME);
						}
					});
		}
		courseTimeConfig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(AddCourse.this, CourseTimeCalibration.class);
				startActivity(i);
				startAnimationLeftToRight();

			}
		});

		btn_confim.setOnClickListener(new OnClickListener() {// 完成按钮

					@Override
					public void onClick(View arg0) {
						// In create mode this button submits; in edit mode it was relabelled in
						// initData and deletes the course.
						if (isCreate) {
							String name = courseName.getText().toString();
							if (checkCouseName(name) != 1) {
								Common.tip(AddCourse.this, "课程名称不符合要求");
								return;
							}

							String teacher = courseTeacher.getText().toString();
							if (Common.empty(teacher)) {
								Common.tip(AddCourse.this, "请选择该课程教师", 0);

								return;
							}
							if (Common.empty(gPeriod)) {
								Common.tip(AddCourse.this, "请选择正确的课程周期", 0);
								return;
							}
							if (CaseToken.size() == 0) {
								Common.tip(AddCourse.this, "至少添加一条上课时间", 0);
								return;
							}

							Map<String, String> params = new HashMap<String, String>();
							params.put("coursename", name);
							params.put("teacher", teacher);
							params.put("period", gPeriod);
							params.put("perioddesc", gPerioddesc);
							params.put("color", String.valueOf(selectColor));
							params.put("note", courseNote.getText().toString());

							// Turns each CaseToken entry into a JSON object; for example key
							// "3-1-2" with place "A101" gives
							// {"week":"3","starttime":"1","endtime":"2","place":"A101"}. An empty
							// place stops the whole submit, including rows just added and still
							// holding "".
							JSONArray arr = new JSONArray();
							Iterator<String> iterator = CaseToken.keySet().iterator();
							while (iterator.hasNext()) {
								String Case = iterator.next();
								if (CaseToken.get(Case).isEmpty()) {
									Common.tip(AddCourse.this, "请填写上课地点");
									return;
								}
								Map<String, String> map = new HashMap<String, String>();
								String[] result = Case.split("\\-");// result[0]是星期,result[1]开始上课时间,result[2]结束上课时间

								map.put("week", result[0]);
								map.put("starttime", result[1]);
								map.put("endtime", result[2]);
								map.put("place", CaseToken.get(Case));
								JSONObject one = new JSONObject(map);
								arr.put(one);
							}

							params.put("content", arr.toString());
							params.put("college", String.valueOf(getMyCollegeId()));
							params.put("faculty", String.valueOf(getMyFacultyId()));

							progressDialog = new FlippingLoadingDialog(AddCourse.this, "创建课程...");
							new AddCourseThread(params, ADD_COURSE).start();
							progressDialog.show();
						} else {// 删除某一课程
							progressDialog = new FlippingLoadingDialog(AddCourse.this, "删除课程…");
							// Delete sends no parameters; the thread reads usercourseid directly.
							new AddCourseThread(null, DEL_COURSE).start();
							progressDialog.show();
						}
					}
				});
		selectCourseCeek.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// On press, any open week dialog is dismissed, the dialog is built if needed and
				// shown again. Returning true consumes every touch, so the text view never takes
				// focus.
				switch (arg1.getAction()) {
					case MotionEvent.ACTION_DOWN :
						if (weekSelectDialog != null) {
							if (weekSelectDialog.isShowing()) {
								weekSelectDialog.dismiss();
							}
						}
						selectPeriodPopupwindow();
						weekSelectDialog.show();
						break;
					case MotionEvent.ACTION_UP :
						break;
					default :
						break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results are acted on only when they arrive with RESULT_CANCELED and carry extras;
		// any other result code reaches only the superclass.
		if (resultCode == RESULT_CANCELED) {
			if (requestCode == ADD_COURSE_TIME) {
				if (data != null) {
					Bundle b = data.getExtras(); // data为B中回传的Intent
					if (b != null) {
						LinearLayout llLayout = (LinearLayout) LayoutInflater.from(AddCourse.this).inflate(R.layout.addcourse_item, ll_addCourseContent,
								false);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						lp.topMargin = 10;
						llLayout.setLayoutParams(lp);
						llLayout.setPadding(10, 0, 0, 0);
						addTime_item = (TextView) llLayout.findViewById(R.id.reg_addTime_item);
						final EditText addlocation_item = (EditText) llLayout.findViewById(R.id.reg_addloacation_item);
						addTime_item.setText(b.getString("selectStr"));

						final int week = b.getInt("week");
						final int starttime = b.getInt("start");
						final int endtime = b.getInt("end");
						final String dataKey = week + "-" + starttime + "-" + endtime;
						// A week-start-end key that is already present is rejected, so each slot
						// appears at most once.
						if (CaseToken.containsKey(dataKey)) {
							Common.tip(AddCourse.this, "添加课程时间有抵触");
							return;
						}
						// Stored with an empty place at once, so the slot counts toward the
						// minimum and blocks submit until a classroom is typed.
						CaseToken.put(dataKey, "");
						hashMap.put(dataKey, llLayout);
						ll_addCourseContent.addView(llLayout);
						ll_addCourseContent.setVisibility(View.VISIBLE);
						MyTextWatcher textWatcher = new MyTextWatcher() {

							@Override
							public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
								String place = arg0.toString();
								CaseToken.put(dataKey, place);
								if (!isCreate) {
									edit_place = place;
								}
							}
						};
						myTextWatcher.put(dataKey, textWatcher);
						addlocation_item.addTextChangedListener(textWatcher);
						addTime_item.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(AddCourse.this, SelectCourseTime.class);
								Bundle bundle = new Bundle();
								bundle.putString("datakey", dataKey);
								bundle.putInt("week", week);
								bundle.putInt("start", starttime);
								bundle.putInt("end", endtime);
								i.putExtras(bundle);
								startActivityForResult(i, EDIT_COURSE_TIME);

							}
						});

						ImageView removeCourseitem = (ImageView) llLayout.findViewById(R.id.imgbtn_removeCourse);
						removeCourseitem.setOnClickListener(new OnClickListener() {// 删除这个添加的item

									@Override
									public void onClick(View v) {
										ll_addCourseContent.removeView(hashMap.get(dataKey));
										if (ll_addCourseContent.getChildCount() == 0) {
											ll_addCourseContent.setVisibility(View.GONE);
										}
										hashMap.remove(dataKey);
										CaseToken.remove(dataKey);
									}
								});
					}
				}
			} else if (requestCode == EDIT_COURSE_TIME) {
				if (data != null) {
					Bundle b = data.getExtras(); // data为B中回传的Intent

					if (b != null) {
						final String oldDataKey = b.getString("datakey");
						final int week = b.getInt("week");
						final int starttime = b.getInt("start");
						final int endtime = b.getInt("end");
						// The edit_* values are updated before the unchanged check, so they hold
						// the latest pick even when the key stays the same.
						edit_week = week;
						edit_starttime = starttime;
						edit_endtime = endtime;
						final String newDataKey = week + "-" + starttime + "-" + endtime;
						if (newDataKey.equals(oldDataKey)) {// 时间未发生改变
							return;
						}
						// Moves the row and its classroom text from the old key to the new one.
						// For example re-picking "2-3-4" as Wednesday 1 to 2 moves both entries to
						// "3-1-2".
						LinearLayout layout = hashMap.get(oldDataKey);
						addTime_item = (TextView) layout.findViewById(R.id.reg_addTime_item);
						addTime_item.setText(b.getString("selectStr"));

						hashMap.put(newDataKey, layout);
						hashMap.remove(oldDataKey);
						CaseToken.put(newDataKey, CaseToken.get(oldDataKey));
						CaseToken.remove(oldDataKey);
						// Only create-mode rows keep a watcher in myTextWatcher. The old one is
						// removed before the new one is added, so typing updates only the new key.
						if (isCreate) {
							EditText addlocation_item = (EditText) layout.findViewById(R.id.reg_addloacation_item);
							MyTextWatcher textWatcher = new MyTextWatcher() {

								@Override
								public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
									String place = arg0.toString();
									CaseToken.put(newDataKey, place);
								}
							};
							myTextWatcher.put(newDataKey, textWatcher);
							addlocation_item.removeTextChangedListener(myTextWatcher.get(oldDataKey));
							addlocation_item.addTextChangedListener(textWatcher);
							myTextWatcher.remove(oldDataKey);
						}

						// The time and remove listeners captured the old key, so they are rebound
						// to newDataKey; the remove listener only in create mode, where that button
						// removes rows. Later picks and removals must find this row under its
						// current key.
						addTime_item.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(AddCourse.this, SelectCourseTime.class);
								Bundle bundle = new Bundle();
								bundle.putString("datakey", newDataKey);
								bundle.putInt("week", week);
								bundle.putInt("start", starttime);
								bundle.putInt("end", endtime);
								i.putExtras(bundle);
								startActivityForResult(i, EDIT_COURSE_TIME);
							}
						});
						if (isCreate) {
						ImageView removeCourseitem = (ImageView) layout.findViewById(R.id.imgbtn_removeCourse);
						removeCourseitem.setOnClickListener(new OnClickListener() {// 删除这个添加的item

									@Override
									public void onClick(View v) {
										ll_addCourseContent.removeView(hashMap.get(newDataKey));
										hashMap.remove(newDataKey);
										CaseToken.remove(newDataKey);
									}
								});
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the keyboard and builds the week dialog once; later calls reuse it, and its confirm
	 * callback updates the period fields.
	 */
	private void selectPeriodPopupwindow() {
		Sys.hideSoftInput(AddCourse.this);

		if (weekSelectDialog == null) {
			weekSelectDialog = new WeekSelectDialog(AddCourse.this, new WeekSelectDialog.IWidgetClick() {

				@Override
				public void onConfirm() {
					selectedlist = weekSelectDialog.getSelectedList();
					// An empty selection leaves gPeriod and the label unchanged.
					if (selectedlist.size() > 0) {
						String perioddesctmp = "";
						int frist = 1;
						int prev = 0;
						boolean flag = true;
						gPeriod = "";
						// Walks selected weeks in ascending TreeMap order and collapses runs. For
						// example, weeks 1,2,3,5,7,8 give gPeriod "1 2 3 5 7 8" and the label
						// "1-3，5，7-8周": a run is written when a gap breaks it, and the last run
						// gets "周".
						for (Integer one : selectedlist.keySet()) {
							if (selectedlist.get(one)) {
								gPeriod = gPeriod + one + " ";

								if (flag) {
									flag = false;
									frist = one;
									// prev starts at 0, so a first week of 1 counts as continuing
									// a run. Any other first week falls to the reset below, and
									// nothing is written because prev is 0.
									prev = 0;
								}
								if (prev == (one - 1)) {
									prev = one;
									continue;
								}
								if (prev != 0) {
									if (frist != prev) {
										perioddesctmp += frist + "-" + prev + "，";
									} else {
										perioddesctmp += frist + "，";
									}
								}
								frist = one;
								prev = one;
							}
						}
						if (frist != prev) {
							perioddesctmp += frist + "-" + prev + "周";
						} else {
							perioddesctmp += frist + "周";
						}

						gPerioddesc = perioddesctmp.trim();
						gPeriod = gPeriod.trim();
						selectCourseCeek.setText(gPerioddesc);
					}
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/**
	 * 检查课程名称是否符合要求
	 * 
	 * @param name
	 * @return int<br>
	 *         <li>-1 :含有非法字符</li><br>
	 *         <li>-2 :课程为空或者课程名过长</li><br>
	 *         <li>-3 :异常<br>
	 *         <li>1 :课程名满足条件
	 */
	private int checkCouseName(String name) {
		try {
			String s = Common.trim(name);
			if (!s.matches("(?is)^[0-9a-zA-Z一-龥_-|()#\\[\\]\\s*]+$")) {
				return -1;
			}
			int v = Common.getWordCount(s);
			if (v > 32 || v <= 0) {// 检查长度
				return -2;
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		}

	}

	@SuppressLint("HandlerLeak")
	class AddCourseHandler extends Handler {
		public boolean isDelete = false;

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// Starts at 0 and is set only from a valid reply, so when reading or parsing fails the
			// finally block reports using this value.
			Integer code = 0;
			try {
				String reData = msg.getData().getString("reData");
				Log.i(VAR.LEVEL_INFO, reData);
				regReturnData = checkReturnData(reData);// 判断服务器返回数据是否合法,合法则返回有意义的数据

				if (regReturnData != null) {
					code = regReturnData.getInt("code");

					if (code == ErrorCode.ERROR_SUCCESS) {
						if (msg.what == ADD_COURSE) {
							Common.tip(AddCourse.this, "添加成功");

							JSONArray data = regReturnData.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject one = data.getJSONObject(i);
								MyCourseBean newcourse = (new MyCourseBean(AddCourse.this)).fromJson(one);
								if (newcourse != null) {
									newcourse.update();
								}
							}
						}
						if (msg.what == EDIT_BASE) {
							Common.tip(AddCourse.this, "修改成功");
							// EDIT_BASE returns no course, so the local copy is patched with the
							// sent color and note, saved, and wrapped for the caller.
							course.color = selectColor;
							course.note = courseNote.getText().toString();
							course.init(AddCourse.this);
							course.update();
							bean = MyScheduleCourseMixBean.fromCourse(course);
						} else if (msg.what == EDIT_ALL) {
							Common.tip(AddCourse.this, "修改成功");
							JSONObject one = regReturnData.getJSONObject("data");
							// EDIT_ALL returns the updated course; it replaces the local copy only
							// if fromJson yields a non-null course.
							MyCourseBean newcourse = (new MyCourseBean(AddCourse.this)).fromJson(one);
							if (newcourse != null) {
								newcourse.update();
								course = newcourse;
								bean = MyScheduleCourseMixBean.fromCourse(course);
							}
						} else if (msg.what == DEL_COURSE) {
							databaseapi.delUserCourse(usercourseid);
							Common.tip(AddCourse.this, "删除成功");
							isDelete = true;
						}
					}
				}

			} catch (Exception e) {
				Common.tip(AddCourse.this, "网络数据异常");
				e.printStackTrace();
			} finally {
				// On success the activity always finishes. In edit mode the result first tells the
				// caller whether the course was deleted or edited; only the edit result carries
				// the updated bean.
				if (code != ErrorCode.ERROR_SUCCESS) {
					Common.tip(AddCourse.this, ErrorCode.GetErrorMsg(code));
				} else {
					if (!isCreate) { // 编辑课程页面，回传给主页面更新内容
						Intent data = new Intent();
						data.putExtra("bean", bean);
						if (isDelete) {
							setResult(ErrorCode.ACTIVITY_RESULT_DELETE_OK);
						} else {
							setResult(ErrorCode.ACTIVITY_RESULT_EDIT_OK, data);
						}
					}
					myfinish();
				}
			}
		}
	}

	/**
	 * Runs one blocking IsSyncApi call off the main thread and posts the raw reply, tagged with
	 * its type, to addCourseHandler.
	 */
	class AddCourseThread extends Thread {
		Map<String, String> params;
		int type;

		public AddCourseThread(Map<String, String> params, int type) {
			this.params = params;
			this.type = type;
		}

		@Override
		public void run() {
			// A type matching none of the four codes still posts a message, with a null reply.
			String jsonStr = null;
			if (type == ADD_COURSE) {
				jsonStr = IsSyncApi.userAddCustomerCourse(params);
			}
			if (type == DEL_COURSE) {
				jsonStr = IsSyncApi.deleteCourse(usercourseid);
			}
			if (type == EDIT_ALL) {
				jsonStr = IsSyncApi.userEditCustomerCourseAll(params);
			}
			if (type == EDIT_BASE) {
				jsonStr = IsSyncApi.userEditCustomerCourse(params);
			}
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Message msg = addCourseHandler.obtainMessage();
			msg.setData(data);
			msg.what = type;
			addCourseHandler.sendMessage(msg);
		}
	}
}
