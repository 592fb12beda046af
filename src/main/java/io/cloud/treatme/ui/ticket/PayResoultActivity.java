/*
 * Shows the result of a ticket payment from a TicketInfo that startActivityResoult passes as the
 * "ticket_info" serializable extra, together with a looping gold animation and a share action.
 * setupData chooses success or failure art and fills the fields. Type 2 tickets have a fixed
 * amount each, so the total is count × amount; other types show "随机分配" and reliefAmount as the
 * total. The type label comes from StaticInfo's ticketArray, indexed by ticketType - 2.
 */
package io.cloud.treatme.ui.ticket;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.ShareParmas;
import io.cloud.treatme.bean.TicketInfo;
import io.cloud.treatme.platform.SharePlatform;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.user.detial.StaticInfo;
import io.cloud.treatme.utils.StaticMethod;

import java.util.Date;

/**
 * 支付结果页面
 * 
 */
public class PayResoultActivity extends BaseActivity implements
		StaticInfo {

	// 支付结果state
	private ImageView ivResoult, ivAnim;

	// 支付结果提示文字
	private TextView tvToast;

	private TicketInfo info;

	private TextView tvArea, tvNumber, tvType, tvTotalValue, tvSimpleValue,
			 tvSimpleType;

	private TextView tvTheme, tvTime;

	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_pay_resoult);
		doSetTitle(R.id.pay_resoult_title_include, R.string.pay_resoult);

		ivResoult = (ImageView) findViewById(R.id.pay_resoult_iv);
		tvArea = (TextView) findViewById(R.id.pay_resoult_address_tv);
		tvType = (TextView) findViewById(R.id.pay_resoult_type_tv);
		tvNumber = (TextView) findViewById(R.id.pay_resoult_number_tv);
		tvSimpleValue =  findViewById(R.id.pay_resoult_simple_value_tv);
		tvTotalValue =  findViewById(R.id.pay_resoult_total_value_tv);
		tvTheme =  findViewById(R.id.pay_resoult_theme_tv);
		tvTime =  findViewById(R.id.pay_resoult_time_tv);
		ivAnim = (ImageView) findViewById(R.id.pay_resoult_anim_iv);
		tvToast =  findViewById(R.id.pay_resoult_toast_tv);

		tvSimpleType = (TextView) findViewById(R.id.ticket_resoult_simple_value_tv);

		// The frame animation starts as soon as the layout is built; its click listener does
		// nothing.
		AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(
				R.drawable.animation_gold_list);
		ivAnim.setImageDrawable(ad);
		ad.start();
		ivAnim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image view's animation when the screen is destroyed.
		ivAnim.clearAnimation();
	}

	@Override
	protected void setupData() {
		info = (TicketInfo) (getIntent()
				.getSerializableExtra("ticket_info"));
		if (info != null) {
			if (info.isPaySuccess) {
				// 支付成功
				ivResoult.setBackgroundResource(R.drawable.icon_pay_success_bg);
			} else {
				tvToast.setText(R.string.resoult_fail_taost);
				ivResoult.setBackgroundResource(R.drawable.icon_pay_fail_bg);
			}

			tvArea.setText(info.address);

			tvNumber.setText(info.reliefNumber + "");

			// E.g. reliefNumber 3 and reliefAmount 5 show "5元" per ticket and "¥ " followed by
			// getNumber(15) as the total.
			if (info.ticketType == 2) {
				tvSimpleValue.setText(StaticMethod.getNumber(info.reliefAmount)
						+ "元");
				tvTotalValue.setText("¥ "+StaticMethod.getNumber(info.reliefNumber
						* info.reliefAmount));

			} else {
				tvSimpleValue.setText("");
				tvSimpleType.setText("随机分配");

				tvTotalValue.setText("¥ "+StaticMethod.getNumber(info.reliefAmount));
			}
			tvTheme.setText(info.ticketTitle);

			// ticketType 2 maps to index 0; an index outside the array leaves the type text as it
			// is in the layout.
			int index = info.ticketType - 2;

			if (index >= 0 && index < ticketArray.length) {
				tvType.setText(ticketArray[index]);
			}

			// A missing date is replaced with the current time and written back into info before
			// display.
			if (info.date == null) {
				info.date = new Date();
			}
			tvTime.setText(StaticMethod.getDateYYMMDD(info.date));

		}
	}
	
	/**
	 * 分享至
	 * @param v
	 */
	public void onclickPayResoultShareLinear(View v) {
		// Shares the address and ticket count, together with the current user's id, through
		// SharePlatform.
		ShareParmas par = new ShareParmas();
		par.address = info.address;
		par.num = info.reliefNumber;
		new SharePlatform(mContext, null,
				1, userInfo.id, par);

	}

	/**
	 * 开启支付结果页面
	 * 
	 * @param mContext
	 */
	public static void startActivityResoult(Context mContext, TicketInfo object) {
		// Packs the ticket into a Bundle under "ticket_info", the key setupData reads back.
		Intent intent = new Intent(mContext, PayResoultActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("ticket_info", object);

		intent.putExtras(b);
		mContext.startActivity(intent);
	}

}
