/*
 * Response envelope for the server address query; params wraps a ServerUrlBean.
 */
package io.cloud.treatme.bean;

import io.cloud.treatme.ServerUrlBean;

public class ServerUrlJsonBean {


	
	/**
	 * Non-static inner class, so an instance needs an enclosing ServerUrlJsonBean.
	 */
	public class ServerRul{
		
		public ServerUrlBean serviceURL;
	}
	/**
	 * 响应 成功or失败
	 */
	public String status;
	/**
	 * 响应码
	 */
	public String code;
	/**
	 * 响应消息
	 */
	public String msg;
	/**
	 * 响应数据,可能为json数据
	 */
	public ServerRul params;
}
