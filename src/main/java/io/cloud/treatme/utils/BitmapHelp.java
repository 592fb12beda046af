/*
 * One method builds an xUtils BitmapUtils loader on a given disk cache folder; the other scales a
 * bitmap to exactly w by h with filtering, ignoring aspect ratio.
 */
package io.cloud.treatme.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片加载工具
 */
public class BitmapHelp {

	/** 以diskCachePath为磁盘缓存目录的图片加载器 */
	public static BitmapUtils getBitmapUtils(Context context, String diskCachePath) {
		return new BitmapUtils(context, diskCachePath);
	}

	/** 缩放到 w x h */
	public static Bitmap zoomImage(Bitmap bmp, int w, int h) {
		return Bitmap.createScaledBitmap(bmp, w, h, true);
	}
}
