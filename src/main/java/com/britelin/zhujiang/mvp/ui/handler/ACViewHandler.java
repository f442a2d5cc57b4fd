/*
 * Builds the sections of a prescription payment screen into one supplied vertical container and
 * then drives the payment for the chosen channel. The add methods append a patient block, a
 * diagnosis block, a medicine table with a subtotal row, an order block, a payment channel list
 * and a pay button, in whatever order the caller invokes them. Two fields carry state between
 * them: addMedicineInfoLayout stores the summed line prices that the channel list title shows, and
 * addPayWayLayout fills the channel list that the pay path reads for the selected entry. A tap on
 * the pay button goes through preparePay, which either asks for confirmation on an insurance
 * channel or calls pay at once. pay sends the request and hands the returned credential or URL to
 * the WeChat, Alipay or WeChat insurance flow, each of which ends in onPaySucceed on success.
 */
package com.britelin.zhujiang.mvp.ui.handler;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayByMedicalInsuranceResultBean;
import com.britelin.zhujiang.mvp.bean.PayByMedicalInsuranceSuccessActivityBundleBean;
import com.britelin.zhujiang.mvp.bean.PayRequestBean;
import com.britelin.zhujiang.mvp.bean.PayResultBean;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.bean.PayWayOutBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionItemBean;
import com.britelin.zhujiang.mvp.bean.RechargeRecordBean;
import com.britelin.zhujiang.mvp.bean.WXGetAccessTokenBean;
import com.britelin.zhujiang.mvp.bean.WXPayRequestBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.presenter.WXPresenter;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PayByMedicalInsuranceSuccessActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationPaySuccessActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PayWayAdapter;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PayService;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.NetworkUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.pay.AliPayUtil;
import com.britelin.zhujiang.utils.pay.WXPayUtil;
import com.britelin.zhujiang.utils.share.ShareUtils;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;
import com.britelin.zhujiang.wxapi.WXEntryActivity;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Stateful per screen: one instance is bound to one activity, one container and one prescription,
 * and its methods assume they run on the main thread, since every one of them creates or attaches
 * views.
 */
public class ACViewHandler {
    static final String TAG = ACViewHandler.class.getSimpleName();
    /**
     * Used as the context for every view, dialog, dp/sp conversion and launch, and as the host of
     * the loading dialog that the network calls show and hide.
     */
    BaseActivity activity;
    private LinearLayout ll_content;
    /**
     * Source of the patient card, visit, doctor, diagnosis and fee fields that the add methods and
     * the pay requests read; it is not null-checked anywhere in this class.
     */
    private PrescriptionCirculationBean prescriptionCirculationBean;
    /**
     * Must be set through setPayWayOutBean before pay or payByMedicalInsurance runs, because both
     * read its HIS order number without a null check.
     */
    private PayWayOutBean payWayOutBean;
    /**
     * Created on the first addPayWayLayout call and then refilled in place, so the adapter and
     * later calls to preparePay and pay all see the same list instance; it stays null until that
     * method has run with a non-empty list.
     */
    private List<PayWayBean> payWayBeanList;
    /**
     * Sum of the line totals of the last medicine list rendered; it stays 0 until
     * addMedicineInfoLayout runs with a non-empty list, so the channel title shows the right
     * amount only if that call comes first.
     */
    private double total;

    /**
     * Only stores its arguments; no views are created until one of the add methods is called.
     */
    public ACViewHandler(BaseActivity activity, LinearLayout ll_content, PrescriptionCirculationBean prescriptionCirculationBean) {
        this.activity = activity;
        this.ll_content = ll_content;
        this.prescriptionCirculationBean = prescriptionCirculationBean;
    }

    public void setPayWayOutBean(PayWayOutBean payWayOutBean) {
        this.payWayOutBean = payWayOutBean;
    }

    /**
     * Appends a white card with a title row and four label/value rows. The first value joins name,
     * sex and, when available, age, separated by ideographic spaces.
     */
    public void addJiuZhenPersonInfoLayout() {
        LinearLayout llRoot = obtainALinearLayout(AutoSizeUtils.dp2px(activity, 10));

        JiuZhenCard jiuZhenCard = prescriptionCirculationBean.getJiuZhenCard();
        String all = jiuZhenCard.getName();
        // Sex defaults to the first label for any code other than "2", including null or empty.
        String sex = "男";
        if ("2".equals(jiuZhenCard.getSex())) {
            sex = "女";
        }
        all = all + "\u3000" + sex;
        String age = "";
        String idNo = jiuZhenCard.getIdNo();
        // Age is derived only from an ID number that passes validation; otherwise age stays empty
        // and the check below keeps the trailing separator out of the text.
        if (IDCardCheckUtils.isValidatedAllIdCard(idNo)) {
            age = "" + IDCardCheckUtils.getIDCardAge(idNo);
        }
        if (!TextUtils.isEmpty(age)) {
            all = all + "\u3000" + age;
        }

        RelativeLayout rlTitle = obtainATitleItem("就诊信息", "");
        // The U+2000 spaces between the characters widen the three-character labels toward the
        // width of the four-character labels used further down.
        RelativeLayout rlJiuZhenPerson = obtainAJiuZhenPersonItem("就\u2000诊\u2000人：", all);
        RelativeLayout rlPatientId = obtainAJiuZhenPersonItem("病\u2000人\u2000ID：", prescriptionCirculationBean.getPatientId());

        RelativeLayout rlJiuZhenDoctor = obtainAJiuZhenPersonItem("就诊医生：", prescriptionCirculationBean.getDoctorName());
        RelativeLayout rlJiuZhenDept = obtainAJiuZhenPersonItem("就诊科室：", prescriptionCirculationBean.getDeptName());

        llRoot.addView(rlTitle);
        llRoot.addView(rlJiuZhenPerson);
        llRoot.addView(rlPatientId);
        llRoot.addView(rlJiuZhenDoctor);
        llRoot.addView(rlJiuZhenDept);
        ll_content.addView(llRoot);
    }

