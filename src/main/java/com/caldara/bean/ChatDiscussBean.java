/*
 * Serializable value holder for one discussion message between two users, with plain getters and
 * setters and no parsing of its own.
 */
package com.caldara.bean;

import java.io.Serializable;

public class ChatDiscussBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private int id;
	private String content;
	private int touid;
	private int createtime;
	private int wid;
	private String fromname;
	private int fromuid;
	private String toname;
	private int report;
	
	/**
	 * Starts every field at zero or empty, so a fresh bean returns no null strings until a setter
	 * is called.
	 */
	public ChatDiscussBean()
	{
		id = 0;
		content = "";
		touid = 0;
		createtime = 0;
		wid = 0;
		fromname = "";
		fromuid = 0;
		toname = "";
		report = 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTouid() {
		return touid;
	}

	public void setTouid(int touid) {
		this.touid = touid;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public int getWid() {
		return wid;
	}

	public void setWid(int wid) {
		this.wid = wid;
	}

	public String getFromname() {
		return fromname;
	}

	public void setFromname(String fromname) {
		this.fromname = fromname;
	}

	public int getFromuid() {
		return fromuid;
	}

	public void setFromuid(int fromuid) {
		this.fromuid = fromuid;
	}

	public String getToname() {
		return toname;
	}

	public void setToname(String toname) {
		this.toname = toname;
	}

	public int getReport() {
		return report;
	}

	public void setReport(int report) {
		this.report = report;
	}
}
