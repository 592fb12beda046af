/*
 * Stand-in for ShareSDK's Wechat platform class (cn.sharesdk; not the real SDK): its name only.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
