/*
 * Shows a date picker capped at the current time and hands the picked year, month and day to a
 * callback when confirm is tapped. The constructor calls show(), which runs onCreate and binds the
 * views. setTimeDate must therefore be called after construction, to seed the date and wire the
 * two buttons.
 */
package io.cloud.treatme.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import io.cloud.treatme.R;

import java.util.Calendar;

public class DateSetDialog extends Dialog {

	private TextView tvTitle, tvConfirm,tvCancle;
	private DatePicker dpDate;

	public DateSetDialog(Context context, int theme) {
		super(context, theme);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view_date_set);
		tvTitle = (TextView) findViewById(R.id.date_set_dialog_title_tv);
		tvConfirm = (TextView) findViewById(R.id.date_set_dialog_confirm_tv);
		tvCancle = (TextView) findViewById(R.id.date_set_dialog_cancle_tv);
		dpDate = (DatePicker) findViewById(R.id.date_set_dialog_dp);
		initDate();
		setCanceledOnTouchOutside(false);
	}

	@SuppressLint("NewApi")
	private void initDate() {
		setTitle("设置生日");
		// setMaxDate only exists from API 11, so older devices get no upper bound and future dates
		// stay selectable there.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			dpDate.setMaxDate(System.currentTimeMillis());
		}
	}

	/**
	 * Calendar.MONTH and DatePicker.getMonth are both zero-based, so the listener receives months
	 * 0 to 11; March 5 arrives as (year, 2, 5). Cancel closes the dialog without calling the
	 * listener.
	 */
	public void setTimeDate(Calendar cal, final TimeSelectListener listener) {
		dpDate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.setTime(dpDate.getYear(), dpDate.getMonth(),
							dpDate.getDayOfMonth());
				dismiss();
			}
		});
	}

	public interface TimeSelectListener {
		public void setTime(int year, int month, int day);
	}

}
