/*
 * Keeps serialized objects on external storage, one file per store name, holding a HashMap from
 * key to object. Every get, save or delete reads the whole map from the file, and save and delete
 * write the whole map back, so nothing stays in memory between calls. A missing or unreadable file
 * counts as an empty map, and read or write failures are only logged.
 */
package io.cloud.treatme.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import io.cloud.treatme.prop.Properties;

/**
 * 在sd卡上保存对象：每个存储名一个文件，里面是键到对象的表
 */
public class SaveSdcardData {

	private File file;

	public SaveSdcardData(Context context, String storeName) {
		File dir = new File(Environment.getExternalStorageDirectory(), Properties.app_dir + "/data");
		file = new File(dir, storeName);
	}

	public Object getObj(String key) {
		return read().get(key);
	}

	public void saveObj(Object value, String key) {
		HashMap<String, Object> map = read();
		map.put(key, value);
		write(map);
	}

	public void deleteObj(String key) {
		HashMap<String, Object> map = read();
		// remove returns null both for an absent key and for a key stored with a null value, so
		// neither case rewrites the file.
		if (map.remove(key) != null) {
			write(map);
		}
	}

	/** 文件不存在或读不出时为空表 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> read() {
		if (file.exists()) {
			try {
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
				try {
					return (HashMap<String, Object>) ois.readObject();
				} finally {
					ois.close();
				}
			} catch (Exception e) {
				LogUtils.logFile("读取文件失败：" + file + "," + e);
			}
		}
		return new HashMap<String, Object>();
	}

	private void write(HashMap<String, Object> map) {
		try {
			// The data directory is made here on the first write; the constructor never creates
			// it.
			file.getParentFile().mkdirs();
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			try {
				oos.writeObject(map);
			} finally {
				oos.close();
			}
		} catch (Exception e) {
			LogUtils.logFile("写入文件失败：" + file + "," + e);
		}
	}
}
