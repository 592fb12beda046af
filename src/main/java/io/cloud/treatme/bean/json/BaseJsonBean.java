/*
 * Generic response whose code is a String and whose params is an untyped Object, unlike the typed
 * responses beside it.
 */
package io.cloud.treatme.bean.json;

public class BaseJsonBean {

	public String code;

	public String msg;

	public String status;

	public Object params;

}
