/*
 * Persisted upload task describing one pending post of one of three kinds, with its status,
 * progress, time, media paths, tags, text and coordinates. init binds the helper to the
 * "is_publish_task" table with a composite key of uid and uploadId. item_type_string is a display
 * label with no setter of its own. setItem_type and setVision_type both rewrite it, so whichever
 * of the two runs last decides the label.
 */
package com.caldara.bean;

import android.content.Context;

import com.caldara.util.DBPreferBeanHelper;

import java.io.Serializable;

public class UploadItemBean extends DBPreferBeanHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Status codes 0 to 4 for item_status; setItem_status stores any int without checking it
	 * against these.
	 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_WAITE = 1;
	public static final int STATUS_UPLOADING = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_SUCCESS = 4;

	/**
	 * Type codes for item_type; in setItem_type, only these three values change item_type_string.
	 */
	public static final int ITEM_VISION = 0;
	public static final int ITEM_GOSSIP = 1;
	public static final int ITEM_PICTURE = 2;

	private int uid;
	private int serverId;
	private int uploadId;
	private int item_type = 0;
	/**
	 * Matches the default item_type of 0, so a new bean already shows the ITEM_VISION label.
	 */
	private String item_type_string = "时景";
	private int item_status = STATUS_NORMAL;
	/**
	 * Set to the wall-clock time in milliseconds when the instance is created, including through
	 * the no-arg constructor and before init runs.
	 */
	private long item_time = System.currentTimeMillis();
	/**
	 * Starts at 0; setItem_progress stores any int unchecked.
	 */
	private int item_progress;
	// ----------------------------------------
	// 以下是uplodTask的数据
	// 视景
	private int vision_type; // 0：图片，1：视频

	private String vision_tags = "";
	private String vision_picture_path = "";
	private String vision_video_path = "";

	// 八卦
	private String gossip_tags = "";
	/**
	 * Nine image path slots, each starting as an empty string.
	 */
	private String gossip_img1 = "";
	private String gossip_img2 = "";
	private String gossip_img3 = "";
	private String gossip_img4 = "";
	private String gossip_img5 = "";
	private String gossip_img6 = "";
	private String gossip_img7 = "";
	private String gossip_img8 = "";
	private String gossip_img9 = "";

	// 空间照片
	private String picture_tags = "";
	private String picture_path = "";

	private String text_content = "";

	/**
	 * lng and lat default to 0.0 until set.
	 */
	private double lng; // 经纬度
	private double lat; // 经纬度
	private String location = ""; // 地理位置名称

	public UploadItemBean() {

	}

	/**
	 * Only this constructor runs init; the no-arg one leaves the table and keys unset until init
	 * is called.
	 */
	public UploadItemBean(Context context) {
		init(context);
	}
	

	@Override
	public void init(Context context) {
		super.init(context);
		setDatatableName("is_publish_task", null);
		// Rows are identified by uid together with uploadId, so two tasks of one user need
		// different uploadId values.
		addPrimaryKey("uid");
		addPrimaryKey("uploadId");
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getUploadId() {
		return uploadId;
	}

	public void setUploadId(int uploadId) {
		this.uploadId = uploadId;
	}

	public int getItem_type() {
		return item_type;
	}

	public void setItem_type(int item_type) {
		this.item_type = item_type;
		// Any value outside 0 to 2 keeps the previous label, so setItem_type(7) after
		// setItem_type(ITEM_GOSSIP) still reads "八卦".
		switch (item_type) {
		case ITEM_VISION:
			item_type_string = "时景";
			break;
		case ITEM_GOSSIP:
			item_type_string = "八卦";
			break;
		case ITEM_PICTURE:
			item_type_string = "空间照片";
			break;
		default:
			break;
		}
	}

	public String getItem_type_string() {
		return item_type_string;
	}

	public long getItem_time() {
		return item_time;
	}

	public void setItem_time(long item_time) {
		this.item_time = item_time;
	}

	public int getItem_progress() {
		return item_progress;
	}

	public void setItem_progress(int item_progress) {
		this.item_progress = item_progress;
	}

	public int getItem_status() {
		return item_status;
	}

	public void setItem_status(int item_status) {
		this.item_status = item_status;
	}

	public int getVision_type() {
		return vision_type;
	}

	public void setVision_type(int vision_type) {
		this.vision_type = vision_type;
		// Overwrites the label whatever item_type is: 0 gives "时景-照片", and any other value gives
		// "时景-视频". Calling setItem_type(ITEM_VISION) afterwards resets the label to "时景", so set
		// the vision type last.
		if (vision_type == 0) {
			item_type_string = "时景-照片";
		} else {
			item_type_string = "时景-视频";
		}
	}

	public String getVision_tags() {
		return vision_tags;
	}

	public void setVision_tags(String vision_tags) {
		this.vision_tags = vision_tags;
	}

	public String getVision_picture_path() {
		return vision_picture_path;
	}

	public void setVision_picture_path(String vision_picture_path) {
		this.vision_picture_path = vision_picture_path;
	}

	public String getVision_video_path() {
		return vision_video_path;
	}

	public void setVision_video_path(String vision_video_path) {
		this.vision_video_path = vision_video_path;
	}

	public String getGossip_tags() {
		return gossip_tags;
	}

	public void setGossip_tags(String gossip_tags) {
		this.gossip_tags = gossip_tags;
	}

	public String getGossip_img1() {
		return gossip_img1;
	}

	public void setGossip_img1(String gossip_img1) {
		this.gossip_img1 = gossip_img1;
	}

	public String getGossip_img2() {
		return gossip_img2;
	}

	public void setGossip_img2(String gossip_img2) {
		this.gossip_img2 = gossip_img2;
	}

	public String getGossip_img3() {
		return gossip_img3;
	}

	public void setGossip_img3(String gossip_img3) {
		this.gossip_img3 = gossip_img3;
	}

	public String getGossip_img4() {
		return gossip_img4;
	}

	public void setGossip_img4(String gossip_img4) {
		this.gossip_img4 = gossip_img4;
	}

	public String getGossip_img5() {
		return gossip_img5;
	}

	public void setGossip_img5(String gossip_img5) {
		this.gossip_img5 = gossip_img5;
	}

	public String getGossip_img6() {
		return gossip_img6;
	}

	public void setGossip_img6(String gossip_img6) {
		this.gossip_img6 = gossip_img6;
	}

	public String getGossip_img7() {
		return gossip_img7;
	}

	public void setGossip_img7(String gossip_img7) {
		this.gossip_img7 = gossip_img7;
	}

	public String getGossip_img8() {
		return gossip_img8;
	}

	public void setGossip_img8(String gossip_img8) {
		this.gossip_img8 = gossip_img8;
	}

	public String getGossip_img9() {
		return gossip_img9;
	}

	public void setGossip_img9(String gossip_img9) {
		this.gossip_img9 = gossip_img9;
	}

	public String getPicture_tags() {
		return picture_tags;
	}

	public void setPicture_tags(String picture_tags) {
		this.picture_tags = picture_tags;
	}

	public String getPicture_path() {
		return picture_path;
	}

	public void setPicture_path(String picture_path) {
		this.picture_path = picture_path;
	}

	public String getText_content() {
		return text_content;
	}

	public void setText_content(String text_content) {
		this.text_content = text_content;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
