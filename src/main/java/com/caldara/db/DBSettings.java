/*
 * Holds one user's settings row in the is_settings table through the inherited bean helper: the
 * term layout, class times as JSON text, and the call and friend flags. After init, a row is
 * either loaded with getUserSettings or filled from server JSON with Json2DBSetting, then written
 * with updateDBSetting. The term string feeds getTermWeekSettings, which turns it into total weeks
 * and the current week number.
 */
package com.caldara.db;

import android.content.Context;

import com.caldara.util.DBPreferBeanHelper;
import com.caldara.util.Sys;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DBSettings extends DBPreferBeanHelper {
	/**
	 * 用户的id
	 */
	public int uid=0;
	/**
	 * 		数据结构(保存为String，逗号分隔)
	 * 		总周数,起始周数,学期开始日期(yyyy-MM-dd)
	 */
	public String term="";
	
	/**
	 * 作息时间，保存为JSON数组字符串
	 * 		例如: ["8:30","9:30","10:35",...]
	 */
	public String coursetime="";
	/**
	 * 是否接受电话咨询(0：否  1：是  default:0)
	 */
	public int acceptcall=0;
	/**
	 * 	是否接受添加好友(0：否  1：是  default:0)
	 */
	public int acceptfriend=0;
	@Override
	public void init(Context cont){
		super.init(cont);
		String table_name="is_settings";
		String create_table="CREATE TABLE IF NOT EXISTS "+table_name+
		"("
		+"[uid] INTEGER NOT NULL PRIMARY KEY DEFAULT 0,"
		+"[term] TEXT NOT NULL  DEFAULT ('')," 
		+"[coursetime] TEXT NOT NULL DEFAULT (''),"
		+"[acceptcall] INTEGER NOT NULL  DEFAULT 0,"
		+"[acceptfriend] INTEGER NOT NULL DEFAULT 0"
		+");";
		super.setDatatableName(table_name, null);
		addPrimaryKey("uid");
	}
	
	/**
	 * Passes a single uid condition to loadFromDB, which fills this object's fields from the
	 * matching row.
	 */
	public void getUserSettings(int uid){
		Map<String,Object> where=new HashMap<String,Object>();
		where.put("uid", uid);
		loadFromDB(where);
	}
	/**
	 * Json信息转换为sqlite用户设置信息
	 * @param d
	 * @throws JSONException 
	 */
	public void Json2DBSetting(JSONObject d) throws JSONException{
		// Fields are assigned one at a time, so if a later key is missing, the JSONException
		// arrives after earlier fields have already changed.
		uid=d.getInt("uid");
		term=d.getString("term");
		// The array is kept as its JSON text, in the format described for coursetime above.
		coursetime=d.getJSONArray("coursetime").toString();
		acceptcall=d.getInt("acceptcall");
		acceptfriend=d.getInt("acceptfriend");
	}
	/**
	 * 更新设置信息到sqlite数据库中
	 * @return 是否更新成功
	 */
	public boolean updateDBSetting(){
		// Any exception from update is printed and reported as false instead of being thrown.
		try {
			update();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获得总的周数和当前的周数
	 * @return int[0].总的周数，int[1].当前周数
	 */
	public int[] getTermWeekSettings(){
		if(term.isEmpty()){
			return null;
		}
		int[] week=new int[2];
		try{
			// Expects three comma-separated parts. Fewer parts or a non-numeric count lands in the
			// catch, which returns null.
			String[] s=term.split("\\,");
			int max=Integer.parseInt(s[0]);
			int s1=Integer.parseInt(s[1]);
			String s2=s[2];
			Calendar c1=Sys.StringToDate(s2, "yyyy-MM-dd");
			long t1=c1.getTimeInMillis();
			Calendar c2=Calendar.getInstance();
			long t2=c2.getTimeInMillis();
			// Whole weeks since the start date, truncated: 10 days gives 1.
			long w=(t2-t1)/(1000*3600*24)/7;
			int s31=c1.get(Calendar.DAY_OF_WEEK);
			// Remaps DAY_OF_WEEK so that Monday is 1 and Sunday is 7.
			--s31;if(s31<=0)s31=7;
			int s32=c2.get(Calendar.DAY_OF_WEEK);
			--s32;if(s32<=0)s32=7;
			// When today's weekday comes before the start weekday, a Monday was crossed that the
			// truncated division missed. Example: start on Wednesday (3), today is Tuesday (2) six
			// days later, giving 0 + 1 weeks.
			if(s31-s32>0){
				w++;
			}
			week[0]=max;
			// On the start date itself the result equals s1, the starting week number.
			week[1]=(int)w+s1;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return week;
	}
	
	/**
	 * 获得总的周数和当前的周数
	 * @return int[0].总的周数，int[1].当前周数
	 */
	public static int[] getTermWeekSettings(String term){
		// Same computation as the instance method, applied to the passed string. The term must not
		// be null, because isEmpty runs before the try.
		if(term.isEmpty()){
			return null;
		}
		int[] week=new int[2];
		try{
			String[] s=term.split("\\,");
			int max=Integer.parseInt(s[0]);
			int s1=Integer.parseInt(s[1]);
			String s2=s[2];
			Calendar c1=Sys.StringToDate(s2, "yyyy-MM-dd");
			long t1=c1.getTimeInMillis();
			Calendar c2=Calendar.getInstance();
			long t2=c2.getTimeInMillis();
			long w=(t2-t1)/(1000*3600*24)/7;
			int s31=c1.get(Calendar.DAY_OF_WEEK);
			--s31;if(s31<=0)s31=7;
			int s32=c2.get(Calendar.DAY_OF_WEEK);
			--s32;if(s32<=0)s32=7;
			if(s31-s32>0){
				w++;
			}
			week[0]=max;
			week[1]=(int)w+s1;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return week;
	}
}
