/*
 * Shows the way from the user to a shop on a Baidu map. startActivity packs the target coordinates
 * and name into the intent, setupUi sets the title and finds the views, and setupData places both
 * markers, shows the distance and zooms so both points fit. The MapView lifecycle calls are
 * forwarded from the activity's own.
 */
package io.cloud.treatme.ui.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.utils.StaticMethod;

/**
 * 到商家的路线：地图上标出自己（缓存的定位）和商家的位置，并显示距离
 */
public class BusinessNaviActivity extends BaseActivity {

	private static final String KEY_LAT = "navi_end_lat";
	private static final String KEY_LNG = "navi_end_lng";
	private static final String KEY_NAME = "navi_end_name";

	private MapView mMapView;
	private TextView tvDistance;

	/**
	 * Only latitude, longitude and name travel in the intent; end must not be null.
	 */
	public static void startActivity(Context context, NaviLatLng end, String name) {
		Intent intent = new Intent(context, BusinessNaviActivity.class);
		intent.putExtra(KEY_LAT, end.getLatitude());
		intent.putExtra(KEY_LNG, end.getLongitude());
		intent.putExtra(KEY_NAME, name);
		context.startActivity(intent);
	}

	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_business_navi);
		doSetTitle(R.id.navi_title_include, getIntent().getStringExtra(KEY_NAME));
		mMapView = (MapView) findViewById(R.id.navi_mapview);
		tvDistance = (TextView) findViewById(R.id.navi_distance_tv);
	}

	@Override
	protected void setupData() {
		// A missing extra reads as 0, so the target then falls back to latitude 0, longitude 0.
		LatLng end = new LatLng(getIntent().getDoubleExtra(KEY_LAT, 0), getIntent().getDoubleExtra(KEY_LNG, 0));
		// 还没有定位时用默认坐标
		String lat = mSaveCache.getCache("lat");
		String lng = mSaveCache.getCache("lng");
		// The cached coordinates are stored as text and parsed here; an empty entry picks the
		// default for that axis alone, independently of the other.
		LatLng start = new LatLng(TextUtils.isEmpty(lat) ? DEFAULT_LOCATIUON_LAT : Double.parseDouble(lat),
				TextUtils.isEmpty(lng) ? DEFAULT_LOCATIUON_LNG : Double.parseDouble(lng));

		// Arguments go longitude first, then latitude, for each point; the second getDistance
		// overload only formats the number for display.
		double distance = StaticMethod.getDistance(start.longitude, start.latitude, end.longitude, end.latitude);
		tvDistance.setText("距您" + StaticMethod.getDistance(distance));

		BaiduMap map = mMapView.getMap();
		map.addOverlay(new MarkerOptions().position(start)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_position)));
		map.addOverlay(new MarkerOptions().position(end)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_position)));

		// 以两点中间为中心；一屏约宽 1.68e8/2^zoom 米，取能放下两倍距离的级别
		LatLng center = new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2);
		// The screen width 1.68e8/2^zoom must be at least twice the distance, so 2^zoom ≤
		// 8.4e7/distance and the floor picks the largest such level. For a distance of 1000,
		// log2(84000) ≈ 16.36 gives zoom 16 and a width of about 2563. A zero distance would
		// divide by zero, so it goes straight to 18.
		float zoom = distance > 0 ? (float) Math.floor(Math.log(8.4e7 / distance) / Math.log(2)) : 18f;
		// Keeps the level within 3..18; a distance of 100 would give 19 and is cut back to 18.
		zoom = Math.max(3f, Math.min(18f, zoom));
		map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, zoom));
	}

	/**
	 * MapView must get onResume, onPause and onDestroy along with the activity, which these
	 * overrides forward after the superclass call.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
