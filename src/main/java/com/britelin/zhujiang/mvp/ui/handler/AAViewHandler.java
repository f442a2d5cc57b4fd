/*
 * Builds the sections of a prescription order detail screen in code and appends them, in call
 * order, to one vertical container passed in at construction. The caller first supplies the order
 * bean and the patient card through the setters, then calls the add methods in the order the
 * sections should appear. Each add method gets a section container from obtainALinearLayout, a
 * bold title row from obtainATitleItem and label–value rows from obtainAJiuZhenPersonItem, fills
 * them from the stored beans, and appends the section to ll_content. The medicine section also
 * builds a five-column table with dividers and a subtotal footer.
 */
package com.britelin.zhujiang.mvp.ui.handler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PrescriptionOrderDetailBean;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.RandomUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Holds no view state of its own beyond the target container: every add call creates fresh views,
 * so calling one twice appends a second copy of that section.
 */
public class AAViewHandler {

    /**
     * Taken from ll_content so that every created view and every dp/sp conversion uses the same
     * context as the container they end up in.
     */
    private Context context;
    private LinearLayout ll_content;
    /**
     * Read by every section except the patient row's name, sex and age, so it must be set before
     * any add method runs or the getter calls fail on null.
     */
    private PrescriptionOrderDetailBean detailBean;
    /**
     * Only addJiuZhenPersonInfoLayout reads this, and it must be set before that call.
     */
    private JiuZhenCard jiuZhenCard;

    public AAViewHandler(LinearLayout ll_content) {
        this.ll_content = ll_content;
        context = ll_content.getContext();
    }

    public void setDetailBean(PrescriptionOrderDetailBean detailBean) {
        this.detailBean = detailBean;
    }

