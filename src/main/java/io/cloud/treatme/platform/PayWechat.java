/*
 * Starts a WeChat payment from server-issued order data. The constructor registers the order's app
 * id, copies the prepay fields into a PayReq with the fixed package value, and hands it to the
 * WeChat client. It only logs whether the request was sent and reports nothing back to the caller.
 */
package io.cloud.treatme.platform;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.cloud.treatme.bean.json.WxPayJsonBean;
import io.cloud.treatme.utils.LogUtils;

public class PayWechat {
	
	public PayWechat(Context context,WxPayJsonBean infoPay){
		//创建IWXMSGApi对象
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		
		PayReq req = new PayReq();
		//注册APP
		msgApi.registerApp(infoPay.appid);
		
		req.appId = infoPay.appid;		// 应用ID
		req.partnerId = infoPay.partnerid;// 商户id
		req.prepayId  = infoPay.prepayid;// 预支付交易会话ID
		req.packageValue = "Sign=WXPay";//扩展字段,  暂填写固定值 Sign=WXPay
		req.nonceStr = infoPay.noncestr;	// 随机字符串
		req.timeStamp = infoPay.timestamp;// 时间戳
		req.sign = infoPay.sign;			// 签名
		// 向第三方支付平台发起请求
		boolean isSend = msgApi.sendReq(req);
		LogUtils.logPay("微信是否发生："+isSend);
	}

}
