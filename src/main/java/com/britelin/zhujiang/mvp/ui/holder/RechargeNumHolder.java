/*
 * Shows one recharge amount as a selectable tile and reports taps by position. bind stores the
 * position tag, attaches the shared click listener, picks one of two backgrounds from the bean's
 * isSelect flag and sets the amount text. The listener reads the tag back and forwards it to the
 * callback set through setOnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.RechargeNumBean;

public class RechargeNumHolder extends RecyclerView.ViewHolder {

    private TextView tv_recharge_num;
    private View.OnClickListener onClickListener;
    private OnItemClickListener onItemClickListener;

    private RechargeNumHolder(final View itemView) {
        super(itemView);
        tv_recharge_num = itemView.findViewById(R.id.tv_recharge_num);
        onClickListener = view -> {
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static RechargeNumHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new RechargeNumHolder(inflater.inflate(R.layout.item_recharge_num, parent, false));
    }

    public void bind(RechargeNumBean bean, int position) {
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);
        // Both branches set a background, so a recycled tile never keeps the previous item's look;
        // the selection state itself lives in the bean, not in the holder.
        if (bean.isSelect()) {
            itemView.setBackgroundResource(R.drawable.bg_e7f1ff_4dp_stroke_5aadfb_05dp);
        } else {
            itemView.setBackgroundResource(R.drawable.bg_ffffff_4dp_stroke_e7ecf5_05dp);
        }
        tv_recharge_num.setText(bean.getNum());
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
