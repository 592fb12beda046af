/*
 * Adapts a list of UserTicketAsso records into rows that show each record's last update date and
 * amount. Inflated rows are reused through a holder kept in the view tag.
 */
package io.cloud.treatme.ui.ticket;

import android.content.Context;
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

public class AdapterTicketSuperManager extends BaseAdapter implements NetworkProperties {

    private Context context;
    private ArrayList<UserTicketAsso> list;

    public AdapterTicketSuperManager(Context mContext, ArrayList<UserTicketAsso> list) {
        this.context = mContext;
        this.list = list;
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
        TicketSuperViewHolder vh = null;
        // Only a new row is inflated and searched; a recycled row gets its holder back from
        // getTag, so every value below must be set again on each call.
        if (convertView == null) {
            vh = new TicketSuperViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_ticket_super, null);
            vh.tvTime = (TextView) convertView.findViewById(R.id.ticket_super_item_time_tv);
            vh.tvValue = (TextView) convertView.findViewById(R.id.ticket_super_item_value_tv);

            convertView.setTag(vh);
        } else {
            vh = (TicketSuperViewHolder) convertView.getTag();
        }
        // The date and amount are rewritten on every call, whatever record the row showed before;
        // the amount goes through StaticMethod.getNumber and gets a ¥ prefix.
        vh.tvTime.setText(StaticMethod.getDateYYMMDD(list.get(position).lastUpdate));
        vh.tvValue.setText("¥" + StaticMethod.getNumber(list.get(position).amount));
        return convertView;
    }

    private class TicketSuperViewHolder {
        private TextView tvTime;
        private TextView tvValue;
        private RelativeLayout relative ;
    }
}
