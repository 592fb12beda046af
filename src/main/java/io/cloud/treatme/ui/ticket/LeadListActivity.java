/*
 * Shows who has claimed one ticket: the giver's avatar and nickname, the ticket title, a
 * claimed/total count and a paged list of claims. setupUi reads the user_info and ticket_info
 * extras, fills the header and wires the XListView, and setupData requests the first page.
 * doGetData posts the ticket id and paging values to ticket/grabTicketDetail, with getDataHandler
 * as the reply target. The handler replaces or extends ticketInfoVOs, which LeadTicketAdapter
 * shares, then updates the count and decides whether more pages remain. pageIndex is state shared
 * by the list listener, the request and the handler.
 */
package io.cloud.treatme.ui.ticket;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.FansInfoBean;
import io.cloud.treatme.bean.TicketExpand;
import io.cloud.treatme.bean.TicketInfoVO;
import io.cloud.treatme.bean.json.TicketInfoJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.view.XListView;
import io.cloud.treatme.utils.NetworkCore;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 类描述：领取的列表页面
 */
public class LeadListActivity extends BaseActivity implements View.OnClickListener {

    private TextView lead_ticketlist_nickname;//昵称
    private TextView lead_ticketlist_leaded;//已领取 (0/0)
    private XListView list_leadticket;//领取的人
    private ArrayList<TicketInfoVO> ticketInfoVOs;
    private LeadTicketAdapter adapter;
    /**
     * One-based page number sent with each request; it is reset to 1 on refresh and raised only
     * when another full page may exist.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private Intent intent;
    private FansInfoBean userInfo;
    private TicketExpand ticketInfo;
    private TextView lead_ticketlist_lovemsg;
    private ImageView lead_ticketlist_head_iv;

    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_lead_list);
        doSetTitle(R.id.title_back, R.string.lead_ticket_list);
        intent = getIntent();
        if(intent != null){
            userInfo = (FansInfoBean) intent.getSerializableExtra("user_info");
            ticketInfo = (TicketExpand) intent.getSerializableExtra("ticket_info");
        }
        lead_ticketlist_head_iv=(ImageView) findViewById(R.id.lead_ticketlist_head_iv);
        lead_ticketlist_nickname = (TextView) findViewById(R.id.lead_ticketlist_nickname);
        lead_ticketlist_lovemsg=(TextView) findViewById(R.id.lead_ticketlist_lovemsg);
        lead_ticketlist_leaded = (TextView) findViewById(R.id.lead_ticketlist_leaded);
        list_leadticket = (XListView) findViewById(R.id.list_leadticket);
        lead_ticketlist_head_iv.setOnClickListener(this);
        lead_ticketlist_nickname.setOnClickListener(this);

        if (userInfo != null) {
            BaseActivity.displayImg(lead_ticketlist_head_iv, userInfo.portraitUrl);
            lead_ticketlist_nickname.setText(userInfo.nickName);
        }
        //福利标题
        if(ticketInfo != null){
            lead_ticketlist_lovemsg.setText(ticketInfo.title);
        }
        //已领取多少人
        lead_ticketlist_leaded.setText("已领取 (" + intent.getIntExtra("robed", 0) + "/" + intent.getIntExtra("total_count", 0) + ")");
        if (ticketInfoVOs == null) {
            ticketInfoVOs = new ArrayList<>();
        }
        // The adapter holds this same list instance, so the handler's changes show up after
        // notifyDataSetChanged.
        adapter = new LeadTicketAdapter(this, ticketInfoVOs);
        list_leadticket.setAdapter(adapter);
        // 下拉刷新与加载更多
        list_leadticket.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                doGetData(1);

            }

            @Override
            public void onLoadMore() {
                // Asks for the next page only if every page so far came back full. With pageSize
                // 20, 20 items after page 1 give 20/1 = 20, so page 2 is fetched. 35 items after
                // page 2 give 35/2 = 17, so the list is marked as having no more.
                if (ticketInfoVOs.size() >= pageSize && (ticketInfoVOs.size() / pageIndex >= pageSize)) {
                    pageIndex++;
                    doGetData(2);
                } else {
                    list_leadticket.setNotMore();
                }
            }
        });
    }

    @Override
    protected void setupData() {
        doGetData(1);
    }

    @Override
    public void onClick(View v) {
        UserDetailActivity.startUserInfo(this, userInfo.userId + "", userInfo.nickName, userInfo.portraitUrl);
    }
    private void doGetData(int flag){
        CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ticketId", ticketInfo.id+""));
        params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
        params.add(new BasicNameValuePair("pageSize", pageSize + ""));
        // The handler treats msg.what 1 as a refresh and a negative value as a network failure.
        // The id sent last comes from the static BaseActivity.userInfo, not from this screen's
        // userInfo field.
        NetworkCore.doPost("ticket/grabTicketDetail", params,getDataHandler,flag, BaseActivity.userInfo.id);

    }
    // 获取数据的handler
    private Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            doLogMsg(msg.obj+"");
            if (msg.what < 0) {
                doShowToastLong("网络异常，请重试！");
                list_leadticket.stopRefresh();
                list_leadticket.stopLoadMore();
            } else {
                TicketInfoJsonBean ticketInfoJsonBean = JSON.parseObject((msg.obj)+"", TicketInfoJsonBean.class);
                if(ticketInfoJsonBean!=null){
                    if (TextUtils.equals(ticketInfoJsonBean.status, "success")) {
                        if (msg.what == 1) {
                            // A refresh replaces the list instead of appending to it.
                            ticketInfoVOs.clear();
                        }
                        ticketInfoVOs.addAll(ticketInfoJsonBean.params.ticketInfoVOs);
                        // Once every share has been claimed, the first item is flagged lucky
                        // unless the ticket type is 2.
                        if(ticketInfoJsonBean.params.robbedCount == ticketInfoJsonBean.params.totalCount&&ticketInfo.type!=2){
                            ticketInfoVOs.get(0).isLucky = true;
                        }
                        list_leadticket.setVisibility(View.VISIBLE);

                        lead_ticketlist_leaded.setText("已领取 (" + ticketInfoJsonBean.params.robbedCount + "/" + ticketInfoJsonBean.params.totalCount + ")");
                    } else {
                        doShowMesage(ticketInfoJsonBean.msg);
                    }
                }

                list_leadticket.stopRefresh();
                list_leadticket.stopLoadMore();
                // Uses the same fullness test as onLoadMore. When it fails, the list is hidden if
                // it is empty, and the footer is told there is nothing more to load.
                if (ticketInfoVOs.size() >= pageSize && (ticketInfoVOs.size() / pageIndex >= pageSize)) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    if (ticketInfoVOs.size() < 1) {
                        list_leadticket.setVisibility(View.INVISIBLE);
                    }else{
                        list_leadticket.setVisibility(View.VISIBLE);
                    }
                    list_leadticket.setNotMore();
                }
            }
        }
    };


}
