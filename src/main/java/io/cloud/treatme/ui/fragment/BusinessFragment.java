/*
 * Shows a paged list of merchants that the user narrows with three dropdown tabs: merchant type, a
 * two-level zone and business-center picker, and sort order. Each request goes through
 * NetworkCore.doPost with its own Handler. The type, zone and center handlers parse the JSON reply
 * with fastjson, check for a timed-out token and fill the label lists the tab panels show. Picking
 * a filter stores an id or index in shared fields, resets the page to 1 and reloads.
 * getMerchantList reads those fields, and the list handler either replaces or appends to the one
 * list the adapter displays.
 */
package io.cloud.treatme.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.BusinessCenterBean;
import io.cloud.treatme.bean.MerchantBean;
import io.cloud.treatme.bean.MerchantType;
import io.cloud.treatme.bean.UserInfo;
import io.cloud.treatme.bean.ZoneBean;
import io.cloud.treatme.bean.json.BusinessCenterJsonBean;
import io.cloud.treatme.bean.json.BusinessListJsonBean;
import io.cloud.treatme.bean.json.MerchantTypeJsonBean;
import io.cloud.treatme.bean.json.ZoneJsonBean;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.prop.Properties;
import io.cloud.treatme.ui.business.BusinessAdapter;
import io.cloud.treatme.ui.business.SearchBusinessActivity;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.ui.view.XListView;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.SaveCache;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jalnenex.expandtabview.ContentView;
import org.jalnenex.expandtabview.ExpandTabView;

