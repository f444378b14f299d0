/*
 * Stand-in for the location SDK's listener (com.baidu.location.BDLocationListener), called by the
 * stand-in LocationClient with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
