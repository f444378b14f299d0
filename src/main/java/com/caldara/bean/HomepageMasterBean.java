/*
 * Holds one page owner's uid, their total picture count and the pictures loaded for display.
 */
package com.caldara.bean;

import java.util.List;

/**
 * The owner of a home page: uid, picture count and the pictures shown, read by
 * HomePageImageAdapter.
 */
public class HomepageMasterBean {
	private int uid; // 主人的uid
	/**
	 * Counts all of the owner's pictures on the server, so it can be larger than imageList's size.
	 */
	private int pricturecnt; // 服务器上的照片总数
	private List<ImageBean> imageList; // 主页显示的照片，未设置时为null

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getPricturecnt() {
		return pricturecnt;
	}

	public void setPricturecnt(int pricturecnt) {
		this.pricturecnt = pricturecnt;
	}

	public List<ImageBean> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageBean> imageList) {
		this.imageList = imageList;
	}
}
