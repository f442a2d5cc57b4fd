/*
 * Shows a centred 260 dp confirm-or-cancel prompt with a message line. The constructor inflates
 * the layout and makes both labels close the dialog through ClickIntervalListener. Callers set the
 * message through getContentTextView and, when an action is needed, replace a label's listener
 * through its getter.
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
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 确认取消 弹窗提示
 */

public class ConfirmCancelDialog extends Dialog {

    private TextView tv_content;
    private TextView tv_confirm;
    private TextView tv_cancel;

    public ConfirmCancelDialog(Context context) {
        super(context, R.style.DialogStyleBgDark);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_cancel, null);
        tv_content = contentView.findViewById(R.id.tv_content);
        tv_confirm = contentView.findViewById(R.id.tv_confirm);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);

        // A listener installed later through getConfirmTextView replaces this one, so it has to
        // call dismiss itself for the dialog to close.
        tv_confirm.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                dismiss();
            }
        });

        tv_cancel.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                dismiss();
            }
        });

        // Without a window the content view is never attached, though the getters still return the
        // inflated views.
        Window window = getWindow();
        if (window != null) {
            window.setContentView(contentView);
            window.setLayout(AutoSizeUtils.dp2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // The transparent window background leaves only the inflated layout's own background
            // visible.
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
