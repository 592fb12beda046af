/*
 * Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk; not the real SDK, which receives
 * WeChat's callbacks): a plain Activity whose WeChat message hooks do nothing and are never called
 * by the stand-ins.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
