/*
 * Runs a merchant keyword search screen with two panels: a search panel showing fixed hot keywords
 * and a cached search history, and a result panel with a paged list under three filter tabs
 * (merchant type, zone and business center, sort order). Keywords come from the editor, the
 * hot-key grid or the history list; each path stores the keyword in currentKey and requests page
 * 1. Filter taps, pull-to-refresh and load-more reuse the shared state (currentKey, currentIndex,
 * currentTypeId, currentBusinessCenterId, currentSortId) to build the next request. Every request
 * is posted through NetworkCore with one of four Handlers, which parse the JSON reply, fill the
 * backing lists and switch which panel is visible. The Handlers are created in initData before the
 * first requests are sent, because each request passes its Handler along.
 */
package io.cloud.treatme.ui.business;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.BusinessCenterBean;
import io.cloud.treatme.bean.MerchantBean;
import io.cloud.treatme.bean.MerchantType;
import io.cloud.treatme.bean.ZoneBean;
import io.cloud.treatme.bean.json.BusinessCenterJsonBean;
import io.cloud.treatme.bean.json.BusinessListJsonBean;
import io.cloud.treatme.bean.json.MerchantTypeJsonBean;
import io.cloud.treatme.bean.json.ZoneJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.view.ClearEditText;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.ui.view.XListView;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jalnenex.expandtabview.ContentView;
import org.jalnenex.expandtabview.ExpandTabView;

/**
 * Panel state lives only in view visibility: layout_search visible means the search panel is
 * showing, and GONE means the result panel is showing. onBackPressed reads that visibility to
 * decide whether to go back a step or to close.
 */
