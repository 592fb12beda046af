/*
 * Stand-in for ShareSDK's Facebook platform class (cn.sharesdk; not the real SDK): its name only.
 */
package cn.sharesdk.facebook;

public class Facebook {

	public static final String NAME = "Facebook";
}
