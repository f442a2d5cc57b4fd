/*
 * Shows the hospital stays recorded for one patient card within a chosen date window, and lets the
 * user switch the card or the window. onCreate takes the card from the launching intent or the
 * stored default, binds the card header, builds the date-filter dialog and then requests the list.
 * Picking a new window, or coming back with a new card, resets the list to one placeholder row and
 * requests again. Each request sends the window bounds plus the card's number and type; a
 * non-empty success tags every row with the current card and replaces the adapter's list, which
 * the row click handler also reads.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospitalization;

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
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.CustomSelectBean;
import com.britelin.zhujiang.mvp.bean.HospitalizationBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.CustomSelectDialog_Android;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.adapter.HospitalizationRecordAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HospitalizationService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.time.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 住院记录列表
 */
public class HospitalizationRecordActivity extends BaseActivity {

    /**
     * Extras key used by launch to write the card and by loadBundle to read it back.
     */
    private static final String BUNDLE_KEY_JIUZHEN_CARD = "jiuzhen_card";

    /**
     * Request code passed to the card-change screen; onActivityResult only reacts to results
     * carrying this code.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;


    //就诊卡切换
    private ImageView iv_jiuzhen_card_head_pic, iv_time_in;
    private TextView tv_jiuzhen_card_name, tv_jiuzhen_card_default, tv_jiuzhen_card_no, tv_time_in;
    private LinearLayout ll_jiuzhen_card_switch;

    private FrameLayout fl_time_in;

    private RecyclerView rlv_content;
    private HospitalizationRecordAdapter hospitalizationRecordAdapter;
    /**
     * Backing list shared with the adapter, so it is always changed in place (clear and add) and
     * never reassigned after onCreate.
     */
    private List<HospitalizationBean> hospitalizationBeanList;

    /**
     * Card whose stays are shown; the header, the list request and the detail launch all read this
     * field, so it is replaced only together with a reload.
     */
    private JiuZhenCard jiuZhenCard;

    /**
     * Filter entries in display order; getBeginTimeAndEndTime maps the dialog's selected index 0,
     * 1 and 2 onto them.
     */
    private List<CustomSelectBean> filterByDateList; //日期因子
    private CustomSelectDialog_Android filterByDateDialog;

