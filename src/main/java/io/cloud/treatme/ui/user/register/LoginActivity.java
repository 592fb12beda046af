/*
 * Runs the sign-in screen: a cellphone and password form posted to user/login, plus Wechat, QQ and
 * Facebook sign-in through ShareSDK. For a third-party sign-in, authorize first posts
 * common/getToken and keeps the result in tempToken, then asks the platform for the user.
 * paListener turns the platform profile into a ThirdUserVO and posts it, signed with tempToken, to
 * user/ThirdUserLogin. Replies go to handler for the form or thirdLoginHandler for third-party
 * sign-in; both store the user and the decrypted token, close this screen through selfFinish and
 * may open MainActivity. The static self field and MainActivity.isShow, shared with other screens,
 * decide that last step.
 */
package io.cloud.treatme.ui.user.register;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.ThirdUserVO;
import io.cloud.treatme.bean.TokenBean;
import io.cloud.treatme.bean.json.TokenJsonBean;
import io.cloud.treatme.bean.json.UserJsonBean;
import io.cloud.treatme.platform.aes.EncodeUtil;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.CountTime;
import io.cloud.treatme.utils.MD5Utils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;
import io.cloud.treatme.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set in setupData and cleared by selfFinish; it is static so that selfFinish can close the
	 * screen without holding an instance.
	 */
	private static LoginActivity self = null;
	private EditText etName;
	private EditText etPwd;
	private String tempCellphone;
	private String tempPwd;
	
	/**
	 * True only when the intent carries isAuto, as starloginAuto sets it; the form fields are then
	 * prefilled from mSaveCache.
	 */
	private boolean isAuto = false;
	
	/**
	 * Filled by authorize before the platform is asked for the user, and read by
	 * paListener.onComplete for the timestamp and sign, so onComplete relies on that order.
	 */
	public TokenBean tempToken;
	private TextView login_register_tv;
	private TextView login_gorgetPwd_tv;
	private TextView login_wx_tv;
	private TextView login_qq_tv;
	private TextView login_fb_tv;
	private Button login_btn;
	/**
	 * Shared by both sign-in flows; each new request replaces it, and every reply path dismisses
	 * it when it is non-null.
	 */
	private ProgressNetowrk progress;
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_login);
		doSetTitle(R.id.include_register_title, R.string.login);
		etName=(EditText) findViewById(R.id.login_name_et);
		etPwd=(EditText) findViewById(R.id.login_pwd_et);
		login_register_tv=(TextView) findViewById(R.id.login_register_tv);
		login_gorgetPwd_tv=(TextView) findViewById(R.id.login_gorgetPwd_tv);
		login_btn=(Button) findViewById(R.id.login_btn);
		login_wx_tv=(TextView) findViewById(R.id.login_wx_tv);
		login_qq_tv=(TextView) findViewById(R.id.login_qq_tv);
		login_fb_tv=(TextView) findViewById(R.id.login_fb_tv);
		
		login_btn.setOnClickListener(this);
		login_register_tv.setOnClickListener(this);
		login_gorgetPwd_tv.setOnClickListener(this);
		login_wx_tv.setOnClickListener(this);
		login_qq_tv.setOnClickListener(this);
		login_fb_tv.setOnClickListener(this);
	}
	@Override
	protected void setupData() {
		self = this;
		isAuto = getIntent().getBooleanExtra("isAuto", false);
		if (isAuto) {
			String cellphone = mSaveCache.getCache("celphone_auto_key");
			if (!TextUtils.isEmpty(cellphone)) {
				etName.setText(cellphone);
			}
			// The password key is still read here, although handler deletes it after each
			// successful form login, so it is normally empty.
			String pwd = mSaveCache.getCache("pwd_auto_key");
			if (!TextUtils.isEmpty(pwd)) {
				etPwd.setText(pwd);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.login_register_tv:
			onclickRegister();
			break;
		case R.id.login_gorgetPwd_tv:
			onclickForgetPwd();
			break;
		case R.id.login_wx_tv:
			Platform wechat= ShareSDK.getPlatform(this, Wechat.NAME);
			authorize(wechat);
			break;
		case R.id.login_qq_tv:
			Platform QQPlatform= ShareSDK.getPlatform(this, QQ.NAME);
			authorize(QQPlatform);
			break;
		case R.id.login_fb_tv:
			Platform facebook= ShareSDK.getPlatform(this, Facebook.NAME);
			authorize(facebook);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * A null platform does nothing. The token request always comes first; only a "success" status
	 * goes on to authorize the platform, otherwise the dialog is dismissed and the server's msg is
	 * shown.
	 */
	private void authorize(final Platform plat) {
		if(plat!=null){
			progress =new ProgressNetowrk(mContext, 0);
			NetworkCore.doPost("common/getToken", null, new Handler() { public void handleMessage(android.os.Message msg) {
				doLogMsg("registerToken："+msg.obj);
				// A negative what is treated as a network failure.
				if (msg.what < 0) {
					if (progress != null) {progress.dismiss();}
					doShowMesage("网络异常，请重试！",isActivityRunning);
				} else {
					TokenJsonBean json = JSON.parseObject(msg.obj+"", TokenJsonBean.class);
					if(TextUtils.equals(json.status, "success")){
						tempToken=json.params.tokenVO;
						doLogMsg("plat:" + plat.getName());
						// Static flag shared with WXEntryActivity; it is set on every call, so an
						// earlier Wechat attempt does not leave it true for QQ or Facebook.
						if (TextUtils.equals(plat.getName(), "Wechat")) {
							WXEntryActivity.isRegister = true;
						} else {
							WXEntryActivity.isRegister = false;
						}
						// Removing a still valid authorization makes showUser go through
						// authorization again instead of reusing the stored account.
						if (plat.isAuthValid()) {
							plat.removeAccount(true);
						}
						plat.setPlatformActionListener(paListener);
						if(plat.getName().contains("Facebook")){
							plat.SSOSetting(true);
						}else{
							plat.SSOSetting(false); //false means Use SSO when possible, true means unUse SSO
						}
						plat.showUser(null);
					}else{
						if (progress != null) {progress.dismiss();}
						doShowMesage(json.msg,isActivityRunning);
					}
				}
			};},1,0);
		}
	}
	
	/**
	 * Platform callbacks: errors and cancels go to thirdLoginHandler as MSG_THIRDLOGIN_ERROR or
	 * MSG_THIRDLOGIN_CANCEL, while a completed authorization posts to the server directly, and
	 * thirdLoginHandler receives that reply.
	 */
	private PlatformActionListener paListener=new PlatformActionListener(){public void onError(Platform plat,
		int action, Throwable t) {Log.e("onError", "" + t);t.printStackTrace();
			Message msg = new Message();
			msg.what = MSG_THIRDLOGIN_ERROR;
			// Falls back to toString when the message is null, so thirdLoginHandler can call
			// toString on obj.
			msg.obj = t.getMessage() != null ? t.getMessage() : t.toString();
			thirdLoginHandler.sendMessage(msg);
		}
		public void onComplete(final Platform plat, int action,
				HashMap<String, Object> res) {
			// Each platform uses its own keys in res. QQ and Wechat need city, province, gender or
			// sex, and nickname present; Facebook needs only gender and name. Gender becomes
			// "Male" only on an exact match, so Wechat sex "2" or any QQ gender other than "男"
			// gives "Female". An unknown platform name leaves the VO empty.
			ThirdUserVO thirdUserVO = new ThirdUserVO();
			if ("QQ".equals(plat.getDb().getPlatformNname())) {
				thirdUserVO.setOpenId(plat.getDb().getUserId());
				thirdUserVO.setType("QQ");
				thirdUserVO.setCity(res.get("city").toString());
				thirdUserVO.setProvince(res.get("province").toString());
				thirdUserVO.setPortraitUrl(res.get("figureurl_2").toString());
				thirdUserVO.setGender("男".equals(res.get("gender").toString())?"Male":"Female");
				thirdUserVO.setNickName(res.get("nickname").toString());
			} else if ("Wechat".equals(plat.getDb().getPlatformNname())) {
				thirdUserVO.setOpenId(plat.getDb().getUserId());
				thirdUserVO.setType("WX");
				thirdUserVO.setCity(res.get("city").toString());
				thirdUserVO.setProvince(res.get("province").toString());
				thirdUserVO.setPortraitUrl(res.get("headimgurl").toString());
				thirdUserVO.setGender("1".equals(res.get("sex").toString())?"Male":"Female");
				thirdUserVO.setNickName(res.get("nickname").toString());
			} else if ("Facebook".equals(plat.getDb().getPlatformNname())) {
				thirdUserVO.setOpenId(plat.getDb().getUserId());
				thirdUserVO.setType("FACEBOOK");
				if (res.containsKey("city")) {
					thirdUserVO.setCity(res.get("city").toString());
				}
				if (res.containsKey("province")) {
					thirdUserVO.setProvince(res.get("province").toString());
				}
				thirdUserVO.setPortraitUrl(plat.getDb().getUserIcon());
				thirdUserVO.setGender("male".equals(res.get("gender").toString())?"Male":"Female");
				thirdUserVO.setNickName(res.get("name").toString());
			}
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("openId", thirdUserVO.getOpenId()));
			params.add(new BasicNameValuePair("nickName", thirdUserVO.getNickName()));
			params.add(new BasicNameValuePair("gender", thirdUserVO.getGender()));
			params.add(new BasicNameValuePair("portraitUrl", thirdUserVO.getPortraitUrl()));
			params.add(new BasicNameValuePair("province", thirdUserVO.getProvince()));
			params.add(new BasicNameValuePair("city", thirdUserVO.getCity()));
			params.add(new BasicNameValuePair("type", thirdUserVO.getType()));
			// Both timestamp and sign come from tempToken, which authorize obtained before the
			// platform was authorized.
			params.add(new BasicNameValuePair("timestamp", tempToken.timestamp.getTime()+""));
			params.add(new BasicNameValuePair("sign", StaticMethod.getTokenParams("user/ThirdUserLogin",tempToken)));
			StaticMethod.getDeviceInfoParams(params, mContext);
			NetworkCore.doPost("user/ThirdUserLogin", params, thirdLoginHandler, 1, 0);
		}
		
		public void onCancel(Platform plat, int action) {
			Log.e("result", action+"");
			thirdLoginHandler.sendEmptyMessage(MSG_THIRDLOGIN_CANCEL);
		}};

		/**
		 * Fixed what values that thirdLoginHandler checks before its default branch; any other
		 * what is treated as a network reply.
		 */
		private static final int MSG_THIRDLOGIN_ERROR = 1121;
		//用户取消向导
		private static final int MSG_THIRDLOGIN_CANCEL = 1123;
		
		public void onclickForgetPwd(){
			doStartOter(ForgetPwdActivity.class);
		}
		public void onclickRegister(){
			doStartOter(RegisterActivity.class);
		}
		public void login(){
			tempCellphone=etName.getText().toString();
			// Only the length is checked: "12345" is refused and "123456" passes.
			if (tempCellphone.length() < 6) {//账号不能为空并且不能小于6位
				doShowToastLong("账号错误！");
				return;
			}
			//必须有大写或者小写或者数字或者_，为6位到18位之内的数
			tempPwd = etPwd.getText().toString();
			// For example, "abc_12" passes, while "abc-12" (a hyphen) and "abc12" (five
			// characters) fail.
			if (!tempPwd.matches("^[a-zA-Z0-9_]{6,18}$")) {
				doShowToastLong("密码错误！");
				return;
			}
			// When CountTime.isBeyoundTime reports false for the "isLogining" key with 1000, the
			// tap is dropped without a message.
			if(!CountTime.isBeyoundTime("isLogining", 1000)){
				return;
			}
			CopyOnWriteArrayList<NameValuePair> params=new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cellphone",tempCellphone));
			// Only the MD5 of the password is sent; the plain text stays in tempPwd.
			params.add(new BasicNameValuePair("password",MD5Utils.getMD5(tempPwd)));
			StaticMethod.getDeviceInfoParams(params, mContext);
			NetworkCore.doPost("user/login",params,handler,1,0);
			// The dialog is created after the request is queued; handler dismisses it only if it
			// is present.
			progress =new ProgressNetowrk(mContext, 0);
		}
		
		/**
		 * Receives platform errors and cancels from paListener, and the user/ThirdUserLogin reply.
		 */
		private Handler thirdLoginHandler=new Handler(){public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_THIRDLOGIN_ERROR:
				doShowToast(msg.obj.toString());
				if (progress != null) {progress.dismiss();}
				break;
			case MSG_THIRDLOGIN_CANCEL:
				doShowToast("取消授权登入");
				if (progress != null) {progress.dismiss();}
				break;
			default:
				if (progress != null) {progress.dismiss();}
				doLogMsg(msg.obj.toString());
				// Only a what of exactly 1 is parsed as a reply; any other value, negative ones
				// included, shows the network error.
				if (msg.what != 1) {
					doShowMesage("网络异常，请重试！",isActivityRunning);
				} else {
					UserJsonBean user = JSON.parseObject(msg.obj + "", UserJsonBean.class);
					doLogMsg("登陆用户数据：" + msg.obj);
					// 如果是success，可以登陆
					if (TextUtils.equals("success", user.status)) {
						if (user.params != null) {
							doUpdataUser(user.params.user);
							TokenBean token=new TokenBean();
							token.timestamp=user.params.user.timestamp;
							// The server token is decrypted using the timestamp's millisecond
							// value, then kept in Appclass.tempToken and saved.
							token.token= EncodeUtil.aesDecrypt(user.params.user.token, token.timestamp.getTime());
							Appclass.tempToken=token;
							dosaveToken(token);
						}
						// 登陆过了其他的页面就不显示了
						selfFinish();
						// 是否是演示直接到MainActivity
						if (getIntent().getBooleanExtra("isDemo", false)) {
							// Reached when the intent carried isDemo, or when MainActivity.isShow
							// is true; otherwise the screen only closes.
							Intent intent=new Intent(LoginActivity.this,MainActivity.class);
							// isThirdLogin is set only in this flow; handler starts MainActivity
							// for a form login without it.
							intent.putExtra("isThirdLogin", true);
							doStartOter(intent);
						}else {
							if (MainActivity.isShow) {// 已经在主页面内，就直接放入MainActivity
								Intent intent=new Intent(LoginActivity.this,MainActivity.class);
								intent.putExtra("isThirdLogin", true);
								doStartOter(intent);
							}
						}
					} else {
						doShowMesage(user.msg, isActivityRunning);
					}
				}
				break;
			}
		}
	};

		//登陆成功后关闭
		public static void selfFinish() {
			// Clearing the reference after finishing makes a second call do nothing.
			if (self != null) {
				self.finish();
				self = null;
			}
		}
		
		/**
		 * 判断设置时候处于前台
		 * */
		private boolean isActivityRunning =true;
		/**
		 * isActivityRunning is passed to doShowMesage on every error path, so messages know
		 * whether the screen is in front.
		 */
		@Override
		public void onResume() {
			super.onResume();
			isActivityRunning=true;
		}
		@Override
		public void onPause() {
			super.onPause();
			isActivityRunning=false;
		}
		
		/**
		 * Sets MainActivity.isShow before launching, so a successful login in handler or
		 * thirdLoginHandler opens MainActivity even without isDemo.
		 */
		public static void starloginAuto(Context mContext) {
			Intent i = new Intent(mContext, LoginActivity.class);
			i.putExtra("isAuto", true);
			MainActivity.isShow = true;
			mContext.startActivity(i);
		}
		
		/**
		 * Reply to the form login; unlike thirdLoginHandler, it parses any what that is not
		 * negative.
		 */
		private Handler handler=new Handler(){public void handleMessage(android.os.Message msg) {
			if (progress != null) {progress.dismiss();}
			if (msg.what < 0) {
				doShowMesage("网络异常，请重试！",isActivityRunning);
			} else {
				UserJsonBean user = JSON.parseObject(msg.obj + "", UserJsonBean.class);
				doLogMsg("登陆用户数据：" + msg.obj);
				// 如果是success，可以登陆
				if (TextUtils.equals("success", user.status)) {
					if (user.params != null) {
						doUpdataUser(user.params.user);
						TokenBean token=new TokenBean();
						token.timestamp=user.params.user.timestamp;
						token.token= EncodeUtil.aesDecrypt(user.params.user.token, token.timestamp.getTime());
						Appclass.tempToken=token;
						// Saving the cellphone lets a later isAuto start prefill the name field.
						mSaveCache.saveCache("celphone_auto_key", tempCellphone);
						mSaveCache.deleteObj("pwd_auto_key"); // no password is kept; one an earlier version kept goes
						dosaveToken(token);
					}
					// 登陆过了其他的页面就不显示了
					selfFinish();
					// 是否是演示直接到MainActivity
					if (getIntent().getBooleanExtra("isDemo", false)) {
						doStartOter(MainActivity.class);
					}else {
						if (MainActivity.isShow) {// 已经在主页面内，就直接放入MainActivity
							doStartOter(MainActivity.class);
						}
					}
				} else {
					doShowMesage(user.msg, isActivityRunning);
				}
			}
		};
	};

}
