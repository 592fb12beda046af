/*
 * Shows the signed-in user's personal center: profile, level progress, balance, ticket counts,
 * fans and up to three photos, plus buttons that open related screens. The view is inflated once
 * and reused. If MainActivity has no user, initView opens login and builds no views. The screen is
 * first drawn from JSON cached under "user_center_page", then refreshed on every onResume by
 * posting user/findPersonalInfo; the reply comes back through handler into updateUiForUser. That
 * method parses the reply, fills ticket counts and the profile, and delegates the rest to the bean
 * overload, keeping the profile and interest ids that onClick later hands to other screens.
 */
package io.cloud.treatme.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.AccountBean;
import io.cloud.treatme.bean.InterestBean;
import io.cloud.treatme.bean.UserInfo;
import io.cloud.treatme.bean.UserPicUrlsBean;
import io.cloud.treatme.bean.UserProfileBean;
import io.cloud.treatme.bean.json.UserJsonBean;
import io.cloud.treatme.platform.SharePlatform;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.prop.Properties;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.ticket.TicketManagerActivity;
import io.cloud.treatme.ui.ticket.TicketSelectActivity;
import io.cloud.treatme.ui.user.detial.InputUserInfoActivity;
import io.cloud.treatme.ui.user.fans.MyTyrantActivity;
import io.cloud.treatme.ui.user.message.MessageCenterActivity;
import io.cloud.treatme.ui.user.photo.PhotoActivity;
import io.cloud.treatme.ui.user.record.TicketRecordActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.ui.user.setting.SettingActivity;
import io.cloud.treatme.utils.BitmapFileUtils;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.SaveCache;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the single click listener for every panel wired in initView; onClick dispatches on the
 * view id.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener, NetworkProperties, Properties {
	private LinearLayout linearUser;
	private LinearLayout linearPhoto;
	private LinearLayout linearTyrant;
	private LinearLayout linearFans;

	private LinearLayout linearInvite;

	private ImageView ivHead;
	private ImageView ivSetting;
	private ImageView ivPic1;
	private ImageView ivPic2;
	private ImageView ivPic3;
	private ImageView ivGender;
	private TextView tvName;
	private TextView tvInviteCode;
	private TextView tvGoldValue;
	private TextView tvGoldType;
	private TextView tvLevel;
	private TextView tvProgressLevel;
	private TextView tvFans;
	private TextView tvLocaltry;
	private LinearLayout linearMyHelpList;
	private LinearLayout linearMore;

	private MainActivity mMainactivity;
	private View viewFragment;
	private LinearLayout linearMyTicket;
	private LinearLayout linearIwantTicket;
	private TextView tvTicketCount;
	private TextView tvTicketValue;
	private TextView tvRobCount;
	private TextView tvRobValue;
	private ProgressBar progressBar;
	/**
	 * Latest profile from a successful reply; read by the bean overload of updateUiForUser and
	 * passed on by onClick, and null until the first success.
	 */
	private UserProfileBean userProfile;
	/**
	 * Interest ids from the last successful reply, handed to InputUserInfoActivity when the user
	 * panel or head image is clicked.
	 */
	private ArrayList<Integer> listInterest;
	private TextView tvUserAddress;
	/**
	 * True between onResume and onPause; passed with every message shown through the activity.
	 */
	private boolean isActivityRunning = true;

	/**
	 * Bound to the Looper of the thread that creates the fragment. A what of 1 carries the reply
	 * text in obj; any other what is shown as a network error asking to retry.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.logView(msg.obj + "");
			switch (msg.what) {
			case 1:
				// The reply is cached and drawn only when checkTokenTimeout returns false. isInit
				// false lets the draw update the activity's user and show server error text.
				if (!mMainactivity.checkTokenTimeout(msg.obj)) {
					save.saveCache("user_center_page", msg.obj + "");
					updateUiForUser(msg.obj + "", false);
				}
				break;
			default:
				mMainactivity.doShowMesage("网络异常，请重试！", isActivityRunning);
				break;
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once per fragment instance, so when this tab's view is recreated
		// it keeps its old widgets and the data already drawn on them.
		if (viewFragment == null) {
			mMainactivity = (MainActivity) getActivity();
			viewFragment = LayoutInflater.from(mMainactivity).inflate(R.layout.view_user_center_fragment, null);
			initView(viewFragment);
			setupCacheData();
		}
		// A View can have only one parent, so the reused view is detached from its previous
		// container; adding it again would otherwise throw IllegalStateException.
		ViewGroup parent = (ViewGroup) viewFragment.getParent();
		if (parent != null) {
			parent.removeView(viewFragment);
		}
		return viewFragment;
	}

	private SaveCache save;

	/**
	 * Runs right after initView inside onCreateView. It creates listInterest and save, which
	 * handler and updateUiForUser need before the first network reply arrives.
	 */
	private void setupCacheData() {
		listInterest = new ArrayList<Integer>();
		save = new SaveCache(mMainactivity);
		// isInit true draws from cache without pushing the user to the activity or showing a
		// server error message. Without a user initView built no views, so nothing is drawn.
		if (MainActivity.userInfo != null) {
			updateUiForUser(save.getCache("user_center_page"), true);
		}
	}

	/**
	 * Shows the address, or the not_input text when it is empty, and caches the profile under a
	 * per-user key: id 42 gives "userProfile42". The isAdded check matters because getString needs
	 * an attached fragment.
	 */
	public void updataUserProfile(UserProfileBean user) {
		if (MainActivity.userInfo == null || !isAdded()) {
			return;
		}
		if (TextUtils.isEmpty(user.detailAddress)) {
			tvUserAddress.setText(getString(R.string.not_input));
		} else {
			tvUserAddress.setText(user.detailAddress);
		}
		save.saveCacheObj(user, "userProfile" + MainActivity.userInfo.id);
	}

	/**
	 * Without a user it opens login and returns before any lookup, so every view field stays null
	 * and no click listener is set.
	 */
	private void initView(View view) {
		if (MainActivity.userInfo == null) {
			mMainactivity.doStartOter(LoginActivity.class);
			return;
		}
		tvUserAddress = (TextView) view.findViewById(R.id.user_center_address);
		ivSetting = (ImageView) view.findViewById(R.id.user_center_setting_iv);
		linearUser = (LinearLayout) view.findViewById(R.id.user_info_right_linear);
		ivHead = (ImageView) view.findViewById(R.id.user_center_head_iv);
		linearPhoto = (LinearLayout) view.findViewById(R.id.user_center_photo_linear);
		tvName = (TextView) view.findViewById(R.id.user_center_name_tv);
		tvInviteCode = (TextView) view.findViewById(R.id.user_center_invite_code_tv);
		ivGender = (ImageView) view.findViewById(R.id.user_center_gender_iv);

		tvLevel = (TextView) view.findViewById(R.id.user_center_level_tv);
		tvProgressLevel = (TextView) view.findViewById(R.id.user_center_rate_tv);
		progressBar = (ProgressBar) view.findViewById(R.id.user_center_seekbar);

		tvGoldValue = (TextView) view.findViewById(R.id.user_center_gold_velue_tv);
		tvGoldType = (TextView) view.findViewById(R.id.user_center_gold_type_tv);
		ivPic1 = (ImageView) view.findViewById(R.id.user_center_pic1_iv);
		ivPic2 = (ImageView) view.findViewById(R.id.user_center_pic2_iv);
		ivPic3 = (ImageView) view.findViewById(R.id.user_center_pic3_iv);

		linearInvite = (LinearLayout) view.findViewById(R.id.user_center_invite_code_linear);
		tvFans = (TextView) view.findViewById(R.id.user_center_fans_no_tv);
		tvLocaltry = (TextView) view.findViewById(R.id.user_center_localtry_tv);
		linearTyrant = (LinearLayout) view.findViewById(R.id.user_center_tyrant_linear);
		linearFans = (LinearLayout) view.findViewById(R.id.user_center_fans_linear);

		linearMyHelpList = (LinearLayout) view.findViewById(R.id.user_center_my_help_list_linear);
		linearMore = (LinearLayout) view.findViewById(R.id.user_center_more_linear);

		linearMyTicket = (LinearLayout) view.findViewById(R.id.user_center_my_ticket_linear);
		linearIwantTicket = (LinearLayout) view.findViewById(R.id.user_center_i_want_ticket_liear);
		linearIwantTicket.setOnClickListener(this);

		linearTyrant.setOnClickListener(this);
		ivSetting.setOnClickListener(this);
		linearUser.setOnClickListener(this);
		linearPhoto.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		linearInvite.setOnClickListener(this);
		linearFans.setOnClickListener(this);
		linearMore.setOnClickListener(this);
		linearMyHelpList.setOnClickListener(this);
		linearMyTicket.setOnClickListener(this);

		tvTicketCount = (TextView) view.findViewById(R.id.user_center_ticket_count_txt);
		tvTicketValue = (TextView) view.findViewById(R.id.user_center_ticket_value_txt);
		tvRobCount = (TextView) view.findViewById(R.id.user_center_robed_count_txt);
		tvRobValue = (TextView) view.findViewById(R.id.user_center_ticket_robed_value_txt);

	}

	/**
	 * Refreshes on every resume, so the screen is redrawn with server data each time it comes back
	 * to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isActivityRunning = true;
		updataAllNetwor();
	}

	@Override
	public void onPause() {
		super.onPause();
		isActivityRunning = false;
	}

	/**
	 * Sends the user id as the only form field; nothing is posted when no user is signed in.
	 */
	private void updataAllNetwor() {
		if (MainActivity.userInfo != null) {
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", MainActivity.userInfo.id + ""));
			NetworkCore.doPost("user/findPersonalInfo", params, handler, 1, MainActivity.userInfo.id);
		}
	}

	/**
	 * Draws one reply. isInit true is the cached path, which skips doUpdataUser and error
	 * messages. An empty string, such as when no cache exists yet, does nothing, and a status
	 * other than "success" leaves the screen unchanged apart from the optional message.
	 */
	private void updateUiForUser(String jsonString, boolean isInit) {
		System.out.print("========================" + jsonString);
		if (!TextUtils.isEmpty(jsonString)) {
			UserJsonBean user = JSON.parseObject(jsonString, UserJsonBean.class);
			if (TextUtils.equals("success", user.status)) {
				// Caching the parsed reply here means the next launch starts from the latest good
				// data.
				save.saveCache("user_center_page", jsonString);

				if (user.params != null) {
					tvTicketCount.setText(user.params.sentNum + "");
					tvTicketValue.setText(StaticMethod.getNumber(user.params.sentTotalAmount));

					tvRobCount.setText(user.params.getNum + "");
					tvRobValue.setText(StaticMethod.getNumber(user.params.getTotalAmount));
					if (!isInit) {
						mMainactivity.doUpdataUser(user.params.user);
					}
					// userProfile must be set before the bean overload below runs, since that
					// overload reads it for the invite code, head image, gender and level.
					if (user.params.userProfile != null) {
						userProfile = user.params.userProfile;
						updataUserProfile(user.params.userProfile);
					}
					updateUiForUser(user);
					// The ids replace the list's contents in place, so a list already handed to
					// InputUserInfoActivity stays in step. A reply without interests keeps the old
					// ids.
					if (user.params.userInterestAssos != null) {
						listInterest.clear();
						for (InterestBean info : user.params.userInterestAssos) {
							listInterest.add(info.interestId);
						}
					}
				}
				// Runs after every successful reply, cached ones included.
				LoginActivity.selfFinish();
			} else {
				if (!isInit) {
					mMainactivity.doShowMesage(user.msg, isActivityRunning);
				}
			}
		}

	}

	/**
	 * Fills fans, donors, name, profile, balance and photos. The tvFans check stops it when
	 * initView built no views.
	 */
	private void updateUiForUser(UserJsonBean jsonBean) {
		if (jsonBean == null || jsonBean.params == null) {
			return;
		}
		if (tvFans == null) {
			return;
		}
		tvFans.setText(jsonBean.params.fansNum + "");
		tvLocaltry.setText(jsonBean.params.donorNum + "");
		UserInfo user = MainActivity.userInfo;
		if (user != null) {
			// Falls back to the phone number when no nickname is set.
			if (TextUtils.isEmpty(user.nickname)) {
				tvName.setText(user.cellphone);
			} else {
				tvName.setText(user.nickname);
			}
		}
		if (userProfile != null) {
			tvInviteCode.setText(userProfile.referralCode);
			BaseActivity.displayImg(ivHead, userProfile.portraitUrl);

			// Any gender other than exactly "Male", null included, gets the second icon.
			if (TextUtils.equals(userProfile.gender, "Male")) {
				ivGender.setImageResource(R.drawable.icon_gender_man);
			} else {
				ivGender.setImageResource(R.drawable.icon_gender_frman);
			}
			tvLevel.setText(userProfile.levelId + "");
			// With levelId 3, lovePoint 120 and a next level needing 200, this reads
			// "3级(120/200)".
			tvProgressLevel.setText(
					userProfile.levelId + "级(" + userProfile.lovePoint + "/" + jsonBean.params.afterLevel.lovePoint + ")");
			// The bar's maximum is the next level's points and its progress is the current points,
			// so 120 of 200 fills it to 60%.
			progressBar.setMax(jsonBean.params.afterLevel.lovePoint);
			progressBar.setProgress(userProfile.lovePoint);
		}
		// Without an account the balance text keeps whatever it showed before.
		AccountBean account = jsonBean.params.account;
		if (account != null) {
			tvGoldValue.setText(StaticMethod.getNumber(account.amount));
			tvGoldType.setText("¥");
		}
		ArrayList<UserPicUrlsBean> picture = jsonBean.params.UserPicUrls;
		if (picture != null) {
			UserPicUrlsBean info = null;
			// No picture hides the three image views; more than three show the first three. Only
			// three or more use imgCallback.
			switch (picture.size()) {
			case 0:
				ivPic1.setVisibility(View.INVISIBLE);
				ivPic2.setVisibility(View.INVISIBLE);
				ivPic3.setVisibility(View.INVISIBLE);
				break;
			case 1:
				info = picture.get(0);
				BaseActivity.displayImg(ivPic1, info.picUrl);

				ivPic1.setVisibility(View.VISIBLE);
				ivPic2.setVisibility(View.INVISIBLE);
				ivPic3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				info = picture.get(0);
				BaseActivity.displayImg(ivPic1, info.picUrl);

				info = picture.get(1);
				BaseActivity.displayImg(ivPic2, info.picUrl);

				ivPic1.setVisibility(View.VISIBLE);
				ivPic2.setVisibility(View.VISIBLE);
				ivPic3.setVisibility(View.INVISIBLE);
				break;
			case 3:
			default:
				info = picture.get(0);
				// Only this branch passes imgCallback, so only here are photos drawn rounded as
				// view backgrounds.
				BaseActivity.displayImg(ivPic1, info.picUrl, imgCallback);

				info = picture.get(1);
				BaseActivity.displayImg(ivPic2, info.picUrl, imgCallback);

				info = picture.get(2);
				BaseActivity.displayImg(ivPic3, info.picUrl, imgCallback);

				ivPic1.setVisibility(View.VISIBLE);
				ivPic2.setVisibility(View.VISIBLE);
				ivPic3.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_right_linear:
			// The interest list travels through a static field set just before the screen is
			// started; the head image click below does the same.
			InputUserInfoActivity.listInterest = listInterest;
			InputUserInfoActivity.startInputUserActivity(mMainactivity, userProfile);
			break;
		case R.id.user_center_setting_iv:
			mMainactivity.doStartOter(SettingActivity.class);
			break;
		case R.id.user_center_head_iv:
			InputUserInfoActivity.listInterest = listInterest;
			InputUserInfoActivity.startInputUserActivity(mMainactivity, userProfile);
			break;
		case R.id.user_center_tyrant_linear:
			// The same activity serves both lists: false opens the tyrant list and true opens the
			// fans list.
			MyTyrantActivity.startFansActivity(mMainactivity, false);
			break;
		case R.id.user_center_fans_linear:
			MyTyrantActivity.startFansActivity(mMainactivity, true);
			break;
		case R.id.user_center_photo_linear:
			mMainactivity.doStartOter(PhotoActivity.class);
			break;
		case R.id.user_center_my_ticket_linear:
			mMainactivity.doStartOter(TicketManagerActivity.class);
			break;
		case R.id.user_center_i_want_ticket_liear:
			TicketSelectActivity.startTicketSelectActivity(mMainactivity, false, null);
			break;
		case R.id.user_center_my_help_list_linear:
			mMainactivity.doStartOter(TicketRecordActivity.class);
			break;
		case R.id.user_center_more_linear:
			MessageCenterActivity.startMessageCenter(mMainactivity, false);
			break;
		case R.id.user_center_invite_code_linear:
			// The profile is handed over through a static field before SharePlatform is
			// constructed; the new instance is not kept.
			SharePlatform.user = userProfile;
			new SharePlatform(mMainactivity, null, 0, MainActivity.userInfo.id, null);
			break;
		}
	}

	/**
	 * Draws loaded photos as rounded backgrounds instead of letting the loader set the image.
	 */
	private BitmapLoadCallBack<View> imgCallback = new BitmapLoadCallBack<View>() {

		@Override
		public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// Crops to a round bitmap sized to the view's current width; a null result leaves the
			// view unchanged.
			bitmap = BitmapFileUtils.getRoundCenterBmp(bitmap, container.getWidth());
			if (bitmap == null) {
				return;
			}
			container.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}

		// A failed load does nothing, so the view keeps whatever it showed before.
		@Override
		public void onLoadFailed(View container, String arg1, Drawable drawable) {

		}
	};
}
