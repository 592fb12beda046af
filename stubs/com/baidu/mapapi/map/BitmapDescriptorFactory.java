/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory; not the real SDK (native renderer).
 * Returns an icon handle for a resource or a view without rendering anything; never null.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
