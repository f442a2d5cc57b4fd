/*
 * RecyclerView row for a doctor available on a chosen date. create inflates the layout, and bind
 * fills in the photo, name, title, department, booking state and the am/pm sessions. A click
 * reports the bound position through OnItemClickListener. bind stores the position as a view tag
 * and the shared click listener reads it back, so bind must run before a click.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.StringUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class AppointmentByDateHolder extends RecyclerView.ViewHolder {
    private Context context;
    private ImageView iv_doctor_pic;
    private TextView tv_doctor_name;
    private TextView tv_doctor_job;
    private TextView tv_doctor_department;
    private TextView tv_state;
    private TextView tv_am_pm;
    /**
     * This is the item view's own params object: bind changes its bottomMargin and then reapplies
     * it.
     */
    private ViewGroup.MarginLayoutParams lpItemView;

    private OnItemClickListener onItemClickListener;
    /**
     * The cast to Integer relies on bind having already stored the position tag.
     */
    private View.OnClickListener onClickListener = v -> {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
    };

    private AppointmentByDateHolder(View itemView) {
        super(itemView);
        iv_doctor_pic = itemView.findViewById(R.id.iv_doctor_pic);
        tv_doctor_name = itemView.findViewById(R.id.tv_doctor_name);
        tv_doctor_job = itemView.findViewById(R.id.tv_doctor_job);
        tv_doctor_department = itemView.findViewById(R.id.tv_doctor_department);
        tv_state = itemView.findViewById(R.id.tv_state);
        tv_am_pm = itemView.findViewById(R.id.tv_am_pm);
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        context = itemView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Inflating against the parent without attaching gives the view RecyclerView layout params,
     * which the constructor casts to MarginLayoutParams.
     */
    public static AppointmentByDateHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new AppointmentByDateHolder(inflater.inflate(R.layout.item_appointment_by_date, parent, false));
    }

    public void bind(DoctorBean doctorBean, int size, int position) {
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);
        // Only the last item gets a 12dp bottom margin; with size 5, position 4 gets it. Every
        // other position is reset to 0 because a recycled holder keeps its previous margin.
        if (position == size - 1) {
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 12);
        } else {
            lpItemView.bottomMargin = 0;
        }
        itemView.setLayoutParams(lpItemView);
        GlideUtil.loadImageWithDefaultResource(context, doctorBean.getImgUrl(), iv_doctor_pic, R.mipmap.yisheng_moren);
        tv_doctor_name.setText(doctorBean.getDoctorName());
        tv_doctor_job.setText(doctorBean.getTitle());
        tv_doctor_department.setText(doctorBean.getDeptName());
        String isClose = doctorBean.getIsClose();
        // A closed flag of "1" takes priority over the count. Otherwise the amount is parsed, a
        // value of 0 or less shows the full state in red, and anything higher shows the remaining
        // count in green.
        if ("1".equals(isClose)) {
            tv_state.setTextColor(0xffa4adbe);
            tv_state.setText("停诊");
        } else {
            int amount = StringUtil.toInt(doctorBean.getAmount());
            if (amount <= 0) {
                tv_state.setTextColor(0xfff93c2e);
                tv_state.setText("号满");
            } else {
                tv_state.setTextColor(0xff5fc13d);
                tv_state.setText("余号:" + amount);
            }
        }
        // If both flags are "1", the two session labels are joined by a comma; if neither is set,
        // the text is empty. The trailing comma is deleted only when something was appended.
        StringBuilder sb = new StringBuilder();
        if ("1".equals(doctorBean.getAm())) {
            sb.append("上午");
            sb.append(",");
        }
        if ("1".equals(doctorBean.getPm())) {
            sb.append("下午");
            sb.append(",");
        }
        if (!TextUtils.isEmpty(sb.toString()))
            sb.deleteCharAt(sb.length() - 1);
        tv_am_pm.setText(sb.toString());
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
