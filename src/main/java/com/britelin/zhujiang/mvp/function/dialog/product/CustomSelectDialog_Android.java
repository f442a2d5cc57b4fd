/*
 * Presents a bottom sheet with a vertical list of CustomSelectBean options and a cancel label,
 * with single-choice selection. The constructor creates one list and hands it to
 * CustomSelectAdapter, and afterwards that same list is only cleared, refilled or flagged, with
 * the adapter notified after each change. Item taps go to a listener passed straight through to
 * the adapter. Unlike the appointment dialog, the list has no height cap and is not exposed.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.CustomSelectBean;
import com.britelin.zhujiang.mvp.ui.adapter.CustomSelectAdapter;
import com.britelin.zhujiang.mvp.ui.holder.CustomSelectHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义选择弹窗 (适用于Android)
 */

public class CustomSelectDialog_Android extends Dialog {

    /**
     * Gives callers a dialog-scoped name to implement. Because it extends the holder's interface,
     * any implementation can be passed to setOnItemClickListener.
     */
    public interface OnItemClickListener extends CustomSelectHolder.OnItemClickListener {}

    private RecyclerView rlv_content;
    private TextView tv_cancel;

    private List<CustomSelectBean> dataList;
    private CustomSelectAdapter customSelectAdapter;

    public CustomSelectDialog_Android(Context context) {
        super(context, R.style.DialogStyleBgDark);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_select, null);
        rlv_content = contentView.findViewById(R.id.rlv_content);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);

        dataList = new ArrayList<>();
        rlv_content.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        customSelectAdapter = new CustomSelectAdapter(context, dataList);
        rlv_content.setAdapter(customSelectAdapter);
        
        tv_cancel.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        if (window != null) {
            window.setContentView(contentView);
            window.setWindowAnimations(R.style.DialogAnim_PushBottom);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * A null argument leaves the existing options in place but still refreshes the adapter.
     */
    public void setDataList(List<CustomSelectBean> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
        customSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Out-of-range positions, including any position on an empty list, return early with no
     * refresh. Otherwise exactly the given index ends up flagged, so with four items
     * setSelected(3) gives false, false, false, true.
     */
    public void setSelected(int position) {
        if (position < 0 || position > dataList.size()-1) {
            return;
        }
        int l = dataList.size();
        for (int i = 0; i < l; i++) {
            if (position == i) {
                dataList.get(i).setSelect(true);
            } else {
                dataList.get(i).setSelect(false);
            }
        }
        customSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Scans in order and returns the first flagged index, or -1 if no item is flagged.
     */
    public int getSelected() {
        int l = dataList.size();
        for (int i = 0; i < l; i++) {
            if (dataList.get(i).isSelect()) {
                return i;
            }
        }
        return -1;
    }

    public void setOnItemClickListener(CustomSelectHolder.OnItemClickListener onItemClickListener) {
        customSelectAdapter.setOnItemClickListener(onItemClickListener);
    }

}
