/*
 * Registration screen that takes a phone number, an SMS code, a password typed twice and an
 * agreement checkbox, then calls the user service to register. Taps go through onClick: the code
 * button runs getVerifyCode, which starts a 60-second lockout on success, and the register button
 * runs check() before register(). On success, register() stores the returned token and phone,
 * posts three refresh events on EventBus and opens MainActivity. A keyboard height observer grows
 * a bottom spacer view and scrolls the form so the focused field stays above the keyboard. That
 * observer reads et_focus, set by onFocusChange, and rootHeight, captured the first time the
 * window gains focus.
 */
package com.britelin.zhujiang.mvp.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.NestedScrollView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.network.service.UserService;
import com.britelin.zhujiang.utils.H5Utils;
import com.britelin.zhujiang.utils.ModelUtils;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardHeightProvider;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Password length bounds: the text watchers cut input at the maximum, and check() enforces
     * both the minimum and the maximum when register is tapped.
     */
    private static final int MAX_INPUT_NUM_OF_PASSWORD = 16;

    private static final int MIN_INPUT_NUM_OF_PASSWORD = 8;

    private FrameLayout fl_root;

    private NestedScrollView nested_scroll_view;

    private TextView tv_toolbar_title;

    private ImageView iv_toolbar_back;

    private ClearEditText et_phone;

    private ClearEditText et_verify_code;

    private ClearEditText et_password;

    private ClearEditText et_check_password;

    private TextView tv_get_verify_code;

    private LinearLayout ll_agreement;

    private ImageView iv_agreement;

    private TextView tv_agreement;

    private TextView tv_register;

    private FrameLayout fl_login;

    /**
     * Holds the running lockout timer so a new one can cancel it and onDestroy can stop it before
     * its callbacks touch views of a destroyed activity.
     */
    private CountDownTimer verifyCodeCountDownTimer;

    /**
     * Starts false, so registration is blocked until the agreement row has been tapped an odd
     * number of times.
     */
    private boolean isAgreementChecked;

    /**
     * Created and wired in findViewByIds and closed in onDestroy, so onDestroy relies on onCreate
     * having completed findViewByIds.
     */
    private KeyboardHeightProvider provider;

    //底部输入框的高度（不包含键盘高度）
    private int editHeight;

    //底部占位View的params
    private RelativeLayout.LayoutParams lpBottomLine;

    //键盘弹起时当前焦点(EditText)
    private EditText et_focus;

    //根布局的高度
    private int rootHeight;

    private View v_bottom_line;

    /**
     * Starts this screen from any Context; no extras are passed because all input is typed on the
     * screen.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * The status bar is made immersive before the views are looked up; the toolbar gets top
     * padding and the scroll view gets top margin so neither sits under the status bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getWindow().setBackgroundDrawable(null);
        //沉浸式状态栏
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        // The light status bar mode is reapplied on every resume, not only once in onCreate.
        super.onResume();
        //设置状态栏模式
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        // The pending countdown is cancelled here so onTick and onFinish cannot run after the
        // activity is gone.
        super.onDestroy();
        if (verifyCodeCountDownTimer != null) {
            verifyCodeCountDownTimer.cancel();
        }
        provider.close();
    }

    private void findViewByIds() {
        fl_root = findViewById(R.id.fl_root);
        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        et_phone = findViewById(R.id.et_phone);
        et_verify_code = findViewById(R.id.et_verify_code);
        et_password = findViewById(R.id.et_password);
        et_check_password = findViewById(R.id.et_check_password);
        tv_get_verify_code = findViewById(R.id.tv_get_verify_code);
        ll_agreement = findViewById(R.id.ll_agreement);
        iv_agreement = findViewById(R.id.iv_agreement);
        tv_agreement = findViewById(R.id.tv_agreement);
        tv_register = findViewById(R.id.tv_register);
        fl_login = findViewById(R.id.fl_login);
        v_bottom_line = findViewById(R.id.v_bottom_line);

        findViewById(R.id.fl_toolbar).setBackgroundColor(0xFFEFF3F9);
        tv_toolbar_title.setText("注册");

        // The movement method is what lets the clickable spans below react to taps; without it the
        // two links render in color but do nothing.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        String privacyPolicy = getString(R.string.privacy_policy_2);
        String part1 = "《用户协议》";
        String part2 = "《隐私政策》";
        // Span bounds come from the string resource itself, so each bracketed title must appear in
        // privacy_policy_2; the end index is start plus the title length, e.g. start 5 with a
        // six-character title gives end 11.
        int partIndexStart1 = privacyPolicy.indexOf(part1);
        int partIndexEnd1 = partIndexStart1 + part1.length();
        int partIndexStart2 = privacyPolicy.indexOf(part2);
        int partIndexEnd2 = partIndexStart2 + part2.length();
        tv_agreement.setText(SpannableStringUtil.getInstance(getString(R.string.privacy_policy_2))
                .color(getResources().getColor(R.color.color_main_green), part1)
                .color(getResources().getColor(R.color.color_main_green), part2)
                .onClick(partIndexStart1, partIndexEnd1, view -> H5Utils.toUserAgreementH5Page(context), false)
                .onClick(partIndexStart2, partIndexEnd2, view -> H5Utils.toPrivacyPolicyH5Page(context), false)
                .get());

        // Keeps the spacer's params so the keyboard observer can change their height in place and
        // reapply them.
        lpBottomLine = (RelativeLayout.LayoutParams) v_bottom_line.getLayoutParams();
        editHeight = AutoSizeUtils.dp2px(this, 47);

        // All four inputs report focus to this activity so et_focus always points at the field
        // most recently focused.
        et_phone.addOnFocusChangeListener(this);
        et_verify_code.addOnFocusChangeListener(this);
        et_password.addOnFocusChangeListener(this);
        et_check_password.addOnFocusChangeListener(this);

        // Only on EMUI devices at API 27 or higher, both password fields switch to the plain-text
        // input class while the password transformation still masks the characters.
        if (ModelUtils.isEMUI()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_check_password.setInputType(InputType.TYPE_CLASS_TEXT);
                et_check_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }

        // Truncates live input at 16 characters: typing a 17th shows a toast, keeps the first 16
        // and moves the cursor to the end. The setText call fires this watcher again, but the
        // length is then 16, so it does not recurse.
        et_password.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String title = et_password.getText().toString();
                if (title.length() > MAX_INPUT_NUM_OF_PASSWORD) {
                    ToastUtil.showToast("密码长度不可超过" + MAX_INPUT_NUM_OF_PASSWORD + "位");
                    et_password.setText(title.substring(0, MAX_INPUT_NUM_OF_PASSWORD));
                    et_password.setSelection(MAX_INPUT_NUM_OF_PASSWORD);
                }
            }
        });
        // Same 16-character cap as the first password field, applied to the confirmation field.
        et_check_password.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String title = et_check_password.getText().toString();
                if (title.length() > MAX_INPUT_NUM_OF_PASSWORD) {
                    ToastUtil.showToast("密码长度不可超过" + MAX_INPUT_NUM_OF_PASSWORD + "位");
                    et_check_password.setText(title.substring(0, MAX_INPUT_NUM_OF_PASSWORD));
                    et_check_password.setSelection(MAX_INPUT_NUM_OF_PASSWORD);
                }
            }
        });

        iv_toolbar_back.setOnClickListener(this);
        tv_get_verify_code.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        fl_login.setOnClickListener(this);
        ll_agreement.setOnClickListener(this);

        // Keyboard height reports arrive through this observer. A height of zero or less means the
        // keyboard is hidden, and the spacer then returns to its base 50 dp.
        provider = new KeyboardHeightProvider(this);
        provider.setKeyboardHeightObserver((height, orientation) -> {
            // 将底部占位View的高度加上键盘高度，并在输入框被遮挡时向上滚动
            if (height > 0) {
                lpBottomLine.height = AutoSizeUtils.dp2px(context, 50) + height;
                v_bottom_line.setLayoutParams(lpBottomLine);
                int[] location = new int[2];
                // fromBottom is the gap between the bottom of the focused field and the bottom of
                // the root view. With rootHeight 2000, a field top at 1500, editHeight 141 and a
                // 60 px status bar, the gap is 299. A 800 px keyboard then gives comp −501, so the
                // view scrolls up by 501.
                et_focus.getLocationOnScreen(location);
                int fromBottom = rootHeight - location[1] - editHeight - ScreenUtil.getStatusBarHeight(context);
                int comp = fromBottom - height;
                if (comp < 0) {
                    nested_scroll_view.smoothScrollBy(0, -comp);
                }
            } else {
                lpBottomLine.height = AutoSizeUtils.dp2px(context, 50);
                v_bottom_line.setLayoutParams(lpBottomLine);
            }
        });
        // The provider is started from a post on the decor view, so it begins only after the
        // window has been attached and laid out.
        getWindow().getDecorView().post(() -> provider.start());
    }

    @Override
    public void onClick(View v) {
        // Both the toolbar back icon and the login row simply finish, returning to whatever screen
        // launched registration.
        switch (v.getId()) {
            case R.id.fl_login: {
                finish();
            }
            break;
            case R.id.iv_toolbar_back: {
                finish();
            }
            break;
            case R.id.ll_agreement: {
                // The icon is chosen from the state before the flip, so a tap on an unchecked row
                // shows the selected icon and then sets the flag true.
                if (isAgreementChecked) {
                    iv_agreement.setBackgroundResource(R.mipmap.ic_unselect_1);
                } else {
                    iv_agreement.setBackgroundResource(R.mipmap.ic_select_1);
                }
                isAgreementChecked = !isAgreementChecked;
            }
            break;
            case R.id.tv_get_verify_code: {
                getVerifyCode();
            }
            break;
            case R.id.tv_register: {
                // Registration is sent only when every check() rule passes; otherwise check() has
                // already shown the reason.
                if (check()) {
                    register();
                }
            }
            break;
            default: {
                break;
            }
        }
    }

    /**
     * Only emptiness is checked here, not the phone format, so a malformed number still reaches
     * the server, which answers through onNext or onError.
     */
    private void getVerifyCode() {
        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", "register");
        // The request runs on the IO scheduler and its result is delivered on the main thread. The
        // loading dialog is shown on subscribe and hidden in doFinally, so it closes after
        // success, server refusal and network error alike.
        RetrofitManager.getServices(HomeService.class).getVerifyCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<String>>>() {
                    @Override
                    public void onNext(BaseResponse<List<String>> response) {
                        // The lockout timer starts only when the server reports success; a refusal
                        // shows the server message and leaves the button clickable.
                        if (response.isSuccess()) {
                            ToastUtil.showToast("验证码已发送");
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
     * Rules run in form order and stop at the first failure, so the user sees one toast at a time.
     * The confirmation field has no minimum-length rule of its own, because it must equal the
     * password, which has already passed the minimum.
     */
    private boolean check() {
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showToast("请输入手机号");
            return false;
        }
        if (!PhoneCheckUtils.isPhoneLegal(et_phone.getText().toString())) {
            ToastUtil.showToast("请输入正确的手机号");
            return false;
        }
        if (TextUtils.isEmpty(et_verify_code.getText().toString())) {
            ToastUtil.showToast("请输入验证码");
            return false;
        }
        // Surrounding whitespace is removed before measuring, so "  abcdefg  " counts as 7
        // characters and fails the 8-character minimum.
        String password = StringUtil.trimHeadTail(et_password.getText().toString().trim());
        if (TextUtils.isEmpty(password) || password.length() < MIN_INPUT_NUM_OF_PASSWORD) {
            ToastUtil.showToast("请输入密码长度至少" + MIN_INPUT_NUM_OF_PASSWORD + "位");
            return false;
        }
        if (password.length() > MAX_INPUT_NUM_OF_PASSWORD) {
            ToastUtil.showToast("密码长度不可超过" + MAX_INPUT_NUM_OF_PASSWORD + "位");
            return false;
        }
        String checkPassword = StringUtil.trimHeadTail(et_check_password.getText().toString().trim());
        if (TextUtils.isEmpty(checkPassword)) {
            ToastUtil.showToast("请再次输入密码");
            return false;
        }
        if (checkPassword.length() > MAX_INPUT_NUM_OF_PASSWORD) {
            ToastUtil.showToast("密码长度不可超过" + MAX_INPUT_NUM_OF_PASSWORD + "位");
            return false;
        }
        if (!password.equals(checkPassword)) {
            ToastUtil.showToast("两次输入的密码不一致，请重新输入");
            return false;
        }
        if (!isAgreementChecked) {
            ToastUtil.showToast("请阅读并勾选《用户协议》和《隐私政策》");
            return false;
        }
        return true;
    }

    /**
     * The body carries the code, the confirmation field's text as the password, and the phone
     * number, all read straight from the fields at the moment of the call.
     */
    private void register() {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", et_verify_code.getText().toString());
        map.put("password", et_check_password.getText().toString());
        map.put("phone", et_phone.getText().toString());
        RetrofitManager.getServices(UserService.class).register(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("注册成功");
                            // The response data is stored as the login token, so a successful
                            // registration also leaves the user signed in before MainActivity
                            // opens.
                            SPUtil.saveToken(response.getData());
                            SPUtil.saveUserInfoPhone(et_phone.getText().toString());
                            // These three events are posted on the default EventBus, so any
                            // subscribers to these keys receive them before MainActivity is
                            // launched.
                            EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                            EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
                            EventBus.getDefault().post(new EventBusValue("REFRESH_HOME_UNREAD_POINT", null));
                            MainActivity.launch(context);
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

    private void startVerifyCountDownTimer() {
        // Any earlier timer is cancelled first, so two countdowns never write to the same label.
        if (verifyCodeCountDownTimer != null) {
            verifyCodeCountDownTimer.cancel();
        }
        // Removing the click listener is what disables the code button during the lockout;
        // onFinish reattaches this activity as the listener.
        tv_get_verify_code.setOnClickListener(null);
        tv_get_verify_code.setTextColor(0xFFDEDEDE);
        tv_get_verify_code.setText("60秒后可重新获取");
        // Sixty seconds with a tick every second; each tick shows whole seconds left by integer
        // division, so 59,980 ms remaining shows 59.
        verifyCodeCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_verify_code.setText(millisUntilFinished / 1000 + "秒后可重新获取");
            }

            @Override
            public void onFinish() {
                tv_get_verify_code.setTextColor(0xFF5799FF);
                tv_get_verify_code.setText("发送验证码");
                tv_get_verify_code.setOnClickListener(RegisterActivity.this);
            }
        };
        verifyCodeCountDownTimer.start();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only a gain of focus is recorded; losing focus leaves et_focus on the last field, which
        // onPause and the keyboard observer then use.
        if (b) {
            et_focus = (EditText) view;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard through the last focused field whenever the screen leaves the
        // foreground.
        KeyboardUtil.hideKeyboard(et_focus);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The root view has no height before layout, so its height is taken once, at the first
        // window focus, and kept while rootHeight is non-zero.
        if (hasFocus && rootHeight == 0) {
            rootHeight = fl_root.getHeight();
        }
    }
}
