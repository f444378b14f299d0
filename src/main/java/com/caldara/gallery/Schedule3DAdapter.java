/*
 * Builds the square cards that Schedule3DDialog's gallery shows, one per mixed schedule or course
 * entry. Each card shows the title, the period or weeks, the time and the place, with a rounded
 * background picked by the entry's colour. The list is the dialog's own list, so changes made
 * there appear after notifyDataSetChanged.
 */
package com.caldara.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.AddCourse;
import com.caldara.activity.AddSchedule;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.Sys;

import java.util.List;

class Schedule3DAdapter extends BaseAdapter {
	Activity context;
	/**
	 * Shared with the dialog, not copied; getCount treats null as empty.
	 */
	List<MyScheduleCourseMixBean> lb = null;

	public Schedule3DAdapter(Activity context, List<MyScheduleCourseMixBean> lb) {
		this.context = context;
		this.lb = lb;
	}

	@Override
	public int getCount() {
		return lb == null ? 0 : lb.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.schedule_3d_layout, null);
			// Each card is a square with side sys_width / 1.25, so a 1080-pixel screen gives 864
			// by 864, the same as the gallery height the dialog sets.
			Gallery.LayoutParams lp = new Gallery.LayoutParams((int) (DrawInfo.sys_width / Schedule3DDialog.width_ratio), (int) (DrawInfo.sys_width / Schedule3DDialog.width_ratio));
			convertView.setLayoutParams(lp);
			holder.scheduleTitle = (TextView) convertView.findViewById(R.id.schedule_title);
			holder.schedulePeriod = (TextView) convertView.findViewById(R.id.schedule_period);
			holder.scheduleTime = (TextView) convertView.findViewById(R.id.schedule_time);
			holder.scheduleLocation = (TextView) convertView.findViewById(R.id.schedule_location);
			holder.scheduleNote = (TextView) convertView.findViewById(R.id.schedule_note);
			// The note view is hidden on every card, so the note values read below are not shown.
			holder.scheduleNote.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyScheduleCourseMixBean b = lb.get(position);
		String name;
		int color;
		String place, note;
		// Anything that is not a MyScheduleBean is cast to MyCourseBean, so any other type would
		// throw ClassCastException.
		if (b.bean instanceof MyScheduleBean) {
			MyScheduleBean bean = (MyScheduleBean) b.bean;
			name = bean.name;
			color = bean.color;
			place = bean.place;
			note = bean.note;
			holder.schedulePeriod.setText(AddSchedule.warpPeriod(bean.period));
			// starttime is split as a minute count into hours and minutes: 570 gives 9 and 30.
			holder.scheduleTime.setText(Sys.FormatTime(bean.starttime / 60, bean.starttime % 60));
		} else {
			MyCourseBean bean = (MyCourseBean) b.bean;
			name = bean.coursename;
			color = bean.color;
			place = bean.place;
			note = bean.note;
			holder.schedulePeriod.setText(AddCourse.warpWeek(bean.week));
			// For courses, the bean's starttime and endtime are period numbers. The clock range
			// comes from the mix bean's own starttime and endtime, split the same way.
			holder.scheduleTime.setText("第" + bean.starttime + "节-第" + bean.endtime + "节" + " ("
					+ Sys.FormatTime(b.starttime / 60, b.starttime % 60, b.endtime / 60, b.endtime % 60) + ")");
		}
		holder.name = name;
		convertView.setBackgroundResource(Common.getColorMap(color).drawable_corner_round);
		holder.scheduleTitle.setText(name);
		holder.scheduleLocation.setText("地点：" + place);

		return convertView;
	}

	public class ViewHolder {
		String name;
		TextView scheduleTitle;
		TextView schedulePeriod;
		TextView scheduleTime;
		TextView scheduleLocation;
		TextView scheduleNote;
	}
}
