/*
 * Lets the user confirm binding the patient record passed in the intent, after an SMS verification
 * code is sent to that patient's phone. On create it reads the patient bean and a type flag, fills
 * the summary views, and requests the ID-type dictionary so the patient's ID-type code can be
 * shown as a label. The code button sends a request and, only on success, starts a 60-second
 * countdown that disables it. The confirm button sends the patient fields plus the entered code,
 * picking the adult or child field set from the type flag. Every request shows a loading dialog
 * while it runs and reports server or network errors as toasts.
 */
package com.britelin.zhujiang.mvp.ui.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.PatientInfoBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.MyJiuZhenPersonActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConfirmBindJiuZhenPersonActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private TextView tv_jiuzhen_person_name;
    private TextView tv_jiuzhen_person_card_type;
    private TextView tv_jiuzhen_person_card_no;
    private TextView tv_jiuzhen_person_phone;
    private TextView tv_jiuzhen_card_no;
    private TextView tv_confirm;
    private EditText et_verify_code;
    private TextView tv_get_verify_code;
    /**
     * Required; without it the activity finishes before any view is bound.
     */
    private PatientInfoBean patientInfoBean;
    /**
     * 1 selects the adult request and 2 the child request; it stays 0 when the extras carry no
     * "type".
     */
    private int type;
    /**
     * Null until the first successful code request; replaced on each later success and cancelled
     * in onDestroy.
     */
    private CountDownTimer verifyCodeCountDownTimer;

    /**
     * The bundle keys here must match the ones read in loadBundle.
     */
    public static void launch(Context context, PatientInfoBean patientInfoBean, int type) {
        Intent intent = new Intent(context, ConfirmBindJiuZhenPersonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("patient_info_bean", patientInfoBean);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false, after a toast and finish(), when the bean is missing, whether there were no
     * extras at all or no "patient_info_bean" entry.
     */
    private boolean loadBundle() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            patientInfoBean = mBundle.getParcelable("patient_info_bean");
            type = mBundle.getInt("type");
        }
        if (patientInfoBean == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView keeps findViewByIds from dereferencing a null bean.
        if (!loadBundle()) return;
        setContentView(R.layout.activity_confirm_bind_jiuzhen_card);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
        // The card-type label stays blank until this request succeeds and finds a matching entry.
        getIDCardType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard opened for the code field when the screen leaves the foreground.
        KeyboardUtil.hideKeyboard(et_verify_code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update the button after the activity is gone.
        if (verifyCodeCountDownTimer != null) {
            verifyCodeCountDownTimer.cancel();
        }
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_person_card_type = findViewById(R.id.tv_jiuzhen_person_card_type);
        tv_jiuzhen_person_card_no = findViewById(R.id.tv_jiuzhen_person_card_no);
        tv_jiuzhen_person_phone = findViewById(R.id.tv_jiuzhen_person_phone);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        tv_confirm = findViewById(R.id.tv_confirm);
        et_verify_code = findViewById(R.id.et_verify_code);
        tv_get_verify_code = findViewById(R.id.tv_get_verify_code);

        tv_toolbar_title.setText("选择就诊人");

        // The card-type view is deliberately not set here; getIDCardType fills it from the
        // dictionary.
        tv_jiuzhen_person_name.setText(patientInfoBean.getName());
        tv_jiuzhen_person_card_no.setText(patientInfoBean.getIdCard());
        tv_jiuzhen_person_phone.setText(patientInfoBean.getPhone());
        tv_jiuzhen_card_no.setText(patientInfoBean.getCardNo());

        iv_toolbar_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_get_verify_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_confirm:
                confirmBind();
                break;
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            default:
                break;
        }
    }

    private void getVerifyCode() {
        // The phone is read back from the displayed text, which findViewByIds copied from the
        // bean.
        String phone = tv_jiuzhen_person_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("手机号获取失败,请重试");
            return;
        }
        // Runs only after the empty check, so an empty phone gets its own message instead of the
        // invalid-number one.
        if (!PhoneCheckUtils.isPhoneLegal(phone)) {
            ToastUtil.showToast("无效的手机号");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // Sends the fixed purpose value "addCard" with the phone.
        params.put("type", "addCard");
        // doOnSubscribe and doFinally bracket the call, so the loading dialog is hidden after both
        // success and error.
        RetrofitManager.getServices(HomeService.class).getVerifyCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<String>>>() {
                    @Override
                    public void onNext(BaseResponse<List<String>> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("验证码已发送");
                            // The button is locked only after the server accepts the request; a
                            // failed response leaves it usable.
                            startVerifyCountDownTimer();
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtil.showToast(t.getMessage());
                    }
                });
    }

    private void startVerifyCountDownTimer() {
        // Cancelling the previous timer keeps two countdowns from writing to the same button.
        if (verifyCodeCountDownTimer != null) verifyCodeCountDownTimer.cancel();
        tv_get_verify_code.setEnabled(false);
        tv_get_verify_code.setBackgroundResource(R.drawable.bg_dedede_3dp);
        tv_get_verify_code.setTextColor(0xffffffff);
        tv_get_verify_code.setText("60秒后可重新获取");
        // Counts down 60,000 ms with 1,000 ms ticks, while the button stays disabled and greyed.
        verifyCodeCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, e.g. 59,400 ms is shown as 59.
                tv_get_verify_code.setText(millisUntilFinished / 1000 + "秒后可重新获取");
            }

            @Override
            public void onFinish() {
                // Restores the enabled style and text so a new code can be requested.
                tv_get_verify_code.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_1ba953_05dp);
                tv_get_verify_code.setTextColor(0xff5aadfb);
                tv_get_verify_code.setText("发送验证码");
                tv_get_verify_code.setEnabled(true);
            }
        }.start();
    }

    private void getIDCardType() {
        HashMap<String, String> params = new HashMap<>();
        // Asks for the dictionary entries grouped under "idType".
        params.put("parentCode", "idType");
        RetrofitManager.getServices(HomeService.class).getDictionaryList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<DictionaryBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DictionaryBean>> response) {
                        if (response.isSuccess()) {
                            List<DictionaryBean> dictionaryBeans = response.getData();
                            // A successful response with no entries is treated as a failure and
                            // reported.
                            if (dictionaryBeans == null || dictionaryBeans.isEmpty()) {
                                ToastUtil.showToast("证件类型获取失败,请重试获取");
                            } else {
                                for (DictionaryBean dictionaryBean : dictionaryBeans) {
                                    // Takes the first entry whose num equals the bean's ID type
                                    // and stops; if none matches, the label stays blank with no
                                    // message.
                                    if (patientInfoBean.getIdType().equals(dictionaryBean.getNum())) {
                                        tv_jiuzhen_person_card_type.setText(dictionaryBean.getName());
                                        return;
                                    }
                                }
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtil.showToast(t.getMessage());
                    }
                });
    }

    private void confirmBind() {
        // Trimmed, so a code of only spaces counts as empty.
        String code = et_verify_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("请输入验证码");
            return;
        }

        // Only type 1 or 2 sends a request; any other value, such as 0 from a missing extra, makes
        // the tap do nothing after the code check.
        HashMap<String, String> params = new HashMap<>();
        if (type == 1) {//本人看病
            /**
             *保存成人就诊
             * address  住址
             * birthDay   生日
             * phone
             * sex
             * idNo
             * name
             * patientType
             * idType    证件类型
             * addType
             * cardNo   县域内新农合卡卡号
             * cardType  民政卡卡号
             * patientId  一卡通patientId
             */
            params.put("address", patientInfoBean.getAddress());
            params.put("birthDay", patientInfoBean.getBirthDate());
            params.put("phone", patientInfoBean.getPhone());
            params.put("sex", patientInfoBean.getSex());
            params.put("idNo", patientInfoBean.getIdCard());
            params.put("name", patientInfoBean.getName());
            // patientType and addType are fixed strings here, not read from the bean.
            params.put("patientType", "1");
            params.put("idType", patientInfoBean.getIdType());
            params.put("addType", "1");
            params.put("cardNo", patientInfoBean.getCardNo());
            params.put("cardType", patientInfoBean.getCardType());
            params.put("patientId", patientInfoBean.getPatientId());
            // The entered code goes with the patient fields in the same request.
            params.put("code", code);
            RetrofitManager.getServices(HomeService.class).addJiuZhenPerson(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showLoadingDialog())
                    .doFinally(this::hideLoadingDialog)
                    .subscribe(new CustomObserver<BaseResponse<List<String>>>() {
                        @Override
                        public void onNext(BaseResponse<List<String>> response) {
                            // On success it opens MyJiuZhenPersonActivity, posts the two refresh
                            // events and finishes, so the user does not return to this screen.
                            if (response.isSuccess()) {
                                ToastUtil.showToast("绑定成功");
                                MyJiuZhenPersonActivity.launch(context);
                                EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                                EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
                                finish();
                            } else {
                                ToastUtil.showToast(response.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            ToastUtil.showToast(t.getMessage());
                        }
                    });
        } else if (type == 2) {//孩子看病
            /**
             * 保存儿童就诊人
             * guardIdNo    监护人身份证号
             * guardIdType  监护人身份证类型
             * guardName    监护人名称
             * phone        手机号
             * addType      添加类型(默认传1)
             * name         儿童名称
             * address      住址
             * birthDay     出生日期
             * idNo         儿童证件号
             * idType       儿童证件类型
             * sex          性别 1:男 2:女
             * patientType  类型 1:成人 2:儿童
             * cardNo   县域内新农合卡卡号
             * cardType  民政卡卡号
             * patientId  一卡通patientId
             */
            params.put("guardIdNo", patientInfoBean.getGuardIdNo());
            params.put("guardIdType", patientInfoBean.getGuardIdType());
            params.put("guardName", patientInfoBean.getGuardName());
            params.put("phone", patientInfoBean.getPhone());
            params.put("addType", "1");
            params.put("name", patientInfoBean.getName());
            params.put("address", patientInfoBean.getAddress());
            params.put("birthDay", patientInfoBean.getBirthDate());
            params.put("idNo", patientInfoBean.getIdCard());
            params.put("idType", patientInfoBean.getIdType());
            params.put("sex", patientInfoBean.getSex());
            // Otherwise the same fields as the adult branch, with patientType "2" instead of "1".
            params.put("patientType", "2");
            params.put("cardNo", patientInfoBean.getCardNo());
            params.put("cardType", patientInfoBean.getCardType());
            params.put("patientId", patientInfoBean.getPatientId());
            params.put("code", code);
            RetrofitManager.getServices(HomeService.class).addJiuZhenPerson(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showLoadingDialog())
                    .doFinally(this::hideLoadingDialog)
                    .subscribe(new CustomObserver<BaseResponse<List<String>>>() {
                        @Override
                        public void onNext(BaseResponse<List<String>> response) {
                            // Same success handling as the adult branch: open the list screen,
                            // post both refresh events and close.
                            if (response.isSuccess()) {
                                ToastUtil.showToast("绑定成功");
                                MyJiuZhenPersonActivity.launch(context);
                                EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                                EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
                                finish();
                            } else {
                                ToastUtil.showToast(response.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            ToastUtil.showToast(t.getMessage());
                        }
                    });
        }
    }
}
