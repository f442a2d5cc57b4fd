/*
 * Shows the booking-time screen for one doctor. It reads the doctor, an optional preselected shift
 * and an expert flag from the launching intent, then starts two requests at once: one for the
 * favorite state and one for the doctor's shift dates. The loading dialog is hidden once both have
 * ended. From the shift list it picks a day, builds a seven-column weekday header and day grid,
 * and asks the presenter for that day's slots. The presenter's callback appends one inflated
 * section per period into ll_content, and choosing another bookable day clears those sections and
 * requests again.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.AppointmentTimeActivityDayBean;
import com.britelin.zhujiang.mvp.bean.AppointmentTimeActivityWeekBean;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.IsCollectionBean;
import com.britelin.zhujiang.mvp.bean.ReservationBean;
import com.britelin.zhujiang.mvp.bean.ReservationTimeBean;
import com.britelin.zhujiang.mvp.bean.ReservationTotalBean;
import com.britelin.zhujiang.mvp.presenter.AppointmentTimePresenter;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentTimeActivityDayAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentTimeActivityWeekAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.ReservationAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.MyAppUtil;
import com.britelin.zhujiang.utils.RandomUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.time.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预约挂号-时间选择 页面
 */

public class AppointmentTimeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created with this activity at field initialization. Its callback is set in findViewByIds
     * before any request is made, so every getOneDayReservation result reaches addReservationView.
     */
    private AppointmentTimePresenter presenter = new AppointmentTimePresenter(this);

    private boolean isFamous; // 是否是专家
    private DoctorBean doctorBean; // 医生
    private ReservationTimeBean reservationTimeBean; // 可预约时间
    /**
     * Id of the most recent one-day slot request. A fresh random id replaces it just before each
     * presenter call, so after a day switch it names the newest request, not the earlier ones.
     */
    private String getOneDayReservationRequestId;

    public String getGetOneDayReservationRequestId() {
        return getOneDayReservationRequestId;
    }

    /**
     * Returns without opening the screen when MyAppUtil.isLoginAndBindCard reports false. The
     * extras keys "data", "time" and "is_famous" must match the ones read in loadBundle.
     */
    public static void launch(Activity context, DoctorBean doctorBean, ReservationTimeBean reservationTimeBean,
                              boolean isFamous) {
        if (!MyAppUtil.isLoginAndBindCard(context, true, true)) {
            return;
        }

        Intent intent = new Intent(context, AppointmentTimeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", doctorBean);
        bundle.putParcelable("time", reservationTimeBean);
        bundle.putBoolean("is_famous", isFamous);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false after calling finish only when extras exist but carry no doctor. The
     * preselected shift may be null; that later switches day selection from matching a date to the
     * first day with a positive amount.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorBean = bundle.getParcelable("data");
            reservationTimeBean = bundle.getParcelable("time");
            isFamous = bundle.getBoolean("is_famous");
            if (doctorBean == null) {
                ToastUtil.showToast("医生信息不可为空");
                finish();
                return false;
            }
        }
        return true;
    }

    /**
     * View references bound in findViewByIds. ll_content holds the fixed layout and also receives
     * the per-period sections that are added and removed at run time.
     */
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private LinearLayout ll_content;
    private ImageView iv_doctor_pic;
    private TextView tv_doctor_name;
    private TextView tv_doctor_job;
    private TextView tv_doctor_room;
    private ImageView iv_collection;
    private LinearLayout ll_select_date;
    private TextView tv_select_date;
    private RecyclerView rlv_week;
    private RecyclerView rlv_date_0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops before setContentView because loadBundle has already called finish. Nothing below
        // may touch doctorBean when it is missing.
        if (!loadBundle()) {
            return;
        }

        setContentView(R.layout.activity_appointment_time);

        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));

        // Besides binding views, this step sets the presenter callback and starts both requests,
        // so it must come after setContentView and loadBundle.
        findViewByIds();

        // Registered after the views are bound, because the event handler calls getIsCollection,
        // which updates iv_collection. The matching unregister is in onDestroy.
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
     * Binds views and click listeners, creates the shift list, sets the presenter callback, then
     * fills the doctor header and starts loading. The shift list must exist before
     * getReservationTimeList's response copies into it.
     */
    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        ll_content = findViewById(R.id.ll_content);
        iv_doctor_pic = findViewById(R.id.iv_doctor_pic);
        tv_doctor_name = findViewById(R.id.tv_doctor_name);
        tv_doctor_job = findViewById(R.id.tv_doctor_job);
        tv_doctor_room = findViewById(R.id.tv_doctor_room);
        iv_collection = findViewById(R.id.iv_collection);
        ll_select_date = findViewById(R.id.ll_select_date);
        tv_select_date = findViewById(R.id.tv_select_date);
        rlv_week = findViewById(R.id.rlv_week);
        rlv_date_0 = findViewById(R.id.rlv_date_0);

        tv_toolbar_title.setText("预约挂号");
        iv_toolbar_back.setOnClickListener(this);
        iv_collection.setOnClickListener(this);

        reservationTimeBeanList = new ArrayList<>();

        // The presenter reports through these three hooks: onStart shows the dialog, an error
        // hides it with a toast, and data hides it and adds the sections.
        presenter.setCallback(new AppointmentTimePresenter.Callback() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFinishError(String msg) {
                hideLoadingDialog();
                ToastUtil.showToast(msg);
            }

            @Override
            public void onFinishHasData(List<AppointmentTimePresenter.ReservationAll> result) {
                hideLoadingDialog();

                // Each ReservationAll becomes one section appended to the end of ll_content, in
                // the order the presenter returns them.
                int l = result.size();
                for (int i = 0; i < l; i++) {
                    AppointmentTimePresenter.ReservationAll reservationAll = result.get(i);
                    addReservationView(reservationAll.getTotalBean(), reservationAll.getReservationBeanList());
                }
            }
        });

        initDoctorInfo();
        initData();
    }

    /**
     * Local mirror of the server's favorite state. A click passes it to collectionOrUncollection
     * to choose between adding and removing. isCollectionLoading is the first of the two flags
     * that coordinate the shared loading dialog.
     */
    private boolean isCollection;
    private boolean isCollectionLoading;

    /**
     * Both flags are set before either request starts. Whichever request finishes first sees the
     * other still loading and leaves the dialog up; the second one hides it. For example, if the
     * favorite call ends first, its doFinally clears isCollectionLoading, but
     * isReservationTimeLoading is still true, so the dialog stays until the shift list returns.
     */
    private void initData() {
        showLoadingDialog();
        isCollectionLoading = true;
        isReservationTimeLoading = true;
        getIsCollection();
        getReservationTimeList();
    }

    private void initDoctorInfo() {
        // The image loads with a default resource as the placeholder. Name, title and department
        // text come straight from the intent's doctor.
        GlideUtil.loadImageWithDefaultResource(context, doctorBean.getImgUrl(), iv_doctor_pic, R.mipmap.yisheng_moren);
        tv_doctor_name.setText(doctorBean.getDoctorName());
        tv_doctor_job.setText(doctorBean.getTitle());
        tv_doctor_room.setText(doctorBean.getDeptName());
    }

    /**
     * Queries whether this doctor is a favorite, keyed by department, doctor and the fixed source
     * "REG". It runs at start and again on each refresh event. On later runs
     * isReservationTimeLoading is already false, so doFinally hides the dialog at once.
     */
    private void getIsCollection() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deptId", doctorBean.getDeptId());
        map.put("doctorId", doctorBean.getDoctorId());
        map.put("source", "REG");
        map.put("deptName", doctorBean.getDeptName());
        RetrofitManager.getServices(HomeService.class).isCollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // doFinally runs after success and after error alike, so the flag is always
                    // cleared and the shared dialog can be hidden.
                    isCollectionLoading = false;
                    if (!isReservationTimeLoading) {
                        hideLoadingDialog();
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<IsCollectionBean>>() {
                    @Override
                    public void onNext(BaseResponse<IsCollectionBean> response) {
                        if (response.isSuccess()) {
                            IsCollectionBean bean = response.getData();
                            // A null body or a count that does not parse to a positive number is
                            // treated as not favorited. A positive count sets the filled icon.
                            if (bean != null && StringUtil.toInt(bean.getCount()) > 0) {
                                initCollection(true);
                                isCollection = true;
                            } else {
                                initCollection(false);
                                isCollection = false;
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
     * The parameter is the current state: true means the doctor is a favorite and this call
     * removes it. The status field is "1" while favorited and "0" otherwise. On success the icon
     * flips and refresh events are posted.
     */
    private void collectionOrUncollection(final boolean collection) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deptId", doctorBean.getDeptId());
        map.put("doctorId", doctorBean.getDoctorId());
        map.put("source", "REG");
        map.put("status", isCollection ? "1" : "0");
        map.put("deptName", doctorBean.getDeptName());
        // Unlike the startup requests, this call shows and hides its own dialog and does not touch
        // the two loading flags.
        RetrofitManager.getServices(HomeService.class).collectionOrUncollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            // The success toast and the new state are chosen from the state before
                            // the call. For example, collection true leads to the removal message
                            // and an unfilled icon.
                            if (collection) {
                                ToastUtil.showToast("取消收藏成功");
                                isCollection = false;
                                initCollection(false);
                            } else {
                                ToastUtil.showToast("收藏成功");
                                isCollection = true;
                                initCollection(true);
                            }

                            EventBus.getDefault().post(new EventBusValue(
                                    "REFRESH_DOCTOR_INTRODUCTION_ACTIVITY",
                                    null
                            ));

                            EventBus.getDefault().post(new EventBusValue(
                                    "REFRESH_DOCTOR_INTRODUCTION_ACTIVITY",
                                    null
                            ));

                            // This tag is handled by onEventBus below, so this screen and any
                            // other registered instance of it re-query the favorite state from the
                            // server.
                            EventBus.getDefault().post(new EventBusValue(
                                    "REFRESH_COLLECTION_OF_APPOINTMENT_TIME_ACTIVITY",
                                    null
                            ));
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
     * Delivered on the main thread because getIsCollection ends by changing an ImageView. Events
     * with other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        if ("REFRESH_COLLECTION_OF_APPOINTMENT_TIME_ACTIVITY".equals(eventBusValue.getTag())) {
            getIsCollection();
        }
    }

    private boolean isReservationTimeLoading;
    private List<ReservationTimeBean> reservationTimeBeanList;

    /**
     * Loads the doctor's shift dates. Here the keys are capitalized, unlike the favorite requests,
     * and isFamous is sent as "1" or as an empty string.
     */
    private void getReservationTimeList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("DeptId", doctorBean.getDeptId());
        map.put("DoctorId", doctorBean.getDoctorId());
        map.put("isFamous", isFamous ? "1" : "");
        map.put("ClinicLabel", doctorBean.getDeptName());
        RetrofitManager.getServices(HomeService.class).getReservationTimeList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    isReservationTimeLoading = false;
                    if (!isCollectionLoading) {
                        hideLoadingDialog();
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<List<ReservationTimeBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<ReservationTimeBean>> response) {
                        if (response.isSuccess()) {
                            List<ReservationTimeBean> list = response.getData();
                            if (list != null && !list.isEmpty()) {
                                // Copied into the field list, because
                                // findSpecificAvailablePosition and findFirstAvailablePosition
                                // read reservationTimeBeanList rather than the response.
                                reservationTimeBeanList.clear();
                                reservationTimeBeanList.addAll(list);

                                // With a preselected shift, its date is matched exactly. Otherwise
                                // the first day whose amount is positive is chosen.
                                int position;
                                if (reservationTimeBean != null) {
                                    position = findSpecificAvailablePosition();
                                } else {
                                    position = findFirstAvailablePosition();
                                }

                                // -1 means the preselected date is not in the list, or no day has
                                // a positive amount. The grid is still built, with nothing
                                // selected, and the return keeps it from being built a second time
                                // at the end.
                                if (position == -1) {
                                    ToastUtil.showToast("该医生暂无排班时间");
                                    initSelectDayLinearLayout(list);
                                    return;
                                }

                                // This local shadows the preselected field; the slot request uses
                                // the chosen list entry.
                                ReservationTimeBean reservationTimeBean =
                                        reservationTimeBeanList.get(position);

                                getOneDayReservationRequestId = RandomUtil.getRandomRequestId();

                                // The same shift date is passed as both start and end, so only
                                // that one day's slots are requested.
                                presenter.getOneDayReservation(
                                        getOneDayReservationRequestId,
                                        doctorBean.getDeptId(),
                                        doctorBean.getDoctorId(),
                                        reservationTimeBean.getShiftDate(),
                                        reservationTimeBean.getShiftDate(),
                                        isFamous ? "1" : ""
                                );

                            } else {
                                // An empty or null list falls through to
                                // initSelectDayLinearLayout, which then hides the date row.
                                ToastUtil.showToast("该医生暂无排班时间");
                                hideLoadingDialog();
                            }

                            initSelectDayLinearLayout(list);

                        } else {
                            ToastUtil.showToast(response.getMessage());
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        hideLoadingDialog();
                    }
                });
    }

    private void initCollection(boolean isCollection) {
        iv_collection.setBackgroundResource(isCollection ? R.mipmap.ic_collection : R.mipmap.ic_uncollection);
    }

    /**
     * Builds the weekday header and the day grid. The header starts at the weekday of the first
     * shift date, so in the seven-column grid the first day sits under its own weekday. A null or
     * empty list, or an unreadable first date, hides the whole row.
     */
    private void initSelectDayLinearLayout(List<ReservationTimeBean> list) {
        if (list == null || list.isEmpty()) {
            ll_select_date.setVisibility(View.GONE);
            return;
        }

        ll_select_date.setVisibility(View.VISIBLE);

        ReservationTimeBean firstTimeBean = list.get(0);
        // getWeekInt gives 1 to 7, mapped below with 1 as 一 and 7 as 日, and -1 when the date
        // cannot be read.
        int weekInt = DateUtil.getWeekInt(firstTimeBean.getShiftDate(), null);
        if (weekInt == -1) {
            ll_select_date.setVisibility(View.GONE);
            return;
        }

        List<AppointmentTimeActivityWeekBean> weekBeanList = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            AppointmentTimeActivityWeekBean weekBean = new AppointmentTimeActivityWeekBean();

            switch (weekInt) {
                case 1:
                    weekBean.setWeek("一");
                    break;
                case 2:
                    weekBean.setWeek("二");
                    break;
                case 3:
                    weekBean.setWeek("三");
                    break;
                case 4:
                    weekBean.setWeek("四");
                    break;
                case 5:
                    weekBean.setWeek("五");
                    break;
                case 6:
                    weekBean.setWeek("六");
                    break;
                case 7:
                    weekBean.setWeek("日");
                    break;
            }
            weekBeanList.add(weekBean);
            // Wraps after 7. For example, a first date on a Friday (5) gives the header 五, 六, 日,
            // 一, 二, 三, 四.
            if (weekInt + 1 > 7) {
                weekInt = 1;
            } else {
                weekInt++;
            }
        }

        // Recomputes the same position the response handler chose, so the highlighted day matches
        // the day whose slots were requested.
        int position;

        if (reservationTimeBean != null) {
            position = findSpecificAvailablePosition();
        } else {
            position = findFirstAvailablePosition();
        }

        List<AppointmentTimeActivityDayBean> dayBeanList = new ArrayList<>();
        Map<String, Integer> weekAmountMap = new HashMap<>();

        int l = list.size();
        for (int i = 0; i < l; i++) {
            ReservationTimeBean bean = list.get(i);
            AppointmentTimeActivityDayBean dayBean = new AppointmentTimeActivityDayBean();
            // The cell title is the day-of-month number as text.
            dayBean.setTitle(DateUtil.getDay_int(bean.getShiftDate(), null) + "");
            // The selected cell also sets the date label. When position is -1, no cell is selected
            // and the label keeps its text.
            if (position == i) {
                dayBean.setSelect(true);
                tv_select_date.setText(bean.getShiftDate());
            } else {
                dayBean.setSelect(false);
            }

            dayBean.setReservationTimeBean(bean);

            // Status "0" has no slots, "1" has slots and "2" is suspended. Under "1", an amount of
            // zero or less shows 号满 in its own color. Any other status leaves color and content
            // unset.
            String state = bean.getStatus();
            if ("0".equals(state)) { // 无号源
                dayBean.setTextColor(-6510919);
                dayBean.setContent("");
            } else if ("1".equals(state)) { // 有号源
                if (StringUtil.toInt(bean.getAmount()) <= 0) {
                    dayBean.setTextColor(-443346);
                    dayBean.setContent("号满");
                } else {
                    dayBean.setTextColor(-12630703);
                    dayBean.setContent("有号");
                }
            } else if ("2".equals(state)) { // 停诊
                dayBean.setTextColor(-6510919);
                dayBean.setContent("停诊");
            }

            dayBeanList.add(dayBean);

            // Sums amounts per weekday name across all dates. For example, two Mondays with
            // amounts 0 and 3 give 一 = 3, so the Monday header gets the available color.
            int weekInt1 = DateUtil.getWeekInt(bean.getShiftDate(), null);
            switch (weekInt1) {
                case 1: {
                    if (weekAmountMap.get("一") == null) {
                        weekAmountMap.put("一", StringUtil.toInt(bean.getAmount()));
                    } else {
                        weekAmountMap.put("一", weekAmountMap.get("一") + StringUtil.toInt(bean.getAmount()));
                    }
                    break;
                }
                case 2: {
                    if (weekAmountMap.get("二") == null) {
                        weekAmountMap.put("二", StringUtil.toInt(bean.getAmount()));
                    } else {
                        weekAmountMap.put("二", weekAmountMap.get("二") + StringUtil.toInt(bean.getAmount()));
                    }
                    break;
                }
                case 3: {
                    if (weekAmountMap.get("三") == null) {
                        weekAmountMap.put("三", StringUtil.toInt(bean.getAmount()));
                    } else {
                        weekAmountMap.put("三", weekAmountMap.get("三") + StringUtil.toInt(bean.getAmount()));
                    }
                    break;
                }
                case 4: {
                    if (weekAmountMap.get("四") == null) {
                        weekAmountMap.put("四", StringUtil.toInt(bean.getAmount()));
                    } else {
                        weekAmountMap.put("四", weekAmountMap.get("四") + StringUtil.toInt(bean.getAmount()));
                    }
                    break;
                }
                case 5: {
                    if (weekAmountMap.get("五") == null) {
                        weekAmountMap.put("五", StringUtil.toInt(bean.getAmount()));
                    } else {
                        weekAmountMap.put("五", weekAmountMap.get("五") + StringUtil.toInt(bean.getAmount()));
                    }
                    break;
                }
                case 6: {
                    if (weekAmountMap.get("六") == null) {
                        weekAmountMap.put("六", StringUtil.toInt(bean.getAmount()));
                    } else {
                        weekAmountMap.put("六", weekAmountMap.get("六") + StringUtil.toInt(bean.getAmount()));
                    }
                    break;
                }
                case 7: {
                    if (weekAmountMap.get("日") == null) {
                        weekAmountMap.put("日", StringUtil.toInt(bean.getAmount()));
                    } else {
                        weekAmountMap.put("日", weekAmountMap.get("日") + StringUtil.toInt(bean.getAmount()));
                    }
                    break;
                }
            }
        }

        // A weekday gets the available color when its total is positive, otherwise the same color
        // as days with no slots. Weekdays with no dates in the list keep the header bean's own
        // color.
        for (Map.Entry<String, Integer> entry : weekAmountMap.entrySet()) {
            String key = entry.getKey();
            int textColor = (entry.getValue() > 0) ? -12630703 : -6510919;
            switch (key) {
                case "一": {
                    updateWeekBeanTextColorByWeekName(weekBeanList, "一", textColor);
                    break;
                }
                case "二": {
                    updateWeekBeanTextColorByWeekName(weekBeanList, "二", textColor);
                    break;
                }
                case "三": {
                    updateWeekBeanTextColorByWeekName(weekBeanList, "三", textColor);
                    break;
                }
                case "四": {
                    updateWeekBeanTextColorByWeekName(weekBeanList, "四", textColor);
                    break;
                }
                case "五": {
                    updateWeekBeanTextColorByWeekName(weekBeanList, "五", textColor);
                    break;
                }
                case "六": {
                    updateWeekBeanTextColorByWeekName(weekBeanList, "六", textColor);
                    break;
                }
                case "日": {
                    updateWeekBeanTextColorByWeekName(weekBeanList, "日", textColor);
                    break;
                }
            }
        }

        rlv_date_0.setLayoutManager(new GridLayoutManager(context, 7));
        AppointmentTimeActivityDayAdapter dayAdapter = new AppointmentTimeActivityDayAdapter(context, dayBeanList);
        // Taps on the already selected day are ignored. A day is selectable only with status "1",
        // whatever its amount; status "0", "2" and any other value are blocked without a message.
        dayAdapter.setOnItemClickListener(p -> {
            int currentPosition = AppointmentTimeActivityDayAdapter.getCurrentSelectPosition(dayBeanList);
            if (currentPosition != p) {
                boolean canClick;
                {
                    String state = dayBeanList.get(p).getReservationTimeBean().getStatus();
                    String amount = dayBeanList.get(p).getReservationTimeBean().getAmount();
                    if ("0".equals(state)) { // 无号源
                        canClick = false;
                    } else if ("1".equals(state)) { // 有号源
                        if (StringUtil.toInt(amount) <= 0) {
                            canClick = true;
                        } else {
                            canClick = true;
                        }
                    } else if ("2".equals(state)) { // 停诊
                        canClick = false;
                    } else {
                        canClick = false;
                    }
                }

                if (canClick) {
                    // The selection is moved first and the grid redrawn before the old sections
                    // are cleared.
                    AppointmentTimeActivityDayAdapter.setCurrentSelectPosition(dayBeanList, p);
                    dayAdapter.notifyDataSetChanged();

                    // Removes the previous day's period sections, so the presenter callback
                    // appends only the new day's results.
                    removeAllReservationView();

                    AppointmentTimeActivityDayBean bean = dayBeanList.get(p);
                    tv_select_date.setText(bean.getReservationTimeBean().getShiftDate());
                    // Each day switch gets a new request id before the presenter is called.
                    getOneDayReservationRequestId = RandomUtil.getRandomRequestId();
                    presenter.getOneDayReservation(
                            getOneDayReservationRequestId,
                            doctorBean.getDeptId(),
                            doctorBean.getDoctorId(),
                            bean.getReservationTimeBean().getShiftDate(),
                            bean.getReservationTimeBean().getShiftDate(),
                            isFamous ? "1" : ""
                    );
                }
            }
        });
        rlv_date_0.setAdapter(dayAdapter);

        rlv_week.setLayoutManager(new GridLayoutManager(context, 7));
        rlv_week.setAdapter(new AppointmentTimeActivityWeekAdapter(context, weekBeanList));
    }

    /**
     * Colors only the first header entry whose name matches, then returns. Each name appears once
     * among the seven entries. A null or empty list, or an empty name, changes nothing.
     */
    private void updateWeekBeanTextColorByWeekName(List<AppointmentTimeActivityWeekBean> weekBeanList,
                                                   String weekName, int textColor) {
        if (weekBeanList == null || weekBeanList.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(weekName)) {
            return;
        }
        for (AppointmentTimeActivityWeekBean weekBean : weekBeanList) {
            if (weekName.equals(weekBean.getWeek())) {
                weekBean.setTextColor(textColor);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_collection: {
                // Passes the state before the click; collectionOrUncollection reads true as a
                // request to remove the favorite.
                collectionOrUncollection(isCollection);
                break;
            }
            case R.id.iv_toolbar_back: {
                finish();
                break;
            }
        }
    }

    /**
     * Needs reservationTimeBean to be non-null; only the two callers that check it use this. Shift
     * dates are compared as exact strings, and the index of the first match, or -1, is returned.
     */
    private int findSpecificAvailablePosition() {
        int size = reservationTimeBeanList.size();
        for (int i = 0; i < size; i++) {
            if (reservationTimeBean.getShiftDate().equals(reservationTimeBeanList.get(i).getShiftDate())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first shift whose amount parses to a positive number, or -1 when
     * none does, including for an empty list.
     */
    private int findFirstAvailablePosition() {
        int size = reservationTimeBeanList.size();
        for (int i = 0; i < size; i++) {
            if (StringUtil.toInt(reservationTimeBeanList.get(i).getAmount()) > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matching children are collected first and removed afterwards. Removing inside the index loop
     * would shift later children down and skip some of them.
     */
    private void removeAllReservationView() {
        // 找到所有的预约时间view
        List<View> viewList = new ArrayList<>();
        int l = ll_content.getChildCount();
        for (int i = 0; i < l; i++) {
            View child = ll_content.getChildAt(i);
            // Only views tagged "reservation" under R.id.type are removed, which leaves the fixed
            // layout children of ll_content in place.
            if ("reservation".equals(child.getTag(R.id.type))) {
                viewList.add(child);
            }
        }
        // 从ll_content中移除所有的ReservationView
        int l1 = viewList.size();
        for (int i = 0; i < l1; i++) {
            ll_content.removeView(viewList.get(i));
        }
    }

    /**
     * Inflates one period section: a header with the interval, registration type and fee, and a
     * two-column grid of time slots. It is inflated with no parent, so its LinearLayout parameters
     * and 40dp top margin are set by hand before it is appended.
     */
    private void addReservationView(final ReservationTotalBean bean, final List<ReservationBean> reservationBeanList) {
        // 将其添加到界面上
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_reservation_total, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = AutoSizeUtils.dp2px(context, 40);
        rl.setLayoutParams(lp);
        // This tag is the marker removeAllReservationView looks for when clearing sections on a
        // day switch.
        rl.setTag(R.id.type, "reservation"); // 记录其类型为：reservation

        TextView tv_title = rl.findViewById(R.id.tv_title);
        TextView tv_type = rl.findViewById(R.id.tv_type);
        TextView tv_price = rl.findViewById(R.id.tv_price);
        RecyclerView rlv_time = rl.findViewById(R.id.rlv_time);
        tv_title.setText(bean.getInterval());
        tv_type.setText(bean.getRegTypeName());
        // The fee string is parsed to a double, formatted by CalculateUtil and shown after the
        // yuan sign.
        tv_price.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(bean.getFee())));
        rlv_time.setLayoutManager(new GridLayoutManager(this, 2));
        ReservationAdapter adapter = new ReservationAdapter(this, reservationBeanList);
        // A slot opens the confirm screen only when its work status is "1" and its amount is
        // positive. A full slot and a non-working slot each show their own toast instead.
        adapter.setOnItemClickListener(position -> {
            ReservationBean reservationBean = reservationBeanList.get(position);
            if ("1".equals(reservationBean.getWorkStatus())) { // 出诊
                if (StringUtil.toInt(reservationBeanList.get(position).getAmount()) <= 0) { // 无号源
                    ToastUtil.showToast("该时段预约人数已满");
                } else { // 有号源
                    ConfirmAppointmentActivity.launch(this, doctorBean, reservationBeanList.get(position));
                }
            } else {
                ToastUtil.showToast("该时段医生停诊中");
            }
        });
        // Both spacings are converted from dp to pixels through AutoSizeUtils. The padding below
        // is negative by half of these values, using integer division, so for example 45 px
        // becomes -22.
        int verticalSpacing = AutoSizeUtils.dp2px(this, 15);
        int horizontalSpacing = AutoSizeUtils.dp2px(this, 12);
        rlv_time.setPadding(-verticalSpacing / 2, -horizontalSpacing / 2,
                -verticalSpacing / 2, -horizontalSpacing / 2);
        // The same pixel spacings are handed to the adapter that lays out the slot cells.
        adapter.setHorizontalSpacing(horizontalSpacing);
        adapter.setVerticalSpacing(verticalSpacing);
        rlv_time.setAdapter(adapter);
        // Appended after all existing children, so the sections appear in the order the callback
        // adds them.
        ll_content.addView(rl);
    }
}
