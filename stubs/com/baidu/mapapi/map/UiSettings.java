/*
 * Stand-in for the Baidu map SDK's UiSettings; not the real SDK (native renderer). The switches
 * do nothing.
 */
package com.baidu.mapapi.map;

public class UiSettings {

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}
}
