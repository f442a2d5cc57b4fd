/*
 * Draws one cancellation reason that the user can pick, from a DictionaryBean. It shows a selected
 * or unselected icon and a divider below, and reports taps by position through
 * OnItemClickListener. Selection is read from the bean at each bind, and the holder keeps no state
 * of its own.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;

public class CancelAppointmentContentHolder extends RecyclerView.ViewHolder {

    private TextView tv_title;
    private ImageView iv_select;
    private View v_line;

    private OnItemClickListener onItemClickListener;

    private CancelAppointmentContentHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        iv_select = itemView.findViewById(R.id.iv_select);
        v_line = itemView.findViewById(R.id.v_line);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static CancelAppointmentContentHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new CancelAppointmentContentHolder(inflater.inflate(R.layout.item_cancel_appointment_content, parent, false));
    }

    public void bind(DictionaryBean bean, int listSize, int position) {

        tv_title.setText(bean.getName());
        if (bean.isSelect()) {//选中
            iv_select.setBackgroundResource(R.mipmap.ic_select_green_fill);
        } else {//未选中
            iv_select.setBackgroundResource(R.mipmap.ic_unselect);
        }
        // Only the last row hides its divider, and INVISIBLE keeps the divider's space so every
        // row has the same height. With three reasons, position 2 hides it and positions 0 and 1
        // show it.
        if (position == listSize - 1) {
            v_line.setVisibility(View.INVISIBLE);
        } else {
            v_line.setVisibility(View.VISIBLE);
        }
        // A new lambda is set on each bind, capturing that bind's position.
        itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
