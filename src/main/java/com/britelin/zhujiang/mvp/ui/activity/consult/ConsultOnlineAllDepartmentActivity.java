/*
 * Loads the department groups from the consult service once in onCreate and builds the screen by
 * hand inside ll_content, with no adapter. Each group that has at least one child becomes a bold
 * title view followed by one clickable row per child. A row tap opens the doctor list for that
 * child department. The no-data text is set from whether any group produced views.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineAllDepartmentBean;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 网络问诊：全部科室。按一级科室分组列出二级科室，点击二级科室进入该科室的医生列表。
 */
public class ConsultOnlineAllDepartmentActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private LinearLayout ll_content;
    private TextView tv_no_data;

    /**
     * Needs no extras, since the list is fetched without parameters.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ConsultOnlineAllDepartmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_online_all_department);
        // Clears the window's own background, so what shows behind the content comes from the
        // layout itself.
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        // Binds the views before the request starts, so the response handler always finds
        // ll_content and tv_no_data set.
        findViewByIds();
        getDepartmentList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once in onCreate, so the status bar mode is reapplied
        // each time the screen returns to the front.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        ll_content = findViewById(R.id.ll_content);
        tv_no_data = findViewById(R.id.tv_no_data);

        tv_toolbar_title.setText("全部科室");
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
    }

    /**
     * 查询全部科室
     */
    private void getDepartmentList() {
        // Empty map: the department list request sends no parameters.
        HashMap<String, String> map = new HashMap<>();
        RetrofitManager.getServices(ConsultOnlineService.class)
                .getDepartmentList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<ConsultOnlineAllDepartmentBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<ConsultOnlineAllDepartmentBean>> response) {
                        // If the response is not a success, only a toast appears and ll_content
                        // keeps whatever it already holds.
                        if (response.isSuccess()) {
                            addDepartmentLayout(response.getData());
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
     * 每个一级科室一个标题，下面是它的二级科室行
     */
    private void addDepartmentLayout(List<ConsultOnlineAllDepartmentBean> list) {
        // Clears earlier rows first, so a repeat call replaces the content instead of appending a
        // second copy.
        ll_content.removeAllViews();
        boolean hasDepartment = false;
        if (list != null) {
            for (ConsultOnlineAllDepartmentBean groupBean : list) {
                // Skips null groups and groups with a null or empty child list, so a title never
                // appears without rows. Example: [A with no children, B with b1 and b2] builds
                // title B, row b1, row b2.
                if (groupBean == null || groupBean.getChildren() == null || groupBean.getChildren().isEmpty()) {
                    continue;
                }
                hasDepartment = true;
                ll_content.addView(obtainTitleView(groupBean.getDeptName()));
                // Each child must be non-null, because obtainDepartmentView reads getDeptName from
                // it.
                for (DepartmentBean departmentBean : groupBean.getChildren()) {
                    ll_content.addView(obtainDepartmentView(departmentBean));
                }
            }
        }
        // Hidden once any group has added views; shown for a null list, an empty list, or a list
        // where every group was skipped.
        tv_no_data.setVisibility(hasDepartment ? View.GONE : View.VISIBLE);
    }

    private TextView obtainTitleView(String name) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        // dp2px already gives pixels, so the text size below is set in COMPLEX_UNIT_PX. Plain
        // setTextSize would treat the number as sp and scale it a second time.
        int paddingLeftRight = AutoSizeUtils.dp2px(context, 15);
        tv.setPadding(paddingLeftRight, AutoSizeUtils.dp2px(context, 12), paddingLeftRight, AutoSizeUtils.dp2px(context, 8));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14));
        tv.setTextColor(0xff949fb4);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText(name);
        return tv;
    }

    private TextView obtainDepartmentView(DepartmentBean departmentBean) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 1dp bottom margin leaves a thin gap between consecutive white rows, through which
        // whatever lies behind them shows.
        lp.bottomMargin = AutoSizeUtils.dp2px(context, 1);
        tv.setLayoutParams(lp);
        int paddingLeftRight = AutoSizeUtils.dp2px(context, 15);
        int paddingTopBottom = AutoSizeUtils.dp2px(context, 14);
        tv.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        tv.setBackgroundColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 15));
        tv.setTextColor(0xff131a2a);
        tv.setText(departmentBean.getDeptName());
        tv.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Passes the whole DepartmentBean captured for this row to the doctor list screen.
                ConsultOnlineDoctorListActivity.launch(context, departmentBean);
            }
        });
        return tv;
    }
}
