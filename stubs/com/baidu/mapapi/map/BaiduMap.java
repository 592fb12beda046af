/*
 * Stand-in for the Baidu map SDK's BaiduMap; not the real SDK (native renderer). It keeps the
 * current map status (centre and zoom) and the overlays, applies status updates at once and tells
 * the status listener; touches on the MapView reach the touch listener, and a tap reaches the
 * marker-click listener for a marker under the finger, else the map-click listener. The display
 * switches (traffic, heat map, buildings, zoom limits) do nothing.
 */
package com.baidu.mapapi.map;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMapStatusChangeListener statusListener;
	private OnMapClickListener clickListener;
	private OnMapTouchListener touchListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setBaiduHeatMapEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
	}

	/**
	 * All three callbacks fire inside this call, one after another; the real map animates first
	 * and reports the changes as it draws them.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		MapStatus old = status;
		status = update.apply(old);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(old);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** Linear, with the current centre in the middle of the map view (of the screen before layout). */
	public Projection getProjection() {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0) {
			DisplayMetrics dm = view.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		return new Projection(status, width / 2, height / 2);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlays.add(overlay);
		return overlay;
	}

	/** A touch on the MapView: the touch listener sees it; a lift is a tap on a marker or the map. */
	boolean onTouch(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		Projection projection = getProjection();
		android.graphics.Point tap = new android.graphics.Point((int) event.getX(), (int) event.getY());
		// A marker is hit within 24 dp of its point on each axis, whatever its icon; the real map
		// tests the drawn icon.
		int reach = (int) (24 * view.getResources().getDisplayMetrics().density);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && markerClickListener != null) {
				android.graphics.Point p = projection.toScreenLocation(((Marker) overlay).position);
				if (Math.abs(p.x - tap.x) <= reach && Math.abs(p.y - tap.y) <= reach) {
					markerClickListener.onMarkerClick((Marker) overlay);
					return true;
				}
			}
		}
		// A tap never reaches onMapPoiClick, because this map has no points of interest; the real
		// map calls it when a POI is tapped.
		if (clickListener != null) {
			clickListener.onMapClick(projection.fromScreenLocation(tap));
		}
		return true;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
