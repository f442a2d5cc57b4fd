/*
 * Collects an adult patient's name, ID type, ID number, phone and SMS code as the first step of
 * creating a visit card online, then hands the validated data to the step-two screen. When the
 * view is created, the fragment wires its listeners, marks the fields as required and restores any
 * data the host step-one activity has cached. The ID-type list comes from a dictionary request;
 * its result fills the type field and builds the picker dialog. The type field's view tags
 * (R.id.name, R.id.id) hold the current selection, and check() reads them. The SMS button disables
 * itself for a 60-second countdown after a successful send, and the last focused input is tracked
 * so the keyboard can be hidden before dialogs, on tab changes and on pause.
 */
package com.britelin.zhujiang.mvp.ui.activity.card;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnTabSelectedListener;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardAdultBean;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardOnlineAdultPassBean;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.function.dialog.product.CardTypeDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.widget.ClearEditText;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * description: 创建就诊卡第一步-成人
 */
public class CreateJiuZhenCardOnline_AdultCardFragment extends BaseFragment implements View.OnClickListener, OnTabSelectedListener
        , View.OnFocusChangeListener {

    private TextView tv_next_step;
    private TextView tv_name_hint, tv_card_type_hint, tv_card_no_hint, tv_phone_hint, tv_verify_code_hint;
    private ClearEditText et_name;
    private TextView tv_card_type;
    private ClearEditText et_card_no, et_phone, et_verify_code;
    private TextView tv_get_verify_code;

    /**
     * Only initSelectCardTypeDialog assigns this, once per successful fetch with a non-empty list,
     * so it stays null until such a fetch completes.
     */
    private CardTypeDialog cardTypeDialog;
    /**
     * Set in onFocusChange to the last input that gained focus; it is null until a field is
     * focused, and hideKeyboard is still called with it in that state.
     */
    private EditText et_focus;

    /**
     * Kept so a new countdown can cancel the previous one and so onDestroy can stop it before it
     * writes to the button of a destroyed view.
     */
    private CountDownTimer verifyCodeCountDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_jiuzhen_card_online_adult, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_name_hint = view.findViewById(R.id.tv_name_hint);
        tv_card_type_hint = view.findViewById(R.id.tv_card_type_hint);
        tv_card_no_hint = view.findViewById(R.id.tv_card_no_hint);
        tv_phone_hint = view.findViewById(R.id.tv_phone_hint);
        tv_verify_code_hint = view.findViewById(R.id.tv_verify_code_hint);
        et_name = view.findViewById(R.id.et_name);
        tv_card_type = view.findViewById(R.id.tv_card_type);
        et_card_no = view.findViewById(R.id.et_card_no);
        et_phone = view.findViewById(R.id.et_phone);
        et_verify_code = view.findViewById(R.id.et_verify_code);
        tv_get_verify_code = view.findViewById(R.id.tv_get_verify_code);
        tv_next_step = view.findViewById(R.id.tv_next_step);

        // Each input reports to onFocusChange, which keeps et_focus pointing at the field the user
        // is in.
        et_name.addOnFocusChangeListener(this);
        et_card_no.addOnFocusChangeListener(this);
        et_phone.addOnFocusChangeListener(this);
        et_verify_code.addOnFocusChangeListener(this);

        tv_card_type.setOnClickListener(this);
        tv_get_verify_code.setOnClickListener(this);
        tv_next_step.setOnClickListener(this);

        setRequired();

        // Restoring runs after the views are bound because it writes into them.
        initPassData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (verifyCodeCountDownTimer != null) {
            verifyCodeCountDownTimer.cancel();
        }
    }

    private void setRequired() {
        // Only the leading "*" is coloured, which marks each label as a required field.
        tv_name_hint.setText(SpannableStringUtil.getInstance("*姓名").color(-578269, "*").get());
        tv_card_type_hint.setText(SpannableStringUtil.getInstance("*证件").color(-578269, "*").get());
        tv_card_no_hint.setText(SpannableStringUtil.getInstance("*证件号").color(-578269, "*").get());
        tv_phone_hint.setText(SpannableStringUtil.getInstance("*手机号").color(-578269, "*").get());
        tv_verify_code_hint.setText(SpannableStringUtil.getInstance("*手机号验证").color(-578269, "*").get());
    }

    /**
     * 回显数据
     */
    private void initPassData() {
        // The host must be CreateJiuZhenCardOnlineStepOneActivity, or this cast fails. Without
        // cached data the type list is still fetched, so the field shows the first entry.
        CreateJiuZhenCardOnlineAdultPassBean passBean = ((CreateJiuZhenCardOnlineStepOneActivity) activity).getAdultPassBean();
        if (passBean == null) {
            getIDCardType(true, false, null);
        } else {
            et_name.setText(passBean.getGuideName());
            et_card_no.setText(passBean.getGuideCardNo());
            // The cached type is an identifier, not a display name, so it is matched against the
            // fetched list inside getIDCardType. The verification code is not restored and must be
            // requested again.
            getIDCardType(true, false, passBean.getGuideCardType());
            et_phone.setText(passBean.getPhone());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_card_type:// 证件类型
                // If no tag is stored under R.id.position, the type list is fetched and the dialog
                // opens when it arrives. Otherwise the keyboard is hidden and the existing dialog
                // is shown.
                Object cardType = tv_card_type.getTag(R.id.position);
                if (cardType == null) {
                    getIDCardType(false, true, null);
                } else {
                    KeyboardUtil.hideKeyboard(et_focus);
                    cardTypeDialog.show();
                }
                break;
            case R.id.tv_get_verify_code:// 获取验证码
                getVerifyCode();
                break;
            case R.id.tv_next_step:// 下一步
                // check() shows a toast for the first invalid field and returns null, so step two
                // opens only with a fully filled bean.
                CreateJiuZhenCardAdultBean params = check();
                if (params != null) {
                    CreateJiuZhenCardOnlineStepTwoActivity.launchFromAdult(activity, params);
                }
                break;
        }
    }

    /**
     * Validates fields from top to bottom and stops at the first failure, so the user sees one
     * message at a time. Example: an empty name together with an invalid phone yields only
     * "请输入就诊人姓名".
     */
    private CreateJiuZhenCardAdultBean check() {
        CreateJiuZhenCardAdultBean params = new CreateJiuZhenCardAdultBean();
        // 姓名
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入就诊人姓名");
            return null;
        }
        params.setName(et_name.getText().toString());

        // 证件类型
        Object cardType = tv_card_type.getTag(R.id.id);
        if (cardType == null) {
            ToastUtil.showToast("请选择证件类型");
            return null;
        }
        // Concatenating with "" stores the tag's string form in the bean, whatever type getNum
        // returned.
        params.setCardType(cardType + "");
        params.setCardTypeName(tv_card_type.getTag(R.id.name) + "");

        // 证件号
        String cardNo = et_card_no.getText().toString();
        if (TextUtils.isEmpty(cardNo)) {
            ToastUtil.showToast("请输入就诊人证件号");
            return null;
        }
        // The national-ID format check runs only when the selected type's name is "身份证". Any other
        // type accepts any non-empty number.
        if ("身份证".equals(tv_card_type.getTag(R.id.name))) {
            if (!IDCardCheckUtils.isValidatedAllIdCard(cardNo)) {
                ToastUtil.showToast("请输入正确的证件号");
                return null;
            }
        }
        params.setCardNo(cardNo);

        // 手机号
        String phone = et_phone.getText().toString();
        // The same two phone rules apply in getVerifyCode, so a number that could receive a code
        // also passes here.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入就诊人手机号");
            return null;
        } else if (!PhoneCheckUtils.isPhoneLegal(phone)) {
            ToastUtil.showToast("请输入正确的就诊人手机号");
            return null;
        }
        params.setPhone(phone);

        // 验证码
        String verifyCode = et_verify_code.getText().toString();
        // Only emptiness is checked here; this screen does not verify the code's value.
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToast("请输入验证码");
            return null;
        }
        params.setVerifyCode(verifyCode);

        return params;
    }

    /**
     * 获取证件类型
     *
     * @param isSet                   是否设置默认选中的卡类型
     * @param isShowDialog            是否显示dialog
     * @param defaultSelectedCardType 默认选中的卡类型(缓存的卡类型)
     */
    private void getIDCardType(boolean isSet, boolean isShowDialog, String defaultSelectedCardType) {
        HashMap<String, String> params = new HashMap<>();
        // Asks for the dictionary entries under the parent code "idType".
        params.put("parentCode", "idType");

        RetrofitManager.getServices(HomeService.class)
                .getDictionaryList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<DictionaryBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DictionaryBean>> response) {
                        if (response.isSuccess()) {
                            List<DictionaryBean> list = response.getData();
                            // An empty or missing list returns here, before the dialog is built or
                            // replaced.
                            if (list == null || list.isEmpty()) {
                                ToastUtil.showToast("证件类型获取失败,请重试获取");
                                return;
                            }

                            // When isSet is true, the first entry becomes the visible default
                            // selection.
                            if (isSet) {
                                tv_card_type.setTextColor(-15525334);
                                tv_card_type.setText(list.get(0).getName());
                                tv_card_type.setTag(R.id.name, list.get(0).getName());
                                tv_card_type.setTag(R.id.id, list.get(0).getNum());
                            }

                            // Example: for the list [A with num "1", B with num "2"] and cached
                            // type "2", the position is 1, so the field shows B and the dialog
                            // preselects B. An unknown cached type keeps position 0 and leaves the
                            // field as set above.
                            int defaultSelectedPosition = 0;
                            if (!TextUtils.isEmpty(defaultSelectedCardType)) {
                                int position = findCardTypePosition(list, defaultSelectedCardType);
                                if (position != -1) {
                                    defaultSelectedPosition = position;
                                    tv_card_type.setTextColor(-15525334);
                                    tv_card_type.setText(list.get(position).getName());
                                    tv_card_type.setTag(R.id.name, list.get(position).getName());
                                    tv_card_type.setTag(R.id.id, list.get(position).getNum());
                                }
                            }
                            // The dialog is rebuilt on every successful fetch, replacing any
                            // earlier instance.
                            initSelectCardTypeDialog(list, defaultSelectedPosition);
                            // Only the fetch started by a tap on the type field passes true, so
                            // the dialog opens as soon as its data exists.
                            if (isShowDialog) {
                                KeyboardUtil.hideKeyboard(et_focus);
                                cardTypeDialog.show();
                            }

                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors only show a toast; the field and any earlier dialog keep
                        // their state.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * 初始化选择证件类别的Dialog
     *
     * @param dictionaryBeanList      证件类别
     * @param defaultSelectedPosition 默认选中的位置
     */
    private void initSelectCardTypeDialog(List<DictionaryBean> dictionaryBeanList, int defaultSelectedPosition) {
        // init() runs last, after the list, the preselected position and the click listener are
        // set.
        cardTypeDialog = new CardTypeDialog(activity);
        cardTypeDialog.setDictionaryBeanList(dictionaryBeanList);
        cardTypeDialog.setDefaultSelectedPosition(defaultSelectedPosition);
        // A pick writes the same text, colour and two tags as getIDCardType. check() therefore
        // reads a dialog choice and a fetched default the same way.
        cardTypeDialog.setOnItemClickListener((list, position) -> {
            tv_card_type.setTextColor(-15525334);
            tv_card_type.setText(list.get(position).getName());
            tv_card_type.setTag(R.id.name, list.get(position).getName());
            tv_card_type.setTag(R.id.id, list.get(position).getNum());
        });
        cardTypeDialog.init();
    }

    /**
     * 找到指定证件类型的位置
     *
     * @param dictionaryBeanList 证件类型列表
     * @param cardType           证件类型(标识)
     * @return 指定证件类型的位置
     */
    private int findCardTypePosition(List<DictionaryBean> dictionaryBeanList, String cardType) {
        // Returns -1 for an empty list, an empty identifier or no match. Otherwise it returns the
        // index of the first entry whose num equals the identifier.
        if (dictionaryBeanList == null || dictionaryBeanList.isEmpty()) {
            return -1;
        }
        if (TextUtils.isEmpty(cardType)) {
            return -1;
        }
        for (int i = 0, size = dictionaryBeanList.size(); i < size; i++) {
            if (cardType.equals(dictionaryBeanList.get(i).getNum())) {
                return i;
            }
        }
        return -1;
    }

    private void getVerifyCode() {
        // The phone must pass the same checks as in check() before a request is sent; a failing
        // phone only shows a toast.
        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号");
            return;
        } else if (!PhoneCheckUtils.isPhoneLegal(et_phone.getText().toString())) {
            ToastUtil.showToast("请输入正确的手机号");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "addCard");

        RetrofitManager.getServices(HomeService.class)
                .getVerifyCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<String>>>() {
                    @Override
                    public void onNext(BaseResponse<List<String>> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("验证码已发送");
                            // The countdown starts only after the server reports success, so a
                            // failed send leaves the button clickable.
                            startVerifyCountDownTimer();
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * 开启验证码60S倒计时
     */
    private void startVerifyCountDownTimer() {
        // Any running timer is cancelled first, so two timers never write to the button at once.
        if (verifyCodeCountDownTimer != null) verifyCodeCountDownTimer.cancel();
        // Removing the click listener blocks repeat requests for the whole countdown; onFinish
        // restores it.
        tv_get_verify_code.setOnClickListener(null);
        tv_get_verify_code.setBackgroundResource(R.drawable.bg_dedede_3dp);
        tv_get_verify_code.setTextColor(-1);
        tv_get_verify_code.setText("60秒后可重新获取");
        verifyCodeCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction. For example, 59,980 ms remaining shows as
                // "59秒后可重新获取".
                tv_get_verify_code.setText(millisUntilFinished / 1000 + "秒后可重新获取");
            }

            @Override
            public void onFinish() {
                // Restores the button's look and text, and registers the fragment as its click
                // listener again.
                tv_get_verify_code.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_1ba953_05dp);
                tv_get_verify_code.setTextColor(-10834437);
                tv_get_verify_code.setText("发送验证码");
                tv_get_verify_code.setOnClickListener(CreateJiuZhenCardOnline_AdultCardFragment.this);
            }
        };

        verifyCodeCountDownTimer.start();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does not clear et_focus, so it keeps the last focused field.
        if (hasFocus) {
            et_focus = (EditText) v;
        }
    }

    @Override
    public void onTabSelected(int position) {
        KeyboardUtil.hideKeyboard(et_focus);
        // For any tab other than position 0, the field also loses focus in addition to the
        // keyboard being hidden.
        if (position != 0 && et_focus != null) {
            et_focus.clearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden each time the fragment pauses, so it does not stay open over the
        // next screen.
        KeyboardUtil.hideKeyboard(et_focus);
    }
}
