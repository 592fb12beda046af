/*
 * Stand-in for the Baidu map SDK's OverlayOptions; not the real SDK (native renderer). It makes
 * the overlay that BaiduMap.addOverlay adds.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay(BaiduMap map);
}
