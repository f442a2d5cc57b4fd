/*
 * Shows the discharge summary of one hospital stay. `launch` puts a `HospitalizationBean` into the
 * intent under "data", and `onCreate` reads it back before any view work. It then binds the views,
 * fills the patient header from that bean alone and starts one network request. When a successful,
 * non-null reply arrives it is stored in `leaveHospitalSummaryBean`, and both the six-cell stay
 * grid and the summary sections are built from it. Both `hospitalizationBean` and the stored reply
 * are shared state read by the later steps, so they must be set before those steps run.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospitalization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.HospitalizationBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LeaveHospitalSummaryBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HospitalizationService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * @Description: 出院小结页
 */
public class LeaveHospitalSummaryActivity extends BaseActivity {
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private View v_toolbar_line;

    private TextView tv_jiuzhen_person_name;
    private TextView tv_jiuzhen_person_sex;
    private TextView tv_jiuzhen_person_age;
    private FlowLayout flow_layout_hospitalization_info;
    private LinearLayout ll_content;

    /**
     * Set only by `loadBundle`; every later step reads it without a null check, so `onCreate`
     * stops early when it is missing.
     */
    private HospitalizationBean hospitalizationBean;
    /**
     * Stays null until a successful request with non-null data; `initHospitalizationInfo` and
     * `initSummaryLayout` read it and are only called after it is assigned.
     */
    private LeaveHospitalSummaryBean leaveHospitalSummaryBean;


