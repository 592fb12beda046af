/*
 * Shows a paged list of either the signed-in user's fans or the users they follow, chosen by the
 * "is_fans" extra, and opens a user's detail screen when a row or its avatar is tapped. setupUi
 * reads the extra, sets the title and requests page 1, while setupData builds the backing list,
 * the adapter and the pull listener. Every request posts to the shared handler, which replaces the
 * rows for flag 1 and appends them for flag 2, so handling a response relies on setupData having
 * created list and adapter.
 */
package io.cloud.treatme.ui.user.fans;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.FansInfoBean;
import io.cloud.treatme.bean.json.FansJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.ticket.UserDetailActivity;
import io.cloud.treatme.ui.view.XListView;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的粉丝和我关注的土豪
 * 
 */
public class MyTyrantActivity extends BaseActivity {
	private XListView listview;
	private MyTyrantAdapter adapter;
	// 是否为粉丝 true 粉丝 false关注的人
	private boolean isFans;
	/**
	 * 1-based page number sent as pageNum; it is reset to 1 on refresh and raised on each
	 * load-more.
	 */
	private int currentIndex = 1;
	private ArrayList<FansInfoBean> list = null;
	/**
	 * Receives every response from network(): msg.what carries the flag passed there, a negative
	 * value means the request failed, and msg.obj holds the raw JSON text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Both spinners are stopped first, so the list leaves its loading state whatever the
			// outcome.
			listview.stopRefresh();
			listview.stopLoadMore();
			doLogMsg("" + msg.obj);
			if (msg.what < 0) {
				doShowToastLong("网络异常，请重试！");
			} else {
				// A timed-out token ends handling here and leaves the current rows as they were.
				if (checkTokenTimeout(msg.obj))
					return;
				FansJsonBean fans = JSON.parseObject("" + msg.obj,
						FansJsonBean.class);
				if (fans != null) {
					if (TextUtils.equals(fans.status, "success")) {
						// Flag 1 is a first page or refresh: rows are replaced and the adapter is
						// reattached, but an empty or missing page leaves the current rows
						// untouched.
						if (msg.what == 1) {
							if (fans.params.userInfoVOs != null
									&& !fans.params.userInfoVOs.isEmpty()) {
								list.clear();
								list.addAll(fans.params.userInfoVOs);
								listview.setAdapter(adapter);
							}
						} else {
							// Any other flag is a following page: rows are appended, and an empty
							// page marks the end of the list.
							if (fans.params.userInfoVOs != null
									&& !fans.params.userInfoVOs.isEmpty()) {
								list.addAll(fans.params.userInfoVOs);
								adapter.notifyDataSetChanged();
							} else {
								listview.setNotMore();
							}
						}
					} else {
						// A non-success status shows the server's message, and isActivityRunning
						// tells doShowMesage whether the screen is in the foreground.
						doShowMesage(fans.msg, isActivityRunning);
					}
				}

			}
		};

	};
	/**
	 * activity是否运行标志 默认为true 在onresome设置为true onPause设置为false
	 ****/
	private boolean isActivityRunning = true;

	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_my_tyrant);
		// Without the extra, the screen shows the fans list.
		isFans = getIntent().getBooleanExtra("is_fans", true);
		if (isFans) {
			doSetTitle(R.id.my_tyrant_title_include, R.string.my_fans);
		} else {
			doSetTitle(R.id.my_tyrant_title_include, R.string.my_local_tyrant);
		}
		listview = (XListView) findViewById(R.id.my_tyrant_listview);
		network(1);
	}

	@Override
	protected void setupData() {
		list = new ArrayList<FansInfoBean>();
		adapter = new MyTyrantAdapter();
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				currentIndex = 1;
				network(1);
			}

			@Override
			public void onLoadMore() {
				// currentIndex is raised before the size check; with 9 rows per page, fewer than 9
				// rows in total means the first page was short, so 5 rows stops here while 9 rows
				// asks for page 2.
				currentIndex++;
				if (list.size() < 9) {
					listview.setNotMore();
				} else {
					network(2);
				}
			}
		});

	}

	/**
	 * Posts a request for currentIndex; falg is handed through to the handler as msg.what and
	 * decides whether rows are replaced or appended.
	 */
	private void network(int falg) {
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
		params.add(new BasicNameValuePair("pageNum", "" + currentIndex));
		params.add(new BasicNameValuePair("pageSize", "9"));
		if (isFans) {
			NetworkCore.doPost("/userRelation/findMyFans", params, handler,
					falg, userInfo.id);
		} else {
			NetworkCore.doPost("userRelation/findMyFollow", params, handler,
					falg, userInfo.id);
		}
	}

	/**
	 * Launch helper; isFans picks the fans list (true) or the followed list (false).
	 */
	public static void startFansActivity(Context mcContext, boolean isFans) {
		Intent intent = new Intent(mcContext, MyTyrantActivity.class);
		intent.putExtra("is_fans", isFans);
		mcContext.startActivity(intent);
	}

	private class MyTyrantAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View contentView,
				ViewGroup group) {
			TyrantHolder vh;
			if (contentView == null) {
				vh = new TyrantHolder();
				contentView = LayoutInflater.from(mContext).inflate(
						R.layout.view_item_local_tyrant, null);
				vh.ivHead = (ImageView) contentView
						.findViewById(R.id.local_tyrant_item_head_iv);
				vh.tvName = (TextView) contentView
						.findViewById(R.id.local_tyrant_item_name_tv);
				vh.tvLevel = (TextView) contentView
						.findViewById(R.id.local_tyrant_item_level_tv);
				contentView.setTag(vh);
			} else {
				vh = (TyrantHolder) contentView.getTag();
			}
			FansInfoBean fans = list.get(position);
			displayImg(vh.ivHead, fans.portraitUrl);
			// For level 3 this reads 爱心等级：3（…） with the bracketed part taken from
			// StaticMethod.getLevelStr(3).
			vh.tvLevel.setText("爱心等级："
					+ fans.level
					+ "（"
					+ StaticMethod.getLevelStr(fans.level)
					+ "）");
			vh.tvName.setText(fans.nickName);
			// Listeners are rebuilt on every bind, so a recycled row points at its new position.
			contentView.setOnClickListener(onclickItem(position));
			vh.ivHead.setOnClickListener(onclickItem(position));
			return contentView;
		}

		private View.OnClickListener onclickItem(final int position) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty nickName falls back to StaticMethod.getPhone of the cellphone
					// before the detail screen opens with userId, name and portrait.
					String name = list.get(position).nickName;
					if (TextUtils.isEmpty(name)) {
						name = StaticMethod.getPhone(list.get(position).cellphone);
					}
					UserDetailActivity.startUserInfo(mContext,
							"" + list.get(position).userId, name, list
									.get(position).portraitUrl);
				}
			};
		}

		private class TyrantHolder {
			private ImageView ivHead;
			private TextView tvName;
			private TextView tvLevel;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Switched to false in onPause, so the handler knows whether the screen is in front when
		// it shows server messages.
		isActivityRunning = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isActivityRunning = false;
	}

}
