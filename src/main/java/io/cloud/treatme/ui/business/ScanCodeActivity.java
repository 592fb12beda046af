/*
 * Turns a scanned merchant code into a payment. setupData parses the scan and initData sends two
 * requests: handlerRule fills in the merchant, balances, discount rate and discount cap, and
 * handlerToast may show a promotional image. Each edit of the amount or toggle of tickets, coins
 * or pay type reruns updataValue to show the amount due. scanCodeConfirm pays from balances
 * through handlerGold, or through a third party via handlerPay; Alipay results come back through
 * payZifbHandler, whose server report also ends in handlerGold. All handlers run on the main
 * thread and share the fields below.
 */
package io.cloud.treatme.ui.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.AccountBean;
import io.cloud.treatme.bean.BusinessPayResoultBean;
import io.cloud.treatme.bean.ScanResoult;
import io.cloud.treatme.bean.UserTicketAsso;
import io.cloud.treatme.bean.json.ConsumeResoultJsonBean;
import io.cloud.treatme.bean.json.ImgShowJsonBean;
import io.cloud.treatme.bean.json.MerchantJsonBean;
import io.cloud.treatme.bean.json.PayJsonBean;
import io.cloud.treatme.bean.json.WxPayJsonBean;
import io.cloud.treatme.platform.AppRegister;
import io.cloud.treatme.platform.PayResult;
import io.cloud.treatme.platform.PayWechat;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.ImageShowDialog;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.ui.view.ShowWebviewActivity;
import io.cloud.treatme.utils.LocationUtils;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.SaveCache;
import io.cloud.treatme.utils.StaticMethod;
import io.cloud.treatme.wxapi.WXPayEntryActivity;

import java.math.BigDecimal;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 扫码页面
 */
