/*
 * Turns a list of maps into rows of the country picker popup, each showing a flag, a name and a
 * dialing code prefixed with a plus sign. The list is held by reference, so changes made to it
 * appear after notifyDataSetChanged.
 */
package io.cloud.treatme.ui.user.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.cloud.treatme.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择国家弹窗的列表：国旗、名称、+区号
 */
public class PopListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Map<String, Object>> list;

	public PopListAdapter(Context context, ArrayList<Map<String, Object>> list) {
		this.mContext = context;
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
		// The position serves as the id, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when none is recycled; passing false for attach lets the parent's
		// layout params apply without adding the row twice.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_list_country_item, parent, false);
		}
		// Each map must hold an Integer drawable id under "image" and a String under "title", or
		// the casts fail; "ma" can be any object, since it is only concatenated.
		Map<String, Object> map = list.get(position);
		((ImageView) convertView.findViewById(R.id.pop_country_image_iv)).setImageResource((Integer) map.get("image"));
		((TextView) convertView.findViewById(R.id.pop_country_title_tv)).setText((String) map.get("title"));
		((TextView) convertView.findViewById(R.id.pop_country_ma_tv)).setText("+" + map.get("ma"));
		return convertView;
	}
}
