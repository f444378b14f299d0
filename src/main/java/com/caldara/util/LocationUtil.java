/*
 * Wraps one Baidu LocationClient set up for GPS, address lookup and a repeat interval, and hands
 * each fix to the subclass through onReceiveLocation. The listener is registered in the
 * constructor, so fixes keep arriving after start() until unBind() unregisters and stops the
 * client.
 */
package com.caldara.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位：start()后每隔一段时间回调一次onReceiveLocation，带地址；不再需要时unBind().
 */
public abstract class LocationUtil implements BDLocationListener {
	/** 两次定位的间隔（毫秒） */
	private static final int SCAN_SPAN = 60 * 1000;

	private LocationClient mLocClient;

	public LocationUtil(Context context) {
		mLocClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// SCAN_SPAN of 60 * 1000 ms asks for a new fix every 60 seconds.
		option.setScanSpan(SCAN_SPAN);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(this);
	}

	@Override
	public abstract void onReceiveLocation(BDLocation location);

	/**
	 * 开始定位；已在定位时立即再取一次位置
	 */
	public void start() {
		// A second start() does not restart the client; it only asks for one more fix.
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
	}

	/**
	 * 停止定位并解除监听
	 */
	public void unBind() {
		mLocClient.unRegisterLocationListener(this);
		mLocClient.stop();
	}

	public LocationClient getmLocClient() {
		return mLocClient;
	}
}
