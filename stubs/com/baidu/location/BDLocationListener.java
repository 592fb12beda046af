/*
 * Stand-in for the Baidu location SDK's BDLocationListener; not the real SDK (it locates through
 * a native service and Baidu's servers).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
