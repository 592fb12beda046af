/*
 * Shows another user's public profile card and, when a ticket is passed in, that ticket's claim
 * state, and lets the viewer follow, like, open the claim list and try to grab the ticket. setupUi
 * binds views and tap handlers. setupData then reads the intent extras, renders any profile passed
 * in and posts "user/findUserInfo"; the reply reaches handler, which refreshes the profile through
 * uidataUIView and the ticket through updataTicketData. A grab runs onclickTicket, then
 * isSameCity, which reverse-geocodes the ticket's position and posts "ticket/grabTicket" only when
 * that city matches the viewer's; handlerRob turns the result into a dialog and a greyed card. The
 * counters intRobed and intTotalCount and the bean userTemp are shared by all these steps.
 */
package io.cloud.treatme.ui.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.FansInfoBean;
import io.cloud.treatme.bean.TicketExpand;
import io.cloud.treatme.bean.UserProfileBean;
import io.cloud.treatme.bean.json.RobedJsonBean;
import io.cloud.treatme.bean.json.UserInfoVoJsonBean;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.TicketResoultDialog;
import io.cloud.treatme.ui.user.register.BindingCellphoneActivity;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.ui.view.ShowWebviewActivity;
import io.cloud.treatme.utils.CountTime;
import io.cloud.treatme.utils.LocationUtils;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 公开访问，有关注操作
 */
public class OtherUserInfoActivity extends BaseActivity {

	private ImageView ivHead, ivGender, ivFans, ivPrize, ivTicketBg, ivReceive,ivStatus;
	private TextView tvName, tvArea, tvFansAccount, tvPrizeAccount, tvTicket,
			tvTicketTime, tvTicketValue,love_msg_tv,leave_enter,leave_enters;
	private LinearLayout linearTicket,lead_ticket_linear,leave_linear;
	/**
	 * The ticket from the "ticket_info" extra; when null the ticket block is hidden and
	 * updataTicketData changes nothing.
	 */
	private TicketExpand ticketInfo;
	/**
	 * Profile from the "user_pro" extra, rendered before the server reply arrives; may be null.
	 */
	private UserProfileBean mUserProfileBean;
	private RelativeLayout ticket_desc;
	private View view;
	private ImageView ticket_desc_iv;

