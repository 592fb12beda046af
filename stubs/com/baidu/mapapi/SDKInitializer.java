/*
 * Stand-in for the Baidu map SDK's SDKInitializer; not the real SDK (its native renderer and key
 * check cannot run here). It only keeps the application context for the other Baidu stand-ins.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
