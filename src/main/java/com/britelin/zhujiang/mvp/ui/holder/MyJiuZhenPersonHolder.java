/*
 * Binds one patient card entry into a RecyclerView row: name, card number, phone, ID number, a
 * head picture and a default-card marker. The adapter builds rows through create, registers an
 * OnClickCallback, then calls bind for each position. bind stores that position in the row's tag,
 * and onClick reads it back to tell the callback which entry's select icon or QR code icon was
 * tapped. The row's margins depend on where its position falls in the list.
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
import com.britelin.zhujiang.utils.JiuZhenCardUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class MyJiuZhenPersonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Receives taps by list position; the holder only forwards them and changes no state itself.
     */
    public interface OnClickCallback {

        void onDefaultClick(int position);

        void onQRCodeClick(int position);

    }

    private ImageView iv_head_pic, iv_select, iv_qr_code;

    private TextView tv_name, tv_default, tv_card_no, tv_phone, tv_id_card_no;

    private OnClickCallback onClickCallback;

    private MyJiuZhenPersonHolder(View itemView) {
        super(itemView);
        iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_default = itemView.findViewById(R.id.tv_default);
        tv_card_no = itemView.findViewById(R.id.tv_card_no);
        tv_phone = itemView.findViewById(R.id.tv_phone);
        tv_id_card_no = itemView.findViewById(R.id.tv_id_card_no);
        iv_select = itemView.findViewById(R.id.iv_select);
        iv_qr_code = itemView.findViewById(R.id.iv_qr_code);

        // Cached once and changed on every bind, so each bind must set both margins, or a recycled
        // row keeps the values from its previous item.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        context = itemView.getContext();
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    public static MyJiuZhenPersonHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_my_jiuzhen_person, parent, false);
        MyJiuZhenPersonHolder holder = new MyJiuZhenPersonHolder(itemView);
        return holder;
    }

    private Context context;

    private ViewGroup.MarginLayoutParams lpItemView;

    public void bind(JiuZhenCard jiuZhenCard, int size, int position) {
        itemView.setTag(R.id.position, position);
        // For size 3, position 0 gets a 10dp top gap and no bottom gap, and position 2 gets a 2dp
        // top gap and a 20dp bottom gap; with size 1 the single row gets both 10dp and 20dp.
        if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 10f);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2f);
        }
        if (position == size - 1) {
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 20f);
        } else {
            lpItemView.bottomMargin = 0;
        }
        itemView.setLayoutParams(lpItemView);
        iv_select.setOnClickListener(this);
        JiuZhenCardUtil.loadHeadPic(iv_head_pic, jiuZhenCard);
        tv_name.setText(jiuZhenCard.getName());
        // Comparing from the literal side means a null flag counts as not default; INVISIBLE keeps
        // the label's space so the row layout does not shift.
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            tv_default.setVisibility(View.VISIBLE);
            iv_select.setImageResource(R.mipmap.ic_select_green);
        } else {
            tv_default.setVisibility(View.INVISIBLE);
            iv_select.setImageResource(R.mipmap.ic_unselect);
        }
        tv_card_no.setText(jiuZhenCard.getCardNo());
        tv_phone.setText(jiuZhenCard.getPhone());
        tv_id_card_no.setText(jiuZhenCard.getIdNo());
        iv_qr_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onClickCallback == null) {
            return;
        }
        // Relies on bind having run for this holder; the tag holds the position from the most
        // recent bind.
        int position = (int) itemView.getTag(R.id.position);
        switch (v.getId()) {
            case R.id.iv_qr_code:
                onClickCallback.onQRCodeClick(position);
                break;
            case R.id.iv_select:
                onClickCallback.onDefaultClick(position);
                break;
        }
    }
}
