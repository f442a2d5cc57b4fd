/*
 * Builds the home screen's service sections inside a caller-supplied LinearLayout from a list of
 * HomeServiceBean groups, and routes taps on their items to in-app screens by a service code.
 * addHomeServiceLayout first removes any earlier sections and then appends one section per group:
 * "OFTEN" groups become a three-column grid, and "QUICK" groups get a fixed layout chosen by their
 * child count. Each section root is tagged with "home_service" under R.id.type.
 * getAllServiceLayout, removeAllServiceLayout and updateRedPoint_MZJF find sections only through
 * that tag, so they never touch other children of the container. Every item click passes the
 * item's url to onHomeServiceClick, which reads it as a service code.
 */
package com.britelin.zhujiang.mvp.ui.handler;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.HomeServiceBean;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineMainActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospital.DepartmentIntroductionActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospital.DoctorIntroductionAllActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospital.HospitalArticleActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospital.HospitalIntroductionActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationAdvancePaymentActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationDetailActivity;
import com.britelin.zhujiang.mvp.ui.activity.inspect.InspectCheckActivity;
import com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment.MedicalCardAdvancePaymentActivity;
import com.britelin.zhujiang.mvp.ui.activity.outpatient_record.OutpatientRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationActivity;
import com.britelin.zhujiang.mvp.ui.activity.queue.QueueActivity;
import com.britelin.zhujiang.mvp.ui.activity.setting.MedicalGuideActivity;
import com.britelin.zhujiang.mvp.ui.adapter.HomeGridAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.HomeQuickServiceFourOrMoreAdapter;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.H5Utils;
import com.britelin.zhujiang.utils.MyAppUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.share.ShareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * A、B 版本 UI 处理类
 */
public class ABViewHandler {

    /**
     * Container that receives the service sections. Sections are appended after whatever children
     * it already holds, and only tagged children are ever removed from it.
     */
    private LinearLayout ll_content;
    /**
     * Used as the Context for inflating views, converting dp and loading images, and also as the
     * Activity that target screens are launched from and that login checks run against.
     */
    private Activity activity;

    /**
     * Only stores the two references. No view is built until addHomeServiceLayout is called.
     */
    public ABViewHandler(LinearLayout ll_content, Activity activity) {
        this.ll_content = ll_content;
        this.activity = activity;
    }

    /**
     * 添加主页服务 Layout
     */
    public void addHomeServiceLayout(List<HomeServiceBean> homeServiceList) {
        // Clearing first means that calling this again with fresh data replaces the old sections
        // instead of stacking a second copy below them.
        removeAllServiceLayout();
        // A null or empty list still gets the removal above, so the container is left with no
        // service sections at all.
        if (null != homeServiceList && !homeServiceList.isEmpty()) {
            int l = homeServiceList.size();
            for (int i = 0; i < l; i++) {
                HomeServiceBean homeServiceBean = homeServiceList.get(i);
                if (null != homeServiceBean) {
                    String category = homeServiceBean.getCategory();
                    // Matching is an exact, case-sensitive equals with the constant first, so a
                    // null category is safe. Any category other than "OFTEN" or "QUICK" is
                    // skipped, and the groups that are added keep their list order.
                    if ("OFTEN".equals(category)) {  // 常用服务
                        addAHomeOftenServiceLayout(homeServiceBean);
                    } else if ("QUICK".equals(category)) {  // 便捷服务
                        addAHomeQuickServiceLayout(homeServiceBean);
                    }
                }
            }
        }
    }

