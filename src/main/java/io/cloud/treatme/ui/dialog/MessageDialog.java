/*
 * Shows a one-button message dialog whose title, message and confirm label are filled in after
 * construction. The constructor calls show(), which runs onCreate and binds the three text views,
 * so setViewInfoString works only on a constructed instance. The two overloads differ only in
 * taking the message as literal text or as a string resource id.
 */
package io.cloud.treatme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.cloud.treatme.R;

public class MessageDialog extends Dialog {

	private TextView tvConfirm, tvTitle, tvMessage;
	
	
	public MessageDialog(Context context, int theme) {
		super(context, R.style.dialog_all_style);
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog_message);
		tvTitle = (TextView) findViewById(R.id.dialog_message_title_tv);
		tvMessage = (TextView) findViewById(R.id.dialog_message_message_tv);
		tvConfirm = (TextView) findViewById(R.id.dialog_message_confirm_tv);
		// Outside taps do not close the dialog; the confirm button or back does.
		setCanceledOnTouchOutside(false);
	}
	
	public void setViewInfoString(int title,String msg,int confirm,View.OnClickListener onclick) {
		// A title or confirm id of 0 selects the default tips or confirm string.
		if (title==0) {
			tvTitle.setText(R.string.tips);
		}else {
			tvTitle.setText(title);
		}
		
		if (confirm==0) {
			tvConfirm.setText(R.string.confirm);
		}else {
			tvConfirm.setText(confirm);
		}
		tvMessage.setText(msg);
		// A supplied listener replaces the default one, so it must call dismiss() itself if the
		// dialog should close.
		if (onclick==null) {
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else {
			tvConfirm.setOnClickListener(onclick);
		}
	}
	
	public void setViewInfoString(int title,int msg,int confirm,View.OnClickListener onclick) {
		if (title==0) {
			tvTitle.setText(R.string.tips);
		}else {
			tvTitle.setText(title);
		}
		
		if (confirm==0) {
			tvConfirm.setText(R.string.confirm);
		}else {
			tvConfirm.setText(confirm);
		}
		// msg goes to setText(int), so it is looked up as a string resource id, with no default
		// for 0.
		tvMessage.setText(msg);
		if (onclick==null) {
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else {
			tvConfirm.setOnClickListener(onclick);
		}
	}

}
