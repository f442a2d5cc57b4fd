/*
 * Binds one favorited doctor into a list row: photo, name, job title and department. The
 * constructor caches the views, the context and the row's margin params, and builds one click
 * listener. bind sets the top margin by position, tags the row with the position, and loads the
 * photo with a fallback image. The listener passes the tagged position to the callback set through
 * setOnItemClickListener.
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

/**
 * 我的收藏的医生
 */

public class MyCollectionHolder extends RecyclerView.ViewHolder {

    private ImageView iv_doctor_pic;
    private TextView tv_doctor_name;
    private TextView tv_doctor_job;
    private TextView tv_doctor_room;
    private Context context;
    // itemView 布局参数
    private ViewGroup.MarginLayoutParams lpItemView;

    public MyCollectionHolder(final View itemView) {
        super(itemView);
        iv_doctor_pic = itemView.findViewById(R.id.iv_doctor_pic);
        tv_doctor_name = itemView.findViewById(R.id.tv_doctor_name);
        tv_doctor_job = itemView.findViewById(R.id.tv_doctor_job);
        tv_doctor_room = itemView.findViewById(R.id.tv_doctor_room);

        onClickListener = view -> {
            if (onItemClickListener != null) {
                // The position is the one written by the latest bind; with no callback set, the
                // click is ignored.
                onItemClickListener.onItemClick((int) itemView.getTag(R.id.position));
            }
        };

        context = itemView.getContext();
        // The cast assumes the parent supplies MarginLayoutParams. The same object is changed and
        // re-applied on every bind.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
    }

    public static MyCollectionHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        return new MyCollectionHolder(layoutInflater.inflate(R.layout.item_my_collection, parent, false));
    }

    /**
     * Only the top margin is set here: 7dp for position 0 and 2dp for every other row, e.g. 7, 2,
     * 2 for three items. The bottom margin keeps whatever the params already hold.
     */
    public void bind(DoctorBean doctor, int size, int position) {
        // 设置Margin
        // 判断顶部
        if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2);
        }

        // The params are re-applied so that the new top margin takes effect on a recycled row.
        itemView.setLayoutParams(lpItemView);

        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        // The doctor placeholder mipmap is passed to the image helper as the default resource for
        // the photo.
        GlideUtil.loadImageWithDefaultResource(context, doctor.getImgUrl(), iv_doctor_pic, R.mipmap.yisheng_moren);
        tv_doctor_name.setText(doctor.getDoctorName());
        tv_doctor_job.setText(doctor.getJobTitle());
        tv_doctor_room.setText(doctor.getDeptName());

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
