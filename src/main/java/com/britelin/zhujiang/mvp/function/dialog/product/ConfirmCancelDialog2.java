/*
 * Builds a centred 260 dp confirm-or-cancel prompt with a message line from its own layout, and
 * both labels close it through plain lambdas. Callers change the message through
 * getContentTextView and swap the label actions through the getters.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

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

/**
 * 确定取消 弹窗提示
 */

public class ConfirmCancelDialog2 extends Dialog {

    private TextView tv_content;
    private TextView tv_confirm;
    private TextView tv_cancel;

    public ConfirmCancelDialog2(Context context) {
        super(context, R.style.DialogStyleBgDark);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_cancel_2, null);
        tv_content = contentView.findViewById(R.id.tv_content);
        tv_confirm = contentView.findViewById(R.id.tv_confirm);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);

        // A caller's listener set through a getter replaces these rather than adding to them, so
        // the new one must dismiss the dialog itself if it should close.
        tv_confirm.setOnClickListener(v -> dismiss());
        tv_cancel.setOnClickListener(v -> dismiss());

        Window window = getWindow();
        if (window != null) {
            window.setContentView(contentView);
            window.setLayout(AutoSizeUtils.dp2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public TextView getContentTextView() {
        return tv_content;
    }

    public TextView getConfirmTextView() {
        return tv_confirm;
    }

    public TextView getCancelTextView() {
        return tv_cancel;
    }

}
