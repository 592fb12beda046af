/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk; not the real SDK, which only
 * talks to an installed WeChat app). A billing stand-in that answers cancelled unless a test's
 * own call says otherwise: sendReq(PayReq) answers as the WeChat app would, by starting
 * <package>.wxapi.WXPayEntryActivity (FLAG_ACTIVITY_NEW_TASK) with an extra holding the result,
 * ERR_USER_CANCEL unless a test called answerPaidForTests(true), then ERR_OK. handleIntent turns
 * that extra into a pay BaseResp (type 5) for handler.onResp; an intent without it gives false and
 * no answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.stub.errCode";
	private static final int TYPE_PAY = 5;

	private static volatile boolean answerPaid = false;

	/** For tests only: true makes later WeChat payments answer paid (ERR_OK), false cancelled again. */
	public static void answerPaidForTests(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * appId and checkSignature are ignored here; the SDK keeps the appId for registration.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {

		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true here; with the SDK the answer depends on the installed WeChat app.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Any other request gives false here, while the SDK passes other request types on to
			// WeChat as well.
			if (!(req instanceof PayReq)) {
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_ERR_CODE, answerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return TYPE_PAY;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			handler.onResp(resp);
			return true;
		}
	}
}
