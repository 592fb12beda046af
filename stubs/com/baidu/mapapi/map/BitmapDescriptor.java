/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor; not the real SDK (native renderer). A marker
 * icon handle holding no image.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
