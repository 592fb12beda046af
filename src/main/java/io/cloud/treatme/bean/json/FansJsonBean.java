/*
 * Response with code, msg and status whose params lists FansInfoBean entries under the key
 * userInfoVOs.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.FansInfoBean;

import java.util.ArrayList;

public class FansJsonBean {

	public int code;

	public String msg;

	public String status;

	public Fansdata params;

	public class Fansdata {
		public ArrayList<FansInfoBean> userInfoVOs;
	}

}
