/*
 * Binds one outpatient payment entry into a list row showing diagnosis, total fee, department with
 * doctor, and prescription time, and forwards taps on the pay button. bind stores the row position
 * in the item view's tag, and onClick reads it back to call OnItemClickListener.onPay with that
 * position. The first row sits further from the list top than later rows.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class OutpatientPaymentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tv_name, tv_fee, tv_doctor_info, tv_time, tv_pay;

    private OnItemClickListener onItemClickListener;

    private OutpatientPaymentHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_fee = itemView.findViewById(R.id.tv_fee);
        tv_doctor_info = itemView.findViewById(R.id.tv_doctor_info);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_pay = itemView.findViewById(R.id.tv_pay);

        // Cached once and changed in bind; only topMargin is ever written here, so the bottom
        // margin stays as inflated.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        context = itemView.getContext();
    }

    public static OutpatientPaymentHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_outpatient_payment, parent, false);
        OutpatientPaymentHolder holder = new OutpatientPaymentHolder(itemView);
        return holder;
    }

    private Context context;

    private ViewGroup.MarginLayoutParams lpItemView;

    public void bind(PrescriptionCirculationBean bean, int size, int position) {
        itemView.setTag(R.id.position, position);
        // Position 0 gets 7dp above it and each later row gets 2dp; AutoSizeUtils turns dp into
        // pixels for the current screen.
        if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7f);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2f);
        }
        itemView.setLayoutParams(lpItemView);
        tv_name.setText(bean.getDiagnosis());
        // String concatenation means a null fee or visit time shows as the text null.
        tv_fee.setText("¥" + bean.getTotalFee());
        tv_doctor_info.setText(bean.getDeptName() + "  " + bean.getDoctorName());
        tv_time.setText("开方时间：" + bean.getVisitTime());
        tv_pay.setOnClickListener(this);
    }

    public interface OnItemClickListener {

        void onPay(int position);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        // Only tv_pay has this holder as its listener, so the switch forwards only pay taps; the
        // tag must have been set by bind.
        int position = (int) itemView.getTag(R.id.position);
        switch (v.getId()) {
            case R.id.tv_pay:
                onItemClickListener.onPay(position);
                break;
        }
    }
}
