/*
 * Shows a centred loading spinner with a hint text, kept square and sized to the hint. The
 * constructor inflates the layout, registers a layout listener, blocks outside-touch dismissal,
 * attaches the view to a wrap-content window and then looks up the spinner and hint views. Callers
 * adjust the hint and the spinner tint.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britelin.zhujiang.R;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 提示加载 弹窗
 */

public class LoadingDialog extends Dialog {

    private View view;
    private ProgressBar pb_loading;
    private TextView tv_hint;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogStyleBgDark);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        // 让弹窗保持正方形，边长随提示文字宽度变化
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Side length is the hint width plus 40 dp, so a 100 px hint with 40 dp worth 80 px
            // gives 180x180. The inequality check ends the cycle, because the relayout requested
            // below fires this listener again, which then normally finds the width matching.
            int width = view.getWidth();
            int textWidth = tv_hint.getWidth() + AutoSizeUtils.dp2px(context, 40);
            if (width != textWidth) {
                view.getLayoutParams().width = textWidth;
                view.getLayoutParams().height = textWidth;
                view.setLayoutParams(view.getLayoutParams());
            }
        });

        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // tv_hint, used by the layout listener, is assigned here in the constructor, before any
        // layout pass can run.
        initUI();
    }

    private void initUI() {
        pb_loading = view.findViewById(R.id.progress_bar);
        tv_hint = view.findViewById(R.id.tv_hint);
    }

    public void setProgressBarColor(int color) {
        // Below Lollipop no tint is applied and the spinner keeps its default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb_loading.setIndeterminateTintList(ColorStateList.valueOf(color));
            pb_loading.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setHint(String hint) {
        tv_hint.setText(hint);
    }

}