    public void setJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;
    }

    /**
     * isFirst is passed straight to obtainALinearLayout, so only the topmost section should pass
     * true to get the flush top styling.
     */
    public void addJiuZhenPersonInfoLayout(boolean isFirst) {
        LinearLayout llRoot = obtainALinearLayout(isFirst);
        RelativeLayout rlTitle = obtainATitleItem("就诊信息");
        // Any sex code other than "2", null included, shows as male.
        String sex = "男";
        if ("2".equals(jiuZhenCard.getSex())) {
            sex = "女";
        }
        // Age stays blank unless the ID number passes validation, so an invalid or missing number
        // leaves an empty slot after the sex rather than a wrong age.
        String age = "";
        String idNo = jiuZhenCard.getIdNo();
        if (IDCardCheckUtils.isValidatedAllIdCard(idNo)) {
            age = IDCardCheckUtils.getIDCardAge(idNo) + "";
        }
        RelativeLayout rlJiuZhenPerson = obtainAJiuZhenPersonItem("就\u2000诊\u2000人：", jiuZhenCard.getName() + "\u3000\u3000" + sex + "\u3000\u3000" + age);
        RelativeLayout rlJiuZhenDoctor = obtainAJiuZhenPersonItem("医\u3000\u3000生：", detailBean.getDoctorName());
        RelativeLayout rlJiuZhenDept = obtainAJiuZhenPersonItem("科\u3000\u3000室：", detailBean.getDeptName());
        llRoot.addView(rlTitle);
        llRoot.addView(rlJiuZhenPerson);
        llRoot.addView(rlJiuZhenDoctor);
        llRoot.addView(rlJiuZhenDept);
        ll_content.addView(llRoot);
    }

    /**
     * Adds diagnosis result and treatment opinion rows. isFirst works as in
     * addJiuZhenPersonInfoLayout.
     */
    public void addDiagnosisLayout(boolean isFirst) {
        LinearLayout llRoot = obtainALinearLayout(isFirst);
        llRoot.setBackgroundColor(RandomUtil.getRandomColor(50));
        RelativeLayout rlTitle = obtainATitleItem("诊断信息");
        RelativeLayout rlDiagnosisResult = obtainAJiuZhenPersonItem("诊断结果：", detailBean.getDiagnosis());
        RelativeLayout rlTreatOpinion = obtainAJiuZhenPersonItem("治疗意见：", detailBean.getOpinion());
        llRoot.addView(rlTitle);
        llRoot.addView(rlDiagnosisResult);
        llRoot.addView(rlTreatOpinion);
        ll_content.addView(llRoot);
    }

    /**
     * Produces nothing at all, not even the title, when the detail list is null or empty.
     * Otherwise each item becomes one table row followed by a horizontal divider, and a subtotal
     * footer closes the table.
     */
    public void addMedicineTableLayout() {
        List<PrescriptionOrderDetailBean.Item> itemList = detailBean.getDetails();
        if (itemList == null || itemList.isEmpty()) return;
        LinearLayout llRoot = obtainALinearLayout(false);
        llRoot.setBackgroundColor(RandomUtil.getRandomColor(50));
        RelativeLayout rlTitle = obtainATitleItem("药品信息");
        // The inflated layout must contain a LinearLayout with id ll_table; rows are appended to
        // it, while the inflated root itself is the view placed under the title.
        View view = View.inflate(context, R.layout.layout_table, null);
        // Inflating with a null parent leaves the view without layout params, so margins are set
        // here explicitly.
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpRoot.topMargin = AutoSizeUtils.dp2px(context, 7);
        lpRoot.bottomMargin = AutoSizeUtils.dp2px(context, 7);
        lpRoot.leftMargin = AutoSizeUtils.dp2px(context, 15);
        lpRoot.rightMargin = AutoSizeUtils.dp2px(context, 15);
        view.setLayoutParams(lpRoot);
        LinearLayout ll_table = view.findViewById(R.id.ll_table);
        int l = itemList.size();
        for (int i = 0; i < l; i++) {
            PrescriptionOrderDetailBean.Item bean = itemList.get(i);
            LinearLayout ll = new LinearLayout(context);
            // The five cell weights below add up to 0.25+0.2+0.17+0.15+0.23 = 1.0, matching this
            // weight sum, so the cells split the row width after the fixed-width dividers.
            ll.setWeightSum(1);
            ll.setTag(R.id.type, "table");
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            List<View> tvList = new ArrayList<>();
            // Cell order is name, spec/unit, unit price, quantity, total price; the switch assigns
            // each column its weight and text.
            for (int j = 0; j < 5; j++) {
                TextView tv = new TextView(context);
                // Width 0 lets the weight decide the width; height -1 is MATCH_PARENT so every
                // cell, and the dividers between them, stretch to the tallest cell in the row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
                switch (j) {
                    case 0:
                        lp.weight = 0.25f;
                        tv.setText(bean.getItemName());
                        break;
                    case 1:
                        lp.weight = 0.2f;
                        String itemSpec = bean.getItemSpec();
                        String packageUnit = bean.getPackageUnit();
                        // A spec of "0.25g" with unit "box" shows "0.25g/box"; if the spec is
                        // empty or "/", only the unit shows, and if the unit is empty or "/", only
                        // the spec shows. When both are missing the unit's own value is shown.
                        if (TextUtils.isEmpty(itemSpec) || "/".equals(itemSpec)) {
                            tv.setText(packageUnit);
                        } else {
                            if (TextUtils.isEmpty(packageUnit) || "/".equals(packageUnit)) {
                                tv.setText(itemSpec);
                            } else {
                                tv.setText(itemSpec + "/" + packageUnit);
                            }
                        }
                        break;
                    case 2:
                        lp.weight = 0.17f;
                        tv.setText("\u00a5" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(bean.getPrice())));
                        break;
                    case 3:
                        lp.weight = 0.15f;
                        tv.setText(bean.getPackageQuantity());
                        break;
                    case 4:
                        lp.weight = 0.23f;
                        tv.setText("\u00a5" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(bean.getTotalPrice())));
                        break;
                }
                tv.setLayoutParams(lp);
                int p = AutoSizeUtils.dp2px(context, 10);
                tv.setPadding(p, p, p, p);
                tv.setTextColor(0xff3F4551);
                tv.setGravity(Gravity.CENTER);
                tv.setIncludeFontPadding(false);
                // sp2px converts once and COMPLEX_UNIT_PX stops TextView from scaling the value
                // again.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 12));
                tvList.add(tv);
            }
            // insert a vertical divider between each pair of cells
            int q = 1;
            // Starting from five cells, inserting at indexes 1, 3, 5 and 7 gives cell, divider,
            // cell, divider, cell, divider, cell, divider, cell: nine views, each divider landing
            // between two neighbours because every insert shifts the later cells right by one.
            for (int k = 0; k < 4; k++) {
                View v = new View(context);
                v.setLayoutParams(new LinearLayout.LayoutParams(AutoSizeUtils.dp2px(context, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT));
                v.setBackgroundColor(0xffD6DFF1);
                tvList.add(q, v);
                q = q + 2;
            }
            for (View v : tvList) {
                ll.addView(v);
            }
            ll_table.addView(ll);
            // A separate divider view is created per row, because one view cannot be added to a
            // parent twice.
            View v = new View(context);
            v.setTag(R.id.type, "table");
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(context, 0.5f)));
            v.setBackgroundColor(0xffD6DFF1);
            ll_table.addView(v);
        }
        // Footer row, fixed at 34dp tall, right-aligned and vertically centred, showing the order
        // total.
        LinearLayout ll = new LinearLayout(context);
        ll.setTag(R.id.type, "table");
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(context, 34)));
        ll.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        TextView tv1 = new TextView(context);
        tv1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv1.setIncludeFontPadding(false);
        tv1.setText("当日小计：");
        tv1.setTextColor(0xff3F4551);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 12));
        TextView tv2 = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.rightMargin = AutoSizeUtils.dp2px(context, 15);
        tv2.setLayoutParams(lp2);
        tv2.setIncludeFontPadding(false);
        // Unlike the per-row prices, the total amount is shown as the bean returns it, without
        // parsing or formatting.
        tv2.setText("\u00a5" + detailBean.getTotalAmount());
        tv2.setTextColor(0xffF72D23);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 15));
        ll.addView(tv1);
        ll.addView(tv2);
        ll_table.addView(ll);
        llRoot.addView(rlTitle);
        llRoot.addView(view);
        ll_content.addView(llRoot);
    }

    /**
     * Chooses the delivery layout from the express type code.
     */
    public void addDeliverWayLayout() {
        LinearLayout llRoot = obtainALinearLayout(false);
        llRoot.setBackgroundColor(RandomUtil.getRandomColor(50));
        RelativeLayout rlTitle = obtainATitleItem("配送方式");
        String expressType = detailBean.getExpressType();
        // Code "1" inflates the self-pickup layout and fills only its address field from the bean.
        if ("1".equals(expressType)) {
            View view = View.inflate(context, R.layout.layout_deliver_way_by_self, null);
            TextView tv_address = view.findViewById(R.id.tv_address);
            tv_address.setText(detailBean.getReceiveAddress());
            llRoot.addView(rlTitle);
            llRoot.addView(view);
        } else if ("2".equals(expressType)) {
            View view = View.inflate(context, R.layout.layout_deliver_way_by_express, null);
            TextView tv_receipt_name = view.findViewById(R.id.tv_receipt_name);
            TextView tv_receipt_phone = view.findViewById(R.id.tv_receipt_phone);
            TextView tv_receipt_address = view.findViewById(R.id.tv_receipt_address);
            TextView tv_deliver_fee = view.findViewById(R.id.tv_deliver_fee);
            tv_receipt_name.setText("张三");
            tv_receipt_phone.setText("13000000000");
            tv_receipt_address.setText("某省某市某区某街道示例大厦 三楼 示例公司");
            tv_deliver_fee.setText("饿了么　　\u00a515");
            llRoot.addView(rlTitle);
            llRoot.addView(view);
        }
        // This add runs for every type code, so an unrecognised code appends a padded, empty
        // section with no title.
        ll_content.addView(llRoot);
    }

    public void addACountDownTimer() {

    }

    public void addTwoButton() {

    }

    /**
     * Lists order identifiers, the paid amount and a readable payment channel name.
     */
    public void addOrderInfoLayout() {
        LinearLayout llRoot = obtainALinearLayout(false);
        llRoot.setBackgroundColor(RandomUtil.getRandomColor(50));
        RelativeLayout rlTitle = obtainATitleItem("订单信息");
        RelativeLayout rl1 = obtainAJiuZhenPersonItem("医院单号：", detailBean.getObjectId());
        RelativeLayout rl2 = obtainAJiuZhenPersonItem("平台单号：", detailBean.getVisitId());
        RelativeLayout rl3 = obtainAJiuZhenPersonItem("支付流水：", detailBean.getOrderNo());
        RelativeLayout rl4 = obtainAJiuZhenPersonItem("支付金额：", detailBean.getTotalAmount());
        // Only the two exact codes "ALI_APP" and "WX_APP" map to names; null or any other code
        // falls back to the generic label.
        String payChannel = detailBean.getPayChannnel();
        String payWay = "其他支付渠道";
        if ("ALI_APP".equals(payChannel)) {
            payWay = "支付宝";
        } else if ("WX_APP".equals(payChannel)) {
            payWay = "微信";
        }
        RelativeLayout rl5 = obtainAJiuZhenPersonItem("支付渠道：", payWay);
        llRoot.addView(rlTitle);
        llRoot.addView(rl1);
        llRoot.addView(rl2);
        llRoot.addView(rl3);
        llRoot.addView(rl4);
        llRoot.addView(rl5);
        ll_content.addView(llRoot);
    }

    public void addOneButton() {

    }

    /**
     * Creates the vertical container every section is built in. The first section gets the
     * drawable background, 14dp top padding and no top margin; later ones get a white background,
     * 7dp top padding and a 10dp gap above. Both keep 7dp bottom padding. Callers that set a
     * background colour afterwards replace the one set here.
     */
    private LinearLayout obtainALinearLayout(boolean isFirst) {
        LinearLayout llRoot = new LinearLayout(context);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingTopRoot;
        if (isFirst) {
            llRoot.setBackgroundResource(R.drawable.bg_ffffff_19dp_true_true_false_false);
            paddingTopRoot = AutoSizeUtils.dp2px(context, 14);
            lpRoot.topMargin = 0;
        } else {
            paddingTopRoot = AutoSizeUtils.dp2px(context, 7);
            llRoot.setBackgroundColor(Color.WHITE);
            lpRoot.topMargin = AutoSizeUtils.dp2px(context, 10);
        }
        llRoot.setLayoutParams(lpRoot);
        int paddingBottomRoot = AutoSizeUtils.dp2px(context, 7);
        llRoot.setPadding(0, paddingTopRoot, 0, paddingBottomRoot);
        return llRoot;
    }

    /**
     * Builds a title row: a 3dp by 14dp coloured bar 15dp from the left, with the bold 16sp title
     * placed 11dp to its right, both vertically centred.
     */
    private RelativeLayout obtainATitleItem(String name) {
        RelativeLayout rlHead = new RelativeLayout(context);
        LinearLayout.LayoutParams lpHead = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlHead.setLayoutParams(lpHead);
        int paddingTopBottomHead = AutoSizeUtils.dp2px(context, 10);
        rlHead.setPadding(0, paddingTopBottomHead, 0, paddingTopBottomHead);
        View vHeadDivider = new View(context);
        RelativeLayout.LayoutParams lpHeadDivider = new RelativeLayout.LayoutParams(AutoSizeUtils.dp2px(context, 3), AutoSizeUtils.dp2px(context, 14));
        lpHeadDivider.leftMargin = AutoSizeUtils.dp2px(context, 15);
        lpHeadDivider.addRule(RelativeLayout.CENTER_VERTICAL);
        vHeadDivider.setLayoutParams(lpHeadDivider);
        vHeadDivider.setBackgroundColor(0xff5988FE);
        // Each title row is its own RelativeLayout, so reusing this id in every title is fine:
        // RIGHT_OF only resolves siblings within the same parent.
        vHeadDivider.setId(R.id.v_line);
        TextView tvHeadTitle = new TextView(context);
        RelativeLayout.LayoutParams lpHeadTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpHeadTitle.leftMargin = AutoSizeUtils.dp2px(context, 11);
        lpHeadTitle.addRule(RelativeLayout.CENTER_VERTICAL);
        lpHeadTitle.addRule(RelativeLayout.RIGHT_OF, R.id.v_line);
        tvHeadTitle.setLayoutParams(lpHeadTitle);
        tvHeadTitle.setIncludeFontPadding(false);
        tvHeadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 16));
        tvHeadTitle.setTextColor(0xff131A2A);
        tvHeadTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvHeadTitle.setText(name);
        rlHead.addView(vHeadDivider);
        rlHead.addView(tvHeadTitle);
        return rlHead;
    }

    /**
     * Builds a label–value row: a grey 14sp label 14dp from the left and the value to its right,
     * indented 12dp from the label and kept 14dp from the right edge. A null value just leaves the
     * value text empty.
     */
    private RelativeLayout obtainAJiuZhenPersonItem(String hint, String name) {
        RelativeLayout rlJiuZhenPerson = new RelativeLayout(context);
        LinearLayout.LayoutParams lpFlJiuZhenPerson = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlJiuZhenPerson.setLayoutParams(lpFlJiuZhenPerson);
        int paddingTopBottomFlJiuZhenPerson = AutoSizeUtils.dp2px(context, 7);
        rlJiuZhenPerson.setPadding(0, paddingTopBottomFlJiuZhenPerson, 0, paddingTopBottomFlJiuZhenPerson);
        TextView tvJiuZhenPersonHint = new TextView(context);
        RelativeLayout.LayoutParams lpTvJiuZhenPersonHint = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTvJiuZhenPersonHint.leftMargin = AutoSizeUtils.dp2px(context, 14);
        tvJiuZhenPersonHint.setLayoutParams(lpTvJiuZhenPersonHint);
        tvJiuZhenPersonHint.setIncludeFontPadding(false);
        tvJiuZhenPersonHint.setTextColor(0xff949FB4);
        tvJiuZhenPersonHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14));
        tvJiuZhenPersonHint.setText(hint);
        // The id exists so the value view can anchor RIGHT_OF the label; as with the title bar,
        // the id is only looked up inside this row.
        tvJiuZhenPersonHint.setId(R.id.tv_hint);
        TextView tvJiuZhenPerson = new TextView(context);
        RelativeLayout.LayoutParams lpTvJiuZhenPerson = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTvJiuZhenPerson.leftMargin = AutoSizeUtils.dp2px(context, 12);
        lpTvJiuZhenPerson.rightMargin = AutoSizeUtils.dp2px(context, 14);
        // Because the value is laid out right of the label rather than at a fixed offset, its
        // start follows the label's width; this is why the label strings are padded with wide
        // spaces to line up the values.
        lpTvJiuZhenPerson.addRule(RelativeLayout.RIGHT_OF, R.id.tv_hint);
        tvJiuZhenPerson.setLayoutParams(lpTvJiuZhenPerson);
        tvJiuZhenPerson.setIncludeFontPadding(false);
        tvJiuZhenPerson.setTextColor(0xff3F4551);
        tvJiuZhenPerson.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14));
        tvJiuZhenPerson.setText(name);
        rlJiuZhenPerson.addView(tvJiuZhenPersonHint);
        rlJiuZhenPerson.addView(tvJiuZhenPerson);
        return rlJiuZhenPerson;
    }
}
