/*
 * Shows a booking summary built from the doctor and reservation beans passed in the launch Intent,
 * lets the user switch the patient card, and on confirm sends a lock request to the server. The
 * selected card lives in the jiuZhenCard field: loadJiuZhenCard sets it and onConfirmClick reads
 * it to build the request and the payment data. After a successful lock, the department id and the
 * reservation fee decide the next page: a pay-first dialog, the appointment detail page, or the
 * payment page. A notice text read from the config service is shown in a dialog once the views are
 * filled. An EventBus subscription lets other pages close this one.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.ConfirmAppointResultBean;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayInfoBean;
import com.britelin.zhujiang.mvp.bean.ReservationBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.function.dialog.product.MedicalAdviceDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationWait4PayActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.time.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//确认预约页面
public class ConfirmAppointmentActivity extends BaseActivity {
    //region 静态变量
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;
    //endregion

    //region View相关
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    private TextView tv_appoint_room;//预约科室
    private TextView tv_appoint_doctor;//医生
    private TextView tv_wait_location;//候诊位置
    private TextView tv_wait_time;//就诊时段
    private TextView tv_pay_num;//支付金额

    private TextView tv_confirm;//确认

    //就诊卡切换控件
    private ImageView iv_jiuzhen_card_head_pic;//就诊人头像
    private TextView tv_jiuzhen_card_name;//就诊人姓名
    private TextView tv_jiuzhen_card_default;//默认
    private TextView tv_jiuzhen_card_no;//就诊卡编号
    /**
     * Tapping this row opens the card switcher; the picked card comes back through
     * onActivityResult.
     */
    private LinearLayout ll_jiuzhen_card_switch;

    //endregion

    //region 从上个页面传过来的变量
    private DoctorBean doctorBean;
    /**
     * Supplies the scheduling id, visit date, begin and end times, department id and fee string
     * used both for display and for the lock request.
     */
    private ReservationBean reservationBean;
    //endregion

    //就诊卡
    private JiuZhenCard jiuZhenCard;

    //region 静态跳转
    public static void launch(Context context, DoctorBean doctorBean, ReservationBean reservationBean) {
        // The bundle keys here must match the ones loadBundle reads, or the page closes itself at
        // once with a toast.
        Intent intent = new Intent(context, ConfirmAppointmentActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("doctor_bean", doctorBean);
        b.putParcelable("reservation_bean", reservationBean);
        intent.putExtras(b);
        context.startActivity(intent);
    }
    //endregion

    //region Bundle
    private boolean loadBundle() {
        // Returns false, after calling finish(), when the extras are missing or either bean is
        // null; onCreate must stop on false because findViewByIds reads both beans without null
        // checks.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            doctorBean = b.getParcelable("doctor_bean");
            reservationBean = b.getParcelable("reservation_bean");
        }

        if (doctorBean == null || reservationBean == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        } else
            return true;
    }
    //endregion

    //region 系统回调
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //region 参数校验
        {
            // Returning here skips setContentView and EventBus registration, so nothing below runs
            // for a page that is already finishing.
            if (!loadBundle())
                return;
        }
        //endregion

        setContentView(R.layout.activity_confirm_appointment);

        //做沉浸式状态栏
        {
            getWindow().setBackgroundDrawable(null);
            ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
            ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
            ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        }

        findViewByIds();

        // Registration comes last, after the views are built, so onEventBus can only run once the
        // page is fully set up.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied on every resume, not only in onCreate, so the light status bar mode is set again
        // each time the user comes back from another page.
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
    //endregion

    //region 初始化
    private void findViewByIds() {

        tv_toolbar_title=findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_appoint_room = findViewById(R.id.tv_appoint_room);
        tv_appoint_doctor = findViewById(R.id.tv_appoint_doctor);
        tv_wait_location = findViewById(R.id.tv_wait_location);
        tv_wait_time = findViewById(R.id.tv_wait_time);
        tv_pay_num = findViewById(R.id.tv_pay_num);
        tv_confirm = findViewById(R.id.tv_confirm);

        tv_toolbar_title.setText("确认预约");

        findJiuZhenCardViewByIds();

        tv_appoint_room.setText(doctorBean.getDeptName());
        tv_appoint_doctor.setText(doctorBean.getDoctorName());
        // The waiting location is always left blank; no field of either bean feeds it.
        tv_wait_location.setText("");

        // The start is the visit date and begin time joined by a space, while the end time is
        // passed on its own, so DateUtil receives one full timestamp and one bare time.
        String beginTime = reservationBean.getVisitDate() + " " + reservationBean.getBeginTime();
        tv_wait_time.setText(DateUtil.getAppointmentFullTime(beginTime, reservationBean.getEndTime()));

        String temp = "支付金额：";
        // The fee arrives as a string; it is turned into a double and formatted before "¥" is put
        // in front of it, giving text of the form label + "¥" + amount.
        String payNum = temp + "¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(reservationBean.getFee()));
        // Colour is first applied to the whole text, then to the first temp.length() characters,
        // which are exactly the label, so the label and the amount get different colours.
        tv_pay_num.setText(SpannableStringUtil.getInstance(payNum)
                .color(0xFFF62D40, 0, payNum.length())
                .color(0xFF131A2A, 0, temp.length())
                .get());

        // loadJiuZhenCard dereferences its argument right away, so the stored default card must
        // not be null at this point.
        loadJiuZhenCard(SPUtil.getDefaultJiuZhenCard());//读取就诊卡

        //region 事件监听
        {
            //点击返回
            iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    finish();
                }
            });

            //点击确认
            tv_confirm.setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    onConfirmClick();
                }
            });
        }
        //endregion

        //获取就诊须知
        showLoadingDialog();
        // The loading dialog shown just above is hidden in both callbacks, so it is closed whether
        // the notice request succeeds or fails.
        getMedicalNotice(new Callback1() {
            @Override
            public void onSucceed(String reg_confirm_tips) {
                hideLoadingDialog();
                showMedicalAdviceDialog(reg_confirm_tips);
            }

            @Override
            public void onError() {
                hideLoadingDialog();
            }
        });
    }

    //获取赋值就诊卡控件
    private void findJiuZhenCardViewByIds() {
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }
    //endregion

    //region 赋值就诊卡控件
    private void loadJiuZhenCard(JiuZhenCard jiuZhenCard) {
        // Kept in the field because onConfirmClick and the payment step read the card that is
        // selected at the moment of the click, not the one loaded first.
        this.jiuZhenCard = jiuZhenCard;

        //加载头像
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);

        //是否是默认就诊卡
        if ("1".equals(jiuZhenCard.getIsDefaultUser()))
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        else
            tv_jiuzhen_card_default.setVisibility(View.GONE);

        //姓名
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        //就诊卡Id
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());

        //region 按钮监听
        {
            // The listener is replaced each time a card is loaded, so the switcher always opens
            // with the card currently shown; its result comes back under request code 6.
            ll_jiuzhen_card_switch.setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    ChangeJiuZhenPersonActivity.launch(context, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                }
            });
        }
        //endregion
    }
    //endregion

    //region 显示就诊须知
    private void showMedicalAdviceDialog(String reg_confirm_tips) {
        // A null or empty text means there is nothing to show, so no dialog is created.
        if(TextUtils.isEmpty(reg_confirm_tips)){
            return;
        }

        MedicalAdviceDialog medicalAdviceDialog = (MedicalAdviceDialog) DialogFactory.createDialog(context, DialogFactory.DialogType.MEDICAL_ADVICE);
        medicalAdviceDialog.getHintTextView().setVisibility(View.GONE);

        // Replaces each two-character backslash-n sequence in the config text with a real line
        // break, so escaped breaks from the server show as new lines.
        String notice=reg_confirm_tips.replace("\\n","\n");
        MyLog.e("6666666666",notice);

        medicalAdviceDialog.getContentTextView().setText(notice);
        medicalAdviceDialog.show();
    }
    //endregion

    //region 事件

    //region 确认按钮点击
    private void onConfirmClick() {
        // The patient fields come from the selected card and the department, doctor, scheduling
        // and time fields come from the reservation; together they identify the slot to lock for
        // this patient.
        HashMap<String, String> map = new HashMap<>();
        map.put("CardNo", jiuZhenCard.getCardNo());
        map.put("CardType", jiuZhenCard.getCardType());
        map.put("DeptId", reservationBean.getDeptId());
        map.put("DoctorId", reservationBean.getDoctorId());
        map.put("IdNo", jiuZhenCard.getIdNo());
        map.put("PatientId", jiuZhenCard.getPatientId());
        map.put("PatientName", jiuZhenCard.getName());
        map.put("PatientSex", jiuZhenCard.getSex());
        map.put("PatientType", jiuZhenCard.getPatientType());
        map.put("Phone", jiuZhenCard.getPhone());
        map.put("SchedulingId", reservationBean.getSchedulingId());
        map.put("BeginTime", reservationBean.getBeginTime());
        map.put("EndTime", reservationBean.getEndTime());
        // The loading dialog is shown when the request is subscribed and hidden in doFinally, so
        // it closes on success, on a failed response and on an error alike.
        RetrofitManager.getServices(HomeService.class)
                .regLock(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<ConfirmAppointResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfirmAppointResultBean> response) {
                        // Any response whose isSuccess() is false only shows the server message as
                        // a toast and leaves the page open for another try.
                        if (response.isSuccess()) {
                            ConfirmAppointResultBean resultBean = response.getData();

                            //region 打开预约详情页面

                            //region 判断，当为自费体检项目时，只能去缴费：弹出框
                            if ("603001".equals(reservationBean.getDeptId())) {
                                // This dialog cannot be dismissed by tapping outside or pressing
                                // back, so the user must choose; both buttons finish this page,
                                // and the return below skips the normal fee routing.
                                ConfirmCancelDialog2 confirmCancelDialog = (ConfirmCancelDialog2) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL_2);
                                confirmCancelDialog.getContentTextView().setText("本项目为自费体检项目，完成缴费后，预约方可生效。");
                                confirmCancelDialog.getCancelTextView().setText("暂不处理");
                                confirmCancelDialog.getConfirmTextView().setText("去缴费");
                                confirmCancelDialog.setCanceledOnTouchOutside(false);
                                confirmCancelDialog.setCancelable(false);
                                confirmCancelDialog.getCancelTextView().setOnClickListener(v -> {
                                    confirmCancelDialog.dismiss();
                                    finish();
                                });
                                confirmCancelDialog.getConfirmTextView().setOnClickListener(v -> {
                                    PrescriptionCirculationWait4PayActivity.launch(context, jiuZhenCard, resultBean.getRegId());
                                    confirmCancelDialog.dismiss();
                                    finish();
                                });

                                confirmCancelDialog.show();
                                return;
                            }
                            //endregion

                            //region 正常的缴费控制
                            //如果挂号费为0，则去详情页面即可
                            BigDecimal b1 = new BigDecimal("0.00");
                            BigDecimal b2 = new BigDecimal(StringUtil.toDouble(reservationBean.getFee()));
                            if (b1.compareTo(b2) >= 0) {  //挂号费不大于0
                                // The page is finished right after opening the detail page, so
                                // back navigation does not return to the confirmation.
                                AppointmentDetailActivity.launch(context, resultBean.getRegId(), "FINISH_AND_JUMP_TO_RECORD");
                                finish();
                            } else {
                                //缴费参数
                                PayInfoBean bean = new PayInfoBean();
                                // The amount and the department and doctor ids are taken from the
                                // server's lock result, not from the reservation, while the card
                                // fields come from the selected card.
                                bean.setFee(resultBean.getFee());
                                bean.setCardNo(jiuZhenCard.getCardNo());
                                bean.setCardType(jiuZhenCard.getCardType());
                                bean.setDeptId(resultBean.getDeptId());
                                bean.setDoctorId(resultBean.getDoctorId());
                                bean.setPatientId(jiuZhenCard.getPatientId());
                                bean.setRegId(resultBean.getRegId());
                                bean.setSchedulingId(reservationBean.getSchedulingId());
                                // The reserve number is filled with the same registration id as
                                // RegId.
                                bean.setReserveNo(resultBean.getRegId());

                                //去缴费，如果需要缴费
                                AppointmentPayActivity.launch(context, jiuZhenCard, bean, "FINISH_AND_JUMP_TO_APPOINTMENT_DETAIL");
                            }
                            //endregion

                            //endregion
                        } else {
                            //提示错误
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport or parsing failure only shows the throwable's message; the
                        // loading dialog is still hidden by doFinally.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Asks the config service for the single code "reg_confirm_tips". A successful response with
     * no data still calls onSucceed with null, which showMedicalAdviceDialog ignores. This method
     * does not touch the loading dialog; the caller owns it.
     */
    public void getMedicalNotice(Callback1 callback) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("codes", "reg_confirm_tips");
        RetrofitManager.getServices(AppService.class)
                .getConfigInfo(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<ConfigBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfigBean> response) {
                        if (response.isSuccess()) {
                            String reg_confirm_tips=null;
                            ConfigBean bean = response.getData();
                            if(bean!=null) {
                                reg_confirm_tips = bean.getReg_confirm_tips();
                            }
                            // Called even when the tips field itself is null or empty; the
                            // receiver decides whether there is anything to show.
                            callback.onSucceed(reg_confirm_tips);
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            // On a failed response a toast with the server message is shown before
                            // onError, so the callback only needs to clean up.
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        callback.onError();
                    }
                });
    }
    //endregion

    //endregion

    // region Callback 回调接口
    private interface Callback1 {
        /**
         * Receives the notice text, which may be null.
         */
        void onSucceed(String reg_confirm_tips);

        /**
         * Called after a failed response or a request error, once the toast has already been
         * shown.
         */
        void onError();
    }
    //endregion

    //region 页面跳转回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Results with any other result code, such as a cancelled switch, are ignored and the
        // current card stays selected.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CHANGE_JIUZHEN_CARD:

                    if (result != null) {
                        Bundle b = result.getExtras();
                        if (b != null) {
                            // The new card must be a JiuZhenCard stored under the key "result";
                            // anything else leaves the current card in place.
                            Object object = b.getParcelable("result");
                            if (object instanceof JiuZhenCard) {
                                loadJiuZhenCard((JiuZhenCard) object);
                            }
                        }
                    }

                    break;
            }
        }
    }
    //endregion

    //region EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        // Any EventBusValue posted with this tag while the page is registered closes it; delivery
        // happens on the main thread because of ThreadMode.MAIN.
        if ("FINISH_CONFIRM_RESERVATION".equals(eventBusValue.getTag())) {
            finish();
        }
    }
    //endregion
}
