// Stand-in for xUtils 2's ResponseInfo (the library is not served by Maven Central): carries the
// result of a request (the body text, or the downloaded file) in the public field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result is kept here; xUtils' ResponseInfo also holds the status code and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
