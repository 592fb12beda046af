/*
 * Stand-in for the Baidu map SDK's MKOLUpdateElement; not the real SDK (native offline maps).
 * The download progress of one city in percent.
 */
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

	public int ratio;
}
