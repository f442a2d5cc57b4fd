/*
 * Presents a centered modal, 284 dp wide, with a content text, a confirm button and a cancel
 * button, built entirely in the constructor. Both buttons simply dismiss until a caller swaps in
 * its own listener through the getters.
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

public class PrivacyPolicyDialog extends Dialog {

    private TextView tv_content;
    private TextView tv_confirm;
    private TextView tv_cancel;

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.DialogStyleBgDark);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy,null);
        tv_content = view.findViewById(R.id.tv_content);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        tv_confirm.setOnClickListener(v -> dismiss());
        tv_cancel.setOnClickListener(v -> dismiss());


        Window window = getWindow();
        // The content view, the 284 dp width, the centering and the transparent background are
        // applied only when the dialog has a window.
        if(window != null){
            window.setContentView(view);
            window.setLayout(AutoSizeUtils.dp2px(context,284), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public TextView getContentTextView() {
        return tv_content;
    }

    /**
     * Calling setOnClickListener on the returned view replaces the dismiss handler, so the new
     * handler must call dismiss itself if the dialog should close.
     */
    public TextView getConfirmTextView() {
        return tv_confirm;
    }

    public TextView getCancelTextView() {
        return tv_cancel;
    }
}
