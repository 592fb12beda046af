/*
 * Two-field text entry dialog that only reports back when both fields are non-empty. The
 * constructor shows it, so onCreate has bound the fields and opened the keyboard on etInputSex
 * before setViewString prefills them and wires confirm and cancel. The theme argument is not used.
 */
package io.cloud.treatme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.cloud.treatme.R;
import io.cloud.treatme.utils.StaticMethod;

public class InputTowTxtDialog extends Dialog {

	private Context mContext;
	private TextView tvCancle, tvConfirm;
	private EditText etInputSex, etInputName;

	public InputTowTxtDialog(Context context, int theme) {
		super(context, R.style.dialog_all_style);
		mContext = context;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view_input_tow);
		tvCancle = (TextView) findViewById(R.id.input_two_cancle_et);
		tvConfirm = (TextView) findViewById(R.id.input_two_confirm_et);
		etInputSex = (EditText) findViewById(R.id.input_two_sex_et);
		etInputName = (EditText) findViewById(R.id.input_two_name_et);
		StaticMethod.openKeyboard(etInputSex);
		setCanceledOnTouchOutside(false);
	}

	public void setViewString(String firstName, String lastName,
			final InputTwoCompleteListener listener) {
		// Null or empty values leave the field unchanged, so the layout's own content stays.
		if (!TextUtils.isEmpty(firstName))
			etInputSex.setText(firstName);
		if (!TextUtils.isEmpty(lastName))
			etInputName.setText(lastName);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If either field is empty, a toast with tips_empty appears and the dialog stays
				// open. Otherwise the listener, when given, gets etInputSex's text as firstName
				// and etInputName's text as lastName before the dialog closes.
				if (etInputSex.getText().toString().isEmpty()
						|| etInputName.getText().toString().isEmpty()) {
					String empty = mContext.getResources().getString(R.string.tips_empty);
					Toast.makeText(mContext,empty, Toast.LENGTH_LONG).show();
				} else {
					if (listener != null)
						listener.inputConplete(
								etInputSex.getText().toString(),
								etInputName.getText().toString());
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

	public interface InputTwoCompleteListener {
		public void inputConplete(String firstName, String lastName);
	}
}
