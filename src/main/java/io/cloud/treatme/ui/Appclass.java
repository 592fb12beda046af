/*
 * Sets up process-wide state once when the application starts. It initializes the map SDK and
 * creates the "treatwo" folder on external storage. It then builds the single shared BitmapUtils
 * image loader that the static display helpers in BaseActivity use. It starts TimeUpdataServer
 * when it is not already running and restores any saved token into tempToken. The static screen
 * fields hold fixed defaults until BaseActivity.setupScreen overwrites them with real display
 * metrics.
 */
package io.cloud.treatme.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TokenBean;
import io.cloud.treatme.platform.TimeUpdataServer;
import io.cloud.treatme.utils.BitmapHelp;
import io.cloud.treatme.utils.FileOperate;

public class Appclass extends Application {
	/**
	 * Defaults stay in effect until the first BaseActivity finishes onCreate, so code that runs
	 * earlier sees 1080x1920 at density 1.0.
	 */
	public static int screenWidth=1080;
    public static int screenHeight=1920;
    public static float screenDensity=1.0f;
    public static int titleHeight=152;
    public static TokenBean tempToken;

	/**
	 * Stays null until onCreate below runs, and every display helper in BaseActivity checks for
	 * null before using it.
	 */
	public static BitmapUtils bmpUtils = null;

	@Override
	public void onCreate() {
		super.onCreate();

		SDKInitializer.initialize(getApplicationContext());

		FileOperate.initSdcardFileDir(this, "treatwo");

		String path= Environment.getExternalStorageDirectory().getAbsolutePath()+"/treatwo/img";
		bmpUtils = BitmapHelp.getBitmapUtils(this,path);
		// A transparent placeholder shows while an image loads, and icon_default replaces any
		// image that fails.
		bmpUtils.configDefaultLoadingImage(android.R.color.transparent);
		bmpUtils.configDefaultLoadFailedImage(R.drawable.icon_default);

        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which halves cache memory.
        bmpUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bmpUtils.configMemoryCacheEnabled(true);
        bmpUtils.configDiskCacheEnabled(true);
        bmpUtils.configDefaultAutoRotation(true);
        bmpUtils.configDefaultReadTimeout(30000);
		// Caps decoded size at the screen size scaled down by a factor of 3, so a 1080x1920 screen
		// gives about 360x640.
		bmpUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));

		//时间
		if (!TimeUpdataServer.isServiceRunning(this, TimeUpdataServer.class.getName())) {
			Intent bindIntent = new Intent(this, TimeUpdataServer.class);
			// The check above keeps a second start request from being sent while the service is
			// already running.
			startService(bindIntent);
		}
		//自动登陆
		BaseActivity.getToken_2(this);
	}
}
