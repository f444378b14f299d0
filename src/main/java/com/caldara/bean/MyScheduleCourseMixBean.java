/*
 * Wraps courses and custom schedule entries in one entry type for a weekly timeline. type is 0 for
 * a course and 1 for a schedule entry, and bean keeps the original object. Course times pass
 * through MyCourseUtil's getStartTime and getEndTime. Schedule times are copied as they are, and a
 * schedule's period is expanded into one entry per weekday. overlap is not set anywhere in this
 * class.
 */
package com.caldara.bean;

import com.caldara.util.MyCourseUtil;
import com.caldara.util.UserInfoManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyScheduleCourseMixBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public int type;   // 0:课程; 1:自定义课程
	public Object bean;
	public int starttime;
	public int endtime;
	public int week;
	public int overlap;

	/**
	 * Uses the course time setup shared through UserInfoManager. The overload below takes it as an
	 * argument and also returns null when that argument is null.
	 */
	public static MyScheduleCourseMixBean fromCourse(MyCourseBean b) {
		if (b == null)
			return null;
		MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
		mix.type = 0;
		mix.bean = b;
		mix.starttime = UserInfoManager.getMyCourseTime().getStartTime(b.starttime);
		mix.endtime   = UserInfoManager.getMyCourseTime().getEndTime(b.endtime);
		mix.week = b.week;
		mix.name = b.coursename;
		return mix;
	}
	
	public static MyScheduleCourseMixBean fromCourse(MyCourseBean b, MyCourseUtil myCourseTime) {
		if (b == null  ||  myCourseTime == null)
			return null;
		MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
		mix.type = 0;
		mix.bean = b;
		mix.starttime = myCourseTime.getStartTime(b.starttime);
		mix.endtime   = myCourseTime.getEndTime(b.endtime);
		mix.week = b.week;
		mix.name = b.coursename;
		return mix;
	}
	
	public static MyScheduleCourseMixBean fromSchedule(MyScheduleBean b, int week) {
		if (b == null)
			return null;
		// An end that is not after the start becomes start + 2 * 60. For example, start 480 and
		// end 480 become end 600. This writes to the passed bean itself, not only to the new
		// entry.
		if (b.endtime <= b.starttime)
			b.endtime = b.starttime + 2 * 60;
		MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
		mix.name = b.name;
		mix.type = 1;
		mix.bean = b;
		mix.starttime = b.starttime;
		mix.endtime   = b.endtime;
		mix.week = week;
		return mix;
	}
	
	/**
	 * Needs a non-null period, because period.equals runs unguarded. The returned entries all
	 * share the same bean, and they are added in weekday order 1 to 7.
	 */
	public static List<MyScheduleCourseMixBean> fromSchedule(MyScheduleBean b) {
		if (b == null)
			return null;
		List<MyScheduleCourseMixBean> mixlist = new ArrayList<MyScheduleCourseMixBean>();
		if (b.endtime <= b.starttime)
			b.endtime = b.starttime + 2 * 60;

		// 0 和 * 都可以代表全部星期
		if (b.period.equals("0") || b.period.equals("*")) {
			// A period of "0" or "*" expands into seven entries, with week set to 1 through 7.
			for (int i=1; i<=7; i++) {
				MyScheduleCourseMixBean mixtmp = new MyScheduleCourseMixBean();
				mixtmp.name = b.name;
				mixtmp.type = 1;
				mixtmp.bean = b;
				mixtmp.starttime = b.starttime;
				mixtmp.endtime   = b.endtime;
				mixtmp.week = i;
				mixlist.add(mixtmp);
			}
			return mixlist;
		}

		// Each digit from 1 to 7 is found by substring search, so "135", "1,3,5" and "1 3 5" all
		// give weeks 1, 3 and 5. A repeated digit still gives a single entry, and a period with
		// none of these digits gives an empty list.
		if (b.period.indexOf("1") >= 0) {
			MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
			mix.name = b.name;
			mix.type = 1;
			mix.bean = b;
			mix.starttime = b.starttime;
			mix.endtime   = b.endtime;
			mix.week = 1;
			mixlist.add(mix);
		}
		if (b.period.indexOf("2") >= 0) {
			MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
			mix.name = b.name;
			mix.type = 1;
			mix.bean = b;
			mix.starttime = b.starttime;
			mix.endtime   = b.endtime;
			mix.week = 2;
			mixlist.add(mix);
		}
		if (b.period.indexOf("3") >= 0) {
			MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
			mix.name = b.name;
			mix.type = 1;
			mix.bean = b;
			mix.starttime = b.starttime;
			mix.endtime   = b.endtime;
			mix.week = 3;
			mixlist.add(mix);
		}if (b.period.indexOf("4") >= 0) {
			MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
			mix.name = b.name;
			mix.type = 1;
			mix.bean = b;
			mix.starttime = b.starttime;
			mix.endtime   = b.endtime;
			mix.week = 4;
			mixlist.add(mix);
		}if (b.period.indexOf("5") >= 0) {
			MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
			mix.name = b.name;
			mix.type = 1;
			mix.bean = b;
			mix.starttime = b.starttime;
			mix.endtime   = b.endtime;
			mix.week = 5;
			mixlist.add(mix);
		}if (b.period.indexOf("6") >= 0) {
			MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
			mix.name = b.name;
			mix.type = 1;
			mix.bean = b;
			mix.starttime = b.starttime;
			mix.endtime   = b.endtime;
			mix.week = 6;
			mixlist.add(mix);
		}if (b.period.indexOf("7") >= 0) {
			MyScheduleCourseMixBean mix = new MyScheduleCourseMixBean();
			mix.name = b.name;
			mix.type = 1;
			mix.bean = b;
			mix.starttime = b.starttime;
			mix.endtime   = b.endtime;
			mix.week = 7;
			mixlist.add(mix);
		}
		
		return mixlist;
	}
}
