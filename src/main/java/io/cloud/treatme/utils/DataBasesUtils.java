/*
 * Loads text files from the app's assets. It either parses one whole UTF-8 file with fastjson into
 * a given class, or splits a file into lines and drops those starting with '#'. Read errors are
 * printed and give null or a partial list rather than an exception.
 */
package io.cloud.treatme.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.prop.Properties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 从Assets获得配置文件的json格式内容并且解析
 *
 */
public class DataBasesUtils implements Properties{

	/**
	 * 获得Assets文件夹下面的json文件的put内容并进行json对象解析
	 * @param context
	 * @param path
	 * @param t
	 */
	public static <T> T getAssetsObj(Context context,String path,Class<T> t){
		InputStream inputStream;
		StringBuilder putStr = new StringBuilder();
		try {
			inputStream = context.getAssets().open(path);
			// Read as characters, so a UTF-8 character split across two reads stays whole.
			InputStreamReader reader = new InputStreamReader(inputStream, "utf-8");
			char[] b = new char[1024];
			int len;
			while((len = reader.read(b))!=-1){
				putStr.append(b, 0, len);
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// An empty file, or an IOException before any text was read, gives null without parsing.
		// Text read before a failure partway through is still parsed.
		return putStr.length()<=0?null : JSON.parseObject(putStr.toString(),t);
	}
	
	/**
	 * 获得Assets文件夹下面的数据数组
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static ArrayList<String> getAssetArray(Context context,String fileName){
		ArrayList<String> dataFirst = new ArrayList<String>();
		InputStream logInput;
		try {
			logInput = context.getResources().getAssets()
					.open(fileName);//通过管理器打开文件并读取 
			// Uses the platform default charset, unlike the explicit UTF-8 in getAssetsObj.
			BufferedReader bre = new BufferedReader(new InputStreamReader(logInput));
            String str = null;
            while ((str = bre.readLine()) != null) { //判断最后一行不存在，为空结束循环  
	            	// Only lines starting with # are skipped; blank lines are kept.
	            	if(!str.startsWith("#")){
	                dataFirst.add(str);
	                }
	        }
            logInput.close();
            bre.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}  
		return dataFirst;
	}
}
