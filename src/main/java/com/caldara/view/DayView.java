/*
 * Shows one timetable entry as a coloured tile, with the name above the place, taken from a
 * MyCourseBean or a MyScheduleBean wrapped in the mix bean. DayDraw supplies the pixel size and
 * the action value. When a touch is released, the tile broadcasts the mix bean inside the app. The
 * action value chooses which of two intent actions is used, so the receiver can tell another
 * user's timetable from the default view.
 */
package com.caldara.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.activity.CourseGroup;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;

public class DayView extends LinearLayout {
	private Activity context;
	private TextView nameText = null;
	private TextView locationText = null;

	MyScheduleCourseMixBean bean = null;

	private int width;
	private int height;
	/**
	 * Compared against CourseGroup.ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE when the broadcast
	 * is chosen.
	 */
	private int action = 0;

	public DayView(Activity context, MyScheduleCourseMixBean bean, int width,
			int height, int action) {
		super(context);
		this.context = context;
		this.bean = bean;
		this.width = width;
		this.height = height;
		this.action = action;
		init();

	}

	public void init() {
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		nameText = new TextView(context);
		locationText = new TextView(context);
		
		// Splits the height, less 10 px, into sevenths: the name row gets three and the location
		// row gets two. With height 150, temp is 20, so the rows are 60 px and 40 px.
		int temp = (height-10)/7;
		

		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				temp*3);
		layout_params.setMargins(DrawInfo.day_left_width, 0, 0, 0);
		
		LinearLayout.LayoutParams layout_params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				temp*2);
		layout_params2.setMargins(DrawInfo.day_left_width, 0, 0, 0);
		
		LinearLayout.LayoutParams layout_params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				temp*2);
		layout_params3.setMargins(DrawInfo.day_left_width, 0, 0, 0);

		

		nameText.setGravity(Gravity.CENTER_VERTICAL);
		nameText.setLayoutParams(layout_params);
		nameText.setPadding(0, 0, 4, 0);
		nameText.setTextColor(Color.WHITE);

		locationText.setGravity(Gravity.CENTER_VERTICAL);
		locationText.setLayoutParams(layout_params2);
		locationText.setPadding(0, 0, 4, 0);
		locationText.setTextColor(0xffeeeeee);

		
		// If the wrapped bean is neither type, both texts stay empty and no background is set.
		if(bean.bean instanceof MyCourseBean) {
			MyCourseBean realbean = (MyCourseBean) bean.bean;
			this.setName(realbean.coursename);
			this.setLocation(realbean.place);
			this.setColor(realbean.color);
		}
		else if(bean.bean instanceof MyScheduleBean){
			MyScheduleBean realbean = (MyScheduleBean) bean.bean;
			this.setName(realbean.name);
			this.setLocation(realbean.place);
			this.setColor(realbean.color);
		}

		// Adding the name first puts it above the location in the vertical layout.
		this.addView(nameText);
		this.addView(locationText);

	}

	/**
	 * Also fixes the text size at 16, which the one-argument setTextSize treats as scaled pixels.
	 */
	public void setName(String name) {
		nameText.setText(name);
		nameText.setTextSize(16);
	}

	public void setLocation(String location) {
		locationText.setText(location);
		locationText.setTextSize(12);
	}

	/**
	 * Looks up the entry's colour index through Common.getColorMap and uses its color field as a
	 * background resource id.
	 */
	public void setColor(int color) {
		this.setBackgroundResource(Common.getColorMap(color).color);
	}

	public void setTextcolor(int color) {
		nameText.setTextColor(color);
		locationText.setTextColor(color);
	}

	/**
	 * Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP that sends
	 * the broadcast.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			Intent cur;
			// Showing another user's timetable picks the other-user dialog action; any other value uses the default one.
			if(action == CourseGroup.ACTION_SHOW_OTHER_USER_COURSE_AND_SCHEDULE)
				cur = new Intent("com.caldara.ACTION_SHOW_3D_DIALOG_OTHER_USER");
			else
				cur = new Intent("com.caldara.ACTION_SHOW_3D_DIALOG");
			cur.putExtra("bean", this.bean);
			// Limits the intent to this app's package.
			cur.setPackage(context.getPackageName());
			// Local to the app, so no other app receives it.
			LocalBroadcastManager.getInstance(context).sendBroadcast(cur);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}
}
