/*
 * Stand-in for the Baidu map SDK's MapView; not the real SDK (it draws the map with a native
 * renderer that cannot run here). A plain FrameLayout, inflatable from layouts, that owns one
 * BaiduMap stand-in and draws no map; touches go to that BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map.onTouch(event);
	}

	/**
	 * Empty here, as are the next four; the SDK toggles the scale bar and zoom buttons and runs
	 * its renderer in them.
	 */
	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
