/*
 * Binds a prescription record to a row that shows department, doctor, issue time and a payment
 * status. The row and its view link report positions through OnItemClickListener. The row click
 * goes through ClickIntervalListener, while the link uses a plain lambda. The listener field is
 * read only when a tap occurs.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;

public class PrescriptionCirculationHolder extends RecyclerView.ViewHolder {
    private TextView tv_status, tv_dept_name, tv_doctor_name, tv_time;
    private OnItemClickListener onItemClickListener;

    private PrescriptionCirculationHolder(View itemView) {
        super(itemView);
        tv_status = itemView.findViewById(R.id.tv_status);
        tv_dept_name = itemView.findViewById(R.id.tv_dept_name);
        tv_doctor_name = itemView.findViewById(R.id.tv_doctor_name);
        tv_time = itemView.findViewById(R.id.tv_time);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static PrescriptionCirculationHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PrescriptionCirculationHolder(inflater.inflate(R.layout.item_prescription_circulation, parent, false));
    }

    /**
     * The position is both stored as a tag and captured by each lambda, and the callbacks use the
     * captured copy.
     */
    public void bind(PrescriptionCirculationBean bean, int size, final int position) {
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });

        itemView.findViewById(R.id.tv_view).setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onViewPrescriptionList(position);
            }
        });
        // Java string concatenation turns a null department, doctor or time into the text "null"
        // after its label.
        tv_dept_name.setText("科室：" + bean.getDeptName());
        tv_doctor_name.setText("医生：" + bean.getDoctorName());
        tv_time.setText("开方时间：" + bean.getVisitTime());

        // Only "0" is shown in red as awaiting payment and "1" as completed. "2", any other code
        // and null all show the grey expired label.
        String status = bean.getStatus();
        if (status != null) {
            switch (status) {
                case "0":
                    tv_status.setTextColor(0xFFF72D23);
                    tv_status.setText("待缴费");
                    break;
                case "1":
                    tv_status.setTextColor(0xFFB5BBC9);
                    tv_status.setText("已完成");
                    break;
                case "2":
                    tv_status.setTextColor(0xFFB5BBC9);
                    tv_status.setText("已过期");
                    break;
                default:
                    tv_status.setTextColor(0xFFB5BBC9);
                    tv_status.setText("已过期");
                    break;
            }
        } else {
            tv_status.setTextColor(0xFFB5BBC9);
            tv_status.setText("已过期");
        }
    }

    /**
     * The row calls onItemClick and its "查看处方" link onViewPrescriptionList; onPayPrescription is
     * never invoked here.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onViewPrescriptionList(int position);

        void onPayPrescription(int position);
    }
}
