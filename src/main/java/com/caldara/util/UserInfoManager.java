/*
 * Process-wide static store for the signed-in user, their settings, the course timetable, the
 * course list, registration and login strings, and the last location. The Context versions of the
 * getters build gUser and termSetting. The no-argument getters only return what exists, so they
 * give null until the Context versions have run.
 */
package com.caldara.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;

import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.db.DBSettings;
import com.caldara.db.ISUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserInfoManager {
	private static ISUser gUser = null;
	private	static DBSettings termSetting = null;
	/**
	 * The getters return this list and the id set themselves, so callers' changes affect every
	 * later reader.
	 */
	private static List<MyScheduleCourseMixBean> mixBeanList = new ArrayList<MyScheduleCourseMixBean>();
	private	static MyCourseUtil myCourseTime =  new MyCourseUtil();
	private static HashSet<Integer> mySysCourseIdSet = new HashSet<Integer>();
	
	private static String regphone="";
	private static long regtime=0;
	public static String getRegPhone() {
		return regphone;
	}
	
	public static String setRegPhone(String registerphone) {
		regphone=registerphone;
		return regphone;
	}
	
	public static long getRegTime() {
		return regtime;
	}
	public static long setRegTime(long registertime) {
		regtime=registertime;
		return regtime;
	}

	
	public static HashSet<Integer> getMySysCourseIdSet() {
		return mySysCourseIdSet;
	}
	
	public static List<MyScheduleCourseMixBean> getMixBeanList() {
		return mixBeanList;
	}
	/**
	 * Returns a new list of the entries whose week matches. For example, week 3 against entries
	 * with weeks 1, 3 and 3 gives those two. With no match the list is empty.
	 */
	public static List<MyScheduleCourseMixBean> getListOfWeek(int week)
	{
		List<MyScheduleCourseMixBean> list = new ArrayList<MyScheduleCourseMixBean>();
		for (MyScheduleCourseMixBean one : mixBeanList)
		{
			if (one.week == week)
			{
				list.add(one);
			}
		}
		return list;
	}
	
	public static List<MyScheduleCourseMixBean> getListOfWeek(int week,List<MyScheduleCourseMixBean> src)
	{
		List<MyScheduleCourseMixBean> list = new ArrayList<MyScheduleCourseMixBean>();
		for (MyScheduleCourseMixBean one : src)
		{
			if (one.week == week)
			{
				list.add(one);
			}
		}
		return list;
	}
	
	public static MyCourseUtil getMyCourseTime() {
		return myCourseTime;
	}
	
	
	private static String acct = "";
	private static String passwd = "";
	
	public static String getMyAcct() {
		return acct;
	}
	
	public static String setMyAcct(String acctin) {
		acct=acctin;
		return acct;
	}
	
	public static String getMyPasswd() {
		return passwd;
	}
	
	public static String setMyPasswd(String password) {
		passwd=password;
		return passwd;
	}
	
	
	public static ISUser getUserInfoInstance(Context ctx)
	{
		// Built once per process; later calls ignore ctx.
		if (gUser == null) {
			
			gUser = new ISUser();
			gUser.init(ctx);			
			Log.i(VAR.LEVEL_INFO, "init gUser OK");

		}
		
		return gUser;
	}
	
	public static ISUser getUserInfoInstance() {
		return gUser;
	}
	
	public static DBSettings getUserSettingInstance(Context ctx)
	{
		if (termSetting == null) {
			termSetting = new DBSettings();
			termSetting.init(ctx);
		}
		
		// On every call with a user set, the settings are reloaded for gUser.uid and myCourseTime
		// is rebuilt. Without a user, the cached record comes back unchanged.
		if (gUser != null)
		{
			termSetting.getUserSettings(gUser.uid);
			
			JSONArray ja = null;
			try {
				Log.i("----getUserSettingInstance-----",termSetting.coursetime);
				// If coursetime is not valid JSON, the exception is printed and ja stays null when
				// it is passed to MyCourseUtil.
				ja = new JSONArray(termSetting.coursetime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			myCourseTime = new MyCourseUtil(ja);
		}
		return termSetting;
	}
	
	public static DBSettings getUserSettingInstance() {
		return termSetting;
	}
	
	private static BDLocation location = null;

	/**
	 * 最近一次定位的结果，还没有定位到时为 null
	 */
	public static BDLocation getLocation() {
		return location;
	}

	public static void setLocation(BDLocation bdLocation) {
		location = bdLocation;
	}

	/**
	 * Requires both termSetting and gUser to be set already; neither is checked for null here.
	 */
	public static DBSettings updateTermSettingInstance() {
		
		termSetting.getUserSettings(gUser.uid);
		
		return termSetting;
	}
}
