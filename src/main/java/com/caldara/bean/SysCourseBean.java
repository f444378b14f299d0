/*
 * Course record whose public fields fromJson fills from a JSON object; it trims every string and
 * returns this bean, or null on null input or any read failure.
 */
package com.caldara.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SysCourseBean implements Serializable {

	private static final long serialVersionUID = 1L;


	public int courseid;
	public String coursename;
	public String teacher;
	public String place;
	public String period;
	public String perioddesc;
	public int week;
	public int starttime;
	public int endtime;
	public int mates;
	
	
	/**
	 * Fields are assigned in order, so a missing or mistyped key such as "week" returns null yet
	 * leaves courseid through perioddesc already overwritten.
	 */
	public SysCourseBean fromJson(JSONObject jsonObj){
		if (jsonObj==null) {
			return null;
		}
		try {
			courseid=jsonObj.getInt("courseid");
			coursename=jsonObj.getString("coursename").trim();
			teacher=jsonObj.getString("teacher").trim();
			place=jsonObj.getString("place").trim();
			period=jsonObj.getString("period").trim();
			perioddesc=jsonObj.getString("perioddesc").trim();
			week=jsonObj.getInt("week");
			starttime=jsonObj.getInt("starttime");
			endtime=jsonObj.getInt("endtime");
			mates=jsonObj.getInt("mates");
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