public class BusinessFragment extends Fragment implements Properties,
		NetworkProperties, View.OnClickListener {

	/**
	 * Set once in onCreateView. Used for token-timeout checks, toasts, navigation and the
	 * finishing check in showMsg.
	 */
	private MainActivity mMainactivity;

	private View viewFragment;
	private UserInfo userInfo;

	private TextView search_bar;
	private ExpandTabView search_expandTab;
	private XListView listview;
	/**
	 * type1View holds merchant types, type2View the two-level zone and business-center picker, and
	 * type3View the sort options.
	 */
	private ContentView type1View, type2View, type3View;

	private SaveCache save;

	/**
	 * Tab label lists. type1data and type2dataChild keep an "all" entry at index 0. type2data
	 * holds the zone names with no extra entry. type3data is filled the first time the sort tab
	 * opens.
	 */
	private ArrayList<String> type1data = new ArrayList<String>();
	private ArrayList<String> type2data = new ArrayList<String>();
	private ArrayList<String> type2dataChild = new ArrayList<String>();
	private ArrayList<String> type3data = new ArrayList<String>();
	
	/**
	 * Page number sent as pageIndex. It is reset to 1 on refresh or on any filter change, and
	 * raised by one for each load-more.
	 */
	private int currentIndex = 1;
	/**
	 * 0 sends DISTANCE ordering and any other value sends CONSUMECOUNT. It is also the index of
	 * the sort tab's title in type3data.
	 */
	private int currentSortId = 0;
	/**
	 * Indexes of the chosen labels, counting the "all" entry at 0. initExpandTab uses them to
	 * restore the tab titles.
	 */
	private int type1Index, type2ChildIndex;
	/**
	 * Stays -1 until the zone tab is first opened. After that it holds the selected zone, so
	 * reopening the tab shows the same parent.
	 */
	private int currentParentIndex = -1;
	/**
	 * -1 means no filter, and getMerchantList then leaves the parameter out of the request.
	 */
	private long currentBusinessCenterId = -1, currentTypeId = -1;
	
	private ArrayList<MerchantBean> list;
	private BusinessAdapter adapter;
	
	/**
	 * Lines up with type2dataChild shifted by one, because the "all" label sits at index 0 of the
	 * labels but has no entry here.
	 */
	private ArrayList<BusinessCenterBean> businessCenters = new ArrayList<BusinessCenterBean>();
	/**
	 * Handles the business centers of one zone. These replace the child column of the zone tab.
	 */
	private Handler getBusinessCenterChildHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtils.logBusiness("商圈："+ msg.obj);
			if (msg.what < 0) {
				showMsg(msg.obj.toString());
			} else {
				if (mMainactivity.checkTokenTimeout(msg.obj)) {
					return;
				}
				BusinessCenterJsonBean businessCenterJsonBean = JSON.parseObject(""+ msg.obj, BusinessCenterJsonBean.class);
				if (TextUtils.equals(businessCenterJsonBean.status, "success")) {
					ArrayList<String> data = new ArrayList<String>();
					// Cleared before refilling, so a zone with no centers leaves no stale entries
					// from the previously selected zone.
					businessCenters.clear();
					// A zone without business centers comes with no list; it offers "全部商圈" alone.
					if (businessCenterJsonBean.params.businessCenters != null) {
						businessCenters.addAll(businessCenterJsonBean.params.businessCenters);
						for (BusinessCenterBean zone : businessCenterJsonBean.params.businessCenters) {
							data.add(zone.name);
						}
					}
					// Putting "all" first means a child click at index i maps to
					// businessCenters.get(i - 1). For example, index 2 picks
					// businessCenters.get(1).
					data.add(0, "全部商圈");
					// The "all" entry was just added, so this always runs and the old child labels
					// are replaced.
					if (data.size() > 0) {
						type2dataChild.clear();
					}
					type2dataChild.addAll(data);
					// Pushed to the panel at once, because a zone can change while the tab is
					// open.
					type2View.setChildData(type2dataChild);
				}else {
					showMsg(businessCenterJsonBean.msg);
				}
			}
		}
		
	};
	
	/**
	 * Lines up index for index with type2data, so a parent selection at index i uses zones.get(i).
	 */
	private ArrayList<ZoneBean> zones = new ArrayList<ZoneBean>();
	private Handler getBusinessCenterParentHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			LogUtils.logBusiness("商圈区域："+ msg.obj);
			if (msg.what < 0) {
				showMsg(msg.obj.toString());
			} else {
				if (mMainactivity.checkTokenTimeout(msg.obj)) {
					return;
				}
				ZoneJsonBean zoneJsonBean = JSON.parseObject(""+ msg.obj, ZoneJsonBean.class);
				if (TextUtils.equals(zoneJsonBean.status, "success")) {
					// An empty or missing zone list returns early. The previous zones and labels
					// stay in place.
					if (zoneJsonBean.params.zones == null || zoneJsonBean.params.zones.size() <= 0) {
						return;
					}
					ArrayList<String> data = new ArrayList<String>();
					zones.clear();
					zones.addAll(zoneJsonBean.params.zones);
					// Fetches the centers of the first zone right away, to match parent 0, which
					// the zone tab selects on its first opening.
					getBusinessCenterChild(zoneJsonBean.params.zones.get(0).id);
					for (ZoneBean zone : zoneJsonBean.params.zones) {
						data.add(zone.name);
					}

					if (data.size() > 0) {
						type2data.clear();
					}
					type2data.addAll(data);
				}else {
					showMsg(zoneJsonBean.msg);
				}
			}
		
		}
		
	};

	/**
	 * Handles merchant-list replies. A what of 1 replaces the list, another non-negative value
	 * appends a page, and a negative value is an error message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both spinners and the progress dialog are stopped before anything else, so they end
			// even when the response is an error, the token has timed out or parsing throws.
			listview.stopRefresh();
			listview.stopLoadMore();
			if (mProgressNetowrk != null && mProgressNetowrk.isShowing()) {
				mProgressNetowrk.dismiss();
			}
			try {
				LogUtils.logBusiness("商家列表：" + msg.obj);
				if (msg.what < 0) {
						showMsg(msg.obj.toString());
						listview.setNotMore();
				} else {
					if (mMainactivity.checkTokenTimeout(msg.obj)) {
						listview.setNotMore();
						return;
					}
					BusinessListJsonBean businessList = JSON.parseObject(""
							+ msg.obj, BusinessListJsonBean.class);
					if (TextUtils.equals(businessList.status, "success")) {
						// A first page replaces the contents and caches them under the key
						// initview restores on the next creation. If the merchants field is null,
						// the current list and the cache are kept.
						if (msg.what == 1) {
							if (businessList.params.merchants != null) {
								list.clear();
								list.addAll(businessList.params.merchants);
								save.saveCacheObj(list,"list_business_cache_key");
							}
						} else {
							// An empty follow-up page marks the end of the data. Nothing is
							// appended and the adapter is not notified.
							if (businessList.params.merchants.isEmpty()) {
								listview.setNotMore();
								return;
							}
							list.addAll(businessList.params.merchants);
						}
						adapter.notifyDataSetChanged();
			
						// Nine is the page size. If the adapter holds 7 rows the footer is hidden.
						// A full first page of 9 shows it, and later pages leave it as it is.
						if (adapter.getCount() < 9) {
							listview.setFooterInvi(false);
						} else if (msg.what == 1) {
							listview.setFooterInvi(true);
						}

						// Runs after either a replace or an append, so it fires only when the list
						// ends up empty.
						if (list.size() < 1) {
							mMainactivity.doShowToast("没有搜索结果");
						}
					} else {
						showMsg(businessList.msg);
					}
				
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg("网络异常，请重试！");
			}

		}
	};
	
	private ArrayList<MerchantType> merchantTypes = new ArrayList<MerchantType>();
	/**
	 * Handles the merchant-type list. The labels go into type1data, which the type tab reads each
	 * time it opens.
	 */
	private Handler etMerchantTypesHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			LogUtils.logBusiness("商家类型："+ msg.obj);
			if (msg.what < 0) {
				showMsg(msg.obj.toString());
			} else {
				if (mMainactivity.checkTokenTimeout(msg.obj)) {
					return;
				}
				MerchantTypeJsonBean merchantTypes = JSON.parseObject(""
						+ msg.obj, MerchantTypeJsonBean.class);
				if (TextUtils.equals(merchantTypes.status, "success")) {
					// An empty or missing list returns early. The previously loaded types stay in
					// place.
					if (merchantTypes.params.merchantTypes == null || merchantTypes.params.merchantTypes.size() <= 0) {
						return;
					}
					ArrayList<String> data = new ArrayList<String>();
					BusinessFragment.this.merchantTypes.clear();
					BusinessFragment.this.merchantTypes.addAll(merchantTypes.params.merchantTypes);
					for (MerchantType merchantType : merchantTypes.params.merchantTypes) {
						data.add(merchantType.typeName);
					}
					// With "全部美食" at 0, type label i maps to merchantTypes.get(i - 1).
					data.add(0, "全部美食");
					
					if (data.size() > 0) {
						type1data.clear();
					}
					type1data.addAll(data);
				}else {
					showMsg(merchantTypes.msg);
				}
			}
		}
		
	};
	
	private ProgressNetowrk mProgressNetowrk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and wired only once. When the fragment's view is requested again,
		// the same view is detached from its old parent, because a view can have only one parent.
		if (viewFragment == null) {
			mMainactivity = (MainActivity) getActivity();
			viewFragment = LayoutInflater.from(mMainactivity).inflate(
					R.layout.view_business_fragment, container, false);
			initview(viewFragment);
		}

		ViewGroup parent = (ViewGroup) viewFragment.getParent();
		if (parent != null) {
			parent.removeView(viewFragment);
		}

		return viewFragment;
	}

	private void initview(View view) {
		// With no logged-in user the method returns before any view is looked up or any request is
		// made, and the fields stay unset.
		userInfo = MainActivity.userInfo;
		if (userInfo == null) {
			return;
		}
		search_bar = (TextView) view.findViewById(R.id.search_bar);
		search_expandTab = (ExpandTabView) view
				.findViewById(R.id.search_expandTab);
		search_bar.setOnClickListener(this);

		listview = (XListView) view.findViewById(R.id.business_fragment_listview);
		save = new SaveCache(mMainactivity);
		try {
			// The cached list is shown until the first page arrives. A failed read is ignored and
			// falls back to an empty list below.
			list = (ArrayList<MerchantBean>) save.getCacheObj("list_business_cache_key");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (list == null) {
			list = new ArrayList<MerchantBean>();
		}
		// The adapter shares this list instance. The handler changes it in place and notifies the
		// adapter, so the field must not be reassigned.
		adapter = new BusinessAdapter(mMainactivity, list);
		listview.setAdapter(adapter);

		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				currentIndex = 1;
				getMerchantList(1, false);
			}

			@Override
			public void onLoadMore() {
				// Fewer than 9 loaded rows means the first page was not full, so no further page
				// is requested.
				if (list.size() < 9) {
					listview.setNotMore();
				}else {
					currentIndex += 1;
					getMerchantList(2,false);
				}
			}
		});
		// The first load runs without a progress dialog. Types and zones are requested alongside
		// it, and their handlers fill the label lists later.
		currentIndex = 1;
		getMerchantList(1, false);
		getMerchantTypes();
		getBusinessCenterParent();
		initExpandTab();

	}

	private void initExpandTab() {
		// Button order sets the tab indexes: 0 is type, 1 is zone and 2 is sort. The tab listener
		// and every setTitle call rely on this order.
		search_expandTab.addButton("全部美食",
				new int[] { Color.parseColor("#5A5A5A"),
						Color.parseColor("#DFBE49") },
				new Drawable[] {
						getResources().getDrawable(
								R.drawable.icon_arrow_down_gray),
						getResources().getDrawable(
								R.drawable.icon_arrow_down_yellow) }, true);
		search_expandTab.addButton("全部商圈",
				new int[] { Color.parseColor("#5A5A5A"),
						Color.parseColor("#DFBE49") },
				new Drawable[] {
						getResources().getDrawable(
								R.drawable.icon_arrow_down_gray),
						getResources().getDrawable(
								R.drawable.icon_arrow_down_yellow) }, true);
		search_expandTab.addButton("智能排序",
				new int[] { Color.parseColor("#5A5A5A"),
						Color.parseColor("#DFBE49") },
				new Drawable[] {
						getResources().getDrawable(
								R.drawable.icon_arrow_down_gray),
						getResources().getDrawable(
								R.drawable.icon_arrow_down_yellow) }, false);

		type1View = new ContentView(getActivity(), false);
		// true makes this panel two-level, with zones as parents and business centers as children.
		type2View = new ContentView(getActivity(), true);
		type3View = new ContentView(getActivity(), false);
		
		// Restores the chosen titles when labels are already loaded. On a first creation the lists
		// are still empty, so the default button text stays.
		if (type1data.size() >= 1)
			search_expandTab.setTitle(0,type1data.get(type1Index));
		
		if (type2dataChild.size() >= 1)
			search_expandTab.setTitle(1,type2dataChild.get(type2ChildIndex));
		
		if (type3data.size() >= 1)
			search_expandTab.setTitle(2,type3data.get(currentSortId));

		initListener();
	}
	
	private void initListener(){
		search_expandTab.setOnTabSelectChangedListener(new ExpandTabView.OnTabSelectChangedListener() {
			@Override
			public void onTabSelectChanged(int index, boolean isSelected) {
				// Each tab hands its current labels to its panel when opened, so labels that
				// arrive after initExpandTab still appear.
				switch (index) {
				case 0:
					if (isSelected) {
						type1View.setChildData(type1data);
						search_expandTab.setConetntView(type1View);
					}
					break;
				case 1:
					if (isSelected) {
						type2View.setParentData(type2data);
						
						// The first opening defaults to zone 0, the zone whose centers the parent
						// handler already requested.
						if (currentParentIndex == -1) {
							type2View.setCurrentParnet(0);
							currentParentIndex = 0;
						}else {
							type2View.setCurrentParnet(currentParentIndex);
						}
						
						search_expandTab.setConetntView(type2View);
					}
					break;
				case 2:
					if (isSelected) {
						// The sort labels are added once. Index 0 is distance and 1 is sales,
						// matching how getMerchantList maps currentSortId.
						if (type3data.size() < 1){
							type3data.add("距离优先");
							type3data.add("销量优先");
						}
						
						type3View.setChildData(type3data);
						search_expandTab.setConetntView(type3View);
					}
					break;
				}
			}
		});
		
		type1View.setChildItemClickListener(new ContentView.OnChildItemClickListener() {
			@Override
			public void onChildClicked(int index,String content) {
				type1Index = index;
				// Index 0 is "全部美食" and clears the filter. For example, index 3 uses
				// merchantTypes.get(2).id.
				if (index-1>=0) {
					currentTypeId = merchantTypes.get(index-1).id;
				}else {
					currentTypeId = -1;
				}
				search_expandTab.setTitle(0,content);
				search_expandTab.showExpandViewAnmi(false);
				
				currentIndex = 1;
				getMerchantList(1, true);
			}
		});
		
		type2View.setParentItemSelectListener(new ContentView.OnParentItemSelectListener() {
			@Override
			public void onParentSelected(int index,String content) {
				currentParentIndex = index;
				// Only fetches the centers of the new zone. The center filter keeps its old value
				// until a child is clicked.
				getBusinessCenterChild(zones.get(index).id);
			}
		});
		
		type2View.setChildItemClickListener(new ContentView.OnChildItemClickListener() {
			@Override
			public void onChildClicked(int index,String content) {
				type2ChildIndex = index;
				// Index 0 is "全部商圈" and clears the center filter. Any other index i uses
				// businessCenters.get(i - 1).
				if (index-1 >=0) {
					currentBusinessCenterId = businessCenters.get(index-1).id;
				}else {
					currentBusinessCenterId = -1;
				}
				search_expandTab.setTitle(1,content);
				search_expandTab.showExpandViewAnmi(false);
				currentIndex = 1;
				getMerchantList(1, true);
			}
		});
		
		type3View.setChildItemClickListener(new ContentView.OnChildItemClickListener() {
			@Override
			public void onChildClicked(int index,String content) {
				// Feeds both the ordering parameter and the title restored in initExpandTab.
				currentSortId = index;
				search_expandTab.setTitle(2,content);
				search_expandTab.showExpandViewAnmi(false);
				currentIndex = 1;
				getMerchantList(1, true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_bar:
			mMainactivity.doStartOter(SearchBusinessActivity.class);
			break;
		}
	}

	/**
	 * Builds the query from the shared filter fields. The page size of 9 is the same threshold
	 * used for end-of-list checks, and the cached lng and lat are sent as pointX and pointY.
	 */
	private void getMerchantList(int flag, boolean isShowProgress) {
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageIndex", ""+ currentIndex));
		params.add(new BasicNameValuePair("pageSize", "9"));
		params.add(new BasicNameValuePair("pointX", save.getCache("lng")));
		params.add(new BasicNameValuePair("pointY", save.getCache("lat")));
		if (currentTypeId != -1) {
			params.add(new BasicNameValuePair("merchantTypeId", "" + currentTypeId));
		}
		if (currentBusinessCenterId != -1) {
			params.add(new BasicNameValuePair("businessCenterId", "" + currentBusinessCenterId));
		}
		
		if (currentSortId == 0) {
			params.add(new BasicNameValuePair("intelligentOrdering","DISTANCE"));
		}else {
			params.add(new BasicNameValuePair("intelligentOrdering","CONSUMECOUNT"));
		}
		
		// A progress dialog is created only for first pages that a filter change requests. The
		// list handler dismisses it when the reply arrives.
		if (flag == 1 && isShowProgress) {
			mProgressNetowrk = new ProgressNetowrk(getActivity(),0);
		}
		NetworkCore.doPost("merchant/getMerchantList", params, handler, flag,userInfo.id);
	}
	
	private void getMerchantTypes(){
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("parentId", "1"));
		NetworkCore.doPost("merchantType/findMerchantTypeDetail", params, etMerchantTypesHandler, 1,userInfo.id);
	}
	
	private void getBusinessCenterParent(){
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		// The zone list is scoped to the city name stored in the cache.
		params.add(new BasicNameValuePair("cityName", save.getCache("local_city")));
		NetworkCore.doPost("businessCenter/getZones", params, getBusinessCenterParentHandler, 1,userInfo.id);
	}
	
	private void getBusinessCenterChild(long zoneId){
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("zoneId", "" + zoneId));
		// The reply replaces the child labels and businessCenters through
		// getBusinessCenterChildHandler.
		NetworkCore.doPost("businessCenter/getBusinessCenters", params, getBusinessCenterChildHandler, 1, userInfo.id);
	}
	
	private MessageDialog msgDialog = null;
	/**
	 * Reuses one dialog. Later calls dismiss it, swap in the new text and show it again. Nothing
	 * is done once the activity is finishing.
	 */
	private synchronized void showMsg(String msg) {
		if (!mMainactivity.isFinishing()) {
			if (msgDialog != null) {
				msgDialog.dismiss();
				msgDialog.setViewInfoString(0, msg,
						0, null);
				msgDialog.show();
			} else {
				msgDialog = new MessageDialog(getActivity(),
						0);
				msgDialog.setViewInfoString(0, msg,
						0, null);
			}
		}
	}

}
