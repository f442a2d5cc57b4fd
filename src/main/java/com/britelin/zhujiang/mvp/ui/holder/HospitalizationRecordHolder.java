/*
 * Binds one hospitalization record into a list row: the reason as the title, the department and
 * doctor names, the admission date, and a colored status label. bind first sets the row's vertical
 * margins from its position and the list size. It then tags the row with its position and attaches
 * the one click listener built in the constructor. That listener passes the tagged position to the
 * callback set through setOnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.HospitalizationBean;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 住院记录
 */

public class HospitalizationRecordHolder extends RecyclerView.ViewHolder {

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_time;
    private TextView tv_state;
    private Context context;

    // itemView 布局参数
    private ViewGroup.MarginLayoutParams lpItemView;

    private HospitalizationRecordHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_content = itemView.findViewById(R.id.tv_content);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_state = itemView.findViewById(R.id.tv_state);

        onClickListener = view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick((int) itemView.getTag(R.id.position));
            }
        };

        // The cast assumes margin params from the parent. The same object is changed and
        // re-applied on every bind, so both margins are always set below to override the previous
        // binding.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        context = itemView.getContext();
    }

    public static HospitalizationRecordHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        return new HospitalizationRecordHolder(layoutInflater
                .inflate(R.layout.item_hosipitalization_record, parent, false));
    }

    public void bind(HospitalizationBean hbInspectBean, int size, int position) {
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        // Example with size 3: position 0 gets a 7dp top margin and positions 1 and 2 get 2dp.
        // Only position 2 gets the 7dp bottom margin. A single item (size 1) gets 7dp on both
        // sides.
        if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2);
        }

        if (position == size - 1) {
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 7);
        } else {
            lpItemView.bottomMargin = 0;
        }

        // Re-applying the params triggers a new layout with the updated margins.
        itemView.setLayoutParams(lpItemView);

        // Only status codes "1" and "4" show a label, in red and gray respectively. Any other
        // value, including null, hides it, because equals is called on the literal.
        if ("1".equals(hbInspectBean.getStatus())) {// 住院中
            tv_state.setTextColor(0xfff72d23);
            tv_state.setText("住院中");
            tv_state.setVisibility(View.VISIBLE);
        } else if ("4".equals(hbInspectBean.getStatus())) {//已出院
            tv_state.setTextColor(0xffb8bfcc);
            tv_state.setText("已出院");
            tv_state.setVisibility(View.VISIBLE);
        } else {
            // GONE is needed so that a recycled row that showed a label does not keep it.
            tv_state.setVisibility(View.GONE);
        }
        tv_content.setText(hbInspectBean.getDeptName() + "  " + hbInspectBean.getDoctorName());
        tv_title.setText(hbInspectBean.getReasons());
        // A fixed admission-time prefix is followed by the date string exactly as the bean returns
        // it.
        tv_time.setText("入院时间：" + hbInspectBean.getInDate());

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
