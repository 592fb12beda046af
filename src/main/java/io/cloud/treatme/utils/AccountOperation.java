/*
 * Reads and writes one user's cached AccountBean through SaveCache under the key "account" plus
 * the user id, so each user id keeps its own entry; a null bean is never saved.
 */
package io.cloud.treatme.utils;

import android.content.Context;

import io.cloud.treatme.bean.AccountBean;

/**
 * 用户账户信息操作
 *
 */
public class AccountOperation {
	private Context mContext; //上下文
	private SaveCache save;
	private long userId;
	
	public AccountOperation(Context c,long userId){
		this.mContext = c;
		this.userId = userId;
		save = new SaveCache(mContext);
	}
	
	public AccountBean getAccountInfo(){
		return (AccountBean)save.getCacheObj("account"+userId);
	}
	
	public void saveAccountInfo(AccountBean acc){
		if(acc!=null){
			save.saveCacheObj(acc, "account"+userId);
		}
	}
}
