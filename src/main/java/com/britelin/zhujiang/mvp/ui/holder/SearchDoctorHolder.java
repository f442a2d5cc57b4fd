/*
 * Displays a doctor search result with photo, name, title, department and specialty, and reports
 * row taps by position. The constructor caches the views and the context used for image loading.
 * bind stores the position tag, sets the shared click listener, loads the photo through GlideUtil
 * and fills each text after passing it through StringUtil.trimHeadTail.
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
import com.britelin.zhujiang.utils.StringUtil;

public class SearchDoctorHolder extends RecyclerView.ViewHolder {

    private ImageView iv_doctor_pic;
    private TextView tv_doctor_name;
    private TextView tv_doctor_job;
    private TextView tv_doctor_room;
    private TextView tv_doctor_good_at;
    private Context context;
    private View.OnClickListener onClickListener;
    private OnItemClickListener onItemClickListener;

    public SearchDoctorHolder(View itemView) {
        super(itemView);
        iv_doctor_pic = itemView.findViewById(R.id.iv_doctor_pic);
        tv_doctor_name = itemView.findViewById(R.id.tv_doctor_name);
        tv_doctor_job = itemView.findViewById(R.id.tv_doctor_job);
        tv_doctor_room = itemView.findViewById(R.id.tv_doctor_room);
        tv_doctor_good_at = itemView.findViewById(R.id.tv_doctor_good_at);
        // Built once per holder; taps before setOnItemClickListener are ignored, and the position
        // comes from the tag that bind stored.
        onClickListener = view -> {
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
        context = itemView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static SearchDoctorHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new SearchDoctorHolder(inflater.inflate(R.layout.item_search_doctor, parent, false));
    }

    public void bind(DoctorBean bean, int position) {
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);
        // The image loads through GlideUtil with the cached context, and the yisheng_moren mipmap
        // is passed in as its default resource.
        GlideUtil.loadImageWithDefaultResource(context, bean.getImgUrl(), iv_doctor_pic, R.mipmap.yisheng_moren);
        tv_doctor_name.setText(StringUtil.trimHeadTail(bean.getDoctorName()));
        tv_doctor_job.setText(StringUtil.trimHeadTail(bean.getTitle()));
        tv_doctor_room.setText(StringUtil.trimHeadTail(bean.getDeptName()));
        tv_doctor_good_at.setText(StringUtil.trimHeadTail(bean.getGoodAt()));
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
