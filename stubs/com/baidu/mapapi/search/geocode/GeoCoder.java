/*
 * Stand-in for the Baidu search SDK's GeoCoder; not the real SDK (it asks Baidu's servers). It
 * answers on the main looper from the app's own city data (assets t_city.json, t_province.json,
 * see com.baidu.mapapi.CityData): geocode gives the location of the option's city (the address is
 * not looked at); reverseGeoCode gives the nearest city with its province, empty district, street
 * and number, and "province + city" as address text. Without a match or without data the result is
 * RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.CityData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(final GeoCodeOption option) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				CityData city = CityData.named(null, option.city);
				GeoCodeResult result = city == null
						? new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null)
						: new GeoCodeResult(ERRORNO.NO_ERROR, new LatLng(city.latitude, city.longitude));
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LatLng location = option.location;
				CityData city = location == null ? null : CityData.nearest(null, location.latitude, location.longitude);
				ReverseGeoCodeResult result;
				if (city == null) {
					result = new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, location, null, null);
				} else {
					ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
					detail.province = city.province;
					detail.city = city.name;
					detail.district = "";
					detail.street = "";
					detail.streetNumber = "";
					String address = (city.province == null ? "" : city.province) + (city.name == null ? "" : city.name);
					result = new ReverseGeoCodeResult(ERRORNO.NO_ERROR, location, address, detail);
				}
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
