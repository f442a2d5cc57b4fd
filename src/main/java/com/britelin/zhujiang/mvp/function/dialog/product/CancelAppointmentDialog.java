/*
 * Presents a bottom sheet listing cancellation reasons in a RecyclerView capped at two thirds of
 * the screen height, with single-choice selection. One list instance is created in the constructor
 * and handed to CancelAppointmentAdapter, and every later update mutates that same list and then
 * notifies the adapter. Selection lives in the select flag of each DictionaryBean: setSelected
 * writes it and getSelected reads it back. The confirm label gets no listener here, so its action
 * comes from the caller through getConfirmTextView.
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
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.ui.adapter.CancelAppointmentAdapter;
import com.britelin.zhujiang.mvp.ui.holder.CancelAppointmentContentHolder;
import com.britelin.zhujiang.mvp.ui.holder.CancelAppointmentInputHolder;
import com.britelin.zhujiang.mvp.ui.widget.max_height.MaxHeightRecyclerView;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消预约
 */

public class CancelAppointmentDialog extends Dialog {

    private MaxHeightRecyclerView rlv_content;
    private TextView tv_confirm;
    private TextView tv_cancel;

    private List<DictionaryBean> dataList;
    private CancelAppointmentAdapter cancelAppointmentAdapter;

    public CancelAppointmentDialog(Context context) {
        super(context, R.style.DialogStyleBgDark);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_appointment, null);
        rlv_content = contentView.findViewById(R.id.rlv_content);
        tv_confirm = contentView.findViewById(R.id.tv_confirm);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);

        // The integer division runs first, so the fraction is truncated: a 1000 px screen gives
        // 1000/3 = 333, and 333*2 = 666.
        rlv_content.setMaxHeight(ScreenUtil.getScreenHeight(context) / 3 *2);
        // This instance goes to the adapter below and is afterwards only cleared and refilled,
        // never reassigned.
        dataList = new ArrayList<>();
        rlv_content.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        cancelAppointmentAdapter = new CancelAppointmentAdapter(context, dataList);
        rlv_content.setAdapter(cancelAppointmentAdapter);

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
     * Copies the given items into the shared list. A null argument keeps the current items but
     * still refreshes the adapter.
     */
    public void setDataList(List<DictionaryBean> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
        cancelAppointmentAdapter.notifyDataSetChanged();
    }

    /**
     * Flags exactly the item at position and clears every other flag, so with three items
     * setSelected(1) gives false, true, false. An index outside 0..size-1, including any index on
     * an empty list, changes nothing and skips the refresh.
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
        cancelAppointmentAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show only after the
     * adapter is notified.
     */
    public List<DictionaryBean> getDataList() {
        return dataList;
    }

    /**
     * Returns the index of the first item flagged as selected, or -1 when no item is flagged.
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

    public void setOnContentItemClickListener(CancelAppointmentContentHolder.OnItemClickListener onContentItemClickListener) {
        cancelAppointmentAdapter.setOnContentItemClickListener(onContentItemClickListener);
    }

    public void setOnFocusChangeListener(CancelAppointmentInputHolder.OnFocusListener onFocusChangeListener) {
        cancelAppointmentAdapter.setOnFocusChangeListener(onFocusChangeListener);
    }


    public CancelAppointmentAdapter getCancelAppointmentAdapter() {
        return cancelAppointmentAdapter;
    }

    public RecyclerView getRlv_content() {
        return rlv_content;
    }

    public TextView getCancelTextView() {
        return tv_cancel;
    }

    public TextView getConfirmTextView() {
        return tv_confirm;
    }

}
