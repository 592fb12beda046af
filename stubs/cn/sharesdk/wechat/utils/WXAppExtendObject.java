/*
 * Stand-in for ShareSDK's WXAppExtendObject (cn.sharesdk; not the real SDK): an app-extension
 * payload of a WXMediaMessage.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

	public String extInfo;
}
