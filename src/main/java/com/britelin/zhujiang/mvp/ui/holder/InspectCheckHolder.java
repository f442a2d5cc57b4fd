/*
 * Inflates the shared inspect-check row layout and looks up its child views. It defines no binding
 * or click handling, so whatever fills these views must do it from outside this class.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;

/**
 *
 * 检验检查
 */

public class InspectCheckHolder extends RecyclerView.ViewHolder {

    private TextView tv_name;
    private TextView tv_status;
    private TextView tv_dept_name;
    private TextView tv_time;
    private View v_line;

    private InspectCheckHolder(View itemView) {
        super(itemView);
        // The name view is looked up by the iv_empty id.
        tv_name = itemView.findViewById(R.id.iv_empty);
        tv_status = itemView.findViewById(R.id.tv_status);
        tv_dept_name = itemView.findViewById(R.id.tv_dept_name);
        tv_time = itemView.findViewById(R.id.tv_time);
        v_line = itemView.findViewById(R.id.v_line);
    }

    public static InspectCheckHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        // Uses the same layout as the check and inspect holders.
        return new InspectCheckHolder(layoutInflater.inflate(R.layout.item_inspect_check, parent, false));
    }
}
