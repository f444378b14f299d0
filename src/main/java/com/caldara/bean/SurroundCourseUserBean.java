/*
 * Holds one schoolmate's uid and name with getters and setters; username starts as "" rather than
 * null.
 */
package com.caldara.bean;

/**
 * A schoolmate who takes a nearby course (SurroundCourseBean's user list).
 */
public class SurroundCourseUserBean {
	private int uid;
	private String username = "";

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
