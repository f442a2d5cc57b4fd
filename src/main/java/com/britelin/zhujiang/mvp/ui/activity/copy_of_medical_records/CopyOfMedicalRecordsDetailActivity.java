/*
 * Shows the details of one medical-record copy request. onCreate checks the card and id extras and
 * closes the screen if either is missing. It then fetches the self-pickup address from the config
 * service. Only when that address is non-empty does it request the copy records for the card, pick
 * the entry whose id matches, and hand that entry and the address to ADViewHandler, which builds
 * the views inside ll_content. Both requests run on the io scheduler, deliver results on the main
 * thread, and report failures as toasts.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsRecordBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.handler.ADViewHandler;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.CopyOfMedicalRecordsService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class CopyOfMedicalRecordsDetailActivity extends BaseActivity {
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private NestedScrollView nested_scroll_view;
    private LinearLayout ll_content;

    /**
     * Set by loadBundle from the launch extras; onCreate stops before any view or request when
     * either is missing, so later methods use them without null checks.
     */
    private JiuZhenCard jiuZhenCard;
    private String id;

    /**
     * Created in findViewByIds around ll_content; it receives the matched record and pickup
     * address and adds the views for them.
     */
    private ADViewHandler adViewHandler;


    /**
     * 入口
     *
     * @param context      context
     * @param jiuZhenCard  就诊卡
     * @param id 复印id
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, String id) {
        // The keys "jiuzhen_card" and "id" must match the ones loadBundle reads; a null card or
        // empty id makes the started screen close itself.
        Intent intent = new Intent(context, CopyOfMedicalRecordsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("jiuzhen_card", jiuZhenCard);
        bundle.putString("id", id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 加载Bundle
     *
     * @return 是否成功
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jiuZhenCard = bundle.getParcelable("jiuzhen_card");
            id = bundle.getString("id");
        }

        // TextUtils.isEmpty treats null and zero-length ids alike; finish() only schedules
        // closing, so the false return is what tells onCreate to stop.
        if (jiuZhenCard == null || TextUtils.isEmpty(id)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView keeps a finishing screen from inflating views or
        // starting requests.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_copy_of_medical_records_detail);
        getWindow().setBackgroundDrawable(null);

        // The window is drawn under the status bar; the toolbar gets padding and the scroll view a
        // margin so neither sits beneath it.
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));

        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume so the status bar mode is applied again each time this screen returns
        // to the front.
        ScreenUtil.setStatusBarDarkMode(this);
    }

    /**
     * 初始化View
     */
    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        ll_content = findViewById(R.id.ll_content);

        // 动态修改最小高度 = NestedScrollView 高度-30dp
        nested_scroll_view.post(
                () -> ll_content.setMinimumHeight(nested_scroll_view.getHeight()
                        - AutoSizeUtils.dp2px(context, 30))
        );

        findViewById(R.id.fl_toolbar).setBackgroundColor(Color.TRANSPARENT);
        iv_toolbar_back.setImageResource(R.mipmap.ic_arrow_white);
        tv_toolbar_title.setTextColor(Color.WHITE);
        tv_toolbar_title.setText("病历复印详情");

        iv_toolbar_back.setOnClickListener(v -> finish());

        // Must exist before the request chain below, because the detail callback uses it to fill
        // ll_content.
        adViewHandler = new ADViewHandler(context, ll_content);

        // The address request runs first, and getCopyOfMedicalRecordsDetail runs only from its
        // success callback, so nothing is loaded if the address is missing or the request fails.
        getTakeBySelfAddress(
                true,
                this::getCopyOfMedicalRecordsDetail
        );
    }

    // 获取病历复印历史记录信息
    private void getCopyOfMedicalRecordsDetail(final String deliverBySelfAddress) {
        // The service answers with a list even when given an id, so the matching entry is picked
        // out afterwards with obtainRecordBeanById.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cardNo", jiuZhenCard.getCardNo());
        paramsMap.put("cardType", jiuZhenCard.getCardType());
        paramsMap.put("date", "");
        paramsMap.put("id", id);
        paramsMap.put("patientId", jiuZhenCard.getPatientId());

        RetrofitManager.getServices(CopyOfMedicalRecordsService.class)
                .getCopyOfMedicalRecordsRecord(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<CopyOfMedicalRecordsRecordBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<CopyOfMedicalRecordsRecordBean>> response) {
                        if (response.isSuccess()) {
                            // Null data or a list without this id yields null, which is shown as a
                            // failure toast instead of an empty page.
                            CopyOfMedicalRecordsRecordBean copyOfMedicalRecordsRecordBean = obtainRecordBeanById(response.getData(), id);
                            if(copyOfMedicalRecordsRecordBean == null) {
                                ToastUtil.showToast("获取病历复印详情失败,请重试");
                            }
                            else {
                                adViewHandler.addLayoutToContentLayout(
                                        copyOfMedicalRecordsRecordBean,
                                        deliverBySelfAddress
                                );
                            }
                        } else {
                            // A response that is not successful shows the message returned with
                            // it.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the request itself surface only their message as a toast.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Receives the pickup address; getTakeBySelfAddress calls it only with a non-empty string.
     */
    public interface Callback1 {
        void onSucceed(String str);
    }

    // 获取自取地点信息
    public void getTakeBySelfAddress(final boolean isShowLoading, final Callback1 callback1) {
        // The config entry is requested by the code copy_self_address and read back through
        // ConfigBean.getCopy_self_address.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("codes", "copy_self_address");

        RetrofitManager.getServices(AppService.class)
                .getConfigInfo(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // isShowLoading lets callers skip the dialog, while doFinally hides it in
                    // either case.
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<ConfigBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfigBean> response) {
                        if (response.isSuccess()) {
                            ConfigBean configBean = response.getData();
                            String add = null;

                            if(configBean != null) {
                                add = configBean.getCopy_self_address();
                            }

                            // Null data and an empty address both end here, so callback1 never
                            // receives an empty value; a null callback1 is simply skipped.
                            if(TextUtils.isEmpty(add)) {
                                ToastUtil.showToast("获取自取地址失败,请重试");
                            }
                            else if(callback1 != null) {
                                callback1.onSucceed(add);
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

    // 根据id获取指定的记录
    private CopyOfMedicalRecordsRecordBean obtainRecordBeanById(List<CopyOfMedicalRecordsRecordBean> beans, String id) {
        // Returns null for an empty id or an empty or null list; otherwise the first bean whose id
        // equals the argument wins, e.g. ids [a, b, b] with id b returns the element at index 1.
        if(TextUtils.isEmpty(id)) return null;
        if(beans == null || beans.isEmpty()) return null;

        for(CopyOfMedicalRecordsRecordBean bean : beans) {
            if(id.equals(bean.getId())) {
                return bean;
            }
        }

        return null;
    }
}
