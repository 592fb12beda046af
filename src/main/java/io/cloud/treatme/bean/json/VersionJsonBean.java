/*
 * Response with code, msg and status whose params wraps one VersionBean under the lowercase key
 * versioninfo.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.VersionBean;

public class VersionJsonBean {

	public int code;

	public String msg;

	public String status;

	public VersionInfo params;

	public class VersionInfo {
		public VersionBean versioninfo;
	}

}
