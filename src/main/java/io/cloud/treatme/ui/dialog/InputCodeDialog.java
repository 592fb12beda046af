/*
 * Collects a six-digit password across six single-character fields and passes the joined string to
 * a listener on confirm. The constructor shows the dialog, so onCreate binds the fields, wires the
 * buttons and starts the focus chain. setResoultListner is called after that, to show the amount
 * and balance and to register the listener. A shared TextWatcher and the currentIndex counter move
 * focus forward one field per edit until the last field, then close the keyboard.
 */
package io.cloud.treatme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.cloud.treatme.R;
import io.cloud.treatme.utils.StaticMethod;

public class InputCodeDialog extends Dialog {

	private EditText et1, et2, et3, et4, et5, et6;
	private TextView tvConfirm, tvCancle, tvValue, tvSuperValue;
	/**
	 * Position of the field holding focus, from 1 to 6; the watcher reads it to decide which field
	 * comes next.
	 */
	private byte currentIndex = 1;
	private ResoultListener resoult;
	private Context context;

	public InputCodeDialog(Context context, int theme) {
		super(context, R.style.dialog_all_style);
		this.context = context;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_input_code);
		et1 = (EditText) findViewById(R.id.input_pwd_1_et);
		et2 = (EditText) findViewById(R.id.input_pwd_2_et);
		et3 = (EditText) findViewById(R.id.input_pwd_3_et);
		et4 = (EditText) findViewById(R.id.input_pwd_4_et);
		et5 = (EditText) findViewById(R.id.input_pwd_5_et);
		et6 = (EditText) findViewById(R.id.input_pwd_6_et);
		tvConfirm = (TextView) findViewById(R.id.input_pwd_confirm_tv);
		tvCancle = (TextView) findViewById(R.id.input_pwd_cancle_tv);
		tvValue = (TextView) findViewById(R.id.input_value_tv);
		tvSuperValue = (TextView) findViewById(R.id.input_super_gold_tv);

		setCancelable(true);
		setCanceledOnTouchOutside(false);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the check, so an empty entry shows the "password cannot
				// be empty" toast with the dialog already gone. resoult is used without a null
				// check, so setResoultListner must have run first.
				dismiss();
				String pwd = et1.getText().toString() + et2.getText().toString()
						+ et3.getText().toString() + et4.getText().toString()
						+ et5.getText().toString() + et6.getText().toString();
				if (TextUtils.isEmpty(pwd))
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
				else
					resoult.getPwd(pwd);
			}
		});
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setupView();
	}

	private void setupView() {
		StaticMethod.openKeyboard(et1);
		// Resets the chain so that the first edit in et1 moves focus to et2.
		currentIndex = 1;
		et1.addTextChangedListener(watcher);
	}

	public void setResoultListner(ResoultListener res, double value,
			double superValue) {
		// Shows value as the amount to pay and superValue as the remaining balance, both formatted
		// by StaticMethod.getNumber with a yuan sign.
		tvValue.setText("¥" + StaticMethod.getNumber(value));
		tvSuperValue.setText("余额(剩余¥" + StaticMethod.getNumber(superValue) + ")");
		resoult = res;
	}
	
	public interface ResoultListener {
		void getPwd(String pwd);
	}

	// Moves focus to the next digit field after each input, closing the keyboard after the last one
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The same watcher stays attached to every field it has passed, so a later edit in any
			// earlier field still advances by currentIndex rather than by which field changed. At
			// 6 the counter stops, and each further edit just closes the keyboard.
			switch (currentIndex) {
			case 1:
				et2.requestFocus();
				et2.addTextChangedListener(watcher);
				currentIndex++;
				break;
			case 2:
				et3.requestFocus();
				et3.addTextChangedListener(watcher);
				currentIndex++;
				break;
			case 3:
				et4.requestFocus();
				et4.addTextChangedListener(watcher);
				currentIndex++;
				break;
			case 4:
				et5.requestFocus();
				et5.addTextChangedListener(watcher);
				currentIndex++;
				break;
			case 5:
				et6.requestFocus();
				et6.addTextChangedListener(watcher);
				currentIndex++;
				break;
			case 6:
				StaticMethod.closeKeyboard(context, et6);
				break;
			}
		}
	};

}
