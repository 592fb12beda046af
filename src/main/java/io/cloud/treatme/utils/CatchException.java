/*
 * Installs itself as the default handler for uncaught exceptions, writes the device details and
 * the stack trace of each crash to a timestamped log file, then pauses and kills the process. init
 * must run first, because it records the context and the handler that was already installed. A
 * separate static helper Base64-encodes a file into form parameters and posts them through
 * NetworkCore, reporting a read failure to the caller's Handler instead.
 */
package io.cloud.treatme.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import io.cloud.treatme.prop.Properties;
import io.cloud.treatme.ui.Appclass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 捕获应用崩溃的处理异常类
 * 已挂载到sdcard
 */
public class CatchException implements Thread.UncaughtExceptionHandler,Properties {
/**
 * 单例模式
 */
	private static CatchException catchException = null;
	private CatchException() {
		
	};
	public static CatchException getIntence(){
		return catchException == null ? (new CatchException()) : catchException;
	}
	
	private Context mContext;
	private Thread.UncaughtExceptionHandler defaultHandler;
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, and only then is the earlier
		// handler used; every other case, including null with no earlier handler, ends in the kill
		// below.
		if(!handleException(ex) && defaultHandler != null){
			defaultHandler.uncaughtException(thread, ex);
		}else{
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	/**
	 * 初始化handle
	 * @param context
	 */
	public void init(Context context){
		mContext = context;
		// Saved before replacing it, so the previous handler can still be reached for null
		// throwables.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * 处理异常
	 * @param ex
	 * @return
	 */
	private boolean handleException(Throwable ex){
		if(ex == null){
			return false;
		}
		uploadException(ex);
		return true;
	}
	/**
	 * 将异常信息写入日志文件
	 * @param ex
	 */
	private void uploadException(final Throwable ex){
		Calendar c = Calendar.getInstance();
		StringBuilder stb = new StringBuilder();
		// Fields are not zero-padded and Calendar months are 0-based, hence the +1; a crash on 5
		// March at 14:07:09 gives MODEL_3_5______14_7_9.txt.
		stb.append(Build.MODEL.trim()+"_");
		stb.append(c.get(Calendar.MONTH)+1+"_");
		stb.append(c.get(Calendar.DATE)+"______");
		stb.append(c.get(Calendar.HOUR_OF_DAY)+"_");
		stb.append(c.get(Calendar.MINUTE)+"_");
		stb.append(c.get(Calendar.SECOND));
        // The sdcard log folder is tried first; a null result falls back to the app cache folder.
        File logFile = FileOperate.mkdirSdcardFile("log",stb.toString() + ".txt");
        if(logFile==null){
        	LogUtils.logFile("文件:"+logFile);
        	logFile = FileOperate.mkdirCacheFile("log", stb.toString() + ".txt");
        	LogUtils.logFile("文件不存在"+logFile.getPath());
        }
        FileOutputStream fos;
		try {
			fos = new FileOutputStream(logFile);
	        PrintStream printStream = new PrintStream(fos);
	        // The device header goes before the stack trace in the same file.
	        printStream.append(getDeveiceInfo());
	        ex.printStackTrace(printStream);
	        printStream.flush();
	        fos.flush();
	        fos.close();
	        printStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取手机的信息
	 * @return
	 */
	private String getDeveiceInfo(){
		StringBuffer stb = new StringBuffer();
		String  sdk = android.os.Build.VERSION.SDK;// 设备SDK版本
		String model = android.os.Build.MODEL;// 手机型号
		String  v = android.os.Build.VERSION.RELEASE;// 系统版本号
		Calendar cale = Calendar.getInstance();
		stb.append("时间:");
		// Same unpadded style, e.g. "3-5\t14:7:9".
		stb.append((cale.get(Calendar.MONTH) + 1) + "-");
		stb.append(cale.get(Calendar.DAY_OF_MONTH));
		stb.append("\t");
		stb.append(cale.get(Calendar.HOUR_OF_DAY));
		stb.append(":");
		stb.append(cale.get(Calendar.MINUTE));
		stb.append(":");
		stb.append(cale.get(Calendar.SECOND) + "\n");	
		stb.append("渠道:");
		stb.append("szd-test" + "\n");
		stb.append("版本号:");
		stb.append("szd1.5" + "\n");
		stb.append("sdk:");
		stb.append(sdk + "\n");
		stb.append("手机型号:");
		stb.append(model + "\n");
		stb.append("系统版本号:");
		stb.append(v + "\n");
		stb.append("屏幕尺寸:");
		stb.append(Appclass.screenWidth+"X"+Appclass.screenHeight + "\n");
		return stb.toString();
	}
	
	/**
	 * 上传文件
	 * @param uri 路径
	 * @param params 参数
	 * @param file上传的文件
	 * @param fileType 文件类型
	 * @param handler 通过hadler传递
	 */
	public static void upLoadFile(String uri,CopyOnWriteArrayList<NameValuePair> params,File file, String fileType,Handler handler,Context context){
		// On a read failure the message is sent with what -2, and the method returns without
		// posting.
		Message msg = handler.obtainMessage();
		if(file!=null && file.exists()){
			byte[] fileArray = null;
			try {
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] bit = new byte[1024];
				int len = -1;
				while((len=fis.read(bit))!=-1){
					bos.write(bit, 0, len);
				}
				bos.flush();
				fis.close();
				bos.close();
				fileArray = bos.toByteArray();
			}catch (IOException e) {
				e.printStackTrace();
				msg.obj = "file Ioexception";
				msg.what = -2;
				handler.sendMessage(msg);
				return;
			}
			// The whole file is held in memory; DEFAULT flags insert line breaks into the encoded
			// text.
			String myCPdata = Base64.encodeToString(fileArray, 0, fileArray.length, Base64.DEFAULT);
			// A null list is replaced; a list that was passed in gets the three file fields
			// appended in place.
			if(params==null){
				params = new CopyOnWriteArrayList<NameValuePair>();
			}
			params.add(new BasicNameValuePair("uploadFileName", file.getName()));
			params.add(new BasicNameValuePair("uploadContentType", fileType));
			params.add(new BasicNameValuePair("uploadForString", myCPdata));
		}
		// This post is also made when the file is null or missing, with params unchanged and
		// possibly null.
		NetworkCore.doPost(uri, params, handler,1,0L);
	}
}
