/*
 * Binds one selectable day cell of an appointment-time picker from an
 * AppointmentTimeActivityDayBean, showing its title and content and reporting taps through
 * OnItemClickListener. Rows are made with create, given a listener, then bound per position.
 * Selection comes only from the bean's isSelect flag, so the highlight changes only when bind runs
 * again.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.AppointmentTimeActivityDayBean;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;

public class AppointmentTimeActivityDayHolder extends RecyclerView.ViewHolder {

    private TextView tv_title;
    private TextView tv_content;

    private OnItemClickListener onItemClickListener;

    private AppointmentTimeActivityDayHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_content = itemView.findViewById(R.id.tv_content);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static AppointmentTimeActivityDayHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new AppointmentTimeActivityDayHolder(inflater.inflate(R.layout.item_appointment_time_activity_day, parent, false));
    }


    /**
     * The listener is replaced on every bind and reports the position passed here; the tag holds
     * the same value.
     */
    public void bind(AppointmentTimeActivityDayBean bean, int position) {
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        tv_title.setText(bean.getTitle());
        tv_content.setText(bean.getContent());
        // Selected cells get a drawable background and white text. Unselected cells return to a
        // plain white background and use the bean's own text color. Both branches set all three
        // properties, so a recycled cell never keeps the previous look.
        if (bean.isSelect()) {//选中
            itemView.setBackgroundResource(R.drawable.bg_1ba953_25dp);
            tv_title.setTextColor(0xffffffff);
            tv_content.setTextColor(0xffffffff);
        } else {//未选中
            itemView.setBackgroundColor(0xffffffff);
            tv_title.setTextColor(bean.getTextColor());
            tv_content.setTextColor(bean.getTextColor());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
