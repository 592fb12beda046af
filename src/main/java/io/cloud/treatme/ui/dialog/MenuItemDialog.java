/*
 * Pops up a small menu window pinned to the screen's right side. Each of its three rows closes the
 * menu and opens another screen: ticket selection, the message center or settings. The constructor
 * sizes and places the window from screen metrics and the static titleY before calling show(),
 * which runs onCreate to bind the rows and their listeners.
 */
package io.cloud.treatme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.ui.ticket.TicketSelectActivity;
import io.cloud.treatme.ui.user.message.MessageCenterActivity;
import io.cloud.treatme.ui.user.setting.SettingActivity;
import io.cloud.treatme.utils.LogUtils;

public class MenuItemDialog extends Dialog {

	private Context mContext;
	private LinearLayout linearTicket, linearMessage, linearSetting;
	/**
	 * Read only in the constructor, so it must be set before a menu is created; it defaults to
	 * 100.
	 */
	public static  int titleY;
	static {
		titleY = 100;
	};

	public MenuItemDialog(Context context, int theme) {
		super(context, R.style.dialog_white);
		mContext = context;
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// With gravity BOTTOM|LEFT, x shifts right from the left edge and y lifts up from the
		// bottom. A 1080 by 1920 screen at density 3 with titleY 100 gives width 432, x 648 and y
		// 1920 - 100 - 516 = 1304.
		lp.width = (int) (Appclass.screenWidth / 2.5f);
		lp.x = Appclass.screenWidth - lp.width;
		LogUtils.logView("titleY:"+titleY);
		lp.y = (int) (Appclass.screenHeight - titleY - 172.0f
				* Appclass.screenDensity);
		lp.alpha = 1f; // 透明度
		dialogWindow.setAttributes(lp);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_main_menu_item);
		linearTicket = (LinearLayout) findViewById(R.id.main_menu_item_ticket_linear);
		linearMessage = (LinearLayout) findViewById(R.id.main_menu_message_linear);
		linearSetting = (LinearLayout) findViewById(R.id.main_menu_item_setting_linear);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		linearTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				TicketSelectActivity.startTicketSelectActivity(mContext, false,
						null);
			}
		});

		linearMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				MessageCenterActivity.startMessageCenter(mContext, true);
			}
		});

		linearSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mContext.startActivity(new Intent(mContext,
						SettingActivity.class));
			}
		});
	}

}
