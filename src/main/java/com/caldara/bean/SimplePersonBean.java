/*
 * Holds a user's basic profile in public fields. They are filled in one of three ways: the static
 * Json2SimplePersonBean, the instance method fromJson, or fromFriends. Both JSON paths look up the
 * college and faculty names by id through DatabaseApi, while fromFriends copies the names the
 * friend record already holds.
 */
package com.caldara.bean;

import android.content.Context;

import com.caldara.db.DatabaseApi;

import org.json.JSONObject;

public class SimplePersonBean {
	public int uid; //uid
	public String uname = ""; //姓名
	public int sex; //性别
	public int cid; //学校
	public int fid; //系部
	public String acct = ""; //帐号
	public String email = ""; //邮件
	public String headImg = ""; //头像文件名
	public String phone =""; //手机号
	public String fom = "";  //标签
	public int mid; //班级
	public int lastlogin; //最后登录时间
	public String cname = ""; //学校名称
	public String fname = ""; //系部名称
	public int age; //年龄
	public int authstudent; //验证学生身份
	public int authemail; //验证邮件
	public int authphone; //验证手机号
	public int vip; //大V
	public int entrance; //入学年份
	
	public SimplePersonBean() {
		
	}
	
	/**
	 * This path is strict: uid, name, vip, acct, email, college, faculty, sex and head_img must
	 * all be present and of the right type, and dbapi must be non-null. Otherwise the exception is
	 * printed and null is returned.
	 */
	public static SimplePersonBean Json2SimplePersonBean(DatabaseApi dbapi,JSONObject json) {
		SimplePersonBean fb = new SimplePersonBean();
		try {
			fb.uid = json.getInt("uid");
			fb.uname = json.getString("name");
			fb.vip = json.getInt("vip");
			fb.acct = json.getString("acct");
			fb.email = json.getString("email");
			fb.cid = json.getInt("college");
			fb.fid = json.getInt("faculty");
			// The name lookups come after cid and fid are read, because they use those ids.
			fb.cname = dbapi.queryCollegeNameByid(fb.cid);
			fb.fname = dbapi.queryDepartmentNameByid(fb.fid);
			fb.sex = json.getInt("sex");
			
			if(json.has("age"))
				fb.age = json.getInt("age");
			
			if(json.has("phone"))
				fb.phone = json.getString("phone");
			
			if(json.has("lastlogin"))
				fb.lastlogin = json.getInt("lastlogin");
			
			fb.headImg = json.getString("head_img");
			
			if(json.has("fom"))
				fb.fom = json.getString("fom");
			
			if(json.has("authstudent"))
				fb.authstudent = json.getInt("authstudent");
			
			if(json.has("authemail"))
				fb.authemail = json.getInt("authemail");
			
			if(json.has("authphone"))
				fb.authphone = json.getInt("authphone");
			
			if(json.has("entrance"))
				fb.entrance = json.getInt("entrance");
			
		}catch(Exception e) {
			e.printStackTrace();
			fb = null;
		}
		return fb;
	}
	
	/**
	 * This path is tolerant: only uid and sex are required, and an error leaves the bean partly
	 * filled and still returns it, never null. Where two keys feed one field, the later key wins.
	 * With both "name" and "uname" present, uname takes the "uname" value; the same holds for cid,
	 * fid and headImg.
	 */
	public SimplePersonBean fromJson(Context context,JSONObject json) {
		try {
			uid = json.getInt("uid");
			
			if(json.has("name")) 
				uname = json.getString("name");
			
			if(json.has("uname"))
				uname = json.getString("uname");
			
			if(json.has("vip"))
				vip = json.getInt("vip");
			
			if(json.has("acct"))
				acct = json.getString("acct");
			
			if(json.has("email"))
				email = json.getString("email");
			
			if(json.has("college"))
				cid = json.getInt("college");
			
			if(json.has("cid"))
				cid = json.getInt("cid");
			
			if(json.has("faculty"))
				fid = json.getInt("faculty");
			
			if(json.has("fid"))
				fid = json.getInt("fid");
			
			// If neither id key was present, the lookups use whatever cid and fid already held,
			// which is 0 on a new bean.
			DatabaseApi dbapi = DatabaseApi.getDataBaseApi(context);
			cname = dbapi.queryCollegeNameByid(cid);
			fname = dbapi.queryDepartmentNameByid(fid);
			// A missing "sex" throws here, after cname and fname are already set, so age, phone
			// and the later fields are left as they were.
			sex = json.getInt("sex");
			
			if(json.has("age"))
				age = json.getInt("age");
			
			if(json.has("phone"))
				phone = json.getString("phone");
			
			if(json.has("lastlogin"))
				lastlogin = json.getInt("lastlogin");
			
			if(json.has("head_img"))
				headImg = json.getString("head_img");
			
			if(json.has("headImg"))
				headImg = json.getString("headImg");
			
			if(json.has("fom"))
				fom = json.getString("fom");
			
			if(json.has("authstudent"))
				authstudent = json.getInt("authstudent");
			
			if(json.has("authemail"))
				authemail = json.getInt("authemail");
			
			if(json.has("authphone"))
				authphone = json.getInt("authphone");
			
			if(json.has("entrance"))
				entrance = json.getInt("entrance");
			
		}catch(Exception e) {
			e.printStackTrace();
			
		}
		return this;
	}
	
	/**
	 * A null friend leaves every field as it was. vip, lastlogin and the auth fields are never
	 * copied.
	 */
	public SimplePersonBean fromFriends(FriendsBean friend) {
		if(friend != null) {
			uid = friend.fuid;
			uname = friend.uname;
			sex = friend.sex;
			cid = friend.cid;
			fid = friend.fid;
			mid = friend.mid;
			age = friend.age;
			acct = friend.facct;
			email = friend.email;
			headImg = friend.headimg;
			phone = friend.phone;
			fom = friend.fom;
			cname = friend.cname;
			fname = friend.fname;
			entrance = friend.entrance;
		}
		return this;
	}
}
