/*
 * Stand-in for the Baidu map SDK's MKOfflineMap; not the real SDK (its offline maps are native
 * and downloaded from Baidu). start(cityId) downloads nothing: it steps the city's ratio by 25 up
 * to 100 on the main looper, 100 ms apart, reporting each step as TYPE_DOWNLOAD_UPDATE with the
 * city id; pause stops the stepping, remove forgets the city, destroy stops everything.
 */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;

	private static final int STEP = 25;
	private static final long STEP_DELAY_MS = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> elements = new HashMap<Integer, MKOLUpdateElement>();
	private final Map<Integer, Runnable> running = new HashMap<Integer, Runnable>();
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public boolean start(final int cityId) {
		if (running.containsKey(cityId)) {
			return true;
		}
		if (!elements.containsKey(cityId)) {
			elements.put(cityId, new MKOLUpdateElement());
		}
		Runnable step = new Runnable() {
			@Override
			public void run() {
				MKOLUpdateElement element = elements.get(cityId);
				element.ratio = Math.min(100, element.ratio + STEP);
				if (element.ratio < 100) {
					handler.postDelayed(this, STEP_DELAY_MS);
				} else {
					running.remove(cityId);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
				}
			}
		};
		running.put(cityId, step);
		handler.postDelayed(step, STEP_DELAY_MS);
		return true;
	}

	public boolean pause(int cityId) {
		Runnable step = running.remove(cityId);
		if (step == null) {
			return false;
		}
		handler.removeCallbacks(step);
		return true;
	}

	public boolean remove(int cityId) {
		pause(cityId);
		return elements.remove(cityId) != null;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		running.clear();
		listener = null;
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		return elements.get(cityId);
	}
}
