/*
 * Holds one comment on a spark and fills itself from JSON through one of two parsers, which both
 * return this on success and null after any exception. fromJson takes every field from the JSON,
 * author details and like state included. fromCommentJson reads the same comment fields but copies
 * the author name, head image and college from the user object returned by
 * UserInfoManager.getUserInfoInstance, and it sets like_status to 0. After parsing, callers adjust
 * the like count with incSparks_comment_likes and decSparks_comment_likes, can track a pending
 * like change with like_status_changing, and use getRandomImage to pick one of fifteen fixed
 * anonymous avatars from the comment id.
 */
package com.caldara.bean;

import com.caldara.R;
import com.caldara.db.ISUser;
import com.caldara.util.UserInfoManager;

import java.io.Serializable;

import org.json.JSONObject;

public class SparksComment implements Serializable {

	private static final long serialVersionUID = 1L;
	private int sparks_comment_id;
	private int sparks_parent_comment_id;
	private int sparks_parent_comment_index;
	private int sparks_comment_uid;
	private int sparks_category_id;
	private int sparks_id;
	private int sparks_uid;
	private String sparks_comment_content;
	/**
	 * Kept as one raw string exactly as the JSON gives it; this class never splits or parses it.
	 */
	private String sparks_comment_images;
	private int sparks_comment_index;
	private long sparks_comment_add_timestamp;
	private long sparks_comment_update_timestamp;
	private int sparks_comment_likes;
	private int sparks_comment_dislikes;
	private int sparks_comment_anonymous;
	private int sparks_comment_status;
	private String name;
	private String headimg;
	private int college_id;
	private String college_name;
	/**
	 * Read from the JSON by fromJson and forced to 0 by fromCommentJson; this class gives no
	 * meaning to any other value.
	 */
	private int like_status;
	/**
	 * Starts false and is never touched by either parser, only by its setter, so it survives
	 * re-parsing into the same instance. It is not marked transient, so it is serialized with the
	 * other fields.
	 */
	private boolean like_status_changing = false;
	/**
	 * Fifteen drawable resource ids in fixed order. getRandomImage indexes into this array by
	 * comment id, so reordering or adding entries changes which avatar an existing comment shows.
	 */
	private final static int[] randomImage = new int[] {
			R.drawable.ic_anonymous_headimg_1, R.drawable.ic_anonymous_headimg_2,
			R.drawable.ic_anonymous_headimg_3, R.drawable.ic_anonymous_headimg_4,
			R.drawable.ic_anonymous_headimg_5, R.drawable.ic_anonymous_headimg_6,
			R.drawable.ic_anonymous_headimg_7, R.drawable.ic_anonymous_headimg_8,
			R.drawable.ic_anonymous_headimg_9, R.drawable.ic_anonymous_headimg_10,
			R.drawable.ic_anonymous_headimg_11, R.drawable.ic_anonymous_headimg_12,
			R.drawable.ic_anonymous_headimg_13, R.drawable.ic_anonymous_headimg_14,
			R.drawable.ic_anonymous_headimg_15};;

