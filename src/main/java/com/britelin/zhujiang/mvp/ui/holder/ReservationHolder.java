/*
 * Shows one reservation time slot as a single TextView, styled by spacing, selection and
 * availability. The inflated root is the TextView itself; the constructor captures its margin
 * params and builds a click listener that reports the position tag. The spacing setters must run
 * before bind, because bind halves those values into the margins. The text joins the time range
 * with an availability suffix, and span colours mark the two parts differently.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ReservationBean;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;

public class ReservationHolder extends RecyclerView.ViewHolder {

    private View.OnClickListener onClickListener;
    private OnItemClickListener onItemClickListener;
    private ViewGroup.MarginLayoutParams lpItemView;
    private TextView tv_name;

    public ReservationHolder(View itemView) {
        super(itemView);
        // item_reservation's root view must be a TextView; otherwise this cast throws
        // ClassCastException.
        tv_name = (TextView) itemView;
        onClickListener = v -> {
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick((Integer) tv_name.getTag(R.id.position));
            }
        };
        lpItemView = (ViewGroup.MarginLayoutParams) tv_name.getLayoutParams();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private int verticalSpacing;

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    private int horizontalSpacing;

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public static ReservationHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ReservationHolder(inflater.inflate(R.layout.item_reservation, parent, false));
    }

    public void bind(ReservationBean bean, int position) {
        // Top and bottom margins come from horizontalSpacing and left and right from
        // verticalSpacing, each halved. Two neighbours together are then separated by the full
        // value: a spacing of 20 gives 10 per side.
        lpItemView.topMargin = horizontalSpacing / 2;
        lpItemView.bottomMargin = horizontalSpacing / 2;
        lpItemView.leftMargin = verticalSpacing / 2;
        lpItemView.rightMargin = verticalSpacing / 2;
        tv_name.setLayoutParams(lpItemView);
        tv_name.setOnClickListener(onClickListener);
        tv_name.setTag(R.id.position, position);
        int amount = StringUtil.toInt(bean.getAmount());
        // Only workStatus "1" counts as open, and an amount at or below zero counts as full. For
        // example, begin "08:00", end "08:30" and amount "3" give "08:00-08:30  余号3", and the
        // suffix span starts at time.length(), which is 11.
        boolean isNormal = "1".equals(bean.getWorkStatus());
        boolean isFull = amount <= 0;
        String time = bean.getBeginTime() + "-" + bean.getEndTime();
        String hao = isNormal ? "  " + (isFull ? "号满" : "余号" + amount) : "  停诊";
        String total = time + hao;
        // A selected slot paints all of its text white. Otherwise the time part keeps a base
        // colour and the suffix gets one of three colours: slots left, full, or not open.
        if (bean.isSelect()) {
            tv_name.setBackgroundResource(R.drawable.bg_5aadfb_5dp);
            tv_name.setText(SpannableStringUtil.getInstance(total).color(Color.WHITE, 0, total.length()).get());
        } else {
            tv_name.setBackgroundResource(R.drawable.bg_ffffff_5dp_stroke_bfc5d2_05dp);
            if (isNormal) {
                tv_name.setText(SpannableStringUtil.getInstance(total).color(0xff3f4551, 0, total.length())
                        .color(isFull ? 0xfff72d23 : 0xff5fc13d, time.length(), total.length()).get());
            } else {
                tv_name.setText(SpannableStringUtil.getInstance(total).color(0xff3f4551, 0, total.length())
                        .color(0xffdedede, time.length(), total.length()).get());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
