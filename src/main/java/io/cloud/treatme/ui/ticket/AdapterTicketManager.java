/*
 * Backs a list of ticket records, one row per UserTicketAsso, showing the amount, a status label
 * and, for usable tickets, the creation date. getView reuses rows through a TicketManager holder
 * kept as the view tag. getTicketStatus turns the status code into the label text.
 */
package io.cloud.treatme.ui.ticket;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.UserTicketAsso;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;

public class AdapterTicketManager extends BaseAdapter implements NetworkProperties {

    private Context context;
    private ArrayList<UserTicketAsso> list;

    public AdapterTicketManager(Context c, ArrayList<UserTicketAsso> userTicketAssos) {
        this.context = c;
        this.list = userTicketAssos;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketManager vh = null;
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_ticket_manager, null);
            vh = new TicketManager();

            vh.relativeType = (RelativeLayout) convertView.findViewById(R.id.ticket_manager_item_type_relative);
            vh.tvType = (TextView) convertView.findViewById(R.id.ticket_manager_item_type_tv);
            vh.tvTime = (TextView) convertView.findViewById(R.id.ticket_manager_item_time_tv);
            vh.tvValue = (TextView) convertView.findViewById(R.id.ticket_manager_item_value_tv);

            convertView.setTag(vh);
        } else {
            vh = (TicketManager) convertView.getTag();
        }
        UserTicketAsso info = list.get(position);

        vh.tvValue.setText("¥"+StaticMethod.getNumber(info.amount));
        vh.tvType.setText(getTicketStatus(info.status));

        // Both branches set the background and the date's visibility, because a recycled row would
        // otherwise keep the look of the ticket it showed before.
        if (TextUtils.equals("Robbed",info.status)){
            //可用
            vh.relativeType.setBackgroundResource(R.drawable.icon_ticket_enable_bg);
            vh.tvTime.setText(StaticMethod.getDateYYMMDD(info.createDate));
            vh.tvTime.setVisibility(View.VISIBLE);

        }else {
            // 灰色
             vh.relativeType.setBackgroundResource(R.drawable.icon_ticket_bg_gray);
            vh.tvTime.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Maps Invalid and Consumed to their own labels. Any other value, including Robbed and null,
     * falls through to the usable label, and TextUtils.equals compares null without throwing.
     */
    private String getTicketStatus(String status){

          if(TextUtils.equals("Invalid",status)){
              return "已失效";

          }else if(TextUtils.equals("Consumed",status)){
              return "已消费";

          }else{
              return "可使用";

          }
    }

    /**
     * Holds the row's looked-up views so that recycled rows skip findViewById.
     */
    private class TicketManager {
        private TextView tvTime;
        private RelativeLayout relativeType;
        private TextView tvValue;
        private TextView tvType;
    }
}