	/**
	 * Expects the full record: all twenty-one keys must be present and readable, otherwise the
	 * stack trace is printed and null is returned. Fields assigned before the failing key keep
	 * their new values, so a reused instance can hold a mix of old and new data.
	 */
	public SparksComment fromJson(JSONObject json) {
		try {
			sparks_comment_id = json.getInt("sparks_comment_id");
			sparks_parent_comment_id = json.getInt("sparks_parent_comment_id");
			sparks_parent_comment_index = json
					.getInt("sparks_parent_comment_index");
			sparks_comment_uid = json.getInt("sparks_comment_uid");
			sparks_category_id = json.getInt("sparks_category_id");
			sparks_id = json.getInt("sparks_id");
			sparks_uid = json.getInt("sparks_uid");
			sparks_comment_content = json.getString("sparks_comment_content");
			sparks_comment_images = json.getString("sparks_comment_images");
			sparks_comment_index = json.getInt("sparks_comment_index");
			sparks_comment_add_timestamp = json
					.getLong("sparks_comment_add_timestamp");
			sparks_comment_update_timestamp = json
					.getLong("sparks_comment_update_timestamp");
			sparks_comment_likes = json.getInt("sparks_comment_likes");
			sparks_comment_dislikes = json.getInt("sparks_comment_dislikes");
			sparks_comment_anonymous = json.getInt("sparks_comment_anonymous");
			sparks_comment_status = json.getInt("sparks_comment_status");
			name = json.getString("name");
			headimg = json.getString("headimg");
			college_id = json.getInt("college_id");
			college_name = json.getString("college_name");

			// Read last, so a JSON object without like_status fails only after every other field
			// has already been filled.
			like_status = json.getInt("like_status");

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	/**
	 * Meant for JSON that carries only the comment's own fields. The sixteen comment keys are read
	 * as in fromJson, and the author fields come from the local user object instead. Any
	 * exception, including one raised while reading that user, is printed and null is returned,
	 * with earlier fields left assigned.
	 */
	public SparksComment fromCommentJson(JSONObject json) {
		try {
			sparks_comment_id = json.getInt("sparks_comment_id");
			sparks_parent_comment_id = json.getInt("sparks_parent_comment_id");
			sparks_parent_comment_index = json
					.getInt("sparks_parent_comment_index");
			sparks_comment_uid = json.getInt("sparks_comment_uid");
			sparks_category_id = json.getInt("sparks_category_id");
			sparks_id = json.getInt("sparks_id");
			sparks_uid = json.getInt("sparks_uid");
			sparks_comment_content = json.getString("sparks_comment_content");
			sparks_comment_images = json.getString("sparks_comment_images");
			sparks_comment_index = json.getInt("sparks_comment_index");
			sparks_comment_add_timestamp = json
					.getLong("sparks_comment_add_timestamp");
			sparks_comment_update_timestamp = json
					.getLong("sparks_comment_update_timestamp");
			sparks_comment_likes = json.getInt("sparks_comment_likes");
			sparks_comment_dislikes = json.getInt("sparks_comment_dislikes");
			sparks_comment_anonymous = json.getInt("sparks_comment_anonymous");
			sparks_comment_status = json.getInt("sparks_comment_status");

			// The four author fields are copied from the user object at parse time, so later
			// changes to that user are not reflected in this comment.
			ISUser user = UserInfoManager.getUserInfoInstance();

			name = user.name;
			headimg = user.head_img;
			college_id = user.college;
			college_name = user.collegename;

			// Zero is written rather than read, so a comment parsed this way starts with
			// like_status 0 whatever the JSON holds.
			like_status = 0;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	/**
	 * @return the sparks_comment_id
	 */
	public int getSparks_comment_id() {
		return sparks_comment_id;
	}

	/**
	 * @param sparks_comment_id
	 *            the sparks_comment_id to set
	 */
	public void setSparks_comment_id(int sparks_comment_id) {
		this.sparks_comment_id = sparks_comment_id;
	}

	/**
	 * @return the sparks_parent_comment_id
	 */
	public int getSparks_parent_comment_id() {
		return sparks_parent_comment_id;
	}

	/**
	 * @param sparks_parent_comment_id
	 *            the sparks_parent_comment_id to set
	 */
	public void setSparks_parent_comment_id(int sparks_parent_comment_id) {
		this.sparks_parent_comment_id = sparks_parent_comment_id;
	}

	/**
	 * @return the sparks_parent_comment_index
	 */
	public int getSparks_parent_comment_index() {
		return sparks_parent_comment_index;
	}

	/**
	 * @param sparks_parent_comment_index
	 *            the sparks_parent_comment_index to set
	 */
	public void setSparks_parent_comment_index(int sparks_parent_comment_index) {
		this.sparks_parent_comment_index = sparks_parent_comment_index;
	}

	/**
	 * @return the sparks_comment_uid
	 */
	public int getSparks_comment_uid() {
		return sparks_comment_uid;
	}

	/**
	 * @param sparks_comment_uid
	 *            the sparks_comment_uid to set
	 */
	public void setSparks_comment_uid(int sparks_comment_uid) {
		this.sparks_comment_uid = sparks_comment_uid;
	}

	/**
	 * @return the sparks_category_id
	 */
	public int getSparks_category_id() {
		return sparks_category_id;
	}

	/**
	 * @param sparks_category_id
	 *            the sparks_category_id to set
	 */
	public void setSparks_category_id(int sparks_category_id) {
		this.sparks_category_id = sparks_category_id;
	}

	/**
	 * @return the sparks_id
	 */
	public int getSparks_id() {
		return sparks_id;
	}

	/**
	 * @param sparks_id
	 *            the sparks_id to set
	 */
	public void setSparks_id(int sparks_id) {
		this.sparks_id = sparks_id;
	}

	/**
	 * @return the sparks_uid
	 */
	public int getSparks_uid() {
		return sparks_uid;
	}

	/**
	 * @param sparks_uid
	 *            the sparks_uid to set
	 */
	public void setSparks_uid(int sparks_uid) {
		this.sparks_uid = sparks_uid;
	}

	/**
	 * @return the sparks_comment_content
	 */
	public String getSparks_comment_content() {
		return sparks_comment_content;
	}

	/**
	 * @param sparks_comment_content
	 *            the sparks_comment_content to set
	 */
	public void setSparks_comment_content(String sparks_comment_content) {
		this.sparks_comment_content = sparks_comment_content;
	}

	/**
	 * @return the sparks_comment_images
	 */
	public String getSparks_comment_images() {
		return sparks_comment_images;
	}

	/**
	 * @param sparks_comment_images
	 *            the sparks_comment_images to set
	 */
	public void setSparks_comment_images(String sparks_comment_images) {
		this.sparks_comment_images = sparks_comment_images;
	}

	/**
	 * @return the sparks_comment_index
	 */
	public int getSparks_comment_index() {
		return sparks_comment_index;
	}

	/**
	 * @param sparks_comment_index
	 *            the sparks_comment_index to set
	 */
	public void setSparks_comment_index(int sparks_comment_index) {
		this.sparks_comment_index = sparks_comment_index;
	}

	/**
	 * @return the sparks_comment_add_timestamp
	 */
	public long getSparks_comment_add_timestamp() {
		return sparks_comment_add_timestamp;
	}

	/**
	 * @param sparks_comment_add_timestamp
	 *            the sparks_comment_add_timestamp to set
	 */
	public void setSparks_comment_add_timestamp(
			long sparks_comment_add_timestamp) {
		this.sparks_comment_add_timestamp = sparks_comment_add_timestamp;
	}

	/**
	 * @return the sparks_comment_update_timestamp
	 */
	public long getSparks_comment_update_timestamp() {
		return sparks_comment_update_timestamp;
	}

	/**
	 * @param sparks_comment_update_timestamp
	 *            the sparks_comment_update_timestamp to set
	 */
	public void setSparks_comment_update_timestamp(
			long sparks_comment_update_timestamp) {
		this.sparks_comment_update_timestamp = sparks_comment_update_timestamp;
	}

	/**
	 * @return the sparks_comment_likes
	 */
	public int getSparks_comment_likes() {
		return sparks_comment_likes;
	}

	/**
	 * @param sparks_comment_likes
	 *            the sparks_comment_likes to set
	 */
	public void setSparks_comment_likes(int sparks_comment_likes) {
		this.sparks_comment_likes = sparks_comment_likes;
	}

	/**
	 * Has no upper bound: at Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE, as Java
	 * int arithmetic does.
	 */
	public void incSparks_comment_likes() {
		sparks_comment_likes++;
	}

	/**
	 * Clamps at zero. With 1 like it gives 0, and calling it again gives max(0, -1) = 0, so
	 * repeated calls never go below zero. A count already made negative through the setter becomes
	 * 0.
	 */
	public void decSparks_comment_likes() {
		sparks_comment_likes = Math.max(0, sparks_comment_likes - 1);
	}

	/**
	 * @return the sparks_comment_dislikes
	 */
	public int getSparks_comment_dislikes() {
		return sparks_comment_dislikes;
	}

	/**
	 * @param sparks_comment_dislikes
	 *            the sparks_comment_dislikes to set
	 */
	public void setSparks_comment_dislikes(int sparks_comment_dislikes) {
		this.sparks_comment_dislikes = sparks_comment_dislikes;
	}

	/**
	 * @return the sparks_comment_anonymous
	 */
	public int getSparks_comment_anonymous() {
		return sparks_comment_anonymous;
	}

	/**
	 * @param sparks_comment_anonymous
	 *            the sparks_comment_anonymous to set
	 */
	public void setSparks_comment_anonymous(int sparks_comment_anonymous) {
		this.sparks_comment_anonymous = sparks_comment_anonymous;
	}

	/**
	 * @return the sparks_comment_status
	 */
	public int getSparks_comment_status() {
		return sparks_comment_status;
	}

	/**
	 * @param sparks_comment_status
	 *            the sparks_comment_status to set
	 */
	public void setSparks_comment_status(int sparks_comment_status) {
		this.sparks_comment_status = sparks_comment_status;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the headimg
	 */
	public String getHeadimg() {
		return headimg;
	}

	/**
	 * @param headimg
	 *            the headimg to set
	 */
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	/**
	 * @return the college_id
	 */
	public int getCollege_id() {
		return college_id;
	}

	/**
	 * @param college_id
	 *            the college_id to set
	 */
	public void setCollege_id(int college_id) {
		this.college_id = college_id;
	}

	/**
	 * @return the college_name
	 */
	public String getCollege_name() {
		return college_name;
	}

	/**
	 * @param college_name
	 *            the college_name to set
	 */
	public void setCollege_name(String college_name) {
		this.college_name = college_name;
	}

	/**
	 * @return the like_status
	 */
	public int getLike_status() {
		return like_status;
	}

	/**
	 * @param like_status
	 *            the like_status to set
	 */
	public void setLike_status(int like_status) {
		this.like_status = like_status;
	}

	public boolean isLike_status_changing() {
		return like_status_changing;
	}

	public void setLike_status_changing(boolean like_status_changing) {
		this.like_status_changing = like_status_changing;
	}

	/**
	 * @return an anonymous head image chosen by the comment id
	 */
	public int getRandomImage() {
		// Uses the id modulo 15, so id 37 gives 37 % 15 = 7 and returns ic_anonymous_headimg_8,
		// and ids 7, 22 and 37 share that avatar. The id must be non-negative, because a negative
		// id gives a negative remainder in Java and the array access throws
		// ArrayIndexOutOfBoundsException.
		return randomImage[sparks_comment_id% randomImage.length];
	}

}
