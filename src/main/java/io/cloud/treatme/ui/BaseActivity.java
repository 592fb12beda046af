/*
 * Base class for the app's activities, holding shared user, navigation and image-loading helpers.
 * onCreate runs a fixed sequence: cache, stored user, the subclass's setupUi and setupData, screen
 * metrics, and finally registration in a static list. finishAllAtivity uses that list to close
 * every open activity. The user, cache and activity list are static, so all activities share them.
 * The current user is stored twice, in SaveCache and in an SaveSdcardData store named by the user
 * id, and a "current_user_id" entry in each store points to it.
 */
package io.cloud.treatme.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TokenBean;
import io.cloud.treatme.bean.UserInfo;
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.prop.Properties;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.user.photo.LookPhotoActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.SaveCache;
import io.cloud.treatme.utils.SaveSdcardData;

import java.util.ArrayList;

/**
 * 描述：所有Activty的父类,使用过程中主要用于类型重写咯
 */
public abstract class BaseActivity extends FragmentActivity implements
		Properties, NetworkProperties{

	/**
	 * Set to this at the very start of onCreate, because every later step and helper uses it as
	 * the Context.
	 */
	protected Context mContext;
	/**
	 * Starts at 200 and is replaced by the visible frame's top in setupScreen, unless that top is
	 * 0 or exactly 200.
	 */
	protected int TILE_HEIGHT=200;//statue status_bar_height
	protected float screenDensity=1.0f;
	protected int screenWidth=1080;
	/**
	 * Static, unlike the width and density fields, so a new activity starts with the height
	 * measured by the previous one.
	 */
	protected static int screenHeight=1920;

	//--------用户信息数据
	public static UserInfo userInfo=null;
	/**
	 * Holds each BaseActivity from the end of its onCreate until its onDestroy.
	 */
	private static ArrayList<Activity> listActivity;
	/**
	 * Created by the first activity and reused by all later ones.
	 */
	protected static SaveCache mSaveCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content view is set, so it runs ahead of setupUi.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext=this;
		// Must run before setupUserData, which reads mSaveCache.
		initCacheData();
		setupUserData();
		setupUi();
		setupData();
		// Runs after setupUi and setupData, so those still see the field defaults or the static
		// height from an earlier activity.
		setupScreen();

		if (listActivity == null) {
			listActivity = new ArrayList<Activity>();
		}
		listActivity.add(this);
	}

	public void setupScreen(){
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// For example, a top of 72 sets TILE_HEIGHT to 72, while a top of 0 or 200 keeps the
		// current value.
		if(frame.top!=0){
			if(frame.top==200){

			}else{
				TILE_HEIGHT=frame.top;
			}
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenDensity = metric.density;
		screenHeight = metric.heightPixels;
		screenWidth = metric.widthPixels;

		// Copies the metrics into Appclass so that code without an activity instance can read
		// them.
		Appclass.screenWidth=metric.widthPixels;
		Appclass.screenHeight=metric.heightPixels;
		Appclass.screenDensity=metric.density;
		Appclass.titleHeight = TILE_HEIGHT;
	}

	private void initCacheData(){
		if(null==mSaveCache)
		mSaveCache=new SaveCache(mContext);
	}

	/**
	 * Runs only when no user is loaded yet. The id comes from SaveCache, or else from the sdcard
	 * "properties" store, and an empty result in both leaves userInfo null. The user object is
	 * then looked up by that id, first in SaveCache and then in the sdcard store named by the id.
	 */
	private void setupUserData(){
		if(null==userInfo){
			String userID=mSaveCache.getCache("current_user_id");
			if(TextUtils.isEmpty(userID)){
				userID=(String)new SaveSdcardData(mContext,"properties").getObj("current_user_id");
				if(TextUtils.isEmpty(userID)){
					return ;
				}
			}
			userInfo=(UserInfo)mSaveCache.getCacheObj(userID);
			if(null==userInfo){
				SaveSdcardData saveUser = new SaveSdcardData(mContext,userID);
				userInfo = (UserInfo) saveUser.getObj(userID);
			}
		}
	}

	/**
	 * Removes both stored copies of the user object and both "current_user_id" pointers. The
	 * "save_token" entry is not touched.
	 */
	public void doLogout(){
			if(null!=userInfo){
				new SaveSdcardData(mContext,""+userInfo.id).deleteObj(""+userInfo.id);
				mSaveCache.deleteObj(""+userInfo.id);
			}
			userInfo=null;

			new SaveSdcardData(mContext,"properties").deleteObj("current_user_id");
			mSaveCache.deleteObj("current_user_id");
	}

	/**
	 * Writes the same keys that setupUserData reads back, so the user is restored at the next
	 * launch. A null user is ignored.
	 */
	public  void doUpdataUser(UserInfo user){
			if(null!=user){
			userInfo=user;

			mSaveCache.saveCache("current_user_id", ""+(user.id));
			mSaveCache.saveCacheObj(user, ""+(user.id));

			new SaveSdcardData(mContext,""+user.id).saveObj(user,""+user.id);
			}
	}

	/**
	 * Only non-empty gender and portraitUrl values overwrite fields. Because userInfo is the same
	 * object as user, the caller's object is changed too.
	 */
	public  void doUpdataUser(UserInfo user,String gender,String portraitUrl){
		if(null!=user){
			userInfo=user;
			if(!TextUtils.isEmpty(gender)){
				userInfo.gender=gender;
			}
			if(!TextUtils.isEmpty(portraitUrl)){
				userInfo.portraitUrl=portraitUrl;
			}

			mSaveCache.saveCache("current_user_id", ""+(user.id));
			mSaveCache.saveCacheObj(user, ""+(user.id));

			new SaveSdcardData(mContext,""+user.id).saveObj(user, ""+user.id);
		}
	}


	protected void doLogMsg(String msg){
	}

	protected abstract void setupUi();

	protected abstract void setupData();

	public void doShowToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void doShowToastLong(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
	public void doShowToastLong(int msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	public void doStartOterAnim(Class<?> activity) {
		Intent intentActive = new Intent(this, activity);
		startActivity(intentActive);
		// Called right after startActivity so that this transition replaces the default one.
		overridePendingTransition(R.anim.translate_right_to_l,R.anim.translate_left_to_r);
	}

	public void doStartOter(Class<?> activity) {
		Intent intentActive = new Intent(this, activity);
		startActivity(intentActive);
	}

	public void doStartOter(Intent intent) {
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("listActivity:"+listActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Removing the activity here keeps finishAllAtivity from finishing an already destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listActivity != null) {
			listActivity.remove(this);
		}
	}

	/**
	 * Finishes every tracked activity, including the calling one, then clears the list, so later
	 * onDestroy removals find nothing.
	 */
	public void finishAllAtivity(){
		if (listActivity != null) {
			for (Activity activity:listActivity){
				activity.finish();
			}
			listActivity.clear();
		}
	}

	/**
	 * includeTitle is the id of an included RelativeLayout that must contain include_title_tv and
	 * include_back_iv. Tapping the back icon finishes this activity.
	 */
	protected void doSetTitle(int includeTitle, int title) {
        RelativeLayout linear = (RelativeLayout) findViewById(includeTitle);
        final TextView tvTitle = (TextView) linear
                .findViewById(R.id.include_title_tv);
		ImageView ivBack=(ImageView)linear.findViewById(R.id.include_back_iv);
        tvTitle.setText(title);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

	protected void doSetTitle(int includeTitle, String title) {
		RelativeLayout linear = (RelativeLayout) findViewById(includeTitle);
		final TextView tvTitle = (TextView) linear
				.findViewById(R.id.include_title_tv);
		ImageView ivBack=(ImageView)linear.findViewById(R.id.include_back_iv);
		tvTitle.setText(title);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * With show set to false nothing is displayed.
	 */
	public void doShowMesage(String msg,boolean show){
		if(show){
			new MessageDialog(mContext,0).setViewInfoString(0, msg,0, null);
		}
	}
	public void doShowMesage(String msg){
		doShowMesage(msg, true);
	}

	/**
	 * On success the bitmap becomes the view's background, and a tap opens the photo viewer with
	 * the view's tag as a string. The bitmap goes through the static LookPhotoActivity.bmp before
	 * that activity starts. On failure the background becomes img_default_photo.
	 */
	public BitmapLoadCallBack<View> imgCallbackBg = new BitmapLoadCallBack<View>() {
		@Override
		public void onLoadCompleted(final View container, String uri, final Bitmap bitmap,
									BitmapDisplayConfig config, BitmapLoadFrom from) {
			if(bitmap!=null){
				container.setBackgroundDrawable(new BitmapDrawable(bitmap));
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        LookPhotoActivity.bmp=bitmap;
						LookPhotoActivity.startLoolPhoto(mContext,container.getTag()+"");
					}
				});
			}
		}

		@Override
		public void onLoadFailed(View container, String uri, Drawable drawable) {
			container.setBackgroundResource(R.drawable.img_default_photo);
		}
	};

	public static void doSaveDataToFile(Context mContext,Object data ,String id){
	}

	/** 相对路径补全为图片服务器地址，空地址使用默认头像 **/
	public static void displayImg(View container,String url){
		// Nothing loads while Appclass.bmpUtils is null. Any url not starting with "http", https
		// included, is treated as relative and prefixed, so "/a.png" becomes the server base plus
		// "/a.png".
		if(null!=Appclass.bmpUtils){
			if(TextUtils.isEmpty(url)){
				url = "/treatwofile/uploadfile/icon_default_head.png";
			}
			if(!url.startsWith("http")){
				url= NetworkProperties.server("http://img.example:8080")+url;
			}
			LogUtils.logImg("下载图片："+url);
			Appclass.bmpUtils.display(container,url);
		}
	}

	/**
	 * Uses the same url normalization as displayImg. A null bitmap or a failed load shows
	 * icon_default_head.
	 */
	public static void displayCircleImg(final ImageView container,String url){
		if(null!=Appclass.bmpUtils){
			if(TextUtils.isEmpty(url)){
				url = "/treatwofile/uploadfile/icon_default_head.png";
			}
			if(!url.startsWith("http")){
				url= NetworkProperties.server("http://img.example:8080")+url;
			}
			Appclass.bmpUtils.display(container, url, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
					if (null!=bitmap)
						imageView.setImageBitmap(bitmap);
					else
						imageView.setImageResource(R.drawable.icon_default_head);
				}

				@Override
				public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
					LogUtils.logImg("fail");
					if(null != imageView)
					imageView.setImageResource(R.drawable.icon_default_head);
				}
			});
		}
	}

	/**
	 * Same url handling as displayImg, but the caller's callback decides what happens on load.
	 */
	public static void displayImg(ImageView container, String url,
								  BitmapLoadCallBack<View> imgCallback) {
		if (null != Appclass.bmpUtils) {
			if (TextUtils.isEmpty(url)) {
				url = "/treatwofile/uploadfile/icon_default_head.png";
			}
			if (!url.startsWith("http")) {
				url = NetworkProperties.server("http://img.example:8080") + url;
			}
			Appclass.bmpUtils.display(container, url, imgCallback);
		}
	}

	public static void displayImgView(ImageView container, String url,
								  BitmapLoadCallBack<ImageView> imgCallback) {
		if (null != Appclass.bmpUtils) {
			if (TextUtils.isEmpty(url)) {
				url = "/treatwofile/uploadfile/icon_default_head.png";
			}
			if (!url.startsWith("http")) {
				url = NetworkProperties.server("http://img.example:8080") + url;
			}
			Appclass.bmpUtils.display(container, url, imgCallback);
		}
	}

	/**
	 * Saves under "save_token", which getToken_2 reads at startup. Appclass.tempToken itself is
	 * not updated here.
	 */
	public void dosaveToken(TokenBean token){
		SaveCache mSaveCache=new SaveCache(this);
		mSaveCache.saveCacheObj(token,"save_token");
	}

	/**
	 * When no token is saved, tempToken keeps its current value.
	 */
	public static void getToken_2(Context mContext){
		SaveCache mSaveCache=new SaveCache(mContext);
		Object obj=mSaveCache.getCacheObj("save_token");
		if(null!=obj){
			Appclass.tempToken=(TokenBean)obj;
		}
	}

	private static final String Parameter_Invalid="200025";//用户未登陆
	//网络请求的时候一般情况是报报已在其他客户端登陆或者未登录的错误，这时候就会退出登陆
	public boolean checkTokenTimeout(Object obj){
		boolean is_timeout=false;
		if(null!=obj&&!TextUtils.isEmpty(""+obj)){
			if(null!=userInfo&&null!=mSaveCache.getCacheObj(""+userInfo.id)){
				BaseJsonBean json= JSON.parseObject(obj+"", BaseJsonBean.class);
				if(null!=json){
					if(TextUtils.equals(json.code,Parameter_Invalid)){
						System.out.print("用户未登录......."+obj);
						finishAllAtivity();
						finish();
						doLogout();
						LoginActivity.starloginAuto(mContext);
						is_timeout=true;
					}
				}
			}
		}
		return is_timeout;
	}

}
