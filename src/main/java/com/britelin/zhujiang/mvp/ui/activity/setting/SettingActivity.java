/*
 * Settings screen whose rows lead to phone change, feedback, the about screen and logout. Phone
 * change and feedback first require login, and each builds an AlertDialog in code whose buttons
 * are rebound after show, so a failed check leaves the dialog open. Their request methods dismiss
 * it only on a successful response. Logout makes no request: it clears stored session data, posts
 * refresh tags on the default EventBus and finishes. onResume recomputes whether the logout button
 * is visible.
 */
package com.britelin.zhujiang.mvp.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.network.service.UserService;
import com.britelin.zhujiang.utils.MyAppUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置：更换手机号、意见反馈、关于我们、退出登录。
 * 退出登录与 401 处理相同：清除 token、用户信息和默认就诊卡，再通知首页各个 tab 刷新。
 */
public class SettingActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private FrameLayout fl_change_phone;
    private FrameLayout fl_feedback;
    private FrameLayout fl_about_us;
    private TextView tv_logout;

    /**
     * Takes no extras; login state is read when needed.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        // The margin goes on the scroll container that holds the rows.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
        // 未登录时没有可退出的账号，登录状态可能在别的页面改变，所以每次回到本页都刷新
        tv_logout.setVisibility(MyAppUtil.isLogin(context, false, false) ? View.VISIBLE : View.GONE);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        fl_change_phone = findViewById(R.id.fl_change_phone);
        fl_feedback = findViewById(R.id.fl_feedback);
        fl_about_us = findViewById(R.id.fl_about_us);
        tv_logout = findViewById(R.id.tv_logout);

        tv_toolbar_title.setText("设置");

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
        fl_change_phone.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Here isLogin gets both flags true, while onResume passes both false; the click
                // opens the dialog only when it returns true.
                if (MyAppUtil.isLogin(context, true, true)) {
                    showChangePhoneDialog();
                }
            }
        });
        fl_feedback.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // 反馈需要登录（接口按 token 识别用户）
                if (MyAppUtil.isLogin(context, true, true)) {
                    showFeedbackDialog();
                }
            }
        });
        fl_about_us.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The about screen needs no login.
                AboutUsActivity.launch(context);
            }
        });
        tv_logout.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Asks for confirmation; nothing is cleared until the user confirms.
                showLogoutDialog();
            }
        });
    }

    /**
     * 更换手机号：新手机号收到的验证码确认后，账号改用新手机号
     */
    private void showChangePhoneDialog() {
        // Both fields are built in code: a phone-type field for the number and a numeric field for
        // the code, stacked vertically.
        final EditText et_phone = new EditText(context);
        et_phone.setHint("请输入新手机号");
        et_phone.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        final EditText et_code = new EditText(context);
        et_code.setHint("请输入验证码");
        et_code.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        LinearLayout ll_content = new LinearLayout(context);
        ll_content.setOrientation(LinearLayout.VERTICAL);
        ll_content.addView(et_phone);
        ll_content.addView(et_code);
        // The buttons get null listeners here. The real handlers are attached after show, because
        // AlertDialog.getButton returns the buttons only once the dialog is shown, and a listener
        // set that way does not dismiss the dialog by itself.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("更换手机号")
                .setView(ll_content)
                .setNegativeButton("取消", null)
                .setNeutralButton("获取验证码", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
        // Checks the number before requesting a code and sends it with type "change". Each press
        // sends a new request, and the toast shows the server message whether or not it succeeded.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
            String phone = et_phone.getText().toString().trim();
            if (!PhoneCheckUtils.isPhoneLegal(phone)) {
                ToastUtil.showToast("请输入正确的手机号");
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("type", "change");
            RetrofitManager.getServices(HomeService.class)
                    .getVerifyCode(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomObserver<BaseResponse<List<String>>>() {
                        @Override
                        public void onNext(BaseResponse<List<String>> response) {
                            ToastUtil.showToast(response.getMessage());
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showToast(e.getMessage());
                        }
                    });
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String phone = et_phone.getText().toString().trim();
            String code = et_code.getText().toString().trim();
            // Phone is checked before code, so only the first problem is reported; the dialog
            // stays open in both cases.
            if (!PhoneCheckUtils.isPhoneLegal(phone)) {
                ToastUtil.showToast("请输入正确的手机号");
            } else if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast("请输入验证码");
            } else {
                changePhone(phone, code, dialog);
            }
        });
    }

    /**
     * Takes the dialog so it can be closed only when the server accepts the change.
     */
    private void changePhone(String phone, String code, AlertDialog dialog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        RetrofitManager.getServices(UserService.class)
                .changePhone(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            // The locally stored number is updated first, so it is already current
                            // when the two refresh tags are posted.
                            SPUtil.saveUserInfoPhone(phone);
                            //刷新健康档案和我的
                            EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                            EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
                            ToastUtil.showToast("手机号已更换");
                            dialog.dismiss();
                        } else {
                            // On rejection, such as a wrong code, the dialog stays open with the
                            // entered values kept for another try.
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
     * 意见反馈：一个输入框，提交后关闭
     */
    private void showFeedbackDialog() {
        // A single multi-line field, at least four lines tall and filled from the top.
        final EditText et_feedback = new EditText(context);
        et_feedback.setHint("请输入您的意见或建议");
        et_feedback.setMinLines(4);
        et_feedback.setGravity(android.view.Gravity.TOP);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("意见反馈")
                .setView(et_feedback)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", null)
                .create();
        dialog.show();
        // 内容为空时不关闭弹窗，所以单独设置确定按钮的点击事件
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The text is trimmed, so whitespace-only input counts as empty and is rejected.
            String content = et_feedback.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast("请输入反馈内容");
                return;
            }
            submitFeedback(content, dialog);
        });
    }

    /**
     * Sends only the content; the dialog is closed on a successful response only.
     */
    private void submitFeedback(String content, AlertDialog dialog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("content", content);
        RetrofitManager.getServices(AppService.class)
                .submitFeedback(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("提交成功，感谢您的反馈");
                            dialog.dismiss();
                        } else {
                            // On a failed response or error the dialog and the typed text stay, so
                            // the user can resubmit.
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
     * Same confirm dialog pattern as the address delete: cancel only dismisses, and confirm
     * dismisses and then logs out.
     */
    private void showLogoutDialog() {
        final ConfirmCancelDialog2 confirmCancelDialog =
                (ConfirmCancelDialog2) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL_2);
        confirmCancelDialog.getContentTextView().setText("确定要退出登录吗？");
        confirmCancelDialog.getCancelTextView().setText("取消");
        confirmCancelDialog.getConfirmTextView().setText("确定");
        confirmCancelDialog.getCancelTextView().setOnClickListener(view -> confirmCancelDialog.dismiss());
        confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
            confirmCancelDialog.dismiss();
            logout();
        });
        confirmCancelDialog.show();
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Stored session data is cleared before anything is notified. The three tags reach only
        // subscribers registered at that moment. No request is made, so the screen finishes right
        // away.
        SPUtil.clearToken();
        SPUtil.clearUserInfo();
        SPUtil.clearDefaultJiuZhenCard();
        //刷新健康档案
        EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
        //刷新我的
        EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
        //刷新首页未读消息红点
        EventBus.getDefault().post(new EventBusValue("REFRESH_HOME_UNREAD_POINT", null));
        ToastUtil.showToast("已退出登录");
        finish();
    }
}
