/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk; not the real SDK, which shows Mob's share
 * panel and posts through the platforms' apps). The setters only keep their values; show(Context)
 * shares nothing and reports, on the main looper, onComplete(platform, Platform.ACTION_SHARE, empty
 * map) to the callback for the platform named by system property treatme.share (default "Wechat").
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {

	private boolean ssoDisabled;
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Nothing set above is read and no panel opens; the real show lets the user pick a platform in
	 * its share panel and reports that platform to the callback.
	 */
	public void show(Context context) {
		String name = System.getProperty("treatme.share");
		if (name == null || name.trim().isEmpty()) {
			name = "Wechat";
		}
		final Platform platform = ShareSDK.getPlatform(context, name.trim());
		final PlatformActionListener listener = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}
}
