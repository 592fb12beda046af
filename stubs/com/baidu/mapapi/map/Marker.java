/*
 * Stand-in for the Baidu map SDK's Marker; not the real SDK (native renderer). It keeps the
 * position and icon it was added with.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	final LatLng position;
	private final BitmapDescriptor icon;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
		super(map, extraInfo);
		this.position = position;
		this.icon = icon;
	}
}
