/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk; not the real SDK, which only talks
 * to an installed WeChat app). The answer the IWXAPI stand-in hands to IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * Lacks ERR_UNSUPPORT (-5) of the SDK's ErrCode.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
