/*
 * Maps each DialogType constant to a new instance of its own dialog class, built with the given
 * Activity. Callers pick a type and get a Dialog back from createDialog. Nothing is cached between
 * calls, so every call constructs a separate object.
 */
package com.britelin.zhujiang.mvp.function.dialog.factory;

import android.app.Activity;
import android.app.Dialog;

import com.britelin.zhujiang.mvp.function.dialog.product.ApplyRefundRemindDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.CancelAppointmentDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmDeliverWayDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.CustomSelectDialog_Android;
import com.britelin.zhujiang.mvp.function.dialog.product.LoadingDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.MedicalAdviceDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.MedicalInsurancePartPaySucceedDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.PrivacyPolicyDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.SelectDeliverWayRemindDialog;

public class DialogFactory {
    /**
     * Each constant pairs with exactly one dialog class in createDialog. A constant added here
     * without a matching case makes createDialog return null for it.
     */
    public static enum DialogType {
        LOADING_DIALOG,
        CONFIRM_CANCEL, // 继续执行
        CONFIRM_CANCEL_2, // 继续执行
        CONFIRM, // 确认
        CUSTOM_SELECT, // 自由选择
        APPLY_REFUND_REMIND, // 申请退款提醒
        SELECT_DELIVER_WAY_REMIND, // 选择配送方式提醒
        CONFIRM_DELIVER_WAY, // 确认配送方式
        PRIVACY_POLICY,
        MEDICAL_ADVICE, // 就医指引
        MEDICAL_INSURANCE_PART_PAY_SUCCEED, // 医保自付部分已支付
        CANCEL_APPOINTMENT, // 取消预约
    }

    /**
     * Chooses the dialog class with a switch on type. A null type throws NullPointerException,
     * because switching on a null enum dereferences it.
     */
    public static Dialog createDialog(Activity activity, DialogType type) {
        // Stays null unless one of the cases below assigns it.
        Dialog dialog = null;

        switch (type) {
            case LOADING_DIALOG:
                dialog = new LoadingDialog(activity);
                break;
            case CONFIRM_CANCEL:
                dialog = new ConfirmCancelDialog(activity);
                break;
            case CONFIRM_CANCEL_2:
                dialog = new ConfirmCancelDialog2(activity);
                break;
            case CONFIRM:
                dialog = new ConfirmDialog(activity);
                break;
            case CUSTOM_SELECT:
                dialog = new CustomSelectDialog_Android(activity);
                break;
            case APPLY_REFUND_REMIND:
                dialog = new ApplyRefundRemindDialog(activity);
                break;
            case SELECT_DELIVER_WAY_REMIND:
                dialog = new SelectDeliverWayRemindDialog(activity);
                break;
            case CONFIRM_DELIVER_WAY:
                dialog = new ConfirmDeliverWayDialog(activity);
                break;
            case PRIVACY_POLICY:
                dialog = new PrivacyPolicyDialog(activity);
                break;
            case MEDICAL_ADVICE:
                dialog = new MedicalAdviceDialog(activity);
                break;
            case MEDICAL_INSURANCE_PART_PAY_SUCCEED:
                dialog = new MedicalInsurancePartPaySucceedDialog(activity);
                break;
            case CANCEL_APPOINTMENT:
                dialog = new CancelAppointmentDialog(activity);
                break;
            // Reached only by a constant that has no case. All twelve current constants have
            // cases, so null comes back here only after the enum grows without a matching case.
            default:
                break;
        }

        // The dialog is constructed but not shown, so the caller must configure it and call show()
        // itself.
        return dialog;
    }
}
