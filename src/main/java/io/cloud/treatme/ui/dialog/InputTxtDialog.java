/*
 * Single-line text entry dialog with a title; it reports the text to a listener only when the text
 * is non-empty. Construction shows it, so onCreate has bound the views and opened the keyboard
 * before setViewString sets the title, prefills the field and wires the buttons. The theme
 * argument is not used.
 */
package io.cloud.treatme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.cloud.treatme.R;
import io.cloud.treatme.utils.StaticMethod;

public class InputTxtDialog extends Dialog {

	private Context mContext;
	private TextView tvTitle, tvCancle, tvConfirm;
	private EditText etInput;

	public InputTxtDialog(Context context, int theme) {
		super(context, R.style.dialog_all_style);
		mContext = context;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view_input_complete);
		tvTitle = (TextView) findViewById(R.id.input_complete_title_tv);
		tvCancle = (TextView) findViewById(R.id.input_complete_cancle_tv);
		tvConfirm = (TextView) findViewById(R.id.input_complete_confirm_tv);
		etInput = (EditText) findViewById(R.id.input_complete_et);
		StaticMethod.openKeyboard(etInput);
		setCanceledOnTouchOutside(false);
	}

	public void setViewString(int title, String txtHint,
			final InputCompleteListener listener) {
		// A title id of 0 falls back to the shared tips string.
		if (title == 0)
			tvTitle.setText(R.string.tips);
		else
			tvTitle.setText(title);
		if (!TextUtils.isEmpty(txtHint)) {
			// The two placeholder labels meaning "not filled in" and "not selected" are cleared so
			// they never become the editable value. Any other hint is placed in the field with the
			// cursor at its end, so "Alice" puts the cursor at 5.
			if (TextUtils.equals("未填写", txtHint)
					|| TextUtils.equals("未选择", txtHint))
				txtHint = "";
			etInput.setText(txtHint);
			Selection.setSelection(etInput.getText(), txtHint.length());
		}
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field shows the tips_empty toast and keeps the dialog open for another
				// try.
				if (etInput.getText().toString().isEmpty()) {
					String empty = mContext.getResources().getString(R.string.tips_empty);
					Toast.makeText(mContext,empty, Toast.LENGTH_LONG).show();
				} else {
					if (listener != null)
						listener.inputConplete(etInput.getText().toString());
					dismiss();
				}
			}
		});
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface InputCompleteListener {
		public void inputConplete(String txt);
	}
}
