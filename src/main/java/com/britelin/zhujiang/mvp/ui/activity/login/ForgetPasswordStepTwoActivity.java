/*
 * Implements the second step of the password reset: it receives a phone number and a token from
 * step one, collects a new password twice, and sends phone, password and token to
 * UserService.resetPassword. onCreate stops early if either extra is missing, and no views are set
 * up in that case. Text watchers cap both fields at 16 characters while the user types. confirm
 * then requires a trimmed password of 8 to 16 characters that matches the second entry. On success
 * the token and phone number are stored through SPUtil, two EventBus refresh events are posted,
 * and MainActivity is opened.
 */
package com.britelin.zhujiang.mvp.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnTextChangedListener;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.widget.ClearEditText;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.UserService;
import com.britelin.zhujiang.utils.ModelUtils;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ForgetPasswordStepTwoActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * These are inclusive bounds: confirm accepts trimmed passwords of 8 to 16 characters, and the
     * text watchers cut any input longer than 16.
     */
    private static final int MIN_INPUT_NUM_OF_PASSWORD = 8;
    private static final int MAX_INPUT_NUM_OF_PASSWORD = 16;

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;

    /**
     * Both values come from the launching intent and are required. Step one supplies its
     * verification response's data string as the token, and this step sends it back with the new
     * password.
     */
    private String phone, token;

    private ClearEditText et_password, et_check_password;
    private TextView tv_confirm;

    private EditText et_focus;

    /**
     * Stores phone and token as string extras under the same keys that loadBundle reads back.
     */
    public static void launch(Context context,String phone,String token) {
        Intent intent = new Intent(context, ForgetPasswordStepTwoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("phone",phone);
        bundle.putString("token",token);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false after a toast and finish() when the intent has no extras or when either value
     * is null or empty. Because finish() is called inside onCreate, the activity goes straight to
     * destruction, and onResume and onPause never run for it.
     */
    private boolean loadBundle(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            token = bundle.getString("token");
            phone = bundle.getString("phone");
        }

        if(TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)){
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves every view field null, because findViewByIds is
        // skipped.
        if(!loadBundle()) return;
        setContentView(R.layout.activity_forget_password_step_two);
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

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);

        et_password = findViewById(R.id.et_password);
        et_check_password = findViewById(R.id.et_check_password);
        tv_confirm = findViewById(R.id.tv_confirm);

        findViewById(R.id.fl_toolbar).setBackgroundColor(0xFFEFF3F9);

        // On EMUI devices at API 27 or higher, both fields switch to the plain text input class
        // and are masked with the password transformation. This replaces the input type the layout
        // declares.
        if (ModelUtils.isEMUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            et_password.setInputType(InputType.TYPE_CLASS_TEXT);
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et_check_password.setInputType(InputType.TYPE_CLASS_TEXT);
            et_check_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Cuts the text to its first 16 characters when it grows past the limit. For example,
        // pasting 20 characters keeps characters 1 to 16 and puts the cursor at the end. The
        // setText call fires this callback again, but the text is then exactly 16 long, so the
        // truncation does not repeat.
        et_password.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String title = et_password.getText().toString();
                if (title.length() > MAX_INPUT_NUM_OF_PASSWORD) {
                    ToastUtil.showToast("密码长度不可超过16位");
                    et_password.setText(title.substring(0, MAX_INPUT_NUM_OF_PASSWORD));
                    et_password.setSelection(MAX_INPUT_NUM_OF_PASSWORD);
                }
            }
        });
        // Applies the same 16-character cap to the confirmation field.
        et_check_password.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String title = et_check_password.getText().toString();
                if (title.length() > MAX_INPUT_NUM_OF_PASSWORD) {
                    ToastUtil.showToast("密码长度不可超过16位");
                    et_check_password.setText(title.substring(0, MAX_INPUT_NUM_OF_PASSWORD));
                    et_check_password.setSelection(MAX_INPUT_NUM_OF_PASSWORD);
                }
            }
        });

        tv_toolbar_title.setText("忘记密码");

        // Focus changes feed onFocusChange so that onPause can hide the keyboard for the last
        // focused field.
        et_password.addOnFocusChangeListener(this);
        et_check_password.addOnFocusChangeListener(this);

        iv_toolbar_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_confirm:
                confirm();
                break;
            default:
                break;
        }
    }

    /**
     * Each entry is trimmed with String.trim and then StringUtil.trimHeadTail, and all checks use
     * the trimmed text. The first password must be non-empty and at least 8 characters long; for
     * example, "abc12" (5 characters) gets the minimum-length toast. The second entry must be
     * non-empty and must match the first exactly. Each failure shows one toast and returns without
     * sending a request.
     */
    private void confirm(){
        String password = StringUtil.trimHeadTail(et_password.getText().toString().trim());
        if (!TextUtils.isEmpty(password) && password.length() >= MIN_INPUT_NUM_OF_PASSWORD) {
            if (password.length() > MAX_INPUT_NUM_OF_PASSWORD) {
                ToastUtil.showToast("密码长度不可超过16位");
                return;
            }
        } else {
            ToastUtil.showToast("请输入密码长度至少8位");
            return;
        }

        String checkPassword = StringUtil.trimHeadTail(et_check_password.getText().toString().trim());
        if (TextUtils.isEmpty(checkPassword)) {
            ToastUtil.showToast("请再次输入密码");
            return;
        }
        if (checkPassword.length() > MAX_INPUT_NUM_OF_PASSWORD) {
            ToastUtil.showToast("密码长度不可超过16位");
            return;
        }
        if (!password.equals(checkPassword)) {
            ToastUtil.showToast("两次输入的密码不一致，请重新输入");
            return;
        }

        // Sends the trimmed password, not the raw field text, together with the phone number and
        // token received from step one.
        HashMap<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("password",password);
        map.put("token",token);
        // The loading dialog covers the request, and doFinally hides it on completion, error or
        // disposal.
        RetrofitManager.getServices(UserService.class)
                .resetPassword(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if(response.isSuccess()){
                            ToastUtil.showToast("密码重置成功");
                            // The token and phone number are saved before the events below are
                            // posted, so any receiver that reads the stored token while refreshing
                            // already sees the new value.
                            SPUtil.saveToken(token);
                            SPUtil.saveUserInfoPhone(phone);
                            //EventBus通知其他页面token有变化，需要重新刷新用户数据
                            EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT",null));
                            EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT",null));
                            MainActivity.launch(context);
                        }else {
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
     * Records the field that most recently gained focus; losing focus does not clear it.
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
        // Hides the keyboard for the last focused field when the screen leaves the foreground.
        KeyboardUtil.hideKeyboard(et_focus);
    }
}
