/*
 * Lists the prescriptions of one visit, passed in as a Parcelable PrescriptionCirculationBean,
 * under a header showing the doctor, the department and the patient card. getPrescriptionList
 * fetches the visit's full list and passes it to a Callback only on success. initData uses it to
 * replace the shown rows. An item click uses it to check whether the tapped prescription's status
 * has changed, and the pay button uses it to count prescriptions with status "0". An EventBus
 * event with a matching tag reloads the list. Registration happens at the end of onCreate and is
 * paired with unregistration in onDestroy.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PrescriptionBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PrescriptionAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.PrescriptionCirculationListAdapter;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionCirculationListHolder;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrescriptionCirculationListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same key is used by launch to write the bean and by loadBundle to read it.
     */
    private static final String BUNDLE_KEY_DATA = "data";

    private PrescriptionCirculationBean prescriptionCirculationBean;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private TextView tv_doctor_name;
    private TextView tv_dept_name;
    private RecyclerView rlv_content;
    private List<PrescriptionBean> prescriptionBeanList;
    private PrescriptionCirculationListAdapter prescriptionCirculationListAdapter;
    private TextView tv_pay;

    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_default;
    private TextView tv_jiuzhen_card_no;
    private LinearLayout ll_jiuzhen_card_switch;

    public static void launch(Context context, PrescriptionCirculationBean prescriptionCirculationBean) {
        Intent intent = new Intent(context, PrescriptionCirculationListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_DATA, prescriptionCirculationBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false after finishing the activity, so that onCreate stops before touching the bean.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            prescriptionCirculationBean = (PrescriptionCirculationBean) bundle.getParcelable(BUNDLE_KEY_DATA);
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

        if (!loadBundle()) {
            return;
        }

        setContentView(R.layout.activity_prescription_circulation_list);
        
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        // Padding is added to the toolbar so that its content sits below the status bar in
        // immersive mode.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_doctor_name = findViewById(R.id.tv_doctor_name);
        tv_dept_name = findViewById(R.id.tv_dept_name);
        rlv_content = findViewById(R.id.rlv_content);
        tv_pay = findViewById(R.id.tv_pay);
        findJiuZhenCardViewByIds();

        tv_toolbar_title.setText("处方列表");
        tv_doctor_name.setText("看诊医生：" + prescriptionCirculationBean.getDoctorName());
        tv_dept_name.setText("看诊科室：" + prescriptionCirculationBean.getDeptName());
        iv_toolbar_back.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        // Switching is hidden because the card is fixed by the bean passed in.
        ll_jiuzhen_card_switch.setVisibility(View.GONE);

        prescriptionBeanList = new ArrayList<>();
        // The placeholder row shows until initData replaces the list.
        prescriptionBeanList.add(PrescriptionCirculationListAdapter.createNoDataBean());

        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false));
        prescriptionCirculationListAdapter = new PrescriptionCirculationListAdapter(context, prescriptionBeanList);
        prescriptionCirculationListAdapter.setOnItemClickListener(new PrescriptionCirculationListHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row and its id are captured before the request, because the list may change
                // before the callback runs.
                PrescriptionBean oldPrescription = prescriptionBeanList.get(position);
                String prescIdKey = oldPrescription.getPrescId();
                getPrescriptionList(prescriptionList -> {
                    PrescriptionBean newPrescription = obtainByPrescId(prescriptionList, prescIdKey);
                    if (newPrescription == null) {
                        ToastUtil.showToast("获取处方详情失败,请重试");
                    } else {
                        // Only a changed status gets a toast and an in-place replacement of the
                        // row. An unchanged status does nothing further here.
                        if (!oldPrescription.getPrescStatus().equals(newPrescription.getPrescStatus())) {
                            ToastUtil.showToast("处方状态发生了改变,请重新操作");
                            prescriptionBeanList.set(position, newPrescription);
                            prescriptionCirculationListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onView(int position) {

            }
        });
        rlv_content.setAdapter(prescriptionCirculationListAdapter);

        // The header card is taken from the bean, the same card that getPrescriptionList queries.
        loadJiuZhenCard(prescriptionCirculationBean.getJiuZhenCard());

        initData();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null or empty result leaves exactly one no-data row. Otherwise the rows are replaced
     * wholesale with the fetched list.
     */
    private void initData() {
        getPrescriptionList(prescriptionList -> {
            prescriptionBeanList.clear();
            if (prescriptionList != null && !prescriptionList.isEmpty()) {
                prescriptionBeanList.addAll(prescriptionList);
            }
            if (prescriptionBeanList.isEmpty()) {
                prescriptionBeanList.add(PrescriptionAdapter.createNoDataBean());
            }
            prescriptionCirculationListAdapter.notifyDataSetChanged();
        });
    }

    private void findJiuZhenCardViewByIds() {
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }

    private void loadJiuZhenCard(JiuZhenCard jiuZhenCard) {
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);

        // Only an isDefaultUser of exactly "1" shows the default badge.
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        } else {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }

        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());
        ll_jiuzhen_card_switch.setOnClickListener(this);
    }

    /**
     * Each call shows the loading dialog, and visitType is always "1". A failed or unsuccessful
     * response only shows a toast, so the callback runs only with data from a successful response.
     */
    private void getPrescriptionList(Callback callback) {
        JiuZhenCard jiuZhenCard = prescriptionCirculationBean.getJiuZhenCard();
        HashMap<String, String> params = new HashMap<>();
        params.put("cardNo", jiuZhenCard.getCardNo());
        params.put("cardType", jiuZhenCard.getCardType());
        params.put("patientId", jiuZhenCard.getPatientId());
        params.put("visitId", prescriptionCirculationBean.getVisitId());
        params.put("visitType", "1");
        RetrofitManager.getServices(ConsultOnlineService.class)
                .getPrescriptionList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((Disposable disposable) -> {
                    showLoadingDialog();
                })
                .doFinally(() -> {
                    hideLoadingDialog();
                })
                .subscribe(new CustomObserver<BaseResponse<List<PrescriptionBean>>>() {

                    @Override
                    public void onNext(BaseResponse<List<PrescriptionBean>> response) {
                        if (response.isSuccess()) {
                            callback.onSuccess(response.getData());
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
     * Because of observeOn, this is called on the main thread and may safely touch the views and
     * the adapter.
     */
    private interface Callback {
        void onSuccess(List<PrescriptionBean> prescriptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            
            case R.id.tv_pay:
                // The prescriptions are re-fetched so that the count reflects the server's current
                // statuses. The value named prescriptionPrice holds that count, and a toast is
                // shown only when it is zero.
                getPrescriptionList(prescriptionList -> {
                    int prescriptionPrice = obtainWait4PayCount(prescriptionList);
                    if (prescriptionPrice <= 0) {
                        ToastUtil.showToast("暂无需要缴费的处方");
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Does a linear scan and returns the first match. An empty id, an empty or null list, or no
     * match all return null, which the item click reports as a failure.
     */
    private PrescriptionBean obtainByPrescId(List<PrescriptionBean> prescriptionBeanList, String prescId) {
        if (TextUtils.isEmpty(prescId)) {
            return null;
        }
        if (prescriptionBeanList == null || prescriptionBeanList.isEmpty()) {
            return null;
        }
        for (PrescriptionBean prescriptionBean : prescriptionBeanList) {
            if (prescId.equals(prescriptionBean.getPrescId())) {
                return prescriptionBean;
            }
        }
        return null;
    }

    /**
     * Example: statuses "0", "1", "0" give 2. A null or empty list gives 0.
     */
    private int obtainWait4PayCount(List<PrescriptionBean> prescriptionBeanList) {
        if (prescriptionBeanList == null || prescriptionBeanList.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (PrescriptionBean prescriptionBean : prescriptionBeanList) {
            if ("0".equals(prescriptionBean.getPrescStatus())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The handler runs on the main thread. Only the tag that names this screen triggers a reload,
     * and any other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        if ("REFRESH_PRESCRIPTION_CIRCULATION_LIST_ACTIVITY".equals(eventBusValue.getTag())) {
            initData();
        }
    }
}
