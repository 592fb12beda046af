/*
 * Stand-in for the Baidu location SDK's LocationClientOption; not the real SDK (native service,
 * Baidu's servers). The LocationClient stand-in ignores all options.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
