/*
 * Displays the outcome of an attempt to get a ticket and lets the user share it. The constructor
 * shows the dialog at once, so onCreate binds the views and creates par before setTicketInfo runs.
 * setTicketInfo picks the background image and writes par.status. The share button later copies
 * address, ticketId and the static number into par, then hands par and the static userId to
 * SharePlatform.
 */
package io.cloud.treatme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.ShareParmas;
import io.cloud.treatme.platform.SharePlatform;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.utils.StaticMethod;

public class TicketResoultDialog extends Dialog implements NetworkProperties {

	private ImageView ivClosed, ivShare, ivTicketType;
	private TextView tvValue;
	private Context mContext;
	/**
	 * Static, so one value is shared by every instance; it is read only when share is tapped and
	 * must be set before then.
	 */
	public static long userId;
	public static int number;
	private String address, ticketId;
	public ShareParmas par;

	public TicketResoultDialog(Context context, int theme) {
		super(context, R.style.dialog_all_style);
		mContext = context;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view_ticket_resoult);
		ivClosed = (ImageView) findViewById(R.id.dialog_ticket_resoult_closed_iv);
		ivShare = (ImageView) findViewById(R.id.dialog_ticket_resoult_share_iv);
		ivTicketType = (ImageView) findViewById(R.id.dialog_ticket_resoult_bg_iv);
		tvValue = (TextView) findViewById(R.id.dialog_ticket_value_tv);
		par = new ShareParmas();
		// Back closes the dialog, but outside taps do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		ivClosed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ivShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				par.address = address;
				par.ticketId = ticketId;
				par.num = number;
				new SharePlatform(mContext, null, 2, userId, par);
				
			}
		});

	}

	/**
	 * @param isTicketType true为食票 false为超补
	 */
	public void setTicketInfo(Double value,boolean isTicketType,String address,String ticketId) {
		// Result codes in value: null, 0, -2 and -1 are failures, each shown with its own image,
		// and a positive amount is a success. Any other negative value matches no branch, leaving
		// the image and par.status as they were.
		this.ticketId = ticketId;
		this.address = address;
		if (value==null) {
			ivTicketType.setImageResource(R.drawable.img_tiket_food_not_apply);
			par.status = "FAIL";
		}else if (value == 0) {
			if (isTicketType) {
				ivTicketType.setImageResource(R.drawable.img_tiket_food_rob_empty);
			}else {
				ivTicketType.setImageResource(R.drawable.img_tiket_super_rob_empty);
			}
			par.status = "FAIL";
		}else if(value ==-2){
			ivTicketType.setImageResource(R.drawable.img_tiket_times_enpty);
			par.status = "FAIL";
		}else {
			// -1 reaches this else branch, so it is tested here; value>0 below is then false for
			// it.
			if (value ==-1) {
				if (isTicketType) {
					ivTicketType.setImageResource(R.drawable.img_tiket_food_rob_yet);
				}else {
					ivTicketType.setImageResource(R.drawable.img_tiket_super_rob_yet);
				}
				par.status = "FAIL";
			}
			if (value>0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvValue.getLayoutParams();
				if (isTicketType) {
					tvValue.setText("粮票"+StaticMethod.getNumber(value)+"元");
					params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
					// Converts a 96 dp margin to pixels; for example, a density of 2.0 gives 192.
					params.topMargin = (int)(Appclass.screenDensity*96);
					tvValue.setLayoutParams(params);
					ivTicketType.setImageResource(R.drawable.img_tiket_food_robed);
				}else {
					tvValue.setText("粮补"+StaticMethod.getNumber(value)+"元");
					params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					ivTicketType.setImageResource(R.drawable.img_tiket_super_robed);
				}
				par.status = "SUCCESS";
			}
		}
	}

}
