/*
 * Shows a centred 260 dp notice with a title, a message and a single confirm label that closes it.
 * Callers fill in the title and message, and may replace the label's action, through the getters
 * after construction.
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
 * 确认提示
 */

public class ConfirmDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_confirm;

    public ConfirmDialog(Context context) {
        super(context, R.style.DialogStyleBgDark);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        tv_title = contentView.findViewById(R.id.tv_title);
        tv_content = contentView.findViewById(R.id.tv_content);
        tv_confirm = contentView.findViewById(R.id.tv_confirm);

        // This is the only close action in the layout. A listener set later through
        // getConfirmTextView overrides it, so that listener must call dismiss if the dialog should
        // go away.
        tv_confirm.setOnClickListener(v -> dismiss());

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

    public TextView getTitleTextView() {
        return tv_title;
    }

}
