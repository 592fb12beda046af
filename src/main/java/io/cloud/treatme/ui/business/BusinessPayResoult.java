/*
 * Shows the result of a completed merchant payment. setupUi binds the views and starts a frame
 * animation, and setupData fills them from the BusinessConsumeDetailBean passed as the
 * "detial_info" extra. The bean's id is kept so the share button can refer to this consumption
 * record. When the extra is missing, only a toast is shown and the fields keep their layout text.
 */
package io.cloud.treatme.ui.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.BusinessConsumeDetailBean;
import io.cloud.treatme.bean.ShareParmas;
import io.cloud.treatme.platform.SharePlatform;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.utils.StaticMethod;

public class BusinessPayResoult extends BaseActivity {

	private TextView tvBusinessName, tvTime, tvValue, tvTicketValue, tvGoldValue, tvSub, tvUserName, tvPhone, tvOrder, tvStart, tvEnd, tvPriceValue;
    private ImageView ivAnima;
    /**
     * Stays null when no detail bean arrives, in which case sharing passes a null consumeDetailId.
     */
    private String businessId = null;
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_business_pay_resoulet);
		doSetTitle(R.id.business_resoult_include, R.string.trader_success);
		
		tvBusinessName = (TextView) findViewById(R.id.business_pay_resoult_name_tv);
		tvTime = (TextView) findViewById(R.id.business_pay_resoult_time_tv);
		tvValue = (TextView) findViewById(R.id.business_pay_resoult_value_tv);
		tvTicketValue = (TextView) findViewById(R.id.business_pay_resoult_ticket_value_tv);
		tvGoldValue = (TextView) findViewById(R.id.business_pay_resoult_gold_value_tv);
		tvSub = (TextView) findViewById(R.id.business_pay_resoult_sub_tv);
		tvUserName = (TextView) findViewById(R.id.business_pay_resoult_user_tv);
		tvPhone = (TextView) findViewById(R.id.business_pay_resoult_phone_tv);
		tvOrder = (TextView) findViewById(R.id.business_pay_resoult_order_tv);
		tvPriceValue = (TextView) findViewById(R.id.business_pay_resoult_price_value_tv);
        ivAnima = (ImageView) findViewById(R.id.pay_resoult_anim_iv);
        tvStart = (TextView) findViewById(R.id.business_pay_resoult_consum_start_tv);
        tvEnd = (TextView) findViewById(R.id.business_pay_resoult_consum_end_tv);
        // The drawable is cast to AnimationDrawable, so animation_gold_list must be an animation
        // list; start runs its frames at once.
        AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_gold_list);  
        ivAnima.setImageDrawable(ad);
        ad.start();
	}
    @Override
    protected void onDestroy(){
        super.onDestroy();
        ivAnima.clearAnimation();
    }
	@Override
	protected void setupData() {
		BusinessConsumeDetailBean info = (BusinessConsumeDetailBean) getIntent().getSerializableExtra("detial_info");
		if(info == null){
			doShowToastLong(R.string.data_exception);
		}
		else {
			businessId = info.id;
            tvBusinessName.setText(info.merchantName);
			tvGoldValue.setText(StaticMethod.getNumber(info.coinAmount));
			tvOrder.setText(info.flowId);
			tvPhone.setText(info.cellphone);
			tvSub.setText(StaticMethod.getNumber(info.markupAmount));
			tvTicketValue.setText(StaticMethod.getNumber(info.ticketAmount));
			// createDate must be present, since getTime is called on it without a check.
			tvTime.setText(StaticMethod.getTimeYYMMDD_HHMMSS(info.createDate.getTime()));
			tvUserName.setText(userInfo.nickname);
			tvValue.setText(StaticMethod.getNumber(info.payAmount));//价值
			if (info.consumeAmount != info.payAmount) {// 线下价格不是0且不等于线上价格
				// Example: pay 80 and consume 100 shows 100 struck through between tvStart and
				// tvEnd. When the amounts differ but consumeAmount is zero or below, the three
				// views keep the visibility set in the layout.
				if(info.consumeAmount > 0){
                    tvStart.setVisibility(View.VISIBLE);
                    tvEnd.setVisibility(View.VISIBLE);
                    tvPriceValue.setVisibility(View.VISIBLE);
                    tvPriceValue.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    tvPriceValue.setText(StaticMethod.getNumber(info.consumeAmount));//消费金额
                }
			} 
			else {
                // INVISIBLE hides the three views but keeps their space, so the layout does not
                // shift.
                tvStart.setVisibility(View.INVISIBLE);
                tvEnd.setVisibility(View.INVISIBLE);
                tvPriceValue.setVisibility(View.INVISIBLE);
			}
		}
	}
	public void onclickBusinessPayShare(View v){
		ShareParmas par = new ShareParmas();
		// The share refers to the consumption record id stored in setupData, not to a merchant id.
		par.consumeDetailId = businessId;
		SharePlatform share = new SharePlatform(mContext, null, 3, userInfo.id, par);
	}
	
	public static void startActivityResoult(Context mContext, BusinessConsumeDetailBean resoultInfo){
		Intent intent = new Intent(mContext, BusinessPayResoult.class);
		Bundle b = new Bundle();
		// The key must match the one setupData reads, and the bean must be Serializable to travel
		// in the Bundle.
		b.putSerializable("detial_info", resoultInfo);
		intent.putExtras(b);
		mContext.startActivity(intent);
	}
}
