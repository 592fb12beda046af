/*
 * Keeps strings and serialized objects in one private SharedPreferences file with a shared key
 * space, so a string and an object saved under the same key overwrite each other. Objects are
 * Java-serialized and kept as Base64 text, and all writes use apply, which updates memory at once
 * and writes to disk in the background.
 */
package io.cloud.treatme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地缓存：字符串和序列化对象存在同一个SharedPreferences里，键共用
 */
public class SaveCache {

	private static final String CACHE_NAME = "treatme_cache";

	private SharedPreferences sp;

	public SaveCache(Context context) {
		sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
	}

	/** 没有时返回"" */
	public String getCache(String key) {
		// Reading an object key here returns its Base64 text.
		return sp.getString(key, "");
	}

	public void saveCache(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/** 对象序列化后以Base64文本保存，不能序列化时不保存 */
	public void saveCacheObj(Object value, String key) {
		// The arguments are value then key, the reverse of saveCache. A value that cannot be
		// serialized is logged, and whatever was stored under that key stays.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
		} catch (Exception e) {
			LogUtils.logFile("缓存对象失败：" + key + "," + e);
		}
	}

	/** 没有或读不出时返回null */
	public Object getCacheObj(String key) {
		String text = sp.getString(key, null);
		// An empty string also counts as absent; text that fails to decode or deserialize is
		// logged and gives null.
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			LogUtils.logFile("读取缓存对象失败：" + key + "," + e);
			return null;
		}
	}

	/** 删除该键，字符串和对象都一样 */
	public void deleteObj(String key) {
		sp.edit().remove(key).apply();
	}
}
