/*
 * Shows a bottom-sheet dialog for choosing how to pay. It has a gold-balance checkbox toggled on
 * its own and two radio-style options, where picking one clears the other. Each option reacts to
 * taps on both its row and its icon, and each pair runs the same logic. setViewSring fills in the
 * amount and remaining balance and registers the listener. The confirm button hands the three
 * current flags to that listener without closing the dialog.
 */
package io.cloud.treatme.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.Appclass;
import io.cloud.treatme.utils.StaticMethod;

/**
 * 支付选择的view
 */
public class PaySelectView extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView ivClosed, ivCheckGold, ivRadioAlipy, ivRadioWechat;
    private LinearLayout linearGold, linearAlipy, linearWechat;
    private TextView tvValue, tvSuperGold;
    private Button btnConfirm;
    /**
     * Starting state: first payment option selected, the other not, gold unchecked. onCreate does
     * not push these flags to the icons, so the first images shown come from the layout.
     */
    private boolean isCheckGold = false, isSelectAlipy = true, isSelectWechat = false;

    public PaySelectView(Context context, int theme) {
        super(context, R.style.dialog_white);
        mContext = context;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchored bottom-left at offset 0,0 with full screen width, the dialog fills the bottom
        // of the screen. Its height is screenHeight / 1.8, which is 1066 px on a 1920 px screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        lp.x = 0;  // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = Appclass.screenWidth; // 宽度
        lp.height = (int) (Appclass.screenHeight / 1.8f);  // 高度
        lp.alpha = 1.0f; // 透明度
        dialogWindow.setAttributes(lp);
        // show() runs onCreate, so the views are bound by the time the constructor returns and
        // setViewSring can be called straight after.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_pay_select);

        ivClosed = (ImageView) findViewById(R.id.pay_select_closed);
        ivCheckGold = (ImageView) findViewById(R.id.pay_select_gold_check_iv);
        ivRadioAlipy = (ImageView) findViewById(R.id.pay_select_alipy_check_iv);
        ivRadioWechat = (ImageView) findViewById(R.id.pay_select_wechat_check_iv);

        linearGold = (LinearLayout) findViewById(R.id.pay_select_gold_linear);
        linearAlipy = (LinearLayout) findViewById(R.id.pay_select_alipy_linear);
        linearWechat = (LinearLayout) findViewById(R.id.pay_select_wechat_linear);

        tvValue = (TextView) findViewById(R.id.pay_select_value_tv);
        tvSuperGold = (TextView) findViewById(R.id.pay_select_super_gold_tv);
        btnConfirm = (Button) findViewById(R.id.pay_select_confirm_btn);
        ivClosed.setOnClickListener(this);
        ivCheckGold.setOnClickListener(this);
        ivRadioAlipy.setOnClickListener(this);
        ivRadioWechat.setOnClickListener(this);
        linearGold.setOnClickListener(this);
        linearAlipy.setOnClickListener(this);
        linearWechat.setOnClickListener(this);

        // Confirm has its own listener instead of going through onClick's switch.
        btnConfirm.setOnClickListener(onclickConfirmPay());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_select_closed:
                dismiss();
                break;
            // The row case and the icon case repeat the same toggle, so either tap area works.
            case R.id.pay_select_gold_linear:
                if (isCheckGold) {
                    //未选中状态
                    isCheckGold = false;
                    ivCheckGold.setImageResource(R.drawable.icon_check_box);
                } else {
                    isCheckGold = true;
                    ivCheckGold.setImageResource(R.drawable.icon_check_box_checked);
                }
                break;
            case R.id.pay_select_gold_check_iv:
                if (isCheckGold) {
                    //未选中状态
                    isCheckGold = false;
                    ivCheckGold.setImageResource(R.drawable.icon_check_box);
                } else {
                    isCheckGold = true;
                    ivCheckGold.setImageResource(R.drawable.icon_check_box_checked);
                }
                break;
            // Tapping the selected option only deselects it, which can leave neither option set.
            // Selecting it clears the other option's flag and icon.
            case R.id.pay_select_alipy_linear:
                if (isSelectAlipy) {
                    //未选中状态
                    isSelectAlipy = false;
                    ivRadioAlipy.setImageResource(R.drawable.icon_radio);
                } else {
                    isSelectAlipy = true;
                    isSelectWechat = false;
                    ivRadioAlipy.setImageResource(R.drawable.icon_radio_select);
                    ivRadioWechat.setImageResource(R.drawable.icon_radio);
                }
                break;
            case R.id.pay_select_alipy_check_iv:
                if (isSelectAlipy) {
                    //未选中状态
                    isSelectAlipy = false;
                    ivRadioAlipy.setImageResource(R.drawable.icon_radio);
                } else {
                    isSelectAlipy = true;
                    isSelectWechat = false;
                    ivRadioAlipy.setImageResource(R.drawable.icon_radio_select);
                    ivRadioWechat.setImageResource(R.drawable.icon_radio);
                }
                break;
            case R.id.pay_select_wechat_linear:
                if (isSelectWechat) {
                    //未选中状态
                    isSelectWechat = false;
                    ivRadioWechat.setImageResource(R.drawable.icon_radio);
                } else {
                    isSelectWechat = true;
                    isSelectAlipy = false;
                    ivRadioAlipy.setImageResource(R.drawable.icon_radio);
                    ivRadioWechat.setImageResource(R.drawable.icon_radio_select);
                }
                break;
            case R.id.pay_select_wechat_check_iv:
                if (isSelectWechat) {
                    //未选中状态
                    isSelectWechat = false;
                    ivRadioWechat.setImageResource(R.drawable.icon_radio);
                } else {
                    isSelectWechat = true;
                    isSelectAlipy = false;
                    ivRadioAlipy.setImageResource(R.drawable.icon_radio);
                    ivRadioWechat.setImageResource(R.drawable.icon_radio_select);
                }
                break;
        }
    }

    /**
     * Writes to views bound in onCreate, which the constructor has already run. Both amounts are
     * formatted by StaticMethod.getNumber, and calling this again replaces the listener.
     */
    public void setViewSring(double value, double gold, PaySelectListener listener) {
        this.listener = listener;
        tvValue.setText("¥" + StaticMethod.getNumber(value));
        tvSuperGold.setText("钱币(剩余¥" + StaticMethod.getNumber(gold) + ")");
    }

    public interface PaySelectListener {
        void paySelectResoult(boolean alipy, boolean wechat, boolean gold);
    }

    private PaySelectListener listener;

    private View.OnClickListener onclickConfirmPay() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The flags go out as they stand, so both payment flags may be false.
                    listener.paySelectResoult(isSelectAlipy, isSelectWechat, isCheckGold);
                }
            }
        };
    }
}
