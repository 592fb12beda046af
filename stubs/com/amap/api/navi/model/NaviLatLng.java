// Stand-in for AMap navigation's NaviLatLng (the real SDK is a 48 MB jar with ARM-only native
// libraries): the latitude/longitude value class only.
package com.amap.api.navi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NaviLatLng implements Parcelable {

	private double latitude;
	private double longitude;

	public NaviLatLng() {
	}

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Creator<NaviLatLng> CREATOR = new Creator<NaviLatLng>() {
		@Override
		public NaviLatLng createFromParcel(Parcel source) {
			return new NaviLatLng(source.readDouble(), source.readDouble());
		}

		@Override
		public NaviLatLng[] newArray(int size) {
			return new NaviLatLng[size];
		}
	};
}
