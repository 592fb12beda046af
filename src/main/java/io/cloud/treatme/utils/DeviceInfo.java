/*
 * Reads the app version code, the system language and a device id from platform services; each
 * method stands alone and needs only a Context.
 */
package io.cloud.treatme.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备和程序信息
 */
public class DeviceInfo {

	/** 程序版本号，取不到时为0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A NameNotFoundException maps to 0.
			return 0;
		}
	}

	/** 系统语言，如 zh */
	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/** 设备id：电话设备号，系统不给时用ANDROID_ID */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws SecurityException, which is logged; a
			// null or empty id also falls back to ANDROID_ID below.
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			LogUtils.logUser("无法读取设备号：" + e);
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Can still be null when ANDROID_ID is unavailable.
		return id;
	}
}
