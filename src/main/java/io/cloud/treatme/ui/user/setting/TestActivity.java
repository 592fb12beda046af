/*
 * Shows the activity_test layout, with no title and nothing loaded in setupData.
 */
package io.cloud.treatme.ui.user.setting;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;

public class TestActivity extends BaseActivity {

	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_test);
	}

	@Override
	protected void setupData() {
	}

}
