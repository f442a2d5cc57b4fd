/*
 * Binds a saved delivery address to a row with name, phone, address text and a default-address
 * badge. bind chooses the row's top and bottom margins from its position in the list, so the first
 * and last rows get extra outer space and neighbouring rows stay close. The margin params are
 * captured from the inflated root once and reassigned on every bind, which lets recycled rows drop
 * the spacing of their previous position.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationAddressBean;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class PrescriptionCirculationMyReceiptAddressHolder extends RecyclerView.ViewHolder {
    private ViewGroup.MarginLayoutParams lpItemView;
    private Context context;
    private TextView tv_receipt_name, tv_receipt_phone, tv_default, tv_receipt_address;

    private PrescriptionCirculationMyReceiptAddressHolder(View itemView) {
        super(itemView);
        tv_receipt_name = itemView.findViewById(R.id.tv_receipt_name);
        tv_receipt_phone = itemView.findViewById(R.id.tv_receipt_phone);
        tv_default = itemView.findViewById(R.id.tv_default);
        tv_receipt_address = itemView.findViewById(R.id.tv_receipt_address);
        context = itemView.getContext();
        // This cast needs the parent to supply MarginLayoutParams, which holds when inflation is
        // given a RecyclerView parent.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
    }

    public static PrescriptionCirculationMyReceiptAddressHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PrescriptionCirculationMyReceiptAddressHolder(inflater.inflate(R.layout.item_prescription_circulation_my_receipt_address, parent, false));
    }

    /**
     * size must be the item count. For size 3, the rows get top/bottom margins of 7/2, 2/2 and 2/7
     * dp, so neighbouring rows sit 2 + 2 = 4 dp apart. A single row gets 7 dp on both sides. The
     * size == 1 check has to come first, because its only row is both first and last.
     */
    public void bind(PrescriptionCirculationAddressBean bean, int size, int position) {
        if (size == 1) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7f);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 7f);
        } else if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7f);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 2f);
        } else if (position == size - 1) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2f);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 7f);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2f);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 2f);
        }
        itemView.setLayoutParams(lpItemView);

        tv_receipt_name.setText(bean.getFullName());
        tv_receipt_phone.setText(bean.getPhone());
        // Only "1" shows the badge. A null or any other value hides it, and the view is set each
        // time so a recycled row cannot keep a stale badge.
        if ("1".equals(bean.getIsDefault())) {
            tv_default.setVisibility(View.VISIBLE);
        } else {
            tv_default.setVisibility(View.GONE);
        }
        tv_receipt_address.setText(bean.getAddress());
    }

}
