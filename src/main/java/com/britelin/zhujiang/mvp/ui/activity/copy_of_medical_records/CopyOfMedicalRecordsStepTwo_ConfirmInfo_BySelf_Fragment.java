/*
 * Shows the confirmation screen for a medical-record copy request and starts payment when the user
 * confirms. After onViewCreated binds the views and builds an empty pay-way list, the parent
 * step-two fragment's upload and submit-result beans are pulled into the views through updateData,
 * and initPayWayLayout refills the pay-way list. Choosing a row moves the selection inside that
 * list. Confirm hands the selected entry to the hosting step-two activity's pay call with 0 as its
 * first argument, and cancel asks that activity to show a cancel dialog.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsSubmitResultBean;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsUploadBean;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.PayWayAdapter;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 *  Description: 病历复印 第二步 信息确认（本人）
 */

public class CopyOfMedicalRecordsStepTwo_ConfirmInfo_BySelf_Fragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_copy_num, tv_copy_usage;
    private FlowLayout flow_layout_copy_content;
    private TextView tv_deliver_way, tv_take_by_express_name, tv_take_by_express_phone,
            tv_take_by_express_address, tv_take_by_self_address;
    private TextView tv_copy_fee, tv_deliver_fee;
    private RecyclerView rlv_pay_way;

    /**
     * The adapter and the list are one shared pair: the adapter gets this list instance at
     * creation, so later changes must mutate it in place and then notify the adapter.
     */
    private PayWayAdapter payWayAdapter;
    private List<PayWayBean> payWayBeanList;

    private TextView tv_total_fee;

    private TextView tv_cancel, tv_confirm;

    /**
     * Holds the express recipient's name, phone and address; it is hidden for self pickup and
     * shown for express delivery.
     */
    private RelativeLayout rl_take_by_express_address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_copy_of_medical_records_step_two_confirm_info_by_self, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_copy_num = view.findViewById(R.id.tv_copy_num);
        tv_copy_usage = view.findViewById(R.id.tv_copy_usage);
        flow_layout_copy_content = view.findViewById(R.id.flow_layout_copy_content);
        tv_deliver_way = view.findViewById(R.id.tv_deliver_way);
        rl_take_by_express_address = view.findViewById(R.id.rl_take_by_express_address);
        tv_take_by_express_name = view.findViewById(R.id.tv_take_by_express_name);
        tv_take_by_express_phone = view.findViewById(R.id.tv_take_by_express_phone);
        tv_take_by_express_address = view.findViewById(R.id.tv_take_by_express_address);
        tv_take_by_self_address = view.findViewById(R.id.tv_take_by_self_address);
        tv_copy_fee = view.findViewById(R.id.tv_copy_fee);
        tv_deliver_fee = view.findViewById(R.id.tv_deliver_fee);
        rlv_pay_way = view.findViewById(R.id.rlv_pay_way);
        tv_total_fee = view.findViewById(R.id.tv_total_fee);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        // Must run here because it creates payWayBeanList; initPayWayLayout and the confirm click
        // read that list and would throw a NullPointerException if called before the view exists.
        initPayWayRecyclerView();

    }

    private void initPayWayRecyclerView() {
        rlv_pay_way.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        payWayBeanList = new ArrayList<>();
        payWayAdapter = new PayWayAdapter(activity, payWayBeanList);
        // The selection lives in the PayWayBean entries themselves, so a click reads the current
        // index and writes the new one through the static PayWayBean helpers.
        payWayAdapter.setOnItemClickListener(position -> {
            int currentSelectPosition = PayWayBean.getCurrentSelectPosition(payWayBeanList);
            // Tapping the row that is already selected returns early and skips a full redraw.
            if (position == currentSelectPosition)
                return;

            PayWayBean.setCurrentSelectPosition(payWayBeanList, position);
            payWayAdapter.notifyDataSetChanged();
        });
        rlv_pay_way.setAdapter(payWayAdapter);
    }

    /**
     * 更新数据
     */
    public void updateData() {

        // The casts assume a CopyOfMedicalRecordsStepTwoFragment parent and a
        // CopyOfMedicalRecordsStepTwoActivity host; any other parent or host throws
        // ClassCastException here or at the later casts.
        CopyOfMedicalRecordsUploadBean copyOfMedicalRecordsUploadBean = ((CopyOfMedicalRecordsStepTwoFragment) this.getParentFragment()).obtainUploadBean();

        // With no upload bean every view keeps its previous content.
        if (copyOfMedicalRecordsUploadBean == null)
            return;

        MyLog.e("00000000000", copyOfMedicalRecordsUploadBean.toString());
        MyLog.e("00000000000", ((CopyOfMedicalRecordsStepTwoFragment) this.getParentFragment()).getUploadImageMap().toString());

        tv_copy_num.setText(copyOfMedicalRecordsUploadBean.getCopiesNumber());
        tv_copy_usage.setText(copyOfMedicalRecordsUploadBean.getPurpose());
        initCopyContentFlowLayout(copyOfMedicalRecordsUploadBean.getCopyModuleNameString());

        // Only the values "1" (self pickup, with the activity's pickup address) and "2" (express,
        // with the bean's contact fields) change the views; any other value, including null,
        // leaves the delivery section as it was.
        String deliverType = copyOfMedicalRecordsUploadBean.getObtainType();
        if ("1".equals(deliverType)) {
            tv_deliver_way.setText("自取");
            rl_take_by_express_address.setVisibility(View.GONE);
            tv_take_by_self_address.setVisibility(View.VISIBLE);
            tv_take_by_self_address.setText(((CopyOfMedicalRecordsStepTwoActivity) activity).getDeliverBySelfAddress());
        } else if ("2".equals(deliverType)) {
            rl_take_by_express_address.setVisibility(View.VISIBLE);
            tv_take_by_self_address.setVisibility(View.GONE);
            tv_deliver_way.setText("快递");
            tv_take_by_express_name.setText(copyOfMedicalRecordsUploadBean.getExpressName());
            tv_take_by_express_phone.setText(copyOfMedicalRecordsUploadBean.getExpressPhone());
            tv_take_by_express_address.setText(copyOfMedicalRecordsUploadBean.getExpressAddress());
        }

        CopyOfMedicalRecordsSubmitResultBean copyOfMedicalRecordsSubmitResultBean = ((CopyOfMedicalRecordsStepTwoFragment) this.getParentFragment()).obtainUploadResultBean();

        if (copyOfMedicalRecordsSubmitResultBean != null) {
            tv_copy_fee.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(copyOfMedicalRecordsSubmitResultBean.getCopyAmount())));
            tv_deliver_fee.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(copyOfMedicalRecordsSubmitResultBean.getExpressAmount())));
            tv_total_fee.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(copyOfMedicalRecordsSubmitResultBean.getTotalAmount())));
        }
    }

    /**
     * 初始化支付方式
     */
    public void initPayWayLayout(List<PayWayBean> payWayList) {
        // Clears and refills the adapter's own list instead of assigning a new one; a new list
        // would not reach the adapter.
        payWayBeanList.clear();
        payWayBeanList.addAll(payWayList);

        // Marks a default entry as selected before the redraw, so confirm has a selected position
        // to read.
        PayWayBean.setDefaultSelectPosition(payWayBeanList);
        payWayAdapter.notifyDataSetChanged();
    }

    private void initCopyContentFlowLayout(String copyContentString) {
        // Empty or null input returns before removeAllViews, so chips from an earlier call stay on
        // screen.
        if (TextUtils.isEmpty(copyContentString))
            return;

        // Turns the string into one chip per comma-separated item, so "A,B" gives two chips. Java
        // drops trailing empty parts, so "," gives a length-0 array and the method returns. An
        // inner empty part, as in "A,,B", still gives an empty chip.
        String[] contentArr = copyContentString.split(",");
        if (contentArr.length == 0)
            return;

        flow_layout_copy_content.removeAllViews();

        // Sets 12dp spacing on the flow layout before the chips are added.
        flow_layout_copy_content.setMargins(AutoSizeUtils.dp2px(activity, 12), AutoSizeUtils.dp2px(activity, 12));
        for (String copyContentItem : contentArr) {
            TextView tv = new TextView(activity);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AutoSizeUtils.dp2px(activity, 29));
            tv.setLayoutParams(layoutParams);
            tv.setGravity(Gravity.CENTER);
            tv.setIncludeFontPadding(false);
            int padding = AutoSizeUtils.dp2px(activity, 14);
            tv.setPadding(padding, 0, padding, 0);
            // sp2px already gives pixels, so the size is set in COMPLEX_UNIT_PX. Passing sp here
            // would convert a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 15));
            tv.setText(copyContentItem);
            tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
            tv.setTextColor(0xFF3F4551);

            flow_layout_copy_content.addView(tv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                ((CopyOfMedicalRecordsStepTwoActivity) activity).showCancelDialog("您填写的内容将被全部清空，确认取消吗？");
                break;
            // If the pay-way list is still empty, it is first requested from the activity. The
            // callback ignores its payWayList argument and reads payWayBeanList, so that list must
            // already be filled, for example through initPayWayLayout, when the callback runs.
            case R.id.tv_confirm:
                if (payWayBeanList.isEmpty()) {
                    ((CopyOfMedicalRecordsStepTwoActivity) activity).getPayWayList(true,
                            payWayList -> ((CopyOfMedicalRecordsStepTwoActivity) activity).pay(0, true,
                                    payWayBeanList.get(PayWayBean.getCurrentSelectPosition(payWayBeanList))));
                } else
                    ((CopyOfMedicalRecordsStepTwoActivity) activity).pay(0, true,
                            payWayBeanList.get(PayWayBean.getCurrentSelectPosition(payWayBeanList)));
                break;
            default:
                break;
        }
    }
}
