/*
 * Shows a centered 275 dp modal with two choices, going back home or choosing a delivery way, and
 * forwards each to a caller-supplied Callback. Neither button dismisses the dialog, so closing it
 * is left to whoever owns the callback. The two text views are local to the constructor, so their
 * text and style come only from the layout.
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
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class SelectDeliverWayRemindDialog extends Dialog {

    /**
     * One method per button: onBackToHome for the back-home view and onSelectDeliverWay for the
     * delivery-way view.
     */
    public interface Callback{
        void onBackToHome();
        void onSelectDeliverWay();
    }

    private Callback callback;

    public SelectDeliverWayRemindDialog(Context context) {
        super(context, R.style.DialogStyleBgDark);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_deliver_way_remind,null);
        TextView tv_back_to_home = view.findViewById(R.id.tv_back_to_home);
        TextView tv_select_deliver_way = view.findViewById(R.id.tv_select_deliver_way);

        // Clicks arrive through ClickIntervalListener's onIntervalClick. The callback is read at
        // click time, so setCallback may be called after construction, and clicks before then do
        // nothing.
        tv_back_to_home.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                if(callback != null){
                    callback.onBackToHome();
                }
            }
        });

        tv_select_deliver_way.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                if(callback != null){
                    callback.onSelectDeliverWay();
                }
            }
        });


        Window window = getWindow();
        if(window != null){
            window.setContentView(view);
            window.setLayout(AutoSizeUtils.dp2px(context,275), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
