/*
 * Runs a two-step share flow against the backend. The constructor posts the page type and optional
 * parameters to share_content, and handlerSahre turns the reply into a OnekeyShare dialog. It
 * builds the dialog's title, text, link and image, then records the share id here and in
 * WXEntryActivity's static fields. When no listener is passed in, callbackSelf reports a completed
 * share to share_callback, and hanlder shows the server's answer in a MessageDialog. getShareTO
 * and getAction translate the platform name and page type into the codes that the callback request
 * sends.
 */
package io.cloud.treatme.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.ShareContentBean;
import io.cloud.treatme.bean.ShareParmas;
import io.cloud.treatme.bean.UserProfileBean;
import io.cloud.treatme.bean.json.ShareCallbackBaseJsonBean;
import io.cloud.treatme.bean.json.ShareJsonBean;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SharePlatform implements NetworkProperties {

	private Context mContext;
	private int pageType;
	private ShareContentBean share;
	private int shareId;
	/**
	 * Static and shared by every instance, and read only for page type 0. While it is null, the
	 * invite share keeps the server-supplied shareUrl.
	 */
	public static UserProfileBean user;
	private long userId;
	private ProgressNetowrk progress;
	private PlatformActionListener callback;
	
	/**
	 * Always sends pageType. A null param sends nothing else. Empty strings in param are skipped,
	 * while num is sent whenever param is present. The reply is delivered to handlerSahre, which
	 * must exist before doPost runs.
	 */
	@SuppressWarnings("unchecked")
	public SharePlatform(Context context,PlatformActionListener callback,int pageType,final long userId,ShareParmas param) {
		System.out.println("我的分享-------------");
		WXEntryActivity.isRegister = false;
		this.callback = callback;
		this.mContext = context;
		this.pageType = pageType;
		this.userId = userId;
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
		params.add(new BasicNameValuePair("pageType",pageType+""));
		if (param!=null) {
			if (!TextUtils.isEmpty(param.ticketId)) {
				params.add(new BasicNameValuePair("ticketId",param.ticketId));
			}
			if (!TextUtils.isEmpty(param.address)) {
				params.add(new BasicNameValuePair("address", param.address));
			}
			if (!TextUtils.isEmpty(param.consumeDetailId)) {
				params.add(new BasicNameValuePair("consumeDetailId", param.consumeDetailId));
			}
			if (!TextUtils.isEmpty(param.status)) {
				params.add(new BasicNameValuePair("status", param.status));
			}
			if (!TextUtils.isEmpty(param.merchantId+"")) {
				params.add(new BasicNameValuePair("merchantId", param.merchantId+""));
			}
			params.add(new BasicNameValuePair("num", param.num+""));
			
		}
		// Dismissed at the start of handlerSahre, whether the request failed or succeeded.
		progress = new ProgressNetowrk(mContext, 0);
		NetworkCore.doPost(share_content, params, handlerSahre, 1, userId);
	}

	/**
	 * A negative msg.what is treated as a network failure and shows a toast. Otherwise msg.obj is
	 * parsed as ShareJsonBean; a null result does nothing. A non-success status shows the server's
	 * msg instead of opening the share dialog.
	 */
	private Handler handlerSahre = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progress!=null) {
				progress.dismiss();
			}
			LogUtils.logShare("分享邀请码："+msg.obj);
			if (msg.what < 0) {
				Toast.makeText(mContext, "网络异常，请重试！", Toast.LENGTH_LONG).show();
			}else{
				ShareJsonBean share = JSON.parseObject(msg.obj+"", ShareJsonBean.class);
				if (share!=null) {
					if (TextUtils.equals(share.status, statusSueccess)) {
						OnekeyShare oks = new OnekeyShare();
						// 关闭sso授权
						oks.disableSSOWhenAuthorize();
						// title标题
						oks.setTitle(share.params.shareContent.title);
						// titleUrl是标题的网络链接
						String url = share.params.shareContent.shareUrl;
						// 邀请页面使用带邀请码的注册链接
						if (pageType == 0 && user!=null) {
							// The invite link replaces the server URL with the user's registration
							// link. For example, userId 42 with referral code ABC gives Base_IP +
							// "treatwo/mobile/regist.html?id=42&invitecode=ABC".
							url = Base_IP+"treatwo/mobile/regist.html?id="+user.userId+"&invitecode="+user.referralCode;
						}
						// Caps the share text at 100 characters. A 150-character text becomes its
						// first 100 characters plus "...", 103 characters in all, while a text of
						// exactly 100 characters is left unchanged. The shortened text is used for
						// both setText and setComment.
						if (!TextUtils.isEmpty(share.params.shareContent.content)&&share.params.shareContent.content.length()>100) {
							share.params.shareContent.content = share.params.shareContent.content.subSequence(0, 100)+"...";
						}
						oks.setTitleUrl(url);
						// text是分享文本
						oks.setText(share.params.shareContent.content);
						// imageUrl是图片的网络路径
						if (TextUtils.isEmpty(share.params.shareContent.sharePicUrl)) {
							// With no picture supplied, the default logo path is joined onto the
							// server chosen by NetworkProperties.server.
							oks.setImageUrl(NetworkProperties.server("http://dev.img.app.example:8080") + "/treatwofile/uploadfile/logo.png");
						}else {
							// A relative picture path is joined directly to IMG_BASE_RUI, which
							// has no trailing slash. For example, "/a.png" becomes IMG_BASE_RUI +
							// "/a.png". Any value starting with "http", including https, is used
							// as is.
							if (!share.params.shareContent.sharePicUrl.startsWith("http")) {
								share.params.shareContent.sharePicUrl = IMG_BASE_RUI+share.params.shareContent.sharePicUrl;
							}
							oks.setImageUrl(share.params.shareContent.sharePicUrl);
						}
						oks.setUrl(url);
						// comment是我对这条分享的评论
						oks.setComment(share.params.shareContent.content);
						// site是分享此内容的网站名称
						oks.setSite(mContext.getString(R.string.app_name));
						// siteUrl是分享此内容的网站地址
						oks.setSiteUrl(url);
						// The id is kept in this field for callbackSelf.onComplete. It is also
						// published as a string, together with pageType, to WXEntryActivity's
						// static fields before the dialog opens.
						shareId = share.params.shareContent.id;
						WXEntryActivity.shareId = shareId+"";
						WXEntryActivity.pageType = pageType;
						// A caller-supplied listener replaces callbackSelf entirely. In that case
						// this class never posts to share_callback or shows its result.
						if (callback!=null) {
							oks.setCallback(callback);
						}else {
							oks.setCallback(callbackSelf);
							LogUtils.logShare("设置分享监听!");
						}
						oks.show(mContext);
					}else {
						new MessageDialog(mContext,0).setViewInfoString(0, share.msg, 0, null);
					}
				}
			}
		}
	};
	
	//自定义回调接口
	private  PlatformActionListener callbackSelf = new PlatformActionListener() {
		
		// Shows the throwable's message both in the log and in a failure dialog.
		@SuppressWarnings("unchecked")
		@Override
		public void onError(Platform platform, int arg1, Throwable throwable) {
			LogUtils.logShare("分享错误："+throwable.getMessage());
			new MessageDialog(mContext, 0).setViewInfoString(0, "分享失败："+throwable.getMessage(), 0, null);
		}
		
		// Reports the completed share with the stored shareId, the platform label from getShareTO
		// and the action from getAction. The second log line runs as soon as the post is queued,
		// not after the server answers.
		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(Platform platform, int arg1,
				HashMap<String, Object> arg2) {
			LogUtils.logShare("请求分享onComplete---：");
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
			params.add(new BasicNameValuePair("shareContentId", shareId+""));
			params.add(new BasicNameValuePair("shareTo", getShareTO(platform.getName())));
			params.add(new BasicNameValuePair("action", getAction(pageType)));
			NetworkCore.doPost(share_callback, params, hanlder, 1,userId);
			LogUtils.logShare("请求分享成功---：");
		}
		
		@Override
		public void onCancel(Platform platform, int arg1) {
			LogUtils.logShare("分享取消：");
		}
	};
	
	/**
	 * Handles the share_callback reply. A negative msg.what, or a body that parses to null, is
	 * ignored silently. On success it shows params.str; otherwise it shows the server's msg.
	 */
	private Handler hanlder = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			LogUtils.logShare("分享结果是什么："+msg.obj);
			if (msg.what >= 0) {
				ShareCallbackBaseJsonBean call = JSON.parseObject(msg.obj+"", ShareCallbackBaseJsonBean.class);
				if (call!=null) {
					if (TextUtils.equals(call.status, statusSueccess)) {
						new MessageDialog(mContext, 0).setViewInfoString(0, call.params.str, 0, null);
					}else {
						new MessageDialog(mContext, 0).setViewInfoString(0, call.msg, 0, null);
					}
				}
			}
		}
		
	};
	
	/**
	 * Checks substrings in a fixed order and takes the first match, so any name containing a
	 * capital Q maps to QQ before the other checks run. For example, "Wechat" gives "weixin",
	 * "SinaWeibo" gives "sinaWeibo", and "Facebook" gives "facebook". A name matching none of them
	 * also falls back to "QQ".
	 */
	public static String getShareTO(String str){
		if (str.indexOf("Q")!=-1) {
			// 是QQ
			return "QQ";
		}else if (str.indexOf("Wechat")!=-1) {
			// 是微信
			return "weixin";
		}else if (str.indexOf("Sina")!=-1) {
			// 是新浪
			return "sinaWeibo";
		}else if (str.indexOf("Face")!=-1) {
			// 是Facebook
			return "facebook";
		}
		return "QQ";
	}
	
	/**
	 * Maps the page type to the action code sent with the share callback. For example, 2 gives
	 * Grab, while 4 and 5 both give Share. Any other value, including negative ones, falls back to
	 * Invite.
	 */
	public static String getAction(int type){
		String action = actionInvete;
		switch (type) {
		case 0:
			action = actionInvete;
			break;
			
		case 1:
			action = actionTicket;
			break;
			
		case 2:
			action = actionRob;
			break;
			
		case 3:
			action = actionBusiness;
			break;

		case 4:
		case 5:
			action = actionShare;
			break;

		default:
			action = actionInvete;
			break;
		}
		return action;
	}
	
}