public class SearchBusinessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled once in initData from a fixed array; the hot-key grid adapter is built on this same
     * list instance.
     */
    private ArrayList<String> hotSearchkey = new ArrayList<>();
    private MyArrayAdapter mHotKeyAdapter;

    /**
     * Replaced in initData by the cached list, before setupData builds mHistoryAdapter on it; an
     * adapter built earlier would hold the discarded empty list. Kept most-recent-first with no
     * duplicates.
     */
    private ArrayList<String> searchHistory = new ArrayList<>();
    private MyArrayAdapter mHistoryAdapter;
    /**
     * Shared with searchResultadapter: cleared and refilled for a first page, appended to for
     * later pages.
     */
    private ArrayList<MerchantBean> searchResult = new ArrayList<>();
    private BusinessAdapter searchResultadapter;

    /**
     * Row 0 is the "all" label and row k > 0 is merchantTypes.get(k - 1), the offset the type1View
     * click listener relies on.
     */
    private ArrayList<String> type1data = new ArrayList<>();
    /**
     * Zone names in the same order as zones, so a parent row index is also an index into zones.
     */
    private ArrayList<String> type2data = new ArrayList<>();
    /**
     * Row 0 is the "all" label and row k > 0 is businessCenters.get(k - 1).
     */
    private ArrayList<String> type2dataChild = new ArrayList<>();
    /**
     * Filled with the two sort labels the first time the third tab opens; row 0 maps to distance
     * ordering and row 1 to sales ordering.
     */
    private ArrayList<String> type3data = new ArrayList<>();

    private TextView search_back, search_cancel;
    private ClearEditText search_edt;
    private LinearLayout layout_search;//蓝色部分的布局管理器
    private GridView grid_hot_search;//热门搜索的GridView
    private ListView search_history;
    private FrameLayout layout_search_result;//结果部分的布局管理器

    private LinearLayout layout_search_noresult;
    private XListView list_search_result;//搜索条件的结果列表
    private ExpandTabView search_expandTab;

    private ContentView type1View;
    private ContentView type2View;
    private ContentView type3View;


    /**
     * Keyword reused by refresh, load-more and every filter change; until the first search it is
     * null, and that null is what goes into the name parameter.
     */
    private String currentKey;
    /**
     * One-based page number: refresh and every filter change reset it to 1, load-more adds 1, and
     * a failed reply while it is above 1 takes 1 off.
     */
    private long currentIndex = 1L;
    /**
     * -1 means no type filter, and getMerchantList then leaves out merchantTypeId.
     */
    private long currentTypeId = -1L;
    /**
     * -1 means no business center filter, and getMerchantList then leaves out businessCenterId.
     */
    private long currentBusinessCenterId = -1L;
    private int currentSortId = 0;//0 按照距离 1按照销量
    /**
     * Stays -1 until the second tab first opens, then holds the zone row last selected so the tab
     * reopens on it.
     */
    private int currentParentIndex = -1;

    /*
    网络访问回调Handler
     */
    Handler searchHandler = null;

    /**
     * Replaced each time a business center reply arrives for a zone; indices are offset by one
     * against type2dataChild.
     */
    private ArrayList<BusinessCenterBean> businessCenters = new ArrayList<>();
    private Handler getBusinessCenterChildHandler = null;

    /**
     * Replaced only by a non-empty zone reply, so a later empty reply keeps the earlier zones.
     */
    private ArrayList<ZoneBean> zones = new ArrayList<>();
    private Handler getBusinessCenterParentHandler = null;

    private Handler getMerchantTypesHandler = null;
    private ArrayList<MerchantType> merchantTypes = new ArrayList<>();
    private MessageDialog msgDialog = null;
    /**
     * Replaced on each merchant-list request; the search handler dismisses it and clears the field
     * only when it is showing.
     */
    private ProgressNetowrk progressNetowrk = null;


    /**
     * Finds the views that setupData then wires, so it has to run before setupData. It leaves only
     * the search panel visible.
     */
    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_searchbusiness);

        search_back = (TextView) findViewById(R.id.search_back);
        search_edt = (ClearEditText) findViewById(R.id.search_edt);
        search_cancel = (TextView) findViewById(R.id.search_cancel);
        layout_search = (LinearLayout) findViewById(R.id.layout_search);
        layout_search.setVisibility(View.VISIBLE);
        grid_hot_search = (GridView) findViewById(R.id.grid_hot_search);
        search_history = (ListView) findViewById(R.id.search_history);
        // The footer becomes the extra row at position searchHistory.size(), which the history
        // click listener treats as the clear button. It is added here, before setupData calls
        // setAdapter, which older ListView versions require.
        search_history.addFooterView(LayoutInflater.from(this).inflate(R.layout.view_search_clear, null));

        search_edt.setHint("请输入商家名、地名");


        layout_search_result = (FrameLayout) findViewById(R.id.layout_search_result);
        layout_search_result.setVisibility(View.GONE);
        list_search_result = (XListView) findViewById(R.id.list_search_result);
        search_expandTab = (ExpandTabView) findViewById(R.id.search_expandTab);

        layout_search_noresult = (LinearLayout) findViewById(R.id.layout_search_noresult);

        searchResultadapter = new BusinessAdapter(this, searchResult);
        list_search_result.setAdapter(searchResultadapter);
        // Both callbacks reuse currentKey and the current filters; only the page number and the
        // flag differ.
        list_search_result.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Flag 1 makes the search handler replace the list rather than append to it.
                currentIndex = 1L;
                getMerchantList(currentKey, 1);
            }

            @Override
            public void onLoadMore() {
                // Pages hold 9 items, so fewer than 9 results in total means the first page was
                // short and no request is sent. Example: 7 results ends loading here, while 9
                // results asks for page 2. The check uses the total count, so 18 results still
                // asks for page 3.
                if (searchResult.size() < 9) {
                    list_search_result.setNotMore();
                } else {
                    currentIndex++;
                    // Flag 2 makes the search handler append the reply to searchResult.
                    getMerchantList(currentKey, 2);
                }
            }
        });
        initEvent();
    }

    private void initEvent() {

        search_cancel.setOnClickListener(this);
        // Positions past the last history entry can only be the footer. Example: with 3 entries
        // the footer is at position 3, and 3 > 2 clears the list.
        search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //判断是否是 清空按钮
                if (position > searchHistory.size() - 1) {
                    //清空
                    searchHistory.clear();
                    // Deleting the cached copy keeps the cleared history from coming back on the
                    // next launch.
                    mSaveCache.deleteObj("list_searchhistory_cache_key");
                    mHistoryAdapter.notifyDataSetChanged();
                } else {
                    search_edt.setText(searchHistory.get(position));
                    search(searchHistory.get(position)); // 在 addSearchHistory 把这一项挪到最前之前
                    addSearchHistory(searchHistory.get(position));
                    hideIME();
                }
            }
        });
    }

    /**
     * initData runs first because it replaces searchHistory; the adapters created below must see
     * the replaced list.
     */
    @Override
    protected void setupData() {
        initData();
        search_back.setOnClickListener(this);
        mHotKeyAdapter = new MyArrayAdapter(this, R.layout.item_search_grid, hotSearchkey);
        mHistoryAdapter = new MyArrayAdapter(this, R.layout.item_search_history, searchHistory);
        grid_hot_search.setAdapter(mHotKeyAdapter);
        search_history.setAdapter(mHistoryAdapter);
        // Hot keys are read from hotSearchkey, which addSearchHistory does not touch, so here the
        // history can be updated before the search starts.
        grid_hot_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search_edt.setText(hotSearchkey.get(position));
                addSearchHistory(hotSearchkey.get(position));
                hideIME();
                search(hotSearchkey.get(position));
            }
        });

        search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME send action or an Enter key event; any other action is
                // ignored.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Text that is blank after trimming shows a toast and sends nothing; otherwise
                    // the trimmed text is both recorded and searched.
                    if (!TextUtils.isEmpty(search_edt.getText().toString().trim())) {
                        addSearchHistory(search_edt.getText().toString().trim());
                        search(search_edt.getText().toString().trim());
                    } else {
                        doShowToast("请输入要搜索的关键字");
                        hideIME();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor still runs its
                // default handling.
                return false;
            }
        });
        mHistoryAdapter.notifyDataSetChanged();
        mHotKeyAdapter.notifyDataSetChanged();
    }

    private void hideIME() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Moves an existing key to the front, or inserts a new one there. Example: [A, B, C] plus B
     * gives [B, A, C], and plus D then gives [D, B, A, C]. There is no size limit, and the whole
     * list is written to the cache on every call.
     */
    private void addSearchHistory(String key) {
        if (searchHistory.contains(key)) {
            searchHistory.remove(key);
            searchHistory.add(0, key);
        } else {
            searchHistory.add(0, key);
        }
        mHistoryAdapter.notifyDataSetChanged();
        mSaveCache.saveCacheObj(searchHistory, "list_searchhistory_cache_key");
    }

    private void initData() {
        String[] keys = {"地铁站奶茶", "紫霞门", "华莱士", "许留山", "可颂坊", "肯德基", "真功夫", "贡茶", "小肥羊"};
        for (String key : keys) {
            hotSearchkey.add(key);
        }


        //本地历史记录
        searchHistory = (ArrayList<String>) mSaveCache.getCacheObj("list_searchhistory_cache_key");
        // A cache miss gives null, so an empty list is used instead.
        if (searchHistory == null) {
            searchHistory = new ArrayList<>();
        }
        // The Handlers must exist before the two requests below, since each request passes its
        // Handler.
        initSearchHandler();
        initBusinessCenterChildHandler();
        initBusinessCenterParentHandler();
        initMerchantTypesHandler();

        // Both replies arrive later and fill type1data and type2data; the tabs read those lists
        // only when opened, so whatever has arrived by then is shown.
        getMerchantTypes();
        getBusinessCenterParent();
        initExpandTab();
    }

    /**
     * Adds three tab buttons whose positions 0, 1 and 2 match the cases in the tab listener. Each
     * is given a gray and a yellow color and arrow drawable.
     */
    private void initExpandTab() {

        search_expandTab.addButton("全部美食",
                new int[]{Color.parseColor("#5A5A5A"), Color.parseColor("#DFBE49")}, new Drawable[]{getResources().getDrawable(R.drawable.icon_arrow_down_gray), getResources().getDrawable(R.drawable.icon_arrow_down_yellow)}, true
        );

        search_expandTab.addButton("全部商圈",
                new int[]{Color.parseColor("#5A5A5A"), Color.parseColor("#DFBE49")}, new Drawable[]{getResources().getDrawable(R.drawable.icon_arrow_down_gray), getResources().getDrawable(R.drawable.icon_arrow_down_yellow)}, true
        );

        search_expandTab.addButton("智能排序",
                new int[]{Color.parseColor("#5A5A5A"), Color.parseColor("#DFBE49")}, new Drawable[]{getResources().getDrawable(R.drawable.icon_arrow_down_gray), getResources().getDrawable(R.drawable.icon_arrow_down_yellow)}, false
        );

        /** init views */
        type1View = new ContentView(this, false);
        // type2View is the only one given parent data and a parent listener, as a zone list over a
        // business center list.
        type2View = new ContentView(this, true);
        type3View = new ContentView(this, false);

        initListener();
    }


    private void initListener() {
        // A tab's content is bound only when it is selected, so it shows whatever data has arrived
        // by then.
        search_expandTab.setOnTabSelectChangedListener(new ExpandTabView.OnTabSelectChangedListener() {
            @Override
            public void onTabSelectChanged(int index, boolean isSelected) {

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
                            // On first opening, zone row 0 is selected; that matches the zone
                            // whose business centers the zone handler already requested.
                            if (currentParentIndex == -1) {
                                type2View.setCurrentParnet(0);
                                currentParentIndex = 0;
                            } else {
                                type2View.setCurrentParnet(currentParentIndex);
                            }
                            search_expandTab.setConetntView(type2View);
                        }
                        break;
                    case 2:
                        if (isSelected) {
                            // The size check stops the two labels from being added again each time
                            // the tab reopens.
                            if (type3data.size() < 1) {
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
            public void onChildClicked(int index, String content) {

                // Row 0 is the "all" label and clears the filter. Example: tapping row 2 picks
                // merchantTypes.get(1).id.
                if (index - 1 >= 0) {
                    currentTypeId = merchantTypes.get(index - 1).id;
                } else {
                    currentTypeId = -1L;
                }
                search_expandTab.setTitle(0, content);
                search_expandTab.showExpandViewAnmi(false);

                // A filter change restarts at page 1 with flag 1, so the old results are replaced.
                currentIndex = 1L;
                getMerchantList(currentKey, 1);
            }
        });

        type2View.setParentItemSelectListener(new ContentView.OnParentItemSelectListener() {
            @Override
            public void onParentSelected(int index, String content) {
                // The child list updates only when getBusinessCenterChildHandler receives the
                // reply for this zone.
                currentParentIndex = index;
                getBusinessCenterChild(zones.get(index).id);
            }
        });

        type2View.setChildItemClickListener(new ContentView.OnChildItemClickListener() {
            @Override
            public void onChildClicked(int index, String content) {
                // Same one-row offset as the type filter, but against businessCenters.
                if (index - 1 >= 0) {
                    currentBusinessCenterId = businessCenters.get(index - 1).id;
                } else {
                    currentBusinessCenterId = -1;
                }
                search_expandTab.setTitle(1, content);
                search_expandTab.showExpandViewAnmi(false);

                currentIndex = 1L;
                getMerchantList(currentKey, 1);
            }
        });

        type3View.setChildItemClickListener(new ContentView.OnChildItemClickListener() {
            @Override
            public void onChildClicked(int index, String content) {
                if (index - 1 >= 0) {
                    currentSortId = index;
                } else {
                    currentSortId = -1;
                }
                // currentSortId ends equal to the tapped row: 0 is sent as DISTANCE and 1 as
                // CONSUMECOUNT.
                currentSortId = index;

                search_expandTab.setTitle(2, content);
                search_expandTab.showExpandViewAnmi(false);

                currentIndex = 1L;
                getMerchantList(currentKey, 1);
            }
        });
    }

    /**
     * The back label returns to the search panel without leaving the screen; the cancel label
     * closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                doPrevious();
                break;
            case R.id.search_cancel:
                finish();
                break;
        }
    }

    private void search(String key) {
        currentKey = key;
        getMerchantList(key, 1);
    }

    /**
     * 获取商家列表
     *
     * @param key
     */
    private void getMerchantList(String key, int flag) {
        // pageSize 9 matches the threshold in onLoadMore. Optional filters are added only when
        // set, and ordering is always sent.
        CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
        params.add(new BasicNameValuePair("name", key));
        params.add(new BasicNameValuePair("pageIndex", currentIndex + ""));
        params.add(new BasicNameValuePair("pageSize", "9"));
        // pointX takes the cached longitude and pointY the cached latitude.
        params.add(new BasicNameValuePair("pointX", mSaveCache.getCache("lng")));
        params.add(new BasicNameValuePair("pointY", mSaveCache.getCache("lat")));
        if (currentTypeId != -1) {
            params.add(new BasicNameValuePair("merchantTypeId", currentTypeId + ""));
        }
        if (currentBusinessCenterId != -1) {
            params.add(new BasicNameValuePair("businessCenterId", currentBusinessCenterId + ""));
        }
        if (currentSortId == 0) {
            params.add(new BasicNameValuePair("intelligentOrdering", "DISTANCE"));
        } else {
            params.add(new BasicNameValuePair("intelligentOrdering", "CONSUMECOUNT"));
        }
        progressNetowrk = new ProgressNetowrk(this, 0);

        // The flag goes through with the request; the search handler reads 1 as a first page and
        // any other non-negative value as an appended page.
        NetworkCore.doPost("merchant/getMerchantList", params, searchHandler, flag, userInfo.id);
    }

    private void getMerchantTypes() {
        CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
        params.add(new BasicNameValuePair("parentId", "1"));
        NetworkCore.doPost("merchantType/findMerchantTypeDetail", params, getMerchantTypesHandler, 1, userInfo.id);

    }

    private void getBusinessCenterParent() {
        CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
        // Zones are requested for the city name stored under local_city in the cache.
        params.add(new BasicNameValuePair("cityName", mSaveCache.getCache("local_city")));
        NetworkCore.doPost("businessCenter/getZones", params, getBusinessCenterParentHandler, 1, userInfo.id);

    }

    /**
     * The reply goes to getBusinessCenterChildHandler, which rebuilds the child rows of the second
     * tab.
     */
    private void getBusinessCenterChild(long zoneId) {
        CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
        params.add(new BasicNameValuePair("zoneId", zoneId + ""));
        NetworkCore.doPost("businessCenter/getBusinessCenters", params, getBusinessCenterChildHandler, 1, userInfo.id);
    }

    /**
     * 搜索回调Handler
     */
    private void initSearchHandler() {
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Both indicators stop on every reply, success or failure, before anything is
                // parsed.
                list_search_result.stopRefresh();
                list_search_result.stopLoadMore();
                try {
                    LogUtils.logBusiness("商家列表：" + msg.obj);
                    // A negative what marks a failed request, and obj then carries message text
                    // that is shown as is.
                    if (msg.what < 0) {
                        // A failed load-more gives its page back, so the next one asks for it again.
                        if (currentIndex > 1) {
                            currentIndex--;
                        }
                        showMsg(msg.obj + "");
                    } else {
                        // A reply that checkTokenTimeout accepts stops all handling here.
                        if (checkTokenTimeout(msg.obj)) {
                            return;
                        }
                        BusinessListJsonBean businessList = JSON.parseObject(msg.obj + "", BusinessListJsonBean.class);

                        if (progressNetowrk != null && progressNetowrk.isShowing()) {
                            progressNetowrk.dismiss();
                            progressNetowrk = null;
                        }
                        if (TextUtils.equals(businessList.status, "success")) {
                            // For a first page with no merchants, the no-results view is shown and
                            // the list is hidden; searchResult keeps its earlier contents.
                            if (msg.what == 1) {
                                if (businessList.params.merchants == null || businessList.params.merchants.size() <= 0) {
                                    layout_search.setVisibility(View.GONE);
                                    search_back.setVisibility(View.VISIBLE);
                                    search_cancel.setVisibility(View.GONE);
                                    list_search_result.setVisibility(View.GONE);
                                    layout_search_result.setVisibility(View.VISIBLE);
                                    layout_search_noresult.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // A first page replaces the results, so a refresh or a filter
                                // change never duplicates items.
                                searchResult.clear();
                                searchResult.addAll(businessList.params.merchants);
                            } else {
                                // An empty or absent appended page marks the list as having no more items
                                // and leaves the existing results unchanged.
                                if (businessList.params.merchants == null || businessList.params.merchants.isEmpty()) {
                                    list_search_result.setNotMore();
                                    return;
                                } else {
                                    searchResult.addAll(businessList.params.merchants);
                                }
                            }
                            // Shows the result panel and swaps the cancel label for the back
                            // label; doPrevious undoes these same changes.
                            search_back.setVisibility(View.VISIBLE);
                            search_cancel.setVisibility(View.GONE);
                            layout_search.setVisibility(View.GONE);
                            list_search_result.setVisibility(View.VISIBLE);
                            layout_search_result.setVisibility(View.VISIBLE);
                            layout_search_noresult.setVisibility(View.GONE);

                            searchResultadapter.notifyDataSetChanged();
                        } else {
                            showMsg(businessList.msg);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure or missing params object ends up here with a generic retry
                    // message.
                    e.printStackTrace();
                    showMsg("网络异常，请重试！");
                }

            }
        };
    }

    /**
     * 商圈初始化Handler
     */
    private void initBusinessCenterChildHandler() {
        // Replies to getBusinessCenterChild; each successful reply rebuilds businessCenters and
        // the child rows for the zone asked about.
        getBusinessCenterChildHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtils.logBusiness("商圈：" + msg.obj);
                if (msg.what < 0) {
                    showMsg(msg.obj + "");
                } else {
                    if (checkTokenTimeout(msg.obj)) {
                        return;
                    }
                    BusinessCenterJsonBean businessCenterJsonBean = JSON.parseObject(msg.obj + "", BusinessCenterJsonBean.class);

                    if (TextUtils.equals(businessCenterJsonBean.status, "success")) {

                        ArrayList<String> data = new ArrayList<>();
                        businessCenters.clear();
                        // A zone without business centers comes with no list; it offers "全部商圈" alone.
                        if (businessCenterJsonBean.params.businessCenters != null) {
                            businessCenters.addAll(businessCenterJsonBean.params.businessCenters);
                            for (BusinessCenterBean zone : businessCenterJsonBean.params.businessCenters) {
                                data.add(zone.name);
                            }
                        }
                        // Inserting the "all" label at row 0 sets up the one-row offset used by
                        // the child click listener.
                        data.add(0, "全部商圈");
                        if (data.size() > 0) {
                            // data always holds at least the "all" label by this point, so the old
                            // rows are always cleared.
                            type2dataChild.clear();
                        }
                        type2dataChild.addAll(data);
                        // Child rows are pushed to type2View right away, so they update even while
                        // the tab is open.
                        type2View.setChildData(type2dataChild);
                    } else {
                        showMsg(businessCenterJsonBean.msg);
                    }
                }
            }
        };
    }

    /**
     * 区域初始化Handler
     */
    private void initBusinessCenterParentHandler() {
        // Replies to getBusinessCenterParent; an empty or missing zone list leaves type2data and
        // zones as they were.
        getBusinessCenterParentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtils.logBusiness("商圈区域：" + msg.obj);
                if (msg.what < 0) {
                    showMsg(msg.obj + "");
                } else {
                    if (checkTokenTimeout(msg.obj)) {
                        return;
                    }
                    ZoneJsonBean zoneJsonBean = JSON.parseObject(msg.obj + "", ZoneJsonBean.class);
                    if (TextUtils.equals(zoneJsonBean.status, "success")) {
                        if (zoneJsonBean.params.zones != null && zoneJsonBean.params.zones.size() > 0) {
                            ArrayList<String> data = new ArrayList<>();
                            zones.clear();
                            zones.addAll(zoneJsonBean.params.zones);
                            // Requesting the first zone's centers right away gives row 0, which
                            // the tab selects by default, its child list.
                            getBusinessCenterChild(zoneJsonBean.params.zones.get(0).id);
                            for (ZoneBean zone : zoneJsonBean.params.zones) {
                                data.add(zone.name);
                            }
                            if (data.size() > 0) {
                                type2data.clear();
                            }
                            type2data.addAll(data);
                        }
                    } else {
                        showMsg(zoneJsonBean.msg);
                    }
                }
            }
        };
    }

    /**
     * 商家类型初始化Handler
     */
    private void initMerchantTypesHandler() {
        // Replies to getMerchantTypes; the local variable shares the field's name, so the field is
        // reached through SearchBusinessActivity.this.
        getMerchantTypesHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtils.logBusiness("商家类型：" + msg.obj);
                if (msg.what < 0) {
                    showMsg(msg.obj.toString());
                } else {
                    if (checkTokenTimeout(msg.obj)) {
                        return;
                    }
                    MerchantTypeJsonBean merchantTypes = JSON.parseObject(msg.obj + "", MerchantTypeJsonBean.class);
                    if (TextUtils.equals(merchantTypes.status, "success")) {
                        if (merchantTypes.params.merchantTypes != null && merchantTypes.params.merchantTypes.size() > 0) {
                            ArrayList<String> data = new ArrayList<>();
                            SearchBusinessActivity.this.merchantTypes.clear();
                            SearchBusinessActivity.this.merchantTypes.addAll(merchantTypes.params.merchantTypes);
                            for (MerchantType merchantType : merchantTypes.params.merchantTypes) {
                                data.add(merchantType.typeName);
                            }
                            // Row 0 becomes the "all" label, so merchant type k sits at row k + 1.
                            data.add(0, "全部美食");
                            if (data.size() > 0) {
                                type1data.clear();
                            }
                            type1data.addAll(data);
                        }
                    } else {
                        showMsg(merchantTypes.msg);
                    }
                }
            }
        };
    }


    /**
     * When the search panel is hidden, the result panel is showing and back returns to search;
     * otherwise back closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (layout_search.getVisibility() == View.GONE) {
            doPrevious();
        } else {
            finish();
        }
    }

    //返回上一步
    private void doPrevious() {
        // Restores the search panel and hides every result view, while searchResult keeps its
        // items for the next search.
        search_back.setVisibility(View.GONE);
        search_cancel.setVisibility(View.VISIBLE);
        layout_search.setVisibility(View.VISIBLE);
        list_search_result.setVisibility(View.GONE);
        layout_search_result.setVisibility(View.GONE);
        layout_search_noresult.setVisibility(View.GONE);
    }

    /**
     * Serves both the hot-key grid and the history list over a shared list of strings; each item
     * layout must contain a TextView with the id android.R.id.text1.
     */
    private class MyArrayAdapter extends BaseAdapter {

        private int layoutId;
        private Context mContext;
        private List<String> dataSets;

        public MyArrayAdapter(Context context, int resource, List<String> objects) {
            mContext = context;
            layoutId = resource;
            dataSets = objects;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return dataSets == null ? 0 : dataSets.size();
        }

        @Override
        public String getItem(int position) {
            return dataSets == null ? null : dataSets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused; only new rows are inflated, with no parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(dataSets.get(position));

            // Treats the hot-key grid as rows of three. Example: with 9 keys, positions 2, 5 and 8
            // hide the right divider, and positions 6, 7 and 8 hide the bottom divider.
            if (layoutId == R.layout.item_search_grid) {
                if ((position + 1) % 3 == 0) {
                    View divider = convertView.findViewById(R.id.divider_right);
                    if (divider != null) {
                        divider.setVisibility(View.INVISIBLE);
                    }

                }
                if (position >= dataSets.size() - 3) {
                    View divider = convertView.findViewById(R.id.divider_bottom);
                    if (divider != null) {
                        divider.setVisibility(View.INVISIBLE);
                    }

                }
            }

            return convertView;
        }
    }


    /**
     * Reuses one dialog: when it already exists it is dismissed, given the new text and shown
     * again.
     */
    private synchronized void showMsg(String msg) {
        if (msgDialog != null) {
            msgDialog.dismiss();
            msgDialog.setViewInfoString(0, msg, 0, null);
            msgDialog.show();
        } else {
            msgDialog = new MessageDialog(this, 0);
            msgDialog.setViewInfoString(0, msg, 0, null);
        }
    }
}
