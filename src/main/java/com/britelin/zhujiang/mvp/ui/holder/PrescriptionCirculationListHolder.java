/*
 * Binds a prescription to a row with diagnosis, visit date and payment status. The holder is its
 * own click listener: bind stores the position as a tag, and onClick reads it back and dispatches
 * on the clicked view's id. tv_view gets the same listener but is hidden on every bind.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PrescriptionBean;

public class PrescriptionCirculationListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView tv_name, tv_status, tv_time, tv_view;
    private OnItemClickListener onItemClickListener;

    private PrescriptionCirculationListHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_status = itemView.findViewById(R.id.tv_status);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_view = itemView.findViewById(R.id.tv_view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static PrescriptionCirculationListHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PrescriptionCirculationListHolder(inflater.inflate(R.layout.item_prescription_circulation_list, parent, false));
    }

    /**
     * Writing the tag on each call keeps recycled rows reporting the item they currently show.
     */
    public void bind(PrescriptionBean bean, int size, final int position) {
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(this);

        tv_name.setText(bean.getDiagnosis());
        tv_time.setText("就诊时间：" + bean.getPrescDate());

        // "0" shows red awaiting payment. Every other value, null included, shows grey paid.
        String status = bean.getPrescStatus();
        if ("0".equals(status)) {
            tv_status.setTextColor(0xFFF72D23);
            tv_status.setText("待缴费");
        } else {
            tv_status.setTextColor(0xFFB5BBC9);
            tv_status.setText("已缴费");
        }

        tv_view.setOnClickListener(this);
        tv_view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        int position = (int) itemView.getTag(R.id.position);
        switch (v.getId()) {
            // Row clicks reach onItemClick only if the item layout's root view has the id rl_root;
            // otherwise they fall to the default case and do nothing.
            case R.id.rl_root:
                onItemClickListener.onItemClick(position);
                break;
            case R.id.tv_view:
                onItemClickListener.onView(position);
                break;
            default:
                break;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onView(int position);
    }
}
