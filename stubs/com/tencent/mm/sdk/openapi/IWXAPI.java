/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk; not the real SDK, which only talks to
 * an installed WeChat app). A billing stand-in: see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only three methods here; the SDK's IWXAPI also has isWXAppInstalled, openWXApp and others.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
