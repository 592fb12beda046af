/*
 * Response with code, msg and status whose params wraps a list of MerchantBean entries under the
 * key merchants.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.MerchantBean;

import java.util.ArrayList;

public class BusinessListJsonBean {

	public int code;

	public String msg;

	public String status;

	public MerchantData params;

	public class MerchantData {
		public ArrayList<MerchantBean> merchants;
	}

}
