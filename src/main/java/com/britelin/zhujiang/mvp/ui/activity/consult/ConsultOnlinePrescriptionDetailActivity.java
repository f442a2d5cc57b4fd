/*
 * Shows one online-consultation prescription for a visit. launch passes the visit id as an intent
 * extra. onCreate reads it through loadBundle and stops early if it is empty; otherwise it sets up
 * the layout and status bar and binds the views. Binding the views starts the request, which sends
 * the default card's identity together with the visit id. From the returned list it picks the
 * entry whose visit id matches, and initData then fills the screen from that entry and the default
 * card. The visitId and prescriptionBean fields carry state between these steps.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PrescriptionBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class ConsultOnlinePrescriptionDetailActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private ImageView iv_jiuzhen_person_head_pic;
    private TextView tv_jiuzhen_person_card_no, tv_jiuzhen_person_name, tv_jiuzhen_person_birthday,
            tv_treat_opinion, tv_diagnosis, tv_date;
    private ImageView iv_doctor_pic;
    private TextView tv_doctor_name, tv_doctor_job, tv_doctor_department;
    /**
     * Set only by loadBundle; used both as a request parameter and as the key that selects the
     * matching prescription from the response.
     */
    private String visitId;
    /**
     * Stays null until a response holds a matching visit; initData reads it without a null check,
     * so it must only run after this is set.
     */
    private PrescriptionBean prescriptionBean;

    /**
     * The "visit_id" key must stay identical to the one loadBundle reads, or every launch ends in
     * the empty-id toast and finish.
     */
    public static void launch(Context context, String visitId) {
        Intent intent = new Intent(context, ConsultOnlinePrescriptionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("visit_id", visitId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //初始化数据
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            visitId = bundle.getString("visit_id");
        }
        // One check covers three cases: no extras, no key, and an empty string. Each case shows a
        // toast, finishes, and returns false.
        if (TextUtils.isEmpty(visitId)) {
            ToastUtil.showToast("visitId为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips setContentView and view binding, so no request is sent for an
        // activity that is already finishing.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_prescription_detail);
        getWindow().setBackgroundDrawable(null);
        //状态栏透明
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));

        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so light status-bar mode is applied again each time the user comes
        // back to this screen.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_jiuzhen_person_card_no = findViewById(R.id.tv_jiuzhen_person_card_no);
        iv_jiuzhen_person_head_pic = findViewById(R.id.iv_jiuzhen_person_head_pic);
        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_person_birthday = findViewById(R.id.tv_jiuzhen_person_birthday);
        tv_treat_opinion = findViewById(R.id.tv_treat_opinion);
        tv_diagnosis = findViewById(R.id.tv_diagnosis);
        tv_date = findViewById(R.id.tv_date);
        iv_doctor_pic = findViewById(R.id.iv_doctor_pic);
        tv_doctor_name = findViewById(R.id.tv_doctor_name);
        tv_doctor_job = findViewById(R.id.tv_doctor_job);
        tv_doctor_department = findViewById(R.id.tv_doctor_department);
        tv_toolbar_title.setText("处方详情");
        // The fetch starts only after every view field is assigned, because the response callback
        // writes straight into them.
        getPrescriptionDetail();
        iv_toolbar_back.setOnClickListener(v -> finish());
    }

    //处方详情
    private void getPrescriptionDetail() {
        // The default card is read again in initData rather than kept, so both reads must see the
        // same stored card.
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        HashMap<String, String> map = new HashMap<>();
        map.put("cardNo", jiuZhenCard.getCardNo());
        map.put("cardType", jiuZhenCard.getCardType());
        map.put("patientId", jiuZhenCard.getPatientId());
        map.put("visitId", visitId);
        // visitType is always sent as the fixed value "2"; only the visit id varies per screen.
        map.put("visitType", "2");
        RetrofitManager.getServices(ConsultOnlineService.class)
                .getPrescriptionList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(() -> hideLoadingDialog())
                .subscribe(new CustomObserver<BaseResponse<List<PrescriptionBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PrescriptionBean>> response) {
                        if (response.isSuccess()) {
                            // The response is a list, so the entry for this visit is picked by id.
                            // If none matches, the result is null and the toast below is shown
                            // instead of filling the views.
                            prescriptionBean = getPrescriptionById(response.getData(), visitId);
                            if (prescriptionBean == null) {
                                ToastUtil.showToast("获取处方详情失败,请重试");
                            } else {
                                initData();
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors only show the exception message; the views
                        // keep their empty layout values.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    private void initData() {
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        //基本信息
        tv_jiuzhen_person_card_no.setText(jiuZhenCard.getCardNo());
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_person_head_pic, jiuZhenCard);
        tv_jiuzhen_person_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_person_birthday.setText(jiuZhenCard.getBirthDay());
        tv_diagnosis.setText(prescriptionBean.getDiagnosis());
        tv_date.setText(prescriptionBean.getCreateTime());

        // The treatment opinion and all drug items go into a single text view, built up in this
        // one buffer.
        StringBuilder sb = new StringBuilder();
        if (prescriptionBean.getTreatOpinion() != null) {
            sb.append(prescriptionBean.getTreatOpinion());
        }
        // Covers both a null opinion and an empty one; either case becomes the placeholder text
        // before any items are appended.
        if (TextUtils.isEmpty(sb)) {
            sb.append("无建议");
        }
        //处方药品Item
        List<PrescriptionBean.Item> itemList = prescriptionBean.getItemList();
        if (itemList != null && !itemList.isEmpty()) {
            for (PrescriptionBean.Item item : itemList) {
                sb.append("\n\n");
                sb.append(item.getItemName());
                sb.append("　　");
                sb.append(item.getItemSpec());
                sb.append("　　");
                sb.append(item.getPackageQuantity());
                sb.append("\n");
                sb.append(item.getItemUseMemo());
            }
        }
        tv_treat_opinion.setText(sb.toString());
        //开方医生信息
        GlideUtil.loadImageWithDefaultResource(context, null, iv_doctor_pic, R.mipmap.yisheng_moren);
        tv_doctor_name.setText(prescriptionBean.getDoctorName());
        // The job field is cleared on purpose, since the prescription supplies no value for it.
        tv_doctor_job.setText("");
        tv_doctor_department.setText(prescriptionBean.getDeptName());

    }

    /**
     * Returns the first bean whose visit id equals the given one. It returns null for an empty id,
     * a null or empty list, or no match.
     */
    private PrescriptionBean getPrescriptionById(List<PrescriptionBean> list, String visitId) {
        if (TextUtils.isEmpty(visitId)) {
            return null;
        }
        if (list != null && !list.isEmpty()) {
            for (PrescriptionBean bean : list) {
                if (visitId.equals(bean.getVisitId())) {
                    return bean;
                }
            }
        }
        return null;
    }
}
