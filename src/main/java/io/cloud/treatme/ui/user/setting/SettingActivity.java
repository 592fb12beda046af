/*
 * Runs the user settings screen, where each click handler opens another screen, checks for a new
 * version or logs out. The version check posts to user/findVersion, and its reply reaches the
 * shared handler. The handler parses the reply and, when the server's versionCode is higher than
 * the installed one, offers a dialog whose button downloads the APK while a notification shows
 * progress. After the download, the file is installed only if its package name and signatures
 * match the installed app. Logout asks for confirmation, posts user/logout, and on success closes
 * this screen and the main screen and opens login.
 */
package io.cloud.treatme.ui.user.setting;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.bean.json.VersionJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.DoubleMessageDialog;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.register.ForgetPwdActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.DeviceInfo;
import io.cloud.treatme.utils.FileOperate;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends BaseActivity {
	private TextView tvVersion;
	private ProgressNetowrk progress;
	/**
	 * Takes the version-check reply. The progress view is dismissed first in every case, then a
	 * positive msg.what has its body parsed as JSON. A non-success status or null params ends
	 * without a message, and only a higher server versionCode opens the update dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progress != null) {
				progress.dismiss();
			}
			doLogMsg("版本更新：" + msg.obj);
			if (msg.what > 0) {
				// The empty-string prefix turns a null obj into the text null, so no
				// NullPointerException is thrown at this point.
				final VersionJsonBean version = JSON.parseObject("" + msg.obj,
						VersionJsonBean.class);
				if (version != null) {
					if (TextUtils.equals(version.status, "success")) {
						if (version.params != null) {
							int cuttentVersion = DeviceInfo.getVersionCode(mContext);
							// Example: installed 5 and server 6 offers the update, while a server
							// value of 5 or 4 shows the up-to-date message.
							if (cuttentVersion<version.params.versioninfo.versionCode) {
								final DoubleMessageDialog dialog = new DoubleMessageDialog(
										mContext, 0);
								dialog.setViewInfoString(R.string.version,
										version.params.versioninfo.updatelog,
										R.string.updata,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
												downLoadApk(version.params.versioninfo.url);
											}
										});
							} else{
								// The second argument is isActivityRunning, which is false after
								// onPause.
								doShowMesage("当前已是最新版本！", isActivityRunning);
							}

						}
					}
				}
			}

		}
	};
	/**
	 * True while the screen is in front: set in onResume, cleared in onPause, and read when the
	 * version reply arrives.
	 */
	private boolean isActivityRunning=true;
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_stting);
		doSetTitle(R.id.setting_title_include, "用户设置");
		tvVersion = (TextView) findViewById(R.id.setting_current_version_tv);
	}

	@Override
	protected void setupData() {
		// Looks up this app's own package; if that fails, the label keeps whatever text the layout
		// gave it.
		try {
			tvVersion.setText(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关于我们
	 * 
	 * @param view
	 */
	public void onclickAbout(View view) {
		doStartOter(AboutMeActivity.class);
	}

	/**
	 * 版本更新
	 * 
	 * @param v
	 */
	public void oncluckUpdataVersion(View v) {
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneSystem", "android"));
		// Each request carries the current time in milliseconds.
		params.add(new BasicNameValuePair("time", "" + System.currentTimeMillis()));
		NetworkCore.doPost("user/findVersion", params, handler, 1, 0);
		// The progress view is created after the post is sent, and handler dismisses it when the
		// reply comes; a second click replaces the field with a new view.
		progress = new ProgressNetowrk(mContext, 0);
	}

	/**
	 * 离线地图
	 * 
	 * @param v
	 */
	public void oncluckDownMap(View v) {
		doStartOter(DownMapActivity.class);
	}

	/**
	 * 帮助
	 * 
	 * @param v
	 */
	public void onclickApplyHelp(View v) {
		// Help opens the same About screen as onclickAbout.
		doStartOter(AboutMeActivity.class);
	}

	/**
	 * 修改密码
	 * 
	 * @param v
	 */
	public void onclickModifyPwd(View v) {
		doStartOter(ForgetPwdActivity.class);
	}

	/**
	 * 退出登录
	 * 
	 * @param v
	 */
	public void onclickLoginout(View v) {
		// With no logged-in user no server call is made: this screen finishes, login opens, the
		// main screen is told to finish and local login state is cleared at once.
		if (userInfo == null) {
			finish();
			doStartOter(LoginActivity.class);
			MainActivity.isShow = true;
			MainActivity.selfFinish();
			doLogout();
		} else
			new AlertDialog.Builder(mContext).setMessage("确定退出当前账号？")
					.setTitle("温馨提示").setCancelable(true)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Confirm is the negative button and cancel the positive one;
							// confirming posts user/logout with an empty parameter list and passes
							// userInfo.id as the last argument.
							arg0.dismiss();
							CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
							// A local progress view, separate from the field the version check
							// uses, so neither reply dismisses the other's view.
							final ProgressNetowrk progress = new ProgressNetowrk(
									mContext, 0);
							NetworkCore.doPost("user/logout", params,
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (progress.isShowing())
												progress.dismiss();
											// A negative what means the request failed;
											// doShowMesage gets true unless the activity is
											// finishing.
											if (msg.what < 0)
												doShowMesage(
														"网络异常，请重试！",
														isFinishing() ? false
																: true);
											else {
												BaseJsonBean base = JSON
														.parseObject(
																msg.obj + "",
																BaseJsonBean.class);
												// A body that parses to null is ignored. Success
												// repeats the no-user steps, and any other status
												// shows the server's msg.
												if (base != null) {
													if (TextUtils
															.equals(
																	base.status,
																	"success")) {
														finish();
														doStartOter(LoginActivity.class);
														MainActivity.isShow = true;
														MainActivity
																.selfFinish();
														doLogout();
													} else {
														doShowMesage(base.msg,
																isFinishing() ? false
																		: true);
													}
												}
											}
										}
									}, 1, userInfo.id);
						}

					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).create().show();
	}

	/**
	 * 支付密码修改
	 * 
	 * @param v
	 */
	public void onclickModifyPayPwd(View v) {
		ForgetPwdActivity.dostartModifyPayPwd(mContext);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    isActivityRunning=true;
	}
	@Override
	public void onPause() {
		super.onPause();
		isActivityRunning=false;
	}
	/**
	 * Posts notification 100 from a custom layout, downloads url into the file FileOperate gives
	 * for downLoad and sampleco.apk, and updates that notification from onLoading. Success and
	 * failure both cancel it before installing or reporting.
	 */
	private void downLoadApk(String url) {
		doShowToastLong("apk下载中，可在通知栏查看进度!");
		final NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notify = new Notification();
		notify.icon = R.drawable.logo;
		notify.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.view_notify_item);
		// The same id 100 is used for every update and cancel, so all calls refer to one
		// notification.
		manager.notify(100, notify);
		final File fileInstall = FileOperate.mkdirSdcardFile("downLoad", "sampleco.apk");

		NetworkCore.downLoadFile(url, mContext, fileInstall,
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// Fraction done, for example 512 of 2048 bytes gives 0.25, shown as 25%.
						// With total 0 the division yields NaN or Infinity, and both take the
						// completion branch, which only shows it: the file is checked in onSuccess.
						float rate = current / (total * 1.0f);
						doLogMsg("load:" + rate);
						if (rate < 1) {
							notify.contentView
									.setTextViewText(
											R.id.notify_updata_values_tv,
											StaticMethod
													.getNumber((rate * 100))
													+ "%");
							// The cast truncates, so 0.999 gives 99, and the bar is set to 100
							// only in the completion branch.
							notify.contentView.setProgressBar(
									R.id.notify_updata_progress, 100,
									(int) (rate * 100), false);
							manager.notify(100, notify);
						} else {
							notify.contentView.setTextViewText(
									R.id.notify_updata_values_tv, "下载完成");
							notify.contentView.setProgressBar(
									R.id.notify_updata_progress, 100, 100,
									false);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						// Installation is started from here, once the whole file is written and closed.
						manager.cancel(100);
						// A failed check does not install and only asks the user to download
						// again.
						if (isSignedAsInstalledApp(fileInstall)) {
							StaticMethod.installApk(fileInstall, mContext);
						} else {
							doShowToastLong("安装包校验失败，请重新下载！");
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure removes the notification and asks the user to retry.
						manager.cancel(100);
						doShowToastLong("网络异常，请重试！");
					}
				});
	}

	/**
	 * Reads signatures from the downloaded archive and from this installed app. It accepts only
	 * when the archive parsed, both sides have signatures, the package names match and
	 * Arrays.equals finds the same signatures in the same order. An archive signed with another
	 * key, or one built for another package name, returns false.
	 */
	private boolean isSignedAsInstalledApp(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file it cannot parse, and an archive with
			// no signatures is rejected before any comparison.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			if (!TextUtils.equals(archive.packageName, installed.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
