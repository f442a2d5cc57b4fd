/*
 * Displays one examination report, passed in as an InspectCheckCheckBean parcelable. launch stores
 * the bean under the data key. onCreate runs loadBundle first and stops before inflating the
 * layout if the bean is absent. findViewByIds then binds the views, sets up the toolbar and hands
 * the bean to initLayout. initLayout copies each report field into its TextView and derives the
 * sex label and the age.
 */
package com.britelin.zhujiang.mvp.ui.activity.inspect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.InspectCheckCheckBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

public class InspectCheckCheckDetailActivity extends BaseActivity {

    private TextView tv_toolbar_title, tv_toolbar_right;
    private ImageView iv_toolbar_back;
    private View v_toolbar_line;
    private InspectCheckCheckBean inspectCheckCheckBean;
    private TextView tvReport_name,
            tv_jiuzhen_person_name,
            tv_jiuzhen_person_sex,
            tv_jiuzhen_person_age,
            tv_app_doctor_name,
            tv_dept_name,
            tv_report_time,
            tv_check_situation,
            tv_conclusion,
            tv_exam_item,
            tv_advice,
            tv_auditor,
            tv_exe_dept_name,
            tv_exe_doctor_name;


    /**
     * Callers must pass a non-null bean, or the screen shows a toast and closes at once.
     */
    public static void launch(Context context, InspectCheckCheckBean checkBean) {
        Intent intent = new Intent(context, InspectCheckCheckDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", checkBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false after showing a toast and calling finish when the extras or the bean are
     * missing; onCreate relies on this to skip the rest of its setup.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            inspectCheckCheckBean = bundle.getParcelable("data");
        }
        if (null == inspectCheckCheckBean) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves the layout uninflated, so findViewByIds and initLayout never run
        // against null views or a null bean.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_inspect_check_check_detail);
        getWindow().setBackgroundDrawable(null);
        //设置Activity全屏模式，使状态栏覆盖在Activity上方
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        //如果使用了Toolbar，则要让Toolbar布局支持Padding的设置，以使状态栏占位空间用Toolbar所替代
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        // The toolbar gets the padding variant, but the scroll container gets the margin variant
        // from ScreenUtil.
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
        tv_toolbar_right = findViewById(R.id.tv_toolbar_right);
        v_toolbar_line = findViewById(R.id.v_toolbar_line);

        tvReport_name = findViewById(R.id.tv_report_name);
        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_person_sex = findViewById(R.id.tv_jiuzhen_person_sex);
        tv_jiuzhen_person_age = findViewById(R.id.tv_jiuzhen_person_age);
        tv_app_doctor_name = findViewById(R.id.tv_app_doctor_name);
        tv_dept_name = findViewById(R.id.tv_dept_name);
        tv_report_time = findViewById(R.id.tv_report_time);
        tv_check_situation = findViewById(R.id.tv_check_situation);
        tv_conclusion = findViewById(R.id.tv_conclusion);
        tv_exam_item = findViewById(R.id.tv_exam_item);
        tv_advice = findViewById(R.id.tv_advice);
        tv_auditor = findViewById(R.id.tv_auditor);
        tv_exe_dept_name = findViewById(R.id.tv_exe_dept_name);
        tv_exe_doctor_name = findViewById(R.id.tv_exe_doctor_name);


        iv_toolbar_back.setOnClickListener(v -> finish());
        tv_toolbar_right.setText("查看报告");
        // The report button is hidden when ApiUtils.isZhuJiang() is true and shown otherwise. Its
        // click handler is attached either way.
        if (ApiUtils.isZhuJiang()) {
            tv_toolbar_right.setVisibility(View.GONE);
        } else {
            tv_toolbar_right.setVisibility(View.VISIBLE);
        }
        tv_toolbar_right.setOnClickListener(v -> {
            InspectCheckViewReportActivity.launch(context);
        });
        tv_toolbar_title.setText("检查报告");
        v_toolbar_line.setVisibility(View.VISIBLE);

        initLayout(inspectCheckCheckBean);
    }

    private void initLayout(InspectCheckCheckBean bean) {
        tvReport_name.setText(bean.getReportName());
        tv_jiuzhen_person_name.setText(bean.getJiuzhenrenName());
        String sex = bean.getJiuzhenrenSex();
        // Only the code 2 maps to the female label. Any other value, including null, shows the
        // male label.
        if ("2".equals(sex)) {
            tv_jiuzhen_person_sex.setText("女");
        } else {
            tv_jiuzhen_person_sex.setText("男");
        }
        String idNo = bean.getJiuzhenrenIDNo();
        // Age is derived from the ID number only when the number passes validation; otherwise the
        // field is left blank rather than showing a wrong value.
        if (IDCardCheckUtils.isValidatedAllIdCard(idNo)) {
            // Concatenation turns the result into a String, so setText gets text. TextView reads
            // an int argument as a resource id.
            tv_jiuzhen_person_age.setText(IDCardCheckUtils.getIDCardAge(idNo) + "");
        } else {
            tv_jiuzhen_person_age.setText("");
        }
        // The remaining fields are copied straight from the bean with no formatting. A null getter
        // result leaves its view empty, because TextView treats null text as empty.
        tv_app_doctor_name.setText(bean.getAppDoctorName());
        tv_dept_name.setText(bean.getDeptName());
        tv_report_time.setText(bean.getReportDate());
        tv_check_situation.setText(bean.getCheckSituation());
        tv_conclusion.setText(bean.getConclusion());
        tv_exam_item.setText(bean.getExamItem());
        tv_advice.setText(bean.getAdvice());
        tv_auditor.setText(bean.getAuditor());
        tv_exe_dept_name.setText(bean.getExeDeptName());
        tv_exe_doctor_name.setText(bean.getExeDoctorName());
    }

}
