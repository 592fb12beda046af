/*
 * Backs a merchant list: each row shows one MerchantBean's picture, name, score, sales count, area
 * and distance, and tapping a row opens BusinessInfoActivity for that merchant. Rows are recycled
 * through a holder stored in the view's tag, so the findViewById lookups run only when a row is
 * first inflated.
 */
package io.cloud.treatme.ui.business;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.MerchantBean;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;

public class BusinessAdapter extends BaseAdapter{

    /**
     * The list is held by reference, and getCount and getView read it on every call, so it must
     * not be null.
     */
    private Context context;
    private ArrayList<MerchantBean> list;

    public BusinessAdapter(Context context, ArrayList<MerchantBean> list){
        this.context = context;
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
        // The row position doubles as the id, so an id follows the position rather than a
        // particular merchant when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BusinessViewHolder viewHolder;
        // A null convertView means no recycled row is available; otherwise the holder saved by
        // setTag is reused.
        if(convertView == null){
            viewHolder = new BusinessViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_business_list, null);
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.business_list_img_iv);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.business_list_name_tv);

            viewHolder.mRatingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.business_list_address_tv);
            viewHolder.tvDisCount = (TextView) convertView.findViewById(R.id.business_list_consumeCount_tv);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.business_list_distance_tv);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (BusinessViewHolder) convertView.getTag();
        }
        // A merchant without a portrait URL gets a default logo from the image server instead, so
        // a recycled row never keeps the previous merchant's picture.
        if(!TextUtils.isEmpty(list.get(position).portraitUrl)){
            BaseActivity.displayImg(viewHolder.ivImg, list.get(position).portraitUrl);
        }
        else{
            BaseActivity.displayImg(viewHolder.ivImg, NetworkProperties.server("http://dev.img.example:8080") + "/file/uploadfile/logo.png");
        }
        viewHolder.tvName.setText(list.get(position).name);
        viewHolder.mRatingBar.setRating(list.get(position).score);
        // The count is wrapped in a font tag so Html.fromHtml colours only the number.
        viewHolder.tvDisCount.setText(Html.fromHtml("销量: <font color=\"#F9E636\">" + list.get(position).consumeCount + "</font>"));
        viewHolder.tvAddress.setText(list.get(position).area + "  " + list.get(position).businessCenter);
        viewHolder.tvDistance.setText(StaticMethod.getDistance2(list.get(position).distance));
        // A new listener is set on every bind, replacing the one from the row's earlier position;
        // position is final so the listener opens the merchant this row now shows.
        convertView. setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BusinessInfoActivity.startBusinessActivity(context, list.get(position));
            }
        });
        return convertView;
    }

    private class BusinessViewHolder{
        private ImageView ivImg;
        private TextView tvName;
        private RatingBar mRatingBar;
        private TextView tvAddress;
        private TextView tvDisCount;
        private TextView tvDistance;
    }
}
