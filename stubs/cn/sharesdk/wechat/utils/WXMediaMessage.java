/*
 * Stand-in for ShareSDK's WXMediaMessage (cn.sharesdk; not the real SDK): a message WeChat hands
 * to WechatHandlerActivity. The stand-ins never deliver one.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public Object mediaObject;
}
