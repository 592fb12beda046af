package io.cloud.treatme.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.cloud.treatme.R;
import io.cloud.treatme.prop.Properties;

/**
 * 关于定位操作
 *
 */
public class LocationUtils{
	
	private Context mContext; //上下文
	private LocationClient mLocClient;
	private SaveCache save;
	
	
	public LocationUtils(Context context){
		this.mContext = context;
		save = new SaveCache(mContext);
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all"); //设置地址类型(详细地址、省份等)
		// The listener stops the client after its first fix, so this 10-second interval only
		// brings further results while positioning fails.
		option.setScanSpan(10000);//10秒更新一次
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**获取纬度*/
	public double getLat(){
		String lat = save.getCache("lat");
		// Until a fix has been cached, a fixed default latitude is returned. A non-numeric cached
		// value makes parseDouble throw.
		return  TextUtils.isEmpty(lat)?Properties.DEFAULT_LOCATIUON_LAT:Double.parseDouble(lat);
	}
	
	/**获取经度*/
	public double getLng(){
		String lng = save.getCache("lng");
		// Same fallback rule as getLat, using a fixed default longitude.
		return TextUtils.isEmpty(lng)?Properties.DEFAULT_LOCATIUON_LNG:Double.parseDouble(lng);
	}
	
	/**获取定位的地址*/
	public String getAddress(){
		return save.getCache("local_address");
	}
	
	/**获取定位的国家*/
	public String getCountry(){
		String country = save.getCache("local_country");
		return TextUtils.isEmpty(country)?mContext.getResources().getString(R.string.default_country):country;
	}
	
	/**获取定位的省份*/
	public String getPrivince(){
		String privince = save.getCache("local_privince");
		return TextUtils.isEmpty(privince)?mContext.getResources().getString(R.string.default_privince):privince;
	}
	
	/**获取定位的城市*/
	public String getCity(){
		String city = save.getCache("local_city");
		return TextUtils.isEmpty(city)?mContext.getResources().getString(R.string.default_city):city;
	}
	
	
	
	/**停止*/
	public void stop(){
		if(mLocClient!=null){
			mLocClient.stop();
		}
	}
	
	//定位
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation local) {
			// A null result, or one that is no fix (GPS, network, offline or cached) but an error
			// type, shows a toast and leaves the cached values and the running client as they were,
			// so a later fix still arrives.
			int type = local == null ? 0 : local.getLocType();
			if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
					&& type != BDLocation.TypeOffLineLocation && type != BDLocation.TypeCacheLocation){
				Toast.makeText(mContext, "定位失败", Toast.LENGTH_LONG).show();
				LogUtils.logMap("定位失败");
				return ;
			}
			LogUtils.logMap("地址："+local.getAddrStr()+","+local.getStreet());
			Address add = local.getAddress();
			// The district, street and number from the structured address are preferred, a missing
			// part left out. Without the address, the full address string is stored.
			if(add!=null){
				String str = (add.district == null ? "" : add.district) + (add.street == null ? "" : add.street)
						+ (add.streetNumber == null ? "" : add.streetNumber);
				save.saveCache("local_address",str);
			} else {
				save.saveCache("local_address",local.getAddrStr());
			}
			save.saveCache("lat", local.getLatitude()+"");
			save.saveCache("lng", local.getLongitude()+"");
			save.saveCache("local_country", local.getCountry());
			save.saveCache("local_privince", local.getProvince());
			save.saveCache("local_city", local.getCity());
			// The first usable fix ends location updates; a new LocationUtils is needed to locate
			// again.
			stop();
		}
	}
}
