/*
 * Shows the outcome of a WeChat payment and reports it to the server, then opens the matching
 * result screen. The static fields hold the order context; nothing in this class assigns them, so
 * callers set them before starting the payment. onCreate or onNewIntent hand the intent to the
 * SDK, onResp posts the payment status, and handlerGold parses the server reply. The reply either
 * closes this screen and the previous page and then starts PayResoultActivity or
 * BusinessPayResoult, or shows a dialog with the server's message.
 */
package io.cloud.treatme.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TicketInfo;
import io.cloud.treatme.bean.json.ConsumeResoultJsonBean;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.business.BusinessPayResoult;
import io.cloud.treatme.ui.business.ScanCodeActivity;
import io.cloud.treatme.ui.dialog.MessageDialog;
import io.cloud.treatme.ui.ticket.PayResoultActivity;
import io.cloud.treatme.ui.ticket.TicketSelectActivity;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.utils.LogUtils;
import io.cloud.treatme.utils.NetworkCore;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,NetworkProperties {
	
    private IWXAPI api=null;
    private ProgressNetowrk progress=null;
    private TextView tv,tvConfirm;
    
    public static String businessCode;
    
    /**
     * When set, it is marked paid on ERR_OK and passed on to PayResoultActivity.
     */
    public static TicketInfo ticketInfo=null;
    /**
     * Chooses the ticket endpoint; when false, the consume endpoint is used and merchantCode is
     * added.
     */
    public static boolean isPayTicket=true;
    
    public static String userId=null;
    public static String wechat_app_id=null;
    public static String orderNum=null;
    public static String sellerId=null; 
    public static String totalFee=null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxshare_resoult);
		tv = (TextView) findViewById(R.id.dialog_share_message_tv);
		tvConfirm=(TextView)findViewById(R.id.dialog_share_confirm_tv);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
		// Uses the static app id, which must be set before this activity starts.
		api = WXAPIFactory.createWXAPI(this, wechat_app_id);
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance replaces its intent and handles the new payment result, not the old
		// one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.logPay("微信回调结果:"+resp.getType()+","+resp.errCode+resp.transaction);
		
		switch (resp.errCode) {
		// ERR_OK has no break: after marking success it falls into default, so the server is told
		// too.
		case BaseResp.ErrCode.ERR_OK:
			tv.setText("支付成功!");
			
			if (ticketInfo!=null) {
				ticketInfo.isPaySuccess=true;
			}
			
		// Also runs for codes without their own case, such as auth denied; for example, errCode 0
		// posts resultStatus "0".
		default:
			   CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			    
			    	params.add(new BasicNameValuePair("payType","wxpay"));
			     	params.add(new BasicNameValuePair("orderNum",orderNum));
			     	params.add(new BasicNameValuePair("sellerId",sellerId));
			     	params.add(new BasicNameValuePair("totalFee",totalFee));
			     	params.add(new BasicNameValuePair("resultStatus",resp.errCode+""));
			     	 // If userId is null or not numeric, the exception is logged and 0 is posted
			     	 // as the user id.
			     	 long userIdLong=0;
			        	try{
			        		userIdLong=Long.parseLong(userId);
			        	}catch(NumberFormatException exception){
			        		exception.printStackTrace();
			        	}
			     	
			     		if (isPayTicket) {//是否点券消费
			     			NetworkCore.doPost("pay/reliefByThirdCallback", params, handlerGold, 1,userIdLong);
						}else{
							params.add(new BasicNameValuePair("merchantCode",businessCode));
							NetworkCore.doPost("pay/consumeByThirdCallback", params, handlerGold, 1,userIdLong);
						}
				    
				    // The progress dialog is created after the post is issued; handlerGold checks
				    // it for null before dismissing.
				    progress=new ProgressNetowrk(this, 0);
				    break;
				
		// On cancel the screen closes and nothing is reported to the server.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			
			finish();
			
			break;
			
		case BaseResp.ErrCode.ERR_COMM:
			tv.setText("支付失败!");
			
			break;

		}
		

	}
	
	private Handler handlerGold=new Handler(){
		
		public void handleMessage(Message msg) {
			
			LogUtils.logPay("微信支付回调"+msg.obj);
			
			if (progress!=null) {
				progress.dismiss();
			}
			
			// A negative what means the request failed, and the user is asked to retry.
			if (msg.what<0) {
				Toast.makeText(WXPayEntryActivity.this,"网络异常，请重试！", Toast.LENGTH_LONG).show();
			}else {
				ConsumeResoultJsonBean accBean=JSON.parseObject(msg.obj+"", ConsumeResoultJsonBean.class);
				if (accBean!=null) {
					if (TextUtils.equals(accBean.status, "success")) {
						
						finish();
						
						// The order's status becomes the payStatus when an order is returned; a
						// ticket payment with no order is recorded as "TRADE_SUCCESS".
						if (accBean.params.order!=null) {
							accBean.params.consumeDetail.payStatus=accBean.params.order.orderStatus;
						} else {//点券
							accBean.params.consumeDetail.payStatus="TRADE_SUCCESS";
						}
						
						if (isPayTicket) {
							TicketSelectActivity.selfFinish();
							PayResoultActivity.startActivityResoult(WXPayEntryActivity.this, ticketInfo);
						} else {
							ScanCodeActivity.selfFinish();//关闭上一个页面
							BusinessPayResoult.startActivityResoult(WXPayEntryActivity.this, accBean.params.consumeDetail);
						}
						
					}else{
						
						new MessageDialog(WXPayEntryActivity.this,0).setViewInfoString(0, accBean.msg, 0, null);
					}
				}
			}
		};
	};
	
	
}
