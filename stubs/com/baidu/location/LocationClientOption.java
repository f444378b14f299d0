/*
 * Stand-in for the location SDK's options (com.baidu.location.LocationClientOption): only those
 * the stand-in LocationClient acts on.
 */
package com.baidu.location;

/**
 * Keeps only three options, which setters just store; the SDK's class has many more.
 */
public class LocationClientOption {
	boolean openGps = false;
	int scanSpan = 0;
	boolean isNeedAddress = false;

	/** Also use the GPS provider, besides the network one. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Look up the address of each fix. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
