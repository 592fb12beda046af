/*
 * Lets a signed-in user bind a cellphone number and password to the account, reusing the
 * forget-password layout with retitled views. setupUi wires the views and immediately asks the
 * server whether the country chooser may be tapped. Picking a country updates the shared
 * myCurrency, which is sent with both requests. Sending a code takes two chained posts, a token
 * fetch and then a signed sms/sendSms, after which delayHandler runs a 60-step countdown on the
 * code button; confirming posts user/bindingCellphone, and the exit link instead offers to log
 * out.
 */
package io.cloud.treatme.ui.user.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.bean.json.FindSmsJsonBean;
import io.cloud.treatme.bean.json.TokenJsonBean;
import io.cloud.treatme.bean.json.UserJsonBean;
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
 * Acts as its own click listener, so all four clickable views are routed through onClick by view
 * id.
 */
public class BindingCellphoneActivity extends BaseActivity implements StaticInfo, View.OnClickListener {
    private TextView include_title_tv, include_exit_tv;
    private EditText forget_phone_et, forget_code_et;
    private Button forget_phone_code_btn, btn_reset_pwd;
    private EditText forget_pwd_new_et;
    private LinearLayout linearLayout;
    private ImageView ivCountry, ivArrowShow;
    private TextView tvCountryName, tvCountryTele;
    private Dialog dialog;
    /**
     * Currency code sent with the SMS and binding requests; it starts at the first entry of
     * currency, and the country list's click handler replaces it with the chosen row's value.
     */
    String myCurrency = currency[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The forget-password layout is reused, so the title, hint and button text are overwritten
     * here. findSmsSwitch must run after linearLayout is found, because it and its handler change
     * that view's clickability.
     */
    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_forget_pwd);
        include_title_tv = (TextView) findViewById(R.id.include_title_tv);
        include_exit_tv = (TextView) findViewById(R.id.include_exit_tv);
        forget_phone_et = (EditText) findViewById(R.id.forget_phone_et);
        forget_code_et = (EditText) findViewById(R.id.forget_code_et);
        forget_phone_code_btn = (Button) findViewById(R.id.forget_phone_code_btn);
        btn_reset_pwd = (Button) findViewById(R.id.btn_reset_pwd);
        forget_pwd_new_et = (EditText) findViewById(R.id.forget_pwd_new_et);
        linearLayout = (LinearLayout) findViewById(R.id.linear_country);
        ivCountry = (ImageView) findViewById(R.id.country_image);
        ivArrowShow = (ImageView) findViewById(R.id.arrow_show);
        tvCountryName = (TextView) findViewById(R.id.country_show);
        tvCountryTele = (TextView) findViewById(R.id.country_telephone);
        doSetTitle(R.id.include_forget_title, "绑定手机");
        forget_pwd_new_et.setHint("请输入密码(最少6个字符)");
        btn_reset_pwd.setText("确定");
        include_exit_tv.setVisibility(View.VISIBLE);
        forget_phone_code_btn.setOnClickListener(this);
        btn_reset_pwd.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        include_exit_tv.setOnClickListener(this);
        findSmsSwitch();
    }

    @Override
    protected void setupData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_exit_tv:
                loginout();
                break;
            case R.id.linear_country:
                showChooseCountry(v);
                break;
            case R.id.forget_phone_code_btn:// 获取验证码
                // The number is copied into strPhone now because the token callback runs later and
                // reads strPhone when it builds the SMS request.
                strPhone = forget_phone_et.getText().toString();
                // First step of sending a code: fetch a token whose timestamp and derived sign go
                // into the sms/sendSms call built in the callback. A negative msg.what is treated
                // as a network failure.
                NetworkCore.doPost("common/getToken", null, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        doLogMsg("registerToken：" + msg.obj);
                        if (msg.what < 0) {// token获取失败
                            if (progress != null)
                                progress.dismiss();
                            doShowMesage("网络异常，请重试！", isActivityRunning);
                        } else {
                            TokenJsonBean json = JSON.parseObject("" + msg.obj, TokenJsonBean.class);
                            if (TextUtils.equals(json.status, "success")) {// 成功
                                CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("cellphone", strPhone));
                                params.add(new BasicNameValuePair("smsType", "Register"));
                                params.add(new BasicNameValuePair("currency", myCurrency));
                                // The timestamp and the sign both come from the same tokenVO, and
                                // the sign is computed for the sms/sendSms path that is posted
                                // just below.
                                params.add(new BasicNameValuePair("timestamp", json.params.tokenVO.timestamp.getTime() + ""));
                                params.add(new BasicNameValuePair("sign", StaticMethod.getTokenParams("sms/sendSms", json.params.tokenVO)));
                                // The reply goes to sendSmsHandler, which dismisses the progress
                                // dialog and starts the countdown on success.
                                NetworkCore.doPost("sms/sendSms", params, sendSmsHandler, 1, 0);
                            } else { // token获取失败
                                if (progress != null)
                                    progress.dismiss();
                                doShowMesage(json.msg, isActivityRunning);
                            }
                        }
                    }
                }, 1, 0);
                // Stored in the shared progress field, which the token callback, sendSmsHandler
                // and setPwdHandler all dismiss after a null check; it is cancelable, so the user
                // can close it without waiting.
                progress = ProgressDialog.show(mContext, null, "加载中...", false, true);
                break;
            case R.id.btn_reset_pwd:// 设置密码
                strPhone = forget_phone_et.getText().toString();
                String code = forget_code_et.getText().toString();
                // Codes shorter than six characters are rejected locally; anything longer passes
                // and is left to the server.
                if (code.length() < 6) {
                    doShowToastLong("验证码错误！");
                    return;
                }
                strPwd = forget_pwd_new_et.getText().toString();
                // Accepts 6 to 18 letters, digits or underscores, so abc_12 passes while abc 12
                // fails on the space and abc12 fails on length.
                if (!strPwd.matches("^[a-zA-Z0-9_]{6,18}$")) {
                    doShowToastLong("密码格式不正确！");
                    return;
                }
                CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                // userInfo.id identifies the account being bound, and the password leaves the
                // device only as its MD5 hash.
                params.add(new BasicNameValuePair("id", userInfo.id + ""));
                params.add(new BasicNameValuePair("cellphone", strPhone));
                params.add(new BasicNameValuePair("password", MD5Utils.getMD5(strPwd)));
                params.add(new BasicNameValuePair("verificationCode", code));
                params.add(new BasicNameValuePair("currency", myCurrency));
                // userInfo.id is also passed as doPost's last argument here, where the token
                // request passed 0.
                NetworkCore.doPost("user/bindingCellphone", params, setPwdHandler, 1, userInfo.id);
                progress = ProgressDialog.show(mContext, null, "加载中...", false, true);
                break;
            default:
                break;
        }
    }

    /**
     * With no logged-in user it leaves straight away: it finishes, opens LoginActivity, sets
     * MainActivity.isShow, closes MainActivity and runs doLogout. Otherwise it asks first and runs
     * those same steps only after user/logout reports success.
     */
    public void loginout() {
        if (userInfo == null) {
            finish();
            doStartOter(LoginActivity.class);
            MainActivity.isShow = true;
            MainActivity.selfFinish();
            doLogout();
        } else {
            // The negative button carries the confirm label and performs the logout; the positive
            // button carries the cancel label and only closes the dialog.
            new AlertDialog.Builder(mContext).setMessage("确定不绑定手机而要退出吗？").setTitle("温馨提示").setCancelable(true)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
                            // A local progress indicator, separate from the progress field, which
                            // this callback closes on every response.
                            final ProgressNetowrk progress = new ProgressNetowrk(mContext, 0);
                            NetworkCore.doPost("user/logout", params, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    if (msg.what < 0) {
                                        // isFinishing decides the flag passed to doShowMesage,
                                        // since this reply can arrive while the activity is
                                        // already closing.
                                        doShowMesage("网络异常，请重试！", isFinishing() ? false : true);
                                    } else {
                                        BaseJsonBean base = JSON.parseObject("" + msg.obj, BaseJsonBean.class);
                                        // A null parse result is ignored with no message, leaving
                                        // the user on this screen.
                                        if (base != null) {
                                            if (TextUtils.equals(base.status, "success")) {
                                                finish();
                                                doStartOter(LoginActivity.class);
                                                MainActivity.isShow = true;
                                                MainActivity.selfFinish();
                                                doLogout();
                                            } else {
                                                doShowMesage(base.msg, isFinishing() ? false : true);
                                            }
                                        }
                                    }
                                }
                            }, 1, userInfo.id);
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * Shared by both request flows in onClick; each new request overwrites the reference.
     */
    private ProgressDialog progress;
    private Handler sendSmsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (progress != null)
                progress.dismiss();
            if (msg.what < 0) {
                doShowToastLong("网络异常，请重试！");
            } else {
                // checkTokenTimeout is consulted first; when it returns true, the response is
                // dropped here without being parsed.
                if (!checkTokenTimeout(msg.obj)) {
                    doLogMsg("发送验证码:" + msg.obj);
                    BaseJsonBean base = JSON.parseObject("" + msg.obj, BaseJsonBean.class);
                    if (base != null) {
                        if (TextUtils.equals(base.status, "success")) {
                            // Starts the countdown with a message whose what is 60 and which has
                            // no delay; delayHandler then counts it down once per second.
                            delayHandler.sendEmptyMessageDelayed(60, 0);
                            doShowToastLong("验证码发送成功，请注意查看验证短信！");
                        } else {
                            doShowMesage(base.msg, isActivityRunning);
                        }
                    }
                }
            }
        }
    };
    /**
     * Counts down by reposting what minus one every 1000 ms. For example, 60 shows (60) and
     * disables the button, 59 follows a second later, and so on until 0 arrives about 60 seconds
     * after the start, which re-enables the button and restores its label.
     */
    private Handler delayHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what <= 0) {
                forget_phone_code_btn.setClickable(true);
                forget_phone_code_btn.setText(R.string.get_phone_code);
            } else {
                forget_phone_code_btn.setClickable(false);
                forget_phone_code_btn.setText("重新发送(" + msg.what + ")");
                delayHandler.sendEmptyMessageDelayed((msg.what - 1), 1000);
            }
        }
    };
    private Handler setPwdHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            doLogMsg("设置密码：" + msg.obj);
            if (progress != null)
                progress.dismiss();
            if (msg.what < 0) {
                doShowToastLong("网络异常，请重试！");
            } else {
                UserJsonBean base = JSON.parseObject("" + msg.obj, UserJsonBean.class);
                if (base != null) {
                    if (TextUtils.equals(base.status, "success")) {
                        doShowToastLong("手机号绑定成功！");
                        // The returned user replaces the cached one through doUpdataUser before
                        // the screen closes.
                        doUpdataUser(base.params.user);
                        finish();
                    } else {
                        doShowMesage(base.msg, isActivityRunning);
                    }
                }
            }
        }
    };

    //通过启动开关动态进行限制手机号的选择,默认全部没有限制
    public Handler findSmsHanlder = new Handler() {
        // Decides whether the country chooser can be opened. A network failure or a params.set of
        // off disables linearLayout, and any other params.set enables it. A non-success status or
        // null params leave the state that findSmsSwitch set.
        public void handleMessage(android.os.Message msg) {
            doLogMsg("选择国家开关状态" + msg.obj);
            // Set to null after dismissing so that a later response does not try to dismiss it
            // again.
            if (progressNetowrk != null) {
                progressNetowrk.dismiss();
                progressNetowrk = null;
            }
            if (msg.what < 0) {
                linearLayout.setClickable(false);
                doShowMesage("网络异常，请重试！");
            } else {
                if (!checkTokenTimeout(msg.obj)) {
                    FindSmsJsonBean findSmsJsonBean = JSON.parseObject("" + msg.obj, FindSmsJsonBean.class);
                    if (TextUtils.equals(findSmsJsonBean.status, "success"))
                        if (findSmsJsonBean.params != null) {
                            if (TextUtils.equals(findSmsJsonBean.params.set, "off"))
                                linearLayout.setClickable(false);
                            else
                                linearLayout.setClickable(true);
                        }
                }
            }
        }
    };
    private String strPwd, strPhone;
    /**
     * True while the country dropdown is showing; showChooseCountry uses it to toggle, and the
     * dismiss listener clears it.
     */
    private boolean isExpand = false;
    private ProgressNetowrk progressNetowrk;

    /**
     * Enables the chooser before asking the server, so it stays usable unless the reply turns it
     * off.
     */
    public void findSmsSwitch() {
        linearLayout.setClickable(true);
        NetworkCore.doPost("sysParam/findSmsSwitch", null, findSmsHanlder, 1, 0);
        progressNetowrk = new ProgressNetowrk(BindingCellphoneActivity.this, 0);
    }

    /**
     * A second tap while the dropdown is open dismisses and drops the dialog instead of building
     * another.
     */
    public void showChooseCountry(View view) {
        if (!isExpand) {
            dialog = new Dialog(BindingCellphoneActivity.this, R.style.my_dialog_show);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View viewList = LayoutInflater.from(BindingCellphoneActivity.this).inflate(R.layout.view_pop_show, null);
            ListView listView = (ListView) viewList.findViewById(R.id.pop_list);
            // The rows come from getData, and the item listener calls getData again to read the
            // tapped row, so both rely on the same array order.
            listView.setAdapter(new PopListAdapter(BindingCellphoneActivity.this, getData()));
            dialog.setContentView(viewList);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ivCountry.setImageResource((Integer) getData().get(position).get("image"));
                    tvCountryName.setText((String) getData().get(position).get("title"));
                    tvCountryTele.setText(String.format("%s%s", "+", getData().get(position).get("ma")));
                    myCurrency = (String) getData().get(position).get("currency");
                    ivArrowShow.setImageResource(R.drawable.icon_arrow_down);
                    // Clearing isExpand here is repeated by the dismiss listener, which also
                    // covers back presses and outside touches.
                    if (null != dialog) {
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
            // A plain drawable background and zero dim make the dialog look like a dropdown
            // attached to the row rather than a modal window.
            dialogWindow.setBackgroundDrawable(new BitmapDrawable());
            dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.dimAmount = 0.0f;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Rect out = new Rect();
            view.getWindowVisibleDisplayFrame(out);
            lp.x = location[0];
            // Places the dialog right under the tapped row, in coordinates relative to the visible
            // frame. For a row at screen y 300, with the frame top at 50 and a height of 80, lp.y
            // is 300 - 50 + 80 = 330; lp.x matches the row's left edge and the width matches the
            // row.
            lp.y = (location[1] - out.top) + view.getHeight();
            lp.width = view.getWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.show();
            isExpand = true;
            ivArrowShow.setImageResource(R.drawable.icon_arrow_up);
        } else {
            // Setting dialog to null means the next tap builds a fresh dialog rather than reusing
            // this one.
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Builds a fresh list on every call by pairing the parallel arrays imageList, title, countryMa
     * and currency by index. The loop length comes from imageList, so the other arrays must be at
     * least that long.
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
     * Flipped by onResume and onPause, and handed to doShowMesage by the SMS and binding
     * callbacks.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the button countdown so that no delayed message reaches the views after the
        // activity is destroyed.
        delayHandler.removeCallbacksAndMessages(null);
    }
}
