/*
 * Static bitmap helpers: a circular center crop used by RoundImageView, a lookup of a file path
 * from a gallery Uri, and a power-of-two decode sample size that keeps images within 1280 by 720
 * in either orientation.
 */
package io.cloud.treatme.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片文件处理
 */
public class BitmapFileUtils {

	// 解码后图片长边和短边的上限
	private static final int MAX_LONG_SIDE = 1280;
	private static final int MAX_SHORT_SIDE = 720;

	/** 取图片中间的正方形，缩放成size大小的圆形；没有图片或size不大于0时返回null */
	public static Bitmap getRoundCenterBmp(Bitmap bitmap, int size) {
		if (bitmap == null || size <= 0) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// For a 400 by 300 bitmap the side is 300 with left 50 and top 0, so the middle of the
		// long side is kept.
		int side = Math.min(w, h);
		int left = (w - side) / 2;
		int top = (h - side) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		// The opaque circle goes down first; SRC_IN then keeps the bitmap's pixels only inside it
		// and leaves the corners transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source square is scaled, with filtering, up or down to size by size.
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 相册返回的uri转成文件路径，取不到时返回null */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// file Uris already carry the path; others are queried for the DATA column, and an empty
		// cursor gives null.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider has no DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/** w x h 的图片解码时的inSampleSize（2的幂），使长边不超过1280、短边不超过720 */
	public static int getSampleSize(BitmapFactory.Options options, int w, int h) {
		int longSide = Math.max(w, h);
		int shortSide = Math.min(w, h);
		int size = 1;
		// Doubles until both sides fit, with integer division: a 4000 by 3000 image gives
		// 2000/1500 at 2, 1000/750 at 4 with the short side still over 720, and 500/375 at 8, so
		// 8. Zero or small sizes give 1.
		while (longSide / size > MAX_LONG_SIDE || shortSide / size > MAX_SHORT_SIDE) {
			size *= 2;
		}
		return size;
	}
}