public class ScanCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvBusinessName, tvBusinessContact, tvTicketValue, tvGoldValue,
			tvPayValue, tvDisCount, tvPrice, tvDetial;
	private EditText etValue;
	/**
	 * businessCode comes from the scan and goes into every request. ticketId is set only when
	 * handlerRule receives a ticket association, and is sent only while the ticket box is checked.
	 */
	private String ticketId, businessCode;
	/**
	 * discount multiplies only the first highDiscountAmount of the input. The defaults (cap 20,
	 * factor 1, so no reduction) hold until handlerRule overwrites them.
	 */
	private float highDiscountAmount = 20, discount = 1;
	/**
	 * Created in setupData only when the scan parses; handlerRule and scanCodeConfirm write into
	 * it.
	 */
	private BusinessPayResoultBean payResoult;
	private ImageView ivCheckTicket, ivCheckGold, ivCheckAlipy, ivCheckWechat;
	private LinearLayout linearTicket, linearGold;
	private ProgressNetowrk progress;
	/**
	 * Static so selfFinish can close the page without an instance; set in setupUi and cleared by
	 * selfFinish.
	 */
	private static ScanCodeActivity self;
	/**
	 * 是否使用粮票
	 */
	private boolean isCheckTicket = false;
	/**
	 * 是否使用钱币
	 */
	private boolean isCheckGold = false;
	/**
	 * 支付方式，0：未选择；1：支付宝；2：微信
	 */
	private int payType = 0;
	/**
	 * Null until handlerRule delivers it. While null, scanCodeConfirm refuses to pay and the coin
	 * row ignores clicks.
	 */
	private AccountBean account;

	/**
	 * Handles the merchant lookup: fills in the merchant, balances, discount and ticket, and
	 * enables or disables the coin and ticket rows.
	 */
	private Handler handlerRule = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			doLogMsg("规则：" + msg.obj);
			// A negative what is treated as a network failure.
			if (msg.what < 0)
				doShowToastLong("网络异常，请重试！");
			else {
				// Stops here when checkTokenTimeout returns true for the reply.
				if (checkTokenTimeout(msg.obj))
					return;
				final MerchantJsonBean mer = JSON.parseObject("" + msg.obj,
						MerchantJsonBean.class);
				if (mer != null) {
					if (TextUtils.equals(mer.status, "success")) {
						// The cap is copied before the merchant check, so it is updated even when
						// the code turns out to be invalid.
						highDiscountAmount = mer.params.highDiscountAmount;
						// A successful reply with no merchant means the code is not a merchant's.
						// The dialog closes the page through selfFinish.
						if (mer.params.merchant == null) {
							final MessageDialog dialog = new MessageDialog(
									mContext,
									0);
							dialog.setViewInfoString(
									0,
									R.string.invalid_merchant_code,
									0,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											selfFinish();
										}
									});
							return;
						}
						payResoult.businessName = mer.params.merchant.name;
						payResoult.businessPhone = mer.params.merchant.telphone;
						payResoult.date = mer.params.merchant.createDate;
						tvBusinessName
								.setText("收款商户：" + mer.params.merchant.name);
						tvBusinessContact.setText("电话："
								+ mer.params.merchant.telphone);
						account = mer.params.account;
						// Balances and the discount rate are applied only when an account is
						// present; otherwise discount stays at its default of 1.
						if (account != null) {
							// Caching the balances lets updataCache show the last known values the
							// next time the page opens, before this reply arrives.
							SaveCache save = new SaveCache(mContext);
							save.saveCache("cache_amount", "" + account.amount);
							tvGoldValue.setText("钱币（剩余¥"
									+ StaticMethod.getNumber(account.amount) + ")");
							discount = mer.params.discountRate;
							tvDisCount.setText(StaticMethod
									.getDisCount(mer.params.discountRate));
							UserTicketAsso ticketInfo = mer.params.userTicketAsso;

							// The coin row is clickable only with a positive balance, matching the
							// guard in onclickScanleCodeGoldLinear.
							if (mer.params.account != null
									&& mer.params.account.amount > 0) {
								ivCheckGold.setClickable(true);
								linearGold.setClickable(true);
							} else {
								ivCheckGold.setClickable(false);
								linearGold.setClickable(false);
							}
							// With no ticket, ticketValue stays 0 and ticketId stays null, so the
							// ticket route in scanCodeConfirm can never cover the amount.
							if (ticketInfo == null) {
								tvTicketValue.setText("粮票：(剩余¥0) ");
								ivCheckTicket.setClickable(false);
								linearTicket.setClickable(false);
							} else {
								ticketValue = ticketInfo.amount;
								save.saveCache("cache_ticket_amount",
										"" + ticketValue);
								ticketId = "" + ticketInfo.ticketId;
								ivCheckTicket.setClickable(true);
								linearTicket.setClickable(true);
								tvTicketValue.setText("粮票：（剩余¥"
										+ StaticMethod.getNumber(ticketInfo.amount)
										+ ") ");
							}
						}
					} else if (mer.code == 203007) {
						final MessageDialog dialog = new MessageDialog(
								mContext,
								0);
						dialog.setViewInfoString(0,
								mer.msg, 0,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										selfFinish();
									}
								});
					} else
						doShowMesage(mer.msg, isActivityRunning);
				}
			}
		}
	};

	/**
	 * On success with picController set, loads picUrl and shows it in an ImageShowDialog, but only
	 * while the page is in the foreground.
	 */
	private Handler handlerToast = new Handler() {

		public void handleMessage(android.os.Message msg) {
			doLogMsg("提示框：" + msg.obj);
			if (msg.what >= 0) {
				ImgShowJsonBean img = JSON.parseObject("" + msg.obj,
						ImgShowJsonBean.class);
				if (img != null && img.params != null
						&& TextUtils.equals(img.status, "success")) {
					if (img.params.picController) {
						// Relative picture paths are prefixed with the image server base before
						// loading.
						if (!img.params.picUrl.startsWith("http"))
							img.params.picUrl = NetworkProperties.server("http://img.app-host.example:8080")
									+ img.params.picUrl;

						doLogMsg("开始下载：" + img.params.picUrl);
						// The new ImageView is never shown; it only serves as a load target so the
						// callback receives the bitmap.
						Appclass.bmpUtils.display(new ImageView(mContext), img.params.picUrl,
								new BitmapLoadCallBack<View>() {

									@Override
									public void onLoadCompleted(View arg0,
											String arg1, Bitmap bmp,
											BitmapDisplayConfig arg3,
											BitmapLoadFrom arg4) {
										doLogMsg("下载提示图成功");
										if (bmp != null && isActivityRunning)
											new ImageShowDialog(mContext, 0)
													.setViewBitmap(bmp);
									}

									@Override
									public void onLoadFailed(View arg0,
											String arg1, Drawable arg2) {
										doLogMsg("下载提示图失败");
									}
								});
					}
				}
			}
		};
	};
	/**
	 * Request list for scanCodeConfirm, cleared at the start of each confirm.
	 */
	private CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
	/**
	 * Ticket balance from handlerRule; 0 when no ticket was returned.
	 */
	private float ticketValue = 0;
	/**
	 * Receives the result of a balance payment and of the Alipay callback report. On success it
	 * closes the page and opens the result page.
	 */
	private Handler handlerGold = new Handler() {

		public void handleMessage(android.os.Message msg) {
			doLogMsg("" + msg.obj);
			if (progress != null)
				progress.dismiss();

			if (msg.what < 0)
				doShowMesage("网络异常，请重试！", isActivityRunning);
			else {
				if (checkTokenTimeout(msg.obj))
					return;
				final ConsumeResoultJsonBean accBean = JSON.parseObject("" + msg.obj,
						ConsumeResoultJsonBean.class);

				if (accBean != null) {
					if (TextUtils.equals(accBean.status, "success")) {
						// The page is finished before the result page starts, so going back from
						// the result does not return here.
						finish();
						// The status shown is the order's status when an order exists, otherwise
						// it is set to "TRADE_SUCCESS".
						if (accBean.params.order != null)
							accBean.params.consumeDetail.payStatus = accBean.params.order.orderStatus;
						else
							accBean.params.consumeDetail.payStatus = "TRADE_SUCCESS";
						BusinessPayResoult.startActivityResoult(mContext, accBean.params.consumeDetail);
					} else
						doShowMesage(accBean.msg, isActivityRunning);
				}
			}
		};
	};

	/**
	 * Receives the third-party order string and hands it to Alipay or WeChat depending on payType.
	 */
	private Handler handlerPay = new Handler() {
		public void handleMessage(android.os.Message msg) {
			doLogMsg("支付详细信息：" + msg.obj);
			if (progress != null)
				progress.dismiss();
			// Unlike the other handlers, a what of 0 also falls through to the network-error
			// toast.
			if (msg.what > 0) {
				if (checkTokenTimeout(msg.obj))
					return;
				final PayJsonBean pay = JSON.parseObject("" + msg.obj,
						PayJsonBean.class);
				if (pay != null && TextUtils.equals(pay.status, "success")) {
					String order = pay.params.payStr;
					if (TextUtils.isEmpty(order)) {
						doShowToastLong("网络异常，请重试！");
						return;
					}
					// payType 1 is Alipay; any other value goes to WeChat. The WXPayEntryActivity
					// statics are set first so that activity knows the merchant and that this is
					// not a ticket purchase.
					if (payType == 1) {
						payAlipay(order);
					} else {
						WXPayEntryActivity.businessCode = businessCode;
						WXPayEntryActivity.isPayTicket = false;
						wechatPay(pay.params.payStr);
					}
				} else if (pay != null)
					doShowMesage(pay.msg, isActivityRunning);
			} else
				doShowToastLong("网络异常，请重试！");
		};
	};

	/**
	 * Receives the Alipay result on the main thread from the thread in payAlipay.
	 */
	private Handler payZifbHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				LogUtils.logPay("pay-resoult:" + payResult.toString());

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Both success and pending results go on to report to the server; only a
					// failure returns early without a report.
					doShowToastLong("支付成功");
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						doShowToastLong("支付结果确认中");

					} else {
						// 其他值判断为支付失败
						doShowMesage("支付失败", isActivityRunning);
						return;
					}
				}
				// This local list shadows the field, so the report leaves the field's contents
				// alone.
				CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("resultStatus",
						resultStatus));
				params.add(new BasicNameValuePair("memo", payResult.getMemo()));
				params.add(new BasicNameValuePair("result", payResult
						.getResult()));
				params.add(new BasicNameValuePair("payType", "alipay"));
				params.add(new BasicNameValuePair("merchantCode", businessCode));
				// The server answer goes to handlerGold, which finishes the page on success.
				NetworkCore.doPost("pay/consumeByThirdCallback", params,
						handlerGold, 1, userInfo.id);
				// Shown while the callback request runs; handlerGold dismisses it.
				progress = new ProgressNetowrk(mContext,
						0);
				break;
			}
		};
	};

	/**
	 * Set in onResume and cleared in onPause; message dialogs and the promotional image are shown
	 * only while it is true.
	 */
	private boolean isActivityRunning = true;

	/**
	 * Binds the views. Only the four check icons get this class as listener; the row handlers
	 * further down take a View and call onClick themselves.
	 */
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_scan_code);
		doSetTitle(R.id.scan_code_include, R.string.scan_resoult);
		etValue = (EditText) findViewById(R.id.scan_code_value_et);
		tvBusinessName = (TextView) findViewById(R.id.scan_code_business_name_tv);
		tvBusinessContact = (TextView) findViewById(R.id.scan_code_business_contact_tv);
		tvTicketValue = (TextView) findViewById(R.id.scan_code_gold_value_iv);
		tvPayValue = (TextView) findViewById(R.id.scan_code_pay_total_tv);
		tvPrice = (TextView) findViewById(R.id.scan_code_price_tv);
		tvDisCount = (TextView) findViewById(R.id.scan_code_discount_tv);
		tvGoldValue = (TextView) findViewById(R.id.scan_code_gold_tv);
		ivCheckGold = (ImageView) findViewById(R.id.scan_code_gold_check_linear_iv);
		ivCheckTicket = (ImageView) findViewById(R.id.scan_code_ticket_check_iv);
		ivCheckAlipy = (ImageView) findViewById(R.id.scan_code_alipy_check_iv);
		ivCheckWechat = (ImageView) findViewById(R.id.scan_code_wechat_check_iv);
		tvDetial = (TextView) findViewById(R.id.scan_code_distance_detial_tv);
		linearTicket = (LinearLayout) findViewById(R.id.scan_code_ticket_linear);
		linearGold = (LinearLayout) findViewById(R.id.scan_code_gold_linear);

		ivCheckGold.setOnClickListener(this);
		ivCheckTicket.setOnClickListener(this);
		ivCheckAlipy.setOnClickListener(this);
		ivCheckWechat.setOnClickListener(this);
		self = this;
	}

	/**
	 * Reads the scan text from the SCAN_RESULT extra. With an empty result nothing is loaded and
	 * the page stays blank.
	 */
	@Override
	protected void setupData() {
		tvDetial.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		Intent intent = getIntent();
		String result = intent.getStringExtra("SCAN_RESULT");
		if (!TextUtils.isEmpty(result)) {
			doLogMsg("扫码结果：" + result);
			ScanResoult res = null;
			// Text that is not valid JSON throws here; the dialog then closes the page.
			try {
				res = JSON.parseObject(result, ScanResoult.class);
			} catch (Exception e) {
				e.printStackTrace();
				final MessageDialog dialog = new MessageDialog(
						mContext,
						0);
				dialog.setViewInfoString(0,
						R.string.invalid_code, 0,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								finish();
							}
						});
				return;
			}
			// A null parse result is treated as an ordinary link: it is opened with ACTION_VIEW
			// and the format and intent URI are logged.
			if (res == null) {
				doShowToastLong("格式不正确");
				Uri url = Uri.parse(result);
				Intent it = new Intent(Intent.ACTION_VIEW, url);
				startActivity(it);
				String resoultFormat = intent
						.getStringExtra("SCAN_RESULT_FORMAT");
				String uri = intent.toUri(intent.getFlags());
				doLogMsg("扫码结果：" + result + "\n格式：" + resoultFormat + "\nuri："
						+ uri);
			} else {
				// payResoult must exist before initData, because handlerRule writes into it.
				payResoult = new BusinessPayResoultBean();
				businessCode = res.code;
				initData();
				etValue.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						String value = StaticMethod.getEdittextNumber(s);
						if (TextUtils.isEmpty(value)) {
							tvPayValue.setText("0");
							tvPrice.setText("原价¥0");
						} else {
							float inputValue = 0;
							try {
								inputValue = Float.parseFloat(value);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// Amounts over 1000 are cut to their first three characters; for
							// example "1500" becomes "150". That setText fires this watcher again,
							// and on that pass updataValue(150) runs.
							if (inputValue > 1000) {
								etValue.setText(value.subSequence(0, 3));
								// Moves the cursor to the end after the text is replaced.
								Selection.setSelection(etValue.getText(),
										etValue.getText().length());
							} else
								updataValue(inputValue);
						}
					}
				});
				// Shows cached balances until handlerRule replaces them.
				updataCache();
			}
		}
	}

	/**
	 * Fills the coin and ticket labels from the values that handlerRule cached earlier; empty
	 * cache entries leave the labels untouched.
	 */
	private void updataCache() {
		SaveCache save = new SaveCache(mContext);
		String account = save.getCache("cache_amount");
		if (!TextUtils.isEmpty(account))
			tvGoldValue.setText("钱币（剩余¥" + account + ")");
		String ticketAmopunt = save.getCache("cache_ticket_amount");
		if (!TextUtils.isEmpty(ticketAmopunt))
			tvTicketValue.setText("粮票：" + ticketAmopunt);
	}

	/**
	 * 刷新此时信息
	 * 
	 * @param inputValue
	 */
	private void updataValue(float inputValue) {
		// The discount applies only when neither coins nor tickets are checked and a third-party
		// pay type is chosen; only then are the original price and the discount label visible.
		boolean isDiscount = false;
		tvDisCount.setVisibility(View.INVISIBLE);
		tvPrice.setVisibility(View.INVISIBLE);
		if (isCheckTicket && !isCheckGold && ticketValue > 0)
			isDiscount = false;
		if (!isCheckTicket && !isCheckGold && account != null
				&& account.amount > 0)
			isDiscount = false;

		if (isCheckGold || isCheckTicket) {
			isDiscount = false;
		} else if (payType > 0) {
			isDiscount = true;
			tvDisCount.setVisibility(View.VISIBLE);
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setText("原价¥" + StaticMethod.getNumber(inputValue));
		} else
			isDiscount = false;
		doLogMsg("是否勾选了金币：" + isDiscount);
		// Example with cap 20 and discount 0.9: input 10 becomes 9, and input 50 becomes 50 - 20 +
		// 18 = 48.
		if (isDiscount) {
			// 折扣只作用于不超过 highDiscountAmount 的部分
			if(inputValue <= highDiscountAmount)
				inputValue = inputValue * discount;
			else{
				float sub = highDiscountAmount * discount;
				inputValue = inputValue - highDiscountAmount + sub;
			}
		}
		try {
			tvPayValue.setText(StaticMethod.getNumber(inputValue));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the merchant lookup and the promotional image request for businessCode.
	 */
	private void initData() {
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("merchantCode", businessCode));
		// 两个请求各用一份参数：签名按各自的路径加进参数表
		NetworkCore.doPost("pay/scanCodeConsume", new CopyOnWriteArrayList<NameValuePair>(params), handlerRule, 1,
				userInfo.id);
		NetworkCore.doPost("pay/consumeDiscountPic", params, handlerToast, 1,
				userInfo.id);
	}

	/**
	 * 确认支付金额
	 * 
	 * @param view
	 */
	public void scanCodeConfirm(View view) {
		// A missing code, empty text or an amount below 0.01 is refused before anything is sent.
		if (TextUtils.isEmpty(businessCode)) {
			doShowToastLong(R.string.business_error);
			return;
		}
		String value = etValue.getText().toString();
		if (TextUtils.isEmpty(value)) {
			doShowToastLong(R.string.input_right_value_hint);
			return;
		}
		// Text that is no number (such as a lone ".") counts as 0, which the check below refuses.
		float inputValue = 0;
		try {
			inputValue = Float.parseFloat(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The amount is recorded before validation, so a refused value stays in
		// payResoult.payValue.
		payResoult.payValue = inputValue;
		if (inputValue < 0.01F) {
			doShowToastLong(R.string.input_right_value_hint);
			return;
		}
		// The balance checks below need account, so payment waits for handlerRule.
		if (account == null) {
			doShowToastLong(R.string.user_data_notget);
			return;
		}
		// isCheck is true when the checked balances alone cover the amount. For example, with only
		// tickets checked, a ticket balance of 30 and an input of 25, the payment takes the
		// balance route.
		boolean isCheck = false;
		if (isCheckTicket && !isCheckGold && ticketValue >= inputValue)
			isCheck = true; //勾选粮票
		if (isCheckGold && !isCheckTicket && account.amount >= inputValue)
			isCheck = true; //勾选金币
		// Both balances are added as decimals built from their float strings, then compared as a
		// float. For example, coins 12.5 plus tickets 10 gives 22.5, which covers an input of 20.
		if (isCheckGold && isCheckTicket) { //勾选了粮票不够时，再勾选金币
			BigDecimal bigDecimal1 = new BigDecimal(Float.toString(account.amount));    
			BigDecimal bigDecimal2 = new BigDecimal(Float.toString(ticketValue));
			doLogMsg("bigDecimal1--" + bigDecimal1);
			doLogMsg("bigDecimal2--" + bigDecimal2);
			doLogMsg("bigDecimal1.add(bigDecimal2).floatValue()" + bigDecimal1.add(bigDecimal2).floatValue());
			if (bigDecimal1.add(bigDecimal2).floatValue() >= inputValue)
				isCheck = true;
		}

		LocationUtils local = new LocationUtils(mContext);

		params.clear();
		// zoneY carries the latitude and zoneX the longitude from LocationUtils.
		params.add(new BasicNameValuePair("zoneY", "" + local.getLat()));
		params.add(new BasicNameValuePair("zoneX", "" + local.getLng()));
		// The dialog opens before the request; the response handlers dismiss it, and the branch
		// with no pay type dismisses it itself.
		progress = new ProgressNetowrk(mContext, 0);
		params.add(new BasicNameValuePair("merchantCode", businessCode));
		// The ticket id goes with both routes whenever the ticket box is checked.
		if (ticketId != null && isCheckTicket)
			params.add(new BasicNameValuePair("ticketId", ticketId));
		if (isCheck) {
			// The amount sent is the text as typed, not the discounted figure in tvPayValue; the
			// flags tell the server which balances to use.
			params.add(new BasicNameValuePair("consumeAmount", value));
			params.add(new BasicNameValuePair("isCheckTicket", "" + isCheckTicket));
			params.add(new BasicNameValuePair("isCheckCoin", "" + isCheckGold));
			NetworkCore.doPost("pay/consumeByCoinAndTicket", params,
					handlerGold, 1, userInfo.id);
		} else {
			// When the balances do not cover the amount, a third-party pay type is required.
			if(payType == 0){
				doShowToastLong(R.string.select_one_pay_type);
				if(progress != null)
					progress.dismiss();
				return;
			}
			if (payType == 1)
				params.add(new BasicNameValuePair("payType", "alipay"));
			else
				params.add(new BasicNameValuePair("payType", "wxpay"));
			params.add(new BasicNameValuePair("payAmount", value));
			params.add(new BasicNameValuePair("isCheckTicket", "" + isCheckTicket));
			params.add(new BasicNameValuePair("isCheckCoin", "" + isCheckGold));
			NetworkCore.doPost("pay/consumeByThird", params, handlerPay, 2,
					userInfo.id);
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param payStr
	 */
	protected void wechatPay(String payStr) {
		// Reads the WeChat order fields and stores them in WXPayEntryActivity's statics before
		// PayWechat starts the payment, so the callback activity can identify the order.
		WxPayJsonBean wxPay = JSON.parseObject(payStr, WxPayJsonBean.class);
		if (wxPay != null) {
			AppRegister.wechat_app_id = wxPay.appid;
			WXPayEntryActivity.userId = "" + userInfo.id;
			WXPayEntryActivity.wechat_app_id = wxPay.appid;
			WXPayEntryActivity.sellerId = wxPay.partnerid;
			WXPayEntryActivity.orderNum = wxPay.out_trade_no;
			WXPayEntryActivity.totalFee = wxPay.total_fee;
			new PayWechat(mContext, wxPay);
		} else
			doLogMsg("微信支付失败：" + payStr);
	}

	/**
	 * PayTask.pay blocks until the user finishes, so it runs on a new thread, and the result
	 * returns to the main thread through payZifbHandler with what 1.
	 */
	private void payAlipay(final String order) {
		progress = new ProgressNetowrk(mContext, 0);
		// The worker dismisses its own dialog: the answer's handler may have put a new one in
		// progress by then.
		final ProgressNetowrk payProgress = progress;
		Thread payThread = new Thread() {
			public void run() {
				PayTask alipay = new PayTask(ScanCodeActivity.this);
				// 调用pay接口，获取支付结果
				String result = alipay.pay(order);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payZifbHandler.sendMessage(msg);
				payProgress.dismiss();
			}
		};

		payThread.start();
	}

	/**
	 * 钱币勾选
	 * 
	 * @param view
	 */
	public void onclickScanleCodeGoldLinear(View view) {
		// Without a positive coin balance the click does nothing, not even a refresh of the amount
		// due.
		if (account == null || account.amount <= 0)
			return;
		if (isCheckGold) {
			isCheckGold = false;
			ivCheckGold.setImageResource(R.drawable.icon_check_box);
		} else {
			isCheckGold = true;
			ivCheckGold.setImageResource(R.drawable.icon_check_box_checked);
		}
		onClick(view); // 行不在 onClick 的分支里，只刷新实付金额
	}

	/**
	 * 粮票勾选
	 * 
	 * @param view
	 */
	public void onclickScanleCodeTicketLinear(View view) {
		// Toggles the ticket box the same way as the icon case in onClick, then refreshes the
		// amount due.
		if (isCheckTicket) {
			isCheckTicket = false;
			ivCheckTicket.setImageResource(R.drawable.icon_check_box);
		} else {
			isCheckTicket = true;
			ivCheckTicket.setImageResource(R.drawable.icon_check_box_checked);
		}
		onClick(view); // 行不在 onClick 的分支里，只刷新实付金额
	}

	/**
	 * 微信支付勾选
	 * 
	 * @param view
	 */
	public void onclickWechatPayLinear(View view) {
		// The row always selects WeChat, whereas tapping the icon in onClick can clear the
		// selection back to 0.
		ivCheckAlipy.setImageResource(R.drawable.icon_radio);
		ivCheckWechat.setImageResource(R.drawable.icon_radio_select);
		payType = 2;
		onClick(view); // 行不在 onClick 的分支里，只刷新实付金额
	}

	/**
	 * 支付宝支付勾选
	 * 
	 * @param view
	 */
	public void onclickAlipayLinear(View view) {
		// The row always selects Alipay; clearing it is possible only through its icon.
		payType = 1;
		ivCheckAlipy.setImageResource(R.drawable.icon_radio_select);
		ivCheckWechat.setImageResource(R.drawable.icon_radio);
		onClick(view); // 行不在 onClick 的分支里，只刷新实付金额
	}

	@Override
	public void onClick(View v) {
		// The checkbox icons toggle their flags. The pay-type icons work as radio buttons that a
		// second tap clears back to 0, which removes the discount.
		switch (v.getId()) {
		case R.id.scan_code_ticket_check_iv:
			if (isCheckTicket) {
				isCheckTicket = false;
				ivCheckTicket.setImageResource(R.drawable.icon_check_box);
			} else {
				isCheckTicket = true;
				ivCheckTicket.setImageResource(R.drawable.icon_check_box_checked);
			}
			break;
		case R.id.scan_code_gold_check_linear_iv:
			if (isCheckGold) {
				isCheckGold = false;
				ivCheckGold.setImageResource(R.drawable.icon_check_box);
			} else {
				isCheckGold = true;
				ivCheckGold.setImageResource(R.drawable.icon_check_box_checked);
			}
			break;
		case R.id.scan_code_alipy_check_iv:
			if (payType == 1) {
				payType = 0;
				ivCheckAlipy.setImageResource(R.drawable.icon_radio);
			} else {
				payType =1;
				ivCheckAlipy.setImageResource(R.drawable.icon_radio_select);
				ivCheckWechat.setImageResource(R.drawable.icon_radio);
			}
			break;
		case R.id.scan_code_wechat_check_iv:
			if (payType == 2) {
				payType = 0;
				ivCheckWechat.setImageResource(R.drawable.icon_radio);
			} else {
				payType = 2;
				ivCheckAlipy.setImageResource(R.drawable.icon_radio);
				ivCheckWechat.setImageResource(R.drawable.icon_radio_select);
			}
			break;
		default:
			break;
		}

		// Empty or unparsable input counts as 0, so the amount due shows 0.
		float inputValue = 0;
		try {
			inputValue = Float.parseFloat(etValue.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		updataValue(inputValue);
	}

	/**
	 * Opens the discount rules page under Base_IP in a web view.
	 */
	public void onclickDiscountDetial(View v){
		ShowWebviewActivity.startWebViewActivity(mContext, Base_IP + "app/mobile/discountRules.html", "折扣详情");
	}
	
	/**
	 * Finishes the page saved in self and clears the reference, so a second call does nothing.
	 */
	public static void selfFinish() {
		if (self != null) {
			self.finish();
			self = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Allows dialogs again once the page is back in the foreground.
		isActivityRunning = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops handlers from showing dialogs while the page is in the background.
		isActivityRunning = false;
	}
}
