/*
 * Lets the user view and edit the start and end time of each class period in a day, add or remove
 * periods, and upload the result. On creation, initView reads each period's times by reflection
 * from the shared course-time object into a list of maps, keeping an "old" copy of each value as
 * the baseline. The item popup, the add and delete buttons and the back handlers all change or
 * check that list. Submit sends the list as JSON and, on success, stores the same JSON in user
 * settings, writes the times back through setCourseTime and resets the baselines so that isEdited
 * reports no changes.
 */
package com.caldara.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.OnWheelScrollListener;
import com.caldara.adapter.SimpleCouseTimeCalibrationAdapter;
import com.caldara.adapter.TimeAdapter;
import com.caldara.bean.MyCourseBean;
import com.caldara.db.DBSettings;
import com.caldara.dialog.YesNoDialog;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.MyCourseUtil;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;
import com.caldara.util.VAR;
import com.caldara.view.WheelView;
import com.caldara.web.IsSyncApi;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTimeCalibration extends BaseActivity{
	private Context context;
	private ImageView top_left;
	private TextView top_title;
	private ImageView top_right;
	private TextView add;
	private TextView del;
	private ListView classTime;
	private SimpleCouseTimeCalibrationAdapter adapter;
	private PopupWindow mPopupWindow;
	private MyCourseUtil courseTime = UserInfoManager.getMyCourseTime();
	private List<Map<String, Integer>> list = new LinkedList<Map<String,Integer>>();
	/**
	 * maxCourse is the current number of periods. The add and delete handlers change it together
	 * with list, so it stays equal to list.size().
	 */
	private Integer maxCourse = courseTime.getMax_one_day();
	private YesNoDialog dialog;
	/**
	 * oldsize is the period count at the last load or successful save. isEdited compares it with
	 * maxCourse.
	 */
	private int oldsize = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);
		setContentView(R.layout.updata_class_time);
		this.context = this;
		// initView must run before setLisenter, because it looks up the add and del views that
		// setLisenter attaches listeners to.
		initView();
		dialogInit();
		setLisenter();
		initTopView();
	}
	/**
	 * 初始化头
	 */
	private void initTopView() {
		this.top_left = (ImageView) findViewById(R.id.top_left);
		this.top_title = (TextView) findViewById(R.id.top_title);
		this.top_right = (ImageView) findViewById(R.id.top_right);
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_right.setVisibility(View.VISIBLE);
		top_title.setText("上课时间校准");
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEdited()) {
					dialog.show();
				} else {
					myfinish();
				}
			}
		});
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEdited()) {
					Common.tip(CourseTimeCalibration.this, "无更改");
				} else {
					// Passing null parameters leaves Submit.quit false, so the screen stays open
					// after saving.
					new Submit().init(context, null, true, "提交更改，请稍候...")
							.execute();
				}
			}
		});
		
	}
	/**
	 * 初始化dialog
	 */
	private void dialogInit() {
		dialog = new YesNoDialog(context, "您的设置有更改,是否保存?");
		dialog.setClickCallback(new YesNoDialog.IClickCallback() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				Map<String, Object> parameters = new HashMap<String, Object>();
				// With quit set, handleData finishes the activity only after a successful save. On
				// a server error the screen stays open and the edits are kept.
				parameters.put("quit", true);
				new Submit().init(context, parameters, true, "提交更改，请稍候...")
						.execute();
				
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
				// Choosing "no" discards the edits and leaves without saving.
				myfinish();
			}
		});
		
	}

	/**
	 * 初始化aActivity上的数据
	 */
	private void initView() {
		classTime = (ListView) findViewById(R.id.list_classTimeSet);
		oldsize = maxCourse;
		for (int i = 1;i<= maxCourse;i++) {
			Map<String, Integer> xMap = new HashMap<String, Integer>();
			String getstart = "getStart_time_" + i;
			String getend = "getEnd_time_" + i;
			try {
				// The getter name is built from the period number, so i=3 calls getStart_time_3.
				// If the call throws, the map keeps only its "num" key.
				int starttime = (Integer) Common.invokeMethod(courseTime, getstart);
				int endtime = (Integer) Common.invokeMethod(courseTime, getend);
				//将要存入的key节数以1开始
				xMap.put("startTime", starttime/5);
				xMap.put("endTime", endtime/5);
				xMap.put("oldStartTime", starttime/5);
				xMap.put("oldEndTime", endtime/5);
			} catch (Exception e) {
				e.printStackTrace();
			}
			xMap.put("num", i);
			list.add(xMap);
		}
		add = (TextView) findViewById(R.id.add_one_coursetime);
		del = (TextView) findViewById(R.id.del_one_coursetime);
		addFooterView();
		adapter = new SimpleCouseTimeCalibrationAdapter(list, context);
		classTime.setAdapter(adapter);
	}
	/**
	 * 为了防止浮窗遮住最后的按钮，放一个空的view在底部
	 */
	
	public void addFooterView() {
		View view = new View(context);
		// The 45dp blank footer keeps the last row scrollable above the popup.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Sys.Dp2Px(context, 45));
		view.setLayoutParams(lp);
		classTime.addFooterView(view);
	}
	/**
	 * 判断是否有更改
	 */
	private boolean isEdited() {
		// A change in period count alone counts as an edit. Otherwise each row's current start and
		// end are compared with its baseline.
		if (oldsize == maxCourse) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, Integer> one = list.get(i);
				if (one.get("startTime").equals(one.get("oldStartTime")) && one.get("endTime").equals(one.get("oldEndTime"))) {
					continue;
				} else {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 设置监听器
	 */
	private void setLisenter() {
		classTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				//显示时间选择
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					initPopupwindow(position);
					mPopupWindow.showAtLocation(classTime, Gravity.CENTER, 0, 0);
				}
			}
			
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding is capped at 16 periods.
				if (maxCourse >= 16) {
					Common.tip(context, "最大只能创建16节课");
				} else {
					Map<String, Integer> xMap = new HashMap<String, Integer>();
					int startTime = 0;
					int endTime = 0;
					try {
						// A new period starts one slot after the last period ends and spans 9 more
						// slots. For example, if the last end is 285, the new period runs from 286
						// to 295, and the wrap below turns 295 into 7.
						startTime = list.get(list.size() - 1).get("endTime") + 1;//开始时间
						endTime = startTime + 9;//结束时间
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						//超过一天的时间段回绕到第二天
						if (startTime > 288) {
							startTime = startTime - 288;
						}
						if (endTime > 288) {
							endTime = endTime - 288;
						}
					}
					
					// num is taken after the increment, so it equals the new list size and the
					// period number used by the reflective setters.
					maxCourse ++;
					xMap.put("startTime", startTime);
					xMap.put("endTime", endTime);
					xMap.put("num", maxCourse);
					
					// Baselines of 0 make a new row differ from its stored value unless its times
					// are also 0.
					xMap.put("oldStartTime", 0);//需要跟原数据对比
					xMap.put("oldEndTime", 0);//新增的需要传入数据库
					list.add(xMap);
					adapter.notifyDataSetChanged();
				}
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Deleting is refused once five periods remain.
				if (list.size() <= 5) {
					Common.tip(context, "至少得有5节课吧~");
				} else {
					MyCourseBean bean = databaseapi.getMaxCourseBean(getMyUid());
					// If the course the database returns ends at or beyond the current last
					// period, deleting that period would cut into it, so deletion is refused.
					if (bean!=null&&bean.endtime >= maxCourse) {
						Common.tip(context, "你的\"" + bean.coursename + "\"结束时间在第" + bean.endtime + "节");
					} else {
						if (list.size()>0) {
							// The decrement and the removal happen together to keep maxCourse
							// equal to list.size().
							maxCourse -- ;
							list.remove(list.size()- 1);
							adapter.notifyDataSetChanged();
						}
					}
				}
				
			}
		});
	}
	/**
	 * 初始化浮窗
	 * @param position 点击的下标
	 */
	private void initPopupwindow(int position) {
		//获取该下标所对应的数据内时间段
		final Map<String, Integer> data = list.get(position);
		Integer start = data.get("startTime");
		Integer end = data.get("endTime");
		// The popup is built once and reused. Later calls only reset the wheels, the title and the
		// OK button's tag to the tapped row.
		if (mPopupWindow == null) {
			View mMenuView = LayoutInflater.from(this).inflate(R.layout.week_layout, null);
			final WheelView startTime = (WheelView) mMenuView.findViewById(R.id.startweek);
			startTime.setAdapter(new TimeAdapter());
			startTime.setCurrentItem(start);
			startTime.setCyclic(true);
			final WheelView endTime = (WheelView) mMenuView.findViewById(R.id.endweek);
			endTime.setAdapter(new TimeAdapter());
			endTime.setCurrentItem(end);
			endTime.setCyclic(true);
			final TextView week_title = (TextView) mMenuView.findViewById(R.id.week_title);
			week_title.setText("请选择课程对应的时间段");
			//起始时间
			startTime.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// If the start is scrolled past the end, the end jumps to the start. For
					// example, start 100 and end 90 becomes end 100, so the range is never
					// reversed.
					if (startTime.getCurrentItem() > endTime.getCurrentItem()) {
						endTime.setCurrentItem(startTime.getCurrentItem(), false);
					}
					week_title.setText(new StringBuilder().append(Common.numToTime(startTime.getCurrentItem())).append("　到　").append(Common.numToTime(endTime.getCurrentItem())).toString());
				}
			});
			//结束时间
			endTime.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// If the end is scrolled below the start, it snaps back to the start.
					if (endTime.getCurrentItem() < startTime.getCurrentItem()) {
						endTime.setCurrentItem(startTime.getCurrentItem(), false);
					}
					week_title.setText(new StringBuilder().append(Common.numToTime(startTime.getCurrentItem())).append("　到　").append(Common.numToTime(endTime.getCurrentItem())).toString());
				}
			});
			//确定
			Button btn_ok = (Button) mMenuView.findViewById(R.id.btn_ok);
			btn_ok.setTag(data);
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row is read from the tag rather than the captured data. The captured
					// data is the row from the first build, while the tag is reset on each
					// opening.
					Map<String, Integer> data = (Map<String, Integer>) v.getTag();
					data.put("startTime", startTime.getCurrentItem());
					data.put("endTime", endTime.getCurrentItem());
					adapter.notifyDataSetChanged();
					mPopupWindow.dismiss();
				}
			});
			//取消
			Button btn_no = (Button) mMenuView.findViewById(R.id.btn_cancel);
			btn_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			
			mPopupWindow = new PopupWindow(mMenuView, AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT);
			// Setting a background drawable lets a PopupWindow be dismissed by an outside touch or
			// the back key.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
		} else {
			View view = mPopupWindow.getContentView();
			WheelView starttime = (com.caldara.view.WheelView) view.findViewById(R.id.startweek);
			WheelView endtime = (com.caldara.view.WheelView) view.findViewById(R.id.endweek);
			TextView title = (TextView) view.findViewById(R.id.week_title);
			Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_ok.setTag(data);
			starttime.setCurrentItem(start);
			endtime.setCurrentItem(end);
			// The title is set by hand here because the scroll listeners only update it after a
			// scroll.
			title.setText(new StringBuilder().append(Common.numToTime(start)).append("　到　").append(Common.numToTime(end)).toString());
		}
	}
	/**
	 * 设置新的上课时间
	 */
	private boolean setCourseTime() {
		try {
			for (int i = 0; i < list.size(); i ++) {
				Map<String, Integer> one = list.get(i);
				int num = one.get("num");
				String setstart = "setStart_time_" + num;
				String setend = "setEnd_time_" + num;
				int starttime = one.get("startTime") * 5;
				int endtime = one.get("endTime") * 5;
				one.put("oldStartTime", one.get("startTime"));
				one.put("oldEndTime", one.get("endTime"));
				Common.invokeMethod(courseTime, setstart, starttime);
				Common.invokeMethod(courseTime, setend, endtime);
			}
			courseTime.setMax_one_day(list.size());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 按下回退键时，响应
	 */
	@Override
	public void onBackPressed() {
		if (isEdited()) {
			dialog.show();
		} else {
			myfinish();
		}
	}
	/**
	 * runTask fills ja from the list and sends it. handleData then saves that same ja locally, so
	 * each Submit instance is used for one request, and every click creates a new one.
	 */
	class Submit extends AsyncHandle {
		boolean quit = false;
		JSONArray ja = new JSONArray(); 
		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			Log.i(VAR.LEVEL_INFO, json.toString());
			int code = json.getInt("code");
			// On success the settings, the course-time object and oldsize are all updated before
			// the optional finish.
			if (code == ErrorCode.ERROR_SUCCESS) {
				try {
					DBSettings dbs = UserInfoManager.getUserSettingInstance();
					dbs.coursetime =ja.toString();
					dbs.update();
					setCourseTime();
					oldsize = maxCourse;
					Common.tip(context, "保存成功");
					if (quit) {
						myfinish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Any other code is shown as its mapped message, and the list keeps the unsaved
				// edits.
				Common.tip(context, ErrorCode.GetErrorMsg(code));
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			// quit changes only when the parameter is present, so a null map leaves it false.
			if (parameters != null && parameters.get("quit")!=null) {
				quit = (Boolean) parameters.get("quit");
			}
			for (int i = 0; i < list.size(); i++) {
				Map<String, Integer> one = list.get(i);
				// Only start, end and num are sent, as wheel indexes not multiplied by 5. For
				// example, one element is {"startTime":96,"endTime":105,"num":1}.
				Map<String, Integer> item = new HashMap<String, Integer>();
				item.put("startTime", one.get("startTime"));
				item.put("endTime", one.get("endTime"));
				item.put("num", one.get("num"));
				JSONObject jsonobj = new JSONObject(item);
				ja.put(jsonobj);
			}
			
			return IsSyncApi.updateUserCoursTime(ja.toString());
		}
	}

}
