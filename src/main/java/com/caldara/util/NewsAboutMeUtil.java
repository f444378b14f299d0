/*
 * A serializable holder for one message item: ids, an action text with styling, lists of replies
 * and images, like and dislike flags and counts, a reply total and a time string. Its custom
 * writeObject and readObject keep the action across serialization by writing it as a plain String,
 * because the field itself is transient.
 */
package com.caldara.util;

import android.text.SpannableString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsAboutMeUtil implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
 /**
  * Transient because SpannableString is not Serializable. After a round trip it comes back as
  * plain text, so spans such as MySpan clicks and colors are gone.
  */
 private transient SpannableString action;//执行的动作
 private List<DiscussForUser> msgList=new ArrayList<DiscussForUser>();
 private List<DiscussImgList> imgUrlList =new ArrayList<DiscussImgList>();
 private String writerUID;
 private Boolean isLiked;//是否赞
 private Boolean isDisLiked;//是否踩
 private int likeCount;//赞的总数
 private int disLikeCount;//踩的总数
 private int allDisCount;//所有回复的总评论数
 private String data_time;//发送的时间
 /**
  * The lists are stored as given, replacing the empty defaults, so a null argument leaves that
  * field null.
  */
 public NewsAboutMeUtil(String id, String writerUID, SpannableString action,
		List<DiscussImgList> imgUrlList, int allViewCount, int allReportCount,
		Boolean isLiked, Boolean isDisLiked, int likeCount, int disLikeCount,
		List<DiscussForUser> actionList, int allDisCount, String date_time) {
	super();
	this.id = id;
	this.writerUID = writerUID;
	this.action = action;
	this.imgUrlList = imgUrlList;
	this.isLiked = isLiked;
	this.isDisLiked = isDisLiked;
	this.likeCount = likeCount;
	this.disLikeCount = disLikeCount;
	this.msgList = actionList;
	this.allDisCount = allDisCount;
	this.data_time = date_time;
}
 
public int getAllDisCount() {
	return allDisCount;
}
public void setAllDisCount(int allDisCount) {
	this.allDisCount = allDisCount;
}
public String getWriterUID() {
	return writerUID;
}
public void setWriterUID(String writerUID) {
	this.writerUID = writerUID;
}

public String getData_time() {
	return data_time;
}

public void setData_time(String data_time) {
	this.data_time = data_time;
}

public List<DiscussImgList> getImgUrlList() {
	return imgUrlList;
}
public void setImgUrlList(List<DiscussImgList> imgUrlList) {
	this.imgUrlList = imgUrlList;
}

public String getId() {
	return id;
}



public Boolean getIsLiked() {
	return isLiked;
}

public void setIsLiked(Boolean isLiked) {
	this.isLiked = isLiked;
}

public Boolean getIsDisLiked() {
	return isDisLiked;
}

public void setIsDisLiked(Boolean isDisLiked) {
	this.isDisLiked = isDisLiked;
}

public int getLikeCount() {
	return likeCount;
}

public void setLikeCount(int likeCount) {
	this.likeCount = likeCount;
}

public int getDisLikeCount() {
	return disLikeCount;
}

public void setDisLikeCount(int disLikeCount) {
	this.disLikeCount = disLikeCount;
}

public void setId(String id) {
	this.id = id;
}

public SpannableString getAction() {
	return action;
}

public void setAction(SpannableString action) {
	this.action = action;
}

public List<DiscussForUser> getMsgList() {
	return msgList;
}
public void setMsgList(List<DiscussForUser> msgList) {
	this.msgList = msgList;
}

/**
 * The default fields go first, then the action text or null, and readObject must read them in this
 * same order. The lists go through defaultWriteObject, so they and their elements must be
 * serializable, or writing throws NotSerializableException.
 */
private void writeObject(ObjectOutputStream out) throws IOException {
	out.defaultWriteObject();
	out.writeObject(action == null ? null : action.toString());
}

private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	String text = (String) in.readObject();
	action = text == null ? null : new SpannableString(text);
}
 
}
