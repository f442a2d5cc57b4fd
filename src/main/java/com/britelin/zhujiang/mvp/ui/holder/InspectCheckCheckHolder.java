/*
 * Binds one examination report into a list row: report name, department, report date and review
 * status. bind tags the row with its adapter position and hides the bottom divider on the last
 * row. It then sets the status text and color from the status code. The one click listener built
 * in the constructor reads the tag back and passes it to the callback set through
 * setOnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.InspectCheckCheckBean;

/**
 *
 * 检验检查的检查
 */

public class InspectCheckCheckHolder extends RecyclerView.ViewHolder {

    private TextView tv_name;
    private TextView tv_status;
    private TextView tv_dept_name;
    private TextView tv_time;
    private View v_line;

    private InspectCheckCheckHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_status = itemView.findViewById(R.id.tv_status);
        tv_dept_name = itemView.findViewById(R.id.tv_dept_name);
        tv_time = itemView.findViewById(R.id.tv_time);
        v_line = itemView.findViewById(R.id.v_line);
        onClickListener = view -> {
            if (onItemClickListener != null) {
                // The position is the one stored by the latest bind; with no callback set, nothing
                // happens.
                onItemClickListener.onItemClick((int) itemView.getTag(R.id.position));
            }
        };
    }

    public static InspectCheckCheckHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        // Inflates the same row layout that the other inspect-check holders use.
        return new InspectCheckCheckHolder(layoutInflater.inflate(R.layout.item_inspect_check, parent, false));
    }

    public void bind(InspectCheckCheckBean inspectCheckCheckBean, int listSize, int adapterPosition) {
        itemView.setTag(R.id.position, adapterPosition);
        itemView.setOnClickListener(onClickListener);
        tv_name.setText(inspectCheckCheckBean.getReportName());
        tv_dept_name.setText(inspectCheckCheckBean.getDeptName());
        tv_time.setText(inspectCheckCheckBean.getReportDate());
        // Example: with listSize 5, only position 4 hides its divider. INVISIBLE keeps the line's
        // space, so the last row is as tall as the others.
        if (adapterPosition == listSize - 1) {
            v_line.setVisibility(View.INVISIBLE);
        } else {
            v_line.setVisibility(View.VISIBLE);
        }
        String status = inspectCheckCheckBean.getCheckStatus();
        // "3" shows the reviewed label in gray and "1" the unreviewed label in red. Any other
        // code, including null, clears the text but leaves the last color set.
        if ("3".equals(status)) {
            tv_status.setTextColor(0xffb5bbc9);
            tv_status.setText("已审核");
        } else if ("1".equals(status)) {
            tv_status.setTextColor(0xfff72d23);
            tv_status.setText("未审核");
        } else {
            // The text must be cleared so that a recycled row does not keep the previous report's
            // status.
            tv_status.setText("");
        }
    }

    private View.OnClickListener onClickListener;

    public interface OnItemClickListener {
        void onItemClick(int adapterPosition);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;
}
