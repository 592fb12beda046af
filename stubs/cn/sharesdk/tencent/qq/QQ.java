/*
 * Stand-in for ShareSDK's QQ platform class (cn.sharesdk; not the real SDK): its name only.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
