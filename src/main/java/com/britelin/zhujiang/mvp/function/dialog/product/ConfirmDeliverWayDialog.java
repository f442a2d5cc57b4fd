/*
 * Shows a centred reminder about the delivery method, 275 dp wide, whose texts come only from its
 * layout. Both labels do nothing but close it, and the class offers no getters for them.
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
 * 确认配送方式提示
 */

public class ConfirmDeliverWayDialog extends Dialog {

    private TextView tv_confirm;
    private TextView tv_cancel;

    public ConfirmDeliverWayDialog(Context context) {
        super(context, R.style.DialogStyleBgDark);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_deliver_way, null);
        tv_confirm = contentView.findViewById(R.id.tv_confirm);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);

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

        // Window setup is skipped when no window exists, which leaves the dialog without content.
        Window window = getWindow();
        if (window != null) {
            window.setContentView(contentView);
            // 275 dp is converted to pixels, wider than the 260 dp used by the other centred
            // prompts here, and height follows the content.
            window.setLayout(AutoSizeUtils.dp2px(context, 275), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
