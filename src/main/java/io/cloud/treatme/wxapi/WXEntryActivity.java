/*
 * Shows the outcome of a WeChat share and reports successful shares to the server. onCreate builds
 * the result screen, registers the WeChat API, loads the current user and passes the launch intent
 * to the SDK, which calls back into onReq or onResp. On success, onResp posts the share to
 * "shareContent/handleShareCallback" and shows the server's reply text. The static fields shareId,
 * pageType and isRegister are read here but never assigned in this class, so callers must set them
 * before the share starts.
 */
package io.cloud.treatme.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.UserInfo;
import io.cloud.treatme.bean.json.ShareCallbackBaseJsonBean;
import io.cloud.treatme.platform.SharePlatform;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.prop.Properties;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.SaveCache;
import io.cloud.treatme.utils.SaveSdcardData;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler, Properties, NetworkProperties {
	
	/**
	 * Sent as shareContentId in the callback; string concatenation turns a null into the text
	 * "null".
	 */
	public static String shareId="";
	/**
	 * Mapped to the callback's action parameter through SharePlatform.getAction.
	 */
	public static int pageType=0;
	/**
	 * While true, onResp ignores every response, so no message is shown and nothing is posted.
	 */
	public static boolean isRegister=false;
	
	private String wechat_app_id="YOUR_WECHAT_APP_ID";
	
	private ProgressNetowrk progress=null;
	
	private TextView tvTitle,tvMessage,tvConfirm;
    
	private UserInfo userInfo;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxshare_resoult);
        
        tvTitle=(TextView)findViewById(R.id.dialog_share_title_tv);
        tvMessage=(TextView)findViewById(R.id.dialog_share_message_tv);
        tvConfirm=(TextView)findViewById(R.id.dialog_share_confirm_tv);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
        IWXAPI api = WXAPIFactory.createWXAPI(this, wechat_app_id,true);
        api.registerApp(wechat_app_id);
  
        // handleIntent on the next line dispatches the response to onResp, which reads userInfo,
        // so the user must be loaded first.
        setupUserData();
        api.handleIntent(getIntent(), this);
    }
    
    /**
     * 读取缓存中的当前用户信息
     */
    private void setupUserData(){
    	// Looks up the user id in SaveCache and then in the sd-card store named "properties", then
    	// loads the user by that id from the same two stores in the same order; with no id
    	// anywhere, userInfo stays null.
    	SaveCache mSaveCache = new SaveCache(this);
    	if (userInfo==null) {
			String userId = mSaveCache.getCache("current_user_id");
			if (TextUtils.isEmpty(userId)) {
				SaveSdcardData mSaveSdcard = new SaveSdcardData(this,
						"properties");
				userId = (String) mSaveSdcard
						.getObj("current_user_id");
				if (TextUtils.isEmpty(userId)) {
					return;
				}
			}
			// The user id doubles as the cache key for the UserInfo object and as the name of its
			// sd-card store.
			userInfo = (UserInfo) mSaveCache.getCacheObj(userId);
			if (userInfo == null) {
				SaveSdcardData mSaveSdcard = new SaveSdcardData(this, userId);
				userInfo = (UserInfo) mSaveSdcard.getObj(userId);
			}
		}
    }

	@Override
	public void onReq(BaseReq req) {
	
	}

	@Override
	public void onResp(BaseResp resp) {
		// A null response has nothing to report.
		if(resp==null||isRegister){
			return;
		}
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			
			progress = new ProgressNetowrk(this, 0);
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			   // An id of 0 is posted when no cached user was found.
			   long thisId=0;
				if (userInfo != null) {
					thisId = userInfo.id;
				}
				
				params.add(new BasicNameValuePair("shareContentId",""+shareId));
				params.add(new BasicNameValuePair("shareTo","weixin"));
				params.add(new BasicNameValuePair("action",SharePlatform.getAction(pageType)));
				
				// The Handler receives the network result; a negative msg.what is treated as
				// failure and leaves the message text unchanged.
				NetworkCore.doPost("shareContent/handleShareCallback", params, new Handler() {
					public void handleMessage(Message msg) {
						
						// The dialog is only touched while the activity is still alive, because
						// dismissing it after finish could fail.
						if (isValidContext(WXEntryActivity.this)) {
							if (progress.isShowing()) {
								progress.dismiss();
							}
						}
						
						if (msg.what >= 0) {
							ShareCallbackBaseJsonBean shareCallback = JSON.parseObject(
									msg.obj + "", ShareCallbackBaseJsonBean.class);
							if (shareCallback != null) {
								if (TextUtils.equals(shareCallback.status,
										"success")) {
									// On "success" the server-supplied params.str is shown;
									// otherwise its msg field is shown.
									tvMessage.setText(shareCallback.params.str);
									
								} else {
									tvMessage.setText(shareCallback.msg);
								}
							}
						}
					};
				}, 1, thisId);
			break;
			
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			
			// On cancel the screen closes at once, so the text set afterwards is not visible.
			finish();
			tvMessage.setText("你取消了分享!");
			break;
			
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			
			tvMessage.setText("分享失败，微信认证被否决！");
			break;
			
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			
			tvMessage.setText("发送失败:"+resp.errStr);
			break;
			
		case BaseResp.ErrCode.ERR_COMM:
			
			tvMessage.setText("一般错误:"+resp.errStr);
			break;
			
		default:
			
			tvMessage.setText("未知结果:"+resp.getType());
			break;
		}
	}

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Opens this app's own launcher activity when WeChat asks to get content from it.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Only app-extension messages carry extInfo, which is shown as a short toast; other media
		// types are ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The caller must pass an Activity, because the cast throws for any other Context.
	 */
	private boolean isValidContext(Context context) {
		Activity act = (Activity) context;
		if (act.isFinishing()) {
			return false;
		}
		return true;
	}

}
