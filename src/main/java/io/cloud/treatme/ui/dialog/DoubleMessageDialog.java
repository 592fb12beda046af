/*
 * Two-button message dialog whose cancel button just dismisses. setViewInfoString fills in the
 * title, message and confirm label and decides what confirm does. Construction shows the dialog at
 * once, running onCreate, so the views exist before setViewInfoString is called; the theme
 * argument is not used and the style is fixed.
 */
package io.cloud.treatme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.cloud.treatme.R;

public class DoubleMessageDialog extends Dialog {

	private TextView tvTitle, tvMessage, tvConfirm, tvCancle;

	public DoubleMessageDialog(Context context, int theme) {
		super(context, R.style.dialog_all_style);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog_message_double);
		tvTitle = (TextView) findViewById(R.id.dialog_message_doubnle_title_tv);
		tvMessage = (TextView) findViewById(R.id.dialog_message_message_doubnle_tv);
		tvConfirm = (TextView) findViewById(R.id.input_complete_doubnle_confirm_tv);
		tvCancle = (TextView) findViewById(R.id.input_complete_doubnle_cancle_tv);
		setCanceledOnTouchOutside(false);
		
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setViewInfoString(int title, String msg, int confirm,
			android.view.View.OnClickListener onclick) {
		// A resource id of 0 means no title was given, so the shared tips string is shown.
		if (title == 0)
			tvTitle.setText(R.string.tips);
		else
			tvTitle.setText(title);

		// A confirm id of 0 falls back to the shared confirm string.
		if (confirm == 0)
			tvConfirm.setText(R.string.confirm);
		else
			tvConfirm.setText(confirm);

		tvMessage.setText(msg);

		// A caller-supplied listener replaces the default dismiss entirely, so it must dismiss the
		// dialog itself if the dialog should close.
		if (onclick == null) {
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			tvConfirm.setOnClickListener(onclick);
		}
	}

}
