/*
 * Screen for creating a new schedule or editing an existing one, chosen by whether the launching
 * intent carries a serializable "bean" extra. Form state lives in fields: the weekday map gPeriod,
 * start_time in minutes since midnight, selectColor, and the static friendslist/friendsIdMap pair
 * shared with the invite flow. Confirm and create clicks validate the form and start
 * ConfirmScheduleThread to post it through IsSyncApi. The thread hands the raw reply to
 * ConfirmScheduleHandle on the main thread, which writes the saved values back into the schedule
 * bean and local database before finishing. Deletion goes through DeleteScheduleTask behind a
 * yes/no dialog.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.SimpleInviteFriendsAdapter;
import com.caldara.bean.FriendsBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.bean.SimplePersonBean;
import com.caldara.dialog.ColorSelectDialog;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.dialog.TimeSelectDialog;
import com.caldara.dialog.WeekPeriodSelectDialog;
import com.caldara.dialog.YesNoDialog;
import com.caldara.util.Common;
import com.caldara.util.DeleteScheduleTask;
import com.caldara.util.DrawInfo;
import com.caldara.util.ErrorCode;
import com.caldara.util.MD5Util;
import com.caldara.util.Sys;
import com.caldara.util.VAR;
import com.caldara.web.IsSyncApi;

import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSchedule extends BaseActivity {

	public static final int MAX_INVITE_FRIENDS = 5;

	/**
	 * Static, so any screen can read or append the invited people; onCreate clears it, so each
	 * opening of this screen starts empty.
	 */
	public static List<SimplePersonBean> friendslist = new ArrayList<SimplePersonBean>();

	/**
	 * Kept in step with friendslist and keyed by uid, so onActivityResult can reject a friend who
	 * is already invited.
	 */
	public static Map<Integer, SimplePersonBean> friendsIdMap = new TreeMap<Integer, SimplePersonBean>();

	private boolean bCreate = true;
	private ImageView iv_back, iv_confirm,iv_selected_color;
	private TextView scheduleTitle, schedulePeriod, scheduleTime,
			tv_invite_friends;
	private Button btn_confirm;
	private EditText scheduleName,schedulePlace,scheduleNote;
	private GridView scheduleAddFriends;

	private MyScheduleBean schedule;

	private JSONObject regReturnData;
	private final static String DEL_SCHEDULE_TIPS = "该日程删除后,你所邀请的小伙伴将受到日程取消的信息,是否确认?";
	private TimeSelectDialog timeSelectDialog;
	private FlippingLoadingDialog flippingDialog;
	private WeekPeriodSelectDialog weekPeriodSelectDialog;
	private YesNoDialog yesNoDialog;
	private ColorSelectDialog colorDialog;
	private int selectColor = 0;
	/**
	 * Weekday keys 1 (Monday) to 7 (Sunday) mapped to selected flags; the period helpers unbox all
	 * seven keys, so initPeriodMap must fill them before any is read.
	 */
	private Map<Integer, Boolean> gPeriod = new TreeMap<Integer, Boolean>();
	/**
	 * Start time in minutes since midnight, for example 9:05 is 545; it is sent and stored as is.
	 */
	private int start_time;
	private ConfirmScheduleHandle confirmScheduleHandler;

	/**
	 * 通过比较MD5的方式判断数据是否是否编辑过,这样只需要保存一个值,
	 * 而不是保存所有编辑此后的对象
	 * */
	private String oldmd5;
	
	private MyScheduleCourseMixBean bean=null;

	/**
	 * A missing extra makes getSerializableExtra return null, so bean.bean throws and the catch
	 * switches to create mode with a fresh bean of type 1. Any cast failure falls into create mode
	 * the same way.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_schedule);
		// Fills all seven weekday keys with false before anything reads gPeriod, so isPeriodEmpty
		// and getPeriodKey can unbox them without a null.
		initPeriodMap(null);
		try {
			bean = (MyScheduleCourseMixBean) getIntent()
					.getSerializableExtra("bean");
			schedule =(MyScheduleBean) bean.bean;
			bCreate = false;
		} catch (Exception e) {
			bCreate = true;
			bean=new MyScheduleCourseMixBean();
			bean.type=1;
			schedule = new MyScheduleBean(this);
			bean.bean=schedule;
		}
		// 每次启动时清空,然后再重新定义新的
		friendslist.clear();
		friendsIdMap.clear();
		initView();
		setLister();
		addActToGroup("logined", this);
		this.confirmScheduleHandler = new ConfirmScheduleHandle();

	}

	@Override
	public void onBackPressed() {
		myfinish();
	}

	/**
	 * Builds the comma list sent as "friends": own uid first, then each listed uid except self.
	 * Example: own uid 7 and list 3, 7, 9 gives "3,9", then "7,3,9"; an empty list gives "7,"
	 * trimmed to "7".
	 */
	public String getFriendsList(List<SimplePersonBean> list) {
		String friends = "";
		int myuid = getMyUid();
		for (int i = 0; i < list.size(); i++) {
			SimplePersonBean friend = list.get(i);
			if (friend.uid != myuid) {
				friends += friend.uid + ",";
			}
		}
		if (friends.length() > 0) {
			friends = friends.substring(0, friends.length() - 1);
		}
		friends = myuid + "," + friends;
		if (friends.endsWith(",")) {
			friends = friends.substring(0, friends.length() - 1);
		}
		return friends;
	}

	/**
	 * Rebuilds the static invite list from a JSON array string, leaving out the current user. A
	 * bad element is logged and skipped; a string that is not a JSON array leaves both collections
	 * empty.
	 */
	public void initInviteList(String friends) {
		friendslist.clear();
		friendsIdMap.clear();
		if (!TextUtils.isEmpty(friends)) {
			JSONArray jsonarray = null;
			try {
				jsonarray = new JSONArray(friends);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject json = null;
					try {
						json = jsonarray.getJSONObject(i);
						SimplePersonBean person = new SimplePersonBean()
								.fromJson(this, json);
						// 跳过自己
						if (person.uid != getMyUid()) {
							friendslist.add(person);
							friendsIdMap.put(person.uid, person);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Turns a stored period key into a label. "*", or any string holding all of 1 to 7, gets the
	 * every-day label. Otherwise one label per digit is added in Monday-to-Sunday order, whatever
	 * order the input uses, and the trailing separator is dropped; "531" gives the Monday,
	 * Wednesday and Friday labels.
	 */
	public static String warpPeriod(String period) {
		String p = "";
		if (TextUtils.isEmpty(period)) {
			p = "";
		} else if (period.equals("*")) {
			p = "每天";
		} else if (!(period.indexOf("1") >= 0 && period.indexOf("2") >= 0
				&& period.indexOf("3") >= 0 && period.indexOf("4") >= 0
				&& period.indexOf("5") >= 0 && period.indexOf("6") >= 0 && period
					.indexOf("7") >= 0)) {
			if (period.indexOf("1") >= 0) {
				p += "周一，";
			}
			if (period.indexOf("2") >= 0) {
				p += "周二，";
			}
			if (period.indexOf("3") >= 0) {
				p += "周三，";
			}
			if (period.indexOf("4") >= 0) {
				p += "周四，";
			}
			if (period.indexOf("5") >= 0) {
				p += "周五，";
			}
			if (period.indexOf("6") >= 0) {
				p += "周六，";
			}
			if (period.indexOf("7") >= 0) {
				p += "周日，";
			}
			if (p.endsWith("，")) {
				p = p.substring(0, p.length() - 1);
			}
		} else {
			p = "每天";
		}
		return p;
	}

	/**
	 * True only when all seven days are unselected; used to reject a form with no period.
	 */
	public boolean isPeriodEmpty(Map<Integer, Boolean> period) {
		boolean sunday = period.get(7);
		boolean monday = period.get(1);
		boolean tuesday = period.get(2);
		boolean wednesday = period.get(3);
		boolean thursday = period.get(4);
		boolean friday = period.get(5);
		boolean saturday = period.get(6);
		return !sunday && !monday && !tuesday && !wednesday && !thursday
				&& !friday && !saturday;
	}

	/**
	 * Encodes the map as the period key that is sent and stored: "*" when all seven days are set,
	 * else the digits of the set days in ascending order, so Monday plus Sunday gives "17" and no
	 * days gives "".
	 */
	public String getPeriodKey(Map<Integer, Boolean> period) {
		String p;
		boolean sunday = period.get(7);
		boolean monday = period.get(1);
		boolean tuesday = period.get(2);
		boolean wednesday = period.get(3);
		boolean thursday = period.get(4);
		boolean friday = period.get(5);
		boolean saturday = period.get(6);
		boolean erveryDay = sunday && monday && tuesday && wednesday
				&& thursday && friday && saturday;
		if (erveryDay) {
			p = "*";
		} else {
			p = "";
			if (monday) {
				p += "1";
			}
			if (tuesday) {
				p += "2";
			}
			if (wednesday) {
				p += "3";
			}
			if (thursday) {
				p += "4";
			}
			if (friday) {
				p += "5";
			}
			if (saturday) {
				p += "6";
			}
			if (sunday) {
				p += "7";
			}
		}
		return p;
	}

	/**
	 * Same labels as the string overload, but read from the weekday map; with no day set it
	 * returns "".
	 */
	public static String warpPeriod(Map<Integer, Boolean> period) {
		String p;
		boolean sunday = period.get(7);
		boolean monday = period.get(1);
		boolean tuesday = period.get(2);
		boolean wednesday = period.get(3);
		boolean thursday = period.get(4);
		boolean friday = period.get(5);
		boolean saturday = period.get(6);
		boolean erveryDay = sunday && monday && tuesday && wednesday
				&& thursday && friday && saturday;
		if (erveryDay) {
			p = "每天";
		} else {
			p = "";
			if (monday) {
				p += "周一，";
			}
			if (tuesday) {
				p += "周二，";
			}
			if (wednesday) {
				p += "周三，";
			}
			if (thursday) {
				p += "周四，";
			}
			if (friday) {
				p += "周五，";
			}
			if (saturday) {
				p += "周六，";
			}
			if (sunday) {
				p += "周日，";
			}
			if (p.length() > 0) {
				p = p.substring(0, p.length() - 1);
			}
		}
		return p;
	}

	/**
	 * Parses a period key back into gPeriod, overwriting all seven entries. "*" sets every day;
	 * otherwise a day is set when its digit occurs anywhere, so "25" selects Tuesday and Friday.
	 * Null is treated as "", which clears every day.
	 */
	private void initPeriodMap(String period) {
		if (period == null) {
			period = "";
		}
		boolean sunday, monday, tuesday, wednesday, thursday, friday, saturday;
		boolean erveryDay = period.equals("*");

		sunday = (period.contains("7") || erveryDay) ? true : false;
		monday = (period.contains("1") || erveryDay) ? true : false;

		tuesday = (period.contains("2") || erveryDay) ? true : false;
		wednesday = (period.contains("3") || erveryDay) ? true : false;

		thursday = (period.contains("4") || erveryDay) ? true : false;
		friday = (period.contains("5") || erveryDay) ? true : false;

		saturday = (period.contains("6") || erveryDay) ? true : false;

		gPeriod.put(7, sunday);
		gPeriod.put(1, monday);
		gPeriod.put(2, tuesday);
		gPeriod.put(3, wednesday);
		gPeriod.put(4, thursday);
		gPeriod.put(5, friday);
		gPeriod.put(6, saturday);
	}

	/**
	 * Edit mode only: loads the schedule into the form and records oldmd5 from the loaded values.
	 * Any exception is logged and the rest of the loading is skipped.
	 */
	private void initData() {
		try {
			scheduleTitle.setText(schedule.name);
			initPeriodMap(schedule.period);
			initInviteList(schedule.friends);

			// 更新数据
			schedulePeriod.setText(warpPeriod(gPeriod));
			// Splits stored minutes into hours and minutes for display; 545 gives 9 and 5.
			scheduleTime.setText(Sys.FormatTime(schedule.starttime / 60,
					schedule.starttime % 60));
			schedulePlace.setText(schedule.place);
			scheduleNote.setText(schedule.note);
			scheduleName.setText(schedule.name);
			selectColor = schedule.color;
			// Copied so that an unedited time gives the same hash input in the confirm listener.
			start_time = schedule.starttime;

			// 更新数据到MD5
			String friends = getFriendsList(friendslist);
			String periods = getPeriodKey(gPeriod);
			// The concatenation order must match the one in the top-right confirm listener
			// exactly, or an unchanged form would hash differently and be treated as edited.
			oldmd5 = MD5Util.md5_3(schedule.name + schedule.note
					+ schedule.place + schedule.starttime + periods
					+ selectColor + friends);

			iv_selected_color.setBackgroundResource(Common.getColorMap(selectColor).color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.top_left);
		iv_back.setVisibility(View.VISIBLE);
		scheduleTitle = (TextView) findViewById(R.id.top_title);
		scheduleTitle.setVisibility(View.VISIBLE);
		scheduleName = (EditText) findViewById(R.id.et_schedule_name);
		schedulePeriod = (TextView) findViewById(R.id.iv_sch_period);
		scheduleTime = (TextView) findViewById(R.id.tv_time);
		schedulePlace = (EditText) findViewById(R.id.et_sch_place);
		scheduleNote = (EditText) findViewById(R.id.et_sch_note);
		btn_confirm = (Button) findViewById(R.id.confirm);
		//确认按钮
		iv_confirm = (ImageView) findViewById(R.id.top_right);
		iv_confirm.setVisibility(View.VISIBLE);
		//初始化邀请朋友
		scheduleAddFriends=(GridView)findViewById(R.id.gv_friends_set);
		iv_selected_color = (ImageView) findViewById(R.id.iv_sch_selected_color);
		tv_invite_friends = (TextView) findViewById(R.id.tv_invite_friends);

		// Built before the mode branch because create mode calls setSelectedColor on it at once;
		// picking a color updates the swatch and selectColor.
		colorDialog = new ColorSelectDialog(AddSchedule.this) {
			@Override
			public void colorSelectCallBack(int colornum, int colorid) {
				iv_selected_color.setBackgroundResource(colorid);
				selectColor = colornum;
				this.dismiss();
			}
		};

		// In create mode the top-right confirm is hidden, so its listener, which reads oldmd5 set
		// only by initData, runs only when editing; the bottom button creates instead.
		if (bCreate) {
			// 隐藏确认键
			iv_confirm.setVisibility(View.GONE);
			scheduleTitle.setText("创建日程");
			// 随机选择一种颜色
			selectColor = new Random().nextInt(9);
			colorDialog.setSelectedColor(selectColor);
			iv_selected_color.setBackgroundResource(Common.getColorMap(selectColor).color);

		} else {
			iv_confirm.setVisibility(View.VISIBLE);
			scheduleTitle.setText("编辑日程");
			// When editing, the bottom button is turned into the delete button; its listener
			// branches on bCreate to match.
			btn_confirm.setText("删除");
			btn_confirm.setBackgroundResource(R.drawable.btn_sign_out);
			btn_confirm.setTextColor(getResources().getColor(R.color.text));
			initData();
		}

	}

	private void setLister() {
		iv_selected_color.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorDialog.show();
			}
		});
		iv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Edit path: values are trimmed before hashing, the same way the handler trims
				// them before saving.
				String name = scheduleName.getText().toString().trim();
				String time = scheduleTime.getText().toString().trim();
				String place = schedulePlace.getText().toString().trim();
				String note = scheduleNote.getText().toString().trim();
				String friends = getFriendsList(friendslist);
				String color = String.valueOf(selectColor);
				String period = getPeriodKey(gPeriod);

				String newmd5 = MD5Util.md5_3(name + note + place + start_time
						+ period + selectColor + friends);

				Map<String, String> params = new HashMap<String, String>();
				// An unchanged hash exits through the back button's listener without any request;
				// otherwise name, time and period are checked in that order and the first failure
				// is shown.
				if (oldmd5.equals(newmd5)) {
					Common.tip(AddSchedule.this, "无更改");
					iv_back.performClick();
				} else if (name.isEmpty()) {
					Common.tip(AddSchedule.this, "请填写日程名称");
				} else if (time.isEmpty()) {
					Common.tip(AddSchedule.this, "请填写日程时间");
				}else if (isPeriodEmpty(gPeriod)){
					Common.tip(AddSchedule.this, "请填写日程周期");
				} else {
					// Only this edit path puts the schedule id into the request; the create path
					// leaves it out.
					params.put("id", String.valueOf(schedule.id));
					params.put("name", name);
					params.put("starttime", String.valueOf(start_time));
					params.put("place", place);
					params.put("friends", friends);
					params.put("color", color);
					params.put("period", period);
					params.put("note", note);
					Thread confirmThread = new ConfirmScheduleThread(params);
					// The thread is started before the loading dialog exists, but the reply
					// reaches ConfirmScheduleHandle through the main looper, so handleMessage runs
					// only after this click handler returns and flippingDialog is set.
					confirmThread.start();
					flippingDialog = new FlippingLoadingDialog(AddSchedule.this,"正在提交更改信息...");
					flippingDialog.show();
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create path: the same checks as edit, without the unchanged-form check, and the
				// id is not sent.
				if (bCreate) {
					// 确认提交信息
					String name = scheduleName.getText().toString();
					String time = scheduleTime.getText().toString();
					String place = schedulePlace.getText().toString();
					String note = scheduleNote.getText().toString();
					String friends = getFriendsList(friendslist);
					String color = String.valueOf(selectColor);
					if (name.isEmpty()) {
						Common.tip(AddSchedule.this, "请填写日程名称");
					} else if (time.isEmpty()) {
						Common.tip(AddSchedule.this, "请填写日程时间");
					} else if (isPeriodEmpty(gPeriod)) {
						Common.tip(AddSchedule.this, "请填写日程周期");
					} else {
						String period = getPeriodKey(gPeriod);
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", name);
						params.put("starttime", String.valueOf(start_time));
						params.put("place", place);
						params.put("friends", friends);
						params.put("color", color);
						params.put("period", period);
						params.put("note", note);
						Thread confirmThread = new ConfirmScheduleThread(params);
						confirmThread.start();
						flippingDialog = new FlippingLoadingDialog(
								AddSchedule.this, "提交日程");
						flippingDialog.show();
					}

				} else {
					// The confirmation dialog is built once and reused on later clicks.
					if (yesNoDialog == null) {
						yesNoDialog = new YesNoDialog(AddSchedule.this,
								DEL_SCHEDULE_TIPS);
						yesNoDialog
								.setClickCallback(new YesNoDialog.IClickCallback() {

									@Override
									public void onConfirm() {
										yesNoDialog.dismiss();
										// onPreDelete shows the loading dialog and onPostDelete
										// dismisses it. On success the delete result code is set
										// before finishing; on failure the error text for the code
										// is shown and the screen stays open.
										new DeleteScheduleTask(
												AddSchedule.this, schedule.id,
												new DeleteScheduleTask.ICallBack() {
													@Override
													public void onPreDelete() {
														flippingDialog = new FlippingLoadingDialog(
																AddSchedule.this,
																"删除日程");
														flippingDialog.show();
													}

													@Override
													public void onPostDelete(
															int code) {
														flippingDialog
																.dismiss();
														if (code == ErrorCode.ERROR_SUCCESS) {
															Common.tip(
																	AddSchedule.this,
																	"删除成功");
															setResult(ErrorCode.ACTIVITY_RESULT_DELETE_OK);
															myfinish();
														} else {
															Common.tip(
																	AddSchedule.this,
																	ErrorCode
																			.GetErrorMsg(code));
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
			}
		});
		/**
		 * 周期可多选
		 */
		schedulePeriod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Sys.hideSoftInput(AddSchedule.this);
				if (weekPeriodSelectDialog == null) {
					weekPeriodSelectDialog = new WeekPeriodSelectDialog(
							AddSchedule.this,
							new WeekPeriodSelectDialog.IWidgetClick() {
								@Override
								public void onConfirm(
										Map<Integer, Boolean> selectedWeeks) {
									// putAll merges the chosen days into gPeriod, so days missing
									// from selectedWeeks keep their previous value.
									gPeriod.putAll(selectedWeeks);
									schedulePeriod.setText(warpPeriod(gPeriod));
								}

								@Override
								public void onCancel() {

								}
							});
				}
				// Passes the current selection in before each show, so the reused dialog opens
				// with the saved days.
				weekPeriodSelectDialog.setWeeks(gPeriod);
				weekPeriodSelectDialog.show();
			}
		});

		/**
		 * 选择开始时间
		 */
		scheduleTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sys.hideSoftInput(AddSchedule.this);
				if (timeSelectDialog == null) {
					timeSelectDialog = new TimeSelectDialog(AddSchedule.this,
							new TimeSelectDialog.IWidgetClick() {

								@Override
								public void onConfirm(int hour, int minute) {
									// Stores minutes since midnight and shows a zero-padded time;
									// hour 9, minute 5 gives 545 and "09:05".
									start_time = hour * 60 + minute;
									scheduleTime.setText(String.format(
											"%02d:%02d", hour, minute));
								}

								@Override
								public void onCancel() {

								}
							});
				}
				String time = scheduleTime.getText().toString();
				// The reused dialog is handed the displayed time, which is empty until one is
				// chosen in create mode.
				timeSelectDialog.setTime(time);
				timeSelectDialog.show();
			}
		});

		// 初始化邀请好友列表
		addFriendsAdapter = new SimpleInviteFriendsAdapter(this, friendslist);
		// Columns are the usable width, screen width minus 32dp, divided by an 85dp cell with
		// integer division; for example 984 px over 255 px gives 3. The same count is passed to
		// the adapter as its max.
		int w_cell = Common.dip2px(this, 85);
		int numColumns=(DrawInfo.sys_width - Common.dip2px(this, 32))/w_cell;
		scheduleAddFriends.setNumColumns(numColumns);
		addFriendsAdapter.setMax(numColumns);
		scheduleAddFriends.setAdapter(addFriendsAdapter);
		tv_invite_friends.setOnClickListener(
      new View.OnClickListener() {
  		@Override
  		public void onClick(View arg0) {
  			Intent intent = new Intent(AddSchedule.this, ScheduleInviteFriendsActivity.class);
  			// The result is handled in onActivityResult.
  			startActivityForResult(intent, 4097);
  			startAnimationLeftToRight();
      }  		  
		});
	}

	private SimpleInviteFriendsAdapter addFriendsAdapter;
	
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results whose request code equals VAR.SELECT_FRIENDS add a person; any other result
    // just redraws the grid, which picks up changes made directly to the static list. A missing
    // extra or friend lookup failure is logged and nothing is added.
    if (requestCode == VAR.SELECT_FRIENDS) {
      try {
        int uid = data.getExtras().getInt("uid");
        // Skips a uid that is already invited, so the same friend is never listed twice.
        if(!friendsIdMap.containsKey(uid)){
          FriendsBean friend = FriendsBean.getFriend(databaseapi, getMyUid(), uid);
          SimplePersonBean person = new SimplePersonBean().fromFriends(friend);
          friendslist.add(person);
          friendsIdMap.put(uid, person);
          addFriendsAdapter.notifyDataSetChanged();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      addFriendsAdapter.notifyDataSetChanged();
    }
    
  }


	/**
	 * Returns -1 when the trimmed name has characters outside the allowed class, -2 when
	 * Common.getWordCount reports over 30, and 1 otherwise.
	 */
	private int checkScheduleName(String name){
		String s = Common.trim(name);
		if(!s.matches("(?is)^[0-9a-zA-Z\u4e00-\u9fa5_-|]+$")){
			return -1;//名称请包含数字,字母,中文
		}else if(Common.getWordCount(s) > 30){
			return -2;//内容不允许超过30
		}
		return 1;
	}
	
	@SuppressLint("HandlerLeak")
	class ConfirmScheduleHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the loading dialog first, whatever the reply is; code stays at
			// ErrorCode.ERROR when checkReturnData returns null or parsing throws.
			flippingDialog.dismiss();
			int code = ErrorCode.ERROR;
			try {
				String reData = msg.getData().getString("reData");
				Log.i("ConfirmScheduleHandle", reData);
				regReturnData = checkReturnData(reData);
				if (regReturnData != null) {
					code = regReturnData.getInt("code");
					if (code == ErrorCode.ERROR_SUCCESS) {
						Common.tip(AddSchedule.this, "提交成功");
						// 此处需要对数据库进行更新
						schedule.id = regReturnData.getInt("data");
						schedule.name = scheduleName.getText().toString().trim();
						schedule.note = scheduleNote.getText().toString().trim();
						schedule.place = schedulePlace.getText().toString()
								.trim();
						schedule.starttime = start_time;
						schedule.period = getPeriodKey(gPeriod);
						schedule.uid = getMyUid();
						schedule.creator = getMyUid();
						// The invite list is stored as a JSON array of flexjson-serialized people
						// in schedule.friends, the field initInviteList parses when this schedule
						// is edited again; a person that fails to serialize is left out.
						JSONArray json = new JSONArray();
						for (int i = 0; i < friendslist.size(); i++) {
							try {
								SimplePersonBean person = friendslist.get(i);
								json.put(new JSONObject(new JSONSerializer()
										.serialize(person)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						schedule.friends = json.toString();
						schedule.color = selectColor;
						// The wrapper's starttime is kept in step with the schedule, because in
						// edit mode this same bean is returned to the caller.
						bean.starttime=schedule.starttime;
						schedule.init(AddSchedule.this);
						// 插入数据库
						schedule.update();
						if (!bCreate) {
							Intent data=new Intent();
							data.putExtra("bean",bean);
							setResult(ErrorCode.ACTIVITY_RESULT_EDIT_OK,data);
						}
					}
				}
			} catch (Exception e) {
				Common.tip(AddSchedule.this, "提交失败");
				e.printStackTrace();
			} finally {
				// Runs after the catch too: if an exception comes after a success code was read,
				// the screen still finishes; any other code shows its error text and the form
				// stays open for another try.
				if (code == ErrorCode.ERROR_SUCCESS) {
					myfinish();
				} else {
					Common.tip(AddSchedule.this, ErrorCode.GetErrorMsg(code));
				}
			}
		}
	}

	/**
	 * Runs the blocking network call off the main thread and passes the raw reply string under
	 * "reData", the key handleMessage reads.
	 */
	class ConfirmScheduleThread extends Thread {
		Map<String, String> params;

		public ConfirmScheduleThread(Map<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			String jsonStr = IsSyncApi.addSchedule(params);
			Bundle data = new Bundle();
			data.putString("reData", jsonStr);
			Message msg = confirmScheduleHandler.obtainMessage();
			msg.setData(data);
			confirmScheduleHandler.sendMessage(msg);
		}
	}
}
