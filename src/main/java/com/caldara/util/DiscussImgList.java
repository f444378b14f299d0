/*
 * Serializable holder for the three image addresses of one post, set once in the constructor and
 * read through getters; the values passed are stored without any check.
 */
package com.caldara.util;

import java.io.Serializable;

/**
 * The three image addresses (img1, img2, img3) of a chatter post, kept in NewsAboutMeUtil's
 * imgUrlList.
 */
public class DiscussImgList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imgUrl_1;
	private String imgUrl_2;
	private String imgUrl_3;

	public DiscussImgList(String imgUrl_1, String imgUrl_2, String imgUrl_3) {
		this.imgUrl_1 = imgUrl_1;
		this.imgUrl_2 = imgUrl_2;
		this.imgUrl_3 = imgUrl_3;
	}

	public String getImgUrl_1() {
		return imgUrl_1;
	}

	public String getImgUrl_2() {
		return imgUrl_2;
	}

	public String getImgUrl_3() {
		return imgUrl_3;
	}
}
