/*
 * Supplies a spinner with two fixed labels whose positions 0 and 1 are the type codes, using the
 * platform's simple item and dropdown layouts.
 */
package io.cloud.treatme.ui.data;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 券管理的类型选择：0救助券，1金币
 */
public class SpinnerItemAdapter extends ArrayAdapter<String> {

	public SpinnerItemAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item, new String[] { "救助券", "金币" });
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
