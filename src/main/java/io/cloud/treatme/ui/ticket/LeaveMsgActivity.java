/*
 * Shows a ticket's public comments in a paged pull-to-refresh list and lets the user post one
 * entry from four categories of ready-made text or GIF messages. setupUi reads the ticket from the
 * intent and wires the list, the picker panel and the four category buttons, and setupData then
 * loads page 1. Loading and posting both go through NetworkCore.doPost with a Handler. The
 * handlers treat a negative what as a network failure, and what == 1 as a fresh first-page load.
 * pageIndex and ticketPublicCommentDTOs, a list the adapter holds too, together decide whether
 * another page may exist.
 */
package io.cloud.treatme.ui.ticket;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TicketExpand;
import io.cloud.treatme.bean.TicketPublicCommentDTO;
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.bean.json.TicketPublicCommentJsonBean;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.view.LeaveContentView;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.ui.view.XListView;
import io.cloud.treatme.utils.NetworkCore;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeaveMsgActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private TicketExpand ticketInfo;

	private XListView leave_listview;

	private FrameLayout leavemsg_content_fl;
	private LeaveContentView leaveContentView;

	private LinearLayout type_container;
	private ImageView type_leavemsg1;
	private ImageView type_leavemsg2;
	private ImageView type_leavemsg3;
	private ImageView type_leavemsg4;

	private ArrayList<TicketPublicCommentDTO> ticketPublicCommentDTOs = new ArrayList<TicketPublicCommentDTO>();
	private LeaveMsgAdapter adapter;

	/**
	 * 1-based page number sent to the server; it only grows on load-more and goes back to 1 on
	 * refresh.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;

	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_leave_msg);
		doSetTitle(R.id.leave_msg_title_include, "留言区");

		intent = getIntent();
		if (intent != null)
			ticketInfo = (TicketExpand) intent.getSerializableExtra("ticket_info");

		leave_listview = (XListView) findViewById(R.id.leave_listview);

		leavemsg_content_fl = (FrameLayout) findViewById(R.id.leavemsg_content_fl);
		leaveContentView = (LeaveContentView) findViewById(R.id.leaveContentView);
		leaveContentView.setDensity(Appclass.screenDensity);

		type_container = (LinearLayout) findViewById(R.id.type_container);

		type_leavemsg1 = (ImageView) findViewById(R.id.type_leavemsg1);
		type_leavemsg2 = (ImageView) findViewById(R.id.type_leavemsg2);
		type_leavemsg3 = (ImageView) findViewById(R.id.type_leavemsg3);
		type_leavemsg4 = (ImageView) findViewById(R.id.type_leavemsg4);

		type_leavemsg1.setOnClickListener(typeClick);
		type_leavemsg2.setOnClickListener(typeClick);
		type_leavemsg3.setOnClickListener(typeClick);
		type_leavemsg4.setOnClickListener(typeClick);

		adapter = new LeaveMsgAdapter(this, ticketPublicCommentDTOs);
		leave_listview.setAdapter(adapter);

		leave_listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Reset before the request so page 1 is sent, and flag 1 makes the handler clear
				// the old items instead of appending.
				pageIndex = 1;
				doGetData(1);
			}

			@Override
			public void onLoadMore() {
				// Asks for the next page only while every fetched page was full. For example, with
				// pageSize 20 and pageIndex 2, 40 items gives 40/2 = 20, so page 3 is requested.
				// With 35 items, 35/2 = 17, so the list is marked as having no more.
				if (ticketPublicCommentDTOs.size() >= pageSize && ticketPublicCommentDTOs.size() / pageIndex >= pageSize) {
					pageIndex++;
					doGetData(2);
				} else {
					leave_listview.setNotMore();
				}
			}
		});

		leaveContentView.setOnItemSelected(new LeaveContentView.OnItemSelected() {

			@Override
			public void onItemSelected(String content) {
				// The picker is closed before posting, so the panel does not stay open over the
				// refreshed list.
				if (leavemsg_content_fl.getVisibility() == View.VISIBLE)
					leavemsg_content_fl.setVisibility(View.GONE);

				publishPublicComment(content);
			}
		});

		/**
		 * 触摸事件
		 */
		leave_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list closes the picker; returning false leaves the event to the
				// list so it still scrolls.
				leavemsg_content_fl.setVisibility(View.GONE);
				return false;
			}
		});
	}

	private ProgressNetowrk progress;
	private String temp;

	/**
	 * 发布公共留言
	 */
	private void publishPublicComment(String content) {

		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		// Needs ticketInfo, which is set only when the intent carries the "ticket_info" extra.
		params.add(new BasicNameValuePair("ticketId", ticketInfo.id + ""));
		params.add(new BasicNameValuePair("publicCommentId", ""));
		params.add(new BasicNameValuePair("content", content));

		temp = content;

		// The first post creates the dialog, and later posts reuse it and show it again.
		if (progress == null)
			progress = new ProgressNetowrk(this, 0);
		else
			progress.show();

		NetworkCore.doPost("ticketPublicComment/publishPublicComment", params, publishHandler, 1,
				userInfo.id);
	}

	/**
	 * Handles the post result; on success it reloads page 1 so the new comment appears, and it
	 * dismisses the progress dialog in every case.
	 */
	private Handler publishHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			doLogMsg(msg.obj + "");

			if (msg.what < 0) {
				doShowToastLong("网络异常，请重试！");
			} else {

				BaseJsonBean bean = JSON.parseObject(msg.obj + "", BaseJsonBean.class);
				if (bean == null) {
					doShowToastLong("网络异常，请重试！");
				} else if (TextUtils.equals(bean.status, "success")) {
					doGetData(1);
				} else {
					doShowMesage(bean.msg);
				}
			}

			if (progress != null)
				progress.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void setupData() {
		doGetData(1);
	}

	private void doGetData(int flag) {
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ticketId", ticketInfo.id + ""));
		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		NetworkCore.doPost("ticketPublicComment/getTicketPublicComment", params, getDataHandler, flag,
				userInfo.id);
	}

	/**
	 * Merges a page of comments into the shared list and updates the list's refresh, load-more and
	 * visibility state.
	 */
	private Handler getDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doLogMsg(msg.obj + "");

			// On failure both the refresh and load-more indicators are stopped, so the list does
			// not stay in a loading state.
			if (msg.what < 0) {
				doShowToastLong("网络异常，请重试！");
				leave_listview.stopRefresh();
				leave_listview.stopLoadMore();
			} else {

				TicketPublicCommentJsonBean bean = JSON.parseObject(msg.obj + "", TicketPublicCommentJsonBean.class);
				if (bean != null) {
					if (TextUtils.equals(bean.status, "success")) {
						// Flag 1 (first load, refresh or after posting) replaces the list; flag 2
						// (load-more) appends to it.
						if (msg.what == 1)
							ticketPublicCommentDTOs.clear();

						ticketPublicCommentDTOs.addAll(bean.params.TicketPublicComments);
					} else {
						doShowMesage(bean.msg);
					}
				}

				leave_listview.stopRefresh();
				leave_listview.stopLoadMore();

				// Marks the end when the data does not fill whole pages. For example, 20 items
				// after page 1 gives 20/1 = 20, so load-more stays open, while 12 items ends it.
				// An empty result hides the list.
				if ((ticketPublicCommentDTOs.size() < pageSize || ticketPublicCommentDTOs.size() / pageIndex < pageSize)) {

					if (ticketPublicCommentDTOs.size() < 1) {
						leave_listview.setVisibility(View.INVISIBLE);
					} else {
						leave_listview.setVisibility(View.VISIBLE);
					}

					leave_listview.setNotMore();
				}

				// The adapter holds this same list object, so it only needs to be told to redraw.
				adapter.notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener typeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The button's position inside type_container picks the category 0 to 3; a view
			// outside the container falls back to 0.
			int index = type_container.indexOfChild(v);
			if (index == -1)
				index = 0;

			changeContent(index);
		}
	};

	private void changeContent(int index) {// 这是从上往下数的第几个条目

		String[] contents = null;
		Drawable[] imgIds = null;
		// Tapping the category that the open panel already shows closes it. The view's index is
		// compared minus one because it is given a 1-based index below.
		if (leavemsg_content_fl.getVisibility() == View.VISIBLE && index == leaveContentView.getIndex() - 1) {
			leavemsg_content_fl.setVisibility(View.GONE);
		} else {
			switch (index) {
			case 0:
				contents = getResources().getStringArray(R.array.leaveContents1);
				// Each category loads four GIF assets named "<category>_<n>.gif" through the
				// adapter's loader, passed alongside that category's string array.
				imgIds = new Drawable[] { adapter.getImage("1_1.gif"), adapter.getImage("1_2.gif"),
						adapter.getImage("1_3.gif"), adapter.getImage("1_4.gif") };
				break;

			case 1:
				contents = getResources().getStringArray(R.array.leaveContents2);
				imgIds = new Drawable[] { adapter.getImage("2_1.gif"), adapter.getImage("2_2.gif"),
						adapter.getImage("2_3.gif"), adapter.getImage("2_4.gif") };
				break;

			case 2:
				contents = getResources().getStringArray(R.array.leaveContents3);
				imgIds = new Drawable[] { adapter.getImage("3_1.gif"), adapter.getImage("3_2.gif"),
						adapter.getImage("3_3.gif"), adapter.getImage("3_4.gif") };
				break;

			case 3:
				contents = getResources().getStringArray(R.array.leaveContents4);
				imgIds = new Drawable[] { adapter.getImage("4_1.gif"), adapter.getImage("4_2.gif"),
						adapter.getImage("4_3.gif"), adapter.getImage("4_4.gif") };
				break;

			default:
				break;
			}

			// The index is passed 1-based; the default case would pass null arrays.
			leaveContentView.setLeaveMsgContents(index + 1, contents, imgIds);
			leavemsg_content_fl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume: the picker has four categories and is sized to the screen height
		// divided by 2.5, for example 1920 px gives 768.
		leaveContentView.setTotal(4);
		leaveContentView.setHight((int) (Appclass.screenHeight / 2.5));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the picker is open, Back only closes it; otherwise the usual Back handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && leavemsg_content_fl.getVisibility() == View.VISIBLE) {// 判断是否按下返回键

			leavemsg_content_fl.setVisibility(View.GONE);

			return true;// 拦截返回事件
		} else {
			return super.onKeyDown(keyCode, event);// 默认返回键事件
		}
	}

}
