/*
 * Generic response envelope: a numeric code, a message, a status and an untyped payload that
 * callers must cast.
 */
package io.cloud.treatme.bean;

public class BaseBean {

	/**
	 * 响应码
	 */
	public int code;
	/**
	 * 响应消息
	 */
	public String msg;
	/**
	 * 响应数据,可能为json数据
	 */
	public Object params;

	public String status;

}
