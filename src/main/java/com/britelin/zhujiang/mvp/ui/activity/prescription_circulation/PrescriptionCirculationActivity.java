/*
 * Shows a paged list of visit records for one selected patient card, filtered by a chosen date
 * range, and routes taps on a record to the wait-for-payment, prescription-list or settings
 * screens. On creation and on every reload, initData first checks for orders that block the user:
 * in the ZhuJiang build, orders whose medical-insurance part is paid but whose balance is not;
 * otherwise, orders still waiting for a delivery choice. Only after that check succeeds does it
 * request page 1. Each list request stamps a fresh random id into a field, and a response whose id
 * no longer matches is dropped. The card switch, the date filter and an EventBus refresh event all
 * reset and reload the list.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CustomSelectBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.MedicalInsuranceCancelResultBean;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PayByMedicalInsuranceSuccessActivityBundleBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationDrugOrderBean;
import com.britelin.zhujiang.mvp.bean.UnpaidMedicalInsuranceBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.CustomSelectDialog_Android;
import com.britelin.zhujiang.mvp.function.dialog.product.MedicalInsurancePartPaySucceedDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.SelectDeliverWayRemindDialog;
import com.britelin.zhujiang.mvp.presenter.PrescriptionCirculationPresenter;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PrescriptionCirculationAdapter;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionCirculationHolder;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.network.service.PayService;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//就诊列表
public class PrescriptionCirculationActivity extends BaseActivity implements
        View.OnClickListener
{

    /**
     * Request code passed to ChangeJiuZhenPersonActivity; onActivityResult only acts on a
     * RESULT_OK reply that carries this code.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_right;
    private LoadMoreRecyclerView rlv_content;
    private FrameLayout fl_time_in;
    private TextView tv_time_in;
    private ImageView iv_time_in;
    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_default;
    private TextView tv_jiuzhen_card_no;
    private LinearLayout ll_jiuzhen_card_switch;

    /**
     * The adapter and the list it renders share one list instance, so every change made to the
     * list must be followed by a notify call on the adapter.
     */
    private PrescriptionCirculationAdapter prescriptionCirculationAdapter;
    /**
     * Holds the data rows plus at most one trailing placeholder row, which is either a no-data
     * bean or a loading bean in one of its LOADING, LOAD_FINISHED or LOAD_FAILED states.
     */
    private List<PrescriptionCirculationBean> prescriptionCirculationBeanList;
    private PrescriptionCirculationPresenter presenter;
    /**
     * Created lazily by showMedicalInsurancePartPaySucceedDialog and reused afterwards; initData
     * dismisses it whenever it is not null.
     */
    private MedicalInsurancePartPaySucceedDialog medicalInsurancePartPaySucceedDialog;
    /**
     * The unpaid order that the reused dialog's buttons act on, replaced on each call that shows
     * the dialog.
     */
    private UnpaidMedicalInsuranceBean currentUnpaidMedicalInsuranceBean;
    /**
     * The selected position in this dialog is the single source of the date range;
     * getBeginTimeAndEndTime reads it on every request.
     */
    private CustomSelectDialog_Android filterByDateDialog;
    private List<CustomSelectBean> filterByDateList;

    /**
     * Id of the newest list request. Any list response whose captured id differs from this value
     * is ignored, so a slow load-more reply cannot append rows to a list that was reset by a later
     * filter or card change.
     */
    private String getPrescriptionCirculationListRequestId;

    /**
     * Last page that loaded successfully. It is only updated in the success path, so load-more and
     * retry both ask for page + 1.
     */
    private int page = 1;

    /**
     * Rows requested per page, sent as pageSize.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Id of the newest detail request started by an item tap, exposed through the public getter
     * below.
     */
    private String getPrescriptionDetailRequestId;

    /**
     * Card whose number, type and patient id go into every request made here; it is replaced by
     * loadJiuZhenCard.
     */
    private JiuZhenCard jiuZhenCard;

    public String getGetPrescriptionDetailRequestId()
    {
        return getPrescriptionDetailRequestId;
    }

    /**
     * The presenter is built in the constructor with this activity, so it exists before onCreate
     * runs.
     */
    public PrescriptionCirculationActivity()
    {
        presenter = new PrescriptionCirculationPresenter(this);
    }

    /**
     * Starts this screen with an empty extras bundle, so it needs no input; the card comes from
     * SPUtil's default card in onCreate.
     */
    public static void launch(Context context)
    {
        Intent intent = new Intent(context, PrescriptionCirculationActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_circulation);
        // Clears the window background so that only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);

        // The first call puts the window in full-screen status-bar mode, and the second pads the
        // toolbar container so its contents sit below the status bar.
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

        tv_toolbar_title.setText("就诊列表");
        tv_toolbar_right.setText("我的");

        // In the ZhuJiang build the "我的" entry is hidden, so tv_toolbar_right can only be clicked
        // in other builds.
        if (ApiUtils.isZhuJiang())
        {
            tv_toolbar_right.setVisibility(View.GONE);
        }
        else
        {
            tv_toolbar_right.setVisibility(View.VISIBLE);
        }

        //
        // 添加点击事件监听
        //
        iv_toolbar_back.setOnClickListener(this);
        // Both toolbar views, the date filter and the card switch are routed to the single onClick
        // below by view id.
        tv_toolbar_right.setOnClickListener(this);

        fl_time_in.setOnClickListener(this);

        //
        // 设置Load More功能
        rlv_content.setLoadMoreEnable(false);
        // Load-more starts disabled and is only enabled by a successful page that reports more
        // data. The listener sends an ACTION_CANCEL to the list to end the touch gesture in
        // progress, then asks for the page after the last loaded one under a new request id,
        // without the loading dialog.
        rlv_content.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                //取消当前的触摸事件
                MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                rlv_content.dispatchTouchEvent(cancelEvent);

                getPrescriptionCirculationListRequestId =
                        RandomUtil.getRandomRequestId();

                getPrescriptionCirculationList(getPrescriptionCirculationListRequestId,
                        page + 1,
                        getBeginTimeAndEndTime()[0],
                        getBeginTimeAndEndTime()[1],
                        false);
            }
        });

        // Seeds the list with a no-data row so the adapter has something to show before the first
        // response arrives.
        prescriptionCirculationBeanList = new ArrayList<>();
        prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());

        //关闭item动画
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off and the add, change, move and remove durations are set
        // to zero, so rows that are replaced in place are redrawn without animation.
        rlv_content.getItemAnimator().setAddDuration(0);
        rlv_content.getItemAnimator().setChangeDuration(0);
        rlv_content.getItemAnimator().setMoveDuration(0);
        rlv_content.getItemAnimator().setRemoveDuration(0);

        // WrapContentLinearLayoutManager lays the rows out vertically and not reversed.
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(this,
                OrientationHelper.VERTICAL,
                false));

        prescriptionCirculationAdapter =
                new PrescriptionCirculationAdapter(context, prescriptionCirculationBeanList);
        // Retry is offered on the footer row after a failed load. The footer is set back to
        // LOADING and redrawn first, then the same page + 1 request as load-more is sent under a
        // fresh id, so an older reply is discarded.
        prescriptionCirculationAdapter.setOnLoadFailedAndRetryListener(new PrescriptionCirculationAdapter.OnLoadFailedAndRetryListener()
        {
            @Override
            public void onRetry()
            {
                PrescriptionCirculationAdapter.changeLoadingBeanState(prescriptionCirculationBeanList,
                        LoadingType.LOADING);
                prescriptionCirculationAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                getPrescriptionCirculationListRequestId =
                        RandomUtil.getRandomRequestId();

                getPrescriptionCirculationList(getPrescriptionCirculationListRequestId,
                        page + 1,
                        getBeginTimeAndEndTime()[0],
                        getBeginTimeAndEndTime()[1],
                        false);
            }
        });
        // Each of the three row actions reads the row by adapter position from the shared list.
        prescriptionCirculationAdapter.setOnItemClickListener(new PrescriptionCirculationHolder.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // The status is captured before the detail request. On success the row is replaced
                // and the whole adapter refreshed only when the new status differs, or when the
                // old one was null. For example, an old status "1" and a new status "1" leave the
                // row untouched, while "1" and "2" replace it. Wait4Pay is then opened with the
                // visit id of the originally tapped bean.
                showLoadingDialog();
                PrescriptionCirculationBean prescriptionCirculationBean = prescriptionCirculationBeanList.get(position);

                //新String值与以前比较，不同时才进行更新显示
                final String status = prescriptionCirculationBean.getStatus();
                getPrescriptionDetailRequestId =
                        RandomUtil.getRandomRequestId();
                presenter.getPrescriptionDetail(getPrescriptionDetailRequestId,
                        jiuZhenCard,
                        prescriptionCirculationBean.getVisitId(),
                        new PrescriptionCirculationPresenter.Callback2()
                        {
                            @Override
                            public void onSucceed(PrescriptionCirculationBean bean)
                            {
                                if (status != null)
                                {
                                    if (!status.equals(bean.getStatus()))
                                    {
                                        prescriptionCirculationBeanList.set(position,
                                                bean);
                                        prescriptionCirculationAdapter.notifyDataSetChanged();
                                    }
                                }
                                else
                                {
                                    prescriptionCirculationBeanList.set(position,
                                            bean);
                                    prescriptionCirculationAdapter.notifyDataSetChanged();
                                }

                                // The loading dialog is hidden on both success and error; only
                                // success opens the wait-for-pay screen.
                                hideLoadingDialog();
                                PrescriptionCirculationWait4PayActivity.launch(context, jiuZhenCard,
                                        prescriptionCirculationBean.getVisitId());
                            }

                            @Override
                            public void onError()
                            {
                                hideLoadingDialog();
                            }
                        });
            }

            // Runs the same detail refresh and launch as onItemClick, with the same status
            // comparison and the same target screen.
            @Override
            public void onPayPrescription(int position)
            {
                //跳转支付页面
                showLoadingDialog();
                PrescriptionCirculationBean prescriptionCirculationBean = prescriptionCirculationBeanList.get(position);

                //新String值与以前比较，不同时才进行更新显示
                final String status = prescriptionCirculationBean.getStatus();
                getPrescriptionDetailRequestId =
                        RandomUtil.getRandomRequestId();
                presenter.getPrescriptionDetail(getPrescriptionDetailRequestId,
                        jiuZhenCard,
                        prescriptionCirculationBean.getVisitId(),
                        new PrescriptionCirculationPresenter.Callback2()
                        {
                            @Override
                            public void onSucceed(PrescriptionCirculationBean bean)
                            {
                                if (status != null)
                                {
                                    if (!status.equals(bean.getStatus()))
                                    {
                                        prescriptionCirculationBeanList.set(position,
                                                bean);
                                        prescriptionCirculationAdapter.notifyDataSetChanged();
                                    }
                                }
                                else
                                {
                                    prescriptionCirculationBeanList.set(position,
                                            bean);
                                    prescriptionCirculationAdapter.notifyDataSetChanged();
                                }

                                hideLoadingDialog();
                                PrescriptionCirculationWait4PayActivity.launch(context,
                                        jiuZhenCard,
                                        prescriptionCirculationBean.getVisitId());
                            }

                            @Override
                            public void onError()
                            {
                                hideLoadingDialog();
                            }
                        });
            }

            @Override
            public void onViewPrescriptionList(int position)
            {
                PrescriptionCirculationBean prescriptionCirculationBean = prescriptionCirculationBeanList.get(position);
                // Stores the current card on the row bean itself before passing it on, so the list
                // screen receives both the visit and the card in one object.
                prescriptionCirculationBean.setJiuZhenCard(jiuZhenCard);

                PrescriptionCirculationListActivity.launch(context, prescriptionCirculationBean);
            }
        });
        // Ordering below matters: the card must be loaded and the filter dialog built before
        // initData, because initData's requests read jiuZhenCard and getBeginTimeAndEndTime reads
        // the dialog's selection.
        rlv_content.setAdapter(prescriptionCirculationAdapter);

        loadJiuZhenCard(SPUtil.getDefaultJiuZhenCard());
        initFilterByDateDialog();
        initData();
        // Registered last and unregistered in onDestroy, pairing the onEventBus subscription with
        // this activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume()
    {
        // Reapplied on every resume, so dark status-bar text is restored after returning from
        // another screen.
        super.onResume();
        //状态栏使用深色字体
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void findJiuZhenCardViewByIds()
    {
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }

    /**
     * Makes the given card the one used by every later request and refreshes the header from it.
     * The default label is shown only when getIsDefaultUser returns exactly "1". The switch
     * listener is set again on each call, which replaces the previous one.
     */
    private void loadJiuZhenCard(JiuZhenCard jiuZhenCard)
    {
        this.jiuZhenCard = jiuZhenCard;

        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);

        if ("1".equals(jiuZhenCard.getIsDefaultUser()))
        {
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }

        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());

        ll_jiuzhen_card_switch.setOnClickListener(this);
    }

    /**
     * Dismisses any open part-payment dialog first, so that a reload caused by a refund, a card
     * switch or an event does not leave a stale prompt on screen. The branch then depends on the
     * build.
     */
    private void initData()
    {
        if (medicalInsurancePartPaySucceedDialog != null)
        {
            medicalInsurancePartPaySucceedDialog.dismiss();
        }

        if (ApiUtils.isZhuJiang())
        {
            //查询有无选择医保统筹支付的订单没有再支付，如果有该item，弹窗提示
            showLoadingDialog();
            // This check has no loading hooks of its own, so the dialog shown just above stays up
            // until the page-1 request's doFinally hides it, or until onError hides it.
            checkIfHasUnpaidMedicalInsuranceItem(new Callback3()
            {
                @Override
                public void onSucceed(List<UnpaidMedicalInsuranceBean> unpaidMedicalInsuranceBeanList)
                {
                    // A null list counts as zero. When there are unpaid orders only the first one
                    // is shown in the dialog, and the list is loaded either way.
                    int sizeWaitPay = unpaidMedicalInsuranceBeanList == null ?
                            0 :
                            unpaidMedicalInsuranceBeanList.size();

                    if (sizeWaitPay > 0)
                    {
                        showMedicalInsurancePartPaySucceedDialog(unpaidMedicalInsuranceBeanList.get(0));
                    }

                    getPrescriptionCirculationListRequestId =
                            RandomUtil.getRandomRequestId();
                    getPrescriptionCirculationList(getPrescriptionCirculationListRequestId,
                            1,
                            getBeginTimeAndEndTime()[0],
                            getBeginTimeAndEndTime()[1],
                            true);
                }

                @Override
                public void onError()
                {
                    // On failure only the loading dialog is hidden and the list is not requested,
                    // so the screen keeps whatever rows it already had.
                    hideLoadingDialog();
                }
            });
        }
        else
        {
            //检测是否存在未选择配送方式的订单，dialog提示
            checkIfHasNotSelectDeliverWayItem(true, new Callback2()
            {
                // Receives the delivery-check result. The helper calls this only on success, so
                // after a failed check only a toast appears and page 1 is not requested. A null or
                // empty list skips the reminder dialog.
                @Override
                public void onSucceed(List<PrescriptionCirculationDrugOrderBean> prescriptionCirculationDrugOrderBeanList)
                {
                    int sizeWaitPay = prescriptionCirculationDrugOrderBeanList == null ?
                            0 :
                            prescriptionCirculationDrugOrderBeanList.size();

                    if (sizeWaitPay > 0)
                    {

                        SelectDeliverWayRemindDialog selectDeliverWayRemindDialog =
                                (SelectDeliverWayRemindDialog) DialogFactory.createDialog(context, DialogFactory.DialogType.SELECT_DELIVER_WAY_REMIND);

                        // Outside touches do not close the reminder. The two buttons either finish
                        // this screen or open PaySuccess for the first pending order's number.
                        selectDeliverWayRemindDialog.setCanceledOnTouchOutside(false);
                        selectDeliverWayRemindDialog.setCallback(new SelectDeliverWayRemindDialog.Callback()
                        {
                            @Override
                            public void onBackToHome()
                            {
                                //退回首页，暂时用finish代替
                                finish();
                            }

                            @Override
                            public void onSelectDeliverWay()
                            {
                                //跳转选择支付物流页面
                                PrescriptionCirculationPaySuccessActivity.launch(context,
                                        prescriptionCirculationDrugOrderBeanList.get(0).getOrderNo());
                            }
                        });

                        selectDeliverWayRemindDialog.show();
                    }

                    // The list request is sent right after the reminder is shown and does not wait
                    // for the user to answer it.
                    getPrescriptionCirculationListRequestId =
                            RandomUtil.getRandomRequestId();
                    getPrescriptionCirculationList(getPrescriptionCirculationListRequestId,
                            1,
                            getBeginTimeAndEndTime()[0],
                            getBeginTimeAndEndTime()[1],
                            true);
                }
            });
        }
    }

    /**
     * Builds the date filter with three options; the first one is preselected through its true
     * flag and shown as the initial label at the end.
     */
    private void initFilterByDateDialog()
    {
        filterByDateList = new ArrayList<>();
        filterByDateList.add(new CustomSelectBean("三个月内",
                true));
        filterByDateList.add(new CustomSelectBean("半年内", false));
        filterByDateList.add(new CustomSelectBean("一年内", false));
        // The dialog's positions 0, 1 and 2 line up with the cases in getBeginTimeAndEndTime:
        // three months, half a year and one year.
        filterByDateDialog = (CustomSelectDialog_Android) DialogFactory.createDialog(this,
                DialogFactory.DialogType.CUSTOM_SELECT);
        filterByDateDialog.setDataList(filterByDateList);
        filterByDateDialog.setOnItemClickListener(new CustomSelectDialog_Android.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // setSelected must run before the reload below, because getBeginTimeAndEndTime
                // reads the new range from the dialog's selection.
                tv_time_in.setText(filterByDateList.get(position).getName());

                filterByDateDialog.setSelected(position);
                filterByDateDialog.dismiss();

                //清空，重新加载数据
                prescriptionCirculationBeanList.clear();
                // The list is reset to a single no-data row before the page-1 request, under a
                // fresh id, so rows from the previous range never mix with the new ones.
                prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());
                prescriptionCirculationAdapter.notifyDataSetChanged();

                getPrescriptionCirculationListRequestId =
                        RandomUtil.getRandomRequestId();
                getPrescriptionCirculationList(getPrescriptionCirculationListRequestId,
                        1,
                        getBeginTimeAndEndTime()[0],
                        getBeginTimeAndEndTime()[1],
                        true);
            }
        });
        tv_time_in.setText(filterByDateList.get(0).getName());
    }

    /**
     * 根据条件获取起始的日期,返回数组包含两个值，第一个为开始时间，第二个为结束时间
     */
    private String[] getBeginTimeAndEndTime()
    {
        // Picks the start date from the dialog's selection and always ends at the current date.
        // Selecting "半年内" (position 1) yields [date half a year ago, today]. Any position outside
        // 0 to 2 falls to the default case and yields two empty strings.
        int selectedTimeInPosition = filterByDateDialog.getSelected();

        String[] beginTimeEndTime = new String[2];

        switch (selectedTimeInPosition)
        {
            case 0:
            {
                beginTimeEndTime[0] = DateUtil.getCurrentDate_BeforeThreeMonths(null);
                beginTimeEndTime[1] = DateUtil.getCurrentDate(null);
                break;
            }
            case 1:
            {
                beginTimeEndTime[0] = DateUtil.getCurrentDate_BeforeOneHalfYear(null);
                beginTimeEndTime[1] = DateUtil.getCurrentDate(null);
                break;
            }
            case 2:
            {
                beginTimeEndTime[0] = DateUtil.getCurrentDate_BeforeOneYear(null);
                beginTimeEndTime[1] = DateUtil.getCurrentDate(null);
                break;
            }
            default:
            {
                beginTimeEndTime[0] = "";
                beginTimeEndTime[1] = "";
                break;
            }
        }

        return beginTimeEndTime;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode,
                resultCode,
                data);
        // Only a RESULT_OK reply to the card-switch request is handled; every other result or
        // request code is ignored.
        switch (resultCode)
        {
            case RESULT_OK:
            {
                switch (requestCode)
                {
                    //切换就诊人，然后重新加载数据
                    case REQ_CODE_CHANGE_JIUZHEN_CARD:
                    {
                        if (data != null)
                        {
                            Bundle bundle = data.getExtras();
                            if (bundle != null)
                            {
                                // The new card is expected under the key "result". A missing
                                // intent, a missing bundle or a value that is not a JiuZhenCard
                                // leaves the current card and list unchanged.
                                Parcelable parcelable = bundle.getParcelable("result");
                                if (parcelable instanceof JiuZhenCard)
                                {
                                    // The card is loaded before initData, so the checks and the
                                    // page-1 request go out with the new card's number and patient
                                    // id, starting from a single no-data row.
                                    loadJiuZhenCard((JiuZhenCard) parcelable);
                                    prescriptionCirculationBeanList.clear();
                                    prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());
                                    prescriptionCirculationAdapter.notifyDataSetChanged();
                                    initData();
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id: back finishes the screen, "我的" opens the settings screen with the
        // current card, the filter opens the date dialog, and the switch starts the card picker
        // for a result.
        switch (v.getId())
        {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_right:
            {
                PrescriptionCirculationMineActivity.launch(context, jiuZhenCard);
                break;
            }
            case R.id.fl_time_in:
            {
                filterByDateDialog.show();
                break;
            }
            case R.id.ll_jiuzhen_card_switch:
            {
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取就诊列表
     */
    private void getPrescriptionCirculationList(final String requestId,
                                                final int page,
                                                String beginTime,
                                                String endTime,
                                                final boolean isShowLoading)
    {
        // Loads one page of visit records for the current card, starting at beginTime. The page
        // argument shadows the field, so the field is updated through
        // PrescriptionCirculationActivity.this.page only when a page succeeds.
        HashMap<String, String> map = new HashMap<>();
        //必传
        //就诊卡编号	是	String
        map.put("cardNo", jiuZhenCard.getCardNo());
        //就诊卡类型	是	String	1	1 - 表示就诊ID号
        map.put("cardType", jiuZhenCard.getCardType());
        //患者ID	是	String
        map.put("patientId", jiuZhenCard.getPatientId());
        //开处方起始时间	否	String	Date
        map.put("date", beginTime);
        //页码	是	String
        map.put("pageNum", "" + page);
        //每页条数	是	String
        map.put("pageSize", "" + PAGE_SIZE);

        // The request runs on the io scheduler and its callbacks on the main thread. The loading
        // dialog is shown at subscribe time only when isShowLoading is true, while doFinally hides
        // it on every completion or error. This is also how initData's manually shown dialog gets
        // closed.
        RetrofitManager
                .getServices(PrescriptionCirculationService.class)
                .getVisitRecordList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>()
                {
                    @Override
                    public void accept(Disposable disposable) throws Exception
                    {
                        if (isShowLoading)
                        {
                            showLoadingDialog();
                        }
                    }
                })
                .doFinally(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        hideLoadingDialog();
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<PrescriptionCirculationBean>>>>()
                {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<PrescriptionCirculationBean>>> baseResponse)
                    {

                        // Drops replies from superseded requests. For example, if a filter change
                        // sets a new id while page 2 is still in flight, the page 2 reply fails
                        // this check and does not touch the freshly reset list.
                        if (!requestId.equals(getPrescriptionCirculationListRequestId))
                        {
                            return;
                        }

                        if (baseResponse.isSuccess())
                        {
                            // The page counter advances only on a successful reply, so a failed
                            // load-more keeps page unchanged and the retry asks for the same next
                            // page again.
                            PrescriptionCirculationActivity.this.page = page;

                            // Page 1 clears every row, including the no-data row used as a
                            // placeholder during reset, so the reply fully decides what is shown.
                            if (page == 1)
                            {
                                prescriptionCirculationBeanList.clear();
                            }

                            PageBean<List<PrescriptionCirculationBean>> pageBean = baseResponse.getData();

                            // A success with no page body ends paging: page 1 gets a no-data row,
                            // and later pages turn the existing footer into LOAD_FINISHED.
                            if (pageBean == null)
                            {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1)
                                {
                                    //无数据
                                    prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());
                                }
                                else
                                {
                                    PrescriptionCirculationAdapter.changeLoadingBeanState(prescriptionCirculationBeanList,
                                            LoadingType.LOAD_FINISHED);
                                }

                                prescriptionCirculationAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                                return;
                            }

                            List<PrescriptionCirculationBean> prescriptionCirculationBeanList_temp = pageBean.getContent();
                            // Non-empty content first removes the loading footer, then appends the
                            // new rows, so the footer can be re-added at the end below. Empty or
                            // null content leaves the list as it is.
                            if (prescriptionCirculationBeanList_temp != null && !prescriptionCirculationBeanList_temp.isEmpty())
                            {
                                //移除用于显示loading view的bean
                                PrescriptionCirculationAdapter.removeLoadingBean(prescriptionCirculationBeanList);
                                prescriptionCirculationBeanList.addAll(prescriptionCirculationBeanList_temp);
                            }

                            //数据加载完成

                            if (pageBean.noMoreData())
                            {
                                //无下一页了，不可以自动加载更多了
                                rlv_content.setLoadMoreEnable(false);
                                //数据完全加载
                                if (page == 1 && prescriptionCirculationBeanList.isEmpty())
                                {
                                    //无数据
                                    prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createNoDataBean());
                                }
                                else
                                {
                                    // When no more data is left, either the no-data row (page 1
                                    // with nothing loaded) or a LOAD_FINISHED footer is appended.
                                    // For example, page 1 with 5 rows gives 5 rows plus a finished
                                    // footer.
                                    prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                }

                                prescriptionCirculationAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                            }
                            else
                            {
                                //还有数据，可以自动加载更多
                                rlv_content.setLoadMoreEnable(true);

                                // More pages remain, so load-more is enabled and a LOADING footer
                                // is appended. For example, page 1 with 20 rows gives 21 entries,
                                // and scrolling to the footer then requests page 2.
                                prescriptionCirculationBeanList.add(PrescriptionCirculationAdapter.createLoadingBean(LoadingType.LOADING));

                                prescriptionCirculationAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                            }
                        }
                        else
                        {
                            // A failure reported by the server shows its message and marks the
                            // footer LOAD_FAILED, which gives the user the retry action. The page
                            // counter is not changed.
                            ToastUtil.showToast(baseResponse.getMessage());

                            PrescriptionCirculationAdapter.changeLoadingBeanState(prescriptionCirculationBeanList,
                                    LoadingType.LOAD_FAILED);
                            prescriptionCirculationAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Network errors go through the same stale-id check, then show the error
                        // text and mark the footer as failed.
                        if (!requestId.equals(getPrescriptionCirculationListRequestId))
                        {
                            return;
                        }

                        ToastUtil.showToast(e.getMessage());

                        PrescriptionCirculationAdapter.changeLoadingBeanState(prescriptionCirculationBeanList,
                                LoadingType.LOAD_FAILED);
                        prescriptionCirculationAdapter.notifyItemRangeChanged(0, prescriptionCirculationBeanList.size());
                    }
                });
    }

    /**
     * Fetches the prescriptions of one visit for the current card with visitType "1". The loading
     * dialog covers the call, and the callback fires only on a successful reply; failures only
     * show a toast.
     */
    private void getPrescriptionList(final PrescriptionCirculationBean prescriptionCirculationBean,
                                     final Callback1 callback)
    {
        HashMap<String, String> map = new HashMap<>();
        //必传
        //就诊卡编号	是	String
        map.put("cardNo", jiuZhenCard.getCardNo());
        //就诊卡类型	是	String	1	1 - 表示就诊ID号
        map.put("cardType", jiuZhenCard.getCardType());
        //患者ID	是	String
        map.put("patientId", jiuZhenCard.getPatientId());
        //标识号	是	String
        map.put("visitId", prescriptionCirculationBean.getVisitId());
        //就诊类型	是	String	1	1 - 门诊
        map.put("visitType", "1");

        RetrofitManager
                .getServices(ConsultOnlineService.class)
                .getPrescriptionList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>()
                {
                    @Override
                    public void accept(Disposable disposable) throws Exception
                    {
                        showLoadingDialog();
                    }
                })
                .doFinally(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        hideLoadingDialog();
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<List<PrescriptionBean>>>()
                {
                    @Override
                    public void onNext(BaseResponse<List<PrescriptionBean>> baseResponse)
                    {
                        if (baseResponse.isSuccess())
                        {
                            callback.onSuccess(baseResponse.getData());
                        }
                        else
                        {
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    //获取处方列表中待支付的数量
    private int obtainWait4PayCount(List<PrescriptionBean> prescriptionBeanList)
    {
        // Counts prescriptions whose getPrescStatus is exactly "0". For statuses "0", "1", "0" the
        // result is 2. A null or empty list returns 0 without looping.
        if (prescriptionBeanList == null || prescriptionBeanList.isEmpty())
        {
            return 0;
        }

        int waitPayCount = 0;

        for (PrescriptionBean prescriptionBean : prescriptionBeanList)
        {
            //0 - 未收费
            if ("0".equals(prescriptionBean.getPrescStatus()))
            {
                waitPayCount++;
            }
        }

        return waitPayCount;
    }

    //检测是否有未选择配送方式的订单，把查询到的订单列表回调出去
    private void checkIfHasNotSelectDeliverWayItem(final boolean isShowLoading,
                                                   final Callback2 callback)
    {
        // Asks for page 1 with a page size of 1, filtered to status "2", so the reply carries at
        // most the single order that is shown in the reminder.
        HashMap<String, String> params = new HashMap<>();
        //必填	就诊卡编号
        params.put("cardNo", jiuZhenCard.getCardNo());
        //必填	就诊卡类型	是	1	就诊卡类型:1->就诊ID号     0->就诊卡 ，    默认传1
        params.put("cardType", jiuZhenCard.getCardType());
        //page
        params.put("pageNum", "" + 1);
        //size
        params.put("pageSize", "" + 1);
        //1：已生成2：待选择物流3：配送中4：运输中5：配送成，
        // 6：订单完成（自取已完成）10：订单取消  默认传 2
        params.put("prescStatus", "2");

        RetrofitManager
                .getServices(PrescriptionCirculationService.class)
                .getPrescriptionOrderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>()
                {
                    @Override
                    public void accept(Disposable disposable) throws Exception
                    {
                        // The isShowLoading flag only controls whether the loading dialog appears
                        // at subscribe time; doFinally hides it either way.
                        if (isShowLoading)
                        {
                            showLoadingDialog();
                        }
                    }
                })
                .doFinally(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        hideLoadingDialog();
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<PrescriptionCirculationDrugOrderBean>>>>()
                {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<PrescriptionCirculationDrugOrderBean>>> baseResponse)
                    {
                        if (baseResponse.isSuccess())
                        {
                            // A success with no page body passes null to the callback, which
                            // initData treats as zero pending orders.
                            List<PrescriptionCirculationDrugOrderBean> prescriptionCirculationDrugOrderBeanList = null;
                            PageBean<List<PrescriptionCirculationDrugOrderBean>> listPageBean =
                                    baseResponse.getData();
                            if (listPageBean != null)
                            {
                                prescriptionCirculationDrugOrderBeanList =
                                        listPageBean.getContent();
                            }

                            callback.onSucceed(prescriptionCirculationDrugOrderBeanList);
                        }
                        else
                        {
                            // Neither failure path calls the callback, so the caller hears nothing
                            // and only a toast appears.
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Fetches the current card's orders whose medical-insurance part is paid but not the rest.
     * There are no loading hooks here, so the caller owns the loading dialog.
     */
    private void checkIfHasUnpaidMedicalInsuranceItem(final Callback3 callback)
    {
        HashMap<String, String> params = new HashMap<>();
        //必填	就诊卡号
        params.put("cardNo", jiuZhenCard.getCardNo());
        //必填	就诊卡类型	1	就诊卡类型:1->就诊ID号     0->就诊卡    默认传1
        params.put("cardType", jiuZhenCard.getCardType());
        //	必填	就诊人ID
        params.put("patientId", jiuZhenCard.getPatientId());

        RetrofitManager
                .getServices(PayService.class)
                .getUnpaidMedicalInsurance(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<UnpaidMedicalInsuranceBean>>>()
                {
                    @Override
                    public void onNext(BaseResponse<List<UnpaidMedicalInsuranceBean>> baseResponse)
                    {
                        // Unlike the delivery check, both failure paths call onError, which lets
                        // initData hide the loading dialog it opened.
                        if (baseResponse.isSuccess())
                        {
                            List<UnpaidMedicalInsuranceBean> unpaidMedicalInsuranceBeanList =
                                    baseResponse.getData();
                            callback.onSucceed(unpaidMedicalInsuranceBeanList);
                        }
                        else
                        {
                            callback.onError();
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ToastUtil.showToast(e.getMessage());
                        callback.onError();
                    }
                });
    }

    /**
     * Delivered on the main thread. Only the tag "REFRESH_PRESCRIPTION_CIRCULATION_ACTIVITY" acts,
     * and it reruns initData: the blocking-order check followed by a page-1 reload with the
     * current filter and card. Any other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue)
    {
        //处理圈药界面状态变化
        if ("REFRESH_PRESCRIPTION_CIRCULATION_ACTIVITY".equals(eventBusValue.getTag()))
        {
            initData();
        }
    }

    //展示MedicalInsurancePartPaySucceedDialog
    private void showMedicalInsurancePartPaySucceedDialog(final UnpaidMedicalInsuranceBean unpaidMedicalInsuranceBean)
    {
        // The dialog is built once. Its listeners read the bean stored on the latest call, so
        // showing it again acts on the current unpaid order.
        currentUnpaidMedicalInsuranceBean = unpaidMedicalInsuranceBean;
        if (medicalInsurancePartPaySucceedDialog == null)
        {
            medicalInsurancePartPaySucceedDialog =
                    (MedicalInsurancePartPaySucceedDialog) DialogFactory.createDialog(context,
                            DialogFactory.DialogType.MEDICAL_INSURANCE_PART_PAY_SUCCEED);
            // Back presses and outside touches cannot close the dialog, so it stays open until one
            // of its two actions leads to a dismiss.
            medicalInsurancePartPaySucceedDialog.setCancelable(false);
            medicalInsurancePartPaySucceedDialog.setCanceledOnTouchOutside(false);
            medicalInsurancePartPaySucceedDialog.getContentTextView().setText("您使用医保统筹部分已支付成功，点击继续支付则支付剩余费用，点击重新选择则医保统筹部分退还至原账户，重新选择支付方式");
            medicalInsurancePartPaySucceedDialog.getRefundTextView().setText("重新选择");
            // "重新选择" sends the refund request for the current unpaid order. Only a successful
            // refund dismisses the dialog and reruns initData; after a failure the dialog stays
            // open, showing the server's message.
            medicalInsurancePartPaySucceedDialog.getRefundTextView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    //退回医保统筹支付后关闭dialog，重新查询数据
                    cancelPayByMedicalInsurance(currentUnpaidMedicalInsuranceBean,
                            new Callback4()
                            {
                                @Override
                                public void onSucceed()
                                {
                                    medicalInsurancePartPaySucceedDialog.dismiss();
                                    initData();
                                }
                            });
                }
            });
            // "继续支付" packs the card, the unpaid fee and the visit id into a bundle bean and opens
            // the payment screen for the remaining fee. It does not dismiss the dialog; the next
            // initData does.
            medicalInsurancePartPaySucceedDialog.getConfirmTextView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PayByMedicalInsuranceSuccessActivityBundleBean payByMedicalInsuranceSuccessActivityBundleBean =
                            new PayByMedicalInsuranceSuccessActivityBundleBean();

                    payByMedicalInsuranceSuccessActivityBundleBean.setJiuZhenCard(jiuZhenCard);
                    payByMedicalInsuranceSuccessActivityBundleBean.setUnpaidFee(currentUnpaidMedicalInsuranceBean.getUnpaidFee());
                    payByMedicalInsuranceSuccessActivityBundleBean.setHisOrderNo(currentUnpaidMedicalInsuranceBean.getVisitId());
                    payByMedicalInsuranceSuccessActivityBundleBean.setVisitId(currentUnpaidMedicalInsuranceBean.getVisitId());

                    PayByMedicalInsuranceSuccessActivity.launch(context,
                            payByMedicalInsuranceSuccessActivityBundleBean);
                }
            });
        }

        medicalInsurancePartPaySucceedDialog.show();
    }

    //统筹支付退回
    private void cancelPayByMedicalInsurance(final UnpaidMedicalInsuranceBean unpaidMedicalInsuranceBean,
                                             final Callback4 callback)
    {
        // Both hisOrderNo and visitId are filled from the unpaid order's getVisitId, and the other
        // fields come from the current card.
        HashMap<String, String> params = new HashMap<>();
        //必填	就诊卡号
        params.put("cardNo", jiuZhenCard.getCardNo());
        //必填	就诊卡类型	1	就诊卡类型:1->就诊ID号     0->就诊卡    默认传1
        params.put("cardType", jiuZhenCard.getCardType());
        //	必填	订单号
        params.put("hisOrderNo", unpaidMedicalInsuranceBean.getVisitId());
        //	必填	就诊人ID
        params.put("patientId", jiuZhenCard.getPatientId());
        //必填	就诊ID
        params.put("visitId", unpaidMedicalInsuranceBean.getVisitId());

        // Covered by the loading dialog from subscribe through doFinally.
        RetrofitManager
                .getServices(PayService.class)
                .cancelPayByMedicalInsurance(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>()
                {
                    @Override
                    public void accept(Disposable disposable) throws Exception
                    {
                        showLoadingDialog();
                    }
                })
                .doFinally(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        hideLoadingDialog();
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<MedicalInsuranceCancelResultBean>>()
                {
                    @Override
                    public void onNext(BaseResponse<MedicalInsuranceCancelResultBean> baseResponse)
                    {
                        // The callback runs only after the success toast. Server and network
                        // failures show their message without calling it.
                        if (baseResponse.isSuccess())
                        {
                            ToastUtil.showToast("取消成功");
                            callback.onSucceed();
                        }
                        else
                        {
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Result hook of getPrescriptionList; it is called only with the data of a successful reply.
     */
    private interface Callback1
    {
        void onSuccess(List<PrescriptionBean> prescriptionBeanList);
    }

    /**
     * Result hook of the delivery check. The list may be null, and there is no error method, so
     * failures never reach the caller.
     */
    private interface Callback2
    {
        void onSucceed(List<PrescriptionCirculationDrugOrderBean> prescriptionCirculationDrugOrderBeanList);
    }

    /**
     * Result hook of the unpaid-insurance check, with onError called on both server and network
     * failure so the caller can close its loading dialog.
     */
    private interface Callback3
    {
        void onSucceed(List<UnpaidMedicalInsuranceBean> unpaidMedicalInsuranceBeanList);

        void onError();
    }

    /**
     * Success-only hook of the insurance refund; failures are reported only through toasts.
     */
    private interface Callback4
    {
        void onSucceed();
    }
}
