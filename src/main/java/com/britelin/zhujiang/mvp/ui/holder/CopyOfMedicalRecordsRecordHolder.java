/*
 * Binds one medical-record copy request to a list row showing the diagnosis, how the copy is
 * obtained, which kind of record it is and when it was requested. create inflates the row, the
 * constructor caches the views and builds one click listener, and bind fills the row and hides the
 * divider under the last item. Row clicks report the bound position through OnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsRecordBean;

public class CopyOfMedicalRecordsRecordHolder extends RecyclerView.ViewHolder {

    private View.OnClickListener onClickListener;

    private OnItemClickListener onItemClickListener;

    private TextView tv_title;
    private TextView tv_type1;
    private TextView tv_type2;
    private TextView tv_time;
    private View v_line;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener1) {
        onItemClickListener = onItemClickListener1;
    }

    /**
     * Private so rows are built through create; the click listener reads the position tag that
     * bind stores, so bind must come before any click.
     */
    private CopyOfMedicalRecordsRecordHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_type1 = itemView.findViewById(R.id.tv_type1);
        tv_type2 = itemView.findViewById(R.id.tv_type2);
        tv_time = itemView.findViewById(R.id.tv_time);
        v_line = itemView.findViewById(R.id.v_line);

        onClickListener = v -> {
            if (onItemClickListener != null) {
                //点击事件
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
    }

    public static CopyOfMedicalRecordsRecordHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new CopyOfMedicalRecordsRecordHolder(inflater.inflate(R.layout.item_copy_of_medical_records_record,
                parent, false));
    }

    public void bind(CopyOfMedicalRecordsRecordBean bean, int size, int position) {

        // The last row hides its divider, e.g. size 5: position 4 is INVISIBLE and positions 0–3
        // are VISIBLE; INVISIBLE keeps the line's space so row heights stay equal.
        if (position == size - 1) {
            v_line.setVisibility(View.INVISIBLE);
        } else {
            v_line.setVisibility(View.VISIBLE);
        }

        //点击事件
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        tv_title.setText(bean.getDiagnosis());

        // Obtain-type code "1" means self pickup and "2" means delivery by courier; any other
        // code, including null, sets no text in this branch.
        String type1 = bean.getObtainType();
        if ("1".equals(type1)) {
            tv_type1.setText("自取");
        }else if ("2".equals(type1)) {
            tv_type1.setText("快递");
        }

        // Record-type code "1" is an outpatient record and "2" an inpatient record; other codes
        // set no text here.
        String type2 = bean.getType();
        if ("1".equals(type2)) {
            tv_type2.setText("门诊病历");
        } else if ("2".equals(type2)) {
            tv_type2.setText("住院病历");
        }


        tv_time.setText(bean.getCreateTime());
    }

}
