/*
 * Collects a location, help type, amount, recipient count and title for a relief ticket, checks
 * them against limits fetched from the server, and pays either from the account balance or through
 * Alipay or WeChat. Setup fills the address from the device location or by reverse-geocoding a
 * passed point, loads province and city lists from asset JSON, and requests the ticket rule. The
 * rule arrives in handlerAccount and must be present before onclickConfirmHelp will go on.
 * Confirming opens a PaySelectView whose choice posts either a coin payment answered by handler,
 * or a third-party order answered by handlerPay, which then starts the Alipay thread or the WeChat
 * flow. ticketInfo and params are shared across these steps, and the coin and Alipay paths end by
 * opening PayResoultActivity and calling selfFinish.
 */
package io.cloud.treatme.ui.ticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.AccountBean;
import io.cloud.treatme.bean.TicketInfo;
import io.cloud.treatme.bean.TicketRuleBean;
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.bean.json.CityJsonBean;
import io.cloud.treatme.bean.json.PayJsonBean;
import io.cloud.treatme.bean.json.PrivienceJsonBean;
import io.cloud.treatme.bean.json.TicketRuleJsonBean;
import io.cloud.treatme.bean.json.WxPayJsonBean;
import io.cloud.treatme.platform.AppRegister;
import io.cloud.treatme.platform.PayResult;
import io.cloud.treatme.platform.PayWechat;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.DoubleMessageDialog;
import io.cloud.treatme.ui.dialog.ItemSelectDialog;
import io.cloud.treatme.ui.user.detial.StaticInfo;
import io.cloud.treatme.ui.view.PaySelectView;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.AccountOperation;
import io.cloud.treatme.utils.CountTime;
import io.cloud.treatme.utils.DataBasesUtils;
import io.cloud.treatme.utils.LocationUtils;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;
import io.cloud.treatme.wxapi.WXPayEntryActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发放粮票/粮补
 */
public class TicketSelectActivity extends BaseActivity implements StaticInfo {
	/**
	 * Set from the launching Intent; when true the address comes from heart_point through reverse
	 * geocoding instead of the device location.
	 */
	private boolean is_heart = false;
	/**
	 * Point passed in the Intent; when not null it also replaces latlngEnd as the coordinates sent
	 * with the order.
	 */
	private LatLng heart_point;

