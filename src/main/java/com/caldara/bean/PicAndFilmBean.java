/*
 * Carries one picture or video post together with its author's profile data, counters and the
 * viewer's relation to it. fromJson fills the fields from a JSONObject whose keys differ from the
 * field names, such as "visionid" for id, "type" for picorfilm and "totallike" for likenum.
 * Setters and getters cover the rest. collegename and adurl are set only through their setters,
 * since fromJson reads no key for them.
 */
package com.caldara.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PicAndFilmBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id  = 0;
	private int picorfilm  = 0;
	private int hot  = 0;
	private String path  = "";
	private String video  = "";
	/**
	 * Read with getLong from "datetime", so it can hold values beyond the int range.
	 */
	private long dateline  = 0;
	private int uid  = 0;
	private String username  = "";
	private String collegename  = "";
	private int collegeid  = 0;
	private int sex  = 0;
	private int age  = 0;
	private String headimg  = "";
	private int browsenum = 0;
	private int commentnum = 0;
	private int likenum  = 0;
	private int nolikenum  = 0;
	/**
	 * Filled by fromJson from the "like" key.
	 */
	private int islikeornolike = 0;
	private String describe = "";
	private String location = "";
	/**
	 * Filled by fromJson from the "relation" key, not from a key named after the field.
	 */
	private int isfans  = 0;
	private String adurl  = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPicOrFilm() {
		return picorfilm;
	}
	public void setPicOrFilm(int picorfilm) {
		this.picorfilm = picorfilm;
	}
	
	public int getHot() {
		return hot;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
		
	}
	public long getDateline() {
		return dateline;
	}
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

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
	
	public String getCollegename() {
		return collegename;
	}
	public void setCollegename(String collegename) {
		this.collegename = collegename;
	}

	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public int getBrowsenum() {
		return browsenum;
	}
	public void setBrowsenum(int browsenum) {
		this.browsenum = browsenum;
	}
	
	public String getDescribe() {
		return describe;
	}
	/**
	 * The only setter for describe, which fromJson fills from the "content" key.
	 */
	public void setDescribeath(String describe) {
		this.describe = describe;
	}

	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	public int getCommentnum() {
		return commentnum;
	}
	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}
	
	public int getLikenum() {
		return likenum;
	}
	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}

	public int getnolikenum() {
		return nolikenum;
	}
	public void setnolikenum(int noLikenum) {
		this.nolikenum = noLikenum;
	}

	public int getIslikeOrNolike() {
		return islikeornolike;
	}
	public void setIslikeOrNolike(int islikeornolike) {
		this.islikeornolike = islikeornolike;
	}
	public int getisFans() {
		return isfans;
	}
	public void setisFans(int isfans) {
		this.isfans = isfans;
	}

	public String getHeadimg() {
		return headimg;
	}
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	
	public String getADUrl() {
		return adurl;
	}
	public void setADUrl(String adurl) {
		this.adurl = adurl;
	}
	
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}

	public int getCollegeid() {
		return collegeid;
	}
	public void setCollegeid(int collegeid) {
		this.collegeid = collegeid;
	}
	
	/**
	 * Each key is read only if it is present, so absent keys leave the current value untouched,
	 * whether that is a default or an earlier value. This lets the same bean be refreshed from
	 * partial JSON. Reads run in the order written, and the first failure stops them. For example,
	 * if "hot" holds "abc", id, uid and username keep their new values and every field after hot
	 * keeps its old one.
	 */
	public PicAndFilmBean fromJson(JSONObject json) {
		try {
			if(json.has("visionid"))
				this.id = json.getInt("visionid");
			if(json.has("uid"))
				this.uid = json.getInt("uid");
			if(json.has("name"))
				this.username = json.getString("name");
			if(json.has("hot"))
				this.hot = json.getInt("hot");
			if(json.has("type"))
				this.picorfilm  = json.getInt("type");
			if(json.has("picture"))
				this.path = json.getString("picture");
			if(json.has("datetime"))
				this.dateline = json.getLong("datetime");
			if(json.has("video"))
				this.video = (json.getString("video"));
			if(json.has("content"))
				this.describe = json.getString("content");
			if(json.has("location"))
				this.location = json.getString("location");
			if(json.has("comments"))
				this.commentnum = json.getInt("comments");
			if(json.has("totallike"))
				this.likenum = json.getInt("totallike");
			if(json.has("totaldislike"))
				this.nolikenum = json.getInt("totaldislike");
			if(json.has("scantimes"))
				this.browsenum = json.getInt("scantimes");
			if(json.has("sex"))
				this.sex = json.getInt("sex");
			if(json.has("age"))
				this.age = json.getInt("age");
			if(json.has("headimg"))
				this.headimg = json.getString("headimg");
			if(json.has("like"))
				this.islikeornolike = json.getInt("like");
			if(json.has("relation"))
				this.isfans = json.getInt("relation");
			if(json.has("college"))
				this.collegeid = json.getInt("college");
		}catch(Exception e) {
			// Errors are only printed; the caller still gets this bean back and cannot tell a
			// partial fill from a full one.
			e.printStackTrace();
		}
		// Returning this lets the call be chained, as in new PicAndFilmBean().fromJson(json).
		return this;
	}
}
