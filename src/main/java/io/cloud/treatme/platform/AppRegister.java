/*
 * Registers the WeChat app id held in the static wechat_app_id with the WeChat SDK each time a
 * broadcast arrives, so that field must be set before any broadcast is delivered.
 */
package io.cloud.treatme.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver{

	public static String wechat_app_id;
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(wechat_app_id);
	}

}
