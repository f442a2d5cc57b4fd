/*
 * Renders one queue entry (department, visit type, status, time and a sign-in button) and sends
 * taps on the row and on the sign-in button to two separate callbacks. create inflates item_queue,
 * and the constructor caches the views, the row's margin params and the context. bind stores the
 * position tag, sets margins from where the row sits in the list, then resets and refills the type
 * and status views. The holder is its own click listener, and onClick tells the two targets apart
 * by view id.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.QueueListBean;
import com.britelin.zhujiang.utils.StringUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class QueueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tv_name;
    private TextView tv_status;
    private TextView tv_type;
    private TextView tv_time;
    private TextView tv_queue_in_line;
    private TextView tv_sign_in;
    /**
     * This is the same MarginLayoutParams object attached to itemView; bind edits it in place and
     * sets it back so the new margins take effect.
     */
    private ViewGroup.MarginLayoutParams lpItemView;
    private Context context;
    private OnItemClickListener onItemClickListener;

    private QueueHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_status = itemView.findViewById(R.id.tv_status);
        tv_type = itemView.findViewById(R.id.tv_type);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_queue_in_line = itemView.findViewById(R.id.tv_queue_in_line);
        tv_sign_in = itemView.findViewById(R.id.tv_sign_in);
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        context = itemView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static QueueHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new QueueHolder(inflater.inflate(R.layout.item_queue, parent, false));
    }

    public void bind(QueueListBean bean, int size, int position) {
        itemView.setTag(R.id.position, position);
        // Outer edges get 7dp and inner edges 2dp. With size 3, position 0 gets top 7 and bottom
        // 2, position 1 gets 2 and 2, and position 2 gets 2 and 7. A lone row gets 7 on both
        // sides.
        if (size == 1) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 7);
        } else {
            if (position == 0) {
                lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7);
                lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 2);
            } else if (position == size - 1) {
                lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2);
                lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 7);
            } else {
                lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2);
                lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 2);
            }
        }
        itemView.setLayoutParams(lpItemView);
        itemView.setOnClickListener(this);
        tv_name.setText(bean.getDeptName());
        String status = bean.getStatus();
        String type = bean.getType();
        // Cleared first because a recycled holder keeps its old text; a null type, or any code
        // other than "1", "2" or "3", leaves the label empty.
        tv_type.setText("");
        if (null != type) {
            switch (type) {
                case "1":
                    tv_type.setText("挂号");
                    break;
                case "2":
                    tv_type.setText("检查");
                    break;
                case "3":
                    tv_type.setText("检验");
                    break;
            }
        }
        // Both extra views start hidden and the sign-in listener starts removed, so only status
        // "0" or "1" shows the sign-in button and only "2" shows the queue indicator.
        tv_sign_in.setVisibility(View.GONE);
        tv_queue_in_line.setVisibility(View.GONE);
        tv_sign_in.setOnClickListener(null);
        // The visit date is the default time text; statuses "0" and "1" replace it with the
        // operation date.
        tv_time.setText("预约时间：" + bean.getVisitDate());
        if (null != status) {
            switch (status) {
                case "0":
                    tv_status.setText("未开始");
                    tv_status.setTextColor(0xffadb5c5);
                    // For status "0" the sign-in button is shown in its fainter style but gets no
                    // listener, so tapping it does nothing.
                    tv_sign_in.setVisibility(View.VISIBLE);
                    tv_sign_in.setTextColor(0x50438dff);
                    tv_sign_in.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_50438dff_05dp);
                    tv_time.setText("缴费时间：" + bean.getOperationDate());
                    break;
                case "1":
                    tv_status.setText("待签到");
                    tv_status.setTextColor(0xfff72d23);
                    tv_sign_in.setVisibility(View.VISIBLE);
                    tv_sign_in.setTextColor(0xff438dff);
                    tv_sign_in.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_438dff_05dp);
                    // Only status "1" makes the sign-in button clickable; onClick then routes the
                    // tap to onSignIn.
                    tv_sign_in.setOnClickListener(this);
                    tv_time.setText("缴费时间：" + bean.getOperationDate());
                    break;
                case "2":
                    // The waiting count is StringUtil.toInt of the bean's front number, placed
                    // after a U+2000 space.
                    tv_status.setText("等待人数\u2000" + StringUtil.toInt(bean.getFrontNumber()));
                    tv_status.setTextColor(0xfff72d23);
                    tv_queue_in_line.setVisibility(View.VISIBLE);
                    tv_time.setText("预约时间：" + bean.getVisitDate());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (null == onItemClickListener) {
            return;
        }
        int position = (Integer) itemView.getTag(R.id.position);
        // A click on the view with id rl_root reports onItemClick, and a click on tv_sign_in
        // reports onSignIn; any other id is ignored.
        switch (v.getId()) {
            case R.id.rl_root:
                onItemClickListener.onItemClick(position);
                break;
            case R.id.tv_sign_in:
                onItemClickListener.onSignIn(position);
                break;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onSignIn(int position);
    }
}
