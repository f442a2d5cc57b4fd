/*
 * Shows one lab report. launch packs the list bean into the intent as a Parcelable, and onCreate
 * unpacks it and finishes at once if the bean or its card is missing. After that the header is
 * filled from the bean alone, and the report's result rows are requested using the card number,
 * card type and report id. The returned rows are built into a three-column table of views created
 * in code inside ll_table. The calls run in a set order: loadBundle runs before setContentView,
 * then findViewByIds calls initLayout and then getJianYanReportDetail.
 */
package com.britelin.zhujiang.mvp.ui.activity.inspect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.InspectCheckInspectBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.JianChaJianYanService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 检验报告单详情
 */
public class InspectCheckInspectDetailActivity extends BaseActivity {
    /**
     * Shared by launch and loadBundle, so the two must keep the same key.
     */
    private static final String BUNDLE_KEY_DATA = "data";
    private InspectCheckInspectBean inspectCheckInspectBean;
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private View v_toolbar_line;
    private TextView tv_report_content; // 标题
    private TextView tv_jiuzhen_person_name;
    private TextView tv_jiuzhen_person_sex;
    private TextView tv_jiuzhen_person_age;
    private TextView tv_doctor;
    private TextView tv_dept;
    private TextView tv_report_time;
    private FrameLayout fl_table;
    private LinearLayout ll_table;
    private TextView tv_list_doctor;
    private TextView tv_exe_dept_name;
    private TextView tv_check_doctor;

    public static void launch(Context context, InspectCheckInspectBean inspectCheckInspectBean) {
        Intent intent = new Intent(context, InspectCheckInspectDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_DATA, inspectCheckInspectBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false and finishes the activity when the bean or its card is missing. The card is
     * checked here because initLayout and getJianYanReportDetail use it without checks.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            inspectCheckInspectBean = bundle.getParcelable(BUNDLE_KEY_DATA);
        }
        if (inspectCheckInspectBean == null || inspectCheckInspectBean.getJiuZhenCard() == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) {
            // Returning before setContentView means no views are looked up or filled for an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_inspect_check_inspect_detail);

        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        // 设置toolbar页边距
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        v_toolbar_line = findViewById(R.id.v_toolbar_line);

        tv_report_content = findViewById(R.id.tv_report_content);
        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_person_sex = findViewById(R.id.tv_jiuzhen_person_sex);
        tv_jiuzhen_person_age = findViewById(R.id.tv_jiuzhen_person_age);
        tv_doctor = findViewById(R.id.tv_doctor);
        tv_dept = findViewById(R.id.tv_dept);
        tv_report_time = findViewById(R.id.tv_report_time);
        fl_table = findViewById(R.id.fl_table);
        ll_table = findViewById(R.id.ll_table);
        tv_list_doctor = findViewById(R.id.tv_list_doctor);
        tv_exe_dept_name = findViewById(R.id.tv_exe_dept_name);
        tv_check_doctor = findViewById(R.id.tv_check_doctor);

        iv_toolbar_back.setOnClickListener((v) -> finish());
        tv_toolbar_title.setText("检验报告");

        v_toolbar_line.setVisibility(View.VISIBLE);
        // The header needs only the bean, so it is filled before the network request and shows
        // while the table loads.
        initLayout();
        getJianYanReportDetail();
    }

    /**
     * 初始化界面
     */
    private void initLayout() {
        // 设置报告内容
        tv_report_content.setText(inspectCheckInspectBean.getReportContent());

        // 设置就诊人信息
        JiuZhenCard jiuZhenCard = inspectCheckInspectBean.getJiuZhenCard();
        tv_jiuzhen_person_name.setText(jiuZhenCard.getName());
        // Sex code "2" shows 女, and any other value, null included, shows 男.
        String sex = "男";
        if ("2".equals(jiuZhenCard.getSex())) {
            sex = "女";
        }
        tv_jiuzhen_person_sex.setText(sex);
        String idNo = jiuZhenCard.getIdNo();
        // Age is worked out from the ID number only when the number passes validation; otherwise
        // the field is left blank.
        if (IDCardCheckUtils.isValidatedAllIdCard(idNo)) {
            tv_jiuzhen_person_age.setText("" + IDCardCheckUtils.getIDCardAge(idNo));
        } else {
            tv_jiuzhen_person_age.setText("");

        }
        tv_doctor.setText(inspectCheckInspectBean.getDoctor());
        tv_dept.setText(inspectCheckInspectBean.getDept());
        tv_report_time.setText(inspectCheckInspectBean.getReportDate());

        tv_list_doctor.setText(inspectCheckInspectBean.getListDoctor());
        tv_exe_dept_name.setText(inspectCheckInspectBean.getExeDept());
        tv_check_doctor.setText(inspectCheckInspectBean.getCheckDoctor());

    }

    /**
     * 添加表格内容
     */
    private void addTabLayout(List<InspectCheckInspectBean.ReportItem> list) {
        // A null or empty reply hides the whole table frame instead of showing an empty table.
        if (list == null || list.isEmpty()) {
            fl_table.setVisibility(View.GONE);
            return;
        }
        fl_table.setVisibility(View.VISIBLE);
        int l = list.size();
        InspectCheckInspectBean.ReportItem reportItemBean;
        // Each result item becomes one horizontal row of cells followed by a full-width divider
        // line.
        for (int i = 0; i < l; i++) {
            reportItemBean = list.get(i);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setTag(R.id.type, "table");
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            List<View> viewList = new ArrayList<>();

            for (int j = 0; j < 3; j++) {
                TextView textView = new TextView(this);
                // Width 0 with weights 2.5, 1 and 1.5 splits the space left after the fixed-width
                // dividers: the name gets 2.5/5, half the width, the result 1/5 and the range
                // 1.5/5.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                switch (j) {
                    case 0: // 第一列 项目名称
                        layoutParams.weight = 2.5F;
                        textView.setText(reportItemBean.getItemName());
                        textView.setTextColor(0xff3f4551);
                        break;
                    case 1: // 第二列 检测结果
                        layoutParams.weight = 1;
                        // 结论，偏高，偏低
                        String conclusion = reportItemBean.getConclusion();
                        // A null getItemResult is taken as an empty string, because StringBuilder
                        // cannot take a null String.
                        String itemResult = reportItemBean.getItemResult();
                        StringBuilder stringBuilder = new StringBuilder(itemResult == null ? "" : itemResult);
                        if ("偏高".equals(conclusion)) { // 文字变红色
                            stringBuilder.append("↑");
                            textView.setTextColor(0xffd96545);
                        } else if ("偏低".equals(conclusion)) {
                            stringBuilder.append("↓");
                            textView.setTextColor(0xff7fc159);
                        } else {
                            textView.setTextColor(0xff3f4551);
                        }
                        textView.setText(stringBuilder.toString());
                        break;
                    case 2: // 第三列 参考范围
                        layoutParams.weight = 1.5F;
                        textView.setText(reportItemBean.getItemRange());
                        textView.setTextColor(0xff3f4551);
                        break;
                    default:
                        break;
                }
                textView.setLayoutParams(layoutParams);
                // Padding and text size are converted from dp and sp to pixels, so the text size
                // is set in PX units to avoid scaling it twice.
                int paddingV = AutoSizeUtils.dp2px(this, 10);
                textView.setPadding(paddingV, paddingV, paddingV, paddingV);
                textView.setGravity(Gravity.CENTER);
                textView.setIncludeFontPadding(false); // 去除内容上下的间隙
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 12));
                viewList.add(textView);
            }

