/*
 * A timetable course parsed from JSON and saved to the "is_usercourse" table through
 * DBPreferBeanHelper. clearDb removes the current user's courses. periodContains tests whether a
 * given week appears in the space-separated period string.
 */
package com.caldara.bean;

import android.content.Context;

import com.caldara.db.DatabaseApi;
import com.caldara.util.DBPreferBeanHelper;
import com.caldara.util.UserInfoManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MyCourseBean extends DBPreferBeanHelper implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int uid;
	public int color;
	public String note;
	public int courseid;  //课程ID
	public String coursename;
	public String teacher;
	public String place;
	public String period;
	public String perioddesc;
	public int week;
	public int starttime;
	public int endtime;
	
	public MyCourseBean() {
		super();
	}
	
	public MyCourseBean(Context mContext) {
		super();
		init(mContext);
	}
	
    @Override
    public void init(Context cont){
        super.init(cont);
        String table_name = "is_usercourse";
        super.setDatatableName(table_name, null);
    }
    
    /**
     * Returns null for null JSON or for any missing or mistyped key, and update() then does not
     * run. The text fields are trimmed, so stray spaces in period do not break periodContains.
     */
    public MyCourseBean fromJson (JSONObject jsonObj) {
    	if (jsonObj == null)
    		return null;
    	try {
    		id   = jsonObj.getInt("id");
    		uid  = jsonObj.getInt("uid");
    		color = jsonObj.getInt("color");
    		note = jsonObj.getString("note");
    		courseid = jsonObj.getInt("courseid");
    		coursename = jsonObj.getString("coursename").trim();
    		teacher = jsonObj.getString("teacher").trim();
    		place =  jsonObj.getString("place").trim();
    		period = jsonObj.getString("period").trim();
    		perioddesc = jsonObj.getString("perioddesc").trim();
    		week = jsonObj.getInt("week");
    		starttime = jsonObj.getInt("starttime");
    		endtime = jsonObj.getInt("endtime");
			
			update();
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    	
    	return this;
    }
    
    /**
     * Deletes the rows of the uid held by UserInfoManager; errors are printed and not rethrown.
     */
    public static void clearDb(Context cont){
    	try {
    		DatabaseApi dbApi = DatabaseApi.getDataBaseApi(cont);
    		dbApi.clearUserCourse(UserInfoManager.getUserInfoInstance().uid);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Splits period on single spaces and compares whole tokens. For example, period "1 3 13" with
     * week 3 gives true, and week 2 gives false even though "13" is there. A null period or null
     * week throws inside the try and gives false.
     */
    public boolean periodContains(Integer week) {
		try {
    		String[] periods = this.period.split("\\ ");
    		List<String> array = Arrays.asList(periods);
	    	return array.contains(week.toString());
		}catch (Exception e) {
			return false;
		}
    }
}
