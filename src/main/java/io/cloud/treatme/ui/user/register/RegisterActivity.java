/*
 * Drives phone-number registration: on setup it asks the server whether the country picker may be
 * used, lets the user request an SMS code and then submits the new account. Every server call
 * first fetches a token from common/getToken and then sends the real request with a timestamp and
 * sign built from that token, with replies arriving on Handlers. A sent code starts a 60-second
 * countdown on the code button, and an SMS broadcast receiver fills the code field from matching
 * messages. The chosen country sets selectIndex and myCurrency, which both requests read; on
 * success the decrypted token is stored and the login screen is closed.
 */
package io.cloud.treatme.ui.user.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TokenBean;
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.bean.json.FindSmsJsonBean;
import io.cloud.treatme.bean.json.TokenJsonBean;
import io.cloud.treatme.bean.json.UserJsonBean;
import io.cloud.treatme.platform.aes.EncodeUtil;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.detial.StaticInfo;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.MD5Utils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements StaticInfo, View.OnTouchListener {

    private EditText etPhone, etPwd, etPhoneCode, etInviteCode;
    private Button btnCode;
    private TextView tvName, tvTelephone;
    private ImageView ivNarrow, ivCountryImage;
    private LinearLayout linearLayoutContry;


    private ProgressNetowrk progressNetowrk;
    private ProgressNetowrk progress;
    private Dialog dialog;

    /**
     * Starts as the first currency entry, matching selectIndex 0, so a request sent before any
     * country is picked carries index 0's currency; only the dropdown item click changes it.
     */
    private String myCurrency = currency[0];

    //要注册的手机号
    private String strPhone;
    /**
     * Read only when registering, and sent as its MD5 hash rather than as typed.
     */
    private String strPwd;
    /**
     * True while the country dropdown dialog is showing; showChooseCountry uses it to decide
     * between opening and closing, and both the item click and the dismiss listener reset it.
     */
    private boolean isExpand = false;
    // 短信自动接收器
    private SmsAutoReceive smsReceive;

    //发送验证码Hander
    private Handler sendSmsHandler = new Handler() {
        // Handles the sms/sendSms reply: a negative what means the request failed. On "success" it
        // starts the countdown; if the reply parses to null, nothing is shown.
        public void handleMessage(android.os.Message msg) {
            doLogMsg("发送验证码:" + msg.obj);
            if (progress != null)
                progress.dismiss();
            if (msg.what < 0) {
                doShowToastLong("网络异常，请重试！");
            } else {
                BaseJsonBean base = JSON.parseObject(msg.obj + "", BaseJsonBean.class);
                if (base != null) {
                    if (TextUtils.equals(base.status, "success")) {
                        // The message's what is the seconds left, so posting 60 with no delay
                        // shows "重新发送(60)" at once and disables the button.
                        delayHandler.sendEmptyMessageDelayed(60, 0);
                        doShowToastLong("验证码发送成功，请注意查看验证短信！");
                    } else {
                        doShowMesage(base.msg, isActivityRunning);
                    }
                }
            }
        }

        ;
    };

    //初始化界面
    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_register);
        etPhone = (EditText) findViewById(R.id.register_phone_et);
        etPwd = (EditText) findViewById(R.id.register_pwd_et);
        etPhoneCode = (EditText) findViewById(R.id.register_code_et);
        etInviteCode = (EditText) findViewById(R.id.register_invite_code_et);
        btnCode = (Button) findViewById(R.id.register_phone_code_btn);
        tvName = (TextView) findViewById(R.id.register_country_show);
        tvTelephone = (TextView) findViewById(R.id.register_country_telephone);
        ivNarrow = (ImageView) findViewById(R.id.register_arrow_show);
        ivCountryImage = (ImageView) findViewById(R.id.register_country_image);
        linearLayoutContry = (LinearLayout) findViewById(R.id.register_country_linear);
        btnCode.setOnClickListener(onclickGetPhoneCode());

        // Called after the views are bound because its reply handler changes linearLayoutContry's
        // clickability.
        findSmsSwitch();
    }

    //获取验证码按钮的点击事件
    private View.OnClickListener onclickGetPhoneCode() {
        // The phone number is captured into strPhone at click time; registration reuses that value
        // later instead of rereading the field.
        return new View.OnClickListener() {
            public void onClick(View v) {
                strPhone = etPhone.getText().toString();
                //发送之前获取token
                NetworkCore.doPost("common/getToken", null, new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        doLogMsg("registerToken：" + msg.obj);
                        if (msg.what < 0) {
                            if (progress != null) progress.dismiss();
                            doShowMesage("网络异常，请重试！", isActivityRunning);
                        } else {
                            TokenJsonBean json = JSON.parseObject(msg.obj + "", TokenJsonBean.class);
                            if (TextUtils.equals(json.status, "success")) {//获取token成功
                                CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("cellphone", strPhone));
                                params.add(new BasicNameValuePair("smsType", "Register"));
                                params.add(new BasicNameValuePair("currency", myCurrency));
                                // The timestamp and the sign both come from the same tokenVO, and
                                // the sign is computed for the sms/sendSms path, so each request
                                // needs a fresh token fetch.
                                params.add(new BasicNameValuePair("timestamp", json.params.tokenVO.timestamp.getTime() + ""));
                                params.add(new BasicNameValuePair("sign", StaticMethod.getTokenParams("sms/sendSms", json.params.tokenVO)));
                                NetworkCore.doPost("sms/sendSms", params, sendSmsHandler, 1, 0L);
                            } else {//获取token失败
                                if (progress != null) progress.dismiss();
                                doShowMesage(json.msg, isActivityRunning);
                            }
                        }
                    }

                    ;
                }, 1, 0L);
                progress = new ProgressNetowrk(mContext, 0);
            }
        };
    }

    //注册短信自动接收器
    @Override
    protected void setupData() {
        // Listens for the SMS-received broadcast so SmsAutoReceive can fill in the code; it is
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsReceive = new SmsAutoReceive();
        registerReceiver(smsReceive, intentFilter);
    }


    //获取短信自动验证码的开关
    public void findSmsSwitch() {
        // The progress dialog created here is dismissed and cleared by findSmsHanlder.
        NetworkCore.doPost("sysParam/findSmsSwitch", null, findSmsHanlder, 1, 0l);
        progressNetowrk = new ProgressNetowrk(this, 0);
    }

    public Handler findSmsHanlder = new Handler() {
        // The country picker is made unclickable on a failed request or when params.set is "off",
        // and clickable for any other value. If checkTokenTimeout returns true, the status is not
        // "success" or params is null, the clickability is left as it was.
        public void handleMessage(android.os.Message msg) {
            doLogMsg("选择国家开关状态" + msg.obj);
            if (progressNetowrk != null) {
                progressNetowrk.dismiss();
                progressNetowrk = null;
            }
            if (msg.what < 0) {
                linearLayoutContry.setClickable(false);
                doShowMesage("网络异常，请重试！");
            } else {
                if (!checkTokenTimeout(msg.obj)) {
                    FindSmsJsonBean findSmsJsonBean = JSON.parseObject(msg.obj + "", FindSmsJsonBean.class);
                    if (TextUtils.equals(findSmsJsonBean.status, "success")) {
                        if (findSmsJsonBean.params != null) {
                            if (TextUtils.equals(findSmsJsonBean.params.set, "off")) {
                                linearLayoutContry.setClickable(false);
                            } else {
                                linearLayoutContry.setClickable(true);
                            }
                        }
                    }
                }
            }
        }

        ;
    };

    //选择国家  弹窗 逻辑
    protected View.OnClickListener onclickCountry() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Changes only selectIndex, and with it the country_code sent on registration; the
                // shown country and myCurrency stay as they are.
                new AlertDialog.Builder(mContext).setTitle("选择所在的国家").setSingleChoiceItems(countryArray, selectIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectIndex = which;
                        dialog.dismiss();
                    }
                }).show();
            }
        };
    }

    //设置登录事件
    public void onclickLogin(View v) {
        finish();
    }

    //设置注册事件
    public void onclickRegister(View v) {
        // Checks run in this order and stop at the first failure: the password must be 6 to 18
        // letters, digits or underscores ("abc12" fails, "abc_123" passes), the code must have at
        // least 6 characters (longer ones pass), and the invite code must satisfy
        // StaticMethod.isRightInvite. Only then is a token requested.
        strPwd = etPwd.getText().toString();
        if (strPwd.matches("^[a-zA-Z0-9_]{6,18}$")) {
            final String code = etPhoneCode.getText().toString();
            if (code.length() < 6) {
                doShowToastLong("验证码不正确！");
            } else {
                final String inviteCode = etInviteCode.getText().toString();
                if (StaticMethod.isRightInvite(inviteCode)) {
                    //发送之前获取token
                    NetworkCore.doPost("common/getToken", null, new Handler() {
                        public void handleMessage(android.os.Message msg) {
                            doLogMsg("registerToken：" + msg.obj);
                            if (msg.what < 0) {
                                if (progress != null) progress.dismiss();
                                doShowMesage("网络异常，请重试！", isActivityRunning);
                            } else {
                                TokenJsonBean json = JSON.parseObject(msg.obj + "", TokenJsonBean.class);
                                if (TextUtils.equals(json.status, "success")) {//获取token成功
                                    CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                                    progress = new ProgressNetowrk(mContext, 0);

                                    // Falls back to the field only when no code was requested on
                                    // this screen; otherwise the number typed when the code was
                                    // requested is sent, even if the field was edited since.
                                    if (TextUtils.isEmpty(strPhone))
                                        strPhone = etPhone.getText().toString();
                                    params.add(new BasicNameValuePair("cellphone", strPhone));
                                    params.add(new BasicNameValuePair("password", MD5Utils.getMD5(strPwd)));
                                    params.add(new BasicNameValuePair("verificationCode", code));
                                    // An empty invite code leaves referralCode out of the request
                                    // entirely.
                                    if (!TextUtils.isEmpty(inviteCode))
                                        params.add(new BasicNameValuePair("referralCode", inviteCode));
                                    // Indexes countryId with the same selectIndex that the
                                    // dropdown and the single-choice dialog set.
                                    params.add(new BasicNameValuePair("country_code", countryId[selectIndex] + ""));

                                    params.add(new BasicNameValuePair("register_from", ""));

                                    // The device parameters are added to the same list before
                                    // currency, timestamp and sign are appended.
                                    StaticMethod.getDeviceInfoParams(params, mContext);

                                    params.add(new BasicNameValuePair("currency", myCurrency));
                                    params.add(new BasicNameValuePair("timestamp", json.params.tokenVO.timestamp.getTime() + ""));
                                    params.add(new BasicNameValuePair("sign", StaticMethod.getTokenParams("user/addUser", json.params.tokenVO)));
                                    NetworkCore.doPost("user/addUser", params, registerHandler, 1, 0L);
                                } else {//获取token失败
                                    if (progress != null) progress.dismiss();
                                    doShowMesage(json.msg, isActivityRunning);
                                }
                            }
                        }

                        ;
                    }, 1, 0L);
                } else {
                    doShowToastLong("邀请码不正确！");
                }
            }
        } else {
            doShowToastLong("密码格式不正确！");
        }
    }


    //设置退出事件
    public void onclickRegisterBack(View v) {
        finish();
    }

    //设置忘记密码的事件
    public void onclickRegisterForgetPwd(View v) {
        doStartOter(ForgetPwdActivity.class);
    }

    //点击监听事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only logs and returns false, so the touch is not consumed and normal handling goes on.
        doLogMsg("activity 点击了");
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs the touch and leaves the result to the superclass.
        doLogMsg("activity 点击了");
        return super.onTouchEvent(event);
    }

    public void clickMy(View view) {
        showChooseCountry(view);
    }


    /**
     * Toggles the dropdown: when it is closed, a new Dialog is built and anchored under the tapped
     * view; when it is open, the current one is dismissed.
     */
    public void showChooseCountry(View view) {
        if (!isExpand) {
            dialog = new Dialog(RegisterActivity.this, R.style.my_dialog_show);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View viewList = LayoutInflater.from(this).inflate(R.layout.view_pop_show, null);
            ListView listView = (ListView) viewList.findViewById(R.id.pop_list);
            listView.setAdapter(new PopListAdapter(this, getData()));
            dialog.setContentView(viewList);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getData() is rebuilt on every call, and position indexes imageList, title,
                    // countryMa and currency in parallel.
                    ivCountryImage.setImageResource((Integer) getData().get(position).get("image"));
                    tvName.setText((String) getData().get(position).get("title"));
                    // Shows the dialing code with a leading "+".
                    tvTelephone.setText(String.format("%s%s", "+", getData().get(position).get("ma")));
                    myCurrency = (String) getData().get(position).get("currency");
                    selectIndex = position;
                    ivNarrow.setImageResource(R.drawable.icon_arrow_down);
                    if (dialog != null) {
                        dialog.dismiss();
                        isExpand = false;
                    }
                }
            });


            // Runs however the dialog closes (an item tap, a tap outside, or back), so isExpand
            // and the arrow icon are reset in every case.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isExpand = false;
                    ivNarrow.setImageResource(R.drawable.icon_arrow_down);
                }
            });
            Window dialogWindow = dialog.getWindow();
            // Gives the window a plain background, and with dimAmount 0 the screen behind the
            // dropdown is not darkened.
            dialogWindow.setBackgroundDrawable(new BitmapDrawable());
            dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.dimAmount = 0f;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Rect out = new Rect();
            view.getWindowVisibleDisplayFrame(out);
            // Aligns the dialog's left edge with the view's left edge.
            lp.x = location[0];//使窗口的左上角与View的左下角重合
            // Converts the view's screen y into window coordinates by subtracting the visible
            // frame's top, then moves below the view; for example, a view at screen y 300 with
            // frame top 50 and height 80 gives lp.y 330.
            lp.y = location[1] - out.top + view.getHeight();
            // The dropdown matches the anchor view's width, and its height follows the list
            // content.
            lp.width = view.getWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.show();
            isExpand = true;
            ivNarrow.setImageResource(R.drawable.icon_arrow_up);
        } else {
            // The dismiss listener then resets isExpand and the arrow icon; dialog is cleared so
            // the next tap builds a new one.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Builds one map per country from the StaticInfo arrays. The loop runs to imageList.length, so
     * title, countryMa and currency must be at least that long.
     */
    public ArrayList<Map<String, Object>> getData() {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < imageList.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", imageList[i]);
            map.put("title", title[i]);
            map.put("ma", countryMa[i]);
            map.put("currency", currency[i]);
            list.add(map);
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendSmsHandler.removeMessages(0);
        delayHandler.removeCallbacksAndMessages(null); // the countdown's messages are numbered 60 down to 0
        if (smsReceive != null) {
            unregisterReceiver(smsReceive);
            smsReceive.clearAbortBroadcast();
        }
    }

    /**
     * Starts at 0 to match myCurrency = currency[0].
     */
    private int selectIndex = 0;

    private Handler delayHandler = new Handler() {
        // what counts the seconds left: while it is above 0 the button is locked and shows the
        // count; at 0 or below it is unlocked and the normal label is restored.
        public void handleMessage(android.os.Message msg) {
            if (msg.what <= 0) {
                btnCode.setClickable(true);
                btnCode.setText(R.string.get_phone_code);
            } else {
                btnCode.setClickable(false);
                btnCode.setText("重新发送(" + msg.what + ")");
                // Each tick posts what - 1 one second later, so 60 ticks take about a minute, from
                // "重新发送(60)" down to the reset at 0.
                delayHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
            }
        }

        ;
    };

    private Handler registerHandler = new Handler() {
        // Unlike the other handlers, this one treats any what other than 1 as a network failure.
        public void handleMessage(android.os.Message msg) {
            if (progress != null) progress.dismiss();
            doLogMsg("注册用户:" + msg.obj);
            if (msg.what != 1) {
                doShowMesage("网络异常，请重试！", isActivityRunning);
            } else {
                UserJsonBean user = JSON.parseObject(msg.obj + "", UserJsonBean.class);
                if (TextUtils.equals("success", user.status)) {
                    TokenBean token = null;
                    if (user.params != null) {
                        // The user record is updated only when params is present; a "success"
                        // without params still closes the screens but saves no token.
                        doUpdataUser(user.params.user);

                        token = new TokenBean();
                        token.timestamp = user.params.user.timestamp;
                        // The returned token is encrypted, and it is decrypted with the user's
                        // timestamp in milliseconds as the extra argument to
                        // EncodeUtil.aesDecrypt.
                        token.token = EncodeUtil.aesDecrypt(user.params.user.token, token.timestamp.getTime());
                        // The token is kept in memory on Appclass and also saved through
                        // dosaveToken.
                        Appclass.tempToken = token;
                        dosaveToken(token);
                    }
                    // Closes the login screen through its static selfFinish and then this screen;
                    // MainActivity is started only when its isShow flag is set.
                    LoginActivity.selfFinish();
                    finish();
                    if (MainActivity.isShow)
                        doStartOter(MainActivity.class);
                } else {
                    doShowMesage(user.msg, isActivityRunning);
                }
            }
        }

        ;
    };
    /**
     * Set in onResume and cleared in onPause; passed to doShowMesage with the server and network
     * error messages.
     */
    private boolean isActivityRunning = true;


    /**
     * 短信自动接收器
     */
    private class SmsAutoReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = "";
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] smsObj = (Object[]) bundle.get("pdus");
                for (Object object : smsObj) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) object);
                    //短信来源
                    String phone = smsMessage.getOriginatingAddress();
                    doLogMsg("sms:" + phone);
                    if (!TextUtils.isEmpty(phone) && phone.startsWith("1069057055")) {
                        msg = smsMessage.getDisplayMessageBody();
                        if (TextUtils.isEmpty(msg)) return;
                        String[] array = msg.split(":");
                        // A body with no colon has no code segment, so nothing is filled in.
                        if (array == null || array.length <= 1) {
                            return;
                        }
                        String codeAll = array[1];
                        // The length is checked before trimming, so leading spaces count toward
                        // the 6.
                        if (codeAll.length() >= 6) {
                            codeAll = codeAll.trim();
                            etPhoneCode.setText(codeAll.substring(0, Math.min(6, codeAll.length())));//只取验证码
                            // Moves the cursor to the end of the filled-in code.
                            Selection.setSelection(etPhoneCode.getText(), etPhoneCode.getText().toString().length());
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen as visible again for the error-message calls.
        isActivityRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so handlers that run while the screen is paused pass false to doShowMesage.
        isActivityRunning = false;
    }
}
