/*
 * Response with code, msg and status whose params carries a list of BusinessCenterBean entries.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.BusinessCenterBean;

import java.util.ArrayList;

public class BusinessCenterJsonBean {
	
	public int code;

	public String msg;

	public String status;

	public BusinessCenters params;

	/**
	 * Non-static inner class, so creating one directly in code needs an enclosing
	 * BusinessCenterJsonBean instance.
	 */
	public class BusinessCenters {
		
		public ArrayList<BusinessCenterBean> businessCenters;
		
	}

}
