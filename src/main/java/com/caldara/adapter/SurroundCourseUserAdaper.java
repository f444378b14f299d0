/*
 * Fills the joined-user grid of one course row, with one cell per SurroundCourseUserBean taken
 * from the list that callers fill through getCourseUserDateList. Each cell gets a fixed size from
 * the screen width when it is inflated. The last position shows the more label and opens no
 * profile. On every other cell, touching the press overlay highlights it, and releasing opens
 * UserHomePage2 for that user.
 */
package com.caldara.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.BaseActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.SurroundCourseUserBean;
import com.caldara.util.DrawInfo;
import com.caldara.util.Util;

import java.util.ArrayList;

public class SurroundCourseUserAdaper extends BaseAdapter{

private LayoutInflater mInflater;
private BaseActivity mActivity;
private ArrayList<SurroundCourseUserBean> courseUserDate;


public SurroundCourseUserAdaper(BaseActivity mactivity){
	mActivity=mactivity;
	courseUserDate = new ArrayList<SurroundCourseUserBean>();
	mInflater = LayoutInflater.from(mActivity);
}

public void clear(){
	courseUserDate.clear();
}

public int getCount() {
	return courseUserDate.size();
}

public Object getItem(int position) {
	return courseUserDate.get(position);
}

public long getItemId(int position) {
	return position;
}

public ArrayList<SurroundCourseUserBean> getCourseUserDateList(){
	return courseUserDate;
}

class ViewHolder {
	RoundAngleImageView user_head_img;
	RoundAngleImageView user_head_img_press;
	TextView tv_more_user;
}

public View getView(final int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	if (convertView == null) {
		
		
		holder = new ViewHolder();
		convertView=mInflater.inflate(R.layout.surround_course_joinuser_item, null);
		holder.user_head_img = (RoundAngleImageView) convertView.findViewById(R.id.user_head_img);
		holder.user_head_img_press = (RoundAngleImageView) convertView.findViewById(R.id.user_head_img_press);
		holder.tv_more_user = (TextView) convertView.findViewById(R.id.tv_more_user);
		// Cell size is set only at inflation. With sys_width 1080 and dip2px giving 80, the height
		// is (1080-80)/5 = 200 and the width is 1080/5 = 216. AbsListView.LayoutParams is the type
		// that list and grid parents take for their children.
		int h = (DrawInfo.sys_width-Util.dip2px(mActivity,40))/ 5 ;
		int width = DrawInfo.sys_width / 5 ;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, h);
		convertView.setLayoutParams(lp);
		convertView.setTag(holder);
	}else{
		holder=(ViewHolder)convertView.getTag();
	}
		
	final SurroundCourseUserBean cUDate= courseUserDate.get(position);
	// The more label is set on every bind, not only at inflation, because a recycled cell may have
	// been the last one before. With 4 users, only position 3 shows it.
	if(position==getCount()-1){
		holder.tv_more_user.setVisibility(View.VISIBLE);
	}else{
		holder.tv_more_user.setVisibility(View.GONE);
	}
	
	holder.user_head_img_press.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e) {	
			// Down and move events fall to the last branch and set the pressed colour, while
			// cancel and up clear it. Returning true keeps the rest of the gesture coming to this
			// overlay.
			if(e.getAction()==MotionEvent.ACTION_CANCEL ){
				v.setBackgroundResource(R.color.none_color);
			}else if(e.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.color.none_color);
				// Releasing on the last cell only clears the highlight; any other cell passes its
				// uid and name to the profile screen.
				if(position!=getCount()-1){
					Intent intent = new Intent(mActivity, UserHomePage2.class);
					intent.putExtra("uid", cUDate.getUid());
					intent.putExtra("name", cUDate.getUsername());
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}
			}else{
				v.setBackgroundResource(R.color.none_color2);
			}
			return true;
		}
	});
	
	return convertView;
}

}
