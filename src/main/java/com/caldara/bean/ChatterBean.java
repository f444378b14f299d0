/*
 * Plain holder whose public fields are set directly by the reader and read back through getters.
 * Only discuss has a setter.
 */
package com.caldara.bean;

import java.util.List;

/**
 * A local chatter post, one row of user_chatter read by DatabaseApi.loadChatter; fields are named
 * like the columns. discuss is no column: it holds the post's comments.
 */
public class ChatterBean {
	public int id; // 唠叨ID
	public int createtime; // 发布时间
	public int owner; // 主人的uid
	public int totalcomment; // 评论总数
	/**
	 * Text fields start as "", so a row that never sets them reads as empty text rather than null.
	 */
	public String content = ""; // 内容
	public String img1 = "";
	public String img2 = "";
	public String img3 = "";
	public int totallike; // 赞的总数
	public int totaldislike; // 踩的总数
	public int views; // 浏览数
	public int report; // 举报数
	public int dislike; // 是否踩过
	public int like; // 是否赞过
	public List<ChatDiscussBean> discuss; // 评论，未设置时为null

	public int getId() {
		return id;
	}

	public int getCreatetime() {
		return createtime;
	}

	public int getOwner() {
		return owner;
	}

	public int getTotalcomment() {
		return totalcomment;
	}

	public String getContent() {
		return content;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg2() {
		return img2;
	}

	public String getImg3() {
		return img3;
	}

	public int getTotallike() {
		return totallike;
	}

	public int getTotaldislike() {
		return totaldislike;
	}

	public int getViews() {
		return views;
	}

	public int getReport() {
		return report;
	}

	public int getDislike() {
		return dislike;
	}

	public int getLike() {
		return like;
	}

	public List<ChatDiscussBean> getDiscuss() {
		return discuss;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setDiscuss(List<ChatDiscussBean> discuss) {
		this.discuss = discuss;
	}
}
