/*
 * Stand-in for the Baidu location SDK's options. Android's own location service, which the
 * stand-in LocationClient hands on to, has no use for them, so they are only kept.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	boolean disableCache;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disable) {
		disableCache = disable;
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
