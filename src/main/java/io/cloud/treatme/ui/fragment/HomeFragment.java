/*
 * Drives a Baidu map owned by the host MainActivity: it configures the map, animates to the
 * located position, and registers touch, click and marker listeners. Tapping the map or a point of
 * interest flies the activity's heart image from its resting spot to the tapped point, then drops
 * a heart marker there; tapping that marker opens ticket selection for the point, while markers
 * carrying a user profile open that user's info. On touch-up, the screen centre is projected to a
 * coordinate, and MainActivity reloads data when it lies over 3000 m from MainActivity.tempLatlng,
 * at most once per 3 seconds.
 */
package io.cloud.treatme.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TicketExpand;
import io.cloud.treatme.bean.UserProfileBean;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.ticket.OtherUserInfoActivity;
import io.cloud.treatme.ui.ticket.TicketSelectActivity;
import io.cloud.treatme.utils.CountTime;
import io.cloud.treatme.utils.LocationUtils;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;

public class HomeFragment extends Fragment{

    /**
     * Set in onCreateView by casting getActivity(), so this fragment only works when hosted by
     * MainActivity.
     */
    private MainActivity mMainActivity;

    public View mView;

    private BaiduMap mMap;

    /**
     * Created lazily in initTreatwo; removeAllMarker iterates it, so that method needs
     * onCreateView to have run first.
     */
    public ArrayList<Marker> listMar;

    public LinearLayout payLayout;

    private LocationUtils mLocaltion;

    /**
     * Gate allowing one heart flight at a time: cleared when a flight starts, set again in
     * onAnimationEnd.
     */
    private boolean isAnimEnd=true;

    /**
     * Resting position of the heart image, captured on the first flight while still zero or
     * negative; each flight starts from it and jumps back to it.
     */
    private float initX,initY;

    /**
     * Heart image size, halved so the image's centre rather than its corner lands on the tapped
     * point.
     */
    private int width, height;

    /**
     * Heart marker dropped by the last flight; removed when the next flight starts.
     */
    private Overlay tempMark;

    private boolean isTicketFlood = true;

