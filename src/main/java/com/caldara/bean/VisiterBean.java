/*
 * Serializable record of one visitor: numeric id, sex, friend flag, age and college id, plus head
 * image, name, time and extra text. Every field is set and read through plain accessors without
 * checks.
 */
package com.caldara.bean;

import java.io.Serializable;

public class VisiterBean implements Serializable {
	/**
	 * Fixed version id; serialized forms stay compatible only while it is unchanged.
	 */
	private static final long	serialVersionUID	= 1L;
	/**
	 * The int fields start at 0, and the string fields stay null until their setter is called.
	 */
	private int id;
	private int sex;
	private int isfriend;
	private int age;
	private int collegeId;
	private String headimg;
	private String name;
	private String time;
	private String more;
	public int getAge() {
		return age;
	}
	public String getHeadimg() {
		return headimg;
	}
	public int getId() {
		return id;
	}
	public int getIsfriend() {
		return isfriend;
	}
	public String getMore() {
		return more;
	}
	public String getName() {
		return name;
	}
	public int getSex() {
		return sex;
	}
	public String getTime() {
		return time;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}
	public void setMore(String more) {
		this.more = more;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getCollegeId() {
		return collegeId;
	}
	public void setCollegeId(int collegeId) {
		this.collegeId = collegeId;
	}
	
}
