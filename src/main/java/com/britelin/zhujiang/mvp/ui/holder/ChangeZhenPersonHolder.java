/*
 * Renders one patient card in a card-switching list on a ShadowRelativeLayout root, whose stroke
 * marks the selected card. From a JiuZhenCard, bind sets the list-edge margins, the default label,
 * the head picture via JiuZhenCardUtil.loadHeadPic, the text fields and the selection look. The
 * holder is the click listener for both the whole card and its QR code icon. onClick reads the
 * position tagged during bind and routes to onItemClick or onQRCodeClick by the clicked view's id.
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
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.widget.shadow.ShadowRelativeLayout;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ChangeZhenPersonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ShadowRelativeLayout shadowRelativeLayout;
    private ImageView iv_head_pic;
    private TextView tv_name;
    private TextView tv_default;
    private TextView tv_card_no;
    private TextView tv_phone;
    private TextView tv_id_card_no;
    private ImageView iv_select;
    private ImageView iv_qr_code;

    /**
     * This is shared with the root view and edited in place by bind, so both margins are set on
     * every call.
     */
    private ViewGroup.MarginLayoutParams lpItemView;

    private Context context;

    private OnItemClickListener onItemClickListener;

    private ChangeZhenPersonHolder(View itemView) {
        super(itemView);
        shadowRelativeLayout = (ShadowRelativeLayout) itemView;
        iv_head_pic = shadowRelativeLayout.findViewById(R.id.iv_head_pic);
        tv_name = shadowRelativeLayout.findViewById(R.id.tv_name);
        tv_default = shadowRelativeLayout.findViewById(R.id.tv_default);
        tv_card_no = shadowRelativeLayout.findViewById(R.id.tv_card_no);
        tv_phone = shadowRelativeLayout.findViewById(R.id.tv_phone);
        tv_id_card_no = shadowRelativeLayout.findViewById(R.id.tv_id_card_no);
        iv_select = shadowRelativeLayout.findViewById(R.id.iv_select);
        iv_qr_code = shadowRelativeLayout.findViewById(R.id.iv_qr_code);

        lpItemView = (ViewGroup.MarginLayoutParams) shadowRelativeLayout.getLayoutParams();
        context = shadowRelativeLayout.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static ChangeZhenPersonHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ChangeZhenPersonHolder(inflater.inflate(R.layout.item_change_jiuzhen_person, parent, false));
    }

    public void bind(JiuZhenCard jiuZhenCard, int listSize, int position) {
        // shadowRelativeLayout and itemView are the same view, so this is the tag onClick reads.
        shadowRelativeLayout.setTag(R.id.position, position);
        // The first card gets 10dp above and the rest 2dp; the last gets 20dp below and the rest
        // none. A one-card list therefore gets 10dp top and 20dp bottom.
        if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 10);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2);
        }
        if (position == listSize - 1) {
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 20);
        } else {
            lpItemView.bottomMargin = 0;
        }
        shadowRelativeLayout.setLayoutParams(lpItemView);

        shadowRelativeLayout.setOnClickListener(this);
        iv_qr_code.setOnClickListener(this);
        // Only the string "1" marks the default card, and a null value counts as not default since
        // equals is called on the literal. INVISIBLE keeps the label's space.
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {//默认就诊卡
            tv_default.setVisibility(View.VISIBLE);
        } else {//非默认就诊卡
            tv_default.setVisibility(View.INVISIBLE);
        }

        JiuZhenCardUtil.loadHeadPic(iv_head_pic, jiuZhenCard);

        tv_name.setText(jiuZhenCard.getName());
        tv_card_no.setText(jiuZhenCard.getCardNo());
        tv_phone.setText(jiuZhenCard.getPhone());
        tv_id_card_no.setText(jiuZhenCard.getIdNo());
        // A selected card shows the check icon and a 1dp main-green stroke for both stroke states.
        // An unselected card sets the width to 0 with the same color, so only the width changes.
        if (jiuZhenCard.isSelect()) {//选中
            iv_select.setVisibility(View.VISIBLE);
            shadowRelativeLayout.getShadowHelper()
                    .setUnStrokeWidth(AutoSizeUtils.dp2px(context, 1))
                    .setStrokeWidth(AutoSizeUtils.dp2px(context, 1))
                    .setUnStrokeColor(context.getResources().getColor(R.color.color_main_green))
                    .setStrokeColor(context.getResources().getColor(R.color.color_main_green))
                    .apply();
        } else {//不选中
            iv_select.setVisibility(View.GONE);
            shadowRelativeLayout.getShadowHelper()
                    .setUnStrokeWidth(AutoSizeUtils.dp2px(context, 0))
                    .setStrokeWidth(AutoSizeUtils.dp2px(context, 0))
                    .setUnStrokeColor(context.getResources().getColor(R.color.color_main_green))
                    .setStrokeColor(context.getResources().getColor(R.color.color_main_green))
                    .apply();
        }
    }


    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored before the tag is read.
        if (onItemClickListener == null) {
            return;
        }
        int position = (int) itemView.getTag(R.id.position);
        // The root tap matches R.id.rl_root, so the card layout's root must carry that id. Clicks
        // on any other view id do nothing.
        switch (v.getId()) {
            case R.id.rl_root:
                onItemClickListener.onItemClick(position);
                break;
            case R.id.iv_qr_code:
                onItemClickListener.onQRCodeClick(position);
                break;
        }
    }

    /**
     * onQRCodeClick fires only from the QR code icon, and onItemClick from the card itself.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onQRCodeClick(int position);
    }
}
