/*
 * Pairs an image address with a flag telling whether that image is the head picture.
 */
package com.caldara.bean;

/**
 * 用户头像展示的数据类
 */
public class UserinfoHeadBean {
	private String imgUrl = ""; //用户头像的地址
	private Boolean isHead = false; //是否是头像
	/**
	 * Both values are stored unchanged, so a null isHead stays null.
	 */
	public UserinfoHeadBean(String imgUrl, Boolean isHead) {
		this.imgUrl = imgUrl;
		this.isHead = isHead;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public Boolean getIsHead() {
		return isHead;
	}
	public void setIsHead(Boolean isHead) {
		this.isHead = isHead;
	}
}
