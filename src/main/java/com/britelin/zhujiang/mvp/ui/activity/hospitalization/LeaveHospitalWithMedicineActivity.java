/*
 * Shows the discharge-medication screen for one hospital stay. It takes a HospitalizationBean
 * passed in through the launching Intent and fills the patient header straight from it. It then
 * requests the discharge medication details from HospitalizationService. When a successful
 * response arrives, it builds the stay summary and the per-medicine rows in code. The stay summary
 * mixes fields from the passed bean and the response. The medicine rows come only from the
 * response.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospitalization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.HospitalizationBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LeaveHospitalWithMedicineBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HospitalizationService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Depends on hospitalizationBean being non-null before any view setup, which onCreate enforces by
 * returning early when loadBundle fails.
 */
public class LeaveHospitalWithMedicineActivity extends BaseActivity {
    /**
     * Read from the Intent under the key "data" and used both for the request parameters and for
     * several displayed fields.
     */
    private HospitalizationBean hospitalizationBean;
    /**
     * Stays null until a successful response with non-null data arrives; the summary and medicine
     * builders read it, so they are only called after it is set.
     */
    private LeaveHospitalWithMedicineBean leaveHospitalWithMedicineBean;

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private View v_toolbar_line;
    private TextView tv_jiuzhen_person_name;
    private TextView tv_jiuzhen_person_sex;
    private TextView tv_jiuzhen_person_age;
    private FlowLayout flow_layout_hospitalization_info;
    private LinearLayout ll_medicine;