    /**
     * 添加一个“常用功能”
     */
    private void addAHomeOftenServiceLayout(HomeServiceBean homeService) {
        // A group with null or empty children adds nothing, not even its title.
        List<HomeServiceBean> childrenList = homeService.getChildren();
        if (null != childrenList && !childrenList.isEmpty()) {
            // The view is inflated with no parent, so the LayoutParams are set by hand. That is
            // what lets the 15dp top margin take effect when the view is added to the
            // LinearLayout.
            FrameLayout fl_root = (FrameLayout) View.inflate(activity, R.layout.item_home_service,
                    null);
            LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpRoot.topMargin = AutoSizeUtils.dp2px(activity, 15);
            fl_root.setLayoutParams(lpRoot);
            // This tag is the only marker the removal and red-point methods use to recognise a
            // service section. A section built without it would never be removed and would pile up
            // on each refresh.
            fl_root.setTag(R.id.type, "home_service");
            TextView tv_title = fl_root.findViewById(R.id.tv_title);
            TextView tv_more = fl_root.findViewById(R.id.tv_more);
            ImageView iv_more = fl_root.findViewById(R.id.iv_more);
            RecyclerView rlv_content = fl_root.findViewById(R.id.rlv_content);
            tv_title.setText(homeService.getName());
            // Both "more" controls are hidden because this section shows every child and has no
            // follow-on page.
            tv_more.setVisibility(View.GONE);
            iv_more.setVisibility(View.GONE);
            // Three columns lay the children out in rows of three. For example, 7 children give
            // rows of 3, 3 and 1. The same count of 3 is also passed to the adapter.
            rlv_content.setLayoutManager(new GridLayoutManager(activity, 3));
            HomeGridAdapter adapter = new HomeGridAdapter(activity, childrenList, 3);
            // The adapter was given the whole childrenList, so the clicked position indexes it
            // directly with no offset.
            adapter.setOnItemClickListener((view, position) -> {  // 点击事件
                HomeServiceBean homeServiceBean = childrenList.get(position);
                onHomeServiceClick(homeServiceBean.getUrl());
            });
            rlv_content.setAdapter(adapter);
            ll_content.addView(fl_root);
        }
    }

    /**
     * 添加一个“便捷服务”
     */
    private void addAHomeQuickServiceLayout(HomeServiceBean homeService) {
        List<HomeServiceBean> childrenList = homeService.getChildren();
        if (null != childrenList && !childrenList.isEmpty()) {
            // The layout is picked by child count. For example, 1, 2 and 3 children each get a
            // dedicated layout, while 4 and 9 both go to the FourOrMore layout.
            int childrenSize = childrenList.size();
            if (childrenSize == 1) {
                addAHomeQuickServiceLayout_One(homeService);
            } else if (childrenSize == 2) {
                addAHomeQuickServiceLayout_Two(homeService);
            } else if (childrenSize == 3) {
                addAHomeQuickServiceLayout_Three(homeService);
            } else {
                addAHomeQuickServiceLayout_FourOrMore(homeService);
            }
        }
    }

    /**
     * Shows the single child of a quick group in one tappable row holding an image, a name and a
     * description. The caller guarantees exactly one child.
     */
    private void addAHomeQuickServiceLayout_One(HomeServiceBean homeService) {
        List<HomeServiceBean> childrenList = homeService.getChildren();
        FrameLayout fl_root = (FrameLayout) View.inflate(activity, R.layout.layout_home_quick_service_one, null);
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRoot.topMargin = AutoSizeUtils.dp2px(activity, 15);
        fl_root.setLayoutParams(lpRoot);
        fl_root.setTag(R.id.type, "home_service");
        LinearLayout ll_1 = fl_root.findViewById(R.id.ll_1);
        ImageView iv_pic_1 = fl_root.findViewById(R.id.iv_pic_1);
        TextView tv_name_1 = fl_root.findViewById(R.id.tv_name_1);
        TextView tv_hint_1 = fl_root.findViewById(R.id.tv_hint_1);
        HomeServiceBean itemBean = childrenList.get(0);
        // The loader is passed the value -2171170 as its default colour for this image view.
        GlideUtil.loadImageWithDefaultColor(activity, itemBean.getImageUrl(), iv_pic_1, -2171170);
        tv_name_1.setText(itemBean.getName());
        tv_hint_1.setText(itemBean.getDescribe());
        // The lambda looks the child up in childrenList again when the tap happens, so it reads
        // that list's contents at click time.
        ll_1.setOnClickListener(view -> onHomeServiceClick(childrenList.get(0).getUrl()));  // 点击事件
        ll_content.addView(fl_root);
    }

