/*
 * A user-defined schedule entry parsed from JSON and saved to the "is_userschedule" table, keyed
 * on (id, uid). fromJson requires most keys and treats uid, begin, end, createtime and lastedit as
 * optional. clearDb deletes the current user's entries. updateSchedule hands a single id to
 * UpdateScheduleTask.
 */
package com.caldara.bean;

import android.content.Context;

import com.caldara.db.DatabaseApi;
import com.caldara.util.DBPreferBeanHelper;
import com.caldara.util.UpdateScheduleTask;
import com.caldara.util.UserInfoManager;

import java.io.Serializable;

import org.json.JSONObject;

public class MyScheduleBean extends DBPreferBeanHelper implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int uid;
    public int creator;
    public String name;
    public int color;
    public String note;
    public String period;
    public String place;
    public String friends;
    public int begin;
    public int end;
    public int starttime;
    public int endtime;
    public int createtime;
    public int lastedit;
    
    public MyScheduleBean() {
        super();
    }

    public MyScheduleBean(Context mContext) {
        super();
        init(mContext);
    }

    @Override
    public void init(Context cont){
        super.init(cont);
        String table_name = "is_userschedule";
        super.addPrimaryKey("id");
        super.addPrimaryKey("uid");
        super.setDatatableName(table_name, null);
    }

    /**
     * Returns null for null JSON or when a required key fails, and update() is then skipped. A
     * missing "uid" falls back to the logged-in user. When begin, end, createtime or lastedit are
     * absent, they keep their current values, which are 0 on a fresh bean.
     */
    public MyScheduleBean fromJson (JSONObject jsonObj) {
        if (jsonObj == null)
            return null;
        try {
            id   = jsonObj.getInt("id");
            if(jsonObj.has("uid")){
                uid  = jsonObj.getInt("uid");
            }else{
                uid = UserInfoManager.getUserInfoInstance().uid;
            }
            creator = jsonObj.getInt("creator");
            name = jsonObj.getString("name");
            color = jsonObj.getInt("color");
            note = jsonObj.getString("note");
            period = jsonObj.getString("period");
            friends = jsonObj.getString("friends");
            place =  jsonObj.getString("place");
            starttime = jsonObj.getInt("starttime");
            endtime   = jsonObj.getInt("endtime");
            if(jsonObj.has("begin")){
                begin   = jsonObj.getInt("begin");
            }
            if(jsonObj.has("end")){
            	end   = jsonObj.getInt("end");
            }
            if(jsonObj.has("createtime")){
                createtime   = jsonObj.getInt("createtime");
            }
            if(jsonObj.has("lastedit")){
                lastedit   = jsonObj.getInt("lastedit");
            }

            update();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return this;
    }

    public static void clearDb(Context cont){
        try {
            DatabaseApi dbApi = DatabaseApi.getDataBaseApi(cont);
            dbApi.clearUserSchedule(UserInfoManager.getUserInfoInstance().uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 根据ID更新该schedule
     */
    public static void updateSchedule(Context cont, int sid) {
    	// A new task object is created on each call and started with execute(); no result is
    	// returned to the caller.
    	UpdateScheduleTask task = new UpdateScheduleTask(cont, sid);
    	task.execute();
    }

}
