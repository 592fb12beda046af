// Stand-in for xUtils 2's BitmapUtils (the library is not served by Maven Central): a small
// working replacement. display() loads an image from its http URL on a background thread, using a
// memory cache and (when enabled) a disk cache under the folder given to the constructor, scales it
// down to fit the configured maximum size, turns it by its EXIF orientation when auto rotation is
// on, and hands it over on the main looper: to the callback, or else as the ImageView's image (any
// other view's background). The view shows the default loading image meanwhile and the failed
// image on failure. Only the last URI asked for a view is delivered to it.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BitmapUtils {

	private final Context context;
	private final String diskCachePath;
	private final LruCache<String, Bitmap> memoryCache =
			new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
	/** The last URI asked for each view; touched on the main thread only. */
	private final Map<View, String> requested = new WeakHashMap<View, String>();
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private int loadingImage;
	private int failedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;
	private boolean autoRotation;
	private int readTimeout = 15000;
	private BitmapSize maxSize;

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
		this.diskCachePath = diskCachePath;
		maxSize = BitmapCommonUtils.getScreenSize(context);
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
		return this;
	}

	public BitmapUtils configDefaultReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
		this.maxSize = maxSize;
		return this;
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri,
										 final BitmapLoadCallBack<T> callBack) {
		requested.put(container, uri);
		// There is no empty-URI check here, so a null uri makes LruCache.get throw
		// NullPointerException, while xUtils reports an empty URI through onLoadFailed.
		Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
		if (cached != null) {
			requested.remove(container);
			completed(container, uri, cached, callBack, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		// A callback only ever gets onLoadCompleted or onLoadFailed here; xUtils also calls its
		// onPreLoad, onLoadStarted and onLoading.
		setDrawable(container, drawable(loadingImage));
		final Handler handler = new Handler(Looper.getMainLooper());
		// One new thread per request here, where xUtils runs loads on a thread pool of
		// configurable size.
		Thread thread = new Thread(() -> {
			// These files are never evicted or size-capped, unlike the LRU disk cache xUtils
			// keeps.
			File cacheFile = diskCacheEnabled ? new File(diskCachePath,
					UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8)).toString()) : null;
			final boolean fromDisk = cacheFile != null && cacheFile.isFile();
			final Bitmap bitmap = load(uri, cacheFile, fromDisk);
			if (bitmap != null && memoryCacheEnabled) {
				memoryCache.put(uri, bitmap);
			}
			handler.post(() -> {
				if (!uri.equals(requested.get(container))) {
					return;
				}
				requested.remove(container);
				if (bitmap == null) {
					Drawable failed = drawable(failedImage);
					if (callBack != null) {
						callBack.onLoadFailed(container, uri, failed);
					} else {
						setDrawable(container, failed);
					}
				} else {
					completed(container, uri, bitmap, callBack,
							fromDisk ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI);
				}
			});
		});
		thread.setDaemon(true);
		thread.start();
	}

	private <T extends View> void completed(T container, String uri, Bitmap bitmap,
											BitmapLoadCallBack<T> callBack, BitmapLoadFrom from) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, displayConfig, from);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static void setDrawable(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}

	private Drawable drawable(int resId) {
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}

	/** Runs on the background thread; null when the image cannot be had. */
	private Bitmap load(String uri, File cacheFile, boolean fromDisk) {
		byte[] data;
		try {
			if (fromDisk) {
				data = read(new FileInputStream(cacheFile));
			} else {
				// Every URI goes to HttpClient here; xUtils also reads local paths starting with
				// "/" and "assets/" URIs directly.
				data = fetch(uri);
				if (cacheFile != null) {
					saveToDisk(cacheFile, data);
				}
			}
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		while (options.outWidth / sampleSize > maxSize.getWidth()
				|| options.outHeight / sampleSize > maxSize.getHeight()) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = bitmapConfig;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return bitmap != null && autoRotation ? rotateByExif(bitmap, data) : bitmap;
	}

	private byte[] fetch(String uri) throws IOException {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, readTimeout);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
		try {
			HttpResponse response = client.execute(new HttpGet(uri));
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status);
			}
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/** Writes through a temporary file so that a concurrent load never reads a partial one. */
	private static void saveToDisk(File cacheFile, byte[] data) {
		File temp = new File(cacheFile.getPath() + "." + Thread.currentThread().getId());
		try {
			cacheFile.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			temp.renameTo(cacheFile);
		} catch (IOException e) {
			temp.delete();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Bitmap rotateByExif(Bitmap bitmap, byte[] data) {
		int degrees;
		try {
			switch (new ExifInterface(new ByteArrayInputStream(data)).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				default:
					return bitmap;
			}
		} catch (IOException e) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
