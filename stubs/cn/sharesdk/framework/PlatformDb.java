/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk; not the real SDK, which needs Mob's services
 * and the platforms' apps). The signed-in account of a Platform stand-in: filled only from an
 * account a test supplied (see ShareSDK).
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private final String platformName;
	String userId;
	String userIcon;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformNname() {
		return platformName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
