/*
 * Shows a card holder's header and the details of one inpatient stay, and opens related screens
 * from it. Both launch methods put the card under "jiuzhen_card", and the second also puts a stay
 * under "data". onCreate reads these through loadBundle and then calls findViewByIds, which wires
 * every click handler and then either renders the stay it was handed or asks the server for the
 * card's stay list and renders the first record with status "1". The hospitalizationBean and
 * jiuZhenCard fields are the state shared by the handlers, initHospitalizationInfo and the network
 * callbacks. Choosing another card via onActivityResult replaces jiuZhenCard and repeats the
 * lookup.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospitalization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.HospitalizationBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsStepOneActivity;
import com.britelin.zhujiang.mvp.ui.activity.inspect.InspectCheckActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HospitalizationService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Shows one inpatient stay of a visit card: the stay handed in as the "data" extra, or else the
 * card's current stay (status "1") fetched from the network.
 */
public class HospitalizationDetailActivity extends BaseActivity {

    /**
     * Stay being shown. It is set from the "data" extra or from a lookup that found a status "1"
     * record, and stays null when neither has happened.
     */
    private HospitalizationBean hospitalizationBean;

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private View v_toolbar_line;
    private TextView tv_jiuzhen_person_name;
    private TextView tv_jiuzhen_person_sex;
    private TextView tv_jiuzhen_person_age;
    private LinearLayout ll_hospitalization_data;
    private LinearLayout ll_hospitalization_info;
    private FrameLayout fl_hospitalization_list;
    private FrameLayout fl_view_report;
    private FrameLayout fl_leave_hospital_with_medicine;
    private FrameLayout fl_leave_hospital_summary;
    private TextView tv_copy_of_medical_records;
    private LinearLayout ll_inspect_check;
    private LinearLayout ll_discharge_report;
    private LinearLayout ll_no_data;

    /**
     * Card whose holder and stays are shown: the "jiuzhen_card" extra, else SPUtil's default card,
     * later replaced by the card picked in the switch screen. loadJiuZhenCard and
     * getHospitalizationList dereference it, so it must be set before findViewByIds runs.
     */
    private JiuZhenCard jiuZhenCard;
    /**
     * Request code passed to ChangeJiuZhenPersonActivity.launch and matched in onActivityResult to
     * pick up the chosen card.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;
    private RelativeLayout rl_medical_card;
    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_default;
    private TextView tv_jiuzhen_card_no;
    private LinearLayout ll_jiuzhen_card_switch;

    /**
     * Opens the screen for a card with no stay attached, so onCreate goes on to the network lookup
     * of the card's current stay.
     */
    public static void launch(Context context, JiuZhenCard card) {
        Intent intent = new Intent(context, HospitalizationDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("jiuzhen_card", card);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens one stay of the card (a row of the history list), shown as it is handed in.
     */
    public static void launch(Context context, JiuZhenCard card, HospitalizationBean stay) {
        Intent intent = new Intent(context, HospitalizationDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("jiuzhen_card", card);
        bundle.putParcelable("data", stay);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Fills hospitalizationBean and jiuZhenCard from the extras, falling back to the default card
     * when no extras or no card came in. It returns true on every path, so onCreate always
     * continues.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hospitalizationBean = bundle.getParcelable("data");
            jiuZhenCard = bundle.getParcelable("jiuzhen_card");
        }
        if (jiuZhenCard == null) {
            jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) return;
        setContentView(R.layout.activity_hospitalization_detail);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        // Must run after setContentView, because it looks up views of that layout and also starts
        // the data load.
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Light status-bar mode is applied on every resume, so it is set again each time the
        // screen returns to the foreground.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {

        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        v_toolbar_line = findViewById(R.id.v_toolbar_line);

        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_person_sex = findViewById(R.id.tv_jiuzhen_person_sex);
        tv_jiuzhen_person_age = findViewById(R.id.tv_jiuzhen_person_age);
        ll_hospitalization_data = findViewById(R.id.ll_hospitalization_data);
        ll_hospitalization_info = findViewById(R.id.ll_hospitalization_info);
        fl_hospitalization_list = findViewById(R.id.fl_hospitalization_list);
        fl_view_report = findViewById(R.id.fl_view_report);
        fl_leave_hospital_with_medicine = findViewById(R.id.fl_leave_hospital_with_medicine);
        fl_leave_hospital_summary = findViewById(R.id.fl_leave_hospital_summary);
        tv_copy_of_medical_records = findViewById(R.id.tv_copy_of_medical_records);
        ll_inspect_check = findViewById(R.id.ll_inspect_check);
        ll_discharge_report = findViewById(R.id.ll_discharge_report);
        ll_no_data = findViewById(R.id.ll_no_data);

        // When ApiUtils.isZhuJiang() is true, the copy-of-records, discharge-report and inspection
        // entries are hidden. Otherwise all three are set visible explicitly, whatever the
        // layout's default.
        if (ApiUtils.isZhuJiang()) {
            tv_copy_of_medical_records.setVisibility(View.GONE);
            ll_discharge_report.setVisibility(View.GONE);
            ll_inspect_check.setVisibility(View.GONE);
        } else {
            tv_copy_of_medical_records.setVisibility(View.VISIBLE);
            ll_discharge_report.setVisibility(View.VISIBLE);
            ll_inspect_check.setVisibility(View.VISIBLE);
        }

        // The card views must be found before loadJiuZhenCard fills them from jiuZhenCard.
        findJiuZhenCardViewByIds();
        loadJiuZhenCard();

        tv_toolbar_title.setText("住院详情");
        v_toolbar_line.setVisibility(View.VISIBLE);

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        fl_hospitalization_list.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Passes the current stay field, which is still null if no stay was handed in and
                // no lookup has found one.
                HospitalizationListActivity.launch(context, hospitalizationBean);
            }
        });

