/*
 * Binds a drug-order bean to a card that shows diagnosis, order status, a status-specific
 * timestamp, pickup or delivery type, and a formatted total. Order status "5" also builds two
 * action buttons at run time. Because holders are recycled, bind first resets the card margin,
 * clears the dynamic button row and restores its default margins, then rebuilds whatever the
 * current status needs. All taps go to one OnItemClickListener, which is looked up when the tap
 * happens, so setting it after bind still works.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationDrugOrderBean;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class PrescriptionCirculationDrugOrderHolder extends RecyclerView.ViewHolder {
    /**
     * Both params objects come from the inflated views once. bind mutates and reapplies them on
     * every call rather than allocating new ones.
     */
    private ViewGroup.MarginLayoutParams lpItemView;
    private RelativeLayout.LayoutParams lpButton;
    private Context context;
    private TextView tv_disease_name, tv_status, tv_time, tv_take_way, tv_obtain_type, tv_fee;
    private LinearLayout ll_button_content;
    private OnItemClickListener onItemClickListener;

    private PrescriptionCirculationDrugOrderHolder(View itemView) {
        super(itemView);
        tv_disease_name = itemView.findViewById(R.id.tv_disease_name);
        tv_status = itemView.findViewById(R.id.tv_status);
        tv_take_way = itemView.findViewById(R.id.tv_take_way);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_obtain_type = itemView.findViewById(R.id.tv_obtain_type);
        tv_fee = itemView.findViewById(R.id.tv_fee);
        ll_button_content = itemView.findViewById(R.id.ll_button_content);
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        context = itemView.getContext();
        lpButton = (RelativeLayout.LayoutParams) ll_button_content.getLayoutParams();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static PrescriptionCirculationDrugOrderHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PrescriptionCirculationDrugOrderHolder(inflater.inflate(R.layout.item_prescription_circulation_drug_order, parent, false));
    }

    /**
     * The card's top margin is 7 dp on the first row and 2 dp on all later rows. It is written on
     * every call so a recycled view never keeps the first row's spacing.
     */
    public void bind(PrescriptionCirculationDrugOrderBean bean, int size, final int position) {
        if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 7f);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 2f);
        }
        itemView.setLayoutParams(lpItemView);
        // The lambda captures the position given to this bind, so the callback reports the row as
        // it was when bound.
        itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });

        tv_disease_name.setText(bean.getDiagnosis());

        // Buttons from an earlier binding are removed and the row's margins go back to 0 dp top
        // and 20 dp bottom. Only the "5" branch changes them again.
        ll_button_content.removeAllViews();
        lpButton.topMargin = AutoSizeUtils.dp2px(context, 0f);
        lpButton.bottomMargin = AutoSizeUtils.dp2px(context, 20f);
        ll_button_content.setLayoutParams(lpButton);

        // Status codes select a label, a colour and which timestamp to show. "1" uses the creation
        // time. "2" through "7" use the modification time under different labels. Unknown codes
        // and null both fall back to the creation time.
        String status = bean.getPrescOrderStatus();
        if (status != null) {
            switch (status) {
                case "1":
                    tv_status.setTextColor(0xFFF72D23);
                    tv_status.setText("待支付");
                    tv_time.setText("创建时间：" + bean.getCreateTime());
                    break;
                case "2":
                    tv_status.setTextColor(0xFFF72D23);
                    tv_status.setText("已支付");
                    tv_time.setText("支付时间：" + bean.getModifyTime());
                    break;
                case "3":
                    tv_status.setTextColor(0xFFF72D23);
                    tv_status.setText("待取药");
                    tv_time.setText("支付时间：" + bean.getModifyTime());
                    break;
                case "4":
                    tv_status.setTextColor(0xFFF72D23);
                    tv_status.setText("待发货");
                    tv_time.setText("支付时间：" + bean.getModifyTime());
                    break;
                case "5":
                    tv_status.setTextColor(0xFFF72D23);
                    tv_status.setText("待收货");
                    tv_time.setText("发货时间：" + bean.getModifyTime());

                    // While awaiting receipt, the row gets 14 dp above and 12 dp below to make
                    // room for the two buttons.
                    lpButton.topMargin = AutoSizeUtils.dp2px(context, 14f);
                    lpButton.bottomMargin = AutoSizeUtils.dp2px(context, 12f);
                    ll_button_content.setLayoutParams(lpButton);
                    TextView tv_view_express = obtainAButton("查看物流", 0);
                    // The second button gets a 9 dp left margin, which separates it from the
                    // first.
                    TextView tv_confirm_receipt = obtainAButton("确认收货", AutoSizeUtils.dp2px(context, 9f));
                    tv_view_express.setOnClickListener(view -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onViewExpress(position);
                        }
                    });
                    tv_confirm_receipt.setOnClickListener(view -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onConfirmReceipt(position);
                        }
                    });
                    ll_button_content.addView(tv_view_express);
                    ll_button_content.addView(tv_confirm_receipt);
                    break;
                case "6":
                    tv_status.setTextColor(0xFFA4ADBF);
                    tv_status.setText("已关闭");
                    tv_time.setText("关闭时间：" + bean.getModifyTime());
                    break;
                case "7":
                    tv_status.setTextColor(0xFFA4ADBF);
                    tv_status.setText("已完成");
                    tv_time.setText("自取时间：" + bean.getModifyTime());
                    break;
                default:
                    tv_status.setTextColor(0xFFA4ADBF);
                    tv_status.setText("未知状态");
                    tv_time.setText("创建时间：" + bean.getCreateTime());
                    break;
            }
        } else {
            tv_status.setTextColor(0xFFA4ADBF);
            tv_status.setText("未知状态");
            tv_time.setText("创建时间：" + bean.getCreateTime());
        }

        // Only "1" (self pickup) and "2" (courier) set the text. Any other value, including null,
        // leaves the view's text as it already was.
        String expressType = bean.getExpressType();
        if ("1".equals(expressType)) {
            tv_obtain_type.setText("自取");
        } else if ("2".equals(expressType)) {
            tv_obtain_type.setText("快递");
        }
        // The amount string is converted to a double and formatted by CalculateUtil. Only the
        // "总计：" prefix is then recoloured, so the currency sign and amount keep the TextView's own
        // colour.
        tv_fee.setText(SpannableStringUtil.getInstance("总计：¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(bean.getAmount()))).color(0xFF3F4551, "总计：").get());
    }

    /**
     * Builds an outlined, centred action button that is 28 dp tall and as wide as its text. The
     * text size is passed in pixels after sp2px, so it is not scaled a second time.
     */
    private TextView obtainAButton(String text, int leftMargin) {
        TextView tv = new TextView(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AutoSizeUtils.dp2px(context, 28f));
        lp.leftMargin = leftMargin;
        tv.setLayoutParams(lp);

        tv.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_448eff_05dp);
        tv.setGravity(Gravity.CENTER);
        tv.setIncludeFontPadding(false);

        int paddingLeftRight = AutoSizeUtils.dp2px(context, 12f);
        tv.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14));
        tv.setTextColor(0xFF448eff);
        tv.setText(text);

        return tv;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onViewExpress(int position);

        void onConfirmReceipt(int position);
    }
}
