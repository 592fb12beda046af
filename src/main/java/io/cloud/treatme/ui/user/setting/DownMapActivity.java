/*
 * Lets the user download, pause and delete one Baidu offline map package, number 340, and shows
 * its progress. setupUi finds the views and hides the bar. setupData creates the MKOfflineMap and
 * registers this activity as its listener, so download events come back through
 * onGetOfflineMapState. That callback updates the bar, the percent text and the status icon. The
 * isStarting flag is shared by the click handlers and the callback, and it decides whether an icon
 * click pauses or starts.
 */
package io.cloud.treatme.ui.user.setting;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.utils.NetworkCore;

public class DownMapActivity extends BaseActivity implements
		MKOfflineMapListener {
	private MKOfflineMap mOffline;
	private TextView tvValue;
	private ProgressBar progress;
	private ImageView ivStatus;
	/**
	 * True while a download is taken to be running; set on start, cleared on pause, on delete and
	 * when progress reaches 100.
	 */
	private boolean isStarting=false;
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_down_map);
		doSetTitle(R.id.down_map_title_include, "离线地图");
		ivStatus=(ImageView) findViewById(R.id.setting_status_iv);
		progress=(ProgressBar) findViewById(R.id.setting_pb);
		tvValue=(TextView) findViewById(R.id.setting_value);
		progress.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setupData() {
		mOffline = new MKOfflineMap();
		mOffline.init( this);
	}
	/**
	 * 下载
	 * @param v
	 */
	public void onclickIcon(View v){
		// The bar becomes visible even when no network is found and nothing starts.
		progress.setVisibility(View.VISIBLE);
		if (isStarting) {
			isStarting=false;
			mOffline.pause(340);
			ivStatus.setImageResource(R.drawable.icon_pause);
		} else {
			// Starting is refused without a connection, so isStarting stays false and the next
			// click tries again.
			if (!NetworkCore.isNetworkConnected(DownMapActivity.this)) {
				Toast.makeText(DownMapActivity.this, "没有任何网络连接!",
						Toast.LENGTH_LONG).show();
			} else {
				isStarting=true;
				mOffline.start(340);
				ivStatus.setImageResource(R.drawable.icon_start);
			}
		}
	}
	/**
	 * 删除
	 * @param v
	 */
	public void onclickDelete(View v){
		// Removal also ends a running download, so the next icon click starts a new one.
		mOffline.remove(340);
		isStarting=false;
		ivStatus.setImageResource(R.drawable.icon_start);
		Toast.makeText(DownMapActivity.this, "已删除离线包!",
				Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pauses the package before the engine is destroyed, so the download is not left running
		// for this listener.
		mOffline.pause(340);
		mOffline.destroy();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			// For this event type, state is the id passed to getUpdateInfo; a null record leaves
			// the views unchanged.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				progress.setProgress(update.ratio);
				tvValue.setText(update.ratio+"%");
				// ratio is a percentage, so 100 or more means done: the flag resets so the next
				// click starts again, and the finished message replaces the percent text.
				if (update.ratio >= 100) {
					isStarting=false;
					ivStatus.setImageResource(R.drawable.icon_start);
					tvValue.setText("离线地图下载完成,没有网络也能看地图！");
				}
			}
		}
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		}
	}
}
