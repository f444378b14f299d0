/*
 * Serializable topic record: topic text and owner, join settings and counts, plus lists of posts
 * and of invite and join entries. Scalar fields default to 0 or empty strings, and all three lists
 * start null; every accessor stores or returns its field unchanged.
 */
package com.caldara.bean;

import java.io.Serializable;
import java.util.List;

public class TopicBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int topicid = 0;
	private String topicname = "";
	private String message = "";
	private int dateline = 0;
	private String avatar_link = "";
	private int joinqua = 0;
	private int isopen = 0;
	private int uid = 0;
	private String username = "";
	private int joinnum = 0;
	private int isjoin = 0;
	private String joiqnuestion = "";
	private String joinanswer = "";
	private int todaynum = 0;
	
	// 传入的是列表数据
	private List<TwitterBean> twi = null;
	/**
	 * invite and join hold InvOrJoinTopic entries and stay null, not empty, until their setters
	 * run, so iterate them only after a null check.
	 */
	private List<InvOrJoinTopic> invite = null;
	private List<InvOrJoinTopic> join = null;

	/**
	 * Returns null until setTwi is called; setTwi keeps the caller's list reference, as setInvite
	 * and setJoin also do.
	 */
	public List<TwitterBean> getTwi() {
		return twi;
	}

	public void setTwi(List<TwitterBean> twi) {
		this.twi = twi;
	}

	public List<InvOrJoinTopic> getInvite() {
		return invite;
	}

	public void setInvite(List<InvOrJoinTopic> invite) {
		this.invite = invite;
	}

	public List<InvOrJoinTopic> getJoin() {
		return join;
	}

	public void setJoin(List<InvOrJoinTopic> join) {
		this.join = join;
	}

	public int getIsjoin() {
		return isjoin;
	}

	public void setIsjoin(int isjoin) {
		this.isjoin = isjoin;
	}

	public int getTopicid() {
		return topicid;
	}

	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}

	public String getTopicname() {
		return topicname;
	}

	public void setTopicname(String topicname) {
		this.topicname = topicname;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAvatar_link() {
		return avatar_link;
	}

	public void setAvatar_link(String avatar_link) {
		this.avatar_link = avatar_link;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * joinqua is read through geJoinquat and written through setJoinqua, so callers must use this
	 * exact getter name.
	 */
	public int geJoinquat() {
		return joinqua;
	}

	public void setJoinqua(int joinqua) {
		this.joinqua = joinqua;
	}

	public int getIsopen() {
		return isopen;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getJoinnum() {
		return joinnum;
	}

	public void setJoinnum(int joinnum) {
		this.joinnum = joinnum;
	}

	public int getDateline() {
		return dateline;
	}

	public void setDateline(int dateline) {
		this.dateline = dateline;
	}

	/**
	 * joiqnuestion and joinanswer are exposed as getJoiQnuestion/setJoiQnuestion and
	 * getJoinAnswer/setJoinAnswer, whose names differ from the field names.
	 */
	public String getJoiQnuestion() {
		return joiqnuestion;
	}

	public void setJoiQnuestion(String joiqnuestion) {
		this.joiqnuestion = joiqnuestion;
	}

	public String getJoinAnswer() {
		return joinanswer;
	}

	public void setJoinAnswer(String joinanswer) {
		this.joinanswer = joinanswer;
	}

	public int getTodaynum() {
		return todaynum;
	}

	public void setTodaynum(int todaynum) {
		this.todaynum = todaynum;
	}
}