    /**
     * Same card layout as the patient block: a title row, then the diagnosis and the treatment
     * opinion as two label/value rows.
     */
    public void addDiagnosisLayout() {
        LinearLayout llRoot = obtainALinearLayout(AutoSizeUtils.dp2px(activity, 10));

        RelativeLayout rlTitle = obtainATitleItem("诊断信息", "");
        RelativeLayout rlDiagnosisResult = obtainAJiuZhenPersonItem("诊断结果：", prescriptionCirculationBean.getDiagnosis());
        RelativeLayout rlTreatOpinion = obtainAJiuZhenPersonItem("治疗意见：", prescriptionCirculationBean.getOpinion());

        llRoot.addView(rlTitle);
        llRoot.addView(rlDiagnosisResult);
        llRoot.addView(rlTreatOpinion);
        ll_content.addView(llRoot);
    }

    /**
     * Renders the medicine table from the inflated layout_table, one five-column row per item with
     * dividers, followed by a subtotal row. As a side effect it recomputes the total field from
     * the items' total prices.
     */
    public void addMedicineInfoLayout(List<PrescriptionItemBean> medicineList) {
        // Returns before resetting total, so an empty or null list leaves whatever total an
        // earlier call computed.
        if (medicineList == null || medicineList.isEmpty()) {
            return;
        }
        RelativeLayout rlTitle = obtainATitleItem("药品信息", "");

        // The inflated view is added directly to the container together with the title row, not
        // wrapped in a card, so it gets its own 7dp top margin and 15dp side margins here.
        View view = View.inflate(activity, R.layout.layout_table, null);
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRoot.topMargin = AutoSizeUtils.dp2px(activity, 7);
        lpRoot.leftMargin = AutoSizeUtils.dp2px(activity, 15);
        lpRoot.rightMargin = AutoSizeUtils.dp2px(activity, 15);
        view.setLayoutParams(lpRoot);

        LinearLayout ll_table = view.findViewById(R.id.ll_table);
        // Reset before summing so that a repeated call does not add on top of a previous list.
        total = 0;
        for (int i = 0, size = medicineList.size(); i < size; i++) {
            PrescriptionItemBean bean = medicineList.get(i);
            total += StringUtil.toDouble(bean.getTotalPrice());
            LinearLayout ll = new LinearLayout(activity);
            // The five column weights below (0.25, 0.16, 0.22, 0.15 and 0.22) add up to exactly 1,
            // matching this weight sum, so the text columns share the row width in those shares.
            ll.setWeightSum(1);
            // Each table row and row divider is tagged with R.id.type = "table", a marker that
            // other code can look up through getTag.
            ll.setTag(R.id.type, "table");
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            List<View> tvList = new ArrayList<>();
            // Column j decides both the weight and the text: name, spec, formatted unit price,
            // package quantity and formatted line total, in that order.
            for (int j = 0; j < 5; j++) {
                TextView tv = new TextView(activity);
                // Width 0 with a weight lets the LinearLayout share out the width by weight;
                // height MATCH_PARENT makes every cell as tall as the tallest one, so the dividers
                // span the full row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                switch (j) {
                    case 0:
                        lp.weight = 0.25f;
                        tv.setText(bean.getItemName());
                        break;
                    case 1:
                        lp.weight = 0.16f;
                        tv.setText(bean.getItemSpec());
                        break;
                    case 2:
                        lp.weight = 0.22f;
                        tv.setText(CalculateUtil.obtainFormatAmount(StringUtil.toDouble(bean.getPrice())));
                        break;
                    case 3:
                        lp.weight = 0.15f;
                        tv.setText(bean.getPackageQuantity());
                        break;
                    case 4:
                        lp.weight = 0.22f;
                        tv.setText(CalculateUtil.obtainFormatAmount(StringUtil.toDouble(bean.getTotalPrice())));
                        break;
                }
                tv.setLayoutParams(lp);
                int paddingLeftRight = AutoSizeUtils.dp2px(activity, 5);
                int paddingTopBottom = AutoSizeUtils.dp2px(activity, 7);
                tv.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                tv.setTextColor(0xFF3F4551);
                tv.setGravity(Gravity.CENTER);
                tv.setIncludeFontPadding(false);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 11));
                tvList.add(tv);
            }

            // 在各列之间插入竖向分隔线
            int insertIndex = 1;
            // Inserting at 1, 3, 5 and 7 while the list grows turns [T0,T1,T2,T3,T4] into
            // [T0,D,T1,D,T2,D,T3,D,T4], so exactly one 0.5dp divider sits between each pair of
            // neighbouring columns. Each divider has a fixed width and no weight, so it takes its
            // width before the weighted columns share what is left.
            for (int k = 0; k < 4; k++) {
                View v = new View(activity);
                v.setLayoutParams(new LinearLayout.LayoutParams(AutoSizeUtils.dp2px(activity, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT));
                v.setBackgroundColor(0xFFD6DFF1);
                tvList.add(insertIndex, v);
                insertIndex += 2;
            }
            for (View v : tvList) {
                ll.addView(v);
            }

            ll_table.addView(ll);

            // A horizontal 0.5dp line under each item row separates it from the next row or from
            // the subtotal.
            View v = new View(activity);
            v.setTag(R.id.type, "table");
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(activity, 0.5f)));
            v.setBackgroundColor(0xFFD6DFF1);
            ll_table.addView(v);
        }

        // The subtotal row has a fixed 34dp height, and its label and amount are pushed to the end
        // and centred vertically.
        LinearLayout ll = new LinearLayout(activity);
        ll.setTag(R.id.type, "table");
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(activity, 34)));
        ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        TextView tv1 = new TextView(activity);
        tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv1.setIncludeFontPadding(false);
        tv1.setText("当日小计：");
        tv1.setTextColor(0xFF3F4551);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 12));

        TextView tv2 = new TextView(activity);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.rightMargin = AutoSizeUtils.dp2px(activity, 15);
        tv2.setLayoutParams(lp2);
        tv2.setIncludeFontPadding(false);
        // The amount shown does not come from the summed total: status "0" shows the
        // prescription's unpaid fee, and any other status shows its total fee.
        if ("0".equals(prescriptionCirculationBean.getStatus())) {
            tv2.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(prescriptionCirculationBean.getUnpaidFee())));
        } else {
            tv2.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(prescriptionCirculationBean.getTotalFee())));
        }

        tv2.setTextColor(0xFFF72D23);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 15));

        ll.addView(tv1);
        ll.addView(tv2);
        ll_table.addView(ll);

        // The title goes in before the table, so the title row appears directly above it in the
        // container.
        ll_content.addView(rlTitle);
        ll_content.addView(view);
    }

    /**
     * Appends the order details for a paid record. The paid amount is derived as the total fee
     * minus the insurance-covered amount; for example, totalFee "100" and medicare "30" give 70.
     */
    public void addOrderInfoLayout(RechargeRecordBean bean) {
        // A top margin of 0, unlike the other cards, makes this card sit right against whatever
        // was added before it.
        LinearLayout llRoot = obtainALinearLayout(AutoSizeUtils.dp2px(activity, 0));

        RelativeLayout rlTitle = obtainATitleItem("订单信息", "");

        double medicalAmount = StringUtil.toDouble(prescriptionCirculationBean.getMedicare_amount());
        double totalAmount = StringUtil.toDouble(prescriptionCirculationBean.getTotalFee());

        RelativeLayout rl1 = obtainAJiuZhenPersonItem("平台单号：", bean.getId());
        RelativeLayout rl2 = obtainAJiuZhenPersonItem("支付流水：", bean.getOrderNo());

        RelativeLayout rl3 = obtainAJiuZhenPersonItem("合计金额：", "¥" + CalculateUtil.obtainFormatAmount(totalAmount));
        RelativeLayout rl4 = obtainAJiuZhenPersonItem("支付金额：", "¥" + CalculateUtil.obtainFormatAmount(totalAmount - medicalAmount));


        // Maps the record's channel id to a display name; any id other than the three listed, null
        // included, falls into the generic label.
        String payWay = bean.getChannelId();
        if ("ALI_APP".equals(payWay)) {
            payWay = "支付宝";
        } else if ("WX_APP".equals(payWay)) {
            payWay = "微信";
        } else if ("MedicalInsurance".equals(payWay)) {
            payWay = "医保统筹";
        } else {
            payWay = "其他支付方式";
        }
        RelativeLayout rl5 = obtainAJiuZhenPersonItem("支付渠道：", payWay);
        RelativeLayout rl6 = obtainAJiuZhenPersonItem("医保统筹：", "¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(prescriptionCirculationBean.getMedicare_amount())));
        RelativeLayout rl7 = obtainAJiuZhenPersonItem("收\u2000据\u2000号：", bean.getReceiptNum());

        // The rows are added in a different order from the one they were built in: the receipt
        // number (rl7) comes right after the payment serial (rl2), before the amounts.
        llRoot.addView(rlTitle);
        llRoot.addView(rl1);
        llRoot.addView(rl2);
        llRoot.addView(rl7);
        llRoot.addView(rl3);
        llRoot.addView(rl4);
        llRoot.addView(rl5);
        llRoot.addView(rl6);
        ll_content.addView(llRoot);
    }

    /**
     * The button's only job is to start preparePay, so addPayWayLayout must have run with a
     * non-empty list before the user can tap it.
     */
    public void addPayNowButton() {
        TextView tv_button = obtainAButton("支付");
        tv_button.setOnClickListener(view -> {
            preparePay();
        });
        ll_content.addView(tv_button);
    }

    /**
     * Appends the channel chooser: a title showing the pending amount from total, and a vertical
     * RecyclerView that holds exactly one selected entry. A null or empty list adds nothing and
     * leaves payWayBeanList untouched.
     */
    public void addPayWayLayout(List<PayWayBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        LinearLayout llRoot = obtainALinearLayout(AutoSizeUtils.dp2px(activity, 10));

        // Reads the total field as it stands now, so the shown amount is 0 unless
        // addMedicineInfoLayout has already summed a non-empty list.
        RelativeLayout rlTitle = obtainATitleItem("选择支付", "待支付：¥" + CalculateUtil.obtainFormatAmount(total));

        RecyclerView rlv_pay_way = new RecyclerView(activity);
        // Turning off nested scrolling lets the list scroll as part of the enclosing scrolling
        // screen rather than on its own.
        rlv_pay_way.setNestedScrollingEnabled(false);
        LinearLayout.LayoutParams lpPayWay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rlv_pay_way.setLayoutParams(lpPayWay);
        // Creating the list once and then clearing and refilling it keeps the same instance across
        // calls, which preparePay and pay depend on.
        if (payWayBeanList == null) {
            payWayBeanList = new ArrayList<>(list);
        }
        payWayBeanList.clear();
        payWayBeanList.addAll(list);
        // Marks the default selection inside the beans themselves; getCurrentSelectPosition later
        // reads that position back from the same list.
        PayWayBean.setDefaultSelectPosition(payWayBeanList);

        rlv_pay_way.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        PayWayAdapter payWayAdapter = new PayWayAdapter(activity, payWayBeanList);
        // A tap on a different entry moves the selection and redraws the whole list; a tap on the
        // entry already selected does nothing.
        payWayAdapter.setOnItemClickListener(position -> {
            int currentSelectPosition = PayWayBean.getCurrentSelectPosition(payWayBeanList);
            if (position != currentSelectPosition) {
                PayWayBean.setCurrentSelectPosition(payWayBeanList, position);
                payWayAdapter.notifyDataSetChanged();
            }
        });
        rlv_pay_way.setAdapter(payWayAdapter);

        llRoot.addView(rlTitle);
        llRoot.addView(rlv_pay_way);
        ll_content.addView(llRoot);
    }


    /**
     * Builds a white, full-width vertical card with 7dp top and bottom padding; the caller chooses
     * the top margin that separates it from the previous section.
     */
    private LinearLayout obtainALinearLayout(int topMargin) {
        LinearLayout llRoot = new LinearLayout(activity);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int paddingTopRoot = AutoSizeUtils.dp2px(activity, 7);
        llRoot.setBackgroundColor(0xFFFFFFFF);
        lpRoot.topMargin = topMargin;
        llRoot.setLayoutParams(lpRoot);
        int paddingBottomRoot = AutoSizeUtils.dp2px(activity, 7);
        llRoot.setPadding(0, paddingTopRoot, 0, paddingBottomRoot);
        return llRoot;
    }


    /**
     * Builds a section header: a 3x14dp coloured bar, a bold title to its right, and an optional
     * red text on the right edge (the callers pass "" when there is none).
     */
    private RelativeLayout obtainATitleItem(String name, String right) {
        RelativeLayout rlHead = new RelativeLayout(activity);
        LinearLayout.LayoutParams lpHead = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rlHead.setLayoutParams(lpHead);
        int paddingTopBottomHead = AutoSizeUtils.dp2px(activity, 10);
        rlHead.setPadding(0, paddingTopBottomHead, 0, paddingTopBottomHead);
        View vHeadDivider = new View(activity);
        RelativeLayout.LayoutParams lpHeadDivider = new RelativeLayout.LayoutParams(AutoSizeUtils.dp2px(activity, 3), AutoSizeUtils.dp2px(activity, 14));
        lpHeadDivider.leftMargin = AutoSizeUtils.dp2px(activity, 15);
        lpHeadDivider.addRule(RelativeLayout.CENTER_VERTICAL);
        vHeadDivider.setLayoutParams(lpHeadDivider);
        vHeadDivider.setBackgroundColor(activity.getResources().getColor(R.color.color_main_green));
        // The bar's id is the anchor for the RIGHT_OF rule on the title below; it is only unique
        // within this header, which is enough because RelativeLayout rules resolve among siblings.
        vHeadDivider.setId(R.id.v_line);

        TextView tvHeadTitle = new TextView(activity);
        RelativeLayout.LayoutParams lpHeadTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpHeadTitle.leftMargin = AutoSizeUtils.dp2px(activity, 11);
        lpHeadTitle.addRule(RelativeLayout.CENTER_VERTICAL);
        lpHeadTitle.addRule(RelativeLayout.RIGHT_OF, R.id.v_line);
        tvHeadTitle.setLayoutParams(lpHeadTitle);
        tvHeadTitle.setIncludeFontPadding(false);
        tvHeadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 16));
        tvHeadTitle.setTextColor(0xFF131A2A);
        tvHeadTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvHeadTitle.setText(name);

        TextView tvHeadRight = new TextView(activity);
        RelativeLayout.LayoutParams lpHeadRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpHeadRight.rightMargin = AutoSizeUtils.dp2px(activity, 14);
        lpHeadRight.addRule(RelativeLayout.CENTER_VERTICAL);
        lpHeadRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvHeadRight.setLayoutParams(lpHeadRight);
        tvHeadRight.setIncludeFontPadding(false);
        tvHeadRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 13));
        tvHeadRight.setTextColor(0xFFF72D23);
        // Callers that pass "" still get an empty right-hand TextView in the layout.
        tvHeadRight.setText(right);

        rlHead.addView(vHeadDivider);
        rlHead.addView(tvHeadTitle);
        rlHead.addView(tvHeadRight);
        return rlHead;
    }


    /**
     * Builds one label/value row: a grey label on the left and the value text placed to its right
     * with a 10dp gap.
     */
    private RelativeLayout obtainAJiuZhenPersonItem(String hint, String name) {
        RelativeLayout rlJiuZhenPerson = new RelativeLayout(activity);
        LinearLayout.LayoutParams lpFlJiuZhenPerson = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rlJiuZhenPerson.setLayoutParams(lpFlJiuZhenPerson);
        int paddingTopBottomFlJiuZhenPerson = AutoSizeUtils.dp2px(activity, 7);
        rlJiuZhenPerson.setPadding(0, paddingTopBottomFlJiuZhenPerson, 0, paddingTopBottomFlJiuZhenPerson);

        TextView tvJiuZhenPersonHint = new TextView(activity);
        RelativeLayout.LayoutParams lpTvJiuZhenPersonHint = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTvJiuZhenPersonHint.leftMargin = AutoSizeUtils.dp2px(activity, 14);
        tvJiuZhenPersonHint.setLayoutParams(lpTvJiuZhenPersonHint);
        tvJiuZhenPersonHint.setIncludeFontPadding(false);
        tvJiuZhenPersonHint.setTextColor(0xFF949FB4);
        tvJiuZhenPersonHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 14));
        tvJiuZhenPersonHint.setText(hint);
        // R.id.tv_1 is set on every row's label; RIGHT_OF only looks among the siblings in the
        // same RelativeLayout, so the repeated id does not mix rows up.
        tvJiuZhenPersonHint.setId(R.id.tv_1);


        TextView tvJiuZhenPerson = new TextView(activity);

        RelativeLayout.LayoutParams lpTvJiuZhenPerson = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTvJiuZhenPerson.leftMargin = AutoSizeUtils.dp2px(activity, 10);
        lpTvJiuZhenPerson.rightMargin = AutoSizeUtils.dp2px(activity, 14);
        lpTvJiuZhenPerson.addRule(RelativeLayout.RIGHT_OF, R.id.tv_1);
        tvJiuZhenPerson.setLayoutParams(lpTvJiuZhenPerson);
        tvJiuZhenPerson.setIncludeFontPadding(false);
        tvJiuZhenPerson.setTextColor(0xFF3F4551);
        tvJiuZhenPerson.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 14));
        tvJiuZhenPerson.setText(name);
        rlJiuZhenPerson.addView(tvJiuZhenPersonHint);
        rlJiuZhenPerson.addView(tvJiuZhenPerson);
        return rlJiuZhenPerson;
    }

    /**
     * Builds a full-width 42dp green button as a TextView with centred bold white text and 15dp
     * side margins.
     */
    private TextView obtainAButton(String button) {
        TextView tv = new TextView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(activity, 42));
        lp.leftMargin = AutoSizeUtils.dp2px(activity, 15);
        lp.rightMargin = AutoSizeUtils.dp2px(activity, 15);
        lp.topMargin = AutoSizeUtils.dp2px(activity, 12);
        tv.setLayoutParams(lp);
        tv.setBackgroundResource(R.drawable.bg_1ba953_2dp);
        tv.setIncludeFontPadding(false);
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 17));
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText(button);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Reads the channel currently selected in payWayBeanList. The two insurance channels need a
     * confirmation first, because the insurance may cover only part of the amount and the rest
     * must be paid another way; every other channel goes straight to pay with no openId.
     */
    private void preparePay() {
        // Requires addPayWayLayout to have filled payWayBeanList, and requires
        // getCurrentSelectPosition to return a valid index into it.
        PayWayBean payWayBean = payWayBeanList.get(PayWayBean.getCurrentSelectPosition(payWayBeanList));

        // 先检查，准备
        if ("MedicalInsurance".equals(payWayBean.getChannelId())) {
            // 医保统筹
            // 提示用户是否下一步
            ConfirmCancelDialog2 confirmCancelDialog = (ConfirmCancelDialog2) DialogFactory.createDialog(activity, DialogFactory.DialogType.CONFIRM_CANCEL_2);
            confirmCancelDialog.getContentTextView().setText("您确定使用医保统筹进行支付吗？如医保统筹部分扣除后仍有金额待支付，则剩余部分需要您使用其他支付方式继续支付");
            confirmCancelDialog.getCancelTextView().setText("重新选择");
            confirmCancelDialog.getCancelTextView().setOnClickListener(v -> confirmCancelDialog.dismiss());

            confirmCancelDialog.getConfirmTextView().setText("继续支付");
            confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
                confirmCancelDialog.dismiss();
                payByMedicalInsurance();
            });
            confirmCancelDialog.show();
        } else if ("WX_MMP".equals(payWayBean.getChannelId())) {
            // 微信医保
            // 提示用户是否下一步
            ConfirmCancelDialog2 confirmCancelDialog = (ConfirmCancelDialog2) DialogFactory.createDialog(activity, DialogFactory.DialogType.CONFIRM_CANCEL_2);
            confirmCancelDialog.getContentTextView().setText("您确定使用微信医保进行支付吗？如微信医保部分扣除后仍有金额待支付，则剩余部分需要您使用其他支付方式继续支付");
            confirmCancelDialog.getCancelTextView().setText("重新选择");
            confirmCancelDialog.getCancelTextView().setOnClickListener(v -> confirmCancelDialog.dismiss());

            confirmCancelDialog.getConfirmTextView().setText("继续支付");
            confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
                confirmCancelDialog.dismiss();
                payByWXInsurance_getOpenId();
            });
            confirmCancelDialog.show();
        } else {
            // Ordinary channels such as WX_APP and ALI_APP need no WeChat openId, so null is
            // passed here.
            pay(null);
        }
    }


    /**
     * Builds a payment request from the patient card, the prescription and the selected channel,
     * sends it through PayService, and on success hands the result to the matching client flow.
     * wxOpenId is used only for WX_MMP, where it comes from payByWXInsurance_getOpenId.
     */
    final void pay(String wxOpenId) {
        // The selection is read again here rather than passed in, so it reflects the list as it
        // stands when the request is built.
        PayWayBean payWayBean = payWayBeanList.get(PayWayBean.getCurrentSelectPosition(payWayBeanList));
        JiuZhenCard jiuZhenCard = prescriptionCirculationBean.getJiuZhenCard();
        PayRequestBean payRequestBean = new PayRequestBean();
        payRequestBean.setChannelUserId(jiuZhenCard.getUserId());
        payRequestBean.setIdNo(jiuZhenCard.getIdNo());
        payRequestBean.setCardNo(jiuZhenCard.getCardNo());
        payRequestBean.setCardType(jiuZhenCard.getCardType());
        payRequestBean.setPatientId(jiuZhenCard.getPatientId());
        payRequestBean.setPatientName(jiuZhenCard.getName());
        payRequestBean.setCreateIp(NetworkUtil.getIpAddressString());
        payRequestBean.setObjectId(prescriptionCirculationBean.getVisitId());
        payRequestBean.setObjectType("OUT_PAY");
        payRequestBean.setPayWay(payWayBean.getChannelId());
        payRequestBean.setPayWayCode(payWayBean.getChannelCode());
        PayRequestBean.PrescriptionRequest prescriptionRequest = new PayRequestBean.PrescriptionRequest();
        // The HIS order number falls back to the visit id when payWayOutBean has none; the same
        // rule is applied again below for the insurance part.
        if (TextUtils.isEmpty(payWayOutBean.getHisOrderNo())) {
            prescriptionRequest.setHisOrderNo(prescriptionCirculationBean.getVisitId());
        } else {
            prescriptionRequest.setHisOrderNo(payWayOutBean.getHisOrderNo());
        }
        prescriptionRequest.setRegReciptId("");
        prescriptionRequest.setVisitId(prescriptionCirculationBean.getVisitId());
        prescriptionRequest.setVisitType("1");
        payRequestBean.setRecipelReq(prescriptionRequest);

        // Only the WeChat insurance channel gets the extra insurance block, which carries the
        // openId and repeats the card, patient and visit fields.
        if ("WX_MMP".equals(payWayBean.getChannelId())) {
            PayRequestBean.WXInsuranceReq wxInsuranceReq = new PayRequestBean.WXInsuranceReq();
            wxInsuranceReq.setCardNo(jiuZhenCard.getCardNo());
            wxInsuranceReq.setCardType(jiuZhenCard.getCardType());
            if (TextUtils.isEmpty(payWayOutBean.getHisOrderNo())) {
                wxInsuranceReq.setHisOrderNo(prescriptionCirculationBean.getVisitId());
            } else {
                wxInsuranceReq.setHisOrderNo(payWayOutBean.getHisOrderNo());
            }
            wxInsuranceReq.setOpenId(wxOpenId);
            wxInsuranceReq.setPatientId(jiuZhenCard.getPatientId());
            wxInsuranceReq.setVisitId(prescriptionCirculationBean.getVisitId());

            payRequestBean.setMedicalInsuranceReq(wxInsuranceReq);
        }


        // The request runs on the io scheduler and its result is delivered on the main thread. The
        // loading dialog is shown on subscribe and hidden in doFinally, so it closes after
        // success, error or disposal alike.
        RetrofitManager.getServices(PayService.class).pay(payRequestBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> activity.showLoadingDialog())
                .doFinally(() -> activity.hideLoadingDialog()).subscribe(new CustomObserver<BaseResponse<PayResultBean>>() {
            @Override
            public void onNext(BaseResponse<PayResultBean> response) {
                // A response that is not a success shows the server's message; a success with null
                // data shows the generic retry toast.
                if (response.isSuccess()) {
                    PayResultBean payResultBean = response.getData();
                    if (payResultBean != null) {
                        String payWay = payWayBean.getChannelId();
                        // WeChat app pay returns its parameters as a JSON credential, which is
                        // parsed into a WXPayRequestBean; an empty credential or a failed parse
                        // gives the retry toast.
                        if ("WX_APP".equals(payWay)) {
                            String credential = payResultBean.getCredential();
                            if (TextUtils.isEmpty(credential)) {
                                ToastUtil.showToast("支付失败,请重试");
                            } else {
                                WXPayRequestBean wxPayRequestBean = (WXPayRequestBean) GsonUtil.fromJson(credential, new TypeToken<WXPayRequestBean>() {
                                }.getType());
                                if (wxPayRequestBean == null) {
                                    ToastUtil.showToast("支付失败,请重试");
                                } else {
                                    // The callback ends in onPaySucceed on success; a failure only
                                    // shows a toast, so the screen stays open and the user can pay
                                    // again.
                                    WXPayUtil.startWechatPay(activity, wxPayRequestBean, new WXPayEntryActivity.WXPayResultCallback() {
                                        @Override
                                        public void onPaySucceed() {
                                            ACViewHandler.this.onPaySucceed();
                                        }

                                        @Override
                                        public void onPayFailed(int errCode, String errStr) {
                                            ToastUtil.showToast("支付失败");
                                        }
                                    });
                                }
                            }
                        } else if ("ALI_APP".equals(payWay)) {
                            String credential = payResultBean.getCredential();
                            if (TextUtils.isEmpty(credential)) {
                                ToastUtil.showToast("支付失败,请重试");
                            } else {
                                // Unlike WeChat, the Alipay credential is passed to AliPayUtil as
                                // the raw string without parsing.
                                AliPayUtil.with(activity).payInfo(credential).callback(new AliPayUtil.Callback() {
                                    @Override
                                    public void onPaySucceed() {
                                        ACViewHandler.this.onPaySucceed();
                                    }

                                    @Override
                                    public void onPayFailed() {
                                        ToastUtil.showToast("支付失败");
                                    }
                                }).start();
                            }
                        } else if ("WX_MMP".equals(payWay)) {
                            // 微信医保
                            String directUrl = payResultBean.getDirectUrl();
                            // WeChat insurance returns a URL rather than a credential, and that
                            // URL is handed to the WeChat app to complete the payment.
                            if (TextUtils.isEmpty(directUrl)) {
                                ToastUtil.showToast("支付失败,请重试");
                            } else {
                                payByWXInsurance_callWXAppToPay(directUrl);
                            }
                        }
                    } else {
                        ToastUtil.showToast("支付失败,请重试");
                    }
                } else {
                    // Server-side failures are shown as the message returned in the response.
                    ToastUtil.showToast(response.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network or parsing errors are shown as the exception message.
                ToastUtil.showToast(e.getMessage());
            }
        });
    }


    /**
     * 医保统筹支付
     */
    private void payByMedicalInsurance() {
        // 调用支付接口
        JiuZhenCard jiuZhenCard = prescriptionCirculationBean.getJiuZhenCard();
        // Builds a flat form map for the insurance settlement request instead of a PayRequestBean.
        // The HIS order number is passed as payWayOutBean holds it, without the visit id fallback
        // that pay applies.
        HashMap<String, String> map = new HashMap<>();
        map.put("cardNo", jiuZhenCard.getCardNo());
        map.put("cardType", jiuZhenCard.getCardType());
        map.put("hisOrderNo", payWayOutBean.getHisOrderNo());
        map.put("patientId", jiuZhenCard.getPatientId());
        map.put("visitId", prescriptionCirculationBean.getVisitId());

        // Uses the same threading and loading dialog pattern as pay: io for the call, the main
        // thread for the result, and the dialog hidden in doFinally.
        RetrofitManager.getServices(PayService.class).payByMedicalInsurance(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> activity.showLoadingDialog())
                .doFinally(() -> activity.hideLoadingDialog()).subscribe(new CustomObserver<BaseResponse<PayByMedicalInsuranceResultBean>>() {
            @Override
            public void onNext(BaseResponse<PayByMedicalInsuranceResultBean> response) {
                if (response.isSuccess()) {
                    PayByMedicalInsuranceResultBean bean = response.getData();
                    // A null data object leaves selfPay at 0, which the check below treats as
                    // fully covered.
                    double selfPay = 0;
                    if (bean != null) {
                        selfPay = StringUtil.toDouble(bean.getSelfPay());
                    }
                    // Treats the order as settled when the self-pay part is zero or below: selfPay
                    // 0 gives compareTo 0, which passes, while selfPay 12.5 gives -1, which sends
                    // the user on to pay the remainder.
                    if (new BigDecimal("0.00").compareTo(new BigDecimal(selfPay)) >= 0) {
                        ToastUtil.showToast("支付成功");
                        // The two refresh events let any subscribed prescription screens reload
                        // before this activity finishes.
                        EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_ACTIVITY", null));
                        EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_LIST_ACTIVITY", null));
                        activity.finish();
                    } else {
                        // 前往支付结果页面

                        PayByMedicalInsuranceSuccessActivityBundleBean bundleBean = new PayByMedicalInsuranceSuccessActivityBundleBean();
                        bundleBean.setJiuZhenCard(jiuZhenCard);

                        // The remaining amount goes on as the double's string form; for example,
                        // 12.5 becomes "12.5", not "12.50".
                        bundleBean.setUnpaidFee(selfPay + "");
                        bundleBean.setVisitId(prescriptionCirculationBean.getVisitId());
                        bundleBean.setHisOrderNo(payWayOutBean.getHisOrderNo());
                        // The next screen receives the card, visit id, HIS order number and the
                        // unpaid remainder; this activity stays open behind it.
                        PayByMedicalInsuranceSuccessActivity.launch(activity, bundleBean);
                    }
                } else {
                    ToastUtil.showToast(response.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(e.getMessage());
            }
        });
    }

    /**
     * 微信医保，获取openId
     */
    private void payByWXInsurance_getOpenId() {
        // The loading dialog opens before WeChat authorization and is closed in this method's
        // failure branches. On success, pay shows and hides its own dialog around the payment
        // request.
        activity.showLoadingDialog();
        // The flag is cleared before the auth request starts, since the callback below shows its
        // own messages for every result.
        WXEntryActivity.setIsShowToastWhenCallOnResp(false);
        ShareUtils.getWXLoginAuthCode(activity, resp -> {
            // Only a successful SendAuth response goes on. Any other result, such as a cancel or a
            // denial, closes the loading dialog and tells the user.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp authResp = ((SendAuth.Resp) resp);
                String code = authResp.code;
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("微信验证失败，请重试");
                    return;
                }
                // Trades the auth code for an access token; the response comes back as an Object,
                // and its toString form is parsed into WXGetAccessTokenBean.
                WXPresenter wxPresenter = new WXPresenter();
                wxPresenter.getAccessToken("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code, new CustomObserver<Object>() {
                    @Override
                    public void onNext(Object response) {
                        WXGetAccessTokenBean accessTokenBean = (WXGetAccessTokenBean) GsonUtil.fromJson(response.toString(), new TypeToken<WXGetAccessTokenBean>() {
                        }.getType());
                        if (accessTokenBean != null) {
                            // An errcode of 0 counts as success, after which only a non-empty
                            // openid lets the flow go on to pay with the WX_MMP channel.
                            if (accessTokenBean.getErrcode() == 0) {
                                Log.e(TAG, "获取access_token成功");
                                String openId = accessTokenBean.getOpenid();
                                if (TextUtils.isEmpty(openId)) {
                                    ToastUtil.showToast("获取微信openId失败：null");
                                } else {
                                    Log.e(TAG, "获取openid成功：" + openId);
                                    // From here pay builds the request, including the insurance
                                    // block that carries this openId.
                                    pay(openId);
                                }
                            } else {
                                Log.e(TAG, "获取access_token失败：code=" + accessTokenBean.getErrcode() + ",msg=" + accessTokenBean.getErrmsg());
                                ToastUtil.showToast("获取access_token失败：code=" + accessTokenBean.getErrcode() + ",msg=" + accessTokenBean.getErrmsg());
                                activity.hideLoadingDialog();
                            }
                        } else {
                            activity.hideLoadingDialog();
                            ToastUtil.showToast("获取access_token失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "获取access_token失败：" + e.getMessage());
                        ToastUtil.showToast("获取access_token失败：" + e.getMessage());
                        activity.hideLoadingDialog();
                    }
                });

            } else {
                activity.hideLoadingDialog();
                ToastUtil.showToast("微信验证失败，请重试");
            }
        });
    }

    /**
     * 微信医保支付
     */
    private void payByWXInsurance_callWXAppToPay(String directUrl) {
        // Opens the WeChat app with the server-supplied URL and waits for the SDK's response
        // callback.
        ShareUtils.startWechatPayInsurance(activity, directUrl, resp -> {
            // Only ERR_OK together with the insurance-pay response type counts as paid; any other
            // code or type shows the failure toast and leaves the screen open.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // 22：微信医保支付的回调类型
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_INSURANCE) {
                    onPaySucceed();
                } else {
                    ToastUtil.showToast("支付失败");
                }
            } else {
                ToastUtil.showToast("支付失败");
            }
        });
    }

    /**
     * 支付成功回调这里
     */
    private void onPaySucceed() {
        // The shared success path for WeChat, Alipay and WeChat insurance payments: it shows a
        // toast, posts both refresh events, and finishes this activity.
        ToastUtil.showToast("支付成功");
        EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_ACTIVITY", null));
        EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_LIST_ACTIVITY", null));
        // finish only schedules the activity to close, so the launch below still runs with this
        // activity as its context.
        activity.finish();

        // Whether the separate success screen opens depends on ApiUtils.isZhuJiang(); it is
        // launched only when that returns false, and with no arguments.
        if (!ApiUtils.isZhuJiang()) {
            PrescriptionCirculationPaySuccessActivity.launch(activity, null);
        }
    }


}
