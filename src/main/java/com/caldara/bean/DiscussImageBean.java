/*
 * Mutable holder with a getter and setter per field. String fields start as "", so they read as
 * null only if a setter passes null.
 */
package com.caldara.bean;

import java.io.Serializable;

/**
 * A comment on a picture. wid is the picture id; a touid other than 0 makes it a reply to toname.
 * Serializable because it travels inside ImageBean.
 */
public class DiscussImageBean implements Serializable {

	/**
	 * Kept fixed so that an ImageBean carrying these comments still reads back after
	 * serialization, as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private int id; // 评论ID
	private int wid; // 照片ID
	private String content = "";
	private long createtime; // 评论时间
	/**
	 * fromuid and fromname identify the comment's writer; headimg and collegename belong to that
	 * same writer.
	 */
	private int fromuid;
	private String fromname = "";
	private String headimg = ""; // 评论者头像
	private String collegename = ""; // 评论者学校
	private int touid; // 被回复者，0表示直接评论照片
	/**
	 * Only meaningful when touid is not 0.
	 */
	private String toname = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWid() {
		return wid;
	}

	public void setWid(int wid) {
		this.wid = wid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getFromuid() {
		return fromuid;
	}

	public void setFromuid(int fromuid) {
		this.fromuid = fromuid;
	}

	public String getFromname() {
		return fromname;
	}

	public void setFromname(String fromname) {
		this.fromname = fromname;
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

	public int getTouid() {
		return touid;
	}

	public void setTouid(int touid) {
		this.touid = touid;
	}

	public String getToname() {
		return toname;
	}

	public void setToname(String toname) {
		this.toname = toname;
	}
}