	/**
	 * Used only to post the scroll-to-bottom runnable in handlerMethod.
	 */
	private Handler handlerMy = new Handler();
	private EditText etValue, etContent, etPersonNo;
	private TextView tvPrivince, tvCity, tvDetial, tvType, tvTypeName,tvTicketItem,tvTicketNotify;
	private TextView tvCountry;
	private ScrollView scrollView;
	/**
	 * Created in setupData; supplies the device province, city, address and coordinates used as
	 * defaults and as the geocoding fallback.
	 */
	private LocationUtils location;
	// 解析地理信息
	private OnGetGeoCoderResultListener addressLisenter = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed search or an empty formatted address leaves the address views unchanged and
			// only shows a toast.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				doShowToastLong(getResources().getString(R.string.unknow_address));
			} else {
				if (TextUtils.isEmpty(result.getAddress())) {
					doShowToastLong(getResources().getString(R.string.unknow_address));
				} else {
					// Prefers the structured parts of the result, with the detail text joined from
					// city, street and street number; if the detail is missing it falls back to
					// what LocationUtils reported.
					ReverseGeoCodeResult.AddressComponent component = result.getAddressDetail();
					if (component != null) {
						tvPrivince.setText(component.province);
						tvCity.setText(component.city);
						tvDetial.setText(String.format("%s%s%s", component.city, component.street, component.streetNumber));
					} else {
						tvPrivince.setText(location.getPrivince());
						tvCity.setText(location.getCity());
						tvDetial.setText(location.getAddress());
					}
				}
			}
		}

		// Forward geocoding is never requested here, so this callback has nothing to do.
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		}
	};
	/**
	 * Static, so it can be written outside this instance; onRestart applies it to the address
	 * views and clears it.
	 */
	public static ReverseGeoCodeResult.AddressComponent addressInfo = null;
	/**
	 * Coordinates sent as zoneY and zoneX with the order. Static, so it keeps its value across
	 * instances; setupData sets it from the device location when no heart point is used.
	 */
	public static LatLng latlngEnd = null;

	/**
	 * Limits from sysParam/findTicketRule. While null, onclickConfirmHelp offers to refetch
	 * instead of submitting, and checkTicketRule relies on it being set.
	 */
	private TicketRuleBean ticketRule=null;




	/**
	 * Receives the ticket rule response. A negative what means the request failed; otherwise the
	 * body is parsed into TicketRuleJsonBean, and on success it replaces the supplement defaults,
	 * saves the returned account info (later read as the coin balance) and redraws the limit
	 * notice.
	 */
	private Handler handlerAccount = new Handler() {
		public void handleMessage(android.os.Message msg) {
			doLogMsg("rule:" + msg.obj);
			// progress is only created by rule retries and payment steps, so it can be null here.
			if (progress != null) {
				progress.dismiss();
			}
			if (msg.what < 0) {
				doShowMesage("网络异常，请重试！",isActivityRunning);
			} else {
				// checkTokenTimeout gets the raw body first; when it returns true the response is
				// not parsed further.
				if (checkTokenTimeout(msg.obj)) {
					return;
				}

				TicketRuleJsonBean ruleJson = JSON.parseObject(msg.obj + "", TicketRuleJsonBean.class);
				if (ruleJson != null) {
					if (TextUtils.equals(ruleJson.status, "success")) {
						supplementMinAmount = ruleJson.params.supplementMinAmount;
						supplementCoefficient = ruleJson.params.supplementCoefficient;
						account.saveAccountInfo(ruleJson.params.ticketRuleVO.account);
						ticketRule=ruleJson.params.ticketRuleVO;
						updataRuleNitofy();
					} else {
						doShowMesage(ruleJson.msg,isActivityRunning);
					}

				}

			}
		};
	};


	/**
	 * Index into listPrivince of the selected province.
	 */
	private int tempPrivince = 0;
	private ArrayList<PrivienceJsonBean.Privience> listPrivince;
	/**
	 * Index into listAllCity, not listCurrentCity, of the chosen city; it stays -1 until the user
	 * picks a province or city, which makes the map picker start from the current or heart
	 * location.
	 */
	private int tempCityIndex = -1;
	private ArrayList<CityJsonBean.CityData> listAllCity;
	/**
	 * Names of the cities in the selected province, rebuilt by getCurrentCity and offered by the
	 * city picker.
	 */
	private ArrayList<String> listCurrentCity = null;

	/**
	 * Created in network before each rule request; stores and returns the account info used for
	 * the balance.
	 */
	private AccountOperation account;

	/**
	 * 取出所选省份下的城市列表
	 * @param stationIndex
	 */
	private void getCurrentCity(int stationIndex, boolean isChangeCity) {
		// Keeps the cities whose province_id equals the province's id, in file order. With
		// isChangeCity true, tempCityIndex becomes the listAllCity index of the first match, the
		// detail address is cleared and the first city is shown; with false only the list changes,
		// as during setup.
		listCurrentCity.clear();
		int lenCity = listAllCity.size();
		boolean isEnter = false;
		for (int j = 0; j < lenCity; j++) {
			if (listPrivince.get(stationIndex).id == listAllCity.get(j).province_id) {
				listCurrentCity.add(listAllCity.get(j).name);
				if (!isEnter && isChangeCity) {
					tempCityIndex = j;
					isEnter = true;
				}

			}
		}

		if (isChangeCity) {
			tvDetial.setText("");
			tvCity.setText(listCurrentCity.get(0));
		}

	}

	/**
	 * Parameters of the current payment call; a fresh list is assigned before each request instead
	 * of clearing the old one.
	 */
	private CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
	/**
	 * Handles the coin-balance payment response. On success the ticket is marked paid, the address
	 * text is copied in, the result screen opens and this activity finishes; otherwise the server
	 * message or a generic network message is shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progress != null) {
				progress.dismiss();
			}
			doLogMsg(msg.obj + "");
			if (msg.what < 0) {
				doShowMesage("网络异常，请重试！",isActivityRunning);
			} else {
				if (checkTokenTimeout(msg.obj)) {
					return;
				}

				BaseJsonBean base = JSON.parseObject(msg.obj + "", BaseJsonBean.class);
				if (base != null) {
					if (TextUtils.equals(base.status, "success")) {
						ticketInfo.isPaySuccess = true;
						ticketInfo.address = tvCity.getText().toString() + tvDetial.getText().toString();
						// 直接跳转到结果页
						PayResoultActivity.startActivityResoult(mContext, ticketInfo);

						selfFinish();
					} else {
						doShowMesage(base.msg,isActivityRunning);
					}

				} else {
					doShowMesage("网络异常，请重试！",isActivityRunning);
				}
			}

		};
	};

	/**
	 * Balance captured on confirm; 0 when no account info has been stored.
	 */
	private float cacheAmount = 0.00f;

	/**
	 * Shared order state: filled from the form on confirm, updated by the payment handlers and
	 * passed to the result screen and to WXPayEntryActivity.
	 */
	private TicketInfo ticketInfo = new TicketInfo();

	/**
	 * Makes only the touched field focusable and focuses it, then scrolls to the bottom. Returning
	 * false lets the EditText still process the touch normally.
	 */
	public View.OnTouchListener myTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.ticket_select_value_et:
				etContent.setFocusable(false);
				etPersonNo.setFocusable(false);
				etValue.setFocusable(true);
				etValue.setFocusableInTouchMode(true);
				etValue.requestFocus();
				doLogMsg("value的点击事件");

				break;
			case R.id.ticket_select_number_et:
				etValue.setFocusable(false);
				etContent.setFocusable(false);
				etPersonNo.setFocusable(true);
				etPersonNo.setFocusableInTouchMode(true);
				etPersonNo.requestFocus();
				doLogMsg("number的点击事件");

				break;
			case R.id.ticket_select_content_et:
				etValue.setFocusable(false);
				etPersonNo.setFocusable(false);
				etContent.setFocusable(true);
				etContent.requestFocus();
				etContent.setFocusableInTouchMode(true);
				doLogMsg("content的点击事件");

				break;
			default:

				break;
			}
			handlerMethod();
			return false;
		}
	};
	/**
	 * Receives the Alipay result that AlipayThread posts with what 1. Status 9000 and 8000 both
	 * continue: the result is reported to pay/reliefByThirdCallback, whose reply is only logged,
	 * and the result screen opens with isPaySuccess true only for 9000. Any other status shows a
	 * failure message and stays on this screen.
	 */
	private Handler payZifbHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				// 支付宝
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((String) msg.obj);
				LogUtils.logPay("pay-resoult:" + payResult.toString());
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				String memo = payResult.getMemo();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					doShowToastLong("支付成功");
					ticketInfo.isPaySuccess = true;
				} else {
					ticketInfo.isPaySuccess = false;
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {

						doShowToastLong("支付结果确认中");
					} else {
						doShowMesage("支付失败",isActivityRunning);
						return;
					}
				}
				// 支付回调
				params = new CopyOnWriteArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("resultStatus", resultStatus));
				params.add(new BasicNameValuePair("memo", memo));
				params.add(new BasicNameValuePair("result", resultInfo));
				params.add(new BasicNameValuePair("payType", "alipay")); // 支付宝支付传值

				NetworkCore.doPost("pay/reliefByThirdCallback", TicketSelectActivity.this.params, new Handler() {
					public void handleMessage(android.os.Message msg) {
						doLogMsg("支付回调：" + msg.obj);

					};
				}, 1, userInfo.id);
				ticketInfo.address = tvCity.getText().toString() + tvDetial.getText().toString();
				// 直接跳转到结果页
				PayResoultActivity.startActivityResoult(mContext, ticketInfo);

				selfFinish();
			}
				break;
			default:
				break;
			}
		};
	};

	
	
	

	// 等比设置数值
	private float supplementMinAmount = 0.1f;
	/**
	 * Defaults until the rule response replaces them: supplementMinAmount is the smallest allowed
	 * average per person for types above 2, and both divide the total in the watcher below to
	 * suggest a count.
	 */
	private float supplementCoefficient = 4;
	/**
	 * Attached to etValue. For ticketType above 2 it suggests a recipient count as (int)(amount /
	 * supplementMinAmount / supplementCoefficient); with the defaults 0.1 and 4, an amount of 8
	 * gives 80, then 20. With a rule loaded, a count under supplementMin is set to 1 and one over
	 * supplementMax becomes supplementMax. Text that is not a number leaves the count unchanged.
	 */
	private TextWatcher myTextWatcherPersonNum = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			StaticMethod.getEdittextNumber(s);
			if (ticketInfo.ticketType > 2) {
				try {
					float value = Float.parseFloat(s.toString());
					doLogMsg("金额：" + value + "," + (value / supplementMinAmount) + "," + supplementCoefficient);
					int no = (int) (value / supplementMinAmount / supplementCoefficient);
					if(ticketRule!=null){
						if(no<ticketRule.supplementMin){
							no= 1;
						}
						if(no>ticketRule.supplementMax){
							no=ticketRule.supplementMax;
						}
					}
					
					etPersonNo.setText(no + "");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}

		}
	};
	/**
	 * The live instance, set in setupUi, so the static selfFinish can finish it.
	 */
	private static TicketSelectActivity self = null;

	/**
	 * True between onResume and onPause; passed to every doShowMesage call in this class.
	 */
	private boolean isActivityRunning=true;
	
	/**
	 * 系统参数已经返回
	 */
	private void updataRuleNitofy(){
		// Shows the ticket limits by default and the supplement limits only when ticketType is
		// exactly 3; does nothing until the rule has arrived. Called when the rule arrives and
		// after each type change.
		if(ticketRule!=null){
			tvTicketNotify.setText("限额说明：粮票受惠人数为"+ticketRule.foodMin+"~"+ticketRule.foodMax+"人，单个金额为"+ticketRule.foodLow+"~"+ticketRule.foodHigh+"元");
			if(ticketInfo!=null&&ticketInfo.ticketType==3){
				tvTicketNotify.setText("限额说明：粮补受惠人数为"+ticketRule.supplementMin+"~"+ticketRule.supplementMax+"人，总金额为"+ticketRule.supplementLow+"~"+ticketRule.supplementHigh+"元");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the parsed asset lists when the activity is destroyed.
		if (listAllCity != null) {
			listAllCity = null;
		}
		if (listPrivince != null) {
			listPrivince = null;
		}
	}

	/**
	 * Finishes the registered instance at most once, then clears the reference; called after the
	 * coin and Alipay success paths.
	 */
	public static void selfFinish() {
		if (self != null) {
			self.finish();
			self = null;
		}
	}

	/**
	 * Posts an empty parameter list to fetch the ticket rule, answered by handlerAccount. A new
	 * AccountOperation is made first so that handler can save the returned account.
	 */
	private void network() {
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		account = new AccountOperation(mContext, userInfo.id);
		NetworkCore.doPost("sysParam/findTicketRule", params, handlerAccount, 1, userInfo.id);
	}

	public void onResume() {
		super.onResume();
		isActivityRunning=true;
	}


	public void onPause() {
		super.onPause();
		isActivityRunning=false;
	}
	
	@Override
	protected void setupData() {
		// Cleared so onclickConfirmHelp blocks until this setup's rule request succeeds.
		ticketRule=null;
		location = new LocationUtils(mContext);
		tvCountry.setText(countryArray[0]);
		// Without a heart point the address and latlngEnd come straight from LocationUtils; with
		// one, reverse geocoding fills the views later through addressLisenter and latlngEnd is
		// left as is, because onclickConfirmHelp uses heart_point instead.
		if (!is_heart) {
			// 准备获取当前城市数据
			tvPrivince.setText(location.getPrivince());
			tvCity.setText(location.getCity());
			tvDetial.setText(location.getAddress());
			latlngEnd = new LatLng(location.getLat(), location.getLng());
		} else {
			if (heart_point != null) {
				// 通过百度api 获取当前坐标的地址信息
				GeoCoder geoCoder = GeoCoder.newInstance();
				geoCoder.setOnGetGeoCodeResultListener(addressLisenter);
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(heart_point));
			}
		}

		// initArrayData needs location already created, since it looks up the device province.
		CountTime.countStart("加载json");
		initArrayData();
		CountTime.countEnd("加载json");

		network();

	}

	/**
	 * Reads the flag and point under the keys written by startTicketSelectActivity; without extras
	 * both keep their defaults.
	 */
	public void getIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			is_heart = bundle.getBoolean("isHeart");
			heart_point = bundle.getParcelable("LatLng");

		}
	}

	/**
	 * The point may be null; setupData then skips geocoding even when isHeart is true.
	 */
	public static void startTicketSelectActivity(Context context, boolean isHeart, LatLng point) {
		Intent intent = new Intent(context, TicketSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("LatLng", point);
		bundle.putBoolean("isHeart", isHeart);
		intent.putExtras(bundle);
		context.startActivity(intent);

	}

	/**
	 * Any choice other than the first country is refused by isSuport, which restores the first
	 * entry.
	 */
	public void onclickCountryLinear(View v) {
		ItemSelectDialog item = new ItemSelectDialog(mContext, 0);
		item.setViewData(R.string.select_help_country, countryArray, new ItemSelectDialog.SelectStrListener() {
			public void selectStr(String str) {
				if (!isSuport(str)) {
					return;
				}
				tvCountry.setText(str);
			}
		}, 1);
	}

	/**
	 * Province names are built in listPrivince order, so the index found for the chosen name is
	 * also its listPrivince index; choosing one refreshes the city list and shows its first city.
	 */
	public void onclickPrivinceLinear(View v) {
		if (!isSuport(tvCountry.getText().toString())) {
			return;
		}
		if (listPrivince != null) {
			int size = listPrivince.size();
			final String[] array = new String[size];
			for (int j = 0; j < size; j++) {
				array[j] = listPrivince.get(j).name;
			}
			ItemSelectDialog diaog = new ItemSelectDialog(mContext, 0);
			final ItemSelectDialog diaogFinale = diaog;
			diaog.setViewData(0, array, new ItemSelectDialog.SelectStrListener() {
				public void selectStr(String str) {
					tempPrivince = StaticMethod.getIndexArray(array, str);
					tvPrivince.setText(str);
					getCurrentCity(tempPrivince, true);
					diaogFinale.dismiss();
				}
			});
		}
	}

	/**
	 * Offers the cities of the current province; the choice is mapped back to its listAllCity
	 * index by name so the map picker can start from that city's coordinates.
	 */
	public void onclickCityLinear(View v) {
		if (!isSuport(tvCountry.getText().toString())) {
			return;
		}
		if (listAllCity != null) {
			int size = listCurrentCity.size();
			final String[] array = new String[size];
			for (int j = 0; j < size; j++) {
				array[j] = listCurrentCity.get(j);
			}
			ItemSelectDialog diaog = new ItemSelectDialog(mContext, 0);
			final ItemSelectDialog diaogFinale = diaog;
			diaog.setViewData(0, array, new ItemSelectDialog.SelectStrListener() {
				public void selectStr(String str) {
					tempCityIndex = getCItyIndexArray(listAllCity, str);
					tvCity.setText(str);
					diaogFinale.dismiss();
				}
			});
		}
	}

	/**
	 * 按名称查找城市在列表中的位置，找不到时返回0
	 * @param list
	 * @param str
	 * @return
	 */
	protected int getCItyIndexArray(ArrayList<CityJsonBean.CityData> list, String str) {
		// The first exact-name match wins, so two cities with the same name resolve to the earlier
		// one; a null list also gives 0.
		if (list != null) {
			int size = list.size();
			for (int j = 0; j < size; j++) {
				if (list.get(j).name.equals(str)) {
					return j;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Clearing addressInfo means onRestart only applies an address set after this launch. With no
	 * city chosen, the map starts at the heart point with the shown city name, or at the device
	 * location, with true as the last argument; after a city choice it starts at that city's
	 * stored coordinates with false.
	 */
	public void onclickDetialAddressLinear(View v) {
		if(!isSuport(tvCountry.getText().toString())){
			return;
		}
		addressInfo = null;

		if (tempCityIndex < 0) {
			if (is_heart) {
				MapSelectPonitActivity.startMapPoint(mContext, heart_point.longitude, heart_point.latitude, tvCity.getText().toString().trim(), true);
			} else {
				MapSelectPonitActivity.startMapPoint(mContext, location.getLng(), location.getLat(), location.getCity(), true);
			}
		} else {
			doLogMsg("" + listAllCity.get(tempCityIndex).name);

			MapSelectPonitActivity.startMapPoint(mContext, listAllCity.get(tempCityIndex).longitude, listAllCity.get(tempCityIndex).latitude, listAllCity.get(tempCityIndex).name, false);
		}

	}

	/**
	 * 选择帮助类型
	 * 
	 * @param v
	 */
	public void onclickHelpType(View v) {
		// ticketType is the chosen index plus 2, so the first entry gives 2 and the second 3.
		// Types up to 2 label the amount per person, higher types label it as a total; the notice
		// is redrawn for the new type.
		ItemSelectDialog diaog = new ItemSelectDialog(mContext, 0);
		diaog.setViewData(R.string.help_type, ticketArray, new ItemSelectDialog.SelectStrListener() {
			public void selectStr(String str) {
				ticketInfo.ticketType = StaticMethod.getIndexArray(ticketArray, str) + 2;
				tvType.setText(str);
				tvTicketItem.setText(str);
				doLogMsg("类型：" + ticketInfo.ticketType);
				if (ticketInfo.ticketType <= 2) {
					tvTypeName.setText(R.string.simple_value_);
				} else {
					tvTypeName.setText(R.string.total_value_);
				}
				//刷新一下数据
				updataRuleNitofy();
			}
		}, 2);
	}

	/**
	 * Spinner for rule retries and payment requests; dismissed by the response handlers.
	 */
	private ProgressNetowrk progress;

	/**
	 * Checks run in order: rule loaded, type set, coordinates known, count and amount present,
	 * amount parses, limits met, title present, and for totals the average per person. Each
	 * failure shows a message and returns before any payment choice is shown.
	 */
	public void onclickConfirmHelp(View v) {
		if(ticketRule==null){
			DoubleMessageDialog dialog = new DoubleMessageDialog(mContext, 0);
			dialog.setViewInfoString(0,getResources().getString(R.string.ticket_rule_unknown), 0, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					// Retry refetches the rule with a spinner that handlerAccount dismisses.
					progress = new ProgressNetowrk(mContext, 0);
					network();
					
				}
			});
			return;
		}
		
		params = new CopyOnWriteArrayList<NameValuePair>();
		ticketInfo.address = tvCity.getText().toString() + tvDetial.getText().toString();
		if (ticketInfo.ticketType <= 0) {
			doShowToastLong(getResources().getString(R.string.help_type_hint));
			return;
		}
		// A heart point takes precedence over the location stored in setupData.
		if (heart_point != null) {
			latlngEnd = heart_point;
		}
		if (latlngEnd == null) {
			doShowToastLong(getResources().getString(R.string.unknow_poiont_retry));
			return;
		}

		String number = etPersonNo.getText().toString();
		if (TextUtils.isEmpty(number)) {
			doShowToastLong(R.string.input_count_hint);
			return;
		}
		String value = etValue.getText().toString();
		if (TextUtils.isEmpty(value)) {
			doShowToastLong(R.string.input_value_hint);
			return;
		}

		// A count that does not parse keeps whatever reliefNumber held before; only an amount
		// parse failure stops here.
		try {
			ticketInfo.reliefNumber = Integer.parseInt(number);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		try {
			ticketInfo.reliefAmount = Float.parseFloat(value);
			// Rounds to cents: 3.456 becomes 345.6, rounds to 346 and is stored as 3.46.
			long num =Math.round(ticketInfo.reliefAmount*100);
			ticketInfo.reliefAmount=num/100f;
		} catch (NumberFormatException e) {
			e.printStackTrace();

			doShowToastLong(R.string.input_right_value_hint);
			return;
		}		
				
		//检查粮票补票限额
		if(!checkTicketRule(ticketInfo.reliefAmount,ticketInfo.reliefNumber)){
			return;
		}		
		
		if (TextUtils.isEmpty(etContent.getText().toString())) {
			doShowToastLong(R.string.help_them_hint);
			return;
		}
		// For types up to 2 the amount is per person, so the charge is amount times count, e.g.
		// 2.5 for 4 people is 10. Otherwise the amount is the total and must average at least
		// supplementMinAmount: 1 over 20 people is 0.05, rejected under the default 0.1.
		float totalValue = 0;
		if (ticketInfo.ticketType <= 2) {
			totalValue = ticketInfo.reliefAmount * ticketInfo.reliefNumber;
		} else {
			totalValue = ticketInfo.reliefAmount;
			if ( totalValue/ ticketInfo.reliefNumber < supplementMinAmount) {
				doShowToastLong("平均每人的受惠金额不能小于"+supplementMinAmount);
				return;
			}

		}
		
		
		// Balance comes from the account info saved by the last rule response.
		AccountBean accountInfo =account.getAccountInfo();
		if(accountInfo==null){
			cacheAmount = 0;
		}else{
			cacheAmount = accountInfo.amount;
		}
		
		PaySelectView select = new PaySelectView(mContext, 0);
		final PaySelectView viewFincial = select;
		// The listener runs when the user confirms a payment choice; it rebuilds params from
		// ticketInfo and latlngEnd at that moment.
		select.setViewSring(totalValue, cacheAmount, new PaySelectView.PaySelectListener() {

			@Override
			public void paySelectResoult(boolean isSelectAlipy, boolean isSelectWechat, boolean isCheckGold) {

				params = new CopyOnWriteArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("zoneY", latlngEnd.latitude + ""));
				params.add(new BasicNameValuePair("zoneX", latlngEnd.longitude + ""));
				params.add(new BasicNameValuePair("reliefNumber", ticketInfo.reliefNumber + ""));
				params.add(new BasicNameValuePair("reliefAmount", ticketInfo.reliefAmount + ""));
				params.add(new BasicNameValuePair("ticketType", ticketInfo.ticketType + ""));

				ticketInfo.ticketTitle = etContent.getText().toString();
				ticketInfo.date = new Date();

				params.add(new BasicNameValuePair("ticketTitle", ticketInfo.ticketTitle));
				params.add(new BasicNameValuePair("isCheckCoin", isCheckGold + "")); // 是否选中

				// Balance payment is used only when the coin option is checked and the balance
				// covers the full charge; otherwise a third-party method is required even with
				// coins checked, and isCheckCoin is still sent.
				boolean isSlef = false;
				if (isCheckGold) {
					if (ticketInfo.ticketType <= 2) {
						// The per-person charge is multiplied as decimals built from the float
						// strings, e.g. "0.1" times "3.0" gives exactly 0.30 before the comparison
						// with the balance.
						BigDecimal b1=new BigDecimal(Float.toString(ticketInfo.reliefAmount));
						BigDecimal b2=new BigDecimal(Float.toString(ticketInfo.reliefNumber));
						b1.multiply(b2);
						doLogMsg("bigDecimalAmount=" + b1);
						doLogMsg("bigDecimalNumber=" + b2);
						doLogMsg("bigDecimalAmount.multiply(bigDecimalNumber)=" + b1.multiply(b2));
						if (cacheAmount >= b1.multiply(b2).floatValue()) {
							isSlef = true;
						} else {
							isSlef = false;
						}
					} else {
						if (cacheAmount >= ticketInfo.reliefAmount) {
							isSlef = true;
						} else {
							isSlef = false;
						}
					}
				}
				// Coin payment is answered by handler; the payment view closes once the request is
				// posted.
				if (isSlef) {
					// 余额足够，调用余额支付接口
					NetworkCore.doPost("pay/reliefByCoin", TicketSelectActivity.this.params, handler, 1, userInfo.id);
					progress = new ProgressNetowrk(mContext, 0);
					viewFincial.dismiss();
				} else {
					doLogMsg("-----cacheAmount=" + cacheAmount + "ticketInfo.reliefAmount=" + ticketInfo.reliefAmount);
					if (isSelectAlipy || isSelectWechat) {
						// 调取第三方支付接口
						if (isSelectAlipy) {
							params.add(new BasicNameValuePair("payType", "alipay"));
							ticketInfo.payType = "alipay";
						} else {
							params.add(new BasicNameValuePair("payType", "wxpay"));
							ticketInfo.payType = "wxpay";
							WXPayEntryActivity.ticketInfo = ticketInfo;
						}

						// The reply carries the order string that handlerPay passes to the chosen
						// payment SDK.
						NetworkCore.doPost("pay/reliefByThird", TicketSelectActivity.this.params, handlerPay, 1, userInfo.id);
						progress = new ProgressNetowrk(mContext, 0);
						viewFincial.dismiss();
					} else {
						doShowToastLong("请选择第三方支付方式！");
						return;
					}
				}

			}
		});
	}

	/**
	 * 检查粮票补票限额
	 * @param reliefAmount
	 * @param reliefNumber
	 * @return
	 */
	private boolean checkTicketRule(float reliefAmount, int reliefNumber) {
		// Both bounds are inclusive, so a value equal to a limit passes. Amount is checked before
		// count and only the first violation is reported. Callers must ensure ticketRule is not
		// null.
		boolean result=false;
		if(ticketInfo.ticketType <= 2){
			if(reliefAmount>ticketRule.foodHigh||reliefAmount<ticketRule.foodLow){
				doShowMesage("粮票最大金额："+ticketRule.foodHigh+"，最小金额:"+ticketRule.foodLow,isActivityRunning);
				return result;
			}	
			if(reliefNumber>ticketRule.foodMax ||reliefNumber<ticketRule.foodMin){
				doShowMesage("粮票最大人数："+ticketRule.foodMax +"，最小人数:"+ticketRule.foodMin,isActivityRunning);
				return result;
			}	
		}else{
			if(reliefAmount>ticketRule.supplementHigh||reliefAmount<ticketRule.supplementLow){
				doShowMesage("粮补最大金额："+ticketRule.supplementHigh+"，最小金额:"+ticketRule.supplementLow,isActivityRunning);
				return result;
			}	
			if(reliefNumber>ticketRule.supplementMax ||reliefNumber<ticketRule.supplementMin){
				doShowMesage("粮补最大人数："+ticketRule.supplementMax +"，最小人数:"+ticketRule.supplementMin,isActivityRunning);
				return result;
			}	
			
		}
		return true;
	}

	/**
	 * Handles pay/reliefByThird; here a positive what means the request succeeded. A successful
	 * body must carry a non-empty payStr, which is routed by the payType stored on confirm either
	 * to Alipay or, after flagging WXPayEntryActivity for a ticket payment, to WeChat.
	 */
	private Handler handlerPay = new Handler() {
		public void handleMessage(android.os.Message msg) {
			doLogMsg("支付详细信息：" + msg.obj);

			if (progress != null) {
				progress.dismiss();
			}
			if (msg.what > 0) {
				if (checkTokenTimeout(msg.obj)) {
					return;
				}

				PayJsonBean pay = JSON.parseObject(msg.obj + "", PayJsonBean.class);
				if (pay != null) {
					if (TextUtils.equals(pay.status, "success")) {
						String payInfo = pay.params.payStr;
						if (!TextUtils.isEmpty(payInfo)) {
							if (ticketInfo.payType.equals("alipay")) {
								payAlipay(payInfo);
							} else {
								// 微信支付
								WXPayEntryActivity.isPayTicket = true;
								WXPayEntryActivity.ticketInfo = ticketInfo;
								wechatPay(pay.params.payStr);
							}

						} else {
							doShowToastLong("网络异常，请重试！");
						}

					} else {
						doShowMesage(pay.msg,isActivityRunning);
					}

				}

			} else {
				doShowToastLong("网络异常，请重试！");
			}
		}
	};

	/**
	 * 支付宝支付
	 * 
	 * @param order
	 */
	private void payAlipay(final String order) {
		// Shows a spinner and runs the Alipay call on a worker thread; AlipayThread dismisses it
		// and reports back through payZifbHandler.
		progress = new ProgressNetowrk(mContext, 0);

		final String orderInfo = order; // 订单信息

		AlipayThread payThread = new AlipayThread(orderInfo);
		payThread.start();

	}

	/**
	 * Calls PayTask.pay, which returns only once the Alipay flow ends, and posts the raw result
	 * string to the main thread as what 1.
	 */
	private class AlipayThread extends Thread {
		private String order;

		public AlipayThread(String finalOrderInfo) {
			this.order = finalOrderInfo;
		}

		@SuppressWarnings("unused")
		public void run() {

			PayTask alipay = new PayTask(TicketSelectActivity.this);
			String result = alipay.pay(order);

			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			payZifbHandler.sendMessage(msg);
			if (progress != null) {
				progress.dismiss();
			}
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param payStr
	 */
	protected void wechatPay(String payStr) {
		// 解析数据
		WxPayJsonBean param = JSON.parseObject(payStr, WxPayJsonBean.class);
		// payStr is itself JSON; its appid, partner id, trade number and fee are stored in static
		// fields of AppRegister and WXPayEntryActivity before PayWechat is created with the same
		// bean. A string that does not parse is only logged.
		if (param != null) {
			AppRegister.wechat_app_id = param.appid;
			WXPayEntryActivity.userId = userInfo.id + "";
			WXPayEntryActivity.wechat_app_id = param.appid;
			WXPayEntryActivity.sellerId = param.partnerid;
			WXPayEntryActivity.orderNum = param.out_trade_no;
			WXPayEntryActivity.totalFee = param.total_fee;
			// 注册微信支付
			new PayWechat(mContext, param);
		} else {
			doLogMsg("微信支付失败：" + payStr);
		}

	}

	/**
	 * Parses the city and province asset files, then picks the device province by name and fills
	 * listCurrentCity without touching the views.
	 */
	private void initArrayData() {
		CityJsonBean city = DataBasesUtils.getAssetsObj(mContext, "t_city.json", CityJsonBean.class);
		if (city != null) {
			listAllCity = city.RECORDS;
		}
		PrivienceJsonBean privince = DataBasesUtils.getAssetsObj(mContext, "t_province.json", PrivienceJsonBean.class);
		if (privince != null) {
			listPrivince = privince.RECORDS;
		}

		listCurrentCity = new ArrayList<String>();
		int size = listPrivince.size();
		String[] array = new String[size];
		for (int j = 0; j < size; j++) {
			array[j] = listPrivince.get(j).name;
		}
		// The name array is built in listPrivince order, so the returned index can be used
		// directly with listPrivince.
		tempPrivince = StaticMethod.getIndexArray(array, location.getPrivince());
		getCurrentCity(tempPrivince, false);

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Applies an address left in the static field once, so a later screen does not show it.
		if (addressInfo != null) {
			tvPrivince.setText(addressInfo.province);
			tvCity.setText(addressInfo.city);
			tvDetial.setText(addressInfo.district + addressInfo.street + addressInfo.streetNumber);
			addressInfo = null;
		}
	}

	/**
	 * Posting defers the scroll to a later turn of the main looper, after the touch handling that
	 * called it.
	 */
	public void handlerMethod() {
		handlerMy.post(new Runnable() {
			public void run() {
				doLogMsg("滚动到底部");
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

	}

	/**
	 * 检查是否为支持的国家，不支持时恢复为默认国家
	 * @param str
	 * @return
	 */
	private boolean isSuport(String str) {
		// Empty text counts as supported and is reset to the first country; any other value but
		// the first country shows a toast, resets the view and returns false.
		boolean isSuport=true;
		if (TextUtils.isEmpty(str)) {
			tvCountry.setText(countryArray[0]);
			
		} else if (!TextUtils.equals(str, countryArray[0])) {

			doShowToastLong(getResources().getString(R.string.unknow_country));
			tvCountry.setText(countryArray[0]);
			isSuport= false;
		}
		return isSuport;
	}

	@Override
	protected void setupUi() {
		// Fills is_heart and heart_point, which setupData reads.
		getIntentData();
		setContentView(R.layout.activity_ticket_select);
		doSetTitle(R.id.ticket_select_title_tv, R.string.xian_heart);
		scrollView = (ScrollView) findViewById(R.id.ticket_scroll_view);
		tvCountry = (TextView) findViewById(R.id.ticket_select_country_tv);
		tvCity = (TextView) findViewById(R.id.ticket_select_city_tv);
		tvPrivince = (TextView) findViewById(R.id.ticket_select_privince_tv);
		tvDetial = (TextView) findViewById(R.id.ticket_select_address_tv);
		etPersonNo = (EditText) findViewById(R.id.ticket_select_number_et);
		etValue = (EditText) findViewById(R.id.ticket_select_value_et);
		etContent = (EditText) findViewById(R.id.ticket_select_content_et);
		tvType = (TextView) findViewById(R.id.ticket_select_type_tv);
		tvTypeName = (TextView) findViewById(R.id.ticket_select_type_naem_tv);
		tvTicketItem = (TextView) findViewById(R.id.ticket_select_ticket_title_tv);
		tvTicketNotify = (TextView) findViewById(R.id.ticket_select_nitofy_tv);
		// Registered so selfFinish can close this screen from the payment callbacks.
		self = this;

		etValue.setOnTouchListener(myTouchListener);
		etContent.setOnTouchListener(myTouchListener);
		etPersonNo.setOnTouchListener(myTouchListener);

		// Each of these focus listeners moves the cursor to the end of its field.
		etPersonNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Selection.setSelection(etPersonNo.getText(), etPersonNo.getText().toString().length());
				}
			}
		});

		etValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Selection.setSelection(etValue.getText(), etValue.getText().toString().length());
				}
			}
		});

		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Selection.setSelection(etContent.getText(), etContent.getText().toString().length());
				}
			}
		});

		// A random preset title keeps the required title field filled unless the user clears it.
		String[] array = { "敬老慈少", "发放票卷", "真我本色" };
		Random rd = new Random();
		etContent.setText(array[rd.nextInt(array.length)]);// 初始化焦点
		etValue.requestFocus();
		StaticMethod.closeKeyboard(mContext, etValue);// 关闭键盘
		tvType.setText("粮票");
		// Default type 2 matches the preset label and uses per-person amounts until another type
		// is chosen.
		ticketInfo.ticketType = 2;

		etValue.addTextChangedListener(myTextWatcherPersonNum);

	}

}
