/*
 * Binds one row of the online-consultation review list from a ConsultOnlineCommentBean: avatar,
 * user name, time, a five-star score and the review text. The avatar is loaded through GlideUtil,
 * with a placeholder chosen by sex. The score string is rounded to a whole number of filled stars.
 * create inflates the row, and each bind sets the avatar, texts and all five stars again, so a
 * reused holder does not keep them from its previous row.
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
import com.britelin.zhujiang.mvp.bean.ConsultOnlineCommentBean;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.StringUtil;

import java.math.BigDecimal;

/**
 * 在线咨询评价
 */
public class ConsultOnlineCommentHolder extends RecyclerView.ViewHolder {
    private ImageView iv_user_head_pic;
    private TextView tv_user_name;
    private ImageView iv_consult_by_image_and_text;//是否图文咨询
    private TextView tv_time;
    private ImageView iv_star_1;
    private ImageView iv_star_2;
    private ImageView iv_star_3;
    private ImageView iv_star_4;
    private ImageView iv_star_5;
    private TextView tv_comment;

    /**
     * Kept from the item view because GlideUtil needs a Context to load the avatar.
     */
    private Context context;

    /**
     * Private so rows are built only through create.
     */
    private ConsultOnlineCommentHolder(View itemView) {
        super(itemView);
        iv_user_head_pic = itemView.findViewById(R.id.iv_user_head_pic);
        tv_user_name = itemView.findViewById(R.id.tv_user_name);
        iv_consult_by_image_and_text = itemView.findViewById(R.id.iv_consult_by_image_and_text);
        tv_time = itemView.findViewById(R.id.tv_time);
        iv_star_1 = itemView.findViewById(R.id.iv_star_1);
        iv_star_2 = itemView.findViewById(R.id.iv_star_2);
        iv_star_3 = itemView.findViewById(R.id.iv_star_3);
        iv_star_4 = itemView.findViewById(R.id.iv_star_4);
        iv_star_5 = itemView.findViewById(R.id.iv_star_5);
        tv_comment = itemView.findViewById(R.id.tv_comment);

        context = itemView.getContext();
    }

    public static ConsultOnlineCommentHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineCommentHolder(inflater.inflate(R.layout.item_consult_online_comment, parent, false));
    }

    public void bind(ConsultOnlineCommentBean bean, int position) {
        //按性别选择默认头像
        int placeHolder = R.mipmap.ic_default_adult_boy;
        // Sex "2" selects the girl placeholder. Any other value, null included, keeps the boy
        // placeholder, since equals is called on the literal.
        if ("2".equals(bean.getSex())) {
            placeHolder = R.mipmap.ic_default_adult_girl;
        }
        GlideUtil.loadImageWithDefaultResource(context, bean.getHeadImgUrl(), iv_user_head_pic, placeHolder);
        tv_user_name.setText(bean.getUserName());

        tv_time.setText(bean.getCreateTime());

        // The score string is read as a double and rounded half up to a whole number: "3.5" gives
        // 4, "2.4" gives 2 and "2.5" gives 3.
        int point = new BigDecimal(StringUtil.toDouble(bean.getScore())).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        // Clamped to 0..5 so the switch below always matches a case: "7" gives five filled stars
        // and "-1" gives none.
        if (point < 0) {
            point = 0;
        } else if (point > 5) {
            point = 5;
        }
        // Each case sets all five stars, filling the first point stars with ic_collection and
        // leaving the rest as ic_uncollection. No star keeps its look from a recycled row; for
        // example, point 3 fills stars 1 to 3 and empties 4 and 5.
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

        // Set on every bind, so a reused row never shows the previous review's text.
        tv_comment.setText(bean.getContent());
    }
}
