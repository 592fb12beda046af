/*
 * Stand-in for the Baidu location SDK's Address; not the real SDK (native service, Baidu's
 * servers). The LocationClient stand-in knows no street-level address, so it never gives one.
 */
package com.baidu.location;

public class Address {

	public String district;
	public String street;
	public String streetNumber;
}
