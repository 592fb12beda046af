/*
 * Lets the user pick a destination on a Baidu map by tapping a spot or a point of interest, or by
 * typing an address into the search box. Taps and the starting coordinates from the intent go
 * through reverse geocoding into the shared addressListener. That listener fills the address
 * panel, stores the chosen address and location in TicketSelectActivity's static fields, and moves
 * the marker tracked in tempMark. Address searches go through forward geocoding into the same
 * listener, which only recentres the map and moves the marker. setupData relies on mMapView having
 * been found by setupUi, and startMapPoint builds the intent whose extras both methods read.
 */
package io.cloud.treatme.ui.ticket;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.utils.LocationUtils;
import io.cloud.treatme.utils.StaticMethod;

/**
 * 点击然后选择位置
 */
public class MapSelectPonitActivity extends BaseActivity {

	// 百度地图模块
	// 地图类
	private MapView mMapView;
	/**
	 * Set in setupData from mMapView, so onclickLocationMe and onGetGeoCodeResult, which use it
	 * directly, need setupData to have run.
	 */
	private BaiduMap mMap;

	// 定位类
	private LocationUtils mLocaltion = null;

	/**
	 * Comes from the "city_key" extra; if empty when a search starts, it is filled from the device
	 * location and kept for later searches.
	 */
	private String city;

	/**
	 * Stays hidden until the first reverse geocode returns a non-empty address.
	 */
	private RelativeLayout relativePoint;

	private TextView tvAddress, tvDetial;

