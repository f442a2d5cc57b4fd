/*
 * Appointment booking screen that lists level-one departments and the level-two departments of the
 * selected one. On start it requests the level-one list, selects the department whose id was
 * passed in (or the first one), then fetches that department's level-two list, while the
 * registration notice is fetched in parallel. Two loading flags let the shared loading dialog
 * close, and the notice dialog open, only after both chains have ended. Tapping another level-one
 * item reloads the level-two list, tapping a level-two item opens date-based booking, and the
 * isFamous flag from the launch intent goes to every request and launched screen.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.MedicalAdviceDialog;
import com.britelin.zhujiang.mvp.presenter.AppointmentActivityPresenter;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentAdapter1;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentAdapter2;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.RandomUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 预约挂号页
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created at field initialisation with this activity, so it exists before onCreate runs.
     */
    private AppointmentActivityPresenter presenter = new AppointmentActivityPresenter(this);

    // view
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;

    private FrameLayout fl_search;

    private RecyclerView rlv_1;
    private AppointmentAdapter1 appointmentAdapter1;

    private RecyclerView rlv_2;
    AppointmentAdapter2 appointmentAdapter2;

    /**
     * Both lists are the instances handed to the adapters and are only changed in place with clear
     * and addAll, followed by notifyDataSetChanged.
     */
    private List<DepartmentBean> departmentBeanList1;
    List<DepartmentBean> departmentBeanList2;

    private static final String BUNDLE_KEY_IS_FAMOUS = "is_famous";
    private static final String BUNDLE_KEY_DEFAULT_SHOW_DEPARTMENT_ID = "default_show_department_id";
    /**
     * Read from the launch extras; these stay false and null when the intent carries no extras.
     */
    private boolean isFamous;
    private String defaultShowDepartmentId;

    /**
     * Replaced with a fresh random id each time a level-two request starts, so the public getter
     * returns the id of the latest such request.
     */
    private String getLevelTwoDepartmentListRequestId;

    public String getGetLevelTwoDepartmentListRequestId() {
        return getLevelTwoDepartmentListRequestId;
    }

    /**
     * Each flag is true while its startup request chain is in flight; hideInitDataLoading acts
     * only when both are false.
     */
    private boolean isDepartmentListLoading;
    private boolean isMedicalNoticeLoading;
    /**
     * Trimmed notice text from the server; it stays null if that request fails, and
     * showMedicalAdviceDialog then does nothing.
     */
    private String his_config_visit_notice;
    
    public static void launch(Context context, boolean isFamous, String defaultShowDepartmentId) {
        Intent intent = new Intent(context, AppointmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_FAMOUS, isFamous);
        bundle.putString(BUNDLE_KEY_DEFAULT_SHOW_DEPARTMENT_ID, defaultShowDepartmentId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private boolean loadBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isFamous = bundle.getBoolean(BUNDLE_KEY_IS_FAMOUS);
            defaultShowDepartmentId = bundle.getString(BUNDLE_KEY_DEFAULT_SHOW_DEPARTMENT_ID);
        }
        // Returns true in every case, so onCreate always goes on to set up the layout.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) return;
        setContentView(R.layout.activity_appointment);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);  // 设置状态栏白底黑字
    }

    private void findViewByIds() {
        // 标题
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);

        // 搜索相关
        fl_search = findViewById(R.id.fl_search);

        // 一级科室
        rlv_1 = findViewById(R.id.rlv_1);

        // 二级科室
        rlv_2 = findViewById(R.id.rlv_2);

        // 标题
        tv_toolbar_title.setText("预约挂号");
        iv_toolbar_back.setOnClickListener(this);

        fl_search.setOnClickListener(this);

        // 初始化科室列表
        rlv_1.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        departmentBeanList1 = new ArrayList<>();
        appointmentAdapter1 = new AppointmentAdapter1(context, departmentBeanList1);
        appointmentAdapter1.setOnItemClickListener(position -> {
            // Selection lives in each bean's select flag, so the current index is found by
            // scanning; tapping the already selected item does nothing.
            int currentSelectPosition = getCurrentSelectPosition();
            if (position != currentSelectPosition) {
                setCurrentSelectPosition(position);
                appointmentAdapter1.notifyDataSetChanged();
                // The previous department's level-two items are cleared before the request, so
                // that list stays empty while loading and also when the result is empty or the
                // request fails.
                departmentBeanList2.clear();
                appointmentAdapter2.notifyDataSetChanged();
                showLoadingDialog();
                String requestId = getLevelTwoDepartmentListRequestId = RandomUtil.getRandomRequestId();
                presenter.getLevelTwoDepartmentList(requestId, departmentBeanList1.get(position).getDeptId(), new AppointmentActivityPresenter.Callback1() {
                    @Override
                    public void onSucceed(List<DepartmentBean> departmentBeanList) {
                        // This path closes the dialog directly instead of through
                        // hideInitDataLoading, so the notice dialog is not shown again on later
                        // selections.
                        hideLoadingDialog();
                        if (departmentBeanList == null || departmentBeanList.isEmpty()) {
                        } else {
                            departmentBeanList2.clear();
                            departmentBeanList2.addAll(departmentBeanList);
                            appointmentAdapter2.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError() {
                        hideLoadingDialog();
                    }
                }, isFamous);
            }
        });
        rlv_1.setAdapter(appointmentAdapter1);

        rlv_2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        departmentBeanList2 = new ArrayList<>();
        appointmentAdapter2 = new AppointmentAdapter2(context, departmentBeanList2);
        appointmentAdapter2.setOnItemClickListener(position -> {
            // 按照日期选择去挂号
            AppointmentByDate2Activity.launch(context, departmentBeanList2.get(position), 0, isFamous);
        });
        rlv_2.setAdapter(appointmentAdapter2);

        // Runs last, after both lists and adapters exist, because the request callbacks write into
        // them.
        initData();
    }

    private void initData() {
        // One loading dialog covers both startup requests and is closed by hideInitDataLoading
        // once both have finished.
        showLoadingDialog();
        // 1.科室列表
        isDepartmentListLoading = true;
        presenter.getLevelOneDepartmentList(new AppointmentActivityPresenter.Callback1() {
            @Override
            public void onSucceed(List<DepartmentBean> departmentBeanList) {
                if (departmentBeanList == null || departmentBeanList.isEmpty()) {
                    // A null or empty level-one list ends the department chain without any
                    // level-two request.
                    isDepartmentListLoading = false;
                    hideInitDataLoading();
                } else {
                    departmentBeanList1.clear();
                    departmentBeanList1.addAll(departmentBeanList);
                    // The index is taken from the response, which matches departmentBeanList1
                    // after addAll; an empty or unknown id gives -1, which falls back to the first
                    // department.
                    int position = obtainIndexByDepartmentId(departmentBeanList, defaultShowDepartmentId);
                    if (position == -1) {
                        position = 0;
                    }
                    setCurrentSelectPosition(position);
                    appointmentAdapter1.notifyDataSetChanged();
                    String requestId = getLevelTwoDepartmentListRequestId = RandomUtil.getRandomRequestId();
                    presenter.getLevelTwoDepartmentList(requestId, departmentBeanList1.get(position).getDeptId(), new AppointmentActivityPresenter.Callback1() {
                        @Override
                        public void onSucceed(List<DepartmentBean> departmentBeanList) {
                            // The department flag stays set until this nested request ends, so
                            // the loading dialog closes and the notice shows only once.
                            isDepartmentListLoading = false;
                            hideInitDataLoading();
                            if (departmentBeanList == null || departmentBeanList.isEmpty()) {
                            } else {
                                departmentBeanList2.clear();
                                departmentBeanList2.addAll(departmentBeanList);
                                appointmentAdapter2.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError() {
                            // A failed level-two request still clears the flag, so the dialog can
                            // close.
                            isDepartmentListLoading = false;
                            hideInitDataLoading();
                        }
                    }, isFamous);
                }
            }

            @Override
            public void onError() {
                isDepartmentListLoading = false;
                hideInitDataLoading();
            }
        }, isFamous);

        // 2.挂号须知
        isMedicalNoticeLoading = true;
        presenter.getMedicalNotice(new AppointmentActivityPresenter.Callback2() {
            @Override
            public void onSucceed(final String his_config_visit_notice) {
                isMedicalNoticeLoading = false;
                // Stored before hideInitDataLoading runs, so the notice dialog has its text if it
                // opens right now.
                AppointmentActivity.this.his_config_visit_notice = StringUtil.trimHeadTail(his_config_visit_notice).trim();
                hideInitDataLoading();
            }

            @Override
            public void onError() {
                isMedicalNoticeLoading = false;
                hideInitDataLoading();
            }
        });
    }

    private void showMedicalAdviceDialog() {
        // Nothing is shown when the notice is null or empty, as after a failed request.
        if (TextUtils.isEmpty(his_config_visit_notice)) {
            return;
        }
        MedicalAdviceDialog medicalAdviceDialog = (MedicalAdviceDialog) DialogFactory.createDialog(context, DialogFactory.DialogType.MEDICAL_ADVICE);
        // Turns each literal backslash followed by n in the server text into a real line break, so
        // the notice splits into lines at those points.
        String content = his_config_visit_notice.replace("\\n", "\n");
        MyLog.e("6666666666", content);
        medicalAdviceDialog.getContentTextView().setText(content);
        medicalAdviceDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.fl_search:
                SearchDepartmentAndDoctorActivity.launch(this, isFamous);
                break;
        }
    }

    /**
     * Returns the index of the first bean marked selected, or -1 when none is, as before the
     * level-one list has loaded.
     */
    private int getCurrentSelectPosition() {
        int size = departmentBeanList1.size();
        for (int i = 0; i < size; i++) {
            DepartmentBean departmentBean = departmentBeanList1.get(i);
            if (departmentBean.isSelect()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks exactly the given index as selected and clears every other bean, so at most one is
     * selected; an index out of range clears them all.
     */
    private void setCurrentSelectPosition(int position) {
        int size = departmentBeanList1.size();
        for (int i = 0; i < size; i++) {
            if (i == position) {
                departmentBeanList1.get(i).setSelect(true);
            } else {
                departmentBeanList1.get(i).setSelect(false);
            }
        }
    }

    // 隐藏加载中dialog
    private void hideInitDataLoading() {
        // Example: if the notice returns first, its flag drops but the department flag is still
        // true, so nothing happens; the department chain's final callback then finds both false,
        // closes the dialog and shows the notice.
        if (!isDepartmentListLoading && !isMedicalNoticeLoading) {
            hideLoadingDialog();
            showMedicalAdviceDialog();
        }
    }

    // 根据科室id获取所示位置
    private int obtainIndexByDepartmentId(List<DepartmentBean> list, String target) {
        // Returns -1 for a null or empty list or an empty target id; the caller treats -1 as the
        // first department.
        if (list == null || list.isEmpty()) {
            return -1;
        }

        if (TextUtils.isEmpty(target)) {
            return -1;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Calling equals on the target, which is known to be non-empty here, copes with beans
            // whose id is null.
            if (target.equals(list.get(i).getDeptId())) {
                return i;
            }
        }
        return -1;
    }

}
