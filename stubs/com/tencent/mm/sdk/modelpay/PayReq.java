/*
 * Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk; not the real SDK, which only talks to
 * an installed WeChat app). A WeChat pay request; see WXAPIFactory for how the stand-in answers.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * No getType() or extData here; the SDK's PayReq reports type 5.
 */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
