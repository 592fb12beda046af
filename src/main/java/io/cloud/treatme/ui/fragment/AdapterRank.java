/*
 * Binds a list of rank entries to list rows and opens a user's detail page when a row is tapped.
 * getView inflates or reuses a row and caches its views in a ViewHolder stored as the row's tag.
 * It then fills the rank number, name, gender icon, amount and avatar from the entry at that
 * position. The adapter keeps the list reference it was given rather than a copy, and reads it on
 * every call.
 */
package io.cloud.treatme.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.RankResultVOs;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.ticket.UserDetailActivity;
import io.cloud.treatme.ui.view.RoundImageView;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;

public class AdapterRank extends BaseAdapter implements NetworkProperties {

	private ArrayList<RankResultVOs> list;
	private Context context;

	/**
	 * 创建一个新的实例 AdapterRank.
	 */
	public AdapterRank(Context context, ArrayList<RankResultVOs> list) {
		super();
		this.list = list;
		this.context = context;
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
		// The position doubles as the row id, so ids do not stay with an entry when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// convertView is null only when no row can be reused. A reused row already carries its
		// ViewHolder in its tag, so findViewById runs once per inflated row.
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_rank_list, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.rank_item_name_tv);
			vh.tvNumber = (TextView) convertView.findViewById(R.id.rank_item_number_tv);
			vh.tvValue = (TextView) convertView.findViewById(R.id.rank_item_value_tv);
			vh.ivGender = (ImageView) convertView.findViewById(R.id.rank_item_gender_iv);
			vh.ivHead = (RoundImageView) convertView.findViewById(R.id.rank_item_head_iv);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		RankResultVOs info = list.get(position);
		vh.tvNumber.setText(String.format("%s", ""+info.rowNo));
		// TextUtils.isEmpty is true for both null and "", so either case falls back to the phone
		// number.
		if (TextUtils.isEmpty(info.nickName)) {
			vh.tvName.setText(info.cellphone);
		}else {
			vh.tvName.setText(info.nickName);
		}
		// Only the exact string "Male" gets the male icon; null or any other value gets the other
		// icon.
		if (TextUtils.equals(info.gender, "Male")) {
			vh.ivGender.setImageResource(R.drawable.icon_gender_man);
		}else {
			vh.ivGender.setImageResource(R.drawable.icon_gender_frman);
		}
		// Prefixes the amount with the yen/yuan sign U+00A5.
		vh.tvValue.setText(String.format("%s%s", "\u00A5",StaticMethod.getNumber(info.totalAmount)));
		BaseActivity.displayCircleImg(vh.ivHead, info.portraitUrl);
		// A new listener is set on each bind, replacing the one a recycled row held for its
		// earlier position.
		convertView.setOnClickListener(myClickLienter(position));
		return convertView;
	}
	
	public View.OnClickListener myClickLienter(int position) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String nameString;
				// Reads the list when the row is clicked, not when it is bound, and uses the same
				// nickname-or-phone fallback as getView.
				if (TextUtils.isEmpty(list.get(position).nickName)) {
					nameString = list.get(position).cellphone;
				}else {
					nameString = list.get(position).nickName;
				}
				UserDetailActivity.startUserInfo(context,list.get(position).userId,
						nameString,list.get(position).portraitUrl);
			}
		};
	}
	
	
	private class ViewHolder {
		private TextView tvNumber,tvName,tvValue;
		private ImageView ivGender;
		private RoundImageView ivHead;
	}

}
