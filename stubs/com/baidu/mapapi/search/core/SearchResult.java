/*
 * Stand-in for the Baidu search SDK's SearchResult; not the real SDK (its searches run on Baidu's
 * servers). Base of the GeoCoder stand-in's results.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error;

	public int describeContents() {
		return 0;
	}
}
