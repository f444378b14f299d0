/*
 * Holds the display settings for one image as plain fields with getters and setters, all starting
 * at 0, null or false; the copy constructor lets a new config start from an existing one.
 */
package com.caldara.imgCache.core;

import android.graphics.Bitmap;

/**
 * How one image is shown: the bitmaps shown while it loads and when it fails, the largest size it
 * is decoded to, and whether it is decoded at its original size instead.
 */
public class BitmapDisplayConfig {
	private int maxBitmapWidth;
	private int maxBitmapHeight;
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;
	private boolean displayOriginalImage;

	public BitmapDisplayConfig() {
	}

	/**
	 * Shallow copy: both configs share the same loading and failure Bitmap objects, so recycling
	 * one affects the other.
	 */
	public BitmapDisplayConfig(BitmapDisplayConfig other) {
		maxBitmapWidth = other.maxBitmapWidth;
		maxBitmapHeight = other.maxBitmapHeight;
		loadingBitmap = other.loadingBitmap;
		loadfailBitmap = other.loadfailBitmap;
		displayOriginalImage = other.displayOriginalImage;
	}

	public int getMaxBitmapWidth() {
		return maxBitmapWidth;
	}

	public void setMaxBitmapWidth(int maxBitmapWidth) {
		this.maxBitmapWidth = maxBitmapWidth;
	}

	public int getMaxBitmapHeight() {
		return maxBitmapHeight;
	}

	public void setMaxBitmapHeight(int maxBitmapHeight) {
		this.maxBitmapHeight = maxBitmapHeight;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}

	public boolean isDisplayOriginalImage() {
		return displayOriginalImage;
	}

	public void setDisplayOriginalImage(boolean displayOriginalImage) {
		this.displayOriginalImage = displayOriginalImage;
	}
}
