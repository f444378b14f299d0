/*
 * Mutable holder of one shared friend's uid, name, sex, head picture, college and student
 * verification, with a getter and setter per field.
 */
package com.caldara.bean;

import java.io.Serializable;

/**
 * One friend shared with a daren; a uid above 0 opens their home page. Serializable because the
 * list is put into an Intent for MutualFriendsActivity.
 */
public class MutualFriendsBean implements Serializable {

	/**
	 * Kept fixed so the list put into the Intent reads back in the receiving activity.
	 */
	private static final long serialVersionUID = 1L;

	private int uid;
	/**
	 * Strings start as "", so a friend sent without them shows empty text instead of null.
	 */
	private String name = "";
	private int sex; // 1男
	private String headimg = "";
	private String collegename = "";
	private int authstudent; // 1表示已通过学生认证

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getCollegename() {
		return collegename;
	}

	public void setCollegename(String collegename) {
		this.collegename = collegename;
	}

	public int getAuthstudent() {
		return authstudent;
	}

	public void setAuthstudent(int authstudent) {
		this.authstudent = authstudent;
	}
}
