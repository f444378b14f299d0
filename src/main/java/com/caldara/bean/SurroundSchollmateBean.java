/*
 * Serializable holder for one nearby user's profile: identity, college, age, sex, distance, latest
 * status text and its time, location, a friend flag, a list of friend maps and three auth flags.
 * Each field is read and written only through its paired getter and setter, which do no checks, so
 * values come back exactly as they were stored.
 */
package com.caldara.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SurroundSchollmateBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int age = 0;
	private int collegeid = 0;
	private String collegename = "";
	private int dateline = 0;
	private int distance = 0;
	private String doing = "";
	/**
	 * Unlike the other strings, headimg has no default, so getHeadimg returns null until
	 * setHeadimg is called.
	 */
	private String headimg;
	private String location = "";
	private int sex = 0;
	private int uid = 0;
	private String username = "";
	private int doingtime = 0;
	/**
	 * Defaults to 604800, built as 7 days × 24 hours × 60 minutes × 60 seconds; setDatelinelimit
	 * replaces it with any value.
	 */
	private int datelinelimit = 7 * 24 * 60 * 60;
	private int isFriend = 0;
	/**
	 * Stays null until setFriendsList is called; the setter keeps the caller's list reference, so
	 * later changes to that list show through getFriendsList.
	 */
	private List<Map<String, Object>> friendsList;
	/**
	 * The three auth flags, like isFriend, start at 0 on a new instance.
	 */
	private int authstudent = 0;
	private int authphone = 0;
	private int authemail = 0;
	
	public int getIsFriend() {
		return isFriend;
	}
	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
	public List<Map<String, Object>> getFriendsList() {
		return friendsList;
	}
	public void setFriendsList(List<Map<String, Object>> friendsList) {
		this.friendsList = friendsList;
	}
	public int getAge() {
		return age;
	}
	public int getCollegeid() {
		return collegeid;
	}
	public String getCollegename() {
		return collegename;
	}
	public int getDateline() {
		return dateline;
	}
	public int getDistance() {
		return distance;
	}
	public String getDoing() {
		return doing;
	}
	public String getHeadimg() {
		return headimg;
	}
	public String getLocation() {
		return location;
	}
	public int getSex() {
		return sex;
	}
	public int getUid() {
		return uid;
	}
	public String getUsername() {
		return username;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setCollegeid(int collegeid) {
		this.collegeid = collegeid;
	}
	public void setCollegename(String collegename) {
		this.collegename = collegename;
	}
	public void setDateline(int dateline) {
		this.dateline = dateline;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public void setDoing(String doing) {
		this.doing = doing;
	}
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getDoingtime() {
		return doingtime;
	}
	public void setDoingtime(int doingtime) {
		this.doingtime = doingtime;
	}
	public int getDatelinelimit() {
		return datelinelimit;
	}
	public void setDatelinelimit(int datelinelimit) {
		this.datelinelimit = datelinelimit;
	}
	public int getAuthstudent() {
		return authstudent;
	}
	public void setAuthstudent(int authstudent) {
		this.authstudent = authstudent;
	}
	public int getAuthphone() {
		return authphone;
	}
	public void setAuthphone(int authphone) {
		this.authphone = authphone;
	}
	public int getAuthemail() {
		return authemail;
	}
	public void setAuthemail(int authemail) {
		this.authemail = authemail;
	}
}