    /**
     * Fills the two fixed slots of the two-item layout. The caller guarantees exactly two
     * children.
     */
    private void addAHomeQuickServiceLayout_Two(HomeServiceBean homeService) {
        List<HomeServiceBean> childrenList = homeService.getChildren();
        FrameLayout fl_root = (FrameLayout) View.inflate(activity, R.layout.layout_home_quick_service_two, null);
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRoot.topMargin = AutoSizeUtils.dp2px(activity, 15);
        fl_root.setLayoutParams(lpRoot);
        fl_root.setTag(R.id.type, "home_service");
        RelativeLayout rl_1 = fl_root.findViewById(R.id.rl_1);
        ImageView iv_pic_1 = fl_root.findViewById(R.id.iv_pic_1);
        TextView tv_name_1 = fl_root.findViewById(R.id.tv_name_1);
        TextView tv_hint_1 = fl_root.findViewById(R.id.tv_hint_1);
        RelativeLayout rl_2 = fl_root.findViewById(R.id.rl_2);
        ImageView iv_pic_2 = fl_root.findViewById(R.id.iv_pic_2);
        TextView tv_name_2 = fl_root.findViewById(R.id.tv_name_2);
        TextView tv_hint_2 = fl_root.findViewById(R.id.tv_hint_2);
        // The loop index picks the slot, so child 0 fills the views ending in _1 and child 1 fills
        // those ending in _2.
        for (int i = 0; i < 2; i++) {
            HomeServiceBean itemBean = childrenList.get(i);
            switch (i) {
            case 0:
                GlideUtil.loadImageWithDefaultColor(activity, itemBean.getImageUrl(), iv_pic_1, -2171170);
                tv_name_1.setText(itemBean.getName());
                tv_hint_1.setText(itemBean.getDescribe());
                break;
            case 1:
                GlideUtil.loadImageWithDefaultColor(activity, itemBean.getImageUrl(), iv_pic_2, -2171170);
                tv_name_2.setText(itemBean.getName());
                tv_hint_2.setText(itemBean.getDescribe());
                break;
            }
        }
        // Each slot's container is the click target, and its url comes from the child with the
        // matching index.
        rl_1.setOnClickListener(view -> onHomeServiceClick(childrenList.get(0).getUrl()));  // 点击事件
        rl_2.setOnClickListener(view -> onHomeServiceClick(childrenList.get(1).getUrl()));  // 点击事件
        ll_content.addView(fl_root);
    }