    /**
     * Starts the screen with the given card stored in the intent extras; a null card falls back to
     * the default card in loadBundle.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard) {
        Intent intent = new Intent(context, HospitalizationRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_JIUZHEN_CARD, jiuZhenCard);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Resolves the card once at creation: the intent extra wins, and the stored default is used
     * when there are no extras or the extra is absent.
     */
    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            jiuZhenCard = bundle.getParcelable(BUNDLE_KEY_JIUZHEN_CARD);
        }
        if (jiuZhenCard == null) {
            jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization_record);
        getWindow().setBackgroundDrawable(null);

        // Must run before loadJiuZhenCard and the first request, both of which read jiuZhenCard.
        loadBundle();

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        rlv_content = findViewById(R.id.rlv_content);
        fl_time_in = findViewById(R.id.fl_time_in);
        tv_time_in = findViewById(R.id.tv_time_in);
        iv_time_in = findViewById(R.id.iv_time_in);

        findJiuZhenCardViewByIds();

        tv_toolbar_title.setText("住院记录");

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                HospitalizationRecordActivity.this.finish();
            }
        });

        fl_time_in.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                filterByDateDialog.show();
            }
        });


        rlv_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        hospitalizationBeanList = new ArrayList<>();
        // The list starts with a single no-data row, so the adapter has something to draw until a
        // non-empty result arrives.
        hospitalizationBeanList.add(HospitalizationRecordAdapter.createNoDataBean());
        hospitalizationRecordAdapter = new HospitalizationRecordAdapter(this, hospitalizationBeanList);
        hospitalizationRecordAdapter.setOnItemClickListener((position) -> {
            // Every row opens the detail page of its stay, with the current card.
            HospitalizationDetailActivity.launch(context, jiuZhenCard, hospitalizationBeanList.get(position));
        });
        rlv_content.setAdapter(hospitalizationRecordAdapter);


        //加载就诊卡信息
        loadJiuZhenCard();

        // The dialog must exist before the request below, because getBeginTimeAndEndTime reads its
        // selected index.
        initFilterByDateDialog();

        // The first request uses the window of the selected filter entry; with the first entry
        // marked selected this is the three-month case.
        getHospitalizationList(getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1]);


    }

    private void findJiuZhenCardViewByIds() {
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }

    /**
     * Binds the header to the current card and rebinds the switch click so it passes the card now
     * held; it runs again after each card change.
     */
    private void loadJiuZhenCard() {
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
        // Only the exact string "1" shows the default badge; any other value, null included, hides
        // it.
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) { //是默认就诊人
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
    }

    /**
     * Builds the date-filter choices with the first entry preselected and sets the label to that
     * entry's name to match.
     */
    private void initFilterByDateDialog() {
        filterByDateList = new ArrayList<>();
        filterByDateList.add(new CustomSelectBean("三个月内", true));
        filterByDateList.add(new CustomSelectBean("半年内", false));
        filterByDateList.add(new CustomSelectBean("一年内", false));
        filterByDateDialog = (CustomSelectDialog_Android) DialogFactory.createDialog(this, DialogFactory.DialogType.CUSTOM_SELECT);
        filterByDateDialog.setDataList(filterByDateList);
        filterByDateDialog.setOnItemClickListener((position) -> {
            tv_time_in.setText(filterByDateList.get(position).getName());
            // The selection is stored in the dialog before the reload, because
            // getBeginTimeAndEndTime reads it back from there.
            filterByDateDialog.setSelected(position);
            filterByDateDialog.dismiss();

            //刷新
            hospitalizationBeanList.clear();
            hospitalizationBeanList.add(HospitalizationRecordAdapter.createNoDataBean());
            hospitalizationRecordAdapter.notifyDataSetChanged();
            getHospitalizationList(getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1]);
        });
        tv_time_in.setText(filterByDateList.get(0).getName());
    }

    /**
     * Returns {begin, end} for the dialog's selected index; for example index 1 gives begin from
     * getCurrentDate_BeforeOneHalfYear and end from getCurrentDate, both called with null.
     */
    private String[] getBeginTimeAndEndTime() {
        int position = filterByDateDialog.getSelected();
        String[] beginTimeAndEndTime = new String[2];
        switch (position) {
            case 0:
                beginTimeAndEndTime[0] = DateUtil.getCurrentDate_BeforeThreeMonths(null);
                beginTimeAndEndTime[1] = DateUtil.getCurrentDate(null);
                break;
            case 1:
                beginTimeAndEndTime[0] = DateUtil.getCurrentDate_BeforeOneHalfYear(null);
                beginTimeAndEndTime[1] = DateUtil.getCurrentDate(null);
                break;
            case 2:
                beginTimeAndEndTime[0] = DateUtil.getCurrentDate_BeforeOneYear(null);
                beginTimeAndEndTime[1] = DateUtil.getCurrentDate(null);
                break;
            // Any other index yields two empty strings, which are sent unchanged as BeginDate and
            // EndDate.
            default:
                beginTimeAndEndTime[0] = "";
                beginTimeAndEndTime[1] = "";
                break;
        }
        return beginTimeAndEndTime;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and results for other request codes, so the card only changes
        // when the change screen returns OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD) {
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The new card must arrive under the "result" key as a JiuZhenCard; any
                        // other object leaves the current card and list untouched.
                        Object obj = bundle.getParcelable("result");
                        if (obj instanceof JiuZhenCard) {
                            jiuZhenCard = (JiuZhenCard) obj;
                            //加载就诊卡信息
                            loadJiuZhenCard();

                            // Same reset as a filter change: placeholder row first, then a fresh
                            // request with the new card and the current window.
                            hospitalizationBeanList.clear();
                            hospitalizationBeanList.add(HospitalizationRecordAdapter.createNoDataBean());
                            hospitalizationRecordAdapter.notifyDataSetChanged();

                            getHospitalizationList(getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the stays for the current card between the two dates; a loading dialog is shown on
     * subscribe and hidden in doFinally, whether the call succeeds or fails.
     */
    private void getHospitalizationList(String beginDate, String endDate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("BeginDate", beginDate);
        params.put("EndDate", endDate);
        params.put("CardNo", jiuZhenCard.getCardNo());
        params.put("CardType", jiuZhenCard.getCardType());


        // The call runs on the IO scheduler and its results are delivered on the main thread, so
        // the list and adapter are only touched from the UI thread.
        RetrofitManager.getServices(HospitalizationService.class).getHospitalizationList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    showLoadingDialog();
                })
                .doFinally(() -> {
                    hideLoadingDialog();
                })
                .subscribe(new CustomObserver<BaseResponse<List<HospitalizationBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<HospitalizationBean>> listBaseResponse) {
                        if (listBaseResponse.isSuccess()) {
                            List<HospitalizationBean> list = listBaseResponse.getData();
                            // A successful but null or empty result leaves the list as it was,
                            // which after a reset is the single placeholder row.
                            if (list != null && !list.isEmpty()) {
                                //添加跟预约患者相关信息
                                addJiuZhenPersonInfoToList(list, jiuZhenCard);
                                hospitalizationBeanList.clear();
                                hospitalizationBeanList.addAll(list);
                                hospitalizationRecordAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On a failed response the server message is shown and the list is
                            // kept.
                            ToastUtil.showToast(listBaseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }


    /**
     * 就诊人信息 与 住院列表信息关联
     *
     * @param hospitalizationBeanList
     * @param jiuZhenCard
     */
    private void addJiuZhenPersonInfoToList(List<HospitalizationBean> hospitalizationBeanList, JiuZhenCard jiuZhenCard) {
        // Nothing to tag when the list is null or empty, or when there is no card.
        if (hospitalizationBeanList == null || hospitalizationBeanList.isEmpty()) {
            return;
        }

        if (jiuZhenCard == null) {
            return;
        }

        // Every row gets the same card reference, which is the card that was current when the
        // response arrived.
        for (HospitalizationBean hospitalizationBean : hospitalizationBeanList) {
            hospitalizationBean.setJiuZhenCard(jiuZhenCard);
        }
    }

}
