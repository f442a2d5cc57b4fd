/*
 * Binds one outpatient visit record into a list row showing diagnosis, department with doctor, and
 * diagnosis time, with a divider under every row except the last. The caller decides which row is
 * last and passes that as isLast. Taps on the whole row reach OnItemClickListener.onItemClick with
 * the position stored in the view tag during bind.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;

public class OutpatientRecordHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tv_name, tv_dept_name, tv_time;

    private View v_line;

    private OnItemClickListener onItemClickListener;

    private OutpatientRecordHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);

        tv_dept_name = itemView.findViewById(R.id.tv_dept_name);

        tv_time = itemView.findViewById(R.id.tv_time);

        v_line = itemView.findViewById(R.id.v_line);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static OutpatientRecordHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_outpatient_record, parent, false);
        OutpatientRecordHolder holder = new OutpatientRecordHolder(itemView);
        return holder;
    }

    public void bind(PrescriptionCirculationBean bean, boolean isLast, int position) {
        // INVISIBLE rather than GONE keeps the divider's space, so the last row has the same
        // height as the others.
        if (isLast) {
            v_line.setVisibility(View.INVISIBLE);
        } else {
            v_line.setVisibility(View.VISIBLE);
        }
        tv_name.setText(bean.getDiagnosis());
        tv_dept_name.setText(bean.getDeptName() + "\u3000" + bean.getDoctorName());
        tv_time.setText("诊断时间：" + bean.getVisitTime());
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(this);
    }

    public interface OnItemClickListener {

        void onItemClick(int position);

    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        int position = (int) itemView.getTag(R.id.position);
        // The listener is set on itemView, so the call goes through only when itemView's id in
        // item_outpatient_record is R.id.rl_root; any other id is ignored.
        switch (v.getId()) {
            case R.id.rl_root:
                onItemClickListener.onItemClick(position);
                break;
        }
    }
}
