/*
 * Mutable holder with getters and setters. Strings start as "", and the comment list stays null
 * until it is set.
 */
package com.caldara.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A picture of a user's album. Pictures on the server have an id above 0; a picture still
 * uploading has id 0, its local upload id in flag and the upload state in status and progress.
 * Serializable because it is put into Intents.
 */
public class ImageBean implements Serializable {

	/**
	 * Kept fixed so an ImageBean put into an Intent reads back on the receiving side while the
	 * fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int id; // 照片ID
	private String url = "";
	private long createtime; // 上传时间
	private int owneruid; // 照片主人
	private int ishead; // 1表示是头像
	private String description = ""; // 照片描述
	private int scantimes; // 浏览次数
	private int totallike; // 赞的次数
	/**
	 * Ties a picture that is still uploading to its local upload task, because its id is still 0
	 * at that point.
	 */
	private int flag; // 本地上传任务ID
	private int progress; // 上传进度
	private int status; // 上传状态：3失败，4完成
	/**
	 * Whatever list is set here must itself be serializable, as ArrayList is, or writing the bean
	 * into an Intent fails.
	 */
	private List<DiscussImageBean> lDiscussImageBeans; // 评论，未加载时为null

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getOwneruid() {
		return owneruid;
	}

	public void setOwneruid(int owneruid) {
		this.owneruid = owneruid;
	}

	public int getIshead() {
		return ishead;
	}

	public void setIshead(int ishead) {
		this.ishead = ishead;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getScantimes() {
		return scantimes;
	}

	public void setScantimes(int scantimes) {
		this.scantimes = scantimes;
	}

	public int getTotallike() {
		return totallike;
	}

	public void setTotallike(int totallike) {
		this.totallike = totallike;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<DiscussImageBean> getlDiscussImageBeans() {
		return lDiscussImageBeans;
	}

	public void setlDiscussImageBeans(List<DiscussImageBean> lDiscussImageBeans) {
		this.lDiscussImageBeans = lDiscussImageBeans;
	}
}
