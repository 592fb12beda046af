/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk; not the real SDK, which needs Mob's services and
 * the platforms' apps). A sign-in stand-in that answers cancelled unless a test's own call
 * supplied an account: showUser answers on the main looper with onCancel(platform,
 * ACTION_USER_INFOR), or, with an account from ShareSDK.supplyAccountForTests for this platform
 * name, fills the PlatformDb and calls onComplete(platform, ACTION_USER_INFOR, copy of its user
 * info). Authorisation is never valid; removeAccount clears the PlatformDb.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return false;
	}

	/**
	 * removeCookie has no effect here; ShareSDK also clears the platform's web cookies when it is
	 * true.
	 */
	public void removeAccount(boolean removeCookie) {
		db.userId = null;
		db.userIcon = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here; in ShareSDK, true turns off authorising through the platform's installed app.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				ShareSDK.Account supplied = ShareSDK.accounts.get(name);
				if (supplied == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				db.userId = supplied.userId;
				db.userIcon = supplied.icon;
				HashMap<String, Object> res = new HashMap<String, Object>();
				if (supplied.userInfo != null) {
					res.putAll(supplied.userInfo);
				}
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}
}
