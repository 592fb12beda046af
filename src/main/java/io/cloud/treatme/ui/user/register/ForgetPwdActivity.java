/*
 * Runs the forgot-password screen for either the login password or, when started with the "is_pay"
 * extra, the payment password. Pressing the code button fetches a token, then requests a reset
 * SMS, and a successful send starts a 60-second countdown on the button. An SMS receiver
 * registered in setupData can fill in the code by itself. onclickResetPwd checks the input,
 * fetches a fresh token and posts the MD5-hashed new password to the matching reset endpoint. The
 * country picker sets myCurrency, which both requests send, and a server switch decides whether
 * the picker can be opened at all.
 */
package io.cloud.treatme.ui.user.register;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import io.cloud.treatme.bean.UserInfo;
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.bean.json.FindSmsJsonBean;
import io.cloud.treatme.bean.json.TokenJsonBean;
import io.cloud.treatme.bean.json.UserJsonBean;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.BaseActivity;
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

public class ForgetPwdActivity extends BaseActivity implements StaticInfo, NetworkProperties {
    public static UserInfo userInfo = null;
    private LinearLayout linearCountry;
    private EditText etPhone, etCode, etPwd;
    private Button btnCode;
    /**
     * Chosen once in setupUi from the "is_pay" extra; it picks the title, the signed path, the
     * password parameter name and the reset endpoint.
     */
    private boolean isPay = false;
    private TextView tvExit, tvCountryName, tvCountryTele;
    private ProgressDialog progress;
    private ImageView ivCountry, ivArrowShow;
    private Dialog dialog;
    private String strPhone;
    private String strPwd;
    /**
     * Defaults to the first entry of the inherited currency array and is replaced when a country
     * is picked; both the SMS request and the reset request send it.
     */
    String myCurrency = currency[0];

    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_forget_pwd);

        // A missing extra defaults to false, so a plain launch resets the login password;
        // dostartModifyPayPwd is the launcher that sets it to true.
        this.isPay = getIntent().getBooleanExtra("is_pay", false);
        if (this.isPay) doSetTitle(R.id.include_forget_title, R.string.forget_pay_pwd);
        else doSetTitle(R.id.include_forget_title, R.string.forget_pwd);

        etPhone = (EditText) findViewById(R.id.forget_phone_et);
        etCode = (EditText) findViewById(R.id.forget_code_et);
        etPwd = (EditText) findViewById(R.id.forget_pwd_new_et);
        btnCode = (Button) findViewById(R.id.forget_phone_code_btn);
        ivCountry = (ImageView) findViewById(R.id.country_image);
        ivArrowShow = (ImageView) findViewById(R.id.arrow_show);
        tvCountryName = (TextView) findViewById(R.id.country_show);
        tvCountryTele = (TextView) findViewById(R.id.country_telephone);
        linearCountry = (LinearLayout) findViewById(R.id.linear_country);
        tvExit = (TextView) findViewById(R.id.include_exit_tv);
        // The shared title include has an exit label that this screen does not use, so it is
        // hidden.
        tvExit.setVisibility(View.GONE);
        // Called last because the switch response changes linearCountry, which must already be
        // looked up.
        findSmsSwitch();
    }

    @Override
    protected void setupData() {
        // Uses btnCode, which setupUi assigns, so this depends on setupUi having run first.
        btnCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone number is captured when the button is pressed, so edits made while the
                // token request is in flight do not change the number sent.
                strPhone = etPhone.getText().toString();
                progress = ProgressDialog.show(mContext, null, "加载中...", false, true);
                // Two steps: a token is fetched first, and its timestamp and a signature over
                // "sms/sendSms" go out with the SMS request; the loading dialog stays up until
                // sendSmsHandler or an error branch here dismisses it.
                NetworkCore.doPost("common/getToken", null, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        doLogMsg("registerToken：" + msg.obj);
                        // A negative what is treated as a network failure; anything else is parsed
                        // as the token JSON.
                        if (msg.what < 0) {
                            if (progress != null) progress.dismiss();
                            doShowMesage("网络异常，请重试！", isActivityRunning);
                        } else {
                            TokenJsonBean json = JSON.parseObject("" + msg.obj, TokenJsonBean.class);
                            if (TextUtils.equals(json.status, "success")) {
                                CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("cellphone", strPhone));
                                params.add(new BasicNameValuePair("smsType", "RetrievePwd"));
                                params.add(new BasicNameValuePair("currency", myCurrency));
                                params.add(new BasicNameValuePair("timestamp", "" + json.params.tokenVO.timestamp.getTime()));
                                params.add(new BasicNameValuePair("sign", StaticMethod.getTokenParams(
                                        "sms/sendSms", json.params.tokenVO)));
                                NetworkCore.doPost("sms/sendSms", params, sendSmsHandler, 1, 0);
                            } else {
                                if (progress != null) progress.dismiss();
                                doShowMesage(json.msg, isActivityRunning);
                            }
                        }
                    }
                }, 1, 0);

            }
        });

        // Listens for incoming SMS for as long as the activity lives; onDestroy unregisters the
        // receiver.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsReceive = new SmsAutoReceive();
        registerReceiver(smsReceive, intentFilter);

    }

    private Handler sendSmsHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (progress != null) progress.dismiss();
            if (msg.what < 0) {
                doShowToastLong("网络异常，请重试！");
            } else {
                // When checkTokenTimeout reports true for the response, nothing more is done here.
                if (checkTokenTimeout(msg.obj)) {

                } else {
                    doLogMsg("发送验证码:" + msg.obj);
                    BaseJsonBean base = JSON.parseObject("" + msg.obj, BaseJsonBean.class);
                    if (base != null) {
                        if (TextUtils.equals(base.status, "success")) {
                            // Starts the countdown at 60 with no delay; delayHandler then counts
                            // down once per second.
                            delayHandler.sendEmptyMessageDelayed(60, 0);
                            doShowToastLong("验证码发送成功，请注意查看验证短信！");
                        } else {
                            doShowMesage(base.msg, isActivityRunning);
                        }
                    }
                }
            }
        }

        ;
    };

    /**
     * Each message's what is the number of seconds left: 60 disables the button and shows "(60)",
     * then queues 59 one second later, and so on; at 0 it turns the button back on with its normal
     * label, about 60 seconds after the start.
     */
    private Handler delayHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what <= 0) {
                btnCode.setClickable(true);
                btnCode.setText(R.string.get_phone_code);
            } else {
                btnCode.setClickable(false);
                btnCode.setText("重新发送(" + msg.what + ")");
                delayHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
            }
        }

        ;
    };
    private ProgressNetowrk progressNetowrk;
    /**
     * Decides whether the country row can be tapped. A network failure or a params.set of "off"
     * disables it. Any other value, or a non-success status, leaves it clickable as findSmsSwitch
     * set it.
     */
    public Handler findSmsHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            doLogMsg("选择国家开关状态" + msg.obj);
            // The progress view is created only after the post in findSmsSwitch, so the null check
            // covers a response that arrives before it exists; nulling it keeps a later response
            // from dismissing it twice.
            if (progressNetowrk != null) {
                progressNetowrk.dismiss();
                progressNetowrk = null;
            }
            if (msg.what < 0) {
                linearCountry.setClickable(false);
                doShowMesage("网络异常，请重试！");
            } else {
                if (checkTokenTimeout(msg.obj)) {

                } else {
                    FindSmsJsonBean findSmsJsonBean = JSON.parseObject("" + msg.obj, FindSmsJsonBean.class);
                    if (TextUtils.equals(findSmsJsonBean.status, "success")) {
                        if (findSmsJsonBean.params != null) {
                            if (TextUtils.equals(findSmsJsonBean.params.set, "off")) {
                                linearCountry.setClickable(false);
                            } else {
                                linearCountry.setClickable(true);
                            }
                        }
                    }
                }
            }
        }
    };

    public void findSmsSwitch() {
        // The row is clickable by default until the server answers, so a slow or missing reply
        // does not block the picker.
        linearCountry.setClickable(true);
        NetworkCore.doPost("sysParam/findSmsSwitch", null, findSmsHanlder, 1, 0);
        progressNetowrk = new ProgressNetowrk(this, 0);
    }

    /**
     * True while the country dropdown is showing; the dismiss listener resets it however the
     * dialog closes.
     */
    private boolean isExpand = false;

    /**
     * Toggles a dropdown list anchored below the tapped view. The first tap builds and shows the
     * dialog; a tap while it is open dismisses it.
     */
    public void showChooseCountry(View view) {
        if (!isExpand) {
            dialog = new Dialog(this, R.style.my_dialog_show);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View viewList = LayoutInflater.from(this).inflate(R.layout.view_pop_show, null);
            ListView listView = (ListView) viewList.findViewById(R.id.pop_list);
            // The adapter and the click handler both index into getData(), so list positions match
            // the parallel country arrays.
            listView.setAdapter(new PopListAdapter(this, getData()));
            dialog.setContentView(viewList);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each call to getData() rebuilds the list, but the values at a given position
                    // are always the same, so these four lookups agree.
                    ivCountry.setImageResource((Integer) getData().get(position).get("image"));
                    tvCountryName.setText((String) getData().get(position).get("title"));
                    tvCountryTele.setText(String.format("%s%s", "+", getData().get(position).get("ma")));
                    myCurrency = (String) getData().get(position).get("currency");
                    ivArrowShow.setImageResource(R.drawable.icon_arrow_down);
                    if (dialog != null) {
                        dialog.dismiss();
                        isExpand = false;
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isExpand = false;
                    ivArrowShow.setImageResource(R.drawable.icon_arrow_down);
                }
            });
            Window dialogWindow = dialog.getWindow();
            // A plain drawable background and a dim amount of 0 make the dialog look like a
            // dropdown, not a modal dialog.
            dialogWindow.setBackgroundDrawable(new BitmapDrawable());
            dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.dimAmount = 0.0f;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Rect out = new Rect();
            view.getWindowVisibleDisplayFrame(out);
            lp.x = location[0];
            // The window's y is measured from the top of the visible display frame, so the frame's
            // top (status bar) is subtracted from the screen y and the view height is added to
            // place the list just under the view. Example: view at screen y 400, frame top 50,
            // height 100 gives y 450.
            lp.y = location[1] - out.top + view.getHeight();
            // The dropdown matches the anchor view's width and wraps its height to the list.
            lp.width = view.getWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.show();
            isExpand = true;
            ivArrowShow.setImageResource(R.drawable.icon_arrow_up);
        } else {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Zips the inherited parallel arrays into one map per country with keys image, title, ma and
     * currency. Its length is taken from imageList, so the other arrays must be at least that
     * long.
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

    /**
     * A layout click hook that forwards to showChooseCountry with the tapped view as the anchor.
     */
    public void myClick(View view) {
        showChooseCountry(view);
    }

    public void onclickResetPwd(View v) {
        strPhone = etPhone.getText().toString();
        final String code = etCode.getText().toString();
        // Rejects only codes shorter than 6 characters; longer input passes and is sent as typed.
        if (code.length() < 6) doShowToastLong("验证码错误！");
        else {
            strPwd = etPwd.getText().toString();
            // Requires 6 to 18 characters, each a letter, digit or underscore; "abc12" fails,
            // "abc_123" passes.
            if (!strPwd.matches("^[a-zA-Z0-9_]{6,18}$")) doShowToastLong("密码格式不正确！");
            else {
                // As with the SMS request, a token comes first, and the signature is computed over
                // the same path that the request is then posted to.
                NetworkCore.doPost("common/getToken", null, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        doLogMsg("registerToken：" + msg.obj);
                        if (msg.what < 0) {
                            if (progress != null) progress.dismiss();
                            doShowMesage("网络异常，请重试！", isActivityRunning);
                        } else {
                            TokenJsonBean json = JSON.parseObject("" + msg.obj, TokenJsonBean.class);
                            if (TextUtils.equals(json.status, "success")) {
                                CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("cellphone", strPhone));
                                params.add(new BasicNameValuePair("verificationCode", code));
                                params.add(new BasicNameValuePair("currency", myCurrency));
                                params.add(new BasicNameValuePair("timestamp", "" + json.params.tokenVO.timestamp.getTime()));
                                params.add(new BasicNameValuePair("sign", StaticMethod.getTokenParams(
                                        isPay ? "user/resetPayPassword" : "user/resetPassword", json.params.tokenVO)));
                                if (isPay) {
                                    // Only the MD5 of the new password is sent, under
                                    // "pay_password" or "password" depending on the mode.
                                    params.add(new BasicNameValuePair("pay_password", MD5Utils.getMD5(strPwd)));
                                    NetworkCore.doPost("user/resetPayPassword", params, resetHandler, 1, 0);
                                } else {
                                    params.add(new BasicNameValuePair("password", MD5Utils.getMD5(strPwd)));
                                    NetworkCore.doPost("user/resetPassword", params, resetHandler, 1, 0);
                                }
                            } else {
                                if (progress != null) progress.dismiss();
                                doShowMesage(json.msg, isActivityRunning);
                            }
                        }
                    }
                }, 1, 0);
                // The dialog is shown right after the request is queued; the token callback's
                // error branches and resetHandler dismiss it.
                progress = ProgressDialog.show(mContext, null, "加载中...", false, true);
            }
        }
    }

    /**
     * Handles the final reset response: on success it shows a toast and closes the screen; on a
     * server error it shows the message and leaves the user on the form to try again.
     */
    private Handler resetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            doLogMsg("忘记密码：" + msg.obj);
            if (progress != null) progress.dismiss();
            if (msg.what < 0) {
                doShowToastLong("网络异常，请重试！");
            } else {
                // A null parse result shows nothing, but the loading dialog has already been
                // dismissed.
                UserJsonBean base = JSON.parseObject("" + msg.obj, UserJsonBean.class);
                if (base != null) {
                    if (TextUtils.equals(base.status, "success")) {
                        doShowToastLong("成功修改密码！");
                        finish();
                    } else {
                        doShowMesage(base.msg, isActivityRunning);
                    }
                }
            }
        }
    };

    /**
     * Fills the verification code field from an incoming SMS sent by the code service.
     */
    private class SmsAutoReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Reads the raw PDUs from the SMS broadcast; a long message can arrive as several
                // PDUs, and each one is checked on its own.
                Object[] smsObj = (Object[]) bundle.get("pdus");
                for (Object object : smsObj) {
                    SmsMessage msg = SmsMessage.createFromPdu((byte[]) object);
                    String number = msg.getOriginatingAddress();
                    doLogMsg("sms:" + number);
                    // Only messages whose sender starts with this prefix are read.
                    if (!TextUtils.isEmpty(number) && number.startsWith("1069057055")) {
                        String body = msg.getDisplayMessageBody();
                        if (TextUtils.isEmpty(body)) return;
                        // The code is taken from the text after the first colon. Example: "code:
                        // 123456 valid" splits into " 123456 valid", and trimming and keeping 6
                        // characters gives "123456". A body with no colon is ignored.
                        String[] array = body.split(":");
                        if (array == null || array.length <= 1) return;
                        String codeAll = array[1];
                        // The length check runs before trimming, so leading spaces count toward
                        // the 6.
                        if (codeAll.length() >= 6) {
                            codeAll = codeAll.trim();
                            etCode.setText(codeAll.substring(0, Math.min(6, codeAll.length())));
                            // Puts the cursor after the inserted code so further typing appends to
                            // it.
                            Selection.setSelection(etCode.getText(), etCode.getText().toString().length());
                        }
                    }
                }
            }
        }
    }

    ;
    private SmsAutoReceive smsReceive;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown messages so delayHandler does not touch the button after the
        // activity is destroyed.
        delayHandler.removeCallbacksAndMessages(null);
        if (smsReceive != null) {
            unregisterReceiver(smsReceive);
            smsReceive.clearAbortBroadcast();
        }
    }

    /**
     * Starts this screen in payment-password mode by setting "is_pay" to true.
     */
    public static void dostartModifyPayPwd(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        intent.putExtra("is_pay", true);
        context.startActivity(intent);
    }

    /**
     * True between onResume and onPause; the network callbacks pass it to doShowMesage along with
     * each message they show.
     */
    private boolean isActivityRunning = true;

    @Override
    public void onResume() {
        super.onResume();
        isActivityRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityRunning = false;
    }
}
