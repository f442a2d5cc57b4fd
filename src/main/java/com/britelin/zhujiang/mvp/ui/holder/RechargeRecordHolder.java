/*
 * Displays one recharge history entry: the subject, the amount prefixed with "+¥", a payment
 * channel label and the payment time. bind also hides the divider line on the last row. The holder
 * has no click handling.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.RechargeRecordBean;

public class RechargeRecordHolder extends RecyclerView.ViewHolder {

    private TextView tv_recharge_name;
    private TextView tv_recharge_fee;
    private TextView tv_recharge_way;
    private TextView tv_recharge_time;
    private View v_line;

    private RechargeRecordHolder(final View itemView) {
        super(itemView);
        tv_recharge_name = itemView.findViewById(R.id.tv_recharge_name);
        tv_recharge_fee = itemView.findViewById(R.id.tv_recharge_fee);
        tv_recharge_way = itemView.findViewById(R.id.tv_recharge_way);
        tv_recharge_time = itemView.findViewById(R.id.tv_recharge_time);
        v_line = itemView.findViewById(R.id.v_line);
    }

    public static RechargeRecordHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new RechargeRecordHolder(inflater.inflate(R.layout.item_recharge_record, parent, false));
    }

    public void bind(RechargeRecordBean bean, boolean isLast, int position) {
        // INVISIBLE, unlike GONE, keeps the space the divider takes in the layout, so only its
        // drawing is suppressed on the last row.
        if (isLast) {
            v_line.setVisibility(View.INVISIBLE);
        } else {
            v_line.setVisibility(View.VISIBLE);
        }
        tv_recharge_name.setText(bean.getSubject());
        tv_recharge_fee.setText("+¥" + bean.getTotalAmount());
        String payChannel = bean.getChannelId();
        // Channels are compared by calling equals on the literal, so a null channel falls through
        // to the generic label; only "ALI_APP" and "WX_APP" get named labels.
        if ("ALI_APP".equals(payChannel)) {
            tv_recharge_way.setText("支付宝");
        } else  if ("WX_APP".equals(payChannel)) {
            tv_recharge_way.setText("微信");
        } else {
            tv_recharge_way.setText("其他支付方式");
        }
        tv_recharge_time.setText(bean.getPaySuccTime());
    }
}
