/*
 * Binds one card of the online-consultation doctor list from a ConsultOnlineDoctorBean: photo,
 * online label, name, title, consult count, rating stars and score, department, specialty and
 * charge. create inflates the card, and setOnItemClickListener supplies the owner's listener. bind
 * stores the adapter position in the item view's tag and registers a click handler, owned by the
 * holder, that reads the tag back. bind also sets the card's top margin through the layout params
 * captured in the constructor, so the first card gets more space than the rest. The rating uses
 * the same round-and-clamp star scheme as the review list.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;

import java.math.BigDecimal;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 医生列表
 */
public class ConsultOnlineDoctorHolder extends RecyclerView.ViewHolder {
    private ImageView iv_doctor_pic;//头像
    private TextView tv_state;//默认在线标签
    private TextView tv_doctor_name;//医生名
    private TextView tv_doctor_job;//医生职位
    private TextView tv_consult_num;//咨询量
    private TextView tv_doctor_department;//科室
    private TextView tv_doctor_good_at;//擅长
    private TextView tv_charge;//价格
    private ImageView iv_star_1;
    private ImageView iv_star_2;
    private ImageView iv_star_3;
    private ImageView iv_star_4;
    private ImageView iv_star_5;
    private TextView tv_point;

    private Context context;

    private ConsultOnlineDoctorHolder(View itemView) {
        super(itemView);
        iv_doctor_pic = itemView.findViewById(R.id.iv_doctor_pic);
        tv_state = itemView.findViewById(R.id.tv_state);
        tv_doctor_name = itemView.findViewById(R.id.tv_doctor_name);
        tv_doctor_job = itemView.findViewById(R.id.tv_doctor_job);
        tv_consult_num = itemView.findViewById(R.id.tv_consult_num);
        tv_doctor_department = itemView.findViewById(R.id.tv_doctor_department);
        tv_doctor_good_at = itemView.findViewById(R.id.tv_doctor_good_at);
        tv_charge = itemView.findViewById(R.id.tv_charge);
        iv_star_1 = itemView.findViewById(R.id.iv_star_1);
        iv_star_2 = itemView.findViewById(R.id.iv_star_2);
        iv_star_3 = itemView.findViewById(R.id.iv_star_3);
        iv_star_4 = itemView.findViewById(R.id.iv_star_4);
        iv_star_5 = itemView.findViewById(R.id.iv_star_5);
        tv_point = itemView.findViewById(R.id.tv_point);

        // Needed in bind for dp conversion and image loading.
        context = itemView.getContext();

        // create inflates with the parent, so the view already has layout params here.
        // RecyclerView's params extend MarginLayoutParams, which makes the cast hold. The same
        // object is edited and reapplied on every bind.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
    }

    /**
     * Implemented by the list's owner; it receives the position that bind stored in the tag.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * One listener per holder, created along with it. It reads the tag at click time, so it
     * reports the position from the latest bind, and it does nothing until a listener is set.
     */
    private View.OnClickListener onClickListener = view -> {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick((int) itemView.getTag(R.id.position));
        }
    };

    public static ConsultOnlineDoctorHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineDoctorHolder(inflater.inflate(R.layout.item_consult_online_doctor, parent, false));
    }

    /**
     * Assigned once in the constructor; every bind edits it rather than replacing it.
     */
    private ViewGroup.MarginLayoutParams lpItemView;

    @SuppressLint("SetTextI18n")
    public void bind(ConsultOnlineDoctorBean bean, int size, int position) {
        // The tag is set before the listener is attached, so a click always finds a position.
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        // Both branches set the margin because the holder is recycled: a card first bound at
        // position 0 with 7 dp would otherwise keep that margin at a later position. Values are
        // converted with AutoSizeUtils.dp2px.
        if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2);
        }
        // Reapplying the params is what makes the changed margin take effect.
        itemView.setLayoutParams(lpItemView);

        GlideUtil.loadImageWithDefaultResource(context, bean.getImgUrl(), iv_doctor_pic, R.mipmap.yisheng_moren);

        // "1" shows the online label and its background; any other value, including null, shows
        // the offline one.
        if ("1".equals(bean.getIsOnline())) {
            tv_state.setBackgroundResource(R.drawable.bg_448eff_3dp);
            tv_state.setText("在线");
        } else {
            tv_state.setBackgroundResource(R.drawable.bg_30448eff_3dp);
            tv_state.setText("离线");
        }

        tv_doctor_name.setText(bean.getDoctorName());
        tv_doctor_job.setText(bean.getJobTitle());

        // The visit count is parsed to an int before display. The label 咨询量 is three characters,
        // so span 0..3 colors the label and span 3..length colors the space and the number. For
        // example, visit count "12" gives "咨询量 12", length 6, with spans 0..3 and 3..6.
        String consultNum = "咨询量 " + StringUtil.toInt(bean.getVisitCount());
        tv_consult_num.setText(SpannableStringUtil.getInstance(consultNum).color(0xff131a2a, 0, 3).color(0xff6793de, 3, consultNum.length()).get());

        // The average score is rounded half up to whole stars and clamped to 0..5, so the switch
        // always hits a case: "4.6" gives 5 and "4.4" gives 4.
        int point = new BigDecimal(StringUtil.toDouble(bean.getAvgScore())).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        if (point < 0) {
            point = 0;
        } else if (point > 5) {
            point = 5;
        }
        // Every case sets all five stars, so a recycled card keeps no star from its last bind.
        switch (point) {
            case 0:
                iv_star_1.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 1:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 2:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 3:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 4:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 5:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_collection);
                break;
        }
        // The score text shows the raw string, not the rounded value: "4.4" shows "4.4分" next to
        // four filled stars.
        tv_point.setText(bean.getAvgScore() + "分");

        // Department and specialty text is passed through trimHeadTail and then String.trim, so
        // leading and trailing spaces are removed before display.
        tv_doctor_department.setText(StringUtil.trimHeadTail(bean.getDeptName()).trim());

        tv_doctor_good_at.setText(StringUtil.trimHeadTail(bean.getGoodAt()).trim());

        StringUtil.toDouble(bean.getVisitPrice());
        tv_charge.setText("免费");
    }
}
