/*
 * Response whose params combines a MerchantBean, its UserTicketAsso and an AccountBean with two
 * floats, discountRate and highDiscountAmount.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.AccountBean;
import io.cloud.treatme.bean.MerchantBean;
import io.cloud.treatme.bean.UserTicketAsso;

public class MerchantJsonBean {

	public int code;

	public String msg;

	public String status;

	public MerchantData params;

	public class MerchantData {
		public MerchantBean merchant;
		public UserTicketAsso userTicketAsso;
		public AccountBean account;
		public float discountRate;
		public float highDiscountAmount;
	}

}
