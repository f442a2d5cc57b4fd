/*
 * Binds one online-consultation record to a list row: doctor photo and details, the trimmed
 * symptom text, and a status label with up to two action buttons. The status code decides which
 * label, color and buttons appear and which callback each button fires. create inflates the row,
 * the constructor caches its child views and builds one row-click listener, and bind fills
 * everything for a given position. All clicks go to the single OnItemClickListener set on the
 * holder, and each reports the adapter position.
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
import com.britelin.zhujiang.mvp.bean.ConsultOnlineRecordBean;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.StringUtil;

public class ConsultOnlineRecordHolder extends RecyclerView.ViewHolder {

    /**
     * Built once in the constructor and reattached on every bind; it reads the position from the
     * item view's tag at click time, so it always reports the row the holder was last bound to.
     */
    private View.OnClickListener onClickListener;

    private Context context;

    private OnItemClickListener onItemClickListener;

    private ImageView iv_doctor_pic;
    private TextView tv_status;
    private TextView tv_content;
    private TextView tv_doctor_name;
    private TextView tv_doctor_job;
    private TextView tv_doctor_department;
    private TextView tv_consult_time;
    private TextView tv_button_1;
    private TextView tv_button_2;

    /**
     * Every method receives the position given to bind; onItemClick comes from the whole row, the
     * other five come from tv_button_1 or tv_button_2 depending on the record's status.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onCancelConsultClick(int position);

        void onEndConsultClick(int position);

        void onReconsult(int position);

        void onGiveAComment(int position);

        void onViewComment(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener1) {
        onItemClickListener = onItemClickListener1;
    }

    /**
     * Private so rows are made through create, which inflates without attaching so RecyclerView
     * can add the view itself.
     */
    private ConsultOnlineRecordHolder(View itemView) {
        super(itemView);
        tv_status = itemView.findViewById(R.id.tv_status);
        tv_content = itemView.findViewById(R.id.tv_content);
        iv_doctor_pic = itemView.findViewById(R.id.iv_doctor_pic);
        tv_doctor_name = itemView.findViewById(R.id.tv_doctor_name);
        tv_doctor_job = itemView.findViewById(R.id.tv_doctor_job);
        tv_doctor_department = itemView.findViewById(R.id.tv_doctor_department);
        tv_consult_time = itemView.findViewById(R.id.tv_consult_time);
        tv_button_1 = itemView.findViewById(R.id.tv_button_1);
        tv_button_2 = itemView.findViewById(R.id.tv_button_2);
        context = itemView.getContext();
        onClickListener = v -> {
            if (onItemClickListener != null) {
                // The tag is an Integer stored by bind, so bind has to run before the row can be
                // clicked.
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
    }

    public static ConsultOnlineRecordHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineRecordHolder(inflater.inflate(R.layout.item_consult_online_record, parent,
                false));
    }

    /**
     * Called on every (re)bind of a recycled holder, so every view that some status changes is
     * reset first before the status branch sets it again.
     */
    public void bind(final ConsultOnlineRecordBean bean, final int size, final int position) {
        //点击事件
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        // 去除头尾空白
        tv_content.setText(StringUtil.trimHeadTail(bean.getSymptomDescription()).trim());

        // 加载数据
        GlideUtil.loadImageWithDefaultResource(context, bean.getImgUrl(), iv_doctor_pic,
                R.mipmap.yisheng_moren);
        tv_doctor_name.setText(bean.getDoctorName());
        tv_doctor_job.setText(bean.getJobTitle());
        tv_doctor_department.setText(bean.getDeptName());
        tv_consult_time.setText(bean.getCreateTime());

        // 初始化 状态显示
        tv_button_1.setVisibility(View.GONE);
        tv_button_2.setVisibility(View.GONE);
        tv_status.setText("");

        // 根据 status 显示 不同状态
        String status = bean.getStatus();
        // Switching on a null String throws a NullPointerException, so a missing status is skipped
        // and the row keeps the reset state.
        if (status != null) {
            switch (status) {
                case "0":// 待接诊
                    tv_status.setTextColor(0xFFF72D23);
                    tv_status.setText("待接诊");
                    tv_button_2.setVisibility(View.VISIBLE);
                    tv_button_2.setText("取消咨询");
                    // Button listeners capture position at bind time rather than reading the tag;
                    // the next bind replaces them.
                    tv_button_2.setOnClickListener(v -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onCancelConsultClick(position);
                        }
                    });
                    break;
                case "1":// 接诊中
                    tv_status.setTextColor(0xFF39AD1A);
                    tv_status.setText("接诊中");
                    tv_button_2.setVisibility(View.VISIBLE);
                    tv_button_2.setText("结束咨询");
                    tv_button_2.setOnClickListener(v -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onEndConsultClick(position);
                        }
                    });
                    break;
                // Closed because the doctor did not accept within 24 hours; the only action
                // offered is to consult again.
                case "2":// 医生超过24小时未接诊,已关闭
                    tv_status.setTextColor(0xFFA4ADBE);
                    tv_status.setText("医生超过24小时未接诊,已关闭");
                    tv_button_2.setVisibility(View.VISIBLE);
                    tv_button_2.setText("重新咨询");
                    tv_button_2.setOnClickListener(v -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onReconsult(position);
                        }
                    });
                    break;
                // "3" and "7" share the ended layout: tv_button_1 shows either view-evaluation or
                // give-evaluation, and tv_button_2 offers a new consultation.
                case "3"://已结束
                case "7":

                    tv_status.setTextColor(0xFFA4ADBE);
                    tv_status.setText("已结束");
                    tv_button_1.setVisibility(View.VISIBLE);
                    // Only an evaluate value of exactly "1" counts as already rated; "0", null or
                    // anything else shows the give-evaluation action, e.g. evaluate "1" calls
                    // onViewComment(position), evaluate null calls onGiveAComment(position).
                    if ("1".equals(bean.getEvaluate())) {
                        tv_button_1.setText("查看评价");
                        tv_button_1.setOnClickListener(v -> {
                            if (onItemClickListener != null) {
                                onItemClickListener.onViewComment(position);
                            }
                        });
                    } else {
                        tv_button_1.setText("评价");
                        tv_button_1.setOnClickListener(v -> {
                            if (onItemClickListener != null) {
                                onItemClickListener.onGiveAComment(position);
                            }
                        });
                    }
                    tv_button_2.setVisibility(View.VISIBLE);
                    tv_button_2.setText("重新咨询");
                    tv_button_2.setOnClickListener(v -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onReconsult(position);
                        }
                    });
                    break;
                // Codes "4" and "5" set nothing, leaving both buttons hidden and the label empty
                // from the reset above.
                case "4":
                    break;
                case "5":
                    break;
                case "6"://已取消
                    tv_status.setTextColor(0xFFA4ADBE);
                    tv_status.setText("已取消");
                    tv_button_2.setVisibility(View.VISIBLE);
                    tv_button_2.setText("重新咨询");
                    tv_button_2.setOnClickListener(v -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onReconsult(position);
                        }
                    });
                    break;
                default:
            }
        }
    }
}
