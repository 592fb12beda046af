/*
 * Binds each public comment to a row that shows the avatar, nickname with a gender icon, time, and
 * either text or a GIF. Row views are reused through a ViewHolder kept in the view's tag. The
 * adapter keeps the activity's own list object rather than a copy of it, so the activity fills
 * that list and then calls notifyDataSetChanged. getImage loads GIFs from assets both for rows and
 * for the activity's picker.
 */
package io.cloud.treatme.ui.ticket;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TicketPublicCommentDTO;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.view.RoundImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

public class LeaveMsgAdapter extends BaseAdapter implements NetworkProperties {
	public class ViewHolder {
		private RoundImageView avatar_iv;
		private TextView nickname_tv;
		private TextView leave_content_tv;
		private TextView time_tv;

		private GifImageView gif_emoji;
	}

	private Context mContext;
	private ArrayList<TicketPublicCommentDTO> mDataSets;

	public LeaveMsgAdapter(Context context, ArrayList<TicketPublicCommentDTO> ticketPublicCommentDTOs) {
		mContext = context;
		mDataSets = ticketPublicCommentDTOs;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than failing.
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

		// Inflates and looks up child views only when there is no recycled view; recycled views
		// get their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_leavemsg, null);

			holder.avatar_iv = (RoundImageView) convertView.findViewById(R.id.avatar_iv);
			holder.nickname_tv = (TextView) convertView.findViewById(R.id.nickname_tv);
			holder.leave_content_tv = (TextView) convertView.findViewById(R.id.leave_content_tv);

			holder.gif_emoji = (GifImageView) convertView.findViewById(R.id.gif_emoji);

			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TicketPublicCommentDTO vo = mDataSets.get(position);

		BaseActivity.displayImg(holder.avatar_iv, vo.portraitUrl);

		holder.nickname_tv.setText(vo.nickName);

		// "Male" shows the man icon and any other non-empty value shows the other icon; an empty
		// gender sets no icon here.
		if (!TextUtils.isEmpty(vo.gender)) {
			if ("Male".equals(vo.gender)) {
				holder.nickname_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_gender_man, 0, 0, 0);
			} else {
				holder.nickname_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_gender_frman, 0, 0, 0);
			}
		}

		// createDate is formatted to minute precision, for example "2020-01-31 14:05".
		holder.time_tv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(vo.createDate));

		// Content of the form "[emoji…]" is shown as a GIF instead of text, and the text view is
		// hidden.
		if (vo.content.startsWith("[emoji")) {
			// For example, "[emoji2_3]" becomes "2_3.gif", which matches the asset names used for
			// the picker.
			String name = vo.content.replace("[emoji", "").replace("]", "") + ".gif";
			GifDrawable drawable = getImage(name);
			holder.leave_content_tv.setVisibility(View.GONE);
			holder.gif_emoji.setVisibility(View.VISIBLE);
			holder.gif_emoji.setBackgroundDrawable(drawable);
		} else {
			holder.leave_content_tv.setVisibility(View.VISIBLE);
			holder.leave_content_tv.setText(vo.content);
			holder.gif_emoji.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns null when the asset cannot be read; the IOException is only printed.
	 */
	public GifDrawable getImage(String name) {
		GifDrawableBuilder builder = new GifDrawableBuilder().from(mContext.getAssets(), name);

		GifDrawable drawable = null;
		try {
			drawable = builder.build();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return drawable;
	}
}