    /**
     * Entry point that wraps the bean as a Parcelable under the same "data" key that loadBundle
     * reads back.
     */
    public static void launch(Context context, HospitalizationBean hospitalizationBean) {
        Intent intent = new Intent(context, LeaveHospitalWithMedicineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", hospitalizationBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false and finishes the activity when there are no extras or the "data" entry is
     * absent, showing a toast first.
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
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before setContentView, so on a missing bean no views are bound and no request is
        // sent.
        if (!loadBundle()) return;
        setContentView(R.layout.activity_leave_hospital_with_medicine);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        // Pads the toolbar container so its content is not drawn under the status bar in the
        // full-screen mode set on the line above.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        findViewByIds();

        initJiuZhenPersonInfo();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume rather than once in onCreate, so the light status bar mode is
        // set again each time the screen comes back into view.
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
        ll_medicine = findViewById(R.id.ll_medicine);

        tv_toolbar_title.setText("出院带药");
        v_toolbar_line.setVisibility(View.VISIBLE);

        // Closes this screen only; no state is saved or returned to the caller.
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends card number, card type and inpatient number as the request map. The loading dialog is
     * shown on subscribe and hidden in doFinally, so it is dismissed on success and on error
     * alike.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("CardNo", hospitalizationBean.getCardNo());
        map.put("CardType", hospitalizationBean.getCardType());
        map.put("InpatientNo", hospitalizationBean.getInpatientNo());
        RetrofitManager.getServices(HospitalizationService.class)
                .leaveHospitalWithMedicine(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<LeaveHospitalWithMedicineBean>>() {
                    @Override
                    public void onNext(BaseResponse<LeaveHospitalWithMedicineBean> response) {
                        // A failed business result only shows the server message and leaves both
                        // the summary and the medicine list empty.
                        if (response.isSuccess()) {
                            LeaveHospitalWithMedicineBean bean = response.getData();
                            // A successful response with null data does nothing at all, with no
                            // toast and no views built.
                            if (bean != null) {
                                leaveHospitalWithMedicineBean = bean;
                                initHospitalizationInfo();
                                initMedicineList();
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
     * Uses only the passed bean, so it runs before the request. Each label is colored separately
     * from its value by character index. For example "就诊人：" is four characters, so range 0 to 4 is
     * the label and 4 to the end is the name.
     */
    private void initJiuZhenPersonInfo() {
        JiuZhenCard jiuZhenCard = hospitalizationBean.getJiuZhenCard();

        String name = "就诊人：" + jiuZhenCard.getName();
        tv_jiuzhen_person_name.setText(SpannableStringUtil.getInstance(name)
                .color(0xff949fb4, 0, 4)
                .color(0xff3f4551, 4, name.length())
                .get());
        // Only the string "2" maps to the female text; any other value, including null, shows the
        // male text.
        String sex = "2".equals(jiuZhenCard.getSex()) ? "女" : "男";
        sex = "性别：" + sex;
        tv_jiuzhen_person_sex.setText(SpannableStringUtil.getInstance(sex)
                .color(0xff949fb4, 0, 3)
                .color(0xff3f4551, 3, sex.length())
                .get());
        String idNo = jiuZhenCard.getIdNo();
        String ages = "年龄：";
        // The age is appended only when the ID number passes validation; otherwise the line shows
        // just the three-character label.
        if (IDCardCheckUtils.isValidatedAllIdCard(idNo)) {
            ages += IDCardCheckUtils.getIDCardAge(idNo);
        }
        tv_jiuzhen_person_age.setText(SpannableStringUtil.getInstance(ages)
                .color(0xff949fb4, 0, 3)
                .color(0xff3f4551, 3, ages.length())
                .get());
    }

    /**
     * Builds seven fixed label/value entries into the flow layout. Entries 0 to 2 and 6 come from
     * the passed bean, while entries 3 to 5 (admission date, days, discharge date) come from the
     * response. That is why this must run after leaveHospitalWithMedicineBean is assigned.
     */
    private void initHospitalizationInfo() {
        flow_layout_hospitalization_info.setMargins(AutoSizeUtils.dp2px(this, 10), AutoSizeUtils.dp2px(this, 17));
        // Clears earlier children so a repeated call does not append a second set of seven
        // entries.
        flow_layout_hospitalization_info.removeAllViews();
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(this);
            tv.setIncludeFontPadding(false);
            tv.setTextColor(0xff3f4551);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            switch (i) {
                case 0:
                    String department = "就诊科室：" + hospitalizationBean.getDeptName();
                    SpannableStringUtil s = SpannableStringUtil.getInstance(department);
                    // Colors the label by matching the prefix text rather than by index, so the
                    // value part keeps the default text color set above.
                    tv.setText(s.color(0xff949fb4, "就诊科室：").get());
                    break;
                case 1:
                    String doctorName = "就诊医生：" + hospitalizationBean.getDoctorName();
                    SpannableStringUtil s1 = SpannableStringUtil.getInstance(doctorName);
                    tv.setText(s1.color(0xff949fb4, "就诊医生：").get());
                    break;
                case 2:
                    String bedNo = "病  床  号：" + hospitalizationBean.getBedNo();
                    SpannableStringUtil s2 = SpannableStringUtil.getInstance(bedNo);
                    tv.setText(s2.color(0xff949fb4, "病  床  号：").get());
                    break;
                case 3:
                    String inDate = "入院日期：" + leaveHospitalWithMedicineBean.getInDate();
                    SpannableStringUtil s3 = SpannableStringUtil.getInstance(inDate);
                    tv.setText(s3.color(0xff949fb4, "入院日期：").get());
                    break;
                case 4:
                    String inDays = "住院天数：" + leaveHospitalWithMedicineBean.getInDays() + "天";
                    SpannableStringUtil s4 = SpannableStringUtil.getInstance(inDays);
                    tv.setText(s4.color(0xff949fb4, "住院天数：").get());
                    break;
                case 5:
                    String outDate = "出院日期：" + leaveHospitalWithMedicineBean.getOutDate();
                    SpannableStringUtil s5 = SpannableStringUtil.getInstance(outDate);
                    tv.setText(s5.color(0xff949fb4, "出院日期：").get());
                    break;
                case 6:
                    String reason = "诊断结果：" + hospitalizationBean.getReasons();
                    SpannableStringUtil s6 = SpannableStringUtil.getInstance(reason);
                    tv.setText(s6.color(0xff949fb4, "诊断结果：").get());
                    break;
            }
            // A minimum width of 160dp is applied to every entry, so the flow layout wraps entries
            // according to that width plus the 10dp and 17dp spacing set earlier.
            tv.setMinWidth(AutoSizeUtils.dp2px(this, 160));
            flow_layout_hospitalization_info.addView(tv);
        }
    }

    /**
     * Rebuilds the medicine section from the response's item list, clearing old rows first. A null
     * or empty list leaves the section empty. Each medicine yields six FrameLayout rows added
     * straight into ll_medicine, so a list of 3 medicines produces 18 rows.
     */
    private void initMedicineList() {
        List<LeaveHospitalWithMedicineBean.Medicine> itemList = leaveHospitalWithMedicineBean.getItemList();
        ll_medicine.removeAllViews();
        if (itemList != null && !itemList.isEmpty()) {
            int l = itemList.size();
            for (int i = 0; i < l; i++) {
                LeaveHospitalWithMedicineBean.Medicine medicine = itemList.get(i);
                // one row per field of the medicine
                for (int j = 0; j < 6; j++) {
                    FrameLayout fl = new FrameLayout(this);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row spans the container
                    // width and is as tall as its text.
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    // The first row of each medicine gets a larger top gap to separate groups.
                    // That gap is 18dp for the first medicine and 30dp for later ones, while the
                    // remaining five rows of a medicine get 14dp.
                    if (j == 0) {
                        if (i == 0) {
                            layoutParams2.topMargin = AutoSizeUtils.dp2px(this, 18);
                        } else {
                            layoutParams2.topMargin = AutoSizeUtils.dp2px(this, 30);
                        }
                    } else {
                        layoutParams2.topMargin = AutoSizeUtils.dp2px(this, 14);
                    }
                    fl.setLayoutParams(layoutParams2);

                    TextView tvHint = new TextView(this);
                    // Label and value share one FrameLayout, so they overlap unless offset; the
                    // label sits 15dp from the left edge.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                    layoutParams.leftMargin = AutoSizeUtils.dp2px(this, 15);
                    tvHint.setLayoutParams(layoutParams);
                    tvHint.setIncludeFontPadding(false);
                    tvHint.setTextColor(0xff949fb4);
                    tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
                    TextView tvName = new TextView(this);
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(-2, -2);
                    // The value starts 87dp from the left, which places every value in one column
                    // to the right of the labels. The 15dp right margin keeps long text from
                    // running to the edge.
                    layoutParams1.leftMargin = AutoSizeUtils.dp2px(this, 87);
                    layoutParams1.rightMargin = AutoSizeUtils.dp2px(this, 15);
                    tvName.setLayoutParams(layoutParams1);
                    tvName.setIncludeFontPadding(false);
                    tvName.setTextColor(0xff3f4551);
                    tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
                    switch (j) {
                        case 0:
                            tvHint.setText("药物名称：");
                            tvName.setText(medicine.getItemName());
                            break;
                        case 1:
                            tvHint.setText("剂　　量：");
                            // package count derived from total price divided by unit price
                            double totalPrice = StringUtil.toDouble(medicine.getItemTotalPrice());
                            double unitPrice = StringUtil.toDouble(medicine.getItemPrice());
                            // When the unit price is non-zero, the count is the total divided by
                            // the unit price, truncated toward zero with scale 0. For example,
                            // total 25.5 and unit 10 give 2.
                            int packageCount = unitPrice == 0 ? (int) (totalPrice / unitPrice)
                                    : BigDecimal.valueOf(totalPrice).divide(BigDecimal.valueOf(unitPrice), 0, RoundingMode.DOWN).intValue();
                            // Shows the derived count, the package unit and the spec joined by
                            // "*", for example 2, the unit text, "*", then the spec string.
                            tvName.setText(packageCount + medicine.getPackageUnit() + "*" + medicine.getItemSpec());
                            break;
                        case 2:
                            tvHint.setText("用　　法：");
                            tvName.setText(medicine.getItemUseMemo());
                            break;
                        case 3:
                            tvHint.setText("频　　次：");
                            tvName.setText(medicine.getItemFrequency());
                            break;
                        case 4:
                            tvHint.setText("开具数量：");
                            // Shows the prescribed quantity as returned, followed by the package
                            // unit; unlike the dosage row, no count is computed here.
                            tvName.setText(medicine.getPackageQuantity() + medicine.getPackageUnit());
                            break;
                        case 5:
                            tvHint.setText("注意事项：");
                            // Advice text is shown as returned; if it is null, setText receives
                            // null and the value column stays blank.
                            tvName.setText(medicine.getItemAdvice());
                            break;
                    }
                    fl.addView(tvHint);
                    fl.addView(tvName);
                    ll_medicine.addView(fl);
                }

            }
        }
    }
}
