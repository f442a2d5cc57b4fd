/*
 * Shows one outpatient visit handed over as a parcelable bean: the patient's name, sex and age, a
 * flow of department, doctor, time and diagnosis rows, and five free-text diagnosis fields. launch
 * stores the bean under the key "data", and onCreate reads it back through loadBundle before any
 * layout is set. findViewByIds binds every view and then fills them in order: patient info, base
 * info, diagnosis text. After that it wires the click listeners. The bean field is the shared
 * state that each fill method and listener reads. ApiUtils.isZhuJiang() decides whether the
 * inspect and check screens get the visit id and whether the copy-of-records entry is shown.
 */
package com.britelin.zhujiang.mvp.ui.activity.outpatient_record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsStepOneActivity;
import com.britelin.zhujiang.mvp.ui.activity.inspect.InspectCheckActivity;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class OutpatientRecordDetailActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private View v_toolbar_line;

    private TextView tv_jiuzhen_person_name;
    private TextView tv_jiuzhen_person_sex;
    private TextView tv_jiuzhen_person_age;
    private FlowLayout flow_layout_hospitalization_info;
    private TextView tv_copy_of_medical_records;

    private TextView tv_0;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;

    private LinearLayout ll_inspect_check_inspect;
    private LinearLayout ll_inspect_check_check;

    /**
     * Set only in loadBundle. Every fill method and listener dereferences it without a null check,
     * which holds because onCreate stops before binding views when loading fails.
     */
    private PrescriptionCirculationBean prescriptionCirculationBean;

    /**
     * The extra key "data" must match the key read in loadBundle, or the detail screen finishes
     * straight away with a toast.
     */
    public static void launch(Context packageContext, PrescriptionCirculationBean prescriptionCirculationBean) {
        Intent intent = new Intent(packageContext, OutpatientRecordDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", prescriptionCirculationBean);
        intent.putExtras(bundle);
        packageContext.startActivity(intent);
    }

    /**
     * Returns false, shows a "参数为空" toast and calls finish when there are no extras or no "data"
     * entry. The caller must then return, since no views have been bound.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            prescriptionCirculationBean = bundle.getParcelable("data");
        }
        if (prescriptionCirculationBean == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips setContentView and findViewByIds, so no fill code runs against a
        // null bean while the finishing activity closes.
        if (!loadBundle()) {
            return;
        }

        setContentView(R.layout.activity_outpatient_recrod_detail);
        // Removes the window background, so only the inflated layout paints the screen.
        getWindow().setBackgroundDrawable(null);

        // The activity goes full screen under the status bar. The toolbar then gets padding and
        // the scroll view a margin so their content is not drawn beneath it.
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(OutpatientRecordDetailActivity.this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));

        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume rather than once, so light status-bar icons are applied again when
        // returning from the inspect, check or copy screens.
        ScreenUtil.setStatusBarLightMode(OutpatientRecordDetailActivity.this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        v_toolbar_line = findViewById(R.id.v_toolbar_line);

        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_person_sex = findViewById(R.id.tv_jiuzhen_person_sex);
        tv_jiuzhen_person_age = findViewById(R.id.tv_jiuzhen_person_age);
        flow_layout_hospitalization_info = findViewById(R.id.flow_layout_hospitalization_info);
        tv_copy_of_medical_records = findViewById(R.id.tv_copy_of_medical_records);

        tv_0 = findViewById(R.id.tv_0);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);

        ll_inspect_check_inspect = findViewById(R.id.ll_inspect_check_inspect);
        ll_inspect_check_check = findViewById(R.id.ll_inspect_check_check);

        tv_toolbar_title.setText("诊断信息");
        v_toolbar_line.setVisibility(View.VISIBLE);

        // These fill methods write into the fields looked up above, so they must run after all the
        // findViewById calls.
        initJiuZhenPersonInfo();

        initBaseInfo();
        initDiagnosisInfo();

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        ll_inspect_check_inspect.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // On this branch the visit id is passed as null, so the inspect list is opened by
                // the card alone. Otherwise it is limited to this record's visit id. The last
                // argument, 1 here (the 检验 tab) and 0 in the next listener (检查), is the only difference between the
                // two entries.
                if (ApiUtils.isZhuJiang()) {
                    InspectCheckActivity.launch(context, prescriptionCirculationBean.getJiuZhenCard(), "1", null, 1);
                } else {
                    InspectCheckActivity.launch(context, prescriptionCirculationBean.getJiuZhenCard(), "1", prescriptionCirculationBean.getVisitId(), 1);
                }
            }
        });

        ll_inspect_check_check.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {

                if (ApiUtils.isZhuJiang()) {
                    InspectCheckActivity.launch(context, prescriptionCirculationBean.getJiuZhenCard(), "1", null, 0);
                } else {
                    InspectCheckActivity.launch(context, prescriptionCirculationBean.getJiuZhenCard(), "1", prescriptionCirculationBean.getVisitId(), 0);
                }
            }
        });

        tv_copy_of_medical_records.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Opens the records-copy flow in the outpatient (MEN_ZHEN) mode with this visit's
                // diagnosis. The listener is always attached, but the view is hidden below when
                // isZhuJiang() is true.
                CopyOfMedicalRecordsStepOneActivity.launch(context, prescriptionCirculationBean.getJiuZhenCard(), CopyOfMedicalRecordsStepOneActivity.Type.MEN_ZHEN, prescriptionCirculationBean.getDiagnosis());
            }
        });

        if (ApiUtils.isZhuJiang()) {
            tv_copy_of_medical_records.setVisibility(View.GONE);
        } else {
            tv_copy_of_medical_records.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化就诊人信息
     */
    private void initJiuZhenPersonInfo() {
        // The card is assumed non-null; a bean without one would throw on getName.
        JiuZhenCard jiuZhenCard = prescriptionCirculationBean.getJiuZhenCard();

        String name = "就诊人：" + jiuZhenCard.getName();
        // The label "就诊人：" is 4 characters, so 0..4 is grey and 4..end is the darker value. A
        // two-character name gives length 6 and a value span of 4..6.
        tv_jiuzhen_person_name.setText(SpannableStringUtil
                .getInstance(name)
                .color(0xFF949FB4, 0, 4)
                .color(0xFF3F4551, 4, name.length())
                .get());

        // Defaults to 男. Only the exact string "2" maps to 女, so null, "1" or any other value
        // shows 男; calling equals on the literal avoids a null dereference.
        String sexStr = "男";
        String sex = jiuZhenCard.getSex();
        if ("2".equals(sex)) {
            sexStr = "女";
        }
        String sexStr2 = "性别：" + sexStr;
        tv_jiuzhen_person_sex.setText(SpannableStringUtil
                .getInstance(sexStr2)
                .color(0xFF949FB4, 0, 3)
                .color(0xFF3F4551, 3, sexStr2.length())
                .get());

        String idCard = jiuZhenCard.getIdNo();
        // The age is appended only when the id number passes validation. Otherwise the text stays
        // "年龄：" (length 3), and the value span 3..3 is empty.
        String ageStr = "年龄：";
        if (IDCardCheckUtils.isValidatedAllIdCard(idCard)) {
            ageStr += IDCardCheckUtils.getIDCardAge(idCard);
        }
        tv_jiuzhen_person_age.setText(SpannableStringUtil
                .getInstance(ageStr)
                .color(0xFF949FB4, 0, 3)
                .color(0xFF3F4551, 3, ageStr.length())
                .get());
    }

    /**
     * 初始化住院基本信息
     */
    private void initBaseInfo() {
        // Both spacings are given in dp and converted to pixels. Clearing the children first means
        // a repeated call rebuilds the rows instead of appending duplicates.
        flow_layout_hospitalization_info.setMargins(AutoSizeUtils.dp2px(OutpatientRecordDetailActivity.this, 10), AutoSizeUtils.dp2px(OutpatientRecordDetailActivity.this, 17));
        flow_layout_hospitalization_info.removeAllViews();

        // Builds exactly four rows, one per switch case 0 to 3, in the order department, doctor,
        // visit time, diagnosis.
        for (int i = 0; i < 4; i++) {
            TextView textView = new TextView(OutpatientRecordDetailActivity.this);
            textView.setIncludeFontPadding(false);
            textView.setTextColor(0xFF3F4551);
            // The size is already converted from 14sp to pixels, so it is passed as PX. Passing it
            // as SP would scale it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(OutpatientRecordDetailActivity.this, 14));
            switch (i) {
                case 0:
                    // Only the label prefix is recoloured grey; the value keeps the text colour
                    // set above. String concatenation turns a null getter result into the text
                    // "null".
                    textView.setText(SpannableStringUtil
                            .getInstance("就诊科室：" + prescriptionCirculationBean.getDeptName())
                            .color(0xFF949FB4, "就诊科室：")
                            .get());
                    break;
                case 1:
                    textView.setText(SpannableStringUtil
                            .getInstance("就诊医生：" + prescriptionCirculationBean.getDoctorName())
                            .color(0xFF949FB4, "就诊医生：")
                            .get());
                    break;
                case 2:
                    textView.setText(SpannableStringUtil
                            .getInstance("诊断时间：" + prescriptionCirculationBean.getVisitTime())
                            .color(0xFF949FB4, "诊断时间：")
                            .get());
                    break;
                case 3:
                    textView.setText(SpannableStringUtil
                            .getInstance("诊断结果：" + prescriptionCirculationBean.getDiagnosis())
                            .color(0xFF949FB4, "诊断结果：")
                            .get());
                    break;
            }

            // Gives each row a minimum width of 160dp.
            textView.setMinWidth(AutoSizeUtils.dp2px(OutpatientRecordDetailActivity.this, 160));
            flow_layout_hospitalization_info.addView(textView);

        }
    }

    /**
     * 初始化诊断信息
     */
    private void initDiagnosisInfo() {
        // Copies the five bean fields straight into tv_0 to tv_4 in getter order. The diagnosis
        // appears both here and in the fourth flow row.
        tv_0.setText(prescriptionCirculationBean.getChiefComplaint());
        tv_1.setText(prescriptionCirculationBean.getCurrentHistory());
        tv_2.setText(prescriptionCirculationBean.getPastHistory());
        tv_3.setText(prescriptionCirculationBean.getDiagnosis());
        tv_4.setText(prescriptionCirculationBean.getOpinion());
    }

}