	@Override
	protected void setupUi() {
		this.setContentView(R.layout.activity_userinfo);
		doSetTitle(R.id.user_info_title_include, R.string.ticketDetail);
		ivHead = (ImageView) findViewById(R.id.other_user_head_iv);
		tvName = (TextView) findViewById(R.id.other_user_name_tv);
		ticket_desc_iv = (ImageView) findViewById(R.id.ticket_desc_iv);
		tvArea = (TextView) findViewById(R.id.other_user_area_tv);
		tvFansAccount = (TextView) findViewById(R.id.other_user_fans_tv);
		tvPrizeAccount = (TextView) findViewById(R.id.other_user_prize_tv);
		ivGender = (ImageView) findViewById(R.id.other_user_gender_iv);
		ivFans = (ImageView) findViewById(R.id.other_user_fans_iv);
		ivPrize = (ImageView) findViewById(R.id.other_user_prize_iv);
		linearTicket = (LinearLayout) findViewById(R.id.other_user_ticket_linear);
		lead_ticket_linear = (LinearLayout) findViewById(R.id.lead_ticket_linear);
		leave_linear = (LinearLayout) findViewById(R.id.leave_linear);
		ivTicketBg = (ImageView) findViewById(R.id.other_user_ticket_type_iv);
		tvTicket = (TextView) findViewById(R.id.other_user_ticket_rate_tv);
		tvTicketTime = (TextView) findViewById(R.id.other_user_ticket_time_tv);
		tvTicketValue = (TextView) findViewById(R.id.other_user_ticket_value_tv);
		ivReceive = (ImageView) findViewById(R.id.other_user_ticket_revice_iv);
		ivStatus = (ImageView) findViewById(R.id.other_user_ticket_status_iv);
		love_msg_tv = (TextView) findViewById(R.id.love_msg_tv);
		view = (View) findViewById(R.id.other_user_ticket_weight_view);
		leave_enter = (TextView) findViewById(R.id.leave_enter);
		leave_enters = (TextView) findViewById(R.id.leave_enters);
		ticket_desc = (RelativeLayout) findViewById(R.id.ticket_desc);
		leave_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OtherUserInfoActivity.this, LeaveMsgActivity.class);
				// Passes the current ticket, which may be null, on to the message screen.
				intent.putExtra("ticket_info", ticketInfo);
				doStartOter(intent);
			}
		});

		ivHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The "user_pro" extra opens the profile; without it, the profile loaded from the
				// server does once it has arrived.
				if (mUserProfileBean != null) {
					UserDetailActivity.startUserInfo(OtherUserInfoActivity.this, mUserProfileBean.userId+"",mUserProfileBean.nickname,mUserProfileBean.portraitUrl);
				} else if (userTemp != null) {
					UserDetailActivity.startUserInfo(OtherUserInfoActivity.this, userTemp.userId+"",userTemp.nickName,userTemp.portraitUrl);
				}
			}
		});

		// These three taps all open the same description page, ticketDescription, titled 票券说明.
		ticket_desc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowWebviewActivity.startWebViewActivity(OtherUserInfoActivity.this,ticketDescription,"票券说明");
			}
		});

		ticket_desc_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowWebviewActivity.startWebViewActivity(OtherUserInfoActivity.this,ticketDescription,"票券说明");
			}
		});

		ivTicketBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowWebviewActivity.startWebViewActivity(OtherUserInfoActivity.this,ticketDescription,"票券说明");
			}
		});
	}

	/**
	 * Picks the label and background in setTicetNumber and the type handed to the greyed states
	 * after a grab (2 when true, 3 when false).
	 */
	private boolean isFoodTicket = true;// 票券类型,默认粮票

	@Override
	protected void setupData() {
		// A missing extra keeps the food-ticket default.
		isFoodTicket = getIntent().getBooleanExtra("isTicket", true);
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		// Own id as requester and the "user_id" extra as the viewed user; if that extra is absent
		// the pair carries null.
		params.add(new BasicNameValuePair("userId", "" + userInfo.id));
		params.add(new BasicNameValuePair("passiveUserId", getIntent()
				.getStringExtra("user_id")));
		ticketInfo = (TicketExpand) getIntent().getSerializableExtra("ticket_info");
		if (ticketInfo != null) {
			linearTicket.setVisibility(View.VISIBLE);
			// With an id, the server reply fills in the real counts, so 0 is shown meanwhile.
			if (ticketInfo.id != 0) {// 有票券id，随用户信息一起请求票券数据
				params.add(new BasicNameValuePair("ticketId", "" + ticketInfo.id));
				setTicetNumber(0);
			} else {// 没有票券id，随机显示已领取张数
				// Random.nextInt(num) yields 0 to num-1 and throws IllegalArgumentException when
				// num is not positive; num 5 gives a count from 0 to 4, which updataTicketData
				// keeps unless the server reports a positive robbedCount.
				intRobed = new Random().nextInt(ticketInfo.num);
				setTicetNumber(intRobed);
			}
			tvTicketTime.setText(getString(R.string.sendTicketTime)
					+ StaticMethod.getTimeYYMMDD_HHMMSS(ticketInfo.createDate.getTime()));
		} else {
			linearTicket.setVisibility(View.GONE);
		}
		// When the reply is handled it overwrites the name, counters and icons set from the extras
		// below with server data.
		NetworkCore.doPost("user/findUserInfo", params, handler, 1, userInfo.id);

		mUserProfileBean = (UserProfileBean) getIntent().getSerializableExtra("user_pro");
		if (mUserProfileBean != null) {
			if (TextUtils.isEmpty(mUserProfileBean.detailAddress)) {
				tvArea.setText(getString(R.string.not_input));
			} else {
				tvArea.setText(mUserProfileBean.detailAddress);
			}

			// Only image, place and gender are copied, so the empty nickname makes uidataUIView
			// fall back to the "nickName" extra, and the counters and follow/like flags keep
			// FansInfoBean's defaults until the reply arrives.
			FansInfoBean fans = new FansInfoBean();
			fans.portraitUrl = mUserProfileBean.portraitUrl;
			fans.city = mUserProfileBean.city;
			fans.province = mUserProfileBean.province;
			fans.gender = mUserProfileBean.gender;

			uidataUIView(fans);
		}

	}

	/**
	 * Label is a prefix, robed, the xieGang string, then ticketInfo.num; callers only reach it
	 * with ticketInfo set.
	 */
	private void setTicetNumber(int robed) {
		if (isFoodTicket) {
			ivTicketBg.setImageResource(R.drawable.icon_ticket_enable_bg);
			tvTicket.setText(getString(R.string.food_ticket_get) + robed
					+ getString(R.string.xieGang) + ticketInfo.num);
		} else {
			ivTicketBg.setImageResource(R.drawable.icon_ticket_super_disable_bg);

			tvTicket.setText(getString(R.string.not_food_ticket_get)+ robed
					+ getString(R.string.xieGang) + ticketInfo.num);
		}
	}

	/**
	 * 用户的资料卡
	 * @param context
	 * @param userHead
	 */
	public static void startUserInfo(Context context, int userHead) {
		// Only "userHead" is set, so setupData finds no "user_id", "ticket_info" or "user_pro":
		// the ticket block is hidden and the profile comes from the server reply alone.
		Intent intent = new Intent(context, OtherUserInfoActivity.class);
		intent.putExtra("userHead", userHead);
		context.startActivity(intent);
	}

	/**
	 * 赋值票券数据
	 */
	protected void updataTicketData(UserInfoVoJsonBean.Fansdata params) {
		/**
		 * 没有票券信息时不处理
		 */
		if (ticketInfo != null) {
			// Falls back to the intent's ticket when the reply has none, so the amount, title and
			// date still show.
			TicketExpand ticket = params.ticket;
			if (ticket == null) {
				ticket = ticketInfo;
			}
			// A non-positive totalCount falls back to num; a robbedCount of 0 keeps the earlier
			// intRobed, such as the random value from setupData.
			if (params.totalCount > 0) {
				intTotalCount = params.totalCount;
			} else {
				intTotalCount = ticketInfo.num;
			}
			if (params.robbedCount > 0) {
				intRobed = params.robbedCount;
			}
			tvTicketValue.setText("¥" + ticket.totalAmount);
			// A missing status is treated as the open state.
			if(params.status == null){
				params.status = "Publiced";
			}
			love_msg_tv.setText(ticket.title);
			switch (params.status) {
			case "Robbed":// 已经被抢
				statusRobed(ticket.type);
				break;
			case "RobbedEmpty":// 已经被抢完
				statusRobedEmpty(ticket.type);
				break;
			case "Publiced":// 默认
			// The open state undoes everything statusRobed and statusRobedEmpty hide or disable,
			// so the card shows fully even after a greyed state was applied.
			default:
				linearTicket.setClickable(true);
				view.setVisibility(View.VISIBLE);
				ivTicketBg.setClickable(true);
				ivReceive.setVisibility(View.VISIBLE);
				tvTicket.setVisibility(View.VISIBLE);
				tvTicketTime.setVisibility(View.VISIBLE);
				ivStatus.setVisibility(View.GONE);
				// Type 3 is the 粮补 variant with its own background; 1, 2 and any other value
				// render as 粮票.
				switch (ticket.type) {
				case 3:// 粮补
					tvTicket.setText("粮补  领取" + intRobed + "/" + intTotalCount);
					ivTicketBg.setImageResource(R.drawable.icon_ticket_super_disable_bg);
					break;
				case 1:
				case 2:
				default:
					tvTicket.setText("粮票  领取" + intRobed + "/" + intTotalCount);
					ivTicketBg.setImageResource(R.drawable.icon_ticket_enable_bg);
					break;
				}
				tvTicketTime.setText("发票时间："
						+ StaticMethod.getTimeYYMMDD_HHMMSS(ticket.createDate.getTime()));
				break;
			}
		}
	}

	/**
	 * 票券已被抢完
	 */
	private void statusRobedEmpty(int type) {
		// Greys the card for a ticket with none left: it hides the weight view, claim button,
		// count and time, disables taps and shows the empty stamp; type 3 picks the 粮补 grey
		// background.
		view.setVisibility(View.GONE);
		linearTicket.setClickable(false);
		ivTicketBg.setClickable(false);
		ivReceive.setVisibility(View.GONE);
		tvTicket.setVisibility(View.GONE);
		tvTicketTime.setVisibility(View.GONE);
		ivStatus.setVisibility(View.VISIBLE);
		ivStatus.setImageResource(R.drawable.icon_ticket_status_robed_enpty);
		if (type == 3) {
			ivTicketBg.setImageResource(R.drawable.icon_ticket_bu_bg_gray);
		} else {
			ivTicketBg.setImageResource(R.drawable.icon_ticket_bg_gray);
		}
	}

	/**
	 * 已领取该票券
	 */
	private void statusRobed(int type) {
		// Same steps as statusRobedEmpty, but with the claimed stamp and the background left as it
		// was.
		linearTicket.setClickable(false);
		ivTicketBg.setClickable(false);
		view.setVisibility(View.GONE);
		ivReceive.setVisibility(View.GONE);
		tvTicket.setVisibility(View.GONE);
		tvTicketTime.setVisibility(View.GONE);
		ivStatus.setVisibility(View.VISIBLE);
		ivStatus.setImageResource(R.drawable.icon_ticket_status_robed);
	}

	protected void uidataUIView(FansInfoBean user) {
		// Kept as the bean whose counters the follow and like taps edit; it is also handed to
		// LeadListActivity.
		userTemp = user;
		displayImg(ivHead, user.portraitUrl);
		// The name falls back from the bean's nickname, to the "nickName" extra, to the cellphone
		// formatted by StaticMethod.getPhone.
		if (TextUtils.isEmpty(user.nickName)) {
			String name = getIntent().getStringExtra("nickName");
			if (name != null) {
				tvName.setText(name);
			} else {
				tvName.setText(StaticMethod.getPhone(user.cellphone));
			}
		} else {
			tvName.setText(user.nickName);
		}
		tvFansAccount.setText("" + user.fansNum);// 粉丝数量
		tvPrizeAccount.setText("" + user.likeNum);// 点赞

		// Only the exact string "Male" gets the male icon; empty or any other value gets the other
		// one.
		if (TextUtils.isEmpty(user.gender)) {
			ivGender.setImageResource(R.drawable.icon_gender_frman);
		} else if ("Male".equals(user.gender)) {
			ivGender.setImageResource(R.drawable.icon_gender_man);
		} else {
			ivGender.setImageResource(R.drawable.icon_gender_frman);
		}
		if(user.followed){
			ivFans.setImageResource(R.drawable.icon_fans_attened);
		}else{
			ivFans.setImageResource(R.drawable.icon_fans_empty);
		}
		
		if(user.liked){
			ivPrize.setImageResource(R.drawable.icon_prized);
		}else{
			ivPrize.setImageResource(R.drawable.icon_prize_enpty);
		}
		
		// Resyncs the flags that pick the follow/like endpoints with the bean, so the next tap
		// toggles from the state just rendered.
		isFans = user.followed;
		isPrized = user.liked;
	}

	/**
	 * Total in the "领取 x/total" label; stays 1 until updataTicketData sets it from the reply or
	 * from ticketInfo.num.
	 */
	private int intTotalCount = 1;
	/**
	 * Reply handler for the profile request; it is created with the activity on the main thread,
	 * so its messages are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doLogMsg("" + msg.obj);
			// A negative what marks a failed request; when checkTokenTimeout reports true, the
			// body is not parsed.
			if (msg.what < 0) {
				doShowToastLong("网络异常，请重试！");
			} else if (!checkTokenTimeout(msg.obj)) {
				UserInfoVoJsonBean vo = JSON.parseObject("" + msg.obj,
						UserInfoVoJsonBean.class);

				if (vo != null) {
					if (TextUtils.equals(vo.status, "success")) {
						FansInfoBean user = vo.params.userInfoVO;
						if (user != null) {
							uidataUIView(user);
						}
						// Runs even when userInfoVO is null, so the ticket state can update
						// without profile data.
						updataTicketData(vo.params);
					} else {
						doShowMesage(vo.msg, isActivityRunning);
					}
				}
			}
		}
	};

	private FansInfoBean userTemp;
	/**
	 * Claimed count: random in setupData for a ticket without id, replaced by a positive
	 * robbedCount, and raised by a successful grab up to intTotalCount.
	 */
	private int intRobed = 0;
	public static void startUserInfo(Context mContext, long userId,
			boolean isFans, TicketExpand ticket, boolean isTicket,
			UserProfileBean userPro, String nickName) {
		Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
		// The id goes in as a string, which is why onclickFansRelative compares it as text; the
		// ticket serves both the ticket block and the grab.
		intent.putExtra("user_id", "" + userId);
		intent.putExtra("is_fans", isFans);
		intent.putExtra("isTicket", isTicket);
		intent.putExtra("user_pro", userPro);
		intent.putExtra("nickName", nickName);
		intent.putExtra("ticket_info", ticket);
		mContext.startActivity(intent);
	}

	public void onclickFansRelative(View v) {
		String id = getIntent().getStringExtra("user_id");
		if (TextUtils.equals(id, userInfo.id + "")) {
			doShowToastLong(R.string.cant_not_care_self);
		} else {
			// The count changes at once; handler h only logs the body, so the new count and icon
			// stay whatever the server answers.
			if (userTemp != null) {
				if (userTemp.followed) {
					userTemp.fansNum--;
					userTemp.followed = false;
				} else {
					userTemp.followed = true;
					userTemp.fansNum++;
				}
				tvFansAccount.setText("" + userTemp.fansNum);
			}
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("activeUserId", "" + userInfo.id));
			params.add(new BasicNameValuePair("passiveUserId", id));

			// isFans, not userTemp.followed, picks the endpoint; uidataUIView keeps the two in
			// step and each tap flips both.
			if (isFans) {// 已经是粉丝，取消
				isFans = false;
				ivFans.setImageResource(R.drawable.icon_fans_empty);
				NetworkCore.doPost("userRelation/cancelFollow", params, h, 1, userInfo.id);
			} else {
				isFans = true;
				ivFans.setImageResource(R.drawable.icon_fans_attened);
				NetworkCore.doPost("userRelation/addFollow", params, h, 1, userInfo.id);
			}
		}
	}

	private boolean isFans = false,isPrized = false;
	/**
	 * Shared reply handler for follow and like requests; it only logs the body.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doLogMsg("关注，粉丝：" + msg.obj);
		}
	};
	public void onclickPrizeRelative(View v) {
		// Works like the follow toggle, but with no check against the viewer's own id.
		if (userTemp != null) {
			if (userTemp.liked) {
				userTemp.liked = false;
				userTemp.likeNum--;
			} else {
				userTemp.liked = true;
				userTemp.likeNum++;
			}
			tvPrizeAccount.setText("" + userTemp.likeNum);
		}

		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("activeUserId", "" + userInfo.id));
		params.add(new BasicNameValuePair("passiveUserId", getIntent().getStringExtra("user_id")));

		if (isPrized) {
			isPrized = false;
			ivPrize.setImageResource(R.drawable.icon_prize_enpty);
			NetworkCore.doPost("userRelation/cancelLike", params, h, 1, userInfo.id);
		} else {
			isPrized = true;
			ivPrize.setImageResource(R.drawable.icon_prized);
			NetworkCore.doPost("userRelation/addLike", params, h, 1, userInfo.id);
		}
	}

	/**
	 * 查看领取列表方法
	 * @param view
	 */
	public void onClickLeadTicket(View view){
		// Passes the current counters so the list screen shows the same x/total; userTemp is null
		// until some profile has been rendered.
		Intent intent = new Intent(this,LeadListActivity.class);
		intent.putExtra("ticket_info",ticketInfo);
		intent.putExtra("user_info",userTemp);
		intent.putExtra("robed",intRobed);
		intent.putExtra("total_count",intTotalCount);
		doStartOter(intent);
	}

	/**
	 * 抢券结果回调
	 */
	private Handler handlerRob = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles the "ticket/grabTicket" reply posted by isSameCity; the progress is
			// dismissed first, so every outcome removes it.
			doLogMsg("抢票：" + msg.obj);
			if (progress != null) {
				progress.dismiss();
			}
			if (msg.what >= 0) {
				if (!checkTokenTimeout(msg.obj)) {
					RobedJsonBean rob = JSON.parseObject("" + msg.obj, RobedJsonBean.class);
					if (rob != null) {
						if (TextUtils.equals("fail", rob.status)) {
							doShowMesage(rob.msg, isActivityRunning);
						} else {
							// The dialog reads its user id and ticket count from static fields, so
							// these are set before it is built.
							TicketResoultDialog.userId = userInfo.id;
							if (isActivityRunning) {
								TicketResoultDialog.number = ticketInfo.num;
								TicketResoultDialog dialog = new TicketResoultDialog(mContext, 0);
								int status = -1;
								// Maps the server result to a local code; an unlisted result keeps
								// -1, matches no case below, sets no ticket info and leaves the
								// card unchanged.
								switch (rob.params.grabTicketVO.grabTicketResult) {
								case "GrabFail":// 抢券失败
									status = 1;
									break;
								case "HaveAnotherTicket":// 已有另外一张券，重复不可领
									status = 3;
									break;
								case "RobbedEmpty":// 被抢完
									status = 5;
									break;
								case "NOChance":// 没有机会
									status = 4;
									break;
								case "GrabSuccess":// 领取成功
									status = 2;
									break;
								case "Grabed":// 已经领取
									status = 0;
									break;
								}
								// The first setTicketInfo argument carries the outcome: the amount
								// on success, -1 already claimed, -2 no chance, 0 all gone, -0 a
								// failed grab, null when another ticket is held.
								switch (status) {
								case 0:// 已经领取
									dialog.setTicketInfo(-1d, isFoodTicket, address,
											ticketInfo.id + "");
									// Already claimed: shows the empty stamp if the item itself is
									// used up, else the claimed stamp; 2 or 3 picks the grey
									// background in statusRobedEmpty.
									if (rob.params.grabTicketVO.ticketItem != null
											&& "RobbedEmpty".equals(rob.params.grabTicketVO.ticketItem.status)) {
										statusRobedEmpty(isFoodTicket ? 2 : 3);
									} else {
										statusRobed(isFoodTicket ? 2 : 3);
									}
									break;
								case 1:// 失败
									dialog.setTicketInfo(-0d, isFoodTicket, address,
											ticketInfo.id + "");
									// A failed grab is shown as fully claimed, so a total of 5
									// reads 5/5.
									tvTicket.setText("粮票  领取" + intTotalCount + "/"
											+ intTotalCount);
									statusRobedEmpty(isFoodTicket ? 2 : 3);
									break;
								case 2:// 成功抢券
									// The cap keeps the count at or below the total: 4 of 5
									// becomes 5, and 5 of 5 stays 5. statusRobed then hides the
									// label, so what lasts is the intRobed that onClickLeadTicket
									// passes on.
									if (intRobed < intTotalCount) {
										intRobed++;
									}
									tvTicket.setText("粮票  领取" + intRobed + "/"
											+ intTotalCount);
									// Without a ticket item no amount is given to the dialog.
									if (rob.params.grabTicketVO.ticketItem != null) {
										dialog.setTicketInfo(
												rob.params.grabTicketVO.ticketItem.amount,
												isFoodTicket, address, ticketInfo.id + "");
									}
									statusRobed(isFoodTicket ? 2 : 3);
									break;
								case 3:// 重复不可领
									dialog.setTicketInfo(null, isFoodTicket, address,
											ticketInfo.id + "");
									break;
								case 4:// 没有机会，不能再抢
									dialog.setTicketInfo(-2d, isFoodTicket, address,
											ticketInfo.id + "");
									break;
								case 5:// 券被抢完
									dialog.setTicketInfo(0d, isFoodTicket, address,
											ticketInfo.id + "");
									tvTicket.setText("粮票  领取" + intTotalCount + "/"
											+ intTotalCount);
									statusRobedEmpty(isFoodTicket ? 2 : 3);
									break;
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Address of the ticket's location from reverse geocoding, set in isSameCity just before the
	 * grab request and passed to the dialog.
	 */
	private String address = null;
	public void onclickTicket(View v) {
		// Without a bound cellphone the bind prompt appears instead of a grab.
		if (TextUtils.isEmpty(userInfo.cellphone)) {
			checkBindingCellphone();
		} else if (ticketInfo != null && CountTime.isBeyoundTime("rob", 500)) {// 券存在
			isSameCity();
		}
	}

	private ProgressNetowrk progress = null;

	/**
	 * Set in onResume and cleared in onPause; handlerRob and the profile messages check it, so
	 * replies that arrive while paused build no dialog.
	 */
	private boolean isActivityRunning = true;

	/**
	 * 设置弹出框图片
	 */
	public void setViewBitmap(ImageView iv) {
		ViewGroup.LayoutParams par = iv.getLayoutParams();
		// Sized from screen width: 1080 px gives width 950 and height 845 (950 × 0.89, truncated).
		int width = (int) (Appclass.screenWidth * 0.88f);
		par.width = width;
		par.height = (int) (width * 0.89f);
		iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_alert_bind_cellphone));
		iv.setLayoutParams(par);
	}

	/**
	 * 检查是否绑定手机
	 */
	public void checkBindingCellphone() {
		// The dialog ignores back presses and outside taps; only the bind button closes it, and
		// that button then opens BindingCellphoneActivity.
		if (TextUtils.isEmpty(userInfo.cellphone)) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_alert_bind_cellphone, null);

			ImageView imageView = (ImageView) layout.findViewById(R.id.iv_bind_cellphone);
			setViewBitmap(imageView);

			Button btn_bind = (Button) layout.findViewById(R.id.btn_bind);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.show();

			btn_bind.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					doStartOterAnim(BindingCellphoneActivity.class);
				}
			});
		}
	}

	private void isSameCity() {
		final LocationUtils local = new LocationUtils(mContext);
		// An unknown current city ends the grab before any request is sent.
		if (TextUtils.isEmpty(local.getCity())) {
			doShowToastLong(getResources().getString(R.string.local_fail));// 无法获取用户当前位置
		} else {
			// From here on, every failing path dismisses progress; the success path leaves that to
			// handlerRob.
			progress = new ProgressNetowrk(mContext, 0);
			GeoCoder mSearch = GeoCoder.newInstance();
			OnGetGeoCoderResultListener listtener = new OnGetGeoCoderResultListener() {
				// 地理编码查询结果回调函数
				@Override
				public void onGetGeoCodeResult(GeoCodeResult res) {
					doLogMsg("" + res.describeContents());
				}

				// 反地理编码查询结果回调函数
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
					// A null result or search error means the ticket's place cannot be named, so
					// no grab follows.
					if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
						doShowToastLong(getResources().getString(R.string.unknow_address_not_rob));
						progress.dismiss();
					} else {
						ReverseGeoCodeResult.AddressComponent detial = res.getAddressDetail();
						if (detial == null) {
							doShowToastLong(getResources().getString(
									R.string.unknow_address_not_rob));
							progress.dismiss();
						} else {
							LogUtils.logMap("反地理编码：" + detial.city);
							// A grab is allowed only when the ticket's city equals the viewer's
							// current city as text.
							if (TextUtils.equals(detial.city, local.getCity())) {// 同城
								// The ticket is read again from the intent, not from ticketInfo.
								TicketExpand ticket = (TicketExpand) getIntent().getSerializableExtra("ticket_info");
								if (ticket == null) {
									progress.dismiss();
								} else {
									address = detial.province + detial.city + detial.district
											+ detial.street + detial.streetNumber;
									CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("ticketId", ticket.id + ""));
									params.add(new BasicNameValuePair("isVirtual", ticket.virtual
											+ ""));
									params.add(new BasicNameValuePair("isVirtual", ticket.virtual
											+ ""));
									// A fresh LocationUtils supplies the viewer's current
									// longitude as zoneX and latitude as zoneY.
									LocationUtils local = new LocationUtils(mContext);
									params.add(new BasicNameValuePair("zoneX", local.getLng() + ""));
									params.add(new BasicNameValuePair("zoneY", local.getLat() + ""));
									NetworkCore.doPost("ticket/grabTicket", params, handlerRob, 1,
											userInfo.id);
								}
							} else {
								progress.dismiss();
								doShowToastLong(getResources().getString(
										R.string.unknow_address_not_rob));
							}
						}
					}
				}
			};

			mSearch.setOnGetGeoCodeResultListener(listtener);
			// LatLng takes latitude first, so zoneY is the ticket's latitude and zoneX its
			// longitude; the answer arrives in onGetReverseGeoCodeResult.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(new LatLng(ticketInfo.zoneY, ticketInfo.zoneX)));
		}
	}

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
