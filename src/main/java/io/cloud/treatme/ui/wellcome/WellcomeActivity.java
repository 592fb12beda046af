/*
 * Entry screen. It starts a silent login when a saved user exists and loads the cached splash
 * image paths. It then picks a layout from the "cache_wellcome_started" flag: returning users see
 * a pager of cached splash images, or a default one, that leaves after 3 seconds; first-time users
 * get a four-page intro whose last page has a button that sets the flag. On every launch,
 * setupData asks for the current splash image names and downloads them, caching their paths for
 * the next launch. Both pagers draw their pages from viewList through ImgIndexPageAdapter.
 */
package io.cloud.treatme.ui.wellcome;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TokenBean;
import io.cloud.treatme.bean.json.FlushJsonBean;
import io.cloud.treatme.bean.json.UserJsonBean;
import io.cloud.treatme.platform.aes.EncodeUtil;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.utils.DeviceInfo;
import io.cloud.treatme.utils.FileOperate;
import io.cloud.treatme.utils.LocationUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 介绍页面
 */
public class WellcomeActivity extends BaseActivity {

    private ViewPager viewpager;
    private LinearLayout linearIndex;
    private ImageView ivIndex1, ivIndex2, ivIndex3, ivIndex4;
    private ArrayList<View> viewList = null;
	/**
	 * Absolute paths of downloaded splash images, persisted under "flush_cache_list"; read at
	 * launch and refilled by the download callbacks.
	 */
	private ArrayList<String>	listFlush;
    @Override
    protected void setupUi() {
		loginAuto();
        doLogMsg("设备信息：" + StaticMethod.getDeviceInfoParams(null,mContext));
		doLogMsg("语言版本:"+ DeviceInfo.getLanguage(mContext));
        viewList = new ArrayList<View>(4);
		// A missing cache entry gives null, which is replaced by an empty list so later code can
		// iterate and add without null checks.
		listFlush = (ArrayList<String>) mSaveCache.getCacheObj("flush_cache_list");
		if( listFlush == null){
			listFlush = new ArrayList<String>();
		}
		new LocationUtils(mContext);
		// A non-empty flag means the intro was finished on an earlier launch, so the splash layout
		// is used instead.
		if( !TextUtils.isEmpty( mSaveCache.getCache("cache_wellcome_started"))){
			setContentView(R.layout.view_flush);
			linearIndex = (LinearLayout) findViewById(R.id.wellcome_index_linear);
			linearIndex.setVisibility(View.GONE);
			ViewPager flVP = (ViewPager) findViewById(R.id.flush_viewpager);
			ImageView ivBg1 = new ImageView(mContext);
			ivBg1.setBackgroundResource(R.drawable.img_flush);
			viewList.add(ivBg1);
			// Cached images replace the default page; createFromPath gives null for a file it
			// cannot decode, which leaves that page without a background.
			if( !listFlush.isEmpty() ){
				viewList.clear();
				for(String url:listFlush){
					ImageView ivBg = new ImageView(mContext);
					ivBg.setBackgroundDrawable(BitmapDrawable.createFromPath(url));
					viewList.add(ivBg);
				}
			}
			flVP.setAdapter(new ImgIndexPageAdapter());
			flVP.setOnPageChangeListener(onPagerChange());
			// Leaves after 3000 ms whatever page is showing: DemoPageActivity when no user is
			// saved, otherwise MainActivity.
			new Handler(){
				@Override
				public void handleMessage(Message msg) {
					finish();
					if( userInfo == null){
						doStartOter(DemoPageActivity.class);
					}else{
						doStartOter(MainActivity.class);
					}
				}
			}.sendEmptyMessageDelayed(0,3000);
		}else{
			setContentView(R.layout.activity_wellcome);
			viewpager = (ViewPager) findViewById(R.id.wellcome_viewpager);
			ivIndex1 = (ImageView) findViewById(R.id.wellcome_index_1_iv);
			ivIndex2 = (ImageView) findViewById(R.id.wellcome_index_2_iv);
			ivIndex3 = (ImageView) findViewById(R.id.wellcome_index_3_iv);
			ivIndex4 = (ImageView) findViewById(R.id.wellcome_index_4_iv);
			linearIndex = (LinearLayout) findViewById(R.id.wellcome_index_linear);
			linearIndex.setVisibility(View.VISIBLE);
		}
    }

