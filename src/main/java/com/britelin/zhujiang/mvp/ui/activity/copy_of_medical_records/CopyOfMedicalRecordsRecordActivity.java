/*
 * Shows one patient card's medical-record copy applications for a chosen date range and lets the
 * user switch the card or the range. The card arrives through launch, and loadBundle checks it in
 * onCreate before any view is touched. The record list is shared with the adapter and changed in
 * place. Before each fetch it is reset to a single no-data placeholder, and a successful fetch
 * fills it again. The date dialog's selected index drives getBeginTimeAndEndTime, so the dialog
 * must exist before the first fetch. A new range from the dialog, or a new card returned from the
 * switch screen, both trigger the same reset-and-fetch sequence.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsRecordBean;
import com.britelin.zhujiang.mvp.bean.CustomSelectBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.CustomSelectDialog_Android;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.adapter.CopyOfMedicalRecordsRecordAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.CopyOfMedicalRecordsService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.time.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 病历复印申请记录
 */
public class CopyOfMedicalRecordsRecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title, tv_time_in;

    private RecyclerView rlv_content;

    private FrameLayout fl_time_in;
    private ImageView iv_time_in;

    /**
     * Labels for the date dialog; their positions 0, 1 and 2 must match the cases in
     * getBeginTimeAndEndTime.
     */
    private List<CustomSelectBean> filterByDateList;
    private CustomSelectDialog_Android filterByDateDialog;

    /**
     * Backing list for the adapter, holding either fetched records or one no-data placeholder; it
     * is cleared and refilled, never reassigned, so the adapter and the item click lambda keep
     * seeing the same object.
     */
    private List<CopyOfMedicalRecordsRecordBean> copyOfMedicalRecordsRecordBeanList;
    private CopyOfMedicalRecordsRecordAdapter hospitalizationRecordAdapter;

    //切换就诊人卡相关
    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name, tv_jiuzhen_card_default, tv_jiuzhen_card_no;
    private LinearLayout ll_jiuzhen_card_switch;
    /**
     * Request code that onActivityResult checks to recognise the card-switch result.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;

    /**
     * Card whose records are shown; it supplies the request parameters and is replaced when the
     * user picks another card.
     */
    private JiuZhenCard jiuZhenCard;

    /**
     * Puts the card under "jiuzhen_card", the key that loadBundle reads back.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard) {
        Intent intent = new Intent(context, CopyOfMedicalRecordsRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("jiuzhen_card", jiuZhenCard);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false and finishes the activity when no card was passed; the caller must then stop,
     * because later steps dereference jiuZhenCard.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jiuZhenCard = bundle.getParcelable("jiuzhen_card");
        }
        if (jiuZhenCard == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so a finishing activity never binds views or starts a
        // request.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_copy_of_medical_records_record);
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));

        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        rlv_content = findViewById(R.id.rlv_content);
        fl_time_in = findViewById(R.id.fl_time_in);
        tv_time_in = findViewById(R.id.tv_time_in);
        iv_time_in = findViewById(R.id.iv_time_in);

        //切换就诊人卡相关
        findJiuZhenCardViewByIds();

        tv_toolbar_title.setText("病历复印记录");
        iv_toolbar_back.setOnClickListener(this);
        fl_time_in.setOnClickListener(this);
        rlv_content.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Starts with the placeholder so the list shows its empty state while the first request is
        // loading.
        copyOfMedicalRecordsRecordBeanList = new ArrayList<>();
        copyOfMedicalRecordsRecordBeanList.add(CopyOfMedicalRecordsRecordAdapter.createNoDataBean());
        hospitalizationRecordAdapter = new CopyOfMedicalRecordsRecordAdapter(this, copyOfMedicalRecordsRecordBeanList);
        // Looks up by position in the shared list. Only record rows get this listener, so the
        // placeholder row opens nothing.
        hospitalizationRecordAdapter.setOnItemClickListener(position -> CopyOfMedicalRecordsDetailActivity.launch(context, jiuZhenCard, copyOfMedicalRecordsRecordBeanList.get(position).getId()));
        rlv_content.setAdapter(hospitalizationRecordAdapter);

        // Needs the views found by findJiuZhenCardViewByIds, so it must run after that call.
        loadJiuZhenCard();

        // Must come before the fetch below, because getBeginTimeAndEndTime reads
        // filterByDateDialog and would throw a NullPointerException if the dialog were still null.
        initFilterByDateDialog();

        getCopyOfRecordsRecordList(getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1]);

    }

    /**
     * 查找就诊卡相关控件
     */
    private void findJiuZhenCardViewByIds() {
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }

    /**
     * 加载就诊卡信息
     */
    private void loadJiuZhenCard() {
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);

        // Only the exact string "1" shows the default badge; null or any other value hides it, and
        // calling equals on the literal avoids a null dereference.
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
     * Builds the dialog with three ranges, the first created as selected. Picking a range updates
     * the label, marks the position, resets the list to the placeholder and refetches.
     */
    private void initFilterByDateDialog() {
        filterByDateList = new ArrayList<>();
        filterByDateList.add(new CustomSelectBean("三个月内", true));
        filterByDateList.add(new CustomSelectBean("半年内", false));
        filterByDateList.add(new CustomSelectBean("一年内", false));
        filterByDateDialog = (CustomSelectDialog_Android) DialogFactory.createDialog(this, DialogFactory.DialogType.CUSTOM_SELECT);
        filterByDateDialog.setDataList(filterByDateList);
        filterByDateDialog.setOnItemClickListener(position -> {
            tv_time_in.setText(filterByDateList.get(position).getName());
            // Must run before getBeginTimeAndEndTime is called below, so the refetch uses the
            // newly picked range.
            filterByDateDialog.setSelected(position);
            filterByDateDialog.dismiss();
            copyOfMedicalRecordsRecordBeanList.clear();
            copyOfMedicalRecordsRecordBeanList.add(CopyOfMedicalRecordsRecordAdapter.createNoDataBean());
            hospitalizationRecordAdapter.notifyDataSetChanged();
            getCopyOfRecordsRecordList(getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1]);
        });

        // Sets the label to the first option, matching the range used by the first fetch.
        tv_time_in.setText(filterByDateList.get(0).getName());
    }

    /**
     * 获取起始日期和结束日期
     *
     * @return result[0]：开始日期，result[1]：结束日期
     */
    private String[] getBeginTimeAndEndTime() {
        // Maps the dialog position to a start date and today's date; for example, position 1 gives
        // the date half a year back and today. Any other position yields two empty strings.
        int position = filterByDateDialog.getSelected();
        String[] result = new String[2];
        switch (position) {
            case 0://三个月内
                result[0] = DateUtil.getCurrentDate_BeforeThreeMonths(null);
                result[1] = DateUtil.getCurrentDate(null);
                break;
            case 1://半年内
                result[0] = DateUtil.getCurrentDate_BeforeOneHalfYear(null);
                result[1] = DateUtil.getCurrentDate(null);
                break;
            case 2://一年内
                result[0] = DateUtil.getCurrentDate_BeforeOneYear(null);
                result[1] = DateUtil.getCurrentDate(null);
                break;
            default:
                result[0] = "";
                result[1] = "";
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for the card-switch request that carries a JiuZhenCard under
        // "result"; in every other case the current card and list stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Object object = bundle.getParcelable("result");
                        if (object instanceof JiuZhenCard) {
                            // Replaces the card, then redraws the header and reloads the list for
                            // the current date range.
                            jiuZhenCard = (JiuZhenCard) object;

                            loadJiuZhenCard();

                            // Same reset as a date change, so old records never show under the new
                            // card.
                            copyOfMedicalRecordsRecordBeanList.clear();
                            copyOfMedicalRecordsRecordBeanList.add(CopyOfMedicalRecordsRecordAdapter.createNoDataBean());
                            hospitalizationRecordAdapter.notifyDataSetChanged();
                            getCopyOfRecordsRecordList(getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button, the date selector and the card-switch row share this handler, told
        // apart by view id.
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.fl_time_in:
                filterByDateDialog.show();
                break;

            case R.id.ll_jiuzhen_card_switch://切换就诊人卡
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                break;
        }
    }

    /**
     * 获取病历复印记录列表
     */
    private void getCopyOfRecordsRecordList(String beginDate, String endDate) {
        // Sends the card number, type and patient id, the start date as "date", and an empty "id".
        HashMap<String,String> params = new HashMap<>();
        params.put("cardNo",jiuZhenCard.getCardNo());
        params.put("cardType",jiuZhenCard.getCardType());
        params.put("date",beginDate);
        params.put("id","");
        params.put("patientId",jiuZhenCard.getPatientId());
        // The request runs on the IO scheduler and results are delivered on the main thread; the
        // loading dialog opens on subscribe, and doFinally closes it after either success or
        // error.
        RetrofitManager.getServices(CopyOfMedicalRecordsService.class)
                .getCopyOfMedicalRecordsRecord(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<CopyOfMedicalRecordsRecordBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<CopyOfMedicalRecordsRecordBean>> response) {
                        if (response.isSuccess()) {
                            // On success the list is cleared and refilled; a null or empty result
                            // leaves it with one placeholder, so the adapter never gets an empty
                            // list.
                            copyOfMedicalRecordsRecordBeanList.clear();
                            List<CopyOfMedicalRecordsRecordBean> list = response.getData();
                            if (list != null && false == list.isEmpty()) {
                                copyOfMedicalRecordsRecordBeanList.addAll(list);
                            }
                            if (true == copyOfMedicalRecordsRecordBeanList.isEmpty()) {
                                copyOfMedicalRecordsRecordBeanList.add(CopyOfMedicalRecordsRecordAdapter.createNoDataBean());
                            }
                            hospitalizationRecordAdapter.notifyDataSetChanged();
                        } else {
                            // For an unsuccessful response the list is left as it was, normally
                            // the placeholder from the last reset, and the server message is
                            // shown.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only shows the error message, and the list keeps its
                        // current contents.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

}
