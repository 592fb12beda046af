/*
 * Stand-in for the Baidu map SDK's MapPoi; not the real SDK (native renderer). Only the type and
 * getter the app's OnMapClickListener uses; the stand-in map never reports POI clicks itself.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

	private LatLng position;

	/**
	 * Nothing here ever sets position, so this returns null; the SDK's MapPoi returns the clicked
	 * POI's location.
	 */
	public LatLng getPosition() {
		return position;
	}
}
