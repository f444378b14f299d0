/*
 * Serializable holder for one user shown on a ranking list: plain fields with getters and setters
 * and no logic of its own. The season parser in this package fills only uid, name, head image,
 * season, type, list time and percent, and marks the bean as being on a top list. Other fields,
 * such as the counters and the three lists, keep their defaults (0, null, false) until some caller
 * sets them.
 */
package com.caldara.bean;

import java.io.Serializable;
import java.util.List;

public class DarenBean implements Serializable{
	
	/**
	 * Fixed at 1L, so instances serialized earlier still deserialize; changing the value makes
	 * older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constants for the three ranking categories; nothing in this class checks that darenType
	 * holds one of them.
	 */
	public static final int ACTIVE_DAREN = 1;
	public static final int FANS_DAREN = 2;
	public static final int GIVEN_DAREN = 3;

	private int darenUid;
	private int darenType;
	private int darenSex;
	private int darenAge;
	private int darenWealth;
	private int todayGiven;
	private int totalGiven;
	private int todayFans;
	private int totalFans;
	private int relationShip;
	private int season;
	private int listTime;
	private String fom;
	/**
	 * Starts as "0" rather than null, so a bean built without a percent still returns a string.
	 */
	private String percent="0";
	private int darenCollegeId;
	private String darenName;
	private String darenCollegeName;
	private String darenHeadimg;
	private String darenLatestState;
	/**
	 * The list fields are null until set, and their getters return the stored reference, so
	 * changes a caller makes to a returned list change this bean too.
	 */
	private List<WealthGivenBean> givenList;
	private List<MutualFriendsBean> mutualFriendsList;
	private List<String> imageList;
	
	
	/**
	 * False by default; in this document it is set to true only when a season's winners are
	 * parsed.
	 */
	private boolean isOnTopDarenList = false;

	
	public int getDarenUid() {
		return darenUid;
	}


	public void setDarenUid(int darenUid) {
		this.darenUid = darenUid;
	}


	public int getDarenType() {
		return darenType;
	}


	public void setDarenType(int darenType) {
		this.darenType = darenType;
	}


	public String getDarenHeadimg() {
		return darenHeadimg;
	}


	public void setDarenHeadimg(String darenHeadimg) {
		this.darenHeadimg = darenHeadimg;
	}


	public int getDarenSex() {
		return darenSex;
	}


	public void setDarenSex(int darenSex) {
		this.darenSex = darenSex;
	}


	public int getDarenAge() {
		return darenAge;
	}


	public void setDarenAge(int darenAge) {
		this.darenAge = darenAge;
	}


	public int getDarenWealth() {
		return darenWealth;
	}


	public void setDarenWealth(int darenWealth) {
		this.darenWealth = darenWealth;
	}


	public int getTodayGiven() {
		return todayGiven;
	}


	public void setTodayGiven(int todayGiven) {
		this.todayGiven = todayGiven;
	}


	public int getTotalGiven() {
		return totalGiven;
	}


	public void setTotalGiven(int totalGiven) {
		this.totalGiven = totalGiven;
	}


	public int getTodayFans() {
		return todayFans;
	}


	public void setTodayFans(int todayFans) {
		this.todayFans = todayFans;
	}


	public int getTotalFans() {
		return totalFans;
	}


	public void setTotalFans(int totalFans) {
		this.totalFans = totalFans;
	}


	public List<String> getImageList() {
		return imageList;
	}


	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}


	public String getDarenLatestState() {
		return darenLatestState;
	}


	public void setDarenLatestState(String darenLatestState) {
		this.darenLatestState = darenLatestState;
	}


	public List<MutualFriendsBean> getMutualFriendsList() {
		return mutualFriendsList;
	}


	public void setMutualFriendsList(List<MutualFriendsBean> mutualFriendsList) {
		this.mutualFriendsList = mutualFriendsList;
	}


	public List<WealthGivenBean> getGivenList() {
		return givenList;
	}


	public void setGivenList(List<WealthGivenBean> givenList) {
		this.givenList = givenList;
	}


	public int getRelationShip() {
		return relationShip;
	}


	public void setRelationShip(int relationShip) {
		this.relationShip = relationShip;
	}


	public int getSeason() {
		return season;
	}


	public void setSeason(int season) {
		this.season = season;
	}


	public boolean isOnTopDarenList() {
		return isOnTopDarenList;
	}


	/**
	 * Named setOnTopDarenList, not setIsOnTopDarenList, so it pairs with the boolean getter
	 * isOnTopDarenList under JavaBean naming.
	 */
	public void setOnTopDarenList(boolean isOnTopDarenList) {
		this.isOnTopDarenList = isOnTopDarenList;
	}


	public String getDarenName() {
		return darenName;
	}


	public void setDarenName(String darenName) {
		this.darenName = darenName;
	}


	public int getDarenCollegeId() {
		return darenCollegeId;
	}


	public void setDarenCollegeId(int darenCollegeId) {
		this.darenCollegeId = darenCollegeId;
	}


	public String getDarenCollegeName() {
		return darenCollegeName;
	}


	public void setDarenCollegeName(String darenCollegeName) {
		this.darenCollegeName = darenCollegeName;
	}


	public int getListTime() {
		return listTime;
	}


	public void setListTime(int listTime) {
		this.listTime = listTime;
	}


	public String getFom() {
		return fom;
	}


	public void setFom(String fom) {
		this.fom = fom;
	}


	public String getPercent() {
		return percent;
	}


	public void setPercent(String percent) {
		this.percent = percent;
	}




	
	
}