    /**
     * Fills three fixed slots. The first slot is a LinearLayout and the other two are
     * RelativeLayouts, matching the ids in layout_home_quick_service_three. The caller guarantees
     * exactly three children.
     */
    private void addAHomeQuickServiceLayout_Three(HomeServiceBean homeService) {
        List<HomeServiceBean> childrenList = homeService.getChildren();
        FrameLayout fl_root = (FrameLayout) View.inflate(activity, R.layout.layout_home_quick_service_three, null);
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRoot.topMargin = AutoSizeUtils.dp2px(activity, 15);
        fl_root.setLayoutParams(lpRoot);
        fl_root.setTag(R.id.type, "home_service");
        LinearLayout ll_1 = fl_root.findViewById(R.id.ll_1);
        ImageView iv_pic_1 = fl_root.findViewById(R.id.iv_pic_1);
        TextView tv_name_1 = fl_root.findViewById(R.id.tv_name_1);
        TextView tv_hint_1 = fl_root.findViewById(R.id.tv_hint_1);
        RelativeLayout rl_2 = fl_root.findViewById(R.id.rl_2);
        ImageView iv_pic_2 = fl_root.findViewById(R.id.iv_pic_2);
        TextView tv_name_2 = fl_root.findViewById(R.id.tv_name_2);
        TextView tv_hint_2 = fl_root.findViewById(R.id.tv_hint_2);
        RelativeLayout rl_3 = fl_root.findViewById(R.id.rl_3);
        ImageView iv_pic_3 = fl_root.findViewById(R.id.iv_pic_3);
        TextView tv_name_3 = fl_root.findViewById(R.id.tv_name_3);
        TextView tv_hint_3 = fl_root.findViewById(R.id.tv_hint_3);
        // Same slot mapping as the two-item case: index i fills the views ending in _(i+1).
        for (int i = 0; i < 3; i++) {
            HomeServiceBean itemBean = childrenList.get(i);
            switch (i) {
            case 0:
                GlideUtil.loadImageWithDefaultColor(activity, itemBean.getImageUrl(), iv_pic_1, -2171170);
                tv_name_1.setText(itemBean.getName());
                tv_hint_1.setText(itemBean.getDescribe());
                break;
            case 1:
                GlideUtil.loadImageWithDefaultColor(activity, itemBean.getImageUrl(), iv_pic_2, -2171170);
                tv_name_2.setText(itemBean.getName());
                tv_hint_2.setText(itemBean.getDescribe());
                break;
            case 2:
                GlideUtil.loadImageWithDefaultColor(activity, itemBean.getImageUrl(), iv_pic_3, -2171170);
                tv_name_3.setText(itemBean.getName());
                tv_hint_3.setText(itemBean.getDescribe());
                break;
            }
        }
        ll_1.setOnClickListener(view -> onHomeServiceClick(childrenList.get(0).getUrl()));  // 点击事件
        rl_2.setOnClickListener(view -> onHomeServiceClick(childrenList.get(1).getUrl()));  // 点击事件
        rl_3.setOnClickListener(view -> onHomeServiceClick(childrenList.get(2).getUrl()));  // 点击事件
        ll_content.addView(fl_root);
    }

    /**
     * Handles quick groups with four or more children. The parity of the count decides whether the
     * first child gets a full-width header row above a two-column grid, so that the grid always
     * gets an even number of items.
     */
    private void addAHomeQuickServiceLayout_FourOrMore(HomeServiceBean homeService) {
        List<HomeServiceBean> childrenList = homeService.getChildren();
        LinearLayout ll_root = (LinearLayout) View.inflate(activity, R.layout.layout_home_quick_service_four_or_more,
                null);
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRoot.topMargin = AutoSizeUtils.dp2px(activity, 15);
        ll_root.setLayoutParams(lpRoot);
        ll_root.setTag(R.id.type, "home_service");
        LinearLayout ll_1 = ll_root.findViewById(R.id.ll_1);
        ImageView iv_pic_1 = ll_root.findViewById(R.id.iv_pic_1);
        TextView tv_name_1 = ll_root.findViewById(R.id.tv_name_1);
        TextView tv_hint_1 = ll_root.findViewById(R.id.tv_hint_1);
        RecyclerView rlv_content = ll_root.findViewById(R.id.rlv_content);
        int childrenSize = childrenList.size();
        // An even count fills the two-column grid completely. For example, 4 children give 2 rows
        // of 2 with the header row hidden.
        if (childrenSize % 2 == 0) {
            ll_1.setVisibility(View.GONE);
            rlv_content.setLayoutManager(new GridLayoutManager(activity, 2));
            HomeQuickServiceFourOrMoreAdapter adapter = new HomeQuickServiceFourOrMoreAdapter(activity, childrenList);
            adapter.setOnItemClickListener(position -> onHomeServiceClick(childrenList.get(position).getUrl()));  // 点击事件
            rlv_content.setAdapter(adapter);
        } else {
            // With an odd count, the first child goes into the header row. For example, 5 children
            // put child 0 in the header and children 1 to 4 in a 2×2 grid.
            HomeServiceBean itemBean = childrenList.get(0);
            GlideUtil.loadImageWithDefaultColor(activity, itemBean.getImageUrl(), iv_pic_1, -2171170);
            tv_name_1.setText(itemBean.getName());
            tv_hint_1.setText(itemBean.getDescribe());
            ll_1.setVisibility(View.VISIBLE);

            rlv_content.setLayoutManager(new GridLayoutManager(activity, 2));
            // subList(1, size) is a view backed by childrenList. The adapter therefore sees
            // positions 0 to size−2, which is why clicks add 1 to reach the right child.
            HomeQuickServiceFourOrMoreAdapter adapter = new HomeQuickServiceFourOrMoreAdapter(activity,
                    childrenList.subList(1, childrenSize));
            // 列表从第二项开始，位置需偏移 1
            adapter.setOnItemClickListener(position -> onHomeServiceClick(childrenList.get(position + 1).getUrl()));  // 点击事件
            rlv_content.setAdapter(adapter);
        }
        // The root here is a LinearLayout rather than a FrameLayout. It carries the same tag, so
        // removal and the red-point scan still find it.
        ll_content.addView(ll_root);
    }

