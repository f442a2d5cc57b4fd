/*
 * Builds a centered modal, 284 dp wide, that shows a hint and a content text above a confirm
 * button, all inflated from one layout in the constructor. Callers fill or restyle the three texts
 * through the getters. The confirm button dismisses the dialog unless a caller replaces its click
 * listener.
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
import com.britelin.zhujiang.mvp.ui.widget.max_height.MaxHeightNestedScrollView;
import com.britelin.zhujiang.utils.ScreenUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class MedicalAdviceDialog extends Dialog {

    private TextView tv_hint;
    private TextView tv_content;
    private TextView tv_confirm;

    public MedicalAdviceDialog(Context context) {
        super(context, R.style.DialogStyleBgDark);
        // Inflating with a null parent drops the root's layout width and height, which is why the
        // window layout below sets the size.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_medical_advice,null);
        tv_hint = view.findViewById(R.id.tv_hint);
        tv_content = view.findViewById(R.id.tv_content);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(v -> dismiss());

        MaxHeightNestedScrollView scrollView = view.findViewById(R.id.nested_scroll_view);
        // Caps the scroll area at two thirds of the screen height that ScreenUtil reports, so long
        // content scrolls inside the dialog instead of making it taller.
        scrollView.setMaxHeight(ScreenUtil.getScreenHeight(context)/3*2);

        Window window = getWindow();
        if(window != null){
            window.setContentView(view);
            window.setLayout(AutoSizeUtils.dp2px(context,284), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Calling setOnClickListener on this view replaces the default dismiss handler, so the new
     * handler must call dismiss itself.
     */
    public TextView getConfirmTextView() {
        return tv_confirm;
    }

    public TextView getContentTextView(){
        return tv_content;
    }

    public TextView getHintTextView(){
        return tv_hint;
    }
}
