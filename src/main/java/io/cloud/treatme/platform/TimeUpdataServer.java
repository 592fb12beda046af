/*
 * A Service whose onBind returns null, so it can be started but not bound, plus a static helper
 * that reports whether a service with a given fully qualified class name is currently running.
 */
package io.cloud.treatme.platform;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * 程序启动时开启的后台时间服务（Appclass），只开启一次
 */
public class TimeUpdataServer extends Service {

	/** 名为className的服务是否已在运行 */
	public static boolean isServiceRunning(Context context, String className) {
		// Scans every running service the system reports, with no count limit, and matches the
		// class name exactly; a null or empty list gives false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
