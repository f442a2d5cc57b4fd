/*
 * Implements the first step of a forgotten-password reset: the user enters a phone number,
 * requests an SMS verification code, and then submits the phone number with the code.
 * getVerifyCode and nextStep each send a map of form fields through RetrofitManager on an IO
 * thread, show a loading dialog while the request runs, and handle the result on the main thread.
 * A successful code request starts a 60-second countdown that blocks repeat requests. A successful
 * submit opens ForgetPasswordStepTwoActivity with the phone number and the response's data string.
 * The last focused input is remembered so that onPause can hide the keyboard.
 */
package com.britelin.zhujiang.mvp.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.widget.ClearEditText;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.network.service.UserService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * The activity is the click listener for the back, get-code and next-step views and the focus
 * listener for both inputs; findViewByIds does all of this wiring.
 */
public class ForgetPasswordStepOneActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;

    private ClearEditText et_phone, et_verify_code;
    private TextView tv_get_verify_code, tv_next_step;

    private EditText et_focus;

    /**
     * Holds the running resend countdown so that a new one can replace it and onDestroy can cancel
     * it. It is null until the first successful code request.
     */
    private CountDownTimer verifyCodeCountDownTimer;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ForgetPasswordStepOneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_step_one);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending tick or finish callback from updating the get-code
        // button after the activity is destroyed.
        if (verifyCodeCountDownTimer != null) verifyCodeCountDownTimer.cancel();
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);

        et_phone = findViewById(R.id.et_phone);
        et_verify_code = findViewById(R.id.et_verify_code);
        tv_get_verify_code = findViewById(R.id.tv_get_verify_code);
        tv_next_step = findViewById(R.id.tv_next_step);

        findViewById(R.id.fl_toolbar).setBackgroundColor(0xFFEFF3F9);

        tv_toolbar_title.setText("忘记密码");

        // Both inputs report focus changes to onFocusChange, which keeps et_focus pointing at the
        // field that last gained focus.
        et_phone.addOnFocusChangeListener(this);
        et_verify_code.addOnFocusChangeListener(this);

        iv_toolbar_back.setOnClickListener(this);
        // This listener is removed while the countdown runs and is attached again in the timer's
        // onFinish.
        tv_get_verify_code.setOnClickListener(this);
        tv_next_step.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            case R.id.tv_next_step:
                nextStep();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast: an empty phone number, a
     * phone number that PhoneCheckUtils rejects, then an empty code. The code is only checked for
     * emptiness here; the server decides whether it is correct.
     */
    private void nextStep() {
        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }

        if (!PhoneCheckUtils.isPhoneLegal(phone)) {
            ToastUtil.showToast("请输入正确的手机号");
            return;
        }

        String verifyCode = et_verify_code.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToast("请输入验证码");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("code", verifyCode);
        map.put("phone", et_phone.getText().toString());
        // The loading dialog appears when the request is subscribed, and doFinally hides it
        // whether the request completes, fails or is disposed.
        RetrofitManager.getServices(UserService.class)
                .loginByPhoneAndVerifyCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            // Passes on the phone number and the response's data string. Step two
                            // finishes at once if either value is empty.
                            ForgetPasswordStepTwoActivity.launch(context,et_phone.getText().toString(),response.getData());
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
     * Before sending the phone number with type "login", this method only checks that the field is
     * not empty.
     */
    private void getVerifyCode() {
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", et_phone.getText().toString());
        map.put("type", "login");
        RetrofitManager.getServices(HomeService.class)
                .getVerifyCode(map)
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
                            // failed request leaves the button clickable.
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
     * Locks the get-code button for 60 seconds by removing its click listener and greying it out.
     * Each one-second tick then rewrites the label with the whole seconds left; integer division
     * floors, so 59400 ms left shows 59. Any earlier timer is cancelled first so that two timers
     * never write to the same label.
     */
    private void startVerifyCountDownTimer() {
        if (verifyCodeCountDownTimer != null) verifyCodeCountDownTimer.cancel();
        tv_get_verify_code.setOnClickListener(null);
        tv_get_verify_code.setTextColor(Color.WHITE);
        tv_get_verify_code.setBackgroundResource(R.drawable.bg_dedede_3dp);
        tv_get_verify_code.setText("60秒后可重新获取");
        verifyCodeCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_verify_code.setText(millisUntilFinished / 1000 + "秒后可重新获取");
            }

            @Override
            public void onFinish() {
                // Restores the clickable colour, label and background and reattaches the activity
                // as the click listener, undoing the lock set in startVerifyCountDownTimer.
                tv_get_verify_code.setTextColor(getResources().getColor(R.color.color_main_green));
                tv_get_verify_code.setText("发送验证码");
                tv_get_verify_code.setBackgroundResource(R.drawable.bg_ffffff_3dp_stroke_3699ff_1dp);
                tv_get_verify_code.setOnClickListener(ForgetPasswordStepOneActivity.this);
            }
        };
        verifyCodeCountDownTimer.start();
    }

    /**
     * Only gaining focus updates et_focus, so it keeps the last focused field after focus moves
     * away. It stays null if neither field has been focused.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            et_focus = (EditText) view;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard for whichever input last had focus when the screen leaves the
        // foreground.
        KeyboardUtil.hideKeyboard(et_focus);
    }
}
