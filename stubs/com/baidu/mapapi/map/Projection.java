/*
 * Stand-in for the Baidu map SDK's Projection; not the real SDK (native renderer). A simple
 * linear mapping around the map centre: at zoom z one pixel is 360 / (256 * 2^z) degrees, north
 * up. toScreenLocation and fromScreenLocation are inverse to each other (up to whole pixels).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final LatLng target;
	private final double degreesPerPixel;
	private final int centerX;
	private final int centerY;

	Projection(MapStatus status, int centerX, int centerY) {
		this.target = status.target;
		this.degreesPerPixel = 360.0 / (256.0 * Math.pow(2, status.zoom));
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public Point toScreenLocation(LatLng location) {
		int x = centerX + (int) Math.round((location.longitude - target.longitude) / degreesPerPixel);
		int y = centerY - (int) Math.round((location.latitude - target.latitude) / degreesPerPixel);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - centerY) * degreesPerPixel,
				target.longitude + (point.x - centerX) * degreesPerPixel);
	}
}