	private EditText etSearch;

	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_map_onclick_point);
		doSetTitle(R.id.map_onclick_point_title, R.string.select_point);
		mMapView = findViewById(R.id.map_select_point_mapview);
		relativePoint = findViewById(R.id.map_onclick_ponit_relative);
		tvAddress = findViewById(R.id.map_select_point_address_tv);
		tvDetial = findViewById(R.id.map_select_point_address_detial_tv);
		etSearch = findViewById(R.id.map_select_point_search_et);
		relativePoint.setVisibility(View.GONE);
		city = getIntent().getStringExtra("city_key");
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true only for a non-empty query sent with the IME search action, so
				// other editor actions keep their default handling.
				boolean ret = false;
				if (v.getText().toString().length() > 0) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {

						// A fresh GeoCoder is made for each search; its result arrives in
						// addressListener's onGetGeoCodeResult.
						GeoCoder mSearch = GeoCoder.newInstance();

						mSearch.setOnGetGeoCodeResultListener(addressListener);
						if (TextUtils.isEmpty(city)) {
							if (mLocaltion == null) {
								mLocaltion = new LocationUtils(mContext);
							}
							city = mLocaltion.getCity();
						}

						mSearch.geocode((new GeoCodeOption().city(city).address(
								etSearch.getText().toString())));
						ret = true;
					}
				}
				return ret;
			}

		});
	}

	// 地址回调
	private OnGetGeoCoderResultListener addressListener = new OnGetGeoCoderResultListener() {

		// Handles results for map taps and for the starting coordinates; on success it is the only
		// place that writes the selection into TicketSelectActivity.
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (TextUtils.isEmpty(result.getAddress())) {
					doShowToastLong(getResources().getString(
							R.string.unknow_address));
				} else {
					relativePoint.setVisibility(View.VISIBLE);
					tvAddress.setText(result.getAddress());
					ReverseGeoCodeResult.AddressComponent detial = result
							.getAddressDetail();
					if (detial != null) {
						// The parts are joined with no separators, e.g. city "X", street "Y" and
						// number "3" show as "XY3".
						tvDetial.setText(detial.city + detial.street
								+ detial.streetNumber);

					} else {
						tvDetial.setText(R.string.unknow_address);
					}

					// These static fields hand the choice back to TicketSelectActivity; they are
					// written only when the address is non-empty, and addressInfo may be null
					// here.
					TicketSelectActivity.addressInfo = result
							.getAddressDetail();
					TicketSelectActivity.latlngEnd = result.getLocation();

					// 完成
					OverlayOptions option = new MarkerOptions()
							.position(result.getLocation())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.icon_position));
					// The previously tracked marker is removed before the new one is added, so
					// repeated taps do not pile up markers.
					if (tempMark != null) {
						tempMark.remove();
					}

					tempMark = mMapView.getMap().addOverlay(option);
				}
			} else {
				doShowToastLong(getResources().getString(
						R.string.unknow_address));
			}

		}

		// Handles typed-address searches: it pans without changing zoom and moves the marker, but
		// leaves the address panel and TicketSelectActivity's fields unchanged.
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				StaticMethod.closeKeyboard(mContext, etSearch);
				MapStatusUpdate updata = MapStatusUpdateFactory.newLatLng(result
						.getLocation());
				mMapView.getMap().animateMapStatus(updata);

				// 完成
				OverlayOptions option = new MarkerOptions()
						.position(result.getLocation())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_position));
				if (tempMark != null) {
					tempMark.remove();
				}

				tempMark = mMap.addOverlay(option);
			} else {
				doShowToastLong(getResources()
						.getString(R.string.unknow_address_search));
			}

		}
	};

	private Overlay tempMark;

	@Override
	protected void setupData() {
		// Configures a flat 2D map with no compass, traffic, heat map, buildings, scale bar or
		// zoom buttons, then wires taps to reverse geocoding.
		mMap = mMapView.getMap();
		// 禁用俯仰手势和指南针
		mMap.getUiSettings().setOverlookingGesturesEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);

		mMap.setTrafficEnabled(false);
		mMap.setBaiduHeatMapEnabled(false);

		mMap.setBuildingsEnabled(false);
		// 去掉比例尺和缩放控件
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mMapView.onResume();
		mMap.setMaxAndMinZoomLevel(14f, 20f);

		mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi point) {
				GeoCoder mSearch = GeoCoder.newInstance();

				mSearch.setOnGetGeoCodeResultListener(addressListener);
				mSearch.reverseGeoCode((new ReverseGeoCodeOption()
						.location(point.getPosition())));
				return false;
			}

			@Override
			public void onMapClick(LatLng latlng) {

				GeoCoder mSearch = GeoCoder.newInstance();

				mSearch.setOnGetGeoCodeResultListener(addressListener);
				mSearch.reverseGeoCode((new ReverseGeoCodeOption()
						.location(latlng)));

			}
		});

		// 获取中点坐标
		double lat = getIntent().getDoubleExtra("local_lat", 0);
		double lng = getIntent().getDoubleExtra("local_lng", 0);
		doLogMsg("要跳转的：" + lng + "," + lat);
		// 0 is the default of both extras and marks them as missing, so if either coordinate is
		// exactly 0 the map centres on the device instead.
		if ((lat != 0) && (lng != 0)) {
			// 跳转
			GeoCoder mSearch = GeoCoder.newInstance();

			mSearch.setOnGetGeoCodeResultListener(addressListener);
			mSearch.reverseGeoCode((new ReverseGeoCodeOption()
					.location(new LatLng(lat, lng))));
			// "is_realy" defaults to true; false means the coordinates are raw GPS and are
			// converted only for the camera target, while the reverse geocode above uses the
			// unconverted values.
			if (getIntent().getBooleanExtra("is_realy", true)) {
				MapStatusUpdate updata = MapStatusUpdateFactory.newLatLngZoom(
						new LatLng(lat, lng), 13);

				mMapView.getMap().animateMapStatus(updata);
			} else {

				MapStatusUpdate updata = MapStatusUpdateFactory.newLatLngZoom(
						getRealPosition(lat, lng), 13);

				mMapView.getMap().animateMapStatus(updata);

			}

		} else {
			onclickLocationMe(null);
		}
	}

	/**
	 * Converts a GPS coordinate into the map's own coordinate system through CoordinateConverter.
	 */
	private LatLng getRealPosition(double lat, double lng) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(new LatLng(lat, lng));

		return converter.convert();
	}

	/**
	 * 定位到自身
	 * 
	 * @param v
	 */
	public void onclickLocationMe(View v) {

		// Builds a new LocationUtils on each call, zooms to 17, pans to its position and adds a
		// marker without removing the previous one; no reverse geocode runs, so the address panel
		// is not updated.
		mLocaltion = new LocationUtils(mContext);

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17f);
		mMap.animateMapStatus(u);

		LatLng latlng = new LatLng(mLocaltion.getLat(), mLocaltion.getLng());

		MapStatusUpdate updata = MapStatusUpdateFactory.newLatLng(latlng);
		mMapView.getMap().animateMapStatus(updata);

		OverlayOptions option = new MarkerOptions().position(latlng).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.icon_position));
		tempMark = mMapView.getMap().addOverlay(option);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping location here ends the updates started by whichever LocationUtils was created
		// last.
		mMapView.onDestroy();
		if (mLocaltion != null) {
			mLocaltion.stop();
		}

	}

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

	/**
	 * 跳转到本页面，并传经纬度；全球定位系统
	 * 
	 * @param mContext
	 * @param lng
	 * @param lat
	 * @param isRelatPos
	 *            是否是实际位置
	 */
	public static void startMapPoint(Context mContext, double lng, double lat,
			String city, boolean isRelatPos) {
		// Note the argument order lng then lat; both are stored as separate extras that setupData
		// reads back.
		Intent intent = new Intent(mContext, MapSelectPonitActivity.class);
		intent.putExtra("local_lat", lat);
		intent.putExtra("local_lng", lng);
		intent.putExtra("city_key", city);

		intent.putExtra("is_realy", isRelatPos);
		mContext.startActivity(intent);
	}

	/**
	 * 确定
	 * 
	 * @param v
	 */
	public void onclickPointFinish(View v) {
		// Only closes the screen; the selection is already stored by addressListener.
		finish();

	}

	/**
	 * 点击搜索条
	 * 
	 * @param v
	 */
	public void onclickSearchLinear(View v) {
		StaticMethod.openKeyboard(etSearch);

	}

}
