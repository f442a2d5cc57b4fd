/*
 * RecyclerView row that shows a department name as its whole item view, with no selection styling.
 * bind tags the position and wires the click listener, which reports that position to
 * OnItemClickListener. It follows the same pattern as AppointmentHolder1 but inflates
 * item_appointment_2.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;

public class AppointmentHolder2 extends RecyclerView.ViewHolder {
    private TextView tv_name;

    private OnItemClickListener onItemClickListener;
    private View.OnClickListener onClickListener = v -> {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick((Integer) tv_name.getTag(R.id.position));
    };

    public AppointmentHolder2(View itemView) {
        super(itemView);
        // The item layout's root must be a TextView, or this cast throws.
        tv_name = (TextView) itemView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static AppointmentHolder2 create(LayoutInflater inflater, ViewGroup parent) {
        return new AppointmentHolder2(inflater.inflate(R.layout.item_appointment_2, parent, false));
    }

    public void bind(DepartmentBean bean, int position) {
        tv_name.setText(bean.getDeptName());
        // The listener reads this tag at click time, so the reported position is whatever the most
        // recent bind stored.
        tv_name.setTag(R.id.position, position);
        tv_name.setOnClickListener(onClickListener);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
