/*
 * App version info: version name, download address, update log and a numeric version code.
 */
package io.cloud.treatme.bean;

public class VersionBean {

	public String version; //版本
	public String url;  //下载地址
	public String updatelog; //更新日志
	public int versionCode;
}