            // Dividers go in at indices 1, 3 and 5. [name, result, range] becomes [name, d,
            // result, range], then [name, d, result, d, range], then [name, d, result, d, range,
            // d], putting one divider after each cell.
            int index = 1;
            for (int j = 0; j < 3; j++) {
                View view = new View(this);
                view.setLayoutParams(new LinearLayout.LayoutParams(AutoSizeUtils.dp2px(this, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT));
                view.setBackgroundColor(0xffd6dff1);
                viewList.add(index, view);
                index += 2;
            }

            for (View view : viewList) {
                linearLayout.addView(view);
            }

            ll_table.addView(linearLayout);
            // A 0.5dp horizontal line under each row, tagged like the row itself.
            View view = new View(this);
            view.setTag(R.id.type, "table");
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoSizeUtils.dp2px(this, 0.5f)));
            view.setBackgroundColor(0xffd6dff1);
            ll_table.addView(view);
        }
    }

    /**
     * 检验报告详情查看
     */
    private void getJianYanReportDetail() {
        JiuZhenCard jiuZhenCard = inspectCheckInspectBean.getJiuZhenCard();
        HashMap<String, String> map = new HashMap<>();
        map.put("CardNo", jiuZhenCard.getCardNo());
        map.put("CardType", jiuZhenCard.getCardType());
        map.put("ReportId", inspectCheckInspectBean.getReportId());
        // The loading dialog appears when the request subscribes, and doFinally hides it whether
        // the request succeeds or fails.
        RetrofitManager.getServices(JianChaJianYanService.class)
                .getJianYanReportDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    showLoadingDialog();
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<InspectCheckInspectBean.ReportItem>>>() {
                    @Override
                    public void onNext(BaseResponse<List<InspectCheckInspectBean.ReportItem>> response) {
                        if (response.isSuccess()) {
                            // addTabLayout only appends to ll_table; it runs once for each created
                            // activity.
                            addTabLayout(response.getData());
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
}
