// Stand-in for ZXing's barcode scanner CaptureActivity (a camera, which cannot be had here): it
// returns at once the code given by the system property treatme.scan as SCAN_RESULT (format
// QR_CODE), and cancels when that property is unset.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = System.getProperty("treatme.scan");
		if (code != null) {
			Intent result = new Intent();
			result.putExtra("SCAN_RESULT", code);
			result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