    /**
     * The "data" key here must match the key that `loadBundle` reads, or the new screen finishes
     * at once with a toast.
     */
    public static void launch(Context context, HospitalizationBean hospitalizationBean) {
        Intent intent = new Intent(context, LeaveHospitalSummaryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", hospitalizationBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false when there are no extras or no parcelable under "data". In that case it has
     * already shown a toast and called `finish`, so the caller only has to stop.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hospitalizationBean = bundle.getParcelable("data");
        }
        if (hospitalizationBean == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before `setContentView`, so a screen with no bean never inflates views or
        // reaches `initJiuZhenPersonInfo` and `initData`, which dereference the bean.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_leave_hospital_summary);
        // Clears the window background, so only the inflated layout is drawn behind the content.
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        // Views must be bound before the header is filled and before the request can call back
        // into the grid and the summary container.
        findViewByIds();
        initJiuZhenPersonInfo();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, not once in `onCreate`, so the status bar mode is set again
        // each time the screen returns to the foreground.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        v_toolbar_line = findViewById(R.id.v_toolbar_line);

        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_person_sex = findViewById(R.id.tv_jiuzhen_person_sex);
        tv_jiuzhen_person_age = findViewById(R.id.tv_jiuzhen_person_age);
        flow_layout_hospitalization_info = findViewById(R.id.flow_layout_hospitalization_info);
        ll_content = findViewById(R.id.ll_content);

        // The divider under the toolbar is turned on explicitly for this screen.
        tv_toolbar_title.setText("出院小结");
        v_toolbar_line.setVisibility(View.VISIBLE);

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
    }

    /**
     * 网络请求
     */
    private void initData() {
        // The request is keyed by the card number, the card type and the inpatient number of the
        // stay passed in.
        HashMap<String, String> map = new HashMap<>();
        map.put("CardNo", hospitalizationBean.getCardNo());
        map.put("CardType", hospitalizationBean.getCardType());
        map.put("InpatientNo", hospitalizationBean.getInpatientNo());
        // The work runs on the io scheduler and results are delivered on the main thread, so
        // `onNext` can touch views directly. The loading dialog is shown on subscribe and hidden
        // in `doFinally`, which runs on success and on error alike.
        RetrofitManager.getServices(HospitalizationService.class)
                .leaveHospitalSummary(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<LeaveHospitalSummaryBean>>() {
                    @Override
                    public void onNext(BaseResponse<LeaveHospitalSummaryBean> response) {
                        // Three outcomes: success with data fills the page; success with null data
                        // leaves it unchanged and shows no message; failure shows the server
                        // message.
                        if (response.isSuccess()) {
                            LeaveHospitalSummaryBean bean = response.getData();
                            if (bean != null) {
                                // The field is assigned before the two builders run, because both
                                // read it rather than taking a parameter.
                                leaveHospitalSummaryBean = bean;
                                initHospitalizationInfo();
                                initSummaryLayout();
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
     * 初始化就诊人信息
     */
    private void initJiuZhenPersonInfo() {
        // Uses only the bean passed in, so this header can be filled before the network reply
        // arrives.
        JiuZhenCard jiuZhenCard = hospitalizationBean.getJiuZhenCard();

        String nameString = "就诊人：" + jiuZhenCard.getName();
        // The label "就诊人：" is 4 characters, so range 0–4 gets the grey label colour and 4 to the
        // end gets the dark value colour. The sex and age lines below use 3 because their labels
        // are 3 characters.
        tv_jiuzhen_person_name.setText(SpannableStringUtil.getInstance(nameString)
                .color(0xff949fb4, 0, 4)
                .color(0xff3f4551, 4, nameString.length())
                .get());

        String sex = "男";
        // Only the exact string "2" gives the female label; any other value, including null, keeps
        // the male default.
        if ("2".equals(jiuZhenCard.getSex())) {
            sex = "女";
        }
        String sexString = "性别：" + sex;
        tv_jiuzhen_person_sex.setText(SpannableStringUtil.getInstance(sexString)
                .color(0xff949fb4, 0, 3)
                .color(0xff3f4551, 3, sexString.length())
                .get());

        String idNo = jiuZhenCard.getIdNo();
        String ageString = "年龄：";
        // An ID that fails validation leaves just the label, so the age field appears blank rather
        // than showing a wrong number.
        if (IDCardCheckUtils.isValidatedAllIdCard(idNo)) {
            ageString += IDCardCheckUtils.getIDCardAge(idNo);
        }
        tv_jiuzhen_person_age.setText(SpannableStringUtil.getInstance(ageString)
                .color(0xff949fb4, 0, 3)
                .color(0xff3f4551, 3, ageString.length())
                .get());
    }

    /**
     * 初始化住院信息
     */
    private void initHospitalizationInfo() {
        // The `removeAllViews` call that follows keeps a second call from stacking a duplicate set
        // of cells.
        flow_layout_hospitalization_info.setMargins(AutoSizeUtils.dp2px(this, 10), AutoSizeUtils.dp2px(this, 17));
        flow_layout_hospitalization_info.removeAllViews();
        // Six cells in fixed order. Cells 0–2 (department, doctor, bed) come from the passed bean,
        // and cells 3–5 (admission date, days, discharge date) come from the network reply.
        for (int i = 0; i < 6; i++) {
            TextView tv = new TextView(this);
            tv.setIncludeFontPadding(false);
            tv.setTextColor(0xff3f4551);
            // The size is converted with `sp2px` and set in pixels, so the scaling is applied only
            // once.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            switch (i) {
                case 0:
                    tv.setText(SpannableStringUtil.getInstance("就诊科室：" + hospitalizationBean.getDeptName())
                            .color(0xff949fb4, "就诊科室：")
                            .get());
                    break;
                case 1:
                    tv.setText(SpannableStringUtil.getInstance("就诊医生：" + hospitalizationBean.getDoctorName())
                            .color(0xff949fb4, "就诊医生：")
                            .get());
                    break;
                case 2:
                    tv.setText(SpannableStringUtil.getInstance("病  床  号：" + hospitalizationBean.getBedNo())
                            .color(0xff949fb4, "病  床  号：")
                            .get());
                    break;
                case 3:
                    tv.setText(SpannableStringUtil.getInstance("入院日期：" + leaveHospitalSummaryBean.getInDate())
                            .color(0xff949fb4, "入院日期：")
                            .get());
                    break;
                case 4:
                    // The day count is followed by the "天" unit. For example, a value of 5
                    // displays as "住院天数：5天".
                    tv.setText(SpannableStringUtil.getInstance("住院天数：" + leaveHospitalSummaryBean.getInDays() + "天")
                            .color(0xff949fb4, "住院天数：")
                            .get());
                    break;
                case 5:
                    tv.setText(SpannableStringUtil.getInstance("出院日期：" + leaveHospitalSummaryBean.getOutDate())
                            .color(0xff949fb4, "出院日期：")
                            .get());
                    break;
            }
            // The minimum width of 160dp gives every cell the same base width inside the flow
            // layout.
            tv.setMinWidth(AutoSizeUtils.dp2px(this, 160));
            flow_layout_hospitalization_info.addView(tv);
        }
    }

    /**
     * 初始化出院小结布局
     */
    private void initSummaryLayout() {
        // Cleared first so that rebuilding does not append a second copy of the sections.
        ll_content.removeAllViews();
        String inDiagnosis = leaveHospitalSummaryBean.getInDiagnosis(); //入院诊断
        // `TextUtils.isEmpty` is true for both null and "", so a missing section is skipped
        // entirely with no empty heading. The six possible sections always keep this order.
        if (!TextUtils.isEmpty(inDiagnosis)) {
            addASummaryItemLayout("入院诊断", inDiagnosis);
        }
        String outDiagnosis =leaveHospitalSummaryBean.getOutDiagnosis();    //出院诊断
        if (!TextUtils.isEmpty(outDiagnosis)) {
            addASummaryItemLayout("出院诊断", outDiagnosis);
        }
        String results =leaveHospitalSummaryBean.getResults();    //治疗结果
        if (!TextUtils.isEmpty(results)) {
            addASummaryItemLayout("治疗结果", results);
        }
        String inSituation =leaveHospitalSummaryBean.getInSituation();    //入院情况
        if (!TextUtils.isEmpty(inSituation)) {
            addASummaryItemLayout("入院情况", inSituation);
        }
        String outSituation = leaveHospitalSummaryBean.getOutSituation();   //出院情况
        if (!TextUtils.isEmpty(outSituation)) {
            addASummaryItemLayout("出院情况", outSituation);
        }
        String outAdvice = leaveHospitalSummaryBean.getOutAdvice(); //出院医嘱
        if (!TextUtils.isEmpty(outAdvice)) {
            addASummaryItemLayout("出院医嘱", outAdvice);
        }
    }

    /**
     * 添加一个小结布局
     */
    private void addASummaryItemLayout(String title, String content) {
        // Each call appends two children to `ll_content`: a title row and a content text below it.
        FrameLayout flTitle = new FrameLayout(this);
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 24dp top margin separates each section from the one above it.
        lpTitle.topMargin = AutoSizeUtils.dp2px(this, 24);
        flTitle.setLayoutParams(lpTitle);

        View vTitle = new View(this);
        // The accent bar is 3dp wide and 14dp tall, placed 15dp from the left, so it ends at 18dp.
        // The title starts at 31dp, which leaves a 13dp gap between them. Both are centred
        // vertically in the row.
        FrameLayout.LayoutParams lpVTitle = new FrameLayout.LayoutParams(AutoSizeUtils.dp2px(this, 3), AutoSizeUtils.dp2px(this, 14));
        lpVTitle.leftMargin = AutoSizeUtils.dp2px(this, 15);
        lpVTitle.gravity = Gravity.CENTER_VERTICAL;
        vTitle.setLayoutParams(lpVTitle);

        vTitle.setBackgroundColor(0xff5aadfb);

        TextView tvTitle = new TextView(this);

        FrameLayout.LayoutParams lpTvTitle = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTvTitle.leftMargin = AutoSizeUtils.dp2px(this, 31);
        lpTvTitle.gravity = Gravity.CENTER_VERTICAL;
        tvTitle.setLayoutParams(lpTvTitle);

        tvTitle.setIncludeFontPadding(false);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 16));
        tvTitle.setTextColor(0xff131a2a);
        tvTitle.setText(title);

        flTitle.addView(vTitle);
        flTitle.addView(tvTitle);
        ll_content.addView(flTitle);

        TextView tvContent = new TextView(this);
        // The wrap-content width with 15dp left and right margins keeps long text wrapping inside
        // the page padding, aligned with the accent bar's left edge at 15dp.
        LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpContent.leftMargin = AutoSizeUtils.dp2px(this, 15);
        lpContent.topMargin = AutoSizeUtils.dp2px(this, 15);
        lpContent.rightMargin = AutoSizeUtils.dp2px(this, 15);
        tvContent.setLayoutParams(lpContent);

        tvContent.setIncludeFontPadding(false);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
        tvContent.setTextColor(0xff131a2a);
        tvContent.setText(content);

        ll_content.addView(tvContent);
    }
}
