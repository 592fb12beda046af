/*
 * Empty setupUi and setupData overrides: this activity sets no layout and loads no data itself.
 */
package io.cloud.treatme.ui.user.detial;

import io.cloud.treatme.ui.BaseActivity;

public class GolldDetialActivity extends BaseActivity {
   @Override
	protected void setupUi() {
	}
   
   @Override
   protected void setupData() {
	}
}
