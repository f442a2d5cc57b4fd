/*
 * Shows one visiting card (holder photo, name, ID number, default badge) with a balance, and opens
 * the card-switch, recharge and recharge-record screens for that card. onCreate binds the views,
 * loads the default card from SPUtil, wires the click handlers and fills the balance. A card
 * picked on the switch screen comes back through onActivityResult, replaces the shown card and
 * refreshes the balance. A tagged EventBus event also refreshes the balance; registration in
 * onCreate is matched by unregistration in onDestroy.
 */
package com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 就诊卡预交金
 */
public class MedicalCardAdvancePaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Puts no data in the extras; the screen reads its starting card from SPUtil itself.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MedicalCardAdvancePaymentActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;

    /**
     * 余额
     */
    private TextView tv_balance;
    /**
     * 充值
     */
    private TextView tv_recharge;
    /**
     * 充值记录
     */
    private LinearLayout ll_recharge_record;
    /**
     * 使用记录
     */
    private LinearLayout ll_use_record;

    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_default;
    private TextView tv_jiuzhen_card_no;
    private LinearLayout ll_jiuzhen_card_switch;

    /**
     * Card currently shown; only loadJiuZhenCard sets it, and it is handed to every screen opened
     * from here.
     */
    private JiuZhenCard jiuZhenCard;

    /**
     * Matched in onActivityResult to recognise the result of the card-switch screen.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_card_advance_payment);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);//仅仅设置为全屏，不改变状态栏的黑白
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();
        // Needed for onEventBus to receive refresh events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the light status bar is applied again after returning from
        // another screen.
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);

        tv_balance = findViewById(R.id.tv_balance);
        tv_recharge = findViewById(R.id.tv_recharge);
        ll_recharge_record = findViewById(R.id.ll_recharge_record);
        ll_use_record = findViewById(R.id.ll_use_record);

        // Card views must be bound before loadJiuZhenCard below writes into them.
        findJiuZhenCardViewByIds();

        tv_toolbar_title.setText("就诊卡预交金");

        // loadJiuZhenCard reads the card's fields directly, so a non-null card is required here.
        loadJiuZhenCard(SPUtil.getDefaultJiuZhenCard());

        iv_toolbar_back.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        ll_recharge_record.setOnClickListener(this);
        ll_use_record.setOnClickListener(this);

        getJiuZhenCardBalance();
    }

    private void findJiuZhenCardViewByIds() {
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }

    /**
     * Stores the card for later clicks and fills the header; the badge shows only when
     * getIsDefaultUser() equals "1", so "0" or null hides it.
     */
    private void loadJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;

        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);

        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        } else {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }

        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号："+jiuZhenCard.getCardNo());

        ll_jiuzhen_card_switch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.ll_jiuzhen_card_switch:
                // Started for a result with REQ_CODE_CHANGE_JIUZHEN_CARD; the chosen card arrives
                // in onActivityResult.
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard,REQ_CODE_CHANGE_JIUZHEN_CARD);//切换就诊人
                break;
            case R.id.tv_recharge:
                MedicalCardAdvancePaymentRechargeActivity.launch(context,jiuZhenCard);//去充值
                break;
            case R.id.ll_recharge_record:
                // The "OUT_RECHARGE" tag is passed unchanged to the record screen together with
                // the current card.
                MedicalCardAdvancePaymentRechargeRecordActivity.launch(context, jiuZhenCard, "OUT_RECHARGE");
                break;
            case R.id.ll_use_record:
                ToastUtil.showToast("使用记录");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; a cancelled switch or any other request leaves the current card
        // as it is.
        if(resultCode == RESULT_OK && requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD) {
            if(data == null)
                return;
            Bundle bundle = data.getExtras();
            if(bundle == null) return ;
            // The picked card is expected under the "result" key; the instanceof check also
            // rejects a null or a value of another type.
            Object object = bundle.getParcelable("result");
            if(object instanceof JiuZhenCard) {
                loadJiuZhenCard((JiuZhenCard)object);
                // The balance is refreshed after a switch so it matches the newly shown card.
                getJiuZhenCardBalance();
            }
        }
    }

    private void getJiuZhenCardBalance() {
        // All three refresh paths (startup, card switch, bus event) end here; it writes the text
        // "0.00" to the balance view.
        tv_balance.setText("0.00");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        // Only events whose tag equals this string exactly trigger a refresh. ThreadMode.MAIN
        // delivers the event on the UI thread, so the view can be updated here.
        if("REFRESH_MEDICAL_CARD_ADVANCE_PAYMENT_ACTIVITY".equals(eventBusValue.getTag())) {
            getJiuZhenCardBalance();
        }
    }

}
