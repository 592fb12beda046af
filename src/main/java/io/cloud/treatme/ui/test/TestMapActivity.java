/*
 * Lets the user drag a heart from a fixed spot onto a Baidu map and drop it there as a marker.
 * setupUi finds the views, and setupData takes the map from the MapView and puts one touch
 * listener on the parent view. A press near the static heart shows a flying heart that follows the
 * finger on each move. Lifting the finger hides it and turns the touch point into a map coordinate
 * for a new marker. The heart sizes are cached in fields during the first touches, once layout has
 * given them real values.
 */
package io.cloud.treatme.ui.test;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;

import pl.droidsonroids.gif.GifImageView;

public class TestMapActivity extends BaseActivity{
    private GifImageView ivHeart;
    private MapView mMapView;
    private BaiduMap mMap;
    private GifImageView ivHeartFly;
    private int width;
    private int height;
    private View view;
    private int heartFlyW;
    private int heartFlyH;
    private RelativeLayout rvHeart;



    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_test_map);
        doSetTitle(R.id.include_test_title,"测试爱心");
        ivHeart = (GifImageView) findViewById(R.id.main_heart_iv);
        mMapView = (MapView) findViewById(R.id.test_main_mapview);
        ivHeartFly = (GifImageView) findViewById(R.id.main_heart_fly_iv);
        rvHeart = (RelativeLayout) findViewById(R.id.main_heart_relative);
        view = findViewById(R.id.main_parent_view);


    }

    @Override
    protected void setupData() {
        mMap = mMapView.getMap();

        view.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // getWidth and getHeight return 0 until the view has been laid out, so
                        // each size is read on a touch and read again while it is still zero.
                        if(width<=0){
                            width = ivHeart.getWidth();
                        }
                        if(height<=0){
                            height = ivHeart.getHeight();
                        }

                        if(heartFlyW<=0){
                            heartFlyW = ivHeartFly.getWidth();
                        }
                        if(heartFlyH<=0){
                            heartFlyH = ivHeartFly.getHeight();
                        }

                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                // Screen coordinates, as the heart's position below is on the screen.
                                x = (int) event.getRawX();
                                y = (int) event.getRawY();
                                int[]iv =new int[2];
                                ivHeart.getLocationOnScreen(iv);
                                // The press counts when its x lies within the heart's width and
                                // its y is no more than one heart height above the heart's top.
                                // With the heart at (100, 800) and 80 pixels square, (150, 760)
                                // counts and (150, 700) does not.
                                if(x>=iv[0]&&x<=iv[0]+width&&y>=iv[1]-height){
                                    ivHeartFly.setVisibility(View.VISIBLE);
                                }else {
                                    // Because this press is not claimed, the listener gets no MOVE
                                    // or UP for the gesture unless the view itself consumes it.
                                    return false;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Left and top padding shift the image so its centre sits under
                                // the finger; a 60-pixel heart with the finger at x 200 gets a
                                // left padding of 170.
                                ivHeartFly.setPadding(x-heartFlyW/2,y-heartFlyH/2,0,0);
                                break;
                            case MotionEvent.ACTION_UP:

                                ivHeartFly.setVisibility(View.GONE);
                                // Coordinates in this view, which covers the map, shifted up by the
                                // flying heart's height, so the marker is dropped above the finger.
                                addPoint(x,y-heartFlyH);
                                break;
                        }

                        return true;

                    }
                }
        );
    }



    /**
     * Does nothing if the map has no projection yet or the point cannot be converted. Otherwise
     * the pixel point on the map view becomes a LatLng, and a marker is drawn from an ImageView
     * holding the static heart.
     */
    private void addPoint(int x,int y){

        Point point = new Point();
        point.set(x,y);
        if(mMap.getProjection()!=null){
            LatLng ll = mMap.getProjection().fromScreenLocation(point);
            if(ll!=null){

                ImageView ivGif = new ImageView(mContext);
                ivGif.setImageResource(R.drawable.icon_heart_static);
                OverlayOptions option = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromView(ivGif));
                mMap.addOverlay(option);

            }

        }

    }
}
