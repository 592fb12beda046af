/*
 * Response with code, msg and status whose params lists MerchantType entries under merchantTypes.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.MerchantType;

import java.util.ArrayList;

public class MerchantTypeJsonBean {

	public int code;

	public String msg;

	public String status;

	public MerchantTypeData params;

	public class MerchantTypeData {
		public ArrayList<MerchantType> merchantTypes;
	}

}
