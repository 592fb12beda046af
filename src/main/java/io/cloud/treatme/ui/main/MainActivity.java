/*
 * Runs the app's main screen: a map of nearby tickets, a bottom bar that swaps four fragments, a
 * header with the user's amounts and heart progress, and a line of rotating messages. On first
 * launch three demo images are tapped through before setInitView builds the real layout and calls
 * setupAllData. setupAllData posts the version check, system notice, home page info and ticket
 * list requests, and each reply arrives on its own Handler. handlerList clears the home fragment's
 * markers and calls addTicketPoint for each ticket; the marker itself is only added once the
 * avatar image has loaded. The static fields tempLatlng and screenLatlng carry the last requested
 * point and the chosen screen point, and self lets selfFinish close the instance from elsewhere.
 */
package io.cloud.treatme.ui.main;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.client.android.CaptureActivity;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.ScrollMessageBean;
import io.cloud.treatme.bean.TicketExpand;
import io.cloud.treatme.bean.TicketModules;
import io.cloud.treatme.bean.TicketRulesBean;
import io.cloud.treatme.bean.UserProfileBean;
import io.cloud.treatme.bean.json.ScrollMessageJsonBean;
import io.cloud.treatme.bean.json.SystemJsonBean;
import io.cloud.treatme.bean.json.TicketSelectJsonBean;
import io.cloud.treatme.bean.json.VersionJsonBean;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.business.ScanCodeActivity;
import io.cloud.treatme.ui.dialog.DoubleMessageDialog;
import io.cloud.treatme.ui.dialog.MenuItemDialog;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.fragment.BusinessFragment;
import io.cloud.treatme.ui.fragment.HomeFragment;
import io.cloud.treatme.ui.fragment.LocaltyrantFragment;
import io.cloud.treatme.ui.fragment.UserCenterFragment;
import io.cloud.treatme.ui.ticket.TicketSelectActivity;
import io.cloud.treatme.ui.user.register.BindingCellphoneActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.ui.user.setting.DownMapActivity;
import io.cloud.treatme.ui.view.ProgressHeartView;
import io.cloud.treatme.ui.view.RoundImageView;
import io.cloud.treatme.utils.BitmapHelp;
import io.cloud.treatme.utils.DeviceInfo;
import io.cloud.treatme.utils.FileOperate;
import io.cloud.treatme.utils.LocationUtils;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set by every updtaMapData call to the point it requests; LatLng takes latitude first, so the
	 * two arguments are swapped back here.
	 */
	public static LatLng tempLatlng = null;
	/**
	 * Set by the locate-me button and by onRestart to the geographic screen centre;
	 * onclickMapUpdata uses it instead of the device location when it is not null.
	 */
	public static LatLng screenLatlng = null;
	public static boolean isShow = false;
	
	public MapView mMapView;
	public HomeFragment fragmentHome;
	public FrameLayout frameLyaoutMain;
	public BusinessFragment fragmentBusiness;
	public RelativeLayout relativewCtrl;
	public LinearLayout linearCameraPay;
	public ImageView itemSeclet;
	public TextView tvScanView;
	public GifImageView gifHeartFly;
	private ImageView ivHome,ivTyrant,ivBusiness,ivUser,ivMe,ivCamera,ivScrollMsg,ivRefresh;
	private LocaltyrantFragment fragmentLocaltyrant;
	private UserCenterFragment frahmentUser;
	private TextView tvTitle;
	private int intColorYello,intColorBlack;
	private LocationUtils mLocaltion;
	private ProgressHeartView viewHeartPorgess;
	private RelativeLayout relaviveMessage;
	private TextView tvScroollMsg,tvGoldValue,tvTicketValue;
	private ArrayList<ScrollMessageBean> scrollList;
	private Animation animRefresh;
	/**
	 * Assigned only in setInitView, so selfFinish does nothing while only the demo images have
	 * been shown.
	 */
	private static MainActivity self=null;
	@Override
	protected void setupUi() {
		// An empty cache value means the demo has never been finished; the key is saved only on
		// the third tap, so leaving during the demo shows it again on the next start.
		if(TextUtils.isEmpty(mSaveCache.getCache("isFirstLog")))
		{
			final ImageView iv=new ImageView(mContext);
			 // index counts demo taps: taps 0 and 1 swap the image, tap 2 builds the main layout
			 // and records that the demo was seen.
			 index=0;
			 iv.setBackgroundResource(R.drawable.main_demo1);
			 	iv.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						switch (index) {
						case 0:
							iv.setBackgroundResource(R.drawable.main_demo2);
							break;
						case 1:
							iv.setBackgroundResource(R.drawable.main_demo3);
							break;
						case 2:
							setInitView();
							mSaveCache.saveCache("isFirstLog", "true");
							break;
						default:
							break;
						}
						index++;
					}
				});
			 setContentView(iv);
		}else{
			setInitView();
		}
		
	}

	private void setInitView() {
		// Every view must be bound here before setupAllData runs, because the reply handlers and
		// click listeners write to these fields without null checks.
		setContentView(R.layout.activity_main);
		itemSeclet=(ImageView) findViewById(R.id.itemSelect);
		tvScanView=(TextView) findViewById(R.id.main_scan_view);
		mMapView=(MapView) findViewById(R.id.main_mapview);
		frameLyaoutMain=(FrameLayout) findViewById(R.id.main_fragment);
		ivHome=(ImageView) findViewById(R.id.main_bottom_home_iv);
		ivTyrant=(ImageView) findViewById(R.id.main_bottom_tyrant_iv);
		ivBusiness=(ImageView) findViewById(R.id.main_bottom_business_iv);
		ivUser=(ImageView) findViewById(R.id.main_bottom_user_iv);
		ivHome.setOnClickListener(MainActivity.this);
		ivTyrant.setOnClickListener(MainActivity.this);
		ivBusiness.setOnClickListener(MainActivity.this);
		ivUser.setOnClickListener(MainActivity.this);
		relativewCtrl=(RelativeLayout) findViewById(R.id.main_bottom_ctrl_relative);
		ivMe=(ImageView) findViewById(R.id.main_location_me_iv);
		ivCamera=(ImageView)findViewById(R.id.main_camera_iv);
		tvTitle=(TextView) findViewById(R.id.main_title_tv);
		tvTitle.setText(getString(R.string.treatwo));
		gifHeartFly=(GifImageView) findViewById(R.id.main_heart_fly_iv);
		tvScroollMsg=(TextView) findViewById(R.id.main_message_scroll_tv);
		ivScrollMsg=(ImageView) findViewById(R.id.main_message_scroll_iv);
		viewHeartPorgess=(ProgressHeartView) findViewById(R.id.main_progress_heart_view);
		relaviveMessage=(RelativeLayout) findViewById(R.id.main_scroll_msg_relative);
		tvGoldValue=(TextView) findViewById(R.id.main_gold_value_tv);
		ivRefresh=(ImageView) findViewById(R.id.main_refresh_iv);
		tvTicketValue=(TextView) findViewById(R.id.main_ticket_value_tv);
		fragmentHome=new HomeFragment();
		fragmentBusiness=new BusinessFragment();
		fragmentLocaltyrant=new LocaltyrantFragment();
		frahmentUser=new UserCenterFragment();
		FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
		// The home fragment goes into the container, but the container is hidden and the map view
		// shown, so the home tab starts on the map.
		transaction.replace(R.id.main_fragment, fragmentHome).commit();
		mMapView.setVisibility(View.VISIBLE);
		frameLyaoutMain.setVisibility(View.GONE);
		ivMe.setVisibility(View.VISIBLE);
		ivScrollMsg.setOnClickListener(onclickOpenScroll());
		self=this;
		setupAllData();
	}
	
	/**
	 * Does its work only after the layout exists (ivMe set), with a context and a logged-in user;
	 * without a user no location helper is made and no request is sent, though animRefresh is
	 * still loaded.
	 */
	private void setupAllData() {
		if(ivMe != null)
		{
			if(mContext != null)
			{
				animRefresh = AnimationUtils.loadAnimation(mContext, R.anim.rotate_return);
				if(userInfo != null)
				{
					mLocaltion=new LocationUtils(mContext);
					intColorYello=getResources().getColor(R.color.theme_yello);
					intColorBlack=getResources().getColor(R.color.theme_balck);
					ivMe.setOnClickListener(new OnClickListener() {
					
						public void onClick(View view) {
							// Centres the map on the device location, adds a position marker (one
							// more on each tap), stores the point as screenLatlng and requests the
							// tickets around it.
							LatLng latlng=new LatLng(mLocaltion.getLat(), mLocaltion.getLng());
							MapStatusUpdate updata=MapStatusUpdateFactory.newLatLng(latlng);
							mMapView.getMap().animateMapStatus(updata);
							
							OverlayOptions option = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_position));
							mMapView.getMap().addOverlay(option);
							MainActivity.screenLatlng = latlng;
							updtaMapData(mLocaltion.getLng(), mLocaltion.getLat());
						}
					});
					CopyOnWriteArrayList<NameValuePair> params=new CopyOnWriteArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phoneSystem", "android"));
					// Handler receives the version reply, and handlerSystem receives the notice
					// reply.
					NetworkCore.doPost("user/findVersion", params, handler, 1, 0 );
					NetworkCore.doPost("user/findSysNotice", null, handlerSystem, 1, 0 );

					// Every reply to a ticket request goes through handlerList, which removes all
					// markers before drawing the new ones.
					updtaMapData(mLocaltion.getLng(), mLocaltion.getLat());
					CopyOnWriteArrayList<NameValuePair> par=new CopyOnWriteArrayList<NameValuePair>();
					updtaMapData(mLocaltion.getLng(), mLocaltion.getLat());
					if(userInfo!=null)
					{
						par.add(new BasicNameValuePair("userId", ""+userInfo.id));
						// The 2 passed here matches the msg.what == 2 test in handlerScroll that
						// starts the message ticker; onRestart passes 1, so a refresh updates the
						// header without starting another ticker.
						NetworkCore.doPost("user/getHomePageInfo", par, handlerScroll, 2, userInfo.id);
					}
				}
			}
		}
	}
	/**
	 * Sizes the image to 88% of the screen width and 0.89 of that for the height; on a 1080 px
	 * wide screen this gives 950 by 845.
	 */
	public void setViewBitmap(ImageView iv){
		ViewGroup.LayoutParams par=iv.getLayoutParams();
		int width=(int) (Appclass.screenWidth*0.88f);
		par.width=width;
		par.height=(int) (width*0.89f);
		iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_alert_bind_cellphone));
		iv.setLayoutParams(par);
	}
	public void  checkBindingCellphone(){
		// Runs on every onResume, so a logged-in user with an empty cellphone sees the dialog
		// again each time; it cannot be cancelled, and its only button closes it and opens
		// BindingCellphoneActivity.
		if(userInfo!=null&&TextUtils.isEmpty(userInfo.cellphone)){
			LayoutInflater mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = mInflater.inflate(R.layout.dialog_alert_bind_cellphone, null);
			ImageView imageView=(ImageView) layout.findViewById(R.id.iv_bind_cellphone);
			setViewBitmap(imageView);
			Button btn_bind = (Button) layout.findViewById(R.id.btn_bind);
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);  
			builder.setView(layout);
			final AlertDialog alertDialog =builder.create();
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			btn_bind.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(alertDialog.isShowing())
					{
					     alertDialog.dismiss();
					}
					doStartOterAnim(BindingCellphoneActivity.class);
				}
			});
		}
	}
	
	/**
	 * Takes longitude first: pointX is the longitude and pointY the latitude, and the zoom level
	 * is sent with "L" in front. It reads fragmentHome and userInfo.id directly, so it may only
	 * run after setInitView and with a logged-in user.
	 */
	public void updtaMapData(double longitude,double latitude){
		CopyOnWriteArrayList<NameValuePair> params=new CopyOnWriteArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pointX", ""+longitude));
		params.add(new BasicNameValuePair("pointY", ""+latitude));
		params.add(new BasicNameValuePair("zoonLevel", "L"+fragmentHome.getCurrentZoom()));
		tempLatlng=new LatLng(latitude, longitude);
		params.add(new BasicNameValuePair("showMode", "MapMode"));
		NetworkCore.doPost("ticket/findTickets", params, handlerList, 1, userInfo.id);
	}
	
	/**
	 * Toggles the message line between collapsed (text hidden, right arrow) and expanded (text
	 * shown, left arrow), tracking the state in scrollMsgExpanding.
	 */
	protected OnClickListener onclickOpenScroll() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(scrollMsgExpanding)
				{
					scrollMsgExpanding=false;
					ivScrollMsg.setImageResource(R.drawable.icon_expand_right);
					tvScroollMsg.setVisibility(View.INVISIBLE);
				}else{
					scrollMsgExpanding=true;
					ivScrollMsg.setImageResource(R.drawable.icon_expand_left);
					tvScroollMsg.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	private int index=0;
	private boolean scrollMsgExpanding=false;
	/**
	 * Holds the most recent ticker, so that onDestroy can remove its pending messages.
	 */
	private Handler handlerTicker;
	private Handler handlerScroll=new Handler(){
		public void handleMessage(Message msg) {
			doLogMsg("wode-----" + msg.obj);
			// A negative what ends handling before parsing, as does a reply that checkTokenTimeout
			// rejects.
			if (msg.what < 0 || checkTokenTimeout(msg.obj)) {
				return;
			}
			ScrollMessageJsonBean mess = null;
			try {
				mess = JSON.parseObject("" + msg.obj,
						ScrollMessageJsonBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mess == null) {
				return;
			}
			if (TextUtils.equals(mess.status, "success")) {
				// Fills the header with the ticket amount and the gold amount, sets the love point
				// progress, and redraws the heart view with the remaining count.
				tvTicketValue.setText(StaticMethod.getNumber(mess.params.ticketAmount));
				tvGoldValue.setText(StaticMethod.getNumber(mess.params.amount));
				setProgress(mess.params.level.lovePoint);
				viewHeartPorgess.currentHeart = mess.params.userLevel.remainderNum;
				viewHeartPorgess.invalidate();
				if (mess.params.ticketInfoVOs == null
						|| mess.params.ticketInfoVOs.isEmpty()) {
					tvScroollMsg.setVisibility(View.INVISIBLE);
					ivScrollMsg.setImageResource(R.drawable.icon_expand_right);
				}else{
					ivScrollMsg.setImageResource(R.drawable.icon_expand_left);
					if (mess.params.ticketInfoVOs != null
							&& !mess.params.ticketInfoVOs.isEmpty()) {
						scrollList = mess.params.ticketInfoVOs;
						if (msg.what == 2) {
							// Cycles through the scroll messages, one every 5 seconds, until
							// onDestroy removes it
							(handlerTicker = new Handler() {
								public void handleMessage(android.os.Message msg) {
									// msg.what doubles as the index into scrollList and wraps to 0
									// past the end; with 3 messages the ticks show 0, 1, 2, then 3
									// becomes 0. A later reply may swap in a shorter list, and
									// this check keeps the index in range.
									if (msg.what >= scrollList.size()) {
										msg.what = 0;
									}
									ScrollMessageBean info = scrollList.get(msg.what);
									// Normalises the nickname in the list item itself: an empty
									// one becomes "", one that StaticMethod.isRightPhone accepts
									// is passed through getPhone, and the result is cut to 11
									// characters.
									if (TextUtils.isEmpty(info.nickName)) {
										info.nickName = "";
									}
									if (StaticMethod.isRightPhone(info.nickName)) {
										info.nickName = StaticMethod.getPhone(info.nickName);
									}
									if (info.nickName.length() > 11) {
										info.nickName = info.nickName.substring(0, 11);
									}
									tvScroollMsg.setText(info.nickName+ getString(R.string.user_get)+ StaticMethod.getNumber(info.amount)+ getString(R.string.yuan)+info.type);
									msg.what++;
									// Schedules the next index 5 seconds later, so one ticker
									// keeps running until its messages are removed.
									sendEmptyMessageDelayed(msg.what, 5000);
								};
							}).sendEmptyMessageDelayed(0, 0);
						}
					}
				} 
			} else {
				doLogMsg(mess.msg);
			}
		};
	};
	
	private Handler handlerList=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The refresh spin stops on every reply, failed ones included, before any checks are
			// made.
			if(animRefresh != null){
				animRefresh.cancel();
			}
			// The raw reply is saved to "ticket_list" before it is checked or parsed.
			doSaveDataToFile(mContext, msg.obj,"ticket_list");
			doLogMsg("粮票列表："+msg.obj);
			if(msg.what<0||checkTokenTimeout(msg.obj)){
				return;
			}
			TicketSelectJsonBean select=JSON.parseObject(""+msg.obj, TicketSelectJsonBean.class);
			if(select==null){
				return;
			}
			if(TextUtils.equals("success", select.status)){
				if(select.params.foodTickets!=null){
					fragmentHome.removeAllMarker();
					// Only rules[0] and rules[1] are read; a null or empty array leaves both rules
					// null and no ticket is split.
					String []rules=select.params.showRule.commonRule;
					TicketRulesBean ticketRule=null,ticketBuRule=null;
					if(rules!=null&&rules.length>0){
						ticketRule=TicketRulesBean.getTicketRules(rules[0]);
						if(rules.length>1){
							ticketBuRule=TicketRulesBean.getTicketRules(rules[1]);
						}
					}
					doLogMsg("有多少粮票："+select.params.foodTickets.size());
					for(TicketModules tic:select.params.foodTickets){
						// Copies the nickname and the ticket id onto the profile, which travels in
						// each marker's bundle.
						tic.userProfile.nickname=tic.user.nickname;
						tic.userProfile.tempId=tic.ticketEx.id+"";
						boolean isTicket;
						// Type 2 marks a food ticket: it gets the food icon and the first rule,
						// and every other type gets the other icon and the second rule.
						if(tic.ticketEx.type==2){
							isTicket=true;
						}else{
							isTicket=false;
						}
						addTicketPoint(tic.ticketEx.zoneY,tic.ticketEx.zoneX,tic.userProfile,isTicket,tic.ticketEx);
						if(isTicket)
						{
							// Splitting: when the rule allows it and the ticket's num reaches
							// notChaiNumber, chaiNumber extra markers are scattered around the
							// ticket, using subAddValue. With chaiNumber 3 a ticket shows 4
							// markers, all sharing one profile and one ticket.
							if(ticketRule!=null&&ticketRule.isChai&&tic.ticketEx.num>=ticketRule.notChaiNumber)
							{ 
								int max=ticketRule.chaiNumber;
								for(int i = 0;i < max ; i++) {
									addTicketPoint(
										StaticMethod.getRandomLatLng(tic.ticketEx.zoneY,ticketRule.subAddValue),
										StaticMethod.getRandomLatLng(tic.ticketEx.zoneX,ticketRule.subAddValue),
										tic.userProfile,true,tic.ticketEx);
								}
							}
						}else{
							if(ticketBuRule!=null&&ticketBuRule.isChai&&tic.ticketEx.num>=ticketBuRule.notChaiNumber)
							{
								for(int i = 0;i < ticketBuRule.chaiNumber; i++) {
									addTicketPoint(
									StaticMethod.getRandomLatLng(tic.ticketEx.zoneY,ticketBuRule.subAddValue),
									StaticMethod.getRandomLatLng(tic.ticketEx.zoneX,ticketBuRule.subAddValue),
									tic.userProfile,false,tic.ticketEx);
								}
							}
						}
					}
				}
			}else{
				doShowMesage(select.msg,isActivityRunning);
			}
		};
	};
	
	private Handler handlerSystem=new Handler(){
		public void handleMessage(android.os.Message msg) {
			doLogMsg("系统公告："+msg.obj);
			// Unlike handlerScroll, a what of 0 also ends handling here.
			if(msg.what<=0||checkTokenTimeout(msg.obj)){
				return;
			}
			final SystemJsonBean system=JSON.parseObject(""+msg.obj, SystemJsonBean.class);
			if(TextUtils.equals(system.status, "success")){
				// The notice dialog's button only dismisses it; the status check that follows
				// returns on both paths.
				final MessageDialog dialog=new MessageDialog(mContext, 0);
				dialog.setViewInfoString(0, system.params.sysNotice, 0, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(!TextUtils.equals(system.params.sysNoticeStatus, "success")){
							return;
						}
					}
				});
			}
		};
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			doLogMsg("版本更新："+msg.obj);
			if(msg.what<=0||checkTokenTimeout(msg.obj)){
				return;
			}
			final VersionJsonBean version=JSON.parseObject(""+msg.obj, VersionJsonBean.class);
			if(version==null||!TextUtils.equals(version.status, "success")){
				return;
			}
			// An update is offered only when the server's versionCode is higher than the installed
			// one; the user can ignore it, and confirming dismisses the dialog and starts
			// downloadApk.
			if(version.params != null && DeviceInfo.getVersionCode(mContext) < version.params.versioninfo.versionCode) {
				final DoubleMessageDialog dialog=new DoubleMessageDialog(mContext, 0);
				dialog.setViewInfoString(R.string.version, version.params.versioninfo.updatelog, R.string.updata, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						downLoadApk(version.params.versioninfo.url);
					}
				});
			}
		}
	};
	
	/**
	 * Takes latitude first; handlerList passes zoneY as the latitude and zoneX as the longitude,
	 * matching pointY and pointX in updtaMapData. The marker is added only in the image callback,
	 * so markers appear in the order their avatars finish loading. Each marker's bundle carries
	 * the profile, the ticket and the is_ticket flag.
	 */
	public void addTicketPoint(final double latitude, final double longitude, final UserProfileBean userProfile ,final boolean isTicket,final TicketExpand tick) {
		final LatLng latlng = new LatLng(latitude, longitude);
		final Bundle bundle=new Bundle();
		bundle.putSerializable("user_profile", userProfile);
		bundle.putSerializable("ticket_info", tick);
		bundle.putBoolean("is_ticket", isTicket);
		final View view=LayoutInflater.from(this).inflate(R.layout.view_item_point_head, null);
		ImageView ivTicketType=(ImageView) view.findViewById(R.id.point_ticket_type_iv);
		if(isTicket){
			ivTicketType.setBackgroundResource(R.drawable.icon_food_ticket_bg);
		}else{
			ivTicketType.setBackgroundResource(R.drawable.icon_bu_ticket_bg);
		}
		RoundImageView iv=(RoundImageView) view.findViewById(R.id.point_head_iv);
		BitmapLoadCallBack<ImageView> ticketImglistener=new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadFailed(ImageView iv, String arg1, Drawable arg2) {
				LogUtils.logImg( "下载失败 ");
				// A failed avatar load still produces a marker, using the default head image.
				iv.setImageResource(R.drawable.icon_default_head);
				BitmapDescriptor bmp =BitmapDescriptorFactory.fromView(view);
				OverlayOptions option = new MarkerOptions().position(latlng).icon(bmp).extraInfo(bundle);
				Marker m=(Marker) mMapView.getMap().addOverlay(option);
				if(fragmentHome.listMar!=null){
					fragmentHome.listMar.add(m);
				}
			}
			
			@Override
			public void onLoadCompleted(ImageView iv, String arg1, Bitmap bmpHead, BitmapDisplayConfig arg3,
					BitmapLoadFrom arg4) {
				// An avatar narrower or shorter than 113 px is scaled to 113 by 113, so a 100 by
				// 200 image becomes 113 by 113; larger images are used as they are.
				iv.setImageBitmap(bmpHead.getWidth()<113||bmpHead.getHeight()<113?BitmapHelp.zoomImage(bmpHead, 113,113):bmpHead);
				BitmapDescriptor bmp =BitmapDescriptorFactory.fromView(view);
				if(bmp!=null){
					OverlayOptions option = new MarkerOptions().position(latlng).icon(bmp).extraInfo(bundle);
					Marker m=(Marker) mMapView.getMap().addOverlay(option);
					// The marker is recorded only when listMar exists; otherwise it stays on the
					// map without being tracked.
					if(fragmentHome.listMar!=null){
						fragmentHome.listMar.add(m);
					}
				}
			}
		};
		displayImgView(iv, userProfile.portraitUrl,ticketImglistener);
	}

	@Override
	protected void setupData() {

	}
	public void onclicMainkHeart(View v) {
		TicketSelectActivity.startTicketSelectActivity(this, false, null);
	}

	public void onclickIwantoHelp(View v) {
		if(userInfo==null){
			doStartOter(LoginActivity.class);
		}else{
			doStartOter(TicketSelectActivity.class);
		}
	}

	public void onclickCamera(View v) {
		doLogMsg("------点击开始扫描");
        callCapture(null);
	}
	/**
	 * The scan square is four fifths of the screen width on both sides, so a 1080 px screen gives
	 * 864 by 864. Request code 200 is the one that onActivityResult accepts.
	 */
	private void callCapture(String characterSet) {
		Intent intent = new Intent();
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("CHARACTER_SET", characterSet);
        int wid = (int)((float)screenWidth*4.f/5);
		intent.putExtra("SCAN_WIDTH", wid);
		intent.putExtra("SCAN_HEIGHT", wid);
		intent.setClass(mContext, CaptureActivity.class);          		
		startActivityForResult(intent, 200);
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		doLogMsg("onActivityResult:"+requestCode+",resCode:"+resultCode);
		// A successful scan's result intent is reused, extras included, and sent on to
		// ScanCodeActivity.
		if(resultCode==RESULT_OK&&requestCode==200&&data!=null){
			data.setClass(mContext, ScanCodeActivity.class);
			startActivity(data);
		}
	}
	@Override
	public void onClick(View view) {
		// The camera button is hidden for every tab and shown again only for the home tab. Only
		// the home and business tabs set the title, so the other two keep the previous one.
		ivCamera.setVisibility(View.INVISIBLE);
		FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
		switch (view.getId()) {
		case R.id.main_bottom_home_iv:
			itemSeclet.setVisibility(View.VISIBLE);
			tvScanView.setVisibility(View.VISIBLE);
			itemSeclet.setClickable(true);
			tvScanView.setClickable(true);
			mMapView.setVisibility(View.VISIBLE);
			ivHome.setImageResource(R.drawable.icon_main_ticket_white);
			ivTyrant.setImageResource(R.drawable.icon_main_rank_black);
			ivBusiness.setImageResource(R.drawable.icon_main_trader_black);
			ivUser.setImageResource(R.drawable.icon_main_user_white_black);
			transaction.replace(R.id.main_fragment, fragmentHome);
			relativewCtrl.setVisibility(View.VISIBLE);
			frameLyaoutMain.setVisibility(View.GONE);
			ivCamera.setVisibility(View.VISIBLE);
			tvTitle.setText(getString(R.string.treatwo));
			break;
		case R.id.main_bottom_tyrant_iv:
			itemSeclet.setVisibility(View.GONE);
			tvScanView.setVisibility(View.GONE);
			itemSeclet.setClickable(false);
			tvScanView.setClickable(false);
			// The map is hidden only when the home fragment's view exists.
			if(fragmentHome.mView!= null)
			{
				fragmentHome.mView.setVisibility(View.INVISIBLE);
				mMapView.setVisibility(View.INVISIBLE);
			}
			ivHome.setImageResource(R.drawable.icon_main_ticket_black);
			ivTyrant.setImageResource(R.drawable.icon_main_rank_white);
			ivBusiness.setImageResource(R.drawable.icon_main_trader_black);
			ivUser.setImageResource(R.drawable.icon_main_user_white_black);
			transaction.replace(R.id.main_fragment, fragmentLocaltyrant);
			relativewCtrl.setVisibility(View.GONE);
			frameLyaoutMain.setVisibility(View.VISIBLE);
			break;
		case R.id.main_bottom_business_iv:
			itemSeclet.setVisibility(View.GONE);
			tvScanView.setVisibility(View.GONE);
			itemSeclet.setClickable(false);
			tvScanView.setClickable(false);
			if(fragmentHome.mView!= null)
			{
				fragmentHome.mView.setVisibility(View.INVISIBLE);
				mMapView.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(getString(R.string.cooperate_business));
			ivHome.setImageResource(R.drawable.icon_main_ticket_black);
			ivTyrant.setImageResource(R.drawable.icon_main_rank_black);
			ivBusiness.setImageResource(R.drawable.icon_main_trader_white);
			ivUser.setImageResource(R.drawable.icon_main_user_white_black);
			frameLyaoutMain.setVisibility(View.VISIBLE);
			transaction.replace(R.id.main_fragment, fragmentBusiness);
			relativewCtrl.setVisibility(View.GONE);
			break;
		case R.id.main_bottom_user_iv:
			itemSeclet.setVisibility(View.GONE);
			tvScanView.setVisibility(View.GONE);
			itemSeclet.setClickable(false);
			tvScanView.setClickable(false);
			if(fragmentHome.mView != null)
			{
				fragmentHome.mView.setVisibility(View.INVISIBLE);
				mMapView.setVisibility(View.INVISIBLE);
			}
			ivHome.setImageResource(R.drawable.icon_main_ticket_black);
			ivTyrant.setImageResource(R.drawable.icon_main_rank_black);
			ivBusiness.setImageResource(R.drawable.icon_main_trader_black);
			ivUser.setImageResource(R.drawable.icon_main_user_white);
			transaction.replace(R.id.main_fragment, frahmentUser);
			relativewCtrl.setVisibility(View.GONE);
			frameLyaoutMain.setVisibility(View.VISIBLE);
			break;
		}
		transaction.commit();
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
		doLogMsg("main--onDestroy");
		// Removing the ticker's pending messages stops it posting into a destroyed screen; markers
		// are cleared only when the map view was created.
		if(handlerTicker != null){
			handlerTicker.removeCallbacksAndMessages(null);
		}
		if(mMapView != null){
			try {
				mMapView.onDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(fragmentHome.listMar!=null){
				fragmentHome.removeAllMarker();
				fragmentHome.listMar.clear();
			}
		}
	}
	
	/**
	 * True between onResume and onPause; it gates the ticket error message and the menu dialog.
	 */
	private boolean isActivityRunning=true;
	
	@Override
	public void onResume() {
        super.onResume();
		isActivityRunning=true;
		if(mMapView!=null){
			mMapView.onResume();
		}
		checkBindingCellphone();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Nothing is refreshed before the layout exists or without a user; the home info request
		// sends userInfo.id separately from the empty parameter list.
		if(ivRefresh==null||userInfo==null){
			return;
		}
		CopyOnWriteArrayList<NameValuePair> par=new CopyOnWriteArrayList<NameValuePair>();
		NetworkCore.doPost("user/getHomePageInfo", par, handlerScroll, 1, userInfo.id);
		Point point =new Point();
		// The screen centre, for example (540, 960) on a 1080 by 1920 screen, is projected to a
		// map point and then used for the ticket refresh.
		point.set(Appclass.screenWidth/2, Appclass.screenHeight/2);
		BaiduMap map = mMapView.getMap();
		if(map==null){
			return;
		}
		Projection projection = map.getProjection();
		if(projection == null){
			return;
		}
		MainActivity.screenLatlng= projection.fromScreenLocation(point);
		onclickMapUpdata(ivRefresh);
	}
	@Override
	public void onPause(){
		super.onPause();
		isActivityRunning=false;
		if(mMapView!=null){
			mMapView.onPause();
		}
	}
	/**
	 * Static hook that finishes the current instance and clears the bitmap memory cache; it does
	 * nothing once self is null.
	 */
	public static void selfFinish(){
		if(self != null){
			self.finish();
			self = null;
			Appclass.bmpUtils.clearMemoryCache();
		}
	}

	public void onclickSetting(View v) {
		startActivity(new Intent(this, DownMapActivity.class));
	}

	public void onclickMapUpdata(View v) {
		// Without a user there is no location and no request to make.
		if(userInfo==null){
			return;
		}
		// The spin runs until handlerList cancels it on the reply.
		v.startAnimation(animRefresh);
		if(MainActivity.screenLatlng==null){
			updtaMapData(mLocaltion.getLng(), mLocaltion.getLat());
		}else{
			updtaMapData(MainActivity.screenLatlng.longitude, MainActivity.screenLatlng.latitude);
		}
		
	}
	public void onclickMainMenu(View v) {
		int[]local=new int[2];
		tvTitle.getLocationInWindow(local);
		// Places the menu at 1.5 times the title height, so a 96 px title gives 144.
		MenuItemDialog.titleY=(int) (tvTitle.getHeight()*1.5f);
		if(isActivityRunning){
			 new MenuItemDialog(mContext, 0);
		}
	}

	private void downLoadApk(String url) {
		doShowToastLong("apk下载中，可在通知栏查看进度!");
		// Notification 100 uses a custom layout; the progress updates replace it, and both success
		// and failure cancel it.
		final RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.view_notify_item);
		final NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notify=new Notification();
		notify.icon = R.drawable.logo;
		notify.contentView =view;
		manager.notify(100, notify);
		final File fileInstall=FileOperate.mkdirSdcardFile("downLoad", "treatwo.apk");
		final RequestCallBack<File> callback = new RequestCallBack<File>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Progress as a fraction of total: 2.5 MB of 10 MB gives 0.25, shown as "25%".
				// Reaching 1 shows it done; onSuccess, once the file is written and closed, closes
				// notification 100 and only then checks the file.
				float value=current/(total*1.f);
				doLogMsg("load:"+value);
				if(value<1){
					notify.contentView.setTextViewText(R.id.notify_updata_values_tv, StaticMethod.getNumber(value*100)+"%");
					notify.contentView.setProgressBar(R.id.notify_updata_progress, 100, (int)(value*100), false);
					manager.notify(100, notify);
				}else{
					notify.contentView.setTextViewText(R.id.notify_updata_values_tv, "下载完成");
					notify.contentView.setProgressBar(R.id.notify_updata_progress, 100, 100, false);
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				manager.cancel(100);
				// Installs the file only if it passes the package and signature check, and deletes
				// it otherwise.
				if(isSignedLikeThisApp(fileInstall)){
					StaticMethod.installApk(fileInstall, mContext);
				}else{
					fileInstall.delete();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed download takes its progress notification away and says so.
				manager.cancel(100);
				doShowToastLong("网络异常，请重试！");
			}
		};
		NetworkCore.downLoadFile(url, mContext, fileInstall, callback);
	}

	/**
	 * Returns false if the archive cannot be read, has no signatures, has a different package
	 * name, or if this app's own info is missing. Otherwise Arrays.equals compares both signature
	 * arrays in order, element by element.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !TextUtils.equals(archive.packageName, mContext.getPackageName())) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
