/*
 * Builds a two-level, expandable list of hospital departments from the server inside ll_content.
 * On create, getAllDepartmentList runs with no parent, and its reply becomes one tappable row per
 * top-level department. The first tap on a row requests that department's children and inserts
 * them as a container right after the row; later taps only hide or show that container and turn
 * the arrow. Rows and containers are found again through two view tags, department id and level,
 * because inserted containers shift child positions. Tapping a child row opens the
 * appointment-by-date screen for that department.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentByDate2Activity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.DoctorService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

//科室介绍
public class DepartmentIntroductionActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    /**
     * Holds the level-one rows and, directly after each expanded row, its level-two container; the
     * index lookups below depend on this order.
     */
    private LinearLayout ll_content;

    /**
     * Passes an empty bundle, because the screen needs no input.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DepartmentIntroductionActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_department_introduction);
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));//工具栏view
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    /**
     * Binds the toolbar, sets the fixed title, then starts loading the top-level list; ll_content
     * is bound before the request starts, so the reply always has a place to add rows.
     */
    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        ll_content = findViewById(R.id.ll_content);
        tv_toolbar_title.setText("科室介绍");

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        getAllDepartmentList(null);
    }

    /**
     * Fetches the departments whose parent is the given one, or the top level when it is null
     * (PDeptId is then sent as an empty string). The call runs on an IO thread, delivers on the
     * main thread, and shows a loading dialog until it succeeds or fails. The captured
     * departmentBean also picks the builder: null gives level-one rows, otherwise level-two rows
     * under that parent.
     */
    private void getAllDepartmentList(DepartmentBean departmentBean) {
        HashMap<String, String> map = new HashMap<>();
        map.put("DeptId", "");
        map.put("PDeptId", departmentBean != null ? departmentBean.getDeptId() : "");
        RetrofitManager.getServices(DoctorService.class)
                .getDepartmentInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<DepartmentBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DepartmentBean>> response) {
                        if (response.isSuccess()) {
                            if (departmentBean != null) {
                                addLevelTwoLayout(departmentBean, response.getData());
                            } else {
                                addLevelOneLayout(response.getData());
                            }
                        } else {
                            // A reply flagged unsuccessful only shows its message and adds no
                            // rows.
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
     * Appends one row per department to the end of ll_content; a null or empty list adds nothing.
     */
    private void addLevelOneLayout(List<DepartmentBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        int l = list.size();
        for (int i = 0; i < l; i++) {

            DepartmentBean departmentBean = list.get(i);
            RelativeLayout rl_root = new RelativeLayout(context);

            LinearLayout.LayoutParams lpParent = new LinearLayout.LayoutParams(-1, -2);
            // Only the first row gets an 8dp gap above it.
            if (i == 0) {
                lpParent.topMargin = AutoSizeUtils.dp2px(context, 8);
            } else {
                lpParent.topMargin = 0;
            }
            rl_root.setLayoutParams(lpParent);

            int paddingTopBottom = AutoSizeUtils.dp2px(context, 15);
            rl_root.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
            // The bean's show flag tracks whether the row is expanded. Collapsing hides the child
            // container and resets the arrow. Expanding reuses a container built earlier, or else
            // fetches the children, and addLevelTwoLayout then sets the flag and arrow itself. If
            // that fetch returns no children, no container is built, the flag stays false, and the
            // next tap fetches again.
            rl_root.setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    if (departmentBean.isShow()) {
                        obtainChildLayoutByDeptId(departmentBean.getDeptId()).setVisibility(View.GONE);
                        departmentBean.setShow(false);
                        // Child 1 is the arrow, because the name is added first at index 0.
                        rl_root.getChildAt(1).setRotation(0);
                    } else {
                        LinearLayout ll = obtainChildLayoutByDeptId(departmentBean.getDeptId());
                        if (ll == null) {
                            getAllDepartmentList(departmentBean);
                        } else {
                            ll.setVisibility(View.VISIBLE);
                            departmentBean.setShow(true);
                            rl_root.getChildAt(1).setRotation(180);
                        }
                    }
                }
            });
            // These tags let obtainParentLayoutIndexByDeptId find this row by id at level "1".
            rl_root.setTag(R.id.id, departmentBean.getDeptId());
            rl_root.setTag(R.id.level, "1");

            TextView tv_name = new TextView(context);
            RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(-2, -2);
            lpName.leftMargin = AutoSizeUtils.dp2px(context, 15);
            tv_name.setLayoutParams(lpName);
            tv_name.setIncludeFontPadding(false);
            // sp2px already returns pixels, so the size is set in PX units to avoid converting
            // twice.
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 15));
            tv_name.setTextColor(0xff131a2a);
            tv_name.setText(departmentBean.getDeptName());

            ImageView iv_arrow = new ImageView(context);
            RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(
                    AutoSizeUtils.dp2px(context, 11),
                    AutoSizeUtils.dp2px(context, 6));
            lpArrow.rightMargin = AutoSizeUtils.dp2px(context, 15);
            lpArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv_arrow.setLayoutParams(lpArrow);
            iv_arrow.setContentDescription(null);
            iv_arrow.setBackgroundResource(R.mipmap.ic_arrow_gray_down);

            rl_root.addView(tv_name);
            rl_root.addView(iv_arrow);

            ll_content.addView(rl_root);
        }
    }

    /**
     * Precondition: the parent row must still be in ll_content with a matching id tag, because its
     * index decides where the container goes and whose arrow turns.
     */
    private void addLevelTwoLayout(DepartmentBean levelOneDepartmentBean, List<DepartmentBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        int parentIndex = obtainParentLayoutIndexByDeptId(levelOneDepartmentBean.getDeptId());

        RelativeLayout parentLayout = (RelativeLayout) ll_content.getChildAt(parentIndex);
        // The row is marked expanded only here, after children exist, so the early return for an
        // empty reply leaves it collapsed.
        parentLayout.getChildAt(1).setRotation(180);
        levelOneDepartmentBean.setShow(true);

        LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(0xfff7fafd);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        ll.setLayoutParams(lp);

        // Tagged level "2" with the parent's id, so obtainChildLayoutByDeptId finds it on later
        // taps instead of fetching again.
        ll.setTag(R.id.id, levelOneDepartmentBean.getDeptId());
        ll.setTag(R.id.level, "2");

        int l = list.size();
        for (int i = 0; i < l; i++) {

            DepartmentBean levelTwoDepartmentBean = list.get(i);
            RelativeLayout rl_root = new RelativeLayout(context);

            LinearLayout.LayoutParams lpParent = new LinearLayout.LayoutParams(-1, -2);
            // The first child gets 10dp above it and the last gets 10dp below; with a single child
            // both apply, giving 10dp on each side.
            if (i == 0) {
                lpParent.topMargin = AutoSizeUtils.dp2px(context, 10);
            } else {
                lpParent.topMargin = 0;
            }
            if (i == l - 1) {
                lpParent.bottomMargin = AutoSizeUtils.dp2px(context, 10);
            } else {
                lpParent.bottomMargin = 0;
            }
            rl_root.setLayoutParams(lpParent);

            int paddingTopBottom = AutoSizeUtils.dp2px(context, 10);
            rl_root.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
            rl_root.setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    // Child rows do not expand; a tap goes straight to the appointment screen for
                    // that department.
                    AppointmentByDate2Activity.launch(context, levelTwoDepartmentBean, 0, false);
                }
            });

            TextView tv_name = new TextView(context);
            RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(-2, -2);
            lpName.leftMargin = AutoSizeUtils.dp2px(context, 48);
            tv_name.setLayoutParams(lpName);
            tv_name.setIncludeFontPadding(false);
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 13));
            tv_name.setTextColor(0xff131a2a);
            tv_name.setText(levelTwoDepartmentBean.getDeptName());

            ImageView iv_arrow = new ImageView(context);
            RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(
                    AutoSizeUtils.dp2px(context, 7),
                    AutoSizeUtils.dp2px(context, 12));
            lpArrow.rightMargin = AutoSizeUtils.dp2px(context, 15);
            lpArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv_arrow.setLayoutParams(lpArrow);
            iv_arrow.setContentDescription(null);
            iv_arrow.setBackgroundResource(R.mipmap.ic_arrow_gray);

            rl_root.addView(tv_name);
            rl_root.addView(iv_arrow);

            ll.addView(rl_root);
        }

        // Inserting at parentIndex + 1 puts the container directly under its parent row and shifts
        // every later child down by one, which is why lookups go by tag rather than by stored
        // indices.
        ll_content.addView(ll, parentIndex + 1);
    }

    /**
     * Linear scan for a department's level-two container. Returns null for an empty id or when no
     * container has been built yet, and returns the first match if ids repeat.
     */
    private LinearLayout obtainChildLayoutByDeptId(String deptId) {
        if (TextUtils.isEmpty(deptId)) {
            return null;
        }

        int l = ll_content.getChildCount();
        for (int i = 0; i < l; i++) {
            View v = ll_content.getChildAt(i);
            Object id = v.getTag(R.id.id);
            Object level = v.getTag(R.id.level);
            if ("2".equals(level) && deptId.equals(id)) {
                return (LinearLayout) v;
            }
        }
        return null;
    }

    /**
     * Returns the current position of a level-one row, or -1 for an empty id or no match. The
     * position is recomputed on every call because containers inserted above the row shift it.
     */
    private int obtainParentLayoutIndexByDeptId(String deptId) {
        if (TextUtils.isEmpty(deptId)) {
            return -1;
        }

        int l = ll_content.getChildCount();
        for (int i = 0; i < l; i++) {
            View v = ll_content.getChildAt(i);
            Object id = v.getTag(R.id.id);
            Object level = v.getTag(R.id.level);
            if ("1".equals(level) && deptId.equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
