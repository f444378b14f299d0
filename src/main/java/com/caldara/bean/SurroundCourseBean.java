/*
 * Mutable holder of one course's name, teacher, time, place and college, plus the schoolmates
 * taking it. Strings start as "", and user stays null until it is set.
 */
package com.caldara.bean;

import java.util.List;

/**
 * A nearby course, parsed by DatabaseApi.getSurroundCourse and shown by SurroundCourseAdapter.
 */
public class SurroundCourseBean {
	private int courseid;
	private String coursename = "";
	private String teacher = "";
	/**
	 * Kept as the server's text; it is not parsed into a time here.
	 */
	private String dateline = ""; // 上课时间
	private int collegeid;
	private String collegename = "";
	private String location = ""; // 上课地点
	private List<SurroundCourseUserBean> user; // 上这门课的同学，没有时为null

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setCollegeid(int collegeid) {
		this.collegeid = collegeid;
	}

	public String getCollegename() {
		return collegename;
	}

	public void setCollegename(String collegename) {
		this.collegename = collegename;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<SurroundCourseUserBean> getUser() {
		return user;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setUser(List<SurroundCourseUserBean> user) {
		this.user = user;
	}
}
