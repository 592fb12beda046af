/*
 * Shows a guide image while asking the server how many tickets a new registration is given, stored
 * in count by the handler. A tap on the image reads count: with no positive amount it moves on at
 * once; otherwise it shows the amount over a second image and moves on 2.5 seconds later. nextStep
 * sends the user to login or to MainActivity and closes this screen.
 */
package io.cloud.treatme.ui.wellcome;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.json.FindTicketCountJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.main.MainActivity;
import io.cloud.treatme.ui.user.register.LoginActivity;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

/**
 * 引导页
 */
public class DemoPageActivity extends BaseActivity {

	private TextView tvValue;
	private ImageView ivDemo;
	/**
	 * Starts at -1 so a tap before the server reply arrives, or after an unusable reply, counts as
	 * no grant and goes straight to nextStep.
	 */
	private float	count = -1;
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_demo_page);
		tvValue = (TextView) findViewById(R.id.demo_page_tv);
		ivDemo = (ImageView) findViewById(R.id.demo_page_iv);
		ivDemo.setBackgroundResource(R.drawable.img_guide_1);
		ivDemo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( count <=0 ){
					// 无赠送代币
					nextStep();
				}else {
					tvValue.setVisibility(View.VISIBLE);
					tvValue.setText(String.format("%s%s%s",
							getString(R.string.welcomePageOne),
							""+ StaticMethod.getNumber(count),
							getString(R.string.welcomePageTwo)));
					ivDemo.setBackgroundResource(R.drawable.img_guide_2);
					// Stops further taps during the 2500 ms wait, so only the delayed message
					// below calls nextStep.
					ivDemo.setClickable(false);
					new Handler(){
						@Override
						public void handleMessage(Message msg) {
							nextStep();
						}
					}.sendEmptyMessageDelayed(0,2500);
				}
			}
		});
		NetworkCore.doPost("sysParam/findRegistTicketAmount",null,handler,1,0);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doLogMsg(""+msg.obj);
			// Only a non-negative what is parsed; anything else leaves count unchanged.
			if (msg.what >= 0) {
				FindTicketCountJsonBean count_bean = JSON.parseObject(""+msg.obj, FindTicketCountJsonBean.class);
				if( count_bean != null){
					if( TextUtils.equals(count_bean.status, "success") && count_bean.params != null){
						count = count_bean.params.ticketAmount;
					}
				}
			}
		}
	};
	private void nextStep(){
		// With no saved user the login screen opens with the isDemo flag and MainActivity.isShow
		// is set true; a saved user goes straight to MainActivity with isShow false.
		if( userInfo == null){
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("isDemo",true);
			startActivity(intent);
			MainActivity.isShow = true;
		}else{
			doStartOter(MainActivity.class);
			MainActivity.isShow = false;
		}
		// Closing this screen keeps Back from returning to the guide.
		finish();
	}
	@Override
	protected void setupData() {

	}

}
