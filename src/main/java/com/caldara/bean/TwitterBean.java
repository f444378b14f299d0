/*
 * Serializable post record: author profile, text, up to five image links, like and dislike counts
 * with the viewer's own flags, topic, views, a deletion flag, comments and the users who liked it.
 * The bean owns its comments list and fills it by copying, while likeuserlist keeps whatever list
 * the caller passes. Every other accessor stores and returns its field as given.
 */
package com.caldara.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TwitterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int tid; // 话题ID
	private int uid; // 用户ID
	private String fromwhere = ""; // 用户地理位置
	private String message = ""; // 话题内容
	private int commentnum; // 话题回复人数
	private int dateline; // 发布时间
	private int islike; // 判断是否赞过
	private int likenum; // 喜欢人数
	/**
	 * The five image slots default to empty strings, so an unused slot reads as "" rather than
	 * null.
	 */
	private String image_1_link = "";
	private String image_2_link = "";
	private String image_3_link = "";
	private String image_4_link = "";
	private String image_5_link = "";
	private String username = ""; // 发布话题用户的名字
	private int collegeid; // 发布话题用户的学校ID
	private String collegename = ""; 
	private int avatarupdate;
	private int topicid;
	private String topicname = "";
	private int browsenum; // 浏览数
	private int isdelete; // 是否删除话题
	private int sex;
	private int age;
	private int ishotnum;
	private String medals = "";   //经验值称号
	private int nolikenum; // 不赞人数
	private int isnolike; // 判断是否不赞过
	/**
	 * headimg, tag and likeuserlist have no default, so their getters return null until set; the
	 * other strings start empty.
	 */
	private String headimg;	
	/**
	 * Created once per bean and never replaced; serializing the bean also writes its CommentBean
	 * elements, so they must be Serializable too.
	 */
	private List<CommentBean> comments = new ArrayList<CommentBean>();
	private String tag;   //用来区分更多话题
	private int news_type;
	private List<User> likeuserlist; //用于个人中心我的赞
	

	public String getCollegename() {
		return collegename;
	}

	public void setCollegename(String collegename) {
		this.collegename = collegename;
	}

	public int getAvatarupdate() {
		return avatarupdate;
	}

	public void setAvatarupdate(int avatarupdate) {
		this.avatarupdate = avatarupdate;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getFromwhere() {
		return fromwhere;
	}

	public void setFromwhere(String fromwhere) {
		this.fromwhere = fromwhere;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}

	public int getDateline() {
		return dateline;
	}

	public void setDateline(int dateline) {
		this.dateline = dateline;
	}

	public int getLikenum() {
		return likenum;
	}

	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}

	public String getImage_1_link() {
		return image_1_link;
	}

	public void setImage_1_link(String image_1_link) {
		this.image_1_link = image_1_link;
	}

	public String getImage_2_link() {
		return image_2_link;
	}

	public void setImage_2_link(String image_2_link) {
		this.image_2_link = image_2_link;
	}

	public String getImage_3_link() {
		return image_3_link;
	}

	public void setImage_3_link(String image_3_link) {
		this.image_3_link = image_3_link;
	}

	public String getImage_4_link() {
		return image_4_link;
	}

	public void setImage_4_link(String image_4_link) {
		this.image_4_link = image_4_link;
	}

	public String getImage_5_link() {
		return image_5_link;
	}

	public void setImage_5_link(String image_5_link) {
		this.image_5_link = image_5_link;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getCollegeid() {
		return collegeid;
	}

	public void setCollegeid(int collegeid) {
		this.collegeid = collegeid;
	}

	/**
	 * Returns the bean's own list, so changes made through it alter the bean's comments directly.
	 */
	public List<CommentBean> getComments() {
		return comments;
	}

	/**
	 * Copies into the existing list instead of keeping the argument: it clears first, then calls
	 * addAll. Passing null or an empty list leaves the bean with an empty list. Passing a list of
	 * 3 gives 3 entries, and they stay put if the caller later changes its own list.
	 */
	public void setComments(List<CommentBean> comments) {
		this.comments.clear();
		if (comments!=null&&comments.size()>0) {
			this.comments.addAll(comments);
		}
	}

	public int getIslike() {
		return islike;
	}

	public void setIslike(int islike) {
		this.islike = islike;
	}
	
	/**
	 * The lowercase accessor names getnolikenum, setnolikenum, getisnolike, setisnolike,
	 * getishotnum and setishotnum must be matched exactly by callers.
	 */
	public int getnolikenum() {
		return nolikenum;
	}

	public void setnolikenum(int NoLikenum) {
		this.nolikenum = NoLikenum;
	}

	public int getisnolike() {
		return isnolike;
	}

	public void setisnolike(int isNoLike) {
		this.isnolike = isNoLike;
	}
	
	public int getishotnum() {
		return ishotnum;
	}

	public void setishotnum(int ishotnum) {
		this.ishotnum = ishotnum;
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
	
	public int getBrowsenum() {
		return browsenum;
	}

	public void setBrowsenum(int browsenum) {
		this.browsenum = browsenum;
	}
	
	
	/**
	 * The field isdelete is exposed as getIsDelete/setIsDelete, and news_type as
	 * getNewsType/setNewsType.
	 */
	public int getIsDelete() {
		return isdelete;
	}

	public void setIsDelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
	
	public String getMedals() {
		return medals;
	}

	public void setMedals(String medals) {
		this.medals = medals;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getNewsType() {
		return news_type;
	}

	public void setNewsType(int news_type) {
		this.news_type = news_type;
	}

	public List<User> getLikeUserList() {
		return likeuserlist;
	}
	
	/**
	 * Stores the given reference, so the caller and the bean share one list; serializing the bean
	 * then needs User to be Serializable.
	 */
	public void setLikeUserList(List<User> likeuserlist) {
		this.likeuserlist = likeuserlist;
	}

}
