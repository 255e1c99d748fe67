/*
 * Stand-in for the Baidu location SDK's BDLocation: the city and address of a fix.
 */
package com.baidu.location;

public class BDLocation {
	private final String mCity;
	private final String mAddrStr;

	public BDLocation(String city, String addrStr) {
		mCity = city;
		mAddrStr = addrStr;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
