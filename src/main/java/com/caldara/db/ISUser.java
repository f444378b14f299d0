/*
 * Holds one row of the is_users table as public fields, named by the column constants, and moves
 * that row between JSON, the object itself and the database. init names is_users as the table and
 * uid as its key for the inherited database calls. Json2DBUser fills the fields and updateDBUser
 * writes them back. getDBUser and getLastUser overwrite the fields from a stored row and return
 * this same instance.
 */
package com.caldara.db;

import android.content.Context;

import com.caldara.util.Common;
import com.caldara.util.DBPreferBeanHelper;
import com.caldara.util.UserInfoManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ISUser extends DBPreferBeanHelper {

	public static final String UID = "uid";
	public static final String NAME = "name";
	public static final String VIP = "vip";
	public static final String ACCT = "acct";
	public static final String EMAIL = "email";
	public static final String PASSWD = "passwd";
	public static final String COLLEGE = "college";
	public static final String FACULTY = "faculty";
	public static final String MAJOR = "major";
	public static final String ENTRANCE = "entrance";
	public static final String GRADUATE = "graduate";
	public static final String SEX = "sex";
	public static final String SEXUALITY = "sexuality";
	public static final String BRITHDAY = "brithday";
	public static final String AGE = "age";
	public static final String PHONE = "phone";
	public static final String ADDR = "addr";
	public static final String REGTIME = "regtime";
	public static final String LAST_LOGIN = "last_login";
	public static final String HEAD_IMG = "head_img";
	public static final String FOM = "fom";
	public static final String COLLEGENAME = "collegename";
	public static final String FACULTYNAME = "facultyname";
	public static final String MAJORNAME = "majorname";    
	public static final String TOKEN = "token";
	public static final String DISID = "disid";
	public static final String ISDEL = "isdel";
	
	
	public int uid = 0;
	public String name = "";
	public int vip = 0;
	public String acct = "";
	public String email = "";
	public String passwd = "";
	
	public int college = 0;
	public int faculty = 0;
	public int major = 0;
	public String entrance = "";
	public String graduate = "";
	public int sex = 0;
	public int sexuality = 0;
	public String brithday = "";
	public int age = 0;
	public String phone = "";
	public String addr = "";
	public String regtime = "";
	public String last_login = "";
	public String head_img = "";
	public String fom = "";
	public String collegename = "";
	public String facultyname = "";
	public String majorname = "";
	public String token = "";
	public String disid = "";
	public int isdel = 0;
	
	@Override
	public void init( Context cont ) {
		super.init(cont);
		String table_name = "is_users";
		super.setDatatableName( table_name, null );
		addPrimaryKey(UID);
	}
	
	/**
	 * Reports failure as false instead of throwing; any exception from updateAll is printed, and
	 * the caller sees only the flag.
	 */
	public boolean updateDBUser() {
		boolean flag = true;
		try {
			updateAll();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	public ISUser getDBUser( int uid ) {
		Map<String, Object> keys = new HashMap<String, Object>();
		keys.put("uid", uid);
		loadFromDB(keys);
		return this;
	}
	
	/**
	 * last_login is a TEXT column, so the descending order is textual. It matches newest-first
	 * only when all stored values share one fixed-width format.
	 */
	public ISUser getLastUser() {
		loadFromDB(null, "order by "+LAST_LOGIN+" desc", false);
		return this;
	}
	
	/**
	 * Both lookups share one try. If the faculty lookup throws after the college one succeeds,
	 * collegename is updated while facultyname keeps its old value.
	 */
	public void updateCollegeAndFacultyName( ) {
		try {
			collegename = dbApi.queryCollegeNameByid(college);
			facultyname = dbApi.queryDepartmentNameByid(faculty);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each getInt or getString throws JSONException for a missing key, and fields assigned before
	 * that point stay overwritten. passwd is never read from the JSON; it comes from
	 * UserInfoManager instead.
	 */
	public void Json2DBUser( JSONObject json ) throws JSONException {
		uid = json.getInt("uid");
		name = json.getString("name");
		vip = json.getInt("vip");
		acct = json.getString("acct");
		email = json.getString("email");
		passwd = UserInfoManager.getMyPasswd();
		college = json.getInt("college");
		faculty = json.getInt("faculty");
		major = json.getInt("major");
		entrance = json.getString("entrance");
		graduate = json.getString("graduate");
		sex = json.getInt("sex");
		sexuality = json.getInt("sexuality");
		brithday = json.getString("brithday");
		phone = json.getString("phone");
		addr = json.getString("addr");
		regtime = json.getString("regtime");
		last_login = json.getString("last_login");
		head_img = json.getString("head_img");
		fom = json.getString("fom");
		token = json.getString("token");
		disid = json.getString("disid");
		isdel = json.getInt("isdel");
		// Names present in the JSON win, and otherwise they are looked up by id. Any failure here
		// is swallowed, so the parse still goes on to age, and a name whose lookup failed keeps
		// its earlier value.
		try {
			if( json.has("collegename") )
				collegename = json.getString("collegename");
			else
				collegename = dbApi.queryCollegeNameByid(college);
			if( json.has("facultyname") )
				facultyname = json.getString("facultyname");
			else
				facultyname = dbApi.queryDepartmentNameByid(faculty);
		} catch (Exception e) {
		}
		
		// When the JSON has no age, it is derived from brithday by Common.getAgeByBirthday.
		if( json.has("age") )
			age = json.getInt(AGE);
		else
			age = Common.getAgeByBirthday(brithday);			
	}

}
