/*
 * Lists the user's tickets of two kinds picked with a spinner: position 0 requests "Food" and any
 * other position "Supplement". Each kind has its own list, adapter and page counter. Spinner
 * changes and pull-to-refresh reset the page to 1 and send codes 1 or 3; load-more advances the
 * page and sends 2 or 4. NetworkCore.doPost returns that code as msg.what to handler, which
 * replaces the list and sets the adapter on a refresh, or appends and marks the end on load-more.
 */
package io.cloud.treatme.ui.ticket;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.UserTicketAsso;
import io.cloud.treatme.bean.json.TicketManagerJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.data.SpinnerItemAdapter;
import io.cloud.treatme.ui.view.XListView;
import io.cloud.treatme.utils.NetworkCore;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 券管理页面
 * 
 */
public class TicketManagerActivity extends BaseActivity {

	// 金币和救助券
	private Spinner spType;
	/**
	 * Shows either adapterTicket or adapterSuper; the handler swaps between them on each refresh.
	 */
	private XListView listview;

	// true：救助券，false：金币
	private boolean ticketType = true;

	// 数据
	private AdapterTicketManager adapterTicket;
	private AdapterTicketSuperManager adapterSuper;
	private ArrayList<UserTicketAsso> listTicket, listTicketSuper;

	// 记录已经请求的页数
	private int currentFoodIndex = 1, currentGoldIndex = 1;// 首页为1

	@Override
	protected void setupUi() {

		setContentView(R.layout.activity_ticket_manager);
		doSetTitle(R.id.ticket_manager_include, R.string.ticket_manager);

		spType = (Spinner) findViewById(R.id.ticket_manager_sp);
		listview = findViewById(R.id.ticket_manager_listview);
	}

	@Override
	protected void setupData() {
		spType.setAdapter(new SpinnerItemAdapter(mContext));

		listTicket = new ArrayList<UserTicketAsso>();
		listTicketSuper = new ArrayList<UserTicketAsso>();

		adapterSuper = new AdapterTicketSuperManager(mContext, listTicketSuper);
		adapterTicket = new AdapterTicketManager(mContext, listTicket);

		listview.setAdapter(adapterTicket);

		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				//切换
				if(position == 0){
					// Selecting a kind always reloads its first page, discarding any pages loaded
					// before.
					currentFoodIndex = 1;
					ticketType = true;
					doNetwork(1);
				}else{
					currentGoldIndex = 1;
					ticketType = false;
					doNetwork(3);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (ticketType) {
					currentFoodIndex = 1;
					doNetwork(1);
				} else {
					currentGoldIndex = 1;
					doNetwork(3);
				}

			}

			@Override
			public void onLoadMore() {
				if (ticketType) {
					// The page counter is advanced before the request for the next page is sent.
					currentFoodIndex++;
					doNetwork(2);
				} else {
					currentGoldIndex++;
					doNetwork(4);
				}

			}
		});

	}

	/**
	 * 
	 * @param type
	 *            1，救助券刷新；2，救助券更多；3，金币刷新；4，金币更多
	 */
	private void doNetwork(int type) {
		// Codes 1 and 2 request "Food" with currentFoodIndex; codes 3 and 4 request "Supplement"
		// with currentGoldIndex.
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		// type 券的类型：食物券是（Food），补助券是（Supplement）

		if (type <= 2) {
			params.add(new BasicNameValuePair("type", "Food"));
			params.add(new BasicNameValuePair("pageIndex", currentFoodIndex
					+ ""));
		} else {
			params.add(new BasicNameValuePair("type", "Supplement"));
			params.add(new BasicNameValuePair("pageIndex", currentGoldIndex
					+ ""));
		}

		// Nine items per page.
		params.add(new BasicNameValuePair("pageSize", "9"));

		// type goes through as the request code, so the handler can tell refresh from load-more
		// and which list to update.
		NetworkCore.doPost("userTicketAsso/findTicketByUserIdAndType",
				params, handler, type, userInfo.id);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			doLogMsg(msg.obj + "");
			// Both indicators are stopped on every reply, whichever kind of request produced it.
			listview.stopRefresh();
			listview.stopLoadMore();
			// A negative code means the request failed, and a toast is shown.
			if (msg.what < 0) {
				doShowToastLong("网络异常，请重试！");

			} else {
				// The reply is parsed only when checkTokenTimeout returns false.
				if (!checkTokenTimeout(msg.obj)) {
					TicketManagerJsonBean manager = JSON.parseObject(msg.obj
							+ "", TicketManagerJsonBean.class);
					if (manager != null) {
						if (!TextUtils.equals("success",
								manager.status)) {
							// A non-"success" status shows the server's message, passing whether
							// the screen is in the foreground.
							doShowMesage(manager.msg, isActivityRunning);

						} else {
							if (msg.what <= 2) {
								if (msg.what == 1) {
									// On a refresh the list is cleared first, so a null result
									// leaves it empty.
									listTicket.clear();
									if (manager.params.userTicketAssoExVOs != null) {
										listTicket.addAll(manager.params.userTicketAssoExVOs);
									}
									// The adapter is set again rather than notified, which also
									// swaps the list back after switching kinds.
									listview.setAdapter(adapterTicket);

								} else {
									if (manager.params.userTicketAssoExVOs != null
											&& !manager.params.userTicketAssoExVOs
													.isEmpty()) {
										listTicket
												.addAll(manager.params.userTicketAssoExVOs);
										adapterTicket.notifyDataSetChanged();
									} else {
										// An empty or null page on load-more marks the end of the
										// list.
										listview.setNotMore();
									}
								}
							} else {// 金币列表
								if (msg.what == 3) {
									listTicketSuper.clear();
									if (manager.params.userTicketAssoExVOs != null) {
										listTicketSuper
												.addAll(manager.params.userTicketAssoExVOs);
									}
									listview.setAdapter(adapterSuper);

								} else {
									if (manager.params.userTicketAssoExVOs != null
											&& !manager.params.userTicketAssoExVOs
													.isEmpty()) {
										listTicketSuper
												.addAll(manager.params.userTicketAssoExVOs);
										adapterSuper.notifyDataSetChanged();

									} else {
										listview.setNotMore();
									}

								}
							}
						}
					}
				}
			}

		}
	};
	/**
	 * Set to true in onResume and false in onPause, then passed to doShowMesage with server error
	 * messages.
	 */
	private boolean isActivityRunning = true;
	@Override
	public void onResume() {
		super.onResume();
		isActivityRunning = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isActivityRunning = false;
	}

}