    /**
     * 点击服务"可无缝隙跳转app内的服务"
     */
    private void onHomeServiceClick(String url) {
        // A null url only shows the placeholder toast.
        if (null != url) {
            // A match anywhere in the string is enough. For example, "MZGH_12" splits into
            // ["MZGH", "12"], giving department "12". "MZGH_" splits into ["MZGH"] because
            // trailing empty strings are dropped, so departmentId stays null. The bare "MZGH" does
            // not contain "MZGH_" and falls through to the switch below.
            if (url.contains("MZGH_")) {  // 门诊挂号
                String[] split = url.split("_");
                String departmentId = null;
                if (split.length > 1) {
                    departmentId = split[1];
                }
                // This branch launches directly, without the isLoginAndBindCard gate that the
                // switch cases use. It passes false as the second argument, as the "YYGH"/"MZGH"
                // case does.
                AppointmentActivity.launch(activity, false, departmentId);
            } else {
                // The remaining codes must match exactly. A code with extra text falls to the
                // default toast.
                switch (url) {
                case "ZXWZ":  // 在线问诊
                    // Each gated case launches only when MyAppUtil.isLoginAndBindCard returns true
                    // for this activity with both flags set. Otherwise nothing is opened here.
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        // The build check picks the target. One branch opens a WeChat mini program
                        // by a fixed id through ShareUtils, and the other opens the in-app consult
                        // screen.
                        if (ApiUtils.isZhuJiang()) {  // 珠江版本
                            ShareUtils.jumpToWxMiniProgram(activity, "gh_7ab94195e929");
                        } else {  // 其他版本
                            ConsultOnlineMainActivity.launch(activity);
                        }
                    }
                    break;
                // "YYGH" falls through, so both codes open the same appointment screen with false
                // and no department.
                case "YYGH":  // 预约挂号
                case "MZGH":  // 门诊挂号
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        AppointmentActivity.launch(activity, false, null);
                    }
                    break;
                // Same appointment screen as "YYGH"/"MZGH", but launched with true as the second
                // argument.
                case "MYMZ":
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        AppointmentActivity.launch(activity, true, null);
                    }
                    break;
                case "BLFY":  // 病历复印
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        CopyOfMedicalRecordsActivity.launch(activity);
                    }
                    break;
                case "JCJY":  // 检查检验
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        InspectCheckActivity.launch(activity, null, null, null, 0);
                    }
                    break;
                // "MZJF" falls through to "JZJS", so both codes open the prescription screen after
                // the same login gate.
                case "MZJF":  // 门诊缴费
                case "JZJS":
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        PrescriptionCirculationActivity.launch(activity);
                    }
                    break;
                case "GHJL":  // 挂号记录
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        AppointmentRecordActivity.launch(activity, 0);
                    }
                    break;
                case "JZKYJJ":  // 就诊卡预缴金
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        MedicalCardAdvancePaymentActivity.launch(activity);
                    }
                    break;
                case "MZJL":  // 门诊记录
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        OutpatientRecordActivity.launch(activity, null);
                    }
                    break;
                case "PDJH":  // 排队叫号
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        QueueActivity.launch(activity);
                    }
                    break;
                case "ZYJL":  // 住院记录
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        HospitalizationDetailActivity.launch(activity, null);
                    }
                    break;
                case "ZYYJJ":  // 住院预缴金
                    if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                        HospitalizationAdvancePaymentActivity.launch(activity);
                    }
                    break;
                // These codes only show the placeholder toast and skip the login check.
                case "ZYRQD":  // 住院日清单
                case "TJBG":  // 体检报告
                    ToastUtil.showToast("敬请期待");
                    break;
                // The hospital, department, doctor, guide and news pages below open without any
                // login or card check.
                case "YYJS":  // 医院介绍
                    HospitalIntroductionActivity.launch(activity);
                    break;
                case "KSJS":  // 科室介绍
                    DepartmentIntroductionActivity.launch(activity);
                    break;
                case "YSJS":  // 医生介绍
                    DoctorIntroductionAllActivity.launch(activity);
                    break;
                case "JYZN":  // 就医指南
                    MedicalGuideActivity.launch(activity);
                    break;
                case "YNDH":  // 院内导航
                    ToastUtil.showToast("敬请期待");
                    break;
                case "YYXW":  // 医院新闻
                    HospitalArticleActivity.launch(activity);
                    break;
                case "ZYXZ":  // 住院须知
                    // This page is opened through H5Utils rather than an Activity launch.
                    H5Utils.toHospitalizationAdviceH5Page(activity);
                    break;
                // Unknown codes, including an empty string, show the same placeholder toast as a
                // null url.
                default:
                    ToastUtil.showToast("敬请期待");
                    break;
                }
            }
        } else {
            ToastUtil.showToast("敬请期待");
        }
    }

    /**
     * 移除所有服务 Layout
     */
    public void removeAllServiceLayout() {
        // The sections to remove are found by the "home_service" tag, so this works after any mix
        // of section types and leaves untagged children in place.
        List<View> viewList = getAllServiceLayout();
        if (null != viewList && !viewList.isEmpty()) {
            // The reversed list removes the sections from the last one to the first. Each
            // removeView finds its view by reference, so shifting indexes in ll_content cannot
            // make it remove the wrong child.
            Collections.reverse(viewList);
            int l = viewList.size();
            for (int i = 0; i < l; i++) {
                ll_content.removeView(viewList.get(i));
            }
        }
    }

    /**
     * 获取所有服务 Layout
     */
    public List<View> getAllServiceLayout() {
        // A fresh list is built on every call and is never null. It is empty when no tagged child
        // exists.
        List<View> viewList = new ArrayList<>();
        int l = ll_content.getChildCount();
        for (int i = 0; i < l; i++) {
            View child = ll_content.getChildAt(i);
            // getTag reads the keyed tag that the builders set, and the constant-first equals
            // treats untagged children (null tag) as non-matches.
            if ("home_service".equals(child.getTag(R.id.type))) {
                viewList.add(child);
            }
        }
        return viewList;
    }

    /**
     * 更新 “门诊缴费” 红点
     */
    public void updateRedPoint_MZJF(boolean isShowRedPoint) {
        // Of the sections this code builds, only "OFTEN" ones put a HomeGridAdapter on
        // rlv_content. Quick sections either yield no rlv_content here or hold a
        // HomeQuickServiceFourOrMoreAdapter, so they are skipped. Every matching grid gets the
        // same "MZJF" flag.
        List<View> viewList = getAllServiceLayout();
        if (null != viewList && !viewList.isEmpty()) {
            for (View view : viewList) {
                if (view == null) {
                    continue;
                }
                // Sections where no view with this id is found are skipped by the null check
                // below.
                RecyclerView rlv_content = view.findViewById(R.id.rlv_content);
                if (rlv_content == null) {
                    continue;
                }
                RecyclerView.Adapter adapter = rlv_content.getAdapter();
                if (adapter instanceof HomeGridAdapter) {
                    ((HomeGridAdapter) adapter).updateRedPoint("MZJF", isShowRedPoint);
                }
            }
        }
    }
}
