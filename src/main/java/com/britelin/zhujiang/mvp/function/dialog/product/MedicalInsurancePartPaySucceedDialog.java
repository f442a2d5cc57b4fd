/*
 * Shows a centered modal, 275 dp wide, with a content text and two buttons, confirm and refund,
 * inflated from one layout in the constructor. Both buttons only dismiss by default. Callers set
 * the text and attach their own actions through the getters.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.britelin.zhujiang.R;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class MedicalInsurancePartPaySucceedDialog extends Dialog {

    private TextView tv_content;
    private TextView tv_confirm;
    private TextView tv_refund;

    public MedicalInsurancePartPaySucceedDialog(Context context) {
        super(context, R.style.DialogStyleBgDark);
        // A null parent means the layout's root size attributes are ignored, so the window layout
        // below fixes the width instead.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_medical_insurance_part_pay_succeed,null);
        tv_content = view.findViewById(R.id.tv_content);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_refund = view.findViewById(R.id.tv_refund);
        tv_confirm.setOnClickListener(v -> dismiss());
        tv_refund.setOnClickListener(v -> dismiss());

        Window window = getWindow();
        if(window != null){
            window.setContentView(view);
            window.setLayout(AutoSizeUtils.dp2px(context,275), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Clearing the window background leaves only the inflated layout's own background
            // visible around the content.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public TextView getContentTextView() {
        return tv_content;
    }

    public TextView getConfirmTextView() {
        return tv_confirm;
    }

    public TextView getRefundTextView() {
        return tv_refund;
    }
}
