/*
 * Shows a phone-and-password login screen, checks both fields and sends them to the user service;
 * on success it stores the returned token and phone, posts refresh events and closes. The
 * isFinishToMain flag, read in onCreate and refreshed in onNewIntent, decides whether back
 * navigation opens MainActivity or just finishes. Focus changes on the two inputs record the last
 * focused field so onPause can hide the keyboard for it. The request runs on an IO thread, its
 * result arrives on the main thread, and a loading dialog covers its lifetime.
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
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private ClearEditText et_phone, et_password;
    private TextView tv_forget_password, tv_login, tv_register;
    /**
     * Extra key shared by launch(), loadBundle() and onNewIntent(), so all three must use this
     * same constant.
     */
    private static final String BUNDLE_KEY_IS_FINISH_TO_MAIN = "is_finish_to_main";
    /**
     * When true, both system back and the toolbar back button open MainActivity instead of
     * finishing; false when no extra was supplied.
     */
    private boolean isFinishToMain;
    /**
     * Last input that gained focus; null until either field is focused, and the target for hiding
     * the keyboard in onPause.
     */
    private EditText et_focus;

    public static void launch(Context context, boolean isFinishToMain) {
        // Callable from any Context; FLAG_ACTIVITY_NEW_TASK is what Android requires when the
        // caller is not an Activity.
        Intent intent = new Intent(context, LoginActivity.class);

        // 设置在新的栈中打开
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_FINISH_TO_MAIN, isFinishToMain);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    private boolean loadBundle() {
        // Without extras the flag keeps its default false; with extras but no key, getBoolean also
        // yields false.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            isFinishToMain = bundle.getBoolean(BUNDLE_KEY_IS_FINISH_TO_MAIN, false);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent with extras overwrites the flag, and a missing key resets it to false, but
        // an intent without any extras leaves the previous value in place.
        if (null != intent) {
            Bundle bundle = intent.getExtras();

            if (null != bundle) {
                isFinishToMain = bundle.getBoolean(BUNDLE_KEY_IS_FINISH_TO_MAIN, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!loadBundle()) {
            return;
        }

        // The flag is loaded before the layout is set, so it is ready before any back or click
        // handling can happen.
        setContentView(R.layout.activity_login);

        // 移除窗口背景
        getWindow().setBackgroundDrawable(null);

        // 状态栏沉浸
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 状态栏字体设置为深色
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    public void onBackPressed() {
        // With the flag set, MainActivity is launched but finish() is not called, so this screen
        // is not closed here.
        if (isFinishToMain) {
            MainActivity.launch(this);
        } else {
            finish();
        }
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        tv_forget_password = findViewById(R.id.tv_forget_password);
        tv_login = findViewById(R.id.tv_login);
        tv_register = findViewById(R.id.tv_register);

        // 更改标题栏颜色
        findViewById(R.id.fl_toolbar).setBackgroundColor(-1051655);
        tv_toolbar_title.setText("登录");

        // 记录获得焦点的输入框，用于暂停时隐藏键盘
        et_phone.addOnFocusChangeListener(this);
        et_password.addOnFocusChangeListener(this);

        // EMUI 且 SDK >= 27 时重新设置密码框的输入类型与密码显示方式
        if (ModelUtils.isEMUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // The input class is set to plain text while the transformation method still masks the
            // characters, so the password stays hidden as typed.
            et_password.setInputType(InputType.TYPE_CLASS_TEXT);
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // All four clickable views are routed to onClick, which dispatches on the view id.
        iv_toolbar_back.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                // Same branching as onBackPressed, so the toolbar arrow and system back behave
                // alike.
                if (isFinishToMain) {
                    MainActivity.launch(this);
                } else {
                    finish();
                }
                break;
            case R.id.tv_forget_password:
                ForgetPasswordStepOneActivity.launch(this);
                break;
            case R.id.tv_login:
                // 登录
                if (check()) {
                    login();
                }
                break;
            case R.id.tv_register:
                RegisterActivity.launch(this);
                break;
        }
    }

    /**
     * 检查输入参数是否合法
     */
    private boolean check() {
        // Checks run in order: empty phone, phone format, empty password; the first failure shows
        // a toast and returns, so an empty phone never reaches the format check and the password
        // is only tested for emptiness.
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showToast("请输入手机号");
            return false;
        }

        if (!PhoneCheckUtils.isPhoneLegal(et_phone.getText().toString())) {
            ToastUtil.showToast("请输入正确的手机号");
            return false;
        }

        if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.showToast("请输入密码");
            return false;
        }

        return true;
    }

    /**
     * 调用登录接口，成功后保存登录信息并关闭当前页面
     */
    private void login() {
        HashMap<String, String> params = new HashMap<>();
        // The phone is captured before the request so the success callback saves exactly the
        // number that was sent, even if the field changes meanwhile.
        String phone = et_phone.getText().toString();
        params.put("phone", phone);
        params.put("password", et_password.getText().toString());

        RetrofitManager.getServices(UserService.class)
                .loginByPhoneAndPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(() -> hideLoadingDialog())
                .subscribe(new CustomObserver<BaseResponse<String>>() {
            @Override
            public void onNext(BaseResponse<String> baseBean) {
                // A server-side refusal still arrives in onNext with isSuccess false and its
                // message is shown; network or parsing failures go to onError instead.
                if (baseBean.isSuccess()) {
                    ToastUtil.showToast("登录成功");
                    // The response data string is stored as the login token.
                    SPUtil.saveToken(baseBean.getData());
                    SPUtil.saveUserInfoPhone(phone);
                    // 登录之后，刷新健康记录和个人页面
                    EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                    EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));

                    // 登录成功之后，更新未读情况
                    EventBus.getDefault().post(new EventBusValue("REFRESH_HOME_UNREAD_POINT", null));

                    // Success closes this screen whatever isFinishToMain holds.
                    LoginActivity.this.finish();
                } else {
                    ToastUtil.showToast(baseBean.getMessage());
                }
            }

            @Override
            public void onError(Throwable t) {
                ToastUtil.showToast(t.getMessage());
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus updates the field; losing focus keeps the previous value.
        if (hasFocus) {
            et_focus = (EditText) v;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(et_focus);
    }
}
