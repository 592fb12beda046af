/*
 * Holds a response with code, msg and status, whose params wraps a single AccountBean under the
 * key account.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.AccountBean;

public class AccountJsonBean {

	public int code;

	public String msg;

	public String status;

	public Account params;

	public class Account {
		public AccountBean account;

	}

}
