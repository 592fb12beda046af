/*
 * Stand-in for the Baidu location SDK's BDLocation; not the real SDK (native service, Baidu's
 * servers). A location as the LocationClient stand-in reports it: its type (a network fix, or the
 * SDK's error type when positioning fails), coordinates, country, province and city, address
 * text; no street-level address (getStreet and getAddress give null).
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	int locType;
	double latitude;
	double longitude;
	String country;
	String province;
	String city;
	String addrStr;

	BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getStreet() {
		return null;
	}

	public Address getAddress() {
		return null;
	}
}
