/*
 * Lets the user pick up to five interests and save them. setupData turns the interest ids from the
 * "page_type" extra into labels in selectList, and InterestAdapter lays interestArray out four
 * labels per row, each label's listener toggling it in selectList and coloring it.
 * onclickInterestConfirm posts the chosen ids to "user/perfectPersonalInfo". On a success reply,
 * the handler rewrites InputUserInfoActivity.listInterest with those ids and shows a dialog whose
 * button closes the screen. selectList holds labels, not ids, so each step that talks to the
 * server maps back through interestArray and interestId.
 */
package io.cloud.treatme.ui.user.detial;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.json.BaseJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InputInterestActivity extends BaseActivity implements StaticInfo{
	private ListView flowlayout;
	/**
	 * Labels of the chosen interests in the order they were picked; created in setupData, so it is
	 * null until then.
	 */
	private ArrayList<String> selectList = null;
	private ProgressNetowrk progress =  null;
	/**
	 * Only a positive msg.what counts as a reply; zero or negative shows the network error
	 * message. The progress view is dismissed first so it closes on every outcome.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(progress != null)progress.dismiss();
			if(msg.what > 0){
				if(checkTokenTimeout(msg.obj)){
					return;
				}
				
				BaseJsonBean base = JSON.parseObject(msg.obj+"", BaseJsonBean.class);
				if(base != null){
					if(TextUtils.equals(base.status, "success")){
						final MessageDialog dialog = new MessageDialog(mContext, 0);
						dialog.setViewInfoString(0, R.string.modify_success, 0, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								InputInterestActivity.this.finish();
							}
						});
						
						// The shared list is cleared before refilling, so it ends up holding
						// exactly the confirmed selection, turned back from labels into ids in
						// selection order.
						InputUserInfoActivity.listInterest.clear();
						for (String str : selectList) {
							int id = interestId[StaticMethod.getIndexArray(interestArray, str)];
							InputUserInfoActivity.listInterest.add(id);
						}
						
					}else{
						doShowMesage(base.msg, isActivityRunning);
					}
				}
			}else{
				doShowMesage("网络异常，请重试！", isActivityRunning);
			}
		};
	}; 
	
	/**
	 * Set true in onResume and false in onPause, and passed along with each message the handler
	 * shows.
	 */
	private boolean isActivityRunning = true;
	
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_input_interest);
		flowlayout = (ListView)findViewById(R.id.input_interest_flowlayout);
	}

	@Override
	protected void setupData() {
		selectList = new ArrayList<String>();
		ArrayList<Integer> array = getIntent().getIntegerArrayListExtra("page_type");
		if(array != null){
			for (Integer i : array) {
				// Each passed id is looked up in interestId, and the label at the same position in
				// interestArray is stored.
				selectList.add(interestArray[StaticMethod.getIndexArray(interestId, i)]);
			}
		}
		doLogMsg("已有兴趣爱好:" + selectList);
		flowlayout.setAdapter(new InterestAdapter());
		flowlayout.setSelected(true);
	}
	
	private View.OnClickListener onclickItem(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = ((TextView)v).getText().toString();
				// A selected label is removed and turned gray; an unselected one is added and
				// turned yellow. A sixth pick is refused with a toast and leaves selectList
				// unchanged.
				if(selectList.indexOf(str) != -1){
				   v.setBackgroundResource(R.drawable.round_gray_btn);
				   selectList.remove(str);
				}else{
					if(selectList.size() >= 5){doShowToastLong(R.string.interest_not_mor);return;}
					selectList.add(str);
					v.setBackgroundResource(R.drawable.round_yello_btn);
				}
			}
		};
	}
	
	public void onclickInterestConfirm(View v){
		//请求网络
		if(!selectList.isEmpty()){
			CopyOnWriteArrayList<NameValuePair> params=new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("interestIds", getInterestIdStr()));
			params.add(new BasicNameValuePair("id", ""+userInfo.id));
	        NetworkCore.doPost("user/perfectPersonalInfo", params, handler, 1, userInfo.id);
	        // The progress view is created after the post. The reply is delivered through the main
	        // looper, so it cannot be handled before this click method returns and progress is
	        // set.
	        progress = new ProgressNetowrk(mContext, 0);
		}else{
			doShowMesage("你没有选择任何兴趣爱好!");
		}
	}
	
	/**
	 * Appends each selected id followed by a comma, then deletes the final comma: labels with ids
	 * 3 and 7 give "3,7". An empty selectList would make deleteCharAt fail at index -1, so callers
	 * must check first.
	 */
	private String getInterestIdStr(){
		StringBuilder sb = new StringBuilder();
		for (String str : selectList) {
			int id = StaticMethod.getIndexArray(interestArray, str);
			sb.append(interestId[id]);
			sb.append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		doLogMsg("兴趣id:" + sb.toString());
		return sb.toString();
	}
	
	public void onclickInterestBack(View v){
			finish();
	}
	
	public static void startInputActivity(Context mContext, ArrayList<Integer> array){
		Intent i = new Intent(mContext, InputInterestActivity.class);
		i.putIntegerArrayListExtra("page_type",  array);
		mContext.startActivity(i);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isActivityRunning = true;
	}
	
	private class InterestAdapter extends BaseAdapter {

		private LinearLayout.LayoutParams params;
		
		public InterestAdapter() {
			// The square's side is the screen width divided by 7.5, with margins scaled by
			// density: on a screen 1080 pixels wide the side is 144 pixels.
			int btnWidth = (int) (screenWidth / 7.5f);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(btnWidth, btnWidth);
			par.leftMargin = (int) (4 * screenDensity);
			par.rightMargin = (int) (4 * screenDensity);
			par.topMargin = (int) (8 * screenDensity);
			params = par;
		}
		
		@Override
		public int getCount() {
			// One row per four labels, by integer division: 20 labels give 5 rows.
			return interestArray.length / 4;
		}

		@Override
		public Object getItem(int position) {
			return interestArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_linear_txt, null);
			TextView tv1 = (TextView) view.findViewById(R.id.item_linear_txt_tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.item_linear_txt_tv2);
			TextView tv3 = (TextView) view.findViewById(R.id.item_linear_txt_tv3);
			TextView tv4 = (TextView) view.findViewById(R.id.item_linear_txt_tv4);

			// The bounds checks keep a row from reading past the end of interestArray; a slot
			// without a label keeps the layout's text.
			if ((position * 4 + 0) < interestArray.length) {
				tv1.setText(interestArray[position * 4 + 0]);
			}
			if ((position * 4 + 1) < interestArray.length) {
				tv2.setText(interestArray[position * 4 + 1]);
			}
			if ((position * 4 + 2) < interestArray.length) {
				tv3.setText(interestArray[position * 4 + 2]);
			}
			if ((position * 4 + 3) < interestArray.length) {
				tv4.setText(interestArray[position * 4 + 3]);
			}

			// Every slot gets a new toggle listener, and checkView marks the labels already
			// selected in yellow. Because the row is inflated anew each time, unselected labels
			// show the layout's default background.
			tv1.setOnClickListener(onclickItem());
	    	tv2.setOnClickListener(onclickItem());
	    	tv3.setOnClickListener(onclickItem());
	    	tv4.setOnClickListener(onclickItem());
	    	
	    	checkView(tv1);
	    	checkView(tv2);
	    	checkView(tv3);
	    	checkView(tv4);
			return view;
		}
	}
	
	/**
	 * Matches by label text, so it must run after setText has filled the slot.
	 */
	public void checkView(TextView tv){
		String str = tv.getText().toString();
		if(selectList.indexOf(str) != -1){
		   tv.setBackgroundResource(R.drawable.round_yello_btn);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isActivityRunning = false;
	}
}
