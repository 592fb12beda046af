/*
 * Stand-in for the Baidu location SDK's LocationClient; not the real SDK (it locates through a
 * native service and Baidu's servers). start() reports one location, on the main looper, to the
 * registered listeners: the point from system property treatme.location ("lat,lng"; default the
 * app's Properties.DEFAULT_LOCATIUON_LAT/LNG), country 中国, province and city of the nearest city
 * in the app's assets t_city.json / t_province.json (null without them), address text country +
 * province + city. With treatme.location "none" positioning fails as the SDK reports it: type
 * TypeCriteriaException, coordinates 4.9E-324, no country, province, city or address. stop() drops
 * a report not yet delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.CityData;

import io.cloud.treatme.prop.Properties;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Posts a single report per call; the real client, given a scan span of 1000 ms or more, keeps
	 * reporting until stop().
	 */
	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	private BDLocation locate() {
		BDLocation location = new BDLocation();
		location.latitude = Properties.DEFAULT_LOCATIUON_LAT;
		location.longitude = Properties.DEFAULT_LOCATIUON_LNG;
		String setting = System.getProperty("treatme.location");
		if ("none".equals(setting)) {
			location.locType = BDLocation.TypeCriteriaException;
			location.latitude = location.longitude = Double.MIN_VALUE;
			return location;
		}
		location.locType = BDLocation.TypeNetWorkLocation;
		if (setting != null && !setting.trim().isEmpty()) {
			String[] parts = setting.split(",");
			location.latitude = Double.parseDouble(parts[0].trim());
			location.longitude = Double.parseDouble(parts[1].trim());
		}
		location.country = "中国";
		CityData city = CityData.nearest(context, location.latitude, location.longitude);
		StringBuilder addr = new StringBuilder(location.country);
		if (city != null) {
			location.province = city.province;
			location.city = city.name;
			if (city.province != null) {
				addr.append(city.province);
			}
			if (city.name != null) {
				addr.append(city.name);
			}
		}
		location.addrStr = addr.toString();
		return location;
	}
}
