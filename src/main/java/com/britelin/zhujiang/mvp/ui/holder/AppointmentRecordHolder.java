/*
 * Renders one appointment record row in a RecyclerView list and turns taps into callbacks on
 * OnItemClickListener. create inflates the row layout. The constructor caches the child views, the
 * layout params and the context, and bind fills them from an AppointDetailBean each time the row
 * is shown or recycled. bind sets the row's vertical margins from its place in the list and fills
 * the text fields. It then switches on the reservation status to choose the state label, the time
 * caption and which of the two action buttons appear. Row taps go to onItemClick, and the buttons
 * go to onCancel or onPay.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.AppointDetailBean;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.time.DateUtil;

import java.util.Calendar;
import java.util.Date;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class AppointmentRecordHolder extends RecyclerView.ViewHolder {

    private TextView tv_order_time;
    private TextView tv_state;
    private TextView tv_room;
    private TextView tv_doctor;
    private TextView tv_fee;
    private TextView tv_appoint_time;
    private TextView tv_button_1;
    private TextView tv_button_2;

    /**
     * This is the same MarginLayoutParams object the item view holds. bind edits its margins in
     * place and sets it back, so every branch must assign both margins or a recycled row would
     * keep old values.
     */
    private ViewGroup.MarginLayoutParams lpItemView;

    private Context context;

    private OnItemClickListener onItemClickListener;

    /**
     * The constructor is private, so rows are built only through create, which inflates the layout
     * this lookup expects.
     */
    private AppointmentRecordHolder(View itemView) {
        super(itemView);
        tv_order_time = itemView.findViewById(R.id.tv_order_time);
        tv_state = itemView.findViewById(R.id.tv_state);
        tv_room = itemView.findViewById(R.id.tv_room);
        tv_doctor = itemView.findViewById(R.id.tv_doctor);
        tv_fee = itemView.findViewById(R.id.tv_fee);
        tv_appoint_time = itemView.findViewById(R.id.tv_appoint_time);
        tv_button_1 = itemView.findViewById(R.id.tv_button_1);
        tv_button_2 = itemView.findViewById(R.id.tv_button_2);

        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        context = itemView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static AppointmentRecordHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new AppointmentRecordHolder(inflater.inflate(R.layout.item_appointment_record, parent, false));
    }

    public void bind(AppointDetailBean bean, int listSize, int position) {

        // The position is stored as a view tag, and the row click below reads it from there at
        // click time.
        itemView.setTag(R.id.position, position);

        itemView.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
                }
            }
        });

        // Margins depend on the row's place in the list. A single row gets 7dp above and below,
        // the first of several gets 7dp top and 0 bottom, the last gets 2dp top and 7dp bottom,
        // and any middle row gets 2dp and 0. With three rows, positions 0, 1 and 2 get 7/0, 2/0
        // and 2/7.
        if (listSize == 1) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 7);
        } else if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 0);
        } else if (position == listSize - 1) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 7);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 0);
        }

        itemView.setLayoutParams(lpItemView);

        tv_order_time.setText("预约时间:" + bean.getCreateTime());
        tv_room.setText(bean.getReserveDept());
        tv_doctor.setText(bean.getReserveDoctor());
        tv_fee.setText(CalculateUtil.obtainFormatAmount(StringUtil.toDouble(bean.getFee())) + "元");
        tv_appoint_time.setText(bean.getReserveTime() + " " + bean.getReserveTimePeriod());
        // 1-已关闭，2-待支付，3-已取消，4-已完成
        String reserveStatus = bean.getReserveStatus();
        // These are reset before the switch because the holder is reused. For a null or
        // unrecognised status the row keeps the creation-time caption set above, an empty state
        // label and both buttons hidden.
        tv_state.setText("");
        tv_button_1.setVisibility(View.GONE);
        tv_button_2.setVisibility(View.GONE);
        if (reserveStatus != null) {
            switch (reserveStatus) {
                case "1":
                    //已关闭
                    tv_state.setTextColor(0xffa4adbe);
                    tv_state.setText("已关闭");
                    tv_button_1.setVisibility(View.GONE);
                    tv_button_2.setVisibility(View.GONE);
                    tv_order_time.setText("关闭时间:" + bean.getModifyTime());
                    break;
                // Pending payment is the only status that shows both buttons. The first cancels
                // and the second pays, and each reports the position captured at this bind.
                case "2":
                    //待支付(去支付,取消挂号)
                    tv_state.setTextColor(0xfff72d23);
                    tv_state.setText("待支付");
                    tv_button_1.setVisibility(View.VISIBLE);
                    tv_button_1.setText("取消挂号");
                    tv_button_1.setTextColor(0xffa4adbe);
                    tv_button_1.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_a4adbe_05dp);
                    tv_button_1.setOnClickListener(new ClickIntervalListener() {
                        @Override
                        public void onIntervalClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onCancel(position);
                            }
                        }
                    });
                    tv_button_2.setVisibility(View.VISIBLE);
                    tv_button_2.setText("去支付");
                    tv_button_2.setTextColor(context.getResources().getColor(R.color.color_main_green));
                    tv_button_2.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_448eff_05dp);
                    tv_button_2.setOnClickListener(new ClickIntervalListener() {
                        @Override
                        public void onIntervalClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onPay(position);
                            }
                        }
                    });
                    tv_order_time.setText("下单时间:" + bean.getCreateTime());
                    break;
                // Completed rows show at most one button, the cancel action in the second slot,
                // and only when isCancelButtonVisible allows it. The caption switches to the
                // payment time.
                case "4":
                    //已完成
                    tv_state.setTextColor(0xffa4adbe);
                    tv_state.setText("已完成");
                    tv_button_1.setVisibility(View.GONE);
                    if (isCancelButtonVisible(bean)) {
                        tv_button_2.setVisibility(View.VISIBLE);
                        tv_button_2.setText("取消挂号");
                        tv_button_2.setTextColor(0xffa4adbe);
                        tv_button_2.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_a4adbe_05dp);
                        tv_button_2.setOnClickListener(new ClickIntervalListener() {
                            @Override
                            public void onIntervalClick(View v) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onCancel(position);
                                }
                            }
                        });
                    } else {
                        tv_button_2.setVisibility(View.GONE);
                    }
                    tv_order_time.setText("支付时间:" + bean.getPayTime());
                    break;
                case "3":
                    //已取消
                    tv_state.setTextColor(0xffa4adbe);
                    tv_state.setText("已取消");
                    tv_button_1.setVisibility(View.GONE);
                    tv_button_2.setVisibility(View.GONE);
                    tv_order_time.setText("取消时间:" + bean.getModifyTime());
                    break;
            }
        }
    }

    // cancelling is only offered while the appointment day is still ahead of today
    private boolean isCancelButtonVisible(AppointDetailBean bean) {
        Calendar calendar = Calendar.getInstance();
        // The reserve time is parsed with a date-only pattern, so only the reservation day as
        // DateUtil.parseTimeToTimestamp reads it enters the comparison.
        calendar.setTimeInMillis(DateUtil.parseTimeToTimestamp(bean.getReserveTime(), "yyyy-MM-dd"));
        // The current time is passed as the first argument and the reservation day as the second;
        // only a positive result shows the button.
        int days = DateUtil.differentDays(new Date(), calendar.getTime());
        return days > 0;
    }

    /**
     * All three callbacks receive the adapter position. onItemClick fires for a tap on the row,
     * onCancel from the cancel button in the pending and completed states, and onPay from the pay
     * button in the pending state.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onCancel(int position);

        void onPay(int position);
    }

}
