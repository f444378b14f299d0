/*
 * Serializable record of one third-party account binding: platform id and name, external user id,
 * token and expiry time.
 */
package com.caldara.bean;

import java.io.Serializable;

public class UserBindingBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int platformid = 0;       //第三方平台ID
	private String platformname = "";  //第三方平台名称
	private String muid = "";          //第三方平台 用户ID
	private String mtoken = "";        //第三方平台 用户Token
	/**
	 * The expiry time is kept as a string and starts at "0", not empty like the other strings.
	 */
	private String mexpirestime = "0";      //第三方平台 有效期
	
	//第三方平台ID
	public int getPlatFormid(){
		return platformid;
	}
	public void setPlatFormid(int platformid){
		this.platformid = platformid;
	}
	//第三方平台名称
	public String getPlatFormName(){
		return platformname;
	}
	public void setPlatFormName(String platformname){
		this.platformname = platformname;
	}
	//第三方平台 用户ID
	public String getmUid(){
		return muid;
	}
	public void setmUid(String muid){
		this.muid = muid;
	}
	
	//第三方平台 用户Token
	public String getToken(){
		// getToken and setToken read and write mtoken, and getExpiresTime and setExpiresTime
		// handle mexpirestime, so accessor names do not follow the field names.
		return mtoken;
	}
	public void setToken(String mtoken){
		this.mtoken = mtoken;
	}
	
	//第三方平台 有效期
	public String getExpiresTime(){
		return mexpirestime;
	}
	public void setExpiresTime(String mexpirestime){
		this.mexpirestime = mexpirestime;
	}
		

}
