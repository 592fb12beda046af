/*
 * Browses an album page by page, with a Gallery strip of thumbnails above a large preview showing
 * the caption and date. doUpnetwork posts userPicUrl/findUserPic with a page size of 9, and the
 * handler parses the reply into listPic, replacing the list for flag 1 and appending to it
 * otherwise. Selecting an item near the end of the list fetches the next page. With no userId
 * extra, the current user's own album is shown and the upload button is visible; isPhotoBack makes
 * onResume reload from page 1 after returning from AddPhotoActivity.
 */
package io.cloud.treatme.ui.user.photo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.UserPicUrlsBean;
import io.cloud.treatme.bean.json.PhotoJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoActivity extends BaseActivity{
	private Gallery gallery;
	private TextView tvContent;
	private TextView tvDate;
	private ImageView ivImg;
	private ImageView ivDefault;
	/**
	 * One-based page number sent as pageNum; reset to 1 for a fresh load and raised before each
	 * append request.
	 */
	private int currentPageindex = 1;
	private Button btnUpImage;
	/**
	 * Static flag set when the upload screen is opened; the next onResume clears it and reloads
	 * page 1.
	 */
	public static boolean isPhotoBack = false;
	private String useId;
	private ProgressNetowrk progress = null;
	/**
	 * msg.what is compared with the flags given to doUpnetwork: 1 clears the list before adding,
	 * any other positive value appends, and zero or less shows the network error message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			doLogMsg("照片："+msg.obj);
			if (progress != null)
				progress.dismiss();
			if (msg.what > 0) {
				// When checkTokenTimeout returns true, the reply is not parsed here.
				if (!checkTokenTimeout(msg.obj)) {
					PhotoJsonBean photo = JSON.parseObject(msg.obj + "", PhotoJsonBean.class);
					if (photo != null) {
						// Builds the list and adapter if the reply arrives before they exist.
						if (listPic == null) {
							listPic = new ArrayList<>();
							imgAdapter = new ImageAdapter();
						}
						if (photo.params.UserPicUrls != null) {
							if (msg.what == 1)
								listPic.clear();
							listPic.addAll(photo.params.UserPicUrls);
							imgAdapter.notifyDataSetChanged();
						}
					}
				}
			} else
				doShowMesage("网络异常，请重试！", isActivityRunning);
		};
	};
	private ImageAdapter imgAdapter = new ImageAdapter();
	private ArrayList<UserPicUrlsBean> listPic = null;
	private boolean isActivityRunning = true;
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_photo_scan);
		useId = getIntent().getStringExtra("userId");
		doSetTitle(R.id.photo_scan_title_include, R.string.album);
		tvDate = (TextView) findViewById(R.id.photo_scan_date_tv);
		tvContent = (TextView) findViewById(R.id.photo_scan_content_tv);
		gallery = (Gallery) findViewById(R.id.photo_scan_gallery);
		ivImg = (ImageView) findViewById(R.id.photo_scan_img_iv);
		ivDefault = (ImageView) findViewById(R.id.photo_default_img_iv);
		btnUpImage = (Button) findViewById(R.id.uploadPhoto);
		// A null userId means the viewer's own album, which is the only case where the upload
		// button is shown.
		if(useId==null){
			btnUpImage.setVisibility(View.VISIBLE);
			btnUpImage.setClickable(true);
		}else{
			btnUpImage.setVisibility(View.GONE);
			btnUpImage.setClickable(false);
		}
		isPhotoBack = false;
		doUpnetwork(1);
		// Created after the first request is queued; the handler dismisses it only when it is
		// non-null.
		progress = new ProgressNetowrk(mContext, 0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		isActivityRunning = true;
		// After returning from the upload screen the page is reset to 1, and the flag-1 reply
		// replaces the whole list so new photos appear.
		if(isPhotoBack){
			isPhotoBack = false;
			currentPageindex = 1;
			doUpnetwork(1);
			progress = new ProgressNetowrk(mContext, 0);
		}
	}
	private void doUpnetwork(int flag) {
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
		if(useId!=null){
			params.add(new BasicNameValuePair("userId", ""+useId));
		}else{
			params.add(new BasicNameValuePair("userId", ""+userInfo.id));
		}
		params.add(new BasicNameValuePair("pageSize", "9"));
		params.add(new BasicNameValuePair("pageNum", "" + currentPageindex));
		NetworkCore.doPost("userPicUrl/findUserPic", params, handler, flag, 0L);
	}

	@Override
	protected void setupData() {
		currentPageindex = 1;
		listPic = new ArrayList<>();
		imgAdapter = new ImageAdapter();
		gallery.setAdapter(imgAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ivDefault.setVisibility(View.INVISIBLE);
				ivImg.setTag(listPic.get(position).remark);
				displayImg(ivImg, listPic.get(position).picUrl,imgCallbackBg);
				tvContent.setText(listPic.get(position).remark);
				tvDate.setText(StaticMethod.getTimeYYMMDD_HHMMSS(listPic.get(position).createDate.getTime()));
				// Prefetch rule with pages of 9: in a 9-item list, selecting index 7 (second to
				// last) requests page 2; once that arrives the list holds 18 items, and index 16
				// requests page 3. The position >= 7 check keeps a first page shorter than nine
				// items from triggering a fetch.
				if (position >= 7 && position == listPic.size() - 2) {
					currentPageindex++;
					doUpnetwork(2);
				}
			}
		});
	}
	public void onclickUpload(View v) {
		doStartOter(AddPhotoActivity.class);
		// Makes the next onResume reload the album.
		isPhotoBack = true;
	}


	@Override
	public void onPause() {
		super.onPause();
		isActivityRunning = false;
	}

	private class ImageAdapter extends BaseAdapter {
		/**
		 * Thumbnail cells fixed at 180 by 180 pixels.
		 */
		Gallery.LayoutParams params = new Gallery.LayoutParams(180, 180);
		private int selectItem;
		@Override
		public int getCount() {
			return listPic.size();
		}

		@Override
		public Object getItem(int pos) {
			return listPic.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(params);
			iv.setPadding(4, 4, 4, 4);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			displayImg(iv, listPic.get(pos).picUrl);
			// The thumbnail at selectItem gets a gray background and all others white;
			// setSelectItem redraws only when the index actually changes.
			if (selectItem == pos)
				iv.setBackgroundColor(Color.GRAY);
			else
				iv.setBackgroundColor(Color.WHITE);
			return iv;
		}
		public void setSelectItem(int selectItem) {
			if (this.selectItem != selectItem) {
				this.selectItem = selectItem;
				notifyDataSetChanged();
			}
		}

	}
}
