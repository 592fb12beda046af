/*
 * Builds File paths under an app folder on external storage and under the app cache folder,
 * creating parent folders but never the files. initSdcardFileDir must run first, since the other
 * methods use the context and folder name it stores.
 */
package io.cloud.treatme.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * sd卡和缓存目录下的文件
 */
public class FileOperate {

	private static Context mContext;
	private static String appDir;

	/** 记住上下文和程序目录名，并建好sd卡上的程序目录 */
	public static void initSdcardFileDir(Context context, String dir) {
		// Keeps the application context, so this static field holds no activity.
		mContext = context.getApplicationContext();
		appDir = dir;
		new File(Environment.getExternalStorageDirectory(), appDir).mkdirs();
	}

	/** sd卡/程序目录/subDir/fileName，目录建不成时返回null */
	public static File mkdirSdcardFile(String subDir, String fileName) {
		File file = new File(new File(Environment.getExternalStorageDirectory(), appDir + "/" + subDir), fileName);
		File parent = file.getParentFile();
		// Returns null only when the folder is missing and cannot be created.
		if (!parent.isDirectory() && !parent.mkdirs()) {
			return null;
		}
		return file;
	}

	/** 程序缓存目录/subDir/fileName */
	public static File mkdirCacheFile(String subDir, String fileName) {
		File file = new File(new File(mContext.getCacheDir(), subDir), fileName);
		// Unlike mkdirSdcardFile, this returns the File whatever mkdirs reports.
		file.getParentFile().mkdirs();
		return file;
	}
}
