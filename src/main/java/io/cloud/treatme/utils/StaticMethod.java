/*
 * Stateless helpers the UI calls for display formatting, input checks and small tasks. They format
 * dates through shared SimpleDateFormat instances, turn distances and discounts into short labels,
 * check phone numbers and invite codes, control the soft keyboard, and install an APK. They also
 * add device-info request parameters and build request signatures. No method depends on a prior
 * call to another; only getDistance and getDistance2 share getNumber.
 */
package io.cloud.treatme.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TokenBean;
import io.cloud.treatme.platform.aes.EncodeUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StaticMethod {
	/**
	 * These formatters use the device's default locale and time zone and are shared by all
	 * callers.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static SimpleDateFormat formatMMHH = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat dataMonth = new SimpleDateFormat("MM月dd日");
	private static SimpleDateFormat formatYYMMDD = new SimpleDateFormat("yyyy年MM月dd日");

	private static String[] levelArray = new String[] { "路人甲", "屌丝", "白领", "蓝领", "爱心人士", "爱心大使", "低调土豪", "土豪",
			"超级土豪", "中国首富", "亚洲首富", "世界首富", "玉皇大帝" };

	public static int getTypePointIcon(int type) {
		int icon;
		switch (type) {
		case 1:
			icon = R.drawable.icon_point_cloth;
			break;
		case 2:
			icon = R.drawable.icon_point_dates;
			break;
		case 3:
			icon = R.drawable.icon_point_discount;
			break;
		case 4:
			icon = R.drawable.icon_point_flight;
			break;
		case 5:
			icon = R.drawable.icon_point_food;
			break;
		case 6:
			icon = R.drawable.icon_point_taxi;
			break;
		case 7:
			icon = R.drawable.icon_point_accomodation;
			break;
		default:
			icon = R.drawable.icon_point_accomodation;
			break;
		}
		return icon;
	}

	public static String getTimeYYMMDD_HHMMSS(long longTime) {
		return format.format(new Date(longTime));
	}

	/**
	 * 获得等级
	 */
	public static String getLevelStr(int intLevel) {
		// Levels 0 to 12 index the array directly; 13 or more give the last title.
		return intLevel < levelArray.length ? levelArray[intLevel] : "玉皇大帝";
	}

	/**
	 * 唤醒键盘
	 */
	public static void openKeyboard(final EditText et) {
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		// Showing the keyboard is delayed 400 ms after focus is requested and runs on the Timer's
		// background thread, not the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, 0);
				timer.cancel(); // its one task is done: the timer's thread ends
			}
		}, 400);
	}

	/**
	 * 关闭键盘
	 */
	public static void closeKeyboard(Context context, EditText et) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * 获得当前的时间
	 */
	public static CharSequence getDateMMDDHHmm(Date dateCreate) {
		// A null date formats the current time instead.
		if (dateCreate == null) {
			return formatMMHH.format(new Date());
		} else {
			return formatMMHH.format(dateCreate);
		}
	}

	/**
	 * 获得月和日月,不带年份
	 */
	public static String getMonthDate(Date date) {
		if (date != null) {
			return dataMonth.format(date);
		} else {
			return "";
		}
	}

	/**
	 * 是否是正确的手机号码
	 */
	public static boolean isRightPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			// matches() needs the whole string to fit: "1" plus ten digits, so "13812345678"
			// passes and "+8613812345678" fails.
			return phone.matches("^1[0-9]{10}");
		}
	}

	/**
	 * 是否是正确的验证码
	 */
	public static boolean isRightInvite(String inviteCode) {
		if (TextUtils.isEmpty(inviteCode)) {
			// An empty code counts as valid, so the field may be left blank; a given code must be
			// exactly six ASCII letters or digits.
			return true;
		} else {
			return inviteCode.matches("[a-zA-Z0-9]{6}");
		}
	}

	/**
	 * 获得日期格式，有年有天
	 */
	public static CharSequence getDateYYMMDD(Date date) {
		if (date == null) {
			return "1995年01月01日";
		} else {
			return formatYYMMDD.format(date);
		}
	}

	/**
	 * @param typeArray
	 * @param Type
	 * @Description 获取array中值的index
	 */
	public static int getIndexArray(String[] typeArray, String Type) {
		// A value not found also returns 0, the same as a match at index 0: with {"a","b"}, both
		// "a" and "c" give 0.
		int result = 0;
		for (int i = 0; i < typeArray.length; i++) {
			if (typeArray[i].equals(Type)) {
				return i;
			}
		}
		return result;
	}

	/**
	 * @param typeArray
	 * @param Type
	 * @Description 获取array中值的index
	 */
	public static int getIndexArray(int[] typeArray, int Type) {
		int result = 0;
		for (int i = 0; i < typeArray.length; i++) {
			if (typeArray[i] == Type) {
				return i;
			}
		}
		return result;
	}

	public static void installApk(File fileInstall, Context context) {

		Intent intent = new Intent();

		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
		// installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(fileInstall), "application/vnd.android.package-archive");

		context.startActivity(intent);

	}

	/**
	 * 保留两位
	 */
	public static String getNumber(double distance) {
		// new BigDecimal(double) takes the exact binary value, then rounds half up to two places;
		// doubleValue drops trailing zeros, so 1.5 gives "1.5" and 1.234 gives "1.23".
		BigDecimal bg = new BigDecimal(distance);
		return "" + bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * @param distance
	 * @return
	 * @Description 格式化距离的显示
	 */
	public static String getDistance(double distance) {
		// Boundaries: 0 or less gives "<1米", 999.9 gives "999m" by truncation, 1234 gives
		// "1.23km", and 10000 or more gives ">10km".
		if (distance <= 0) {
			return "<1米";
		} else if (distance > 0 && distance < 1000) {
			return (int) distance + "m";
		} else if (distance >= 1000 && distance < 10000) {
			return getNumber(distance / 1000) + "km";
		} else {
			return ">10km";
		}
	}

	/**
	 * @param distance
	 * @return
	 * @Description 格式化距离的显示,加上<
	 */
	public static String getDistance2(double distance) {
		if (distance <= 0) {
			return "<1米";
		} else if (distance > 0 && distance < 1000) {
			return "< " + (int) distance + "m";
		} else if (distance >= 1000 && distance < 10000) {
			return "< " + getNumber(distance / 1000) + "km";
		} else {
			return ">10km";
		}
	}

	/**
	 * @param long1
	 * @param lat1
	 * @param long2
	 * @param lat2
	 * @return
	 * @description 计算两点之间的距离
	 */
	public static double getDistance(double long1, double lat1, double long2, double lat2) {
		// Haversine formula over the radius below, returning metres; each point is given in
		// degrees, longitude before latitude.
		double a, b, d, sa2, sb2;
		// 地球半径，单位米
		double earthRadius = 6378137.0;
		lat1 = Math.PI * lat1 / 180;
		lat2 = Math.PI * lat2 / 180;
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2 * earthRadius
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2 * sb2));
		return d;
	}

	/**
	 * 获得打折的简单表达
	 */
	public static CharSequence getDisCount(float rate) {

		// Rates outside the open range 0 to 1 mean no discount; 0.5 becomes 50 and so "享50折",
		// truncated toward zero.
		if (rate >= 1) {
			return "无打折";
		} else if (rate <= 0) {
			return "无打折";
		} else {
			int inteRate = (int) (rate * 100);
			return "享" + inteRate + "折";
		}
	}

	/**
	 * 获得隐藏中间格式的手机号码
	 */
	public static String getPhone(String cellphone) {
		if (TextUtils.isEmpty(cellphone)) {
			return "";
		} else {
			// Strings shorter than 11 characters give ""; otherwise only characters 0-2 and 7-10
			// are kept, so "13812345678" becomes "138****5678".
			if (cellphone.length() < 11) {
				return "";
			} else {
				return cellphone.substring(0, 3) + "****" + cellphone.substring(7, 11);
			}
		}
	}

	/**
	 * 获得设备的参数
	 */
	public static CopyOnWriteArrayList<NameValuePair> getDeviceInfoParams(CopyOnWriteArrayList<NameValuePair> params,
			Context ontext) {
		// Pairs are appended to the list passed in, or to a new one when it is null; repeated
		// calls add duplicate names.
		if (params == null) {
			params = new CopyOnWriteArrayList<NameValuePair>();
		}
		params.add(new BasicNameValuePair("cellphoneBrand", Build.BRAND));// 产品品牌
		params.add(new BasicNameValuePair("cellphoneModel", Build.MODEL));// 手机型号
		params.add(new BasicNameValuePair("cellphoneOsVersion", Build.VERSION.SDK));// sdk版本
		params.add(new BasicNameValuePair("cellphoneUuid", DeviceInfo.getDeviceId(ontext)));// 设备id
		return params;
	}

	/**
	 * 根据经纬度获取随机位置
	 */
	public static double getRandomLatLng(double x, float plus) {
		// x moves up or down by a random amount in [0, 1/plus), both rounded to 8 places; with
		// plus 1000 the shift stays below 0.001. A plus of 0 makes the offset infinite, which
		// BigDecimal.valueOf rejects with NumberFormatException.
		BigDecimal bd = BigDecimal.valueOf(x).setScale(8, BigDecimal.ROUND_HALF_UP);
		Random random = new Random();
		BigDecimal bd1 = BigDecimal.valueOf(random.nextDouble() / plus).setScale(8,
				BigDecimal.ROUND_HALF_UP);
		bd = (random.nextBoolean()) ? bd.add(bd1) : bd.subtract(bd1);
		return bd.doubleValue();
	}

	/**
	 * 获得Edittext限制保留两位小数
	 */
	public static String getEdittextNumber(Editable editable) {
		String text = editable.toString();
		int index = text.indexOf(".");
		if (index >= 0) {
			// Keeps at most two digits after the first '.': in "3.14159" the point is at 1 and the
			// length is 7, so characters from 4 on are deleted, leaving "3.14". The Editable
			// itself is changed.
			if ((text.length() - index) > 2) {
				editable.delete(index + 3, text.length());
			}
		}
		return editable.toString();
	}

	/**
	 * @param urlName
	 *            接口名称，例如errandSave
	 * @param tokenBean
	 * @return
	 * @Description 获取token验证参数
	 */
	public static String getTokenParams(String urlName, TokenBean tokenBean) {
		// A null token gives an empty signature. Otherwise the text is "/treatwo/rest/" + urlName
		// + "?token=<decrypted token>&timestamp=<ms>", hashed by MD5Utils; unlike setTokenSuccess
		// it has no userId and decrypts the token with its timestamp first.
		if (tokenBean == null) {
			return "";
		} else {
			StringBuilder sign = new StringBuilder("");
			sign.append("/treatwo/rest/" + urlName);
			sign.append("?");
			String decryToken = EncodeUtil.aesDecrypt(tokenBean.token, tokenBean.timestamp.getTime());
			sign.append("token=").append(decryToken).append("&").append("timestamp=").append(tokenBean.timestamp.getTime());
			return MD5Utils.getMD5(sign.toString());
		}

	}

	
	/**
	 * 计算动画的时间
	 */
	public static int getTimeSpeed(float initX, float initY, int x, int y, int speed){
		// Duration grows at 1.5 per unit of straight-line distance, with speed as the minimum:
		// from (0,0) to (30,40) the distance is 50, giving 75, which is raised to 100 when speed
		// is 100.
		float space = (float) Math.sqrt(Math.pow(initX - x, 2) + Math.pow(initY - y, 2));
		
		int sum = (int) (space * 1.5);
		if(sum < speed){
			sum = speed;
		}
		return sum;
	}
}
