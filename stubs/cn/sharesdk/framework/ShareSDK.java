/*
 * Stand-in for ShareSDK's ShareSDK class (cn.sharesdk; not the real SDK, which needs Mob's
 * services and the platforms' apps). getPlatform gives a Platform stand-in for any name. Sign-in
 * answers cancelled unless a test's own call, supplyAccountForTests, gave an account for that
 * platform; nothing in the app calls it.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareSDK {

	static final class Account {
		final String userId;
		final String icon;
		final HashMap<String, Object> userInfo;

		Account(String userId, String icon, HashMap<String, Object> userInfo) {
			this.userId = userId;
			this.icon = icon;
			this.userInfo = userInfo;
		}
	}

	static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

	/**
	 * For tests only: later showUser calls on the platform with this name ("Wechat", "QQ",
	 * "Facebook") complete with this account and user info; a null userId takes the account away.
	 */
	public static void supplyAccountForTests(String platformName, String userId, String icon,
			HashMap<String, Object> userInfo) {
		if (userId == null) {
			accounts.remove(platformName);
		} else {
			accounts.put(platformName, new Account(userId, icon, userInfo));
		}
	}

	/**
	 * Does nothing; the real initSDK sets up the SDK with the app's key and platform settings.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
