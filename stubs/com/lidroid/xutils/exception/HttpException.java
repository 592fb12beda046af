// Stand-in for xUtils 2's HttpException (the library is not served by Maven Central): the error
// handed to RequestCallBack.onFailure for a non-2xx status or an I/O failure.
package com.lidroid.xutils.exception;

/**
 * No exception code here, unlike xUtils' HttpException with its getExceptionCode().
 */
public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable.getMessage(), throwable);
	}
}