    /**
     * Time of the last data refresh; starting at 0 lets the first qualifying touch pass the
     * 3-second throttle.
     */
    private long tempPrevious =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainActivity= (MainActivity) getActivity();
        mView=(View)LayoutInflater.from(mMainActivity).inflate(R.layout.view_main_fragment, null);
        initView();
        return mView;
    }

    private void initView() {
        mLocaltion=new LocationUtils(mMainActivity);
        // The map belongs to the activity's MapView, not to this fragment's inflated layout, so
        // every setting and listener here acts on that shared map.
        mMap = mMainActivity.mMapView.getMap();
        //去掉罗盘
        mMap.getUiSettings().setCompassEnabled(false);
        //去掉路况
        mMap.setTrafficEnabled(false);
        //禁用视角（俯视）
        mMap.getUiSettings().setOverlookingGesturesEnabled(false);
        //热图
        mMap.setBaiduHeatMapEnabled(false);
        //建筑2D、3D
        mMap.setBuildingsEnabled(false);
        //隐藏控件
        mMainActivity.mMapView.showScaleControl(false);
        mMainActivity.mMapView.showZoomControls(false);
        //设置最大最小缩放级别
        mMap.setMaxAndMinZoomLevel(20, 14);
        initTreatwo();
    }


    //地图逻辑
    private void initTreatwo() {
        if (listMar == null) {
            listMar = new ArrayList<>();
        }
        // Uses whatever coordinate LocationUtils holds at creation time.
        LatLng latlng = new LatLng(mLocaltion.getLat(), mLocaltion.getLng());
        // Zoom and centre are sent as two animations: first zoom to 17, then move to the located
        // position at zoom 17, so the second one reaches 17 even when it cuts the first short.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17f);
        mMap.animateMapStatus(u);
        MapStatusUpdate updata = MapStatusUpdateFactory.newLatLngZoom(latlng, 17f);
        mMap.animateMapStatus(updata);
        //设置所有点的监听
        setAllPoint();
        //地图响应
        mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Keeps the settled zoom within 11 to 20 by stepping one level; each step ends
                // with another finish callback, so it repeats until in range, e.g. 9.5 becomes
                // 10.5, then 11.5, and stops.
                if (mMap.getMapStatus().zoom < 11) {
                    MapStatus sta = new MapStatus.Builder().zoom(mMap.getMapStatus().zoom + 1).build();
                    MapStatusUpdate m = MapStatusUpdateFactory.newMapStatus(sta);
                    mMap.animateMapStatus(m);
                } else if (mMap.getMapStatus().zoom > 20) {
                    MapStatus sta = new MapStatus.Builder().zoom(mMap.getMapStatus().zoom - 1).build();
                    MapStatusUpdate m = MapStatusUpdateFactory.newMapStatus(sta);
                    mMap.animateMapStatus(m);
                }
            }
        });

        //设置地图监听
        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //点位
                if (latLng != null) {
                    // Taps on plain map and on points of interest share one flight path.
                    getPointAnimation(latLng);
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                //点击兴趣点时取其位置
                if (mapPoi != null) {
                    getPointAnimation(mapPoi.getPosition());
                }
                return false;
            }
        });
    }

    //点位动画
    private void getPointAnimation(final LatLng latLng) {
        // Taps arriving while a flight runs are dropped rather than queued.
        if (isAnimEnd == false) {
            return;
        }

        isAnimEnd = false;
        if (tempMark != null) {
            tempMark.remove();
        }
        //显示动画gif
        mMainActivity.gifHeartFly.setVisibility(View.VISIBLE);
        //gif点位的初始位置
        if (initX <= 0) {
            // Width is read together with x so both come from the same fully laid-out view.
            initX = mMainActivity.gifHeartFly.getX();
            width = mMainActivity.gifHeartFly.getWidth();
        }
        if (initY <= 0) {
            initY = mMainActivity.gifHeartFly.getY();
            height = mMainActivity.gifHeartFly.getHeight();
        }
        //地图上点击屏幕中的点位  转换为屏幕的点
        final Point point = mMap.getProjection().toScreenLocation(latLng);
        //移动效果(同动画移动效果)
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", initX, point.x - width / 2);
        //移动效果(同动画移动效果)
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", initY, point.y - height / 2);
        //求动画时长
        int time = StaticMethod.getTimeSpeed(initX, initY, point.x - width / 2, point.y - height / 2, 100);
        //设置动画效果属性
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                mMainActivity.gifHeartFly, pvhY, pvhX).setDuration(time);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-enables taps only on normal end; onAnimationCancel leaves the gate unchanged.
                isAnimEnd = true;
                //动画结束
                mMainActivity.gifHeartFly.setVisibility(View.INVISIBLE);
                //地图加点
                OverlayOptions option = new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_heart_static));
                // The "is_ticket_heart" and "heart_point" keys must match what onMarkerClick reads
                // to tell heart markers from user markers.
                Bundle bundle = new Bundle();
                tempMark = mMap.addOverlay(option);
                bundle.putBoolean("is_ticket_heart", true);
                bundle.putParcelable("heart_point", latLng);
                tempMark.setExtraInfo(bundle);
                //复原
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", point.x, initX);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", point.y, initY);
                //立即恢复原状
                ObjectAnimator.ofPropertyValuesHolder(mMainActivity.gifHeartFly, pvhY, pvhX).setDuration(0).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.start();
    }

    //设置所有点的监听
    private void setAllPoint() {
        //地图的touch事件
        mMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                //手指抬起且距上次刷新超过3秒
                if(Math.abs(tempPrevious - System.currentTimeMillis() ) >= 3*1000 && event.getAction() == MotionEvent.ACTION_UP) {
                    Point point = new Point();
                    // The screen centre comes from Appclass screen dimensions, not from the map
                    // view's own size.
                    point.set(Appclass.screenWidth / 2, Appclass.screenHeight / 2);
                    if (mMap.getProjection() != null) {
                        LatLng ll = mMap.getProjection().fromScreenLocation(point);
                        if (ll != null) {
                            // Stored on every qualifying touch-up, even when the distance check
                            // below does not trigger a refresh.
                            MainActivity.screenLatlng = ll;
                            //计算中心点与之前距离大于三千米的时候刷新
                           if(MainActivity.tempLatlng != null) {
                               // StaticMethod.getDistance takes longitude before latitude for each
                               // point; the result is compared in metres below.
                               double distance = StaticMethod.getDistance(MainActivity.screenLatlng.longitude, MainActivity.screenLatlng.latitude,
                                       MainActivity.tempLatlng.longitude, MainActivity.tempLatlng.latitude);
                               LogUtils.logMap("滑动多少米:" + distance);
                               //距离大于3000
                               if (distance > 3000) {
                                   // The new centre is handed to MainActivity, which owns the
                                   // reload, passing longitude first.
                                   mMainActivity.updtaMapData(MainActivity.screenLatlng.longitude, MainActivity.screenLatlng.latitude);
                                   tempPrevious = System.currentTimeMillis();
                               }
                           }
                        }
                    }
                }
            }
        });
        //点位点击回调
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // CountTime debounces marker taps under the "onclick_marker" key, ignoring taps
                // within 500 ms of the previous one.
                if (marker != null && CountTime.isBeyoundTime("onclick_marker", 500)) {
                    Bundle bundle = marker.getExtraInfo();
                    if(bundle != null) {
                        if (bundle.getBoolean("is_ticket_heart")) {
                            // Removing the heart on tap means each dropped heart opens ticket
                            // selection once.
                            marker.remove();
                            LatLng latLng =  bundle.getParcelable("heart_point");
                            TicketSelectActivity.startTicketSelectActivity(getActivity(),true, latLng);
                        } else {
                            // Non-heart markers are expected to carry "user_profile" and
                            // "ticket_info"; without a profile the tap does nothing.
                            UserProfileBean userPro = (UserProfileBean) bundle.getSerializable("user_profile");
                            TicketExpand ticket = (TicketExpand) bundle.getSerializable("ticket_info");
                            if(userPro != null) {
                                String name = userPro.nickname;
                                // Falls back to the phone number when the nickname is null or
                                // empty.
                                if(TextUtils.isEmpty(name)) {
                                    name = userPro.cellphone;
                                }
                               // "is_ticket" defaults to true when the marker bundle lacks that
                               // key.
                               OtherUserInfoActivity.startUserInfo(mMainActivity, userPro.userId, false,
                                ticket, bundle.getBoolean("is_ticket",true), userPro, name);
                            }
                        }
                    }

                }

                // Returns false whether or not the tap was handled.
                return false;
            }
        });

        isTicketFlood = true;
    }

    //清空所有的点
    public void removeAllMarker() {
        // Throws if listMar is still null, i.e. before initTreatwo has run.
        for(Marker m : listMar) {
            m.remove();
        }
        listMar.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mMainActivity.fragmentBusiness != null) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 地图加点
     */
    public void addPoint(LatLng latlng) {
        // Markers added here are not kept in listMar, so removeAllMarker leaves them on the map.
        OverlayOptions option = new MarkerOptions()
                .position(latlng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_position));
        mMap.addOverlay(option);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.logMap("main--onDetach");
    }

    //获取当前地图zoom
    public int getCurrentZoom() {
        // 17 is returned when the map or its status is unavailable, matching the zoom used at
        // start-up.
        int temp = 17;
        if(mMap != null) {
            MapStatus status = mMap.getMapStatus();
            if(status != null) {
                float zoom = status.zoom;
                // Rounds, then clamps to 11 through 20: 16.6 gives 17, 10.2 gives 11, and 20.4
                // gives 20.
                zoom = Math.round(zoom);
                if(zoom <= 11) {
                    zoom = 11;
                }
                if(zoom >= 20) {
                    zoom = 20;
                }
                temp = (int) zoom;
            }
        }
        return temp;
    }
}
