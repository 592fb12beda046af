/*
 * Turns the shared list of TicketInfoVO claims into rows with avatar, nickname, claim time, amount
 * and an optional lucky badge. Rows are recycled through a ViewHolder kept in the view tag, so
 * getView looks up a row's views only when it inflates a new one.
 */
package io.cloud.treatme.ui.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TicketInfoVO;
import io.cloud.treatme.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 已领取的列表页面Adapter
 */
public class LeadTicketAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TicketInfoVO> mDataSets;

    public LeadTicketAdapter(Context context, ArrayList<TicketInfoVO> list) {
        mContext = context;
        mDataSets = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return mDataSets == null ? 0 : mDataSets.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSets == null ? null : mDataSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_leadlist, null);

            holder.avatar_iv = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.item_lead_nickname = (TextView) convertView.findViewById(R.id.item_lead_nickname);
            holder.item_lead_time = (TextView) convertView.findViewById(R.id.item_lead_time);
            holder.item_lead_lucky = (TextView) convertView.findViewById(R.id.item_lead_lucky);
            holder.item_lead_money = (TextView) convertView.findViewById(R.id.item_lead_money);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TicketInfoVO vo = mDataSets.get(position);
        BaseActivity.displayImg(holder.avatar_iv, vo.portraitUrl);
        holder.item_lead_nickname.setText(vo.nickName);
        // createDate is shown as month-day and hour:minute, without the year; a new formatter is
        // built for each row.
        holder.item_lead_time.setText(new SimpleDateFormat("MM-dd HH:mm").format(vo.createDate));
        // The amount is printed as it is, between a ¥ sign and 元.
        holder.item_lead_money.setText("¥" + vo.amount + "元");
        // isLucky is set by LeadListActivity on the first claim. The badge is hidden in the other
        // branch so that a recycled row does not keep a badge from an earlier claim.
        if (vo.isLucky) {
            holder.item_lead_lucky.setVisibility(View.VISIBLE);
        } else {
            holder.item_lead_lucky.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        private ImageView avatar_iv;
        private TextView item_lead_nickname;
        private TextView item_lead_time;
        private TextView item_lead_lucky;
        private TextView item_lead_money;

    }


}
