/*
 * Shows a patient's hospitalization advance-payment screen: the selected visit card, its
 * hospitalization status and the entry points to recharge and to the recharge records. The card
 * starts as the stored default card. Its card number and type drive a status request whose reply
 * is kept in hospitalizationInfoBean and rendered by initHospitalizationLayout. Picking another
 * card goes through ChangeJiuZhenPersonActivity and comes back in onActivityResult, which reloads
 * the card views and queries the status again. Because the request reads the jiuZhenCard field,
 * loadJiuZhenCard must run before any getPatientHospitalizationInfo call.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospitalization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.HospitalizationBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment.MedicalCardAdvancePaymentRechargeRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HospitalizationService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class HospitalizationAdvancePaymentActivity extends BaseActivity {

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private LinearLayout ll_recharge_record;
    private LinearLayout ll_use_record;
    private TextView tv_next_step;

    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_default;
    private TextView tv_jiuzhen_card_no;
    private LinearLayout ll_jiuzhen_card_switch;
    private TextView tv_jiuzhen_card_name_1;
    private TextView tv_jiuzhen_card_no_1;

    private TextView tv_hospitalization_status;

    /**
     * Currently selected card. Every status request and every launched screen reads it, so it is
     * set in loadJiuZhenCard before the first request.
     */
    private JiuZhenCard jiuZhenCard;
    /**
     * Last status reply that had data. It is the baseline the next-step click compares a fresh
     * reply against, and it is replaced only when the server returns non-null data.
     */
    private HospitalizationBean hospitalizationInfoBean;

    /**
     * Request code passed to the card chooser and matched in onActivityResult to recognise its
     * result.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 12;

    /**
     * Starts the screen with an empty extras bundle, because the card is read from SPUtil rather
     * than passed in.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, HospitalizationAdvancePaymentActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization_advance_payment);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds(){
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        ll_recharge_record = findViewById(R.id.ll_recharge_record);
        ll_use_record = findViewById(R.id.ll_use_record);
        tv_next_step = findViewById(R.id.tv_next_step);

        findJiuZhenCardViewByIds();
        tv_hospitalization_status = findViewById( R.id.tv_hospitalization_status);

        tv_toolbar_title.setText("住院预交金");

        // Must come before the status request further down, since that request builds its
        // parameters from the card set here.
        loadJiuZhenCard(SPUtil.getDefaultJiuZhenCard());

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        tv_next_step.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Queries the status again before continuing. If the status changed since the
                // screen was drawn, say from "1" to something else, a toast is shown and the
                // layout is redrawn (which hides this button) instead of opening the recharge
                // screen. Only an unchanged status launches the recharge screen with the current
                // card.
                getPatientHospitalizationInfo(bean -> {
                    if(!hospitalizationInfoBean.getStatus().equals(bean.getStatus())){
                        ToastUtil.showToast("您的住院状态已发生改变,请重新操作");
                        hospitalizationInfoBean = bean;
                        initHospitalizationLayout(hospitalizationInfoBean);
                    }else{
                        HospitalizationAdvancePaymentRechargeActivity.launch(context, jiuZhenCard);
                    }
                });
            }
        });

        ll_recharge_record.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                MedicalCardAdvancePaymentRechargeRecordActivity.launch(context, jiuZhenCard, "IN_RECHARGE");
            }
        });

        ll_use_record.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                ToastUtil.showToast("使用记录");

            }
        });

        // With the use-record entry hidden, the recharge-record entry gets an 11dp right margin;
        // with both entries shown it gets 5dp. The params are edited in place and then set again
        // so the view relayouts.
        if(ApiUtils.isZhuJiang()){
            ll_use_record.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) ll_recharge_record.getLayoutParams()).rightMargin = AutoSizeUtils.dp2px(context, 11);
            ll_recharge_record.setLayoutParams(ll_recharge_record.getLayoutParams());
        }else{
            ll_use_record.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) ll_recharge_record.getLayoutParams()).rightMargin = AutoSizeUtils.dp2px(context, 5);
            ll_recharge_record.setLayoutParams(ll_recharge_record.getLayoutParams());
        }

        // Initial status load. Until the reply arrives the layout stays as inflated, and a reply
        // without data never reaches this callback.
        getPatientHospitalizationInfo(bean -> {
            hospitalizationInfoBean = bean;
            initHospitalizationLayout(bean);
        });

    }


    private void findJiuZhenCardViewByIds(){
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
        tv_jiuzhen_card_name_1 = findViewById(R.id.tv_jiuzhen_card_name_1);
        tv_jiuzhen_card_no_1 = findViewById(R.id.tv_jiuzhen_card_no_1);
    }


    /**
     * Fills both the header views and the detail rows from one card and stores it as the current
     * card.
     */
    private void loadJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
        // Only the value "1" shows the default badge; any other value, including null, hides it.
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        } else {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号："+jiuZhenCard.getCardNo());
        // The listener is bound again on every load so the chooser receives the card that is now
        // shown, not the first one.
        ll_jiuzhen_card_switch.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                ChangeJiuZhenPersonActivity.launch(context, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);

            }
        });
        // The label prefix is coloured separately; the value keeps the view's own text colour.
        tv_jiuzhen_card_name_1.setText(SpannableStringUtil.getInstance("姓\u2000名：" + jiuZhenCard.getName())
                .color(0xffa4adbe, "姓\u2000名：")
                .get());
        tv_jiuzhen_card_no_1.setText(SpannableStringUtil.getInstance("就诊ID号：" + jiuZhenCard.getCardNo())
                .color(0xffa4adbe, "就诊ID号：")
                .get());
    }


    /**
     * Maps a status reply to the status text and the visibility of the next-step button. A null
     * bean means no hospitalization record.
     */
    private void initHospitalizationLayout(HospitalizationBean bean) {
        if(bean == null){
            tv_next_step.setVisibility(View.GONE);
            tv_hospitalization_status.setText(SpannableStringUtil.getInstance("住院状态：无住院记录")
                    .color(0xffa4adbe, "住院状态：")
                    .color(0xff131a2a, "无住院记录")
                    .get());
        }else if("1".equals(bean.getStatus())){
            // Status "1" is the only case that shows the next-step button. Every other non-null
            // status hides it and says no recharge is needed.
            tv_next_step.setVisibility(View.VISIBLE);
            tv_hospitalization_status.setText(SpannableStringUtil.getInstance("住院状态：住院中")
                    .color(0xffa4adbe, "住院状态：")
                    .get());
        }else{
            tv_next_step.setVisibility(View.GONE);
            tv_hospitalization_status.setText(SpannableStringUtil.getInstance("住院状态：当前患者未住院，无需充值")
                    .color(0xffa4adbe, "住院状态：")
                    .get());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the card-chooser request, carrying a JiuZhenCard under the
        // "result" key, is handled. Anything else leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Object obj = bundle.getParcelable("result");
                        if (obj instanceof JiuZhenCard) {
                            JiuZhenCard jiuZhenCard = (JiuZhenCard) obj;
                            loadJiuZhenCard(jiuZhenCard);
                            // Resets to the no-record view and hides the button before the new
                            // request, so the previous patient's status never shows beside the new
                            // card. If the reply has no data, this reset view stays.
                            initHospitalizationLayout(null);
                            getPatientHospitalizationInfo(bean -> {
                                hospitalizationInfoBean = bean;
                                initHospitalizationLayout(bean);
                            });
                        }
                    }
                }

            }
        }
    }

    /**
     * Sends the current card's number and type and delivers the reply on the main thread. The
     * loading dialog is shown when the request is subscribed and hidden in doFinally, so it closes
     * after success and after error alike.
     */
    private void getPatientHospitalizationInfo(Callback callback) {
        HashMap<String,String> map = new HashMap<>();
        map.put("CardNo",jiuZhenCard.getCardNo());
        map.put("CardType",jiuZhenCard.getCardType());
        RetrofitManager.getServices(HospitalizationService.class)
                .getHospitalizationDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<HospitalizationBean>>() {
                    @Override
                    public void onNext(BaseResponse<HospitalizationBean> response) {
                        if(response.isSuccess()){
                            HospitalizationBean bean = response.getData();
                            // A successful reply without data calls nothing and shows nothing, so
                            // the caller's view keeps its current state.
                            if(bean!=null){
                                callback.onSuccess(bean);
                            }
                        }else{
                            // A failed reply shows the server's message, and the callback is not
                            // called.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // malformed response data is silently ignored
                        if (!(e instanceof JsonSyntaxException)) {
                            // Any error other than a JSON parse failure shows its message as a
                            // toast.
                            ToastUtil.showToast(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Receives only non-null, successful status replies, on the main thread.
     */
    private interface Callback{
        void onSuccess(HospitalizationBean bean);
    }
}
