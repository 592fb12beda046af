/*
 * Stand-in for the Baidu map SDK's CoordinateConverter (not the real SDK). The real one turns GPS
 * coordinates into Baidu's offset coordinates; this stand-in returns the coordinate unchanged.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		GPS
	}

	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public LatLng convert() {
		return coord;
	}
}
