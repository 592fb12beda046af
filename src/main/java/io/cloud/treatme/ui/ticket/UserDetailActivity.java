/*
 * Shows another user's profile screen. setupUi reads the nickname and portrait URL from the
 * launching intent, which startUserInfo builds, and fills the header. setupData then posts the
 * user id from the same intent to "user/findPersonalInfo", with handler as the reply target. The
 * handler parses the JSON reply into UserJsonBean and fills the ticket counters, then passes the
 * interest list to userInterest and the profile to userProfileMethod, and shows up to three
 * pictures. initView finds every view once, and setupUi calls it before anything writes to them;
 * taps on the portrait or the picture strip go through onPictureShowClick.
 */
package io.cloud.treatme.ui.ticket;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.InterestBean;
import io.cloud.treatme.bean.UserPicUrlsBean;
import io.cloud.treatme.bean.UserProfileBean;
import io.cloud.treatme.bean.json.UserJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.user.detial.StaticInfo;
import io.cloud.treatme.ui.user.photo.PhotoActivity;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserDetailActivity extends BaseActivity implements StaticInfo{

	private ImageView ivGender,ivTitle;
	private TextView tvVocation,tvArea,tvCareer,tvBirthday,tvInterestHob,tvPersonLanguage;
	private TextView tvCompany,tvEduction,tvUserName;
	private ImageView ivPictureOne,ivPictureTwo,ivPictureThree;
	private TextView tvSendTimes,tvSendTotalTimes,tvGetTimes,tvGetTotalTimes;
	/**
	 * Both come from intent extras in setupUi; pictureUrl is used again when the portrait is
	 * tapped.
	 */
	private String name, pictureUrl;
	
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_user_detail);
		// Must run right after setContentView, because findViewById only finds views of the
		// inflated layout and tvUserName is written a few lines below.
		initView();
		
		Intent intent = getIntent();
		name = intent.getStringExtra("nickName");
		pictureUrl = intent.getStringExtra("portraitUrl");
		
		doSetTitle(R.id.user_detail_title_include, getString(R.string.userDetail));
		displayImg(ivTitle, pictureUrl);
		displayImg(ivTitle, pictureUrl, imgCallbackBg);
		// If the nickname extra is missing or blank, the handler later replaces this with the
		// phone number from the reply.
		tvUserName.setText(name);
	}
	@Override
	protected void setupData() {
		CopyOnWriteArrayList<NameValuePair> params=new CopyOnWriteArrayList<NameValuePair>();
        // The profile asked for is the one named by the "user_id" extra put by startUserInfo, not
        // the logged-in user; userInfo.id is handed to doPost as a separate argument.
        params.add(new BasicNameValuePair("id",getIntent().getStringExtra("user_id")));
        NetworkCore.doPost("user/findPersonalInfo", params, handler, 1, userInfo.id);
        
        // Prints the base activity, top activity and activity count of the running tasks to
        // standard output; getRunningTasks(1) asks for at most one task.
        ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        System.out.println(list.size());
        for (ActivityManager.RunningTaskInfo runningTaskInfo : list) {
        	System.out.println(runningTaskInfo.baseActivity);
        	System.out.println(runningTaskInfo.topActivity);
        	System.out.println(runningTaskInfo.numActivities);
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so it runs there and may touch views
	 * directly. A negative msg.what is the network failure case and gets a toast; anything else is
	 * treated as a reply body in msg.obj.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			doLogMsg(msg.obj+"------------");
			if(msg.what < 0){
				doShowToastLong("网络异常，请重试！");
			}else{
				// The token check comes before parsing; when it returns true the reply is dropped
				// without touching any view.
				if(checkTokenTimeout(msg.obj)){ //验证token失败
					return;
				}
				
				UserJsonBean info = JSON.parseObject(msg.obj+"", UserJsonBean.class);
				// Views change only when status is exactly "success" and params is present; any
				// other reply leaves the header from setupUi as it was.
				if(TextUtils.equals("success", info.status) && info.params != null){
					tvSendTimes.setText(String.format("%s", info.params.sentNum+""));
					tvSendTotalTimes.setText(String.format("%s", StaticMethod.getNumber(info.params.sentTotalAmount)+""));
					tvGetTimes.setText(String.format("%s", info.params.getNum+""));
					tvGetTotalTimes.setText(String.format("%s", StaticMethod.getNumber(info.params.getTotalAmount)+""));
					
					if(info.params.userInterestAssos != null){
					   userInterest(info.params.userInterestAssos);
					}
					if(info.params.userProfile != null){
					   	userProfileMethod(info.params.userProfile);
					}
					if (info.params.user != null) {
						// The phone fallback applies only when the name view is empty after
						// trimming, so a nickname passed in the intent always wins.
						if (TextUtils.isEmpty(tvUserName.getText().toString().trim())) {
							tvUserName.setText(StaticMethod.getPhone(info.params.user.cellphone));
						}
					}
					
					ArrayList<UserPicUrlsBean> UserPicUrls = info.params.UserPicUrls;
					if(UserPicUrls != null){
						// One to three pictures change visibility, and more than three show the
						// first three; zero leaves the three views as they were.
						switch (UserPicUrls.size()) {
						case 1:
							displayImg(ivPictureOne, UserPicUrls.get(0).picUrl);
							ivPictureOne.setVisibility(View.VISIBLE);
							ivPictureTwo.setVisibility(View.GONE);
							ivPictureThree.setVisibility(View.GONE);
							break;
						case 2:
							displayImg(ivPictureOne, UserPicUrls.get(0).picUrl);
							displayImg(ivPictureTwo, UserPicUrls.get(1).picUrl);
							ivPictureOne.setVisibility(View.VISIBLE);
							ivPictureTwo.setVisibility(View.VISIBLE);
							ivPictureThree.setVisibility(View.GONE);
							break;
						case 3:
						default:
							displayImg(ivPictureOne, UserPicUrls.get(0).picUrl);
							displayImg(ivPictureTwo, UserPicUrls.get(1).picUrl);
							displayImg(ivPictureThree, UserPicUrls.get(2).picUrl);
							ivPictureOne.setVisibility(View.VISIBLE);
							ivPictureTwo.setVisibility(View.VISIBLE);
							ivPictureThree.setVisibility(View.VISIBLE);
							break;

						case 0:
							break;
						}
					}
				}
			}
		}
	};
	
	/**
	 * Each text field falls back to not_input when its value is null or empty, and each id field
	 * falls back to not_choose when it is 0. A nonzero id becomes a label by taking its position
	 * in an id array from StaticInfo and reading the label array at that position.
	 */
	public void userProfileMethod(UserProfileBean user){//个人信息
		// Only the exact string "Male" selects the man icon; null, "male" or any other value gets
		// the other icon.
		if(TextUtils.equals(user.gender, "Male")){//性别
			ivGender.setBackgroundResource(R.drawable.icon_gender_man);
		}else{
			ivGender.setBackgroundResource(R.drawable.icon_gender_frman);
		}
		
		// The birthday is formatted by getMonthDate, and a null or empty result counts as not
		// entered.
		if(TextUtils.equals(StaticMethod.getMonthDate(user.birthday), "") || TextUtils.equals(StaticMethod.getMonthDate(user.birthday), null)){//出生时间
			tvBirthday.setText(getString(R.string.not_input));
		}else{
			tvBirthday.setText(StaticMethod.getMonthDate(user.birthday));
		} 
		
		if(TextUtils.equals(user.userSignature, null) || TextUtils.equals(user.userSignature, "")){//个人语言
			tvPersonLanguage.setText(getString(R.string.not_input));
		}else{
			tvPersonLanguage.setText(user.userSignature);
		}
		
		if(TextUtils.equals(user.detailAddress, null) || TextUtils.equals(user.detailAddress, "")){//所在地
			tvArea.setText(getString(R.string.not_input));
		}else{
			tvArea.setText(String.format("%s", user.detailAddress));
		}
		
		if(TextUtils.equals(user.company, null) || TextUtils.equals(user.company, "")){//所在公司
			tvCompany.setText(getString(R.string.not_input));
		}else{
			tvCompany.setText(user.company);
		}
		
		//工作经验 
       if(user.qualificationId == 0){
   		 	tvEduction.setText(getString(R.string.not_choose));
       }else{
			tvEduction.setText(educationArray[StaticMethod.getIndexArray(educationId, user.qualificationId)]);
       }
         //行业
		if(user.industryId == 0){
			tvVocation.setText(getString(R.string.not_choose));
		}else{
			tvVocation.setText(vocationArray[StaticMethod.getIndexArray(vocationId, user.industryId)]);
		}
		//职务
		if(user.occupationId == 0){
			tvCareer.setText(getString(R.string.not_choose));
		}else{
			// Occupation labels come from one flat list that getCareerArray builds from the seven
			// child arrays in order, and the id's index in careerId is read from that list. For
			// example, if child 0 held 10 labels, index 12 would be the third label of child 1. If
			// the index is not below the list size, the career view keeps its previous text.
			ArrayList<String> list = getCareerArray();
			int index = StaticMethod.getIndexArray(careerId, user.occupationId);
			if(index < list.size()){
				tvCareer.setText(getCareerArray().get(index));
			}
		}
		
	}
	
	/**
	 * Builds one string of interest labels with ";" between them and none at the end: ids that map
	 * to A, B and C give "A;B;C". An empty list shows not_choose; the handler already skips a null
	 * list.
	 */
	public void userInterest(List<InterestBean> userInterest){
		if (userInterest.size() == 0) {
			tvInterestHob.setText(getString(R.string.not_choose));
		} else {
			String interesting = "";
			for (int i = 0; i < userInterest.size(); i++) {
				
				if(i<userInterest.size()-1){
					interesting += interestArray[StaticMethod.getIndexArray(interestId,
							userInterest.get(i).interestId)]
							+ ";";
				}else{
					interesting += interestArray[StaticMethod.getIndexArray(interestId,
							userInterest.get(i).interestId)];
				}
				
			}
			tvInterestHob.setText(interesting);
		}
	}

	/**
	 * Returns a new list on every call, holding all labels of careerArrayChlid0 through
	 * careerArrayChlid6 in that order.
	 */
	private ArrayList<String> getCareerArray() {
		ArrayList<String> list = new ArrayList<String>();
		addArray(list, careerArrayChlid0);
		addArray(list, careerArrayChlid1);
		addArray(list, careerArrayChlid2);
		addArray(list, careerArrayChlid3);
		addArray(list, careerArrayChlid4);
		addArray(list, careerArrayChlid5);
		addArray(list, careerArrayChlid6);
		return list;
	}
	
	private void addArray(ArrayList<String> list, String[] career){
		for (String str: career) {
			list.add(str);
		}
	}
	
	/**
	 * Tapping the portrait reloads it from pictureUrl with the background callback. Tapping the
	 * picture strip opens PhotoActivity for the user id this screen was opened with; the "" +
	 * concatenation turns a null extra into the text "null".
	 */
	public void onPictureShowClick(View v){
		switch (v.getId()) {
		case R.id.user_image:
			displayImg(ivTitle, pictureUrl, imgCallbackBg);
			break;
		case R.id.imageLinear:
			Intent intent=new Intent(this, PhotoActivity.class);
			intent.putExtra("userId", ""+getIntent().getStringExtra("user_id"));
			startActivity(intent);
			break;
		}
	}
	
	public void initView(){
		ivTitle = (ImageView)findViewById(R.id.user_image);//顶部用户头像
		ivGender = (ImageView)findViewById(R.id.user_gender_show);//用户性别
		ivPictureOne = (ImageView)findViewById(R.id.user_image_one);//背景图1
		ivPictureTwo = (ImageView)findViewById(R.id.user_image_two);//背景图2
		ivPictureThree = (ImageView)findViewById(R.id.user_image_three);//背景图3
		tvUserName = (TextView)findViewById(R.id.user_name);
		tvBirthday = (TextView)findViewById(R.id.birthday_time);//个人生日
		tvArea = (TextView)findViewById(R.id.area_show);//所在地
		tvPersonLanguage = (TextView)findViewById(R.id.person_language);//个性签名
		tvInterestHob = (TextView)findViewById(R.id.interest_hob);
		tvVocation = (TextView)findViewById(R.id.vocation_show);//行业
		tvCareer = (TextView)findViewById(R.id.career_show);//职务
		tvEduction = (TextView)findViewById(R.id.education_show);//工作经验
		tvCompany = (TextView)findViewById(R.id.company_show);//公司名字
		
		tvSendTimes = (TextView)findViewById(R.id.user_detail_ticket_num_send);
		tvSendTotalTimes = (TextView)findViewById(R.id.user_detail_ticket_total_num_send);
		tvGetTimes = (TextView)findViewById(R.id.user_detail_ticket_num_get);
		tvGetTotalTimes = (TextView)findViewById(R.id.user_detail_ticket_total_num_get);
	}
	/**
	 * Entry point for other screens: puts the three extras that setupUi and setupData read.
	 * Concatenating with "" stores a null userId as the string "null".
	 */
	public static void startUserInfo(Context mContext, String userId, String nickName, String pictureUrl) {
		Intent intent = new Intent(mContext, UserDetailActivity.class);
		intent.putExtra("user_id", ""+userId);
		intent.putExtra("nickName", nickName);
		intent.putExtra("portraitUrl", pictureUrl);
		mContext.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

}
