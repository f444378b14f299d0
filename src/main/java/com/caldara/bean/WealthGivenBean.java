/*
 * Serializable record of one wealth transfer from uid to givenUid, filled either through setters
 * or in one pass from a JSON object by fromJson.
 */
package com.caldara.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class WealthGivenBean implements Serializable {
	private static final long	serialVersionUID	= 1L;
	private int uid;
	private int givenUid;
	private String givenUname;
	private int wealth;
	private int datetime;

	/**
	 * Reads uid, given_uid, given_uname, wealth and datetime in that order and returns this. If
	 * any read throws, it returns null but keeps fields already assigned; a missing wealth key,
	 * for example, leaves uid, givenUid and givenUname set.
	 */
	public WealthGivenBean fromJson(JSONObject object){
		try {
			uid = object.getInt("uid");
			givenUid = object.getInt("given_uid");
			givenUname = object.getString("given_uname");
			wealth = object.getInt("wealth");
			datetime = object.getInt("datetime");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getGivenUid() {
		return givenUid;
	}
	public void setGivenUid(int givenUid) {
		this.givenUid = givenUid;
	}
	public String getGivenUname() {
		return givenUname;
	}
	public void setGivenUname(String givenUname) {
		this.givenUname = givenUname;
	}
	public int getWealth() {
		return wealth;
	}
	public void setWealth(int wealth) {
		this.wealth = wealth;
	}
	public int getDatetime() {
		return datetime;
	}
	public void setDatetime(int datetime) {
		this.datetime = datetime;
	}
	
}
