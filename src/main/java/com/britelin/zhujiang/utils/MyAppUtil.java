/*
 * Gates features on two stored conditions: a non-empty saved token counts as logged in, and a
 * saved default visit card counts as bound. isLoginAndBindCard chains the two checks, so the card
 * is checked, and its dialog shown, only once the login check passes. Each check can also send the
 * user to the matching screen.
 */
package com.britelin.zhujiang.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.ui.activity.card.AddJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;

public class MyAppUtil {


    /**
     * 是否 已登陆且已绑定就诊卡。依次判断，登陆没有就绑定卡没有
     *
     * @param isShowToast true为显示提示，false默认不显示
     * @param isJump      true为跳转，false默认不跳转
     * @return true已登录且已绑卡，否则false
     */
    public static boolean isLoginAndBindCard(Activity context, boolean isShowToast, boolean isJump) {
        // Short-circuits: when the user is not logged in, no card dialog appears, so the user sees
        // at most one prompt.
        if (isLogin(context, isShowToast, isJump)) {
            return isBindCard(context);
        }
        return false;
    }

    /**
     * 是否已登陆
     *
     * @param isShowToast true为显示提示，false默认不显示
     * @param isJump true为跳转，false默认不跳转
     * @return true已登录，false未登录
     */
    public static boolean isLogin(Context context, boolean isShowToast, boolean isJump) {
        String token = SPUtil.getToken();
        // A null token and an empty token both count as logged out; after SPUtil.clearToken
        // empties the token file, getToken returns null and lands here.
        if (TextUtils.isEmpty(token)) {
            if (isShowToast) {
                ToastUtil.showToast("您还未登录");
            }
            if (isJump) {
                LoginActivity.launch(context, false);
            }

            return false;
        }
        return true;
    }


    /**
     * 是否已绑定就诊卡
     */
    public static boolean isBindCard(Activity context) {
        // Returns false right after show(), before the user picks either button, so callers cannot
        // wait on the dialog's outcome through this return value.
        if (SPUtil.getDefaultJiuZhenCard() == null) {
            //这里是二次确定
            ConfirmCancelDialog2 confirmCancelDialog = (ConfirmCancelDialog2) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL_2);
            confirmCancelDialog.getContentTextView().setText("您还未绑定就诊卡，是否去绑定？");
            confirmCancelDialog.getCancelTextView().setText("暂不绑定");
            confirmCancelDialog.getConfirmTextView().setText("去绑定");
            confirmCancelDialog.setCanceledOnTouchOutside(false);
            // Outside touches and the back key are both blocked, so the dialog closes only through
            // its two buttons.
            confirmCancelDialog.setCancelable(false);
            confirmCancelDialog.getCancelTextView().setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    confirmCancelDialog.dismiss();
                }
            });
            confirmCancelDialog.getConfirmTextView().setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    confirmCancelDialog.dismiss();
                    AddJiuZhenPersonActivity.launch(context,0);
                }
            });
            confirmCancelDialog.show();

            return false;
        }
        return true;
    }
}
