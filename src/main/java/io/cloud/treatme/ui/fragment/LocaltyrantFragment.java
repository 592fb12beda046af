/*
 * Shows a paged ranking of users, with a header holding the current user's own rank and the
 * top-ranked user. Tab selection, the cycle dialog, pull-to-refresh and load-more all update the
 * shared fields currentIndex, isSelectMy and rankType, then call network, which posts those values
 * to "rank/getRank". The reply reaches the Handler, where msg.what picks the mode: negative means
 * a network error, 1 or less replaces the list with the first page, and larger values append a
 * further page. Nothing is requested while the activity has no userInfo.
 */
package io.cloud.treatme.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.RankResultVOs;
import io.cloud.treatme.bean.UserInfo;
import io.cloud.treatme.bean.UserProfileBean;
import io.cloud.treatme.bean.json.RankListJsonBean;
import io.cloud.treatme.bean.json.RankUserBean;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.ItemSelectDialog;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.ticket.TicketSelectActivity;
import io.cloud.treatme.ui.ticket.UserDetailActivity;
import io.cloud.treatme.ui.view.RoundImageView;
import io.cloud.treatme.ui.view.SwipeRefresshListview;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocaltyrantFragment extends Fragment implements NetworkProperties {

    private MainActivity mMainActivity;
    private View viewFragment, view;

    private TabLayout tlTop;
    private TextView tvType;
    private TextView tvMyName, tvMyValue, tvMyheart;

    private TextView tvChampionName, tvMyNumber;
    private RoundImageView ivMyHead, ivChampionHead;
    private ImageView ivGender;

    private SwipeRefresshListview swipeRefreshLayout;

    private String stringUrl, stringName, stringUID;

    private ListView listview;
    private AdapterRank adapter;

    private ArrayList<RankResultVOs> list;

    private UserInfo userinfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in a field, so initView and its listeners run only for the
        // first call on this fragment instance.
        if (viewFragment == null) {
            mMainActivity = (MainActivity) getActivity();
            viewFragment = LayoutInflater.from(mMainActivity).inflate(R.layout.view_my_tyrant_fragment, null);
            initView(viewFragment);
        }

        // A recreated view hierarchy would try to attach the cached view again, and a View can
        // have only one parent, so it is first removed from any previous parent.
        ViewGroup vg = (ViewGroup) viewFragment.getParent();
        if (vg != null) {
            vg.removeView(viewFragment);
        }
        return viewFragment;
    }

    /**
     * Tapping the own avatar opens the detail screen with the name, id and portrait URL that
     * setDataMy stored on the last successful reply.
     */
    public View.OnClickListener myClickLienter = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rank_my_head_iv:
                    UserDetailActivity.startUserInfo(mMainActivity, stringUID, stringName, stringUrl);
                    break;
                case R.id.rank_my_xian_heart_iv:
                    TicketSelectActivity.startTicketSelectActivity(mMainActivity, false, null);
                    break;
            }
        }
    };

    private void initView(View v) {
        // The rank summary layout is inflated separately and later added as the list header, so
        // its widgets are looked up in view, while the tabs, type label, refresh layout and list
        // are looked up in v.
        view = LayoutInflater.from(mMainActivity).inflate(R.layout.view_my_tyrant_content_view, null);

        tvType = (TextView) v.findViewById(R.id.rank_type_tv);
        tlTop = (TabLayout) v.findViewById(R.id.rank_top_tab);
        tvMyName = (TextView) view.findViewById(R.id.rank_my_name_tv);
        tvMyValue = (TextView) view.findViewById(R.id.rank_my_value_tv);

        tvMyheart = (TextView) view.findViewById(R.id.rank_my_xian_heart_iv);
        tvChampionName = (TextView) view.findViewById(R.id.rank_champion_name_tv);

        ivMyHead = (RoundImageView) view.findViewById(R.id.rank_my_head_iv);
        ivChampionHead = (RoundImageView) view.findViewById(R.id.rank_champion_head_iv);

        tvMyNumber = (TextView) view.findViewById(R.id.rank_my_number_tv);

        ivGender = (ImageView) view.findViewById(R.id.rank_my_gender_iv);

        swipeRefreshLayout = (SwipeRefresshListview) v.findViewById(R.id.my_tyrant_swipeRefreshLayout);
        listview = (ListView) v.findViewById(R.id.myRankListView);

        // Tab 0 sends rankSelectType TOP and tab 1 sends FOLLOW (see onTabSelected and network).
        tlTop.addTab(tlTop.newTab().setText("全部排行"));
        tlTop.addTab(tlTop.newTab().setText("我的关注"));

        swipeRefreshLayout.setColorSchemeResources(R.color.color_orange);

        initData();
    }

    /**
     * The order of these labels matters, because the dialog maps index 1 to WEEK, index 2 to MONTH
     * and anything else to DAY.
     */
    private String[] array = new String[]{"日排行", "周排行", "月排行",};

    /**
     * Cycle value sent as the "cycle" request parameter; it is also read in initData to choose the
     * initial label.
     */
    private String rankType = "DAY";

    private void initData() {

        if (list == null) {
            list = new ArrayList<RankResultVOs>();
        }

        if (isSelectMy) {
            // The tab listener is attached further down, so this initial selection sends no
            // request.
            tlTop.getTabAt(1).select();
        } else {
            tlTop.getTabAt(0).select();
        }

        // The header is added before setAdapter, which older ListView versions require.
        listview.addHeaderView(view);
        adapter = new AdapterRank(mMainActivity, list);
        listview.setAdapter(adapter);

        tvMyheart.setOnClickListener(myClickLienter);

        ivMyHead.setOnClickListener(myClickLienter);

        if (rankType.equals("WEEK")) {
            tvType.setText(array[1]);
        } else if (rankType.equals("MONTH")) {
            tvType.setText(array[2]);
        } else {
            tvType.setText(array[0]);
        }

        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemSelectDialog dialog = new ItemSelectDialog(mMainActivity, 0);
                dialog.setViewData("选择排行榜类型", array,
                        new ItemSelectDialog.SelectStrListener() {
                            @Override
                            public void selectStr(String selectStr) {
                                tvType.setText(selectStr);
                                // If the chosen text is not found in array, the default branch
                                // falls back to DAY.
                                int i = StaticMethod.getIndexArray(array, selectStr);
                                switch (i) {
                                    case 1:
                                        rankType = "WEEK";
                                        break;
                                    case 2:
                                        rankType = "MONTH";
                                        break;
                                    default:
                                        rankType = "DAY";
                                }

                                // A cycle change starts again from page 1, so the handler replaces
                                // the list instead of appending.
                                currentIndex = 1;

                                swipeRefreshLayout.setRefreshing(true);

                                network(1);
                            }
                        });
            }
        });

        tlTop.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                swipeRefreshLayout.setRefreshing(true);
                // Any position other than 0 switches to the followed-users ranking.
                isSelectMy = tab.getPosition() != 0;
                currentIndex = 1;
                network(1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentIndex = 1;
                network(1);
            }
        });

        swipeRefreshLayout.setOnLoadListener(new SwipeRefresshListview.OnLoadListener() {
            @Override
            public void onLoad() {
                // Pages hold 10 rows, but the check is against 9: with, for example, 7 rows
                // loaded, the spinner just stops and no page 2 is requested.
                if (list.size() < 9) {
                    swipeRefreshLayout.setLoading(false);
                } else {
                    // The page number is raised before the request, and flag 2 makes the handler
                    // append the rows it gets back.
                    currentIndex++;
                    network(2);
                }
            }
        });

        // The user is read from the activity once; if it is null here, network stops the refresh
        // indicator and sends nothing.
        userinfo = mMainActivity.userInfo;

        if (userinfo != null) {
            if (list == null || currentIndex == 1) {
                network(1);
            } else {
                // Only reached when currentIndex is above 1, which would continue from the next
                // page rather than reload.
                currentIndex++;
                network(2);
            }
        }
    }

    /**
     * One-based page number sent as pageIndex; 1 also tells setDataMy and setChampion to refresh
     * the header.
     */
    private int currentIndex = 1;

    /**
     *  false: select all, true: select my want care
     */
    private boolean isSelectMy = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Both indicators are stopped first, so every reply, including an error or a timed-out
            // token, ends the spinner.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setLoading(false);

            LogUtils.logRank("排行榜:" + msg.obj + "," + msg.what);
            if (msg.what < 0) {
                mMainActivity.doShowToast("网络异常，请重试！");
            } else {
                // The body is parsed only when checkTokenTimeout returns false for it.
                if (!mMainActivity.checkTokenTimeout(msg.obj)) {
                    RankListJsonBean json = JSON.parseObject(msg.obj + "", RankListJsonBean.class);
                    if (json != null) {
                        if (TextUtils.equals(json.status, "success")) {
                            // Header updates use getString, which needs the fragment to be
                            // attached, so they are skipped when it is not.
                            if (isAdded()) {
                                setDataMy(json.params.userProfile, json.params.user, json.params.myRankResultVOs);
                                setChampion(json.params.rankResultVOs);
                            }
                            // For page 1 the adapter is set again rather than just notified, which
                            // also brings the list back to the top; an empty first page clears the
                            // list.
                            if (msg.what <= 1) {
                                if (json.params.rankResultVOs != null && !json.params.rankResultVOs.isEmpty()) {
                                    list.clear();
                                    list.addAll(json.params.rankResultVOs);
                                    listview.setAdapter(adapter);
                                } else {
                                    list.clear();
                                    listview.setAdapter(adapter);
                                }

                            } else {
                                if (json.params.rankResultVOs != null && !json.params.rankResultVOs.isEmpty()) {
                                    list.addAll(json.params.rankResultVOs);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty later page simply ends the loading state and leaves
                                    // the loaded rows as they are.
                                    swipeRefreshLayout.setLoading(false);
                                }
                            }
                        } else {
                            mMainActivity.doShowMesage(json.msg, !mMainActivity.isFinishing());
                        }
                    }
                }
            }
        }

    };

    /**
     * The flag is only passed through and comes back as msg.what in the handler. Without userinfo
     * (no one logged in) nothing is requested and the refresh indicator is stopped.
     */
    private void network(int flag) {
        if (userinfo == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();

        // The request is built fresh from the shared fields each time, so callers set
        // currentIndex, isSelectMy and rankType before calling.
        params.add(new BasicNameValuePair("pageIndex", currentIndex + ""));
        params.add(new BasicNameValuePair("pageSize", "10"));

        if (isSelectMy) {   // select my want care
            params.add(new BasicNameValuePair("rankSelectType", "FOLLOW"));
        } else {    // select all
            params.add(new BasicNameValuePair("rankSelectType", "TOP"));
        }
        params.add(new BasicNameValuePair("cycle", rankType));
        // rankType is always PROVIDE here; the day, week or month choice travels in "cycle".
        params.add(new BasicNameValuePair("rankType", "PROVIDE"));

        NetworkCore.doPost("rank/getRank", params, handler, flag, userinfo.id);
    }

    private void setChampion(ArrayList<RankResultVOs> rankResultVOs) {
        // Only the first page updates the champion, so loading more pages leaves it as it is.
        if (currentIndex == 1) {
            if (rankResultVOs == null || rankResultVOs.isEmpty()) {
                ivChampionHead.setImageResource(R.drawable.icon_no_champion);
                tvChampionName.setText(getString(R.string.getTicket_showHeart));
            } else {
                // The first entry of the returned page is shown as the champion, with the
                // cellphone value used when the nickname is empty.
                RankResultVOs info = rankResultVOs.get(0);
                BaseActivity.displayCircleImg(ivChampionHead, info.portraitUrl);
                if (TextUtils.isEmpty(info.nickName)) {
                    tvChampionName.setText(info.cellphone);
                } else {
                    tvChampionName.setText(info.nickName);
                }
            }
        }
    }

    private void setDataMy(UserProfileBean user, RankUserBean rankUserBean, List<RankResultVOs> myRankResult) {
        if (user != null) {
            // The rank text, avatar, gender and name are only redrawn for page 1, while stringUrl
            // and stringUID below are refreshed on every successful reply.
            if (currentIndex == 1) {
                if (myRankResult == null || myRankResult.isEmpty()) {
                    tvMyNumber.setText("");
                    tvMyValue.setText(getString(R.string.IBelieve));
                } else {
                    RankResultVOs info = myRankResult.get(0);
                    // Rank 1 gets a fixed message; otherwise 42 is shown as "42" and 1500 is
                    // capped to "999+", followed by the amount text built from totalAmount.
                    if (info.rowNo == 1) {
                        tvMyNumber.setText(String.format("%s", info.rowNo));
                        tvMyValue.setText(String.format("%s",
                                "土豪之王，非我莫属，"));
                    } else {
                        if (info.rowNo > 999) {
                            tvMyNumber.setText(String.format("%s", "999+"));
                        } else {
                            tvMyNumber.setText(String.format("%s", info.rowNo + ""));
                        }

                        tvMyValue.setText(String.format("%s%s", "距离前一名还差¥",
                                StaticMethod.getNumber(info.totalAmount)));
                    }
                }

                BaseActivity.displayImg(ivMyHead, user.portraitUrl);

                // Only an exact "Male" gets the male icon; any other value, null included, gets
                // the other icon.
                if (TextUtils.equals(user.gender, "Male")) {
                    ivGender.setImageResource(R.drawable.icon_gender_man);
                } else {
                    ivGender.setImageResource(R.drawable.icon_gender_frman);
                }

                if (TextUtils.isEmpty(rankUserBean.nickname)) {
                    // Characters at indexes 3 to 6 are replaced with four asterisks, so an
                    // 11-character value keeps its first three and last four characters.
                    stringName = new StringBuilder().append(rankUserBean.cellphone).replace(3, 7, "****").toString();
                    tvMyName.setText(stringName);
                } else {
                    stringName = rankUserBean.nickname;
                    tvMyName.setText(rankUserBean.nickname);
                }
            }
            stringUrl = user.portraitUrl;
            stringUID = user.userId + "";
        }
    }
}