        fl_view_report.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Opens the report screen for this card with the fixed arguments "2", null and 0.
                // This does not depend on the stay shown.
                InspectCheckActivity.launch(context, jiuZhenCard, "2", null, 0);
            }
        });

        fl_leave_hospital_with_medicine.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // A stay with status "1" is not yet discharged, so only a toast saying so appears.
                // Every other status, "4" included, opens the discharge-medicine screen with the
                // stay.
                if ("1".equals(hospitalizationBean.getStatus())) {
                    ToastUtil.showToast("您还未出院");
                } else if ("4".equals(hospitalizationBean.getStatus())) {
                    LeaveHospitalWithMedicineActivity.launch(context, hospitalizationBean);
                } else {
                    LeaveHospitalWithMedicineActivity.launch(context, hospitalizationBean);
                }
            }
        });

        fl_leave_hospital_summary.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Same status rule as the discharge-medicine entry: "1" gives the not-discharged
                // toast, and any other status opens the summary screen.
                if ("1".equals(hospitalizationBean.getStatus())) {
                    ToastUtil.showToast("您还未出院");
                } else if ("4".equals(hospitalizationBean.getStatus())) {
                    LeaveHospitalSummaryActivity.launch(context, hospitalizationBean);
                } else {
                    LeaveHospitalSummaryActivity.launch(context, hospitalizationBean);
                }
            }
        });

        tv_copy_of_medical_records.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Reads the card from the stay itself. This works because setJiuZhenCard is called
                // on the stay before it is displayed. It also passes the stay's reasons and the
                // HOSPITALIZATION type.
                CopyOfMedicalRecordsStepOneActivity.launch(context, hospitalizationBean.getJiuZhenCard(), CopyOfMedicalRecordsStepOneActivity.Type.HOSPITALIZATION, hospitalizationBean.getReasons());
            }
        });

        // A stay handed in ("data") is shown as it is; without one, the card's current stay is looked up.
        if (hospitalizationBean != null) {
            // Attaches the displayed card to the stay so screens reading getJiuZhenCard get it.
            // The early return skips the network lookup entirely.
            hospitalizationBean.setJiuZhenCard(jiuZhenCard);
            ll_no_data.setVisibility(View.GONE);
            ll_hospitalization_data.setVisibility(View.VISIBLE);
            initHospitalizationInfo();
            return;
        }
        showLoadingDialog();
        // The callback runs on the main thread, so views are changed directly. When no status "1"
        // record exists, the toast says the holder is not currently hospitalized and the data
        // section is not shown.
        getHospitalizationList(true, new Callback1() {
            @Override
            public void onSucceed(List<HospitalizationBean> data) {
                hideLoadingDialog();
                HospitalizationBean bean = obtainLastedHospitalizationBeanWhich(data);
                if (bean == null) {
                    ToastUtil.showToast("当前未住院");
                } else {
                    hospitalizationBean = bean;
                    hospitalizationBean.setJiuZhenCard(jiuZhenCard);
                    ll_no_data.setVisibility(View.GONE);
                    ll_hospitalization_data.setVisibility(View.VISIBLE);
                    initHospitalizationInfo();
                }
            }

            @Override
            public void onFailed() {
                // The observer has already toasted the error, so only the dialog is dismissed
                // here.
                hideLoadingDialog();
            }
        });
    }

    private void findJiuZhenCardViewByIds() {
        rl_medical_card = findViewById(R.id.rl_medical_card);
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }

    /**
     * Binds jiuZhenCard to the card header and the holder lines. It is called from findViewByIds
     * and again after a card switch, setting the switch listener anew each time; that listener
     * reads the field at click time.
     */
    private void loadJiuZhenCard() {
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
        // The default badge shows only when isDefaultUser is "1". Any other value, null included,
        // hides it.
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        } else {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());
        ll_jiuzhen_card_switch.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                ChangeJiuZhenPersonActivity.launch(context, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
            }
        });
        initJiuZhenPersonInfo();
    }

    private void initJiuZhenPersonInfo() {
        // The label "就诊人：" is four characters. For a two-character name the text has length 6, so
        // indices 0–4 get the grey color1 and 4–6 the dark color2.
        String str = "就诊人：" + jiuZhenCard.getName();
        int color1 = 0xFF949FB4;
        int color2 = 0xFF3F4551;
        tv_jiuzhen_person_name.setText(SpannableStringUtil.getInstance(str).color(color1, 0, 4).color(color2, 4, str.length()).get());

        // Sex code "2" shows female. Any other code, null included, falls back to male.
        String sex = "男";
        if ("2".equals(jiuZhenCard.getSex())) {
            sex = "女";
        }
        // The label "性别：" is three characters, hence the split at index 3. The same holds for
        // "年龄：" below.
        String _sex_str = "性别：" + sex;
        tv_jiuzhen_person_sex.setText(SpannableStringUtil.getInstance(_sex_str).color(color1, 0, 3).color(color2, 3, _sex_str.length()).get());

        String idNo = jiuZhenCard.getIdNo();
        String age = "年龄：";
        // Age is appended only for an ID number that IDCardCheckUtils accepts. Otherwise the line
        // shows only the label, and the spans 0–3 and 3–3 still fit its length of 3.
        if (IDCardCheckUtils.isValidatedAllIdCard(idNo)) {
            age += IDCardCheckUtils.getIDCardAge(idNo);
        }
        tv_jiuzhen_person_age.setText(SpannableStringUtil.getInstance(age).color(color1, 0, 3).color(color2, 3, age.length()).get());
    }

    private void initHospitalizationInfo() {
        // Rows are rebuilt from scratch. Clearing first keeps a later call, after a card switch,
        // from adding seven more rows under the old ones.
        ll_hospitalization_info.removeAllViews();
        // Seven rows, one per switch case 0–6. Each is a horizontal pair of a grey label and a
        // dark value, both 14sp converted to pixels, with 10dp of top and bottom padding.
        for (int i = 0; i < 7; i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int y = AutoSizeUtils.dp2px(context, 10);
            linearLayout.setPadding(0, y, 0, y);

            TextView tv_hint = new TextView(this);
            tv_hint.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_hint.setIncludeFontPadding(false);
            tv_hint.setTextColor(0xFF949FB4);
            tv_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));

            TextView tv_content = new TextView(this);
            tv_content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_content.setIncludeFontPadding(false);
            tv_content.setTextColor(0xFF3F4551);
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));

            switch (i) {
                case 0:
                    tv_hint.setText("入院科室：");
                    tv_content.setText(hospitalizationBean.getDeptName());
                    break;
                case 1:
                    tv_hint.setText("入院时间：");
                    tv_content.setText(hospitalizationBean.getInDate());
                    break;
                case 2:
                    tv_hint.setText("入院天数：");
                    tv_content.setText(hospitalizationBean.getInday() + "天");
                    break;
                case 3:
                    tv_hint.setText("入院次数：");
                    tv_content.setText(hospitalizationBean.getInpatientNo() + "次");
                    break;
                case 4:
                    tv_hint.setText("预交押金：");
                    // Amounts are prefixed with the ¥ sign, so a deposit of 500 renders as ¥500.
                    tv_content.setText("\u00a5" + hospitalizationBean.getDeposit());
                    break;
                case 5:
                    tv_hint.setText("总\u2000费\u2000用：");
                    tv_content.setText("\u00a5" + hospitalizationBean.getTotalAmount());
                    break;
                case 6:
                    tv_hint.setText("待结账费用：");
                    // Only the unsettled amount is drawn in red, overriding the dark color set
                    // above.
                    tv_content.setTextColor(0xFFF82E24);
                    tv_content.setText("\u00a5" + hospitalizationBean.getUnsettleCosts());
                    break;
            }

            linearLayout.addView(tv_hint);
            linearLayout.addView(tv_content);
            ll_hospitalization_info.addView(linearLayout);
        }
    }

    /**
     * Result hook for getHospitalizationList. onSucceed receives the list from a successful
     * response as it is, which may be null or empty. onFailed follows an unsuccessful response or
     * a transport error, after its message has been toasted.
     */
    private interface Callback1 {
        void onSucceed(List<HospitalizationBean> data);
        void onFailed();
    }
    /**
     * Requests the stay list for jiuZhenCard's number and type, with BeginDate and EndDate sent as
     * empty strings. The call runs on an io thread and its results are delivered on the main
     * thread.
     */
    private void getHospitalizationList(boolean isShowLoading, final Callback1 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("BeginDate", "");
        map.put("EndDate", "");
        map.put("CardNo", jiuZhenCard.getCardNo());
        map.put("CardType", jiuZhenCard.getCardType());
        RetrofitManager.getServices(HospitalizationService.class)
                .getHospitalizationList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // isShowLoading only decides whether the dialog opens on subscribe. doFinally
                    // hides it whatever the outcome, in addition to the callbacks' own
                    // hideLoadingDialog calls.
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<HospitalizationBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<HospitalizationBean>> response) {
                        // A response whose isSuccess is false still arrives in onNext. Its message
                        // is toasted and the caller gets onFailed, so onSucceed never sees data
                        // from an unsuccessful response.
                        if (response.isSuccess()) {
                            callback.onSucceed(response.getData());
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        callback.onFailed();
                    }
                });
    }

    // Returns the first record whose status is "1" (not yet discharged).
    private HospitalizationBean obtainLastedHospitalizationBeanWhich(List<HospitalizationBean> data) {
        // Null and empty lists both yield null, and null entries are skipped. For statuses "4",
        // "1", "1" the second record is returned, since list order is kept and the first match
        // wins.
        if (data == null || data.isEmpty()) {
            return null;
        }
        for (HospitalizationBean bean : data) {
            if (bean != null) {
                if ("1".equals(bean.getStatus())) {
                    return bean;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the card-switch request is handled. A missing intent, missing
        // extras, or a "result" that is not a JiuZhenCard leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Object obj = bundle.getParcelable("result");
                if (obj instanceof JiuZhenCard) {
                    jiuZhenCard = (JiuZhenCard) obj;
                    loadJiuZhenCard();
                    // The shown stay is hidden and the no-data view revealed before the new
                    // lookup. If the new card has no status "1" stay, the screen stays on no-data.
                    ll_hospitalization_data.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);

                    // Same lookup as in findViewByIds, except the dialog is opened only by
                    // doOnSubscribe, because isShowLoading is true.
                    getHospitalizationList(true, new Callback1() {
                        @Override
                        public void onSucceed(List<HospitalizationBean> data) {
                            hideLoadingDialog();
                            HospitalizationBean bean = obtainLastedHospitalizationBeanWhich(data);
                            if (bean == null) {
                                ToastUtil.showToast("当前未住院");
                            } else {
                                hospitalizationBean = bean;
                                hospitalizationBean.setJiuZhenCard(jiuZhenCard);
                                ll_no_data.setVisibility(View.GONE);
                                ll_hospitalization_data.setVisibility(View.VISIBLE);
                                initHospitalizationInfo();
                            }
                        }

                        @Override
                        public void onFailed() {
                            hideLoadingDialog();
                        }
                    });
                }
            }
        }
    }
}
