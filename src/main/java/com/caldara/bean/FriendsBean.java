/*
 * A friend relation parsed from JSON and saved to the "is_friends" table through
 * DBPreferBeanHelper, keyed on the pair (uid, fuid). fromJson also resolves the college and
 * department names through the inherited dbApi and then calls update(). Both of those need
 * init(Context) to have run first, which the Context constructor does. The static helpers pass
 * straight to DatabaseApi for clearing, single lookups and listing.
 */
package com.caldara.bean;

import android.content.Context;

import com.caldara.db.DatabaseApi;
import com.caldara.util.DBPreferBeanHelper;
import com.caldara.util.FirstLetter;

import java.util.List;

import org.json.JSONObject;

public class FriendsBean extends DBPreferBeanHelper {
	
	public int uid;  //访问用户ID
	public int fuid;
	
	public String  uname;
	public String  facct;
	public String  email;
	public int    age;
	public String  birthday;
	public String  fgroup;
	public int sex;
	public int cid;
	public int fid;
	public String  fname;
	public String  cname;
	public String  mname;
	public int mid;
	
	public String fom;
	
	public String phone;
	public String abbr = "#";
	public int entrance;
	public String headimg;
	
	/**
	 * Does not call init, so an instance made this way needs init(Context) before fromJson, whose
	 * dbApi and update() calls depend on it.
	 */
	public FriendsBean() {
		super();
	}
	
	public FriendsBean(Context mContext) {
		super();
		init(mContext);
	}
	
	@Override
	public void init(Context mContext){
		super.init(mContext);
		super.setDatatableName("is_friends", null);
		// Composite key: a row is identified by the viewing user together with the friend, so the
		// same friend can be stored once for each viewer.
		super.addPrimaryKey("uid");
		super.addPrimaryKey("fuid");
	}
	
	/**
	 * Any exception is printed, and this is returned with the fields parsed so far. update() is
	 * then skipped, so nothing is persisted for bad input.
	 */
	public FriendsBean fromJson(JSONObject dataItem){
		try{
			uid = dataItem.getInt("uid");
	    	fuid = dataItem.getInt("fuid");
	    	uname = dataItem.getString("name");
	    	facct = dataItem.getString("acct");
	    	email = dataItem.getString("email");
	    	age = dataItem.getInt("age");
	    	birthday = dataItem.getString("brithday");
	    	fgroup = dataItem.getString("fgroup");
	    	sex = dataItem.getInt("sex");
	    	cid = dataItem.getInt("college");
	    	fid = dataItem.getInt("faculty");
	    	mid = dataItem.getInt("major");
	    	
	    	fom = dataItem.getString("fom");
	    	
	    	// mname is set to blank while mid keeps the parsed major id. The college and
	    	// department names come from local lookups by id, not from the JSON.
	    	mname = "";
	    	cname = dbApi.queryCollegeNameByid(cid);
	    	fname = dbApi.queryDepartmentNameByid(fid);
	        phone = dataItem.getString("phone");
	        // Replaces the "#" default with the first letter of the name. Entries that are never
	        // parsed keep "#".
	        abbr=FirstLetter.getFirstLetter(uname);
	        headimg = dataItem.getString("head_img");
	        entrance = dataItem.getInt("entrance");
	        
	        // Runs only after every field is assigned, so the stored row is complete.
	        update();
	    	
	    	return this;
		}catch(Exception e){
			e.printStackTrace();
			return this;
		}
	}
	
	public static void clear(DatabaseApi dbApi, int myuid){
		dbApi.delAllFriends(myuid);
	}
	
	public static FriendsBean getFriend(DatabaseApi dbApi, int uid, int fuid){
		return dbApi.getFriend(uid, fuid);
	}
    
    public static List<FriendsBean> getLocalFriendsList(DatabaseApi dbApi, int myuid){
        return dbApi.getFriendsList(myuid);
    }
	
	
}
