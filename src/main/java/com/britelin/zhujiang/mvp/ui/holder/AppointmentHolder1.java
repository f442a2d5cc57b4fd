/*
 * RecyclerView row that shows one department name, using a TextView as the whole item view, with a
 * background colour marking the selected department. bind sets the text, stores the position as a
 * tag and attaches the click listener. On click, the listener passes that position to
 * OnItemClickListener if one is set.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;

public class AppointmentHolder1 extends RecyclerView.ViewHolder {
    private TextView tv_name;

    private OnItemClickListener onItemClickListener;
    private View.OnClickListener onClickListener = v -> {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick((Integer) tv_name.getTag(R.id.position));
    };

    public AppointmentHolder1(View itemView) {
        super(itemView);
        // The item layout's root must be a TextView, or this cast throws.
        tv_name = (TextView) itemView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static AppointmentHolder1 create(LayoutInflater inflater, ViewGroup parent) {
        return new AppointmentHolder1(inflater.inflate(R.layout.item_appointment_1, parent, false));
    }

    public void bind(DepartmentBean bean, int position) {
        tv_name.setText(bean.getDeptName());
        tv_name.setTag(R.id.position, position);
        tv_name.setOnClickListener(onClickListener);
        // Both branches set a colour because a recycled row would otherwise keep the previous
        // selection background.
        if (bean.isSelect()) {
            tv_name.setBackgroundColor(0xfff1f5f9);
        } else {
            tv_name.setBackgroundColor(0xffffffff);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
