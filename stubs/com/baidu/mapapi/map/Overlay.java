/*
 * Stand-in for the Baidu map SDK's Overlay; not the real SDK (native renderer). An entry in the
 * BaiduMap stand-in's overlay list with its extra info.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

	private final BaiduMap map;
	private Bundle extraInfo;

	Overlay(BaiduMap map, Bundle extraInfo) {
		this.map = map;
		this.extraInfo = extraInfo;
	}

	public void remove() {
		map.overlays.remove(this);
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
