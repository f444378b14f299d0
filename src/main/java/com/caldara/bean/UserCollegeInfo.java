/*
 * Mutable holder with setters for each field. copy moves every value of one bean into another, and
 * equals tells whether the fields a user can edit differ. That lets a caller compare an edited
 * bean against a saved copy before posting.
 */
package com.caldara.bean;

import java.io.Serializable;

/**
 * A user's college and verification info: name, sex, birthday, college, faculty, major, entrance
 * and graduation year, student verification state. Serializable because UserInfoActivity returns
 * it in an Intent.
 */
public class UserCollegeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int uid;
	private String name = "";
	private int sex; // 1男，2女
	private String birthday = "";
	private int collegeid;
	private String college = ""; // 学校名称
	private int facultyid;
	private String faculty = ""; // 院系名称
	private int majorid;
	private String entrance = ""; // 入学年份，"0"表示往届
	private String graduate = ""; // 毕业年份
	private int authstate; // 学生证认证状态，1表示已认证

	/**
	 * Copies every field of src into dst.
	 */
	public static void copy(UserCollegeInfo dst, UserCollegeInfo src) {
		// Every field is assigned, including uid, the ids and the names. Strings are shared
		// between the two beans, which is harmless because Java strings cannot change. A null src
		// or dst throws NullPointerException.
		dst.uid = src.uid;
		dst.name = src.name;
		dst.sex = src.sex;
		dst.birthday = src.birthday;
		dst.collegeid = src.collegeid;
		dst.college = src.college;
		dst.facultyid = src.facultyid;
		dst.faculty = src.faculty;
		dst.majorid = src.majorid;
		dst.entrance = src.entrance;
		dst.graduate = src.graduate;
		dst.authstate = src.authstate;
	}

	/**
	 * Compares the fields that can be edited and posted (name, college, faculty, entrance, sex,
	 * birthday). A null src, or a null string field on this bean, returns false.
	 */
	public boolean equals(UserCollegeInfo src) {
		// The catch is what turns a null src or null string into false: the NullPointerException
		// thrown by the first dereference is printed, and the method answers false.
		try {
			if (!name.equals(src.getName()))
				return false;
			// College and faculty are compared by id, so two beans with the same collegeid but
			// different college names still count as equal.
			if (collegeid != src.getCollegeid())
				return false;
			if (facultyid != src.getFacultyid())
				return false;
			if (!entrance.equals(src.getEntrance()))
				return false;
			if (sex != src.getSex())
				return false;
			if (!birthday.equals(src.getBirthday()))
				return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		// majorid, graduate, authstate and uid are never compared, so two beans that differ only
		// in graduation year return true.
		return true;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getCollegeid() {
		return collegeid;
	}

	public void setCollegeid(int collegeid) {
		this.collegeid = collegeid;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public int getFacultyid() {
		return facultyid;
	}

	public void setFacultyid(int facultyid) {
		this.facultyid = facultyid;
	}

	public String getFaculty() {
		return faculty;
	}

	public void setFaculty(String faculty) {
		this.faculty = faculty;
	}

	public void setMajorid(int majorid) {
		this.majorid = majorid;
	}

	public String getEntrance() {
		return entrance;
	}

	public void setEntrance(String entrance) {
		this.entrance = entrance;
	}

	public void setGraduate(String graduate) {
		this.graduate = graduate;
	}

	public int getAuthstate() {
		return authstate;
	}

	public void setAuthstate(int authstate) {
		this.authstate = authstate;
	}
}
