/*
 * Plain serializable holder for a user's space page. It stores identity, birth and entry years,
 * college, department, specialty and class ids with their names, fan and class counts, relation
 * flags and update markers. It has no parsing or logic; each getter returns what its setter last
 * stored. Every field starts at 0 or an empty string, so a getter returns null only after its
 * setter was passed null.
 */
package com.caldara.bean;

import java.io.Serializable;

public class SpaceBean implements Serializable {
	/**
	 * Fixed at 1L; Java serialization checks this value when it reads a stored instance.
	 */
	private static final long serialVersionUID = 1L;
	private int uid = 0;
	private int sex = 0;
	private String username = "";
	private int birthyear = 0;
	/**
	 * The id fields here and the name fields collegename, department and specialty are set
	 * separately, and nothing keeps an id and its name in step.
	 */
	private int collegeid = 0;
	private int entryyear = 0;
	private int departid = 0;
	private int specialtyid = 0;
	private int classid = 0;
	private String favourite = "";
	private String note = "";
	/**
	 * spaceupdate and avatarupdate are plain ints; this class attaches no rule to them, and each
	 * changes only through its setter.
	 */
	private int spaceupdate  = 0;
	private int avatarupdate  = 0;
	private int fansnum  = 0;
	private String abbreviation  = "";
	private int isfriend  = 0; //是否好友
	private int isfocus  = 0;//是否关注
	/**
	 * An int set only through setHasuid; inside this class it has no link to uid.
	 */
	private int hasuid  = 0;
	private String collegename  = "";
	private String department  = "";
	private String specialty  = "";
	private int classnum  = 0; //班级人数
	/**
	 * scheduleupdate and localschedule are independent ints; setting one never changes the other.
	 */
	private int scheduleupdate  = 0; 
	private int localschedule  = 0; 
	public int getLocalschedule() {
		return localschedule;
	}
	public void setLocalschedule(int localschedule) {
		this.localschedule = localschedule;
	}
	public int getIsfriend() {
		return isfriend;
	}
	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}
	public int getIsfocus() {
		return isfocus;
	}
	public void setIsfocus(int isfocus) {
		this.isfocus = isfocus;
	}
	public int getHasuid() {
		return hasuid;
	}
	public void setHasuid(int hasuid) {
		this.hasuid = hasuid;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getBirthyear() {
		return birthyear;
	}
	public void setBirthyear(int birthyear) {
		this.birthyear = birthyear;
	}
	public int getCollegeid() {
		return collegeid;
	}
	public void setCollegeid(int collegeid) {
		this.collegeid = collegeid;
	}
	public int getEntryyear() {
		return entryyear;
	}
	public void setEntryyear(int entryyear) {
		this.entryyear = entryyear;
	}
	public int getDepartid() {
		return departid;
	}
	public void setDepartid(int departid) {
		this.departid = departid;
	}
	public int getSpecialtyid() {
		return specialtyid;
	}
	public void setSpecialtyid(int specialtyid) {
		this.specialtyid = specialtyid;
	}
	public int getClassid() {
		return classid;
	}
	public void setClassid(int classid) {
		this.classid = classid;
	}
	public String getFavourite() {
		return favourite;
	}
	public void setFavourite(String favourite) {
		this.favourite = favourite;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public int getSpaceupdate() {
		return spaceupdate;
	}
	public void setSpaceupdate(int spaceupdate) {
		this.spaceupdate = spaceupdate;
	}
	public int getAvatarupdate() {
		return avatarupdate;
	}
	public void setAvatarupdate(int avatarupdate) {
		this.avatarupdate = avatarupdate;
	}
	public int getFansnum() {
		return fansnum;
	}
	public void setFansnum(int fansnum) {
		this.fansnum = fansnum;
	}
	public String getAbbreviation() {
		return abbreviation;
	}
	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}
	public String getCollegename() {
		return collegename;
	}
	public void setCollegename(String collegename) {
		this.collegename = collegename;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getSpecialty() {
		return specialty;
	}
	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}
	public int getClassnum() {
		return classnum;
	}
	public void setClassnum(int classnum) {
		this.classnum = classnum;
	}
	public int getScheduleupdate() {
		return scheduleupdate;
	}
	public void setScheduleupdate(int scheduleupdate) {
		this.scheduleupdate = scheduleupdate;
	}
	
}
