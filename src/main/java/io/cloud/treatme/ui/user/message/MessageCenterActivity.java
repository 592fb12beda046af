/*
 * Shows a paged, expandable list of either system notices or the user's own action records, chosen
 * by the "is_system" extra. setupData sends users without login data to LoginActivity and closes;
 * otherwise it creates the list and adapter, requests page 1 and wires pull-to-refresh and
 * load-more. Responses arrive in the handler, which takes the notices or the action list from the
 * parsed JSON, replacing rows for flag 1 and appending them for flag 2. Each message is a group
 * row with title, content and time, and its single child repeats the content; action rows also
 * offer a share button.
 */
package io.cloud.treatme.ui.user.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.MessageInfo;
import io.cloud.treatme.bean.json.MessageJsonBean;
import io.cloud.treatme.platform.SharePlatform;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.ui.view.XExpandView;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageCenterActivity extends BaseActivity {
	// 消息或者个人中心
	private boolean isSystem = false;
	private XExpandView listview;
	private TicketRecordAdapter adapter;
	private ArrayList<MessageInfo> listMessage;
	/**
	 * 1-based page number sent as pageIndex; it is reset to 1 on refresh and raised only when a
	 * further page is requested.
	 */
	private int currentIndex = 1;
	/**
	 * Gets each response from network(), with msg.what holding the flag passed there (negative on
	 * failure) and msg.obj the raw JSON text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			listview.stopLoadMore();
			listview.stopRefresh();
			doLogMsg("消息中心:" + msg.obj);
			if (msg.what < 0) {
				doShowToastLong("网络异常，请重试！");
			} else {
				// A timed-out token ends handling here, leaving the rows unchanged.
				if (checkTokenTimeout(msg.obj)) {
					return;
				}
				MessageJsonBean m = JSON.parseObject("" + msg.obj,
						MessageJsonBean.class);
				if (m != null) {
					ArrayList<MessageInfo> list;
					// One response type carries both kinds, and isSystem picks the field that
					// holds this screen's rows.
					if (isSystem) {
						list = m.params.notices;
					} else {
						list = m.params.userActionFlows;
					}
					// A first page that is present but empty still clears the rows, unlike a
					// following page, where an empty result only marks the end.
					if (msg.what == 1) {
						if (list != null) {
							listMessage.clear();
							listMessage.addAll(list);
							listview.setAdapter(adapter);
						}
					} else {
						if (list != null && !list.isEmpty()) {
							listMessage.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							listview.setNotMore();
						}
					}
				}
			}
		};
	};

	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_message);
		isSystem = getIntent().getBooleanExtra("is_system", false);
		if (isSystem) {
			doSetTitle(R.id.message_title_include, R.string.message_system);
		} else {
			doSetTitle(R.id.message_title_include, R.string.more_detial);
		}
		listview = (XExpandView) findViewById(R.id.message_listview);
		listview.setGroupIndicator(null);
	}

	@Override
	protected void setupData() {
		// Every request sends userInfo.id, so without login data the user is sent to log in and
		// this screen closes.
		if (userInfo == null) {
			doStartOter(LoginActivity.class);
			finish();
		} else {
			listMessage = new ArrayList<MessageInfo>();
			adapter = new TicketRecordAdapter();
			network(1);
			listview.setXListViewListener(new XExpandView.IXListViewListener() {
				@Override
				public void onRefresh() {
					currentIndex = 1;
					network(1);
				}

				@Override
				public void onLoadMore() {
					// Fewer than 9 rows means the first page was short, so load-more stops here; 9
					// rows raises the index and asks for page 2.
					if (listMessage.size() < 9) {
						listview.stopLoadMore();
						listview.setNotMore();
					} else {
						currentIndex++;
						network(2);
					}
				}
			});
		}
	}

	/**
	 * Posts the page request for currentIndex; falg comes back to the handler as msg.what and
	 * decides replace versus append.
	 */
	private void network(int falg) {
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
		params.add(new BasicNameValuePair("pageIndex", "" + currentIndex));
		params.add(new BasicNameValuePair("pageSize", "9"));
		if (isSystem) {
			NetworkCore.doPost("notice/getSysNotice", params, handler, falg,
					userInfo.id);
		} else {
			NetworkCore.doPost("userActionFlow/getUserActionFlow", params,
					handler, falg, userInfo.id);
		}
	}

	public static void startMessageCenter(Context context, boolean isSystem) {
		Intent intent = new Intent(context, MessageCenterActivity.class);
		intent.putExtra("is_system", isSystem);
		context.startActivity(intent);
	}

	private class TicketRecordAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return listMessage.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each message has exactly one child, which shows its content again below the group
			// row when expanded.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listMessage.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return listMessage.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are list positions, so they stay stable only while rows are not reordered
			// between refreshes.
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			MessageViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_item_message, null);
				vh = new MessageViewHolder();
				vh.tvContent = (TextView) convertView
						.findViewById(R.id.message_content_tv);
				vh.tvTitle = (TextView) convertView
						.findViewById(R.id.message_title_tv);
				vh.tvTime = (TextView) convertView
						.findViewById(R.id.message_time_tv);
				vh.ivShare = (ImageView) convertView
						.findViewById(R.id.message_item_share_iv);
				convertView.setTag(vh);
			} else {
				vh = (MessageViewHolder) convertView.getTag();
			}
			String title = listMessage.get(groupPosition).title;
			// An empty or null title is shown as the not_input string.
			if (TextUtils.isEmpty(title)) {
				vh.tvTitle.setText(R.string.not_input);
			} else {
				vh.tvTitle.setText(title);
			}
			vh.tvContent.setText(listMessage.get(groupPosition).content);
			vh.tvTime.setText(StaticMethod.getDateMMDDHHmm(listMessage.get(groupPosition).createDate));
			// Only action records show the share icon, and both the icon and the time text open
			// sharing for that record's action; system notices keep the icon's space but hide it.
			if (!isSystem) {
				vh.ivShare.setVisibility(View.VISIBLE);
				vh.ivShare.setOnClickListener(onclickShare(listMessage
						.get(groupPosition).action));
				vh.tvTime.setOnClickListener(onclickShare(listMessage.get(
						groupPosition).action));
			} else {
				vh.ivShare.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.view_txt, null);
			TextView tv = (TextView) view.findViewById(R.id.view_txt_tv);
			tv.setText(listMessage.get(groupPosition).content);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		private class MessageViewHolder {
			private ImageView ivShare;
			private TextView tvContent;
			private TextView tvTitle;
			private TextView tvTime;
		}
	}

	/**
	 * Builds a click listener for one record's action string and captures it for the switch below.
	 */
	public View.OnClickListener onclickShare(String action) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// every action type opens the same share dialog
				switch (action) {
				case "Consume":
				case "Grab":
				case "Relief":
				case "Share":
				default:
					// SharePlatform is built with the activity context, the constant 4 and the
					// user id, and the created object is not kept.
					new SharePlatform(mContext, null, 4, userInfo.id, null);
					break;
				}
			}
		};
	}
}
