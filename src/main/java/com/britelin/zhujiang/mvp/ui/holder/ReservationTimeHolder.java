/*
 * Renders one day in a reservation date picker: a short date and a weekday label, coloured by
 * availability and selection. bind sets the click listener and the position tag. A negative amount
 * then turns the day into a disabled cell with no listener; otherwise selection picks filled or
 * plain styling and the listener is set again. The date text is shortened by substring, and the
 * weekday comes from DateUtil.getWeek.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ReservationTimeBean;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.time.DateUtil;

public class ReservationTimeHolder extends RecyclerView.ViewHolder {

    private View.OnClickListener onClickListener;
    private OnItemClickListener onItemClickListener;
    private TextView tv_date;
    private TextView tv_week;


    public ReservationTimeHolder(View itemView) {
        super(itemView);
        tv_date = itemView.findViewById(R.id.tv_date);
        tv_week = itemView.findViewById(R.id.tv_week);
        onClickListener = view -> {
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static ReservationTimeHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ReservationTimeHolder(inflater.inflate(R.layout.item_reservation_time, parent, false));
    }

    public void bind(ReservationTimeBean bean, int position) {
        itemView.setOnClickListener(onClickListener);
        itemView.setTag(R.id.position, position);
        // Only a negative amount disables the cell, so zero still counts as available. With the
        // listener removed, taps on the cell do nothing.
        if (StringUtil.toInt(bean.getAmount()) < 0) {
            itemView.setOnClickListener(null);
            tv_date.setTextColor(0xff9ca6b9);
            tv_week.setTextColor(0xff9ca6b9);
            itemView.setBackgroundColor(0xffffffff);
        } else {
            if (bean.isSelect()) {
                tv_date.setTextColor(0xffffffff);
                tv_week.setTextColor(0xffffffff);
                itemView.setBackgroundResource(R.drawable.bg_5aadfb_4dp);
            } else {
                tv_date.setTextColor(0xff3f4551);
                tv_week.setTextColor(0xff3f4551);
                itemView.setBackgroundColor(0xffffffff);
            }
            itemView.setOnClickListener(onClickListener);
        }
        tv_date.setText(substring(bean.getShiftDate()));
        tv_week.setText(DateUtil.getWeek(bean.getShiftDate(), null));
    }

    /**
     * Returns null or empty input unchanged. When the trimmed text is longer than five characters,
     * it returns the last five characters of the untrimmed string, so trailing spaces can stay in
     * the result; a ten-character value keeps characters 5 to 9.
     */
    private String substring(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        return s.trim().length() > 5 ? s.substring(s.length() - 5) : s;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
