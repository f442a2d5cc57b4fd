/*
 * Binds one prescription record into a list row and reports taps on the row by adapter position.
 * create inflates item_prescription, and the private constructor looks up the five text views
 * once. bind fills those views from a PrescriptionBean and stores the position as a view tag. A
 * single click listener, built in the constructor, reads that tag back, so the position it reports
 * is the one from the latest bind.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PrescriptionBean;

public class PrescriptionHolder extends RecyclerView.ViewHolder {

    private TextView tv_diagnosis;
    private TextView tv_treat_opinion;
    private TextView tv_doctor_name;
    private TextView tv_doctor_department;
    private TextView tv_date;
    private View.OnClickListener onClickListener;
    private OnItemClickListener onItemClickListener;

    private PrescriptionHolder(final View itemView) {
        super(itemView);
        tv_diagnosis = itemView.findViewById(R.id.tv_diagnosis);
        tv_treat_opinion = itemView.findViewById(R.id.tv_treat_opinion);
        tv_doctor_name = itemView.findViewById(R.id.tv_doctor_name);
        tv_doctor_department = itemView.findViewById(R.id.tv_doctor_department);
        tv_date = itemView.findViewById(R.id.tv_date);
        // Created once per holder and reused by every bind; it does nothing until
        // setOnItemClickListener supplies a callback.
        onClickListener = view -> {
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static PrescriptionHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PrescriptionHolder(inflater.inflate(R.layout.item_prescription, parent, false));
    }

    public void bind(PrescriptionBean bean, int size, int position) {
        // The listener unboxes this tag as an Integer, so it must be set before the row can take a
        // click.
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);
        tv_diagnosis.setText(bean.getDiagnosis());
        tv_treat_opinion.setText(bean.getTreatOpinion());
        tv_doctor_name.setText(bean.getDoctorName());
        tv_doctor_department.setText(bean.getDeptName());
        tv_date.setText(bean.getCreateTime());
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
