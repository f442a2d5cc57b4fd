/*
 * Binds one doctor's introduction to a list row: photo, name, title, department and a "good at"
 * line. create inflates the row, the constructor caches its views, a click listener and the row's
 * margin layout params, and bind adjusts the top margin for the first row before filling the data.
 * Row clicks report the bound position through OnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.network.GlideUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class DoctorIntroductionHolder extends RecyclerView.ViewHolder {

    private View.OnClickListener onClickListener;

    private Context context;

    private OnItemClickListener onItemClickListener;

    private ImageView iv_doctor_pic;
    private TextView tv_doctor_name;
    private TextView tv_doctor_job;
    private TextView tv_doctor_room;
    private TextView tv_doctor_good_at;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener1) {
        onItemClickListener = onItemClickListener1;
    }

    /**
     * Layout params read once in the constructor and mutated on each bind, so every bind must set
     * topMargin before applying them.
     */
    private ViewGroup.MarginLayoutParams lpItemView;

    /**
     * Public, unlike the other holders, but the margin cast below needs a view whose layout params
     * are MarginLayoutParams, as create supplies.
     */
    public DoctorIntroductionHolder(View itemView) {
        super(itemView);
        iv_doctor_pic = itemView.findViewById(R.id.iv_doctor_pic);
        tv_doctor_name = itemView.findViewById(R.id.tv_doctor_name);
        tv_doctor_job = itemView.findViewById(R.id.tv_doctor_job);
        tv_doctor_room = itemView.findViewById(R.id.tv_doctor_room);
        tv_doctor_good_at = itemView.findViewById(R.id.tv_doctor_good_at);
        onClickListener = v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
        context = itemView.getContext();
        // Inflating with a RecyclerView parent and attachToRoot false gives the view the parent's
        // generated RecyclerView.LayoutParams, which extend MarginLayoutParams, so the cast holds
        // for views from create.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
    }

    public static DoctorIntroductionHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new DoctorIntroductionHolder(inflater.inflate(R.layout.item_doctor_introduction, parent, false));
    }

    public void bind(DoctorBean bean, int size, int position) {

        // The first row gets a larger gap from the list top: position 0 → 7dp, any other position
        // → 2dp, converted to pixels by AutoSizeUtils.
        if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2);
        }
        // Setting the params again makes the view request a new layout, so the changed margin
        // takes effect on a recycled row.
        itemView.setLayoutParams(lpItemView);

        // 点击事件
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        GlideUtil.loadImageWithDefaultResource(context, bean.getImgUrl(), iv_doctor_pic,
                R.mipmap.yisheng_moren);
        tv_doctor_name.setText(bean.getDoctorName());
        tv_doctor_job.setText(bean.getTitle());
        tv_doctor_room.setText(bean.getDeptName());
        // Prefixes the specialty with a fixed "good at:" label.
        tv_doctor_good_at.setText("擅长：" + bean.getGoodAt());
    }
}
