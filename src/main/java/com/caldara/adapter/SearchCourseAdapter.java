/*
 * Lists course search results, one row per SysCourseBean, showing teacher, classroom, time, weeks,
 * classmate count and an add button. The button's state depends on whether the course id is in
 * UserInfoManager.getMySysCourseIdSet(). Pressing the button starts an AddSysCourseHandler: its
 * runTask calls IsSyncApi.userAddSysCourse, and its handleData either finishes the hosting
 * activity with an OK result or resets the button for another try.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.AddCourse;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.SysCourseBean;
import com.caldara.util.AsyncHandle;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;
import com.caldara.web.IsSyncApi;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @TODO 搜索课程建议适配器
 * @FILE NAME SearchCourseAdapter.java
 */
public class SearchCourseAdapter extends BaseAdapter {
	private Activity context;
	private List<SysCourseBean> searchList;
	private LayoutInflater inflater;

	public SearchCourseAdapter(Activity context, List<SysCourseBean> searchList) {
		this.context = context;
		this.searchList = searchList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return searchList == null ? 0 : searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.sys_course_item, null);
			holder.courseName = (TextView) view.findViewById(R.id.course_name);
			holder.courseTeacher = (TextView) view.findViewById(R.id.course_teacher);
			holder.courseLocation = (TextView) view.findViewById(R.id.course_location);
			holder.courseTime = (TextView) view.findViewById(R.id.course_time);
			holder.coursePeriod = (TextView) view.findViewById(R.id.course_period);
			holder.courseMates = (TextView) view.findViewById(R.id.course_mates);
			holder.courseAdd = (TextView) view.findViewById(R.id.course_add);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final SysCourseBean searchBean = searchList.get(position);
		
		holder.courseName.setText(searchBean.coursename);
		holder.courseTeacher.setText("老师: " + searchBean.teacher);
		holder.courseLocation.setText("教室: " + searchBean.place);
		// Week text comes from AddCourse.warpWeek, followed by the start and end periods joined
		// with "~", so starttime 3 and endtime 4 end in "3~4".
		holder.courseTime.setText("节数: " + AddCourse.warpWeek(searchBean.week) + " " + searchBean.starttime + "~" + searchBean.endtime);
		holder.coursePeriod.setText("周数: " + searchBean.perioddesc);
		holder.courseMates.setText(searchBean.mates + "位同学");
		// Each bind rewrites the button's text, color and enabled state, because a recycled row
		// carries the last row's look; disabling also stops a listener left over from an earlier
		// row from firing.
		if (UserInfoManager.getMySysCourseIdSet().contains(searchBean.courseid)) {
			holder.courseAdd.setText("已添加");
			holder.courseAdd.setTextColor(Sys.getColorStateList(context, R.drawable.text_color_change_white_blue));
			holder.courseAdd.setBackgroundResource(R.drawable.list_corner_round_gray);
			holder.courseAdd.setEnabled(false);
		} else {
			holder.courseAdd.setText("加入课程");
			holder.courseAdd.setTextColor(Sys.getColorStateList(context, R.color.white));
			holder.courseAdd.setBackgroundResource(R.drawable.bg_color_green_orange_corner_round);
			holder.courseAdd.setEnabled(true);
			holder.courseAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are blocked while the request runs; they are allowed again only on
					// failure, since success closes the activity.
					v.setClickable(false);
					((TextView)v).setText("正在添加");
					new AddSysCourseHandler(searchBean.courseid, (TextView) v).init(null).execute();
				}
			});
		}
		return view;
	}

	private class ViewHolder {
		TextView courseName; // 课程名称
		TextView courseTeacher; // 老师
		TextView courseLocation; // 教室
		TextView courseTime; // 节数
		TextView coursePeriod; // 周数
		TextView courseMates; // 同学
		TextView courseAdd; // 加入
	}
	
	/**
	 * 添加校方课程
	 */
	private class AddSysCourseHandler extends AsyncHandle {
		/**
		 * The pressed button, updated with the outcome.
		 */
		private TextView view;
		private int courseid;
		
		public AddSysCourseHandler(int courseid, TextView view) {
			this.courseid = courseid;
			this.view = view;
		}
		
		@Override
		protected String runTask(Map<String, Object> params) {
			// Returns the raw response that handleData then reads as JSON.
			return IsSyncApi.userAddSysCourse(courseid);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> params) throws JSONException {
			int returnCode = json.getInt("code");
			// On success the button shows the added state, the returned data is parsed into a
			// MyCourseBean, and the activity finishes with ACTIVITY_RESULT_OK; a null bean is only
			// logged and does not stop the finish.
			if (returnCode == ErrorCode.ERROR_SUCCESS) {
				JSONObject data = json.getJSONObject("data");
				view.setText("已添加");
				view.setTextColor(Sys.getColorStateList(context, R.color.course_color_1));
				view.setBackgroundResource(R.drawable.list_corner_round_gray);
				MyCourseBean bean = new MyCourseBean(context).fromJson(data);
				if (bean == null) {
					Log.e("_____error_____", "Json string error!");
				}
				context.setResult(ErrorCode.ACTIVITY_RESULT_OK);
				context.finish();
			} else {
				// Any other code shows its message from ErrorCode.GetErrorMsg, makes the button
				// clickable again and sets ACTIVITY_RESULT_ERROR, leaving the activity open.
				view.setText("重新添加");
				view.setClickable(true);
				Common.tip(context, ErrorCode.GetErrorMsg(returnCode));
				context.setResult(ErrorCode.ACTIVITY_RESULT_ERROR);
			}
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			// Shows a generic tip and resets the button the same way a failed code does.
			Common.tip(context, "数据异常");
			view.setText("重新添加");
			view.setClickable(true);
		}
	}
}
