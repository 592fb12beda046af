/*
 * Shows one merchant's detail page. The MerchantBean passed in the intent supplies the title and
 * the id, and a merchant detail request fills in scores, address, sales, opening hours and the
 * wifi and parking icons when its reply reaches the handler. From the page the user can share the
 * merchant, start navigation to its coordinates, pick a number to call from a bottom dialog, or
 * open the discount rules page. The intent must be read before the title is set and before the
 * request is sent, since both use merchantBeanShow.
 */
package io.cloud.treatme.ui.business;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.navi.model.NaviLatLng;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.MerchantBean;
import io.cloud.treatme.bean.ShareParmas;
import io.cloud.treatme.bean.json.BusinessDetailJsonBean;
import io.cloud.treatme.platform.SharePlatform;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.view.ShowWebviewActivity;
import io.cloud.treatme.utils.NetworkCore;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BusinessInfoActivity extends BaseActivity implements  NetworkProperties{
    //===========商家图片,数据
    private ImageView ivImgTitle, ivWifi, ivParking;

    private TextView tvShopName, tvAvgMoney, tvLocal, tvLocalDetail, tvTasteMark, tvSurroundMark, tvServeMark, tvLocalPositon, tvSaleMain, tvSaleTime;
    private RatingBar ratingBar;
    //===========电话号码弹窗
    private String[] telephoneString;
    private Dialog dialog;
    public static String[] list;
    public MerchantBean merchantBeanShow;

    /**
     * Created as a field, so it is bound to the thread that builds the activity. A negative what
     * is treated as a network failure; otherwise the reply text is first checked for an expired
     * token, in which case nothing is shown, and then parsed as BusinessDetailJsonBean.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            doLogMsg("商家信息" + msg.obj);
            if(msg.what < 0){
                doShowToast("网络异常，请重试！");
            }
            else if(!TextUtils.isEmpty("" + msg.obj)){
                if(checkTokenTimeout(msg.obj)){
                    return;
                }
                BusinessDetailJsonBean detail = JSON.parseObject("" + msg.obj, BusinessDetailJsonBean.class);
                // Views are updated only for a "success" status with params present; any other
                // reply leaves the layout's own text in place.
                if(TextUtils.equals(detail.status, "success") && detail.params != null){
                    tvTasteMark.setText(String.format("%s", detail.params.flavor));//口味
                    tvSurroundMark.setText(String.format("%s", detail.params.environment));//环境
                    tvServeMark.setText(String.format("%s", detail.params.service));//服务

                    // tvAvgMoney receives consumeCount.
                    tvAvgMoney.setText(String.format("%s", detail.params.consumeCount));//消费量

                    ratingBar.setRating(detail.params.score);
                    // Merchant fields are applied only when the reply includes a merchant; the
                    // title image keeps its previous content when the reply has no portrait URL.
                    if(detail.params.merchant != null){
                        MerchantBean merchantBean = detail.params.merchant;
                        if(!TextUtils.isEmpty(merchantBean.portraitUrl)){
                            BaseActivity.displayImg(ivImgTitle, merchantBean.portraitUrl);
                        }
                        tvShopName.setText(merchantBean.name);
                        tvLocal.setText(merchantBean.area);
                        tvLocalDetail.setText(merchantBean.businessCenter);
                        tvLocalPositon.setText(merchantBean.detailAddress);
                        tvSaleMain.setText(merchantBean.hotProduct);
                        tvSaleTime.setText(merchantBean.openTime);
                        // Any non-zero flag shows the icon and only 0 hides it; GONE also frees
                        // the icon's space in the layout.
                        if(merchantBean.haveWifi == 0){
                            ivWifi.setVisibility(View.GONE);
                        }
                        else{
                            ivWifi.setVisibility(View.VISIBLE);
                        }
                        if(merchantBean.haveParking == 0){
                            ivParking.setVisibility(View.GONE);
                        }
                        else{
                            ivParking.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void setupUi() {
        // The intent is read before anything else here because the title below reads
        // merchantBeanShow.name.
        getIntentDataMy();
        setContentView(R.layout.activity_business_info);
        init();
        if(!TextUtils.isEmpty(merchantBeanShow.name)){
            doSetTitle(R.id.business_info_title_include, merchantBeanShow.name);
        }
        else{
            doSetTitle(R.id.business_info_title_include, "商家详情");
        }
    }

    @Override
    protected void setupData() {
        netWork(1);
    }

    public void init(){
        //图片初始化
        ivImgTitle = (ImageView) findViewById(R.id.business_img_title);
        ivWifi = (ImageView) findViewById(R.id.business_info_wifi_iv);
        ivParking = (ImageView) findViewById(R.id.business_info_parking_iv);
        //数据初始化
        tvShopName = (TextView) findViewById(R.id.business_shop_name);
        tvAvgMoney = (TextView) findViewById(R.id.business_avg_money);
        tvLocal = (TextView) findViewById(R.id.business_local);
        tvLocalDetail = (TextView) findViewById(R.id.business_local_detail);
        tvTasteMark = (TextView) findViewById(R.id.business_taste_mark);
        tvSurroundMark = (TextView) findViewById(R.id.business_surround_mark);
        tvServeMark = (TextView) findViewById(R.id.business_serve_mark);
        tvLocalPositon = (TextView) findViewById(R.id.business_lacal_position);
        TextView tvPrivilegeInfo = (TextView) findViewById(R.id.business_privilege_info);
        tvSaleMain = (TextView) findViewById(R.id.business_sale_main);
        tvSaleTime = (TextView) findViewById(R.id.business_sale_time);
        ratingBar = (RatingBar) findViewById(R.id.business_rating_star);

        // Colours the single character at index 12 of the testShow string red; the string must be
        // at least 13 characters long or setSpan throws.
        SpannableString spannableString = new SpannableString(getString(R.string.testShow));
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 12, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPrivilegeInfo.setText(spannableString);
    }
    public void netWork(int flag){
        CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<>();
        // The merchant id is the only parameter, and the reply is delivered to handler.
        params.add(new BasicNameValuePair("merchantId", "" + merchantBeanShow.id));
        NetworkCore.doPost("merchant/getMerchantDetail", params, handler, flag, userInfo.id);
    }

    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.business_share:
                ShareParmas shareParmas = new ShareParmas();
                shareParmas.merchantId = merchantBeanShow.id;
                // The reference is never read, so the unused warning is suppressed.
                @SuppressWarnings("unused")
                SharePlatform sharePlatform = new SharePlatform(BusinessInfoActivity.this, null, 5, userInfo.id, shareParmas);
                break;
            case R.id.business_info_navigation_layout:
                // NaviLatLng takes latitude then longitude, so zoneY is passed as latitude and
                // zoneX as longitude.
                BusinessNaviActivity.startActivity(this, new NaviLatLng(merchantBeanShow.zoneY, merchantBeanShow.zoneX), merchantBeanShow.name);
                break;
            case R.id.business_telephone_layout:
                showTeleDialog();
                break;
            case R.id.business_privilege_show_detail://优惠详情
                ShowWebviewActivity.startWebViewActivity(this, Base_IP + "app/mobile/discountRules.html", "折扣详情");
                break;
            default:
                break;
        }
    }
    public void showTeleDialog() {
        // A new dialog is built on each call and stored in the field so onDestroy can dismiss it.
        dialog = new Dialog(this, R.style.my_dialog_show);
        View view = LayoutInflater.from(this).inflate(R.layout.view_bottom_dialog, null);
        LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.bottom_dialog_cancel);
        ListView listNum = (ListView) view.findViewById(R.id.cell_list);

        // Several numbers can share one field, separated by "/". An entry of exactly 8 characters
        // is shown with "0755-" in front. Example: "12345678/13800000000" shows "呼叫：0755-12345678"
        // and "呼叫：13800000000". telephoneString is kept as a field so the click handler can index
        // it in the same order as teleShow. A merchant with no number lists none.
        telephoneString = TextUtils.isEmpty(merchantBeanShow.telphone) ? new String[0] : merchantBeanShow.telphone.split("/");
        String[] teleShow = new String[telephoneString.length];
        for(int i = 0; i < telephoneString.length; i++){
            if(telephoneString[i].length() == 8){
                teleShow[i] = "呼叫：0755-" + telephoneString[i];
            }
            else{
                teleShow[i] = "呼叫：" + telephoneString[i];
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(BusinessInfoActivity.this, R.layout.view_tele_list, R.id.tele_textView, teleShow);
        listNum.setAdapter(adapter);
        listNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The raw entry is dialled without the prefix added for display, so "12345678"
                // calls tel:12345678. ACTION_CALL places the call directly instead of opening the
                // dialer; any exception from startActivity is printed and the dialog stays open.
                Intent intentPhone = new Intent("android.intent.action.CALL", Uri.parse("tel:" + telephoneString[position]));
                try {
                    startActivity(intentPhone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Anchoring the window at the bottom with full width and content height makes the dialog
        // sit along the bottom edge; these settings are applied before show.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void getIntentDataMy(){
        // Also splits bannerUrl on commas into the static list: "a.jpg,b.jpg" gives two entries
        // and an empty value gives none. When no merchant extra is present, list keeps whatever an
        // earlier instance stored, and merchantBeanShow stays null.
        merchantBeanShow = (MerchantBean) getIntent().getSerializableExtra("merchantBean");
        if(merchantBeanShow != null) {
            String bur_url = merchantBeanShow.bannerUrl;
            if(!TextUtils.isEmpty(bur_url)) {
                list = bur_url.split(",");
            }
            else{
                list = new String[0];
            }
        }
    }

    //进入该页面静态调用
    public static void startBusinessActivity(Context context, MerchantBean bean){
        // The bean goes in under "merchantBean", the key getIntentDataMy reads back with
        // getSerializableExtra.
        Intent intent = new Intent(context, BusinessInfoActivity.class);
        intent.putExtra("merchantBean", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog keeps its window from outliving the activity; the
        // field is cleared only in that case.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
    }

}
