/*
 * Stand-in for the location SDK's fix (com.baidu.location.BDLocation): the position that
 * LocationClient (the stand-in beside this file) took from Android's own LocationManager, and the
 * address that Android's Geocoder gives for it. Coordinates are passed on as the device gives
 * them (the SDK's own coordinate conversion is not stood in).
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The full address, or null when none was asked for or none is known for this position. */
	public String getAddrStr() {
		return addrStr;
	}
}
