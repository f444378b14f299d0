/*
 * Shows a list of courses, one row per SurroundCourseBean, and each row carries a nested grid of
 * the users who joined that course. Callers fill the live list returned by getCourseDateList or
 * empty it with clear, and getCount and getItem read that same list. getView reuses rows through a
 * ViewHolder kept in the row's tag and binds the course text fields. It then builds a fresh
 * SurroundCourseUserAdaper for the grid and sizes the grid from DrawInfo.sys_width and the number
 * of users.
 */
package com.caldara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.BaseActivity;
import com.caldara.bean.SurroundCourseBean;
import com.caldara.util.DrawInfo;
import com.caldara.util.Util;
import com.caldara.view.MyGridView;

import java.util.ArrayList;

public class  SurroundCourseAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private BaseActivity mActivity;
	/**
	 * Backing list for every adapter method; getCourseDateList hands out this same list.
	 */
	private ArrayList<SurroundCourseBean> courseDate;
	
	
	public SurroundCourseAdapter(BaseActivity mactivity){
		mActivity=mactivity;
		courseDate = new ArrayList<SurroundCourseBean>();
		mInflater = LayoutInflater.from(mActivity);
	}
	
	public void clear(){
		courseDate.clear();
	}
	
	public int getCount() {
		return courseDate.size();
	}

	public Object getItem(int position) {
		return courseDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<SurroundCourseBean> getCourseDateList(){
		return courseDate;
	}
	
	class ViewHolder {
		LinearLayout ll_surround_course_item;
		TextView tv_course_name;
		TextView tv_course_time;
		TextView tv_course_location;
		TextView tv_college_name;
		TextView tv_teacher_name;
		MyGridView mygv_course_joinuser;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// views are looked up once and cached in the tag; recycled rows skip both steps.
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.surround_course_item, null);
			holder.ll_surround_course_item = (LinearLayout) convertView.findViewById(R.id.ll_surround_course_item);
			holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
			holder.tv_course_time = (TextView) convertView.findViewById(R.id.tv_course_time);
			holder.tv_course_location = (TextView) convertView.findViewById(R.id.tv_course_location);
			holder.tv_college_name = (TextView) convertView.findViewById(R.id.tv_college_name);
			holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			holder.mygv_course_joinuser = (MyGridView) convertView.findViewById(R.id.mygv_course_joinuser);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		SurroundCourseBean cDate = courseDate.get(position);
		holder.tv_course_name.setText(cDate.getCoursename());
		holder.tv_course_time.setText(cDate.getDateline());
		holder.tv_college_name.setText(cDate.getCollegename());
		holder.tv_course_location.setText(cDate.getLocation());
		holder.tv_teacher_name.setText("老师："+cDate.getTeacher());
			
		// A new user adapter is made on every bind, so a recycled row never keeps the user grid of
		// the course it showed before.
		SurroundCourseUserAdaper courseuseradapter = new SurroundCourseUserAdaper(mActivity);
		holder.mygv_course_joinuser.setAdapter(courseuseradapter);
		holder.mygv_course_joinuser.setSelector(R.color.none_color);
			
		// A null user list hides the grid, while a non-null empty list still shows it with a width
		// of zero.
		if(cDate.getUser()!=null){
			courseuseradapter.clear();
			int hei = DrawInfo.sys_width / 5;
			// Division runs left to right before the multiply, so each cell is a fifth of the
			// width left after the margin. With sys_width 1080, dip2px giving 40 and 3 users,
			// (1080-40)/5 = 208 and 208*3 = 624px. The height above is a plain fifth of the
			// screen, 216px.
			int width = (DrawInfo.sys_width-Util.dip2px(mActivity,20)) / 5*cDate.getUser().size();
			ViewGroup.LayoutParams params = holder.mygv_course_joinuser.getLayoutParams(); 
			params.height = hei; 
				 //width为计算好的图片总宽度，px单位
			params.width = width; 
			holder.mygv_course_joinuser.setLayoutParams(params);
			holder.mygv_course_joinuser.setVisibility(View.VISIBLE);
			courseuseradapter.getCourseUserDateList().addAll(cDate.getUser());
			courseuseradapter.notifyDataSetChanged();
		}else{
			holder.mygv_course_joinuser.setVisibility(View.GONE);
		}
		
		holder.ll_surround_course_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
			
		
		return convertView;
	}

}
