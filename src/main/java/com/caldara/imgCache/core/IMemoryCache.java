/*
 * In-memory bitmap cache keyed by URL, with single-entry removal and full eviction.
 */
package com.caldara.imgCache.core;

import android.graphics.Bitmap;

public interface IMemoryCache {
	public Bitmap get(String url);
	public void put(String url, Bitmap bitmap);
	public void remove(String url);
	public void evictAll();
}
