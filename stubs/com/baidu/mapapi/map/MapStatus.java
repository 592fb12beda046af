/*
 * Stand-in for the Baidu map SDK's MapStatus; not the real SDK (native renderer). The map centre
 * and zoom; a status built without a centre keeps the map's current one when applied.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public final float zoom;
	/**
	 * Package-private here; the SDK's MapStatus exposes target as a public field.
	 */
	final LatLng target;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {

		private float zoom = Float.NaN;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(null, zoom);
		}
	}
}