    @Override
    protected void setupData() {
        initCachDate();
        // viewpager is only set in the first-run branch of setupUi, so the intro pages are built
        // only then; viewList is still empty at that point.
        if (viewpager != null) {
            ImageView ivBg1 = new ImageView(mContext);
            ImageView ivBg2 = new ImageView(mContext);
            ImageView ivBg3 = new ImageView(mContext);
            ivBg1.setBackgroundResource(R.drawable.img_index1);
			ivBg2.setBackgroundResource(R.drawable.img_index2);
			ivBg3.setBackgroundResource(R.drawable.img_index3);
            viewList.add(ivBg1);
            viewList.add(ivBg2);
            viewList.add(ivBg3);
            View view4 = LayoutInflater.from(mContext).inflate(R.layout.view_item_wellcome_end, null);
            Button btn = (Button) view4.findViewById(R.id.wellcome_item_end_btn);
            viewList.add(view4);
            viewpager.setAdapter(new ImgIndexPageAdapter());
            viewpager.setOnPageChangeListener(onPagerChange());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    if( userInfo == null){
                        doStartOter(DemoPageActivity.class);
                    }else{
                        doStartOter(MainActivity.class);
                    }
					// The flag is saved only when this button is pressed, so leaving the intro any
					// other way shows it again on the next launch.
					mSaveCache.saveCache("cache_wellcome_started","true");
                }
            });
        }
    }

    private void initCachDate() {
        ShareSDK.initSDK(this);
		// Runs on every launch; the images it downloads are only shown on a later launch, through
		// the cached list.
		NetworkCore.doPost("user/findStartImg",null,handler,1,0);
    }


	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doLogMsg("首页效果图：" + msg.obj);
			// Only a positive what is parsed as a reply.
			if (msg.what > 0) {
				FlushJsonBean flush = JSON.parseObject("" + msg.obj, FlushJsonBean.class);
				if (TextUtils.equals("success",flush.status)) {
					if ( !TextUtils.isEmpty(flush.params.prefixUrl)) {

					}
					// With no start images the cached list is deleted, so the next launch shows
					// the default splash image.
					if( flush.params.startImg == null){
						mSaveCache.deleteObj("flush_cache_list");
					}else {
						String[] array = flush.params.startImg;
						if (array != null && array.length > 0) {
							for (String img : array) {
								// Names with a ".." segment are skipped before they are used to
								// build a local file.
								if (hasParentSegment(img)) {
									continue;
								}
								// The local file is built from the name as sent, before the name
								// is made into a full download address.
								final File file = FileOperate.mkdirSdcardFile("img", img);
								// Names that do not begin with "http:" are treated as relative and
								// given the server prefix; others are used as they are.
								if( !TextUtils.isEmpty(img) && !img.startsWith("http:")){
									img = NetworkProperties.server("http://img.cdn.example:8080")+img;
								}
								doLogMsg("下载图片："+img);
								listFlush.clear();
								NetworkCore.downLoadFile(img, mContext
										, file, new RequestCallBack<File>() {
											@Override
											public void onSuccess(ResponseInfo<File> responseInfo) {
												// Each finished download appends its path and saves
												// the whole list again, so the cache always holds
												// the files completed so far.
												listFlush.add(file.getAbsolutePath());
												mSaveCache.saveCacheObj(listFlush
														,"flush_cache_list");
											}

											@Override
											public void onFailure(HttpException error, String msg) {
												doLogMsg("下载图片失败："+msg);
											}
										});
							}
						}
					}
				}else{
					// A reply whose status is not "success" clears both the list in memory and the
					// cached copy.
					listFlush.clear();
					mSaveCache.deleteObj("flush_cache_list");
				}
			}
		}
	};

	/**
	 * Splits on slash or backslash and reports whether any segment is exactly "..". For example,
	 * "a/../b" gives a, .., b and returns true; "a..b" is a single segment and returns false; null
	 * returns false.
	 */
	private static boolean hasParentSegment(String path) {
		if (path == null) {
			return false;
		}
		for (String part : path.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

    private ViewPager.OnPageChangeListener onPagerChange() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int idx) {
                // Page 3 is the last intro page, which holds the button, so the dots are hidden
                // there.
                if (idx >= 3) {
                    linearIndex.setVisibility(View.INVISIBLE);
                } else {
                    linearIndex.setVisibility(View.VISIBLE);
                    setLinearIndex(idx);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
    }

    /**
     * Highlights the dot for idx and whitens the rest; does nothing in the splash layout, where
     * the dot views were never looked up and stay null.
     */
    protected void setLinearIndex(int idx) {
        if (ivIndex1 != null) {
            switch (idx) {
                case 0:
                    ivIndex1.setImageResource(R.drawable.icon_circle_yello);
                    ivIndex2.setImageResource(R.drawable.icon_round_white);
                    ivIndex3.setImageResource(R.drawable.icon_round_white);
                    ivIndex4.setImageResource(R.drawable.icon_round_white);
                    break;
                case 1:
                    ivIndex1.setImageResource(R.drawable.icon_round_white);
                    ivIndex2.setImageResource(R.drawable.icon_circle_yello);
                    ivIndex3.setImageResource(R.drawable.icon_round_white);
                    ivIndex4.setImageResource(R.drawable.icon_round_white);
                    break;
                case 2:
                    ivIndex1.setImageResource(R.drawable.icon_round_white);
                    ivIndex2.setImageResource(R.drawable.icon_round_white);
                    ivIndex3.setImageResource(R.drawable.icon_circle_yello);
                    ivIndex4.setImageResource(R.drawable.icon_round_white);
                    break;
                case 3:
                    ivIndex1.setImageResource(R.drawable.icon_round_white);
                    ivIndex2.setImageResource(R.drawable.icon_round_white);
                    ivIndex3.setImageResource(R.drawable.icon_round_white);
                    ivIndex4.setImageResource(R.drawable.icon_circle_yello);
                    break;
                default:
                    break;
            }


        }
    }

	/**
	 * Sends the stored cellphone and password plus device details; the reply goes to handlerAuto.
	 * Nothing is sent when no user is saved.
	 */
	public void loginAuto() {
		if (BaseActivity.userInfo != null) {
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cellphone", BaseActivity.userInfo.cellphone));
			params.add(new BasicNameValuePair("password", BaseActivity.userInfo.password));
			StaticMethod.getDeviceInfoParams(params, mContext);
			NetworkCore.doPost("user/login", params, handlerAuto, 1, 0);
		}
	}

	private Handler handlerAuto = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 0) {
				UserJsonBean user = JSON.parseObject("" + msg.obj, UserJsonBean.class);
				doLogMsg("自动登陆用户数据：" + msg.obj);
				// On success the user record is updated, and a token is built from the returned
				// timestamp and decrypted with that timestamp's milliseconds. It is kept in
				// Appclass.tempToken and also persisted through dosaveToken.
				if( TextUtils.equals("success", user.status) && user.params != null){
					// 登陆成功
					doUpdataUser(user.params.user);
					TokenBean temToken = new TokenBean();
					temToken.timestamp = user.params.user.timestamp;
					temToken.token = EncodeUtil.aesDecrypt(user.params.user.token,temToken.timestamp.getTime());
					Appclass.tempToken = temToken;
					doLogMsg("自动登陆的token已获取");
					dosaveToken(temToken);
				}
			}
		}
	};

    /**
     * Each page is a view from viewList and serves as its own key, so isViewFromObject compares by
     * identity. instantiateItem adds the view at a position and destroyItem removes it; getCount
     * reads viewList's current size.
     */
    private class ImgIndexPageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }
}
