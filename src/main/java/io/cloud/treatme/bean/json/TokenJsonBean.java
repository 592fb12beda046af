/*
 * Response with code, msg and status whose params wraps one TokenBean under tokenVO.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.TokenBean;

public class TokenJsonBean {

	public int code;

	public String msg;

	public String status;

	public TokenJson params;

	public class TokenJson {
		public TokenBean tokenVO;
	}

}
