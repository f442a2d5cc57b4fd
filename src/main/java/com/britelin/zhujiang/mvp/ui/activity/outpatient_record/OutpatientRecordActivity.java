/*
 * Shows a paged list of visit records for one patient card, fetched from a remote service and
 * limited to a date range picked in a selection dialog. onCreate wires the views, the adapter and
 * the filter dialog, then asks for page 1. Reaching the end of the list, tapping retry, picking a
 * new range or coming back with another card all lead into getPrescriptionCirculationList. That
 * method and the adapter share prescriptionCirculationBeanList, whose last row is normally a
 * no-data placeholder or a footer that shows the loading state. A request id links each page 1
 * load to the pages after it, so replies from an abandoned sequence are ignored.
 */
package com.britelin.zhujiang.mvp.ui.activity.outpatient_record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CustomSelectBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.CustomSelectDialog_Android;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationMineActivity;
import com.britelin.zhujiang.mvp.ui.adapter.OutpatientRecordAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.PrescriptionCirculationAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PrescriptionCirculationService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.RandomUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;
import com.britelin.zhujiang.utils.time.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OutpatientRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extras key that launch writes the card under and loadBundle reads it back from.
     */
    private static final String BUNDLE_KEY_JIUZHEN_CARD = "jiuzhen_card";

    /**
     * Sent as pageSize with every request.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Request code passed to the card switch screen; onActivityResult acts only on results that
     * carry it.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;

    /**
     * The card whose records are listed; its number, type and patient id form the query, so it
     * must be non-null before loadJiuZhenCard or any request runs.
     */
    private JiuZhenCard jiuZhenCard;
    private TextView tv_toolbar_title, tv_toolbar_right;
    private ImageView iv_toolbar_back;

    private LoadMoreRecyclerView rlv_content;

    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_default;
    private TextView tv_jiuzhen_card_no;
    private LinearLayout ll_jiuzhen_card_switch;
    private FrameLayout fl_time_in;
    private TextView tv_time_in;
    private ImageView iv_time_in;

    private CustomSelectDialog_Android filterByDateDialog;
    private List<CustomSelectBean> filterByDateList;
    private List<PrescriptionCirculationBean> prescriptionCirculationBeanList;
    private OutpatientRecordAdapter outpatientRecordAdapter;

    /**
     * Last page loaded with success; it moves only in onNext, so a failed load leaves it as it was
     * and a retry asks for the same page + 1 again.
     */
    private int page = 1;

    /**
     * Id of the current load sequence; it is replaced only when page 1 is requested, and later
     * pages reuse it.
     */
    private String getPrescriptionCirculationListRequestId;

    public static void launch(Context context, JiuZhenCard jiuZhenCard){
        Intent intent = new Intent(context, OutpatientRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_JIUZHEN_CARD, jiuZhenCard);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Prefers the card passed in the intent and falls back to the stored default card when none
     * was passed.
     */
    private boolean loadBundle(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            jiuZhenCard = bundle.getParcelable(BUNDLE_KEY_JIUZHEN_CARD);
        }
        if(jiuZhenCard == null){
            jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!loadBundle()){
            return;
        }
        setContentView(R.layout.activity_outpatient_record);
        // Leaves the window with no background drawable, so only the layout draws behind the
        // content.
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_right = findViewById(R.id.tv_toolbar_right);
        rlv_content = findViewById(R.id.rlv_content);
        fl_time_in = findViewById(R.id.fl_time_in);
        tv_time_in = findViewById(R.id.tv_time_in);
        iv_time_in = findViewById(R.id.iv_time_in);

        findJiuZhenCardViewByIds();

        tv_toolbar_title.setText("门诊记录");
        tv_toolbar_right.setText("我的");
        tv_toolbar_right.setVisibility(View.GONE);

        iv_toolbar_back.setOnClickListener(this);
        tv_toolbar_right.setOnClickListener(this);
        fl_time_in.setOnClickListener(this);

        rlv_content.setLoadMoreEnable(false);
        rlv_content.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Cancel the ongoing touch gesture before loading the next page
                rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0));

                // Loads the next page after the last one that succeeded, using the date range
                // currently selected in the filter dialog.
                getPrescriptionCirculationList(page + 1, getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1], false);
            }
        });
        // The list starts with a no-data placeholder so the screen has a row to show before the
        // first reply. The adapter is given this same list object, so every later change here must
        // be followed by a notify call. Change animations are turned off, so the frequent
        // notifyItemRangeChanged calls redraw rows without a crossfade.
        prescriptionCirculationBeanList = new ArrayList<>();
        prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        outpatientRecordAdapter = new OutpatientRecordAdapter(context, prescriptionCirculationBeanList);
        outpatientRecordAdapter.setOnLoadFailedAndRetryListener(new PrescriptionCirculationAdapter.OnLoadFailedAndRetryListener() {
            @Override
            public void onRetry() {
                // Switches the failed footer back to loading and asks again for the page that
                // failed. For example, if page is 2 and loading page 3 failed, page is still 2, so
                // page 3 is requested again.
                PrescriptionCirculationAdapter.changeLoadingBeanState(prescriptionCirculationBeanList, LoadingType.LOADING);
                outpatientRecordAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                getPrescriptionCirculationList(page + 1, getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1], false);
            }
        });
        outpatientRecordAdapter.setOnItemClickListener(new OutpatientRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                PrescriptionCirculationBean prescriptionCirculationBean = prescriptionCirculationBeanList.get(position);
                // Attaches the current card to the record before opening the detail screen, so the
                // detail screen knows whose record it shows.
                prescriptionCirculationBean.setJiuZhenCard(jiuZhenCard);
                OutpatientRecordDetailActivity.launch(context, prescriptionCirculationBean);
            }
        });
        rlv_content.setAdapter(outpatientRecordAdapter);

        loadJiuZhenCard();
        // Must run before the first request, because getBeginTimeAndEndTime reads the selected
        // index from filterByDateDialog.
        initFilterByDateDialog();
        checkIfHasNotSelectDeliverWayItem();
        // The first load shows the blocking loading dialog; load-more and retry requests pass
        // false and rely on the footer row instead.
        getPrescriptionCirculationList(1, getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1], true);
    }

    private void findJiuZhenCardViewByIds(){
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }

    /**
     * Fills the card header from jiuZhenCard. The default tag shows only when getIsDefaultUser is
     * exactly "1". It is called again after a card switch, so it must overwrite every field it
     * sets.
     */
    private void loadJiuZhenCard(){
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
        if("1".equals(jiuZhenCard.getIsDefaultUser())){
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        }else{
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());
        ll_jiuzhen_card_switch.setOnClickListener(this);
    }

    /**
     * The three options map by position to the cases in getBeginTimeAndEndTime. Index 0 starts as
     * selected and its name is put in the label.
     */
    private void initFilterByDateDialog(){
        filterByDateList = new ArrayList<>();
        filterByDateList.add(new CustomSelectBean("三个月内", true));
        filterByDateList.add(new CustomSelectBean("半年内", false));
        filterByDateList.add(new CustomSelectBean("一年内", false));
        filterByDateDialog = (CustomSelectDialog_Android) DialogFactory.createDialog(this, DialogFactory.DialogType.CUSTOM_SELECT);
        filterByDateDialog.setDataList(filterByDateList);
        filterByDateDialog.setOnItemClickListener(new CustomSelectDialog_Android.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                tv_time_in.setText(filterByDateList.get(position).getName());
                // The selection has to be stored before the reload below, because
                // getBeginTimeAndEndTime reads it back from the dialog.
                filterByDateDialog.setSelected(position);
                filterByDateDialog.dismiss();
                // Resets the list to a single placeholder and reloads from page 1. Requesting page
                // 1 creates a new request id, so a reply still pending for the old range is
                // dropped.
                prescriptionCirculationBeanList.clear();
                prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());
                outpatientRecordAdapter.notifyDataSetChanged();
                getPrescriptionCirculationList(1, getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1], true);
            }
        });
        tv_time_in.setText(filterByDateList.get(0).getName());
    }

    private void checkIfHasNotSelectDeliverWayItem(){

    }

    /**
     * Turns the selected filter index into {begin, end} dates ending today. Index 0 begins three
     * months back, 1 and 2 use the half-year and one-year helpers, and any other index gives two
     * empty strings.
     */
    private String[] getBeginTimeAndEndTime(){
        int position = filterByDateDialog.getSelected();
        String[] result = new String[2];
        switch (position){
            case 0:
                result[0] = DateUtil.getCurrentDate_BeforeThreeMonths(null);
                result[1] = DateUtil.getCurrentDate(null);
                break;
            case 1:
                result[0] = DateUtil.getCurrentDate_BeforeOneHalfYear(null);
                result[1] = DateUtil.getCurrentDate(null);
                break;
            case 2:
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
        // Reapplied on every resume, including coming back from the card switch and detail
        // screens.
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // The switch screen returns the chosen card under the "result" key; anything that is
            // not a JiuZhenCard is ignored.
            if(requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD && data != null){
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    Parcelable parcelable = bundle.getParcelable("result");
                    if(parcelable instanceof JiuZhenCard){
                        jiuZhenCard = (JiuZhenCard) parcelable;
                        loadJiuZhenCard();
                        // As with a filter change: reset to the placeholder, then run a new page 1
                        // load for the new card.
                        prescriptionCirculationBeanList.clear();
                        prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());
                        outpatientRecordAdapter.notifyDataSetChanged();
                        getPrescriptionCirculationList(1, getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1], true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_right:
                PrescriptionCirculationMineActivity.launch(context, jiuZhenCard);
                break;
            case R.id.ll_jiuzhen_card_switch:
                // Started with a request code so that the chosen card comes back through
                // onActivityResult.
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                break;
            case R.id.fl_time_in:
                filterByDateDialog.show();
                break;
        }
    }


    private void getPrescriptionCirculationList(final int page, String beginDate, String endDate, final boolean isShowLoading){
        // Only a page 1 request starts a new sequence. Later pages keep the id, so a reply for
        // page 3 that arrives after a filter change no longer matches and is discarded.
        if(page == 1){
            getPrescriptionCirculationListRequestId = RandomUtil.getRandomRequestId();
        }
        final String requestId = getPrescriptionCirculationListRequestId;
        HashMap<String, String> map = new HashMap<>();
        map.put("cardNo", jiuZhenCard.getCardNo());
        map.put("cardType", jiuZhenCard.getCardType());
        map.put("patientId", jiuZhenCard.getPatientId());
        // Only the begin date is sent, under the date parameter.
        map.put("date", beginDate);
        map.put("pageNum", "" + page);
        map.put("pageSize", "" + PAGE_SIZE);
        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .getVisitRecordList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if(isShowLoading){
                            showLoadingDialog();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on completion or error whether or not the dialog was shown.
                        hideLoadingDialog();
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<PrescriptionCirculationBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<PrescriptionCirculationBean>>> response) {
                        if(!requestId.equals(getPrescriptionCirculationListRequestId)){
                            return;
                        }
                        if(response.isSuccess()){
                            // Stores the page only after the server reports success, so failures
                            // never move the paging cursor forward.
                            OutpatientRecordActivity.this.page = page;
                            if(page == 1){
                                prescriptionCirculationBeanList.clear();
                            }

                            PageBean<List<PrescriptionCirculationBean>> pageBean = response.getData();
                            // No data object: stop load-more. On page 1 the emptied list gets the
                            // no-data placeholder; on later pages the existing footer is switched
                            // to finished.
                            if(pageBean == null){
                                rlv_content.setLoadMoreEnable(false);
                                if(page == 1){
                                    prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());
                                }else{
                                    PrescriptionCirculationAdapter.changeLoadingBeanState(prescriptionCirculationBeanList, LoadingType.LOAD_FINISHED);
                                }
                                outpatientRecordAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                            }else{
                                List<PrescriptionCirculationBean> list = pageBean.getContent();
                                // Takes off the old footer before appending, so each page adds its
                                // items and then exactly one new footer. For example, a first page
                                // of 10 items with more to come becomes 10 records plus a LOADING
                                // footer, 11 rows in all.
                                PrescriptionCirculationAdapter.removeLoadingBean(prescriptionCirculationBeanList);
                                if(list != null && !list.isEmpty()){
                                    prescriptionCirculationBeanList.addAll(list);
                                }
                                if(pageBean.noMoreData()){
                                    rlv_content.setLoadMoreEnable(false);
                                    // An empty first page shows the placeholder instead of a
                                    // finished footer under no records.
                                    if(page == 1 && prescriptionCirculationBeanList.isEmpty()){
                                        prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());
                                    }else{
                                        prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    outpatientRecordAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                                }else{
                                    // Turns load-more on only while the server reports more data;
                                    // the LOADING footer is the row that the end-of-list scroll
                                    // reaches.
                                    rlv_content.setLoadMoreEnable(true);
                                    prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createLoadingBean(LoadingType.LOADING));
                                    outpatientRecordAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                                }
                            }
                        }else{
                            ToastUtil.showToast(response.getMessage());
                            // Marks the footer as failed so the adapter can show a retry, which
                            // leads to onRetry above. The list and page are left as they were.
                            PrescriptionCirculationAdapter.changeLoadingBeanState(prescriptionCirculationBeanList, LoadingType.LOAD_FAILED);
                            outpatientRecordAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from an abandoned sequence are ignored as well, so they cannot
                        // mark the current list as failed.
                        if(!requestId.equals(getPrescriptionCirculationListRequestId)){
                            return;
                        }
                        ToastUtil.showToast(e.getMessage());
                        PrescriptionCirculationAdapter.changeLoadingBeanState(prescriptionCirculationBeanList, LoadingType.LOAD_FAILED);
                        outpatientRecordAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                    }
                });
    }
}
