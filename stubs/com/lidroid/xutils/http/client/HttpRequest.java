// Stand-in for xUtils 2's HttpRequest (the library is not served by Maven Central): only its
// HttpMethod enum is used, and only POST.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST here; xUtils' HttpMethod also lists GET, PUT, DELETE and others.
		 */
		POST
	}
}
