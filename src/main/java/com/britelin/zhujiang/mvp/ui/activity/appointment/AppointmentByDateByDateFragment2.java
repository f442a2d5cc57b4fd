/*
 * Lets the user pick a shift date for a department and lists that date's bookable doctors. The
 * first load is lazy: it runs once, when the view exists and the page is visible. It fetches the
 * department's shift dates, then the doctor list for the first date that has places left.
 * initSelectDayLinearLayout builds a seven-column weekday header and a grid of date cells from the
 * same date list, and clicking a date loads its doctors. Each doctor request gets a fresh id kept
 * in a shared field, so only the newest response touches the list. onResume re-fetches the
 * selected date to update the places left.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.AppointmentTimeActivityDayBean;
import com.britelin.zhujiang.mvp.bean.AppointmentTimeActivityWeekBean;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.ReservationTimeBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentByDateAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentTimeActivityDayAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentTimeActivityWeekAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.RandomUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.time.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads its department and flag from the arguments set by newInstance, and casts the host activity
 * to AppointmentByDate2Activity to report the selected date and read the current page position.
 */
public class AppointmentByDateByDateFragment2 extends BaseFragment {

    private RecyclerView rlv_content;
    private LinearLayout ll_select_date;
    private RecyclerView rlv_week;
    private RecyclerView rlv_date_0;

    /**
     * Cleared and refilled in place, never reassigned, after which the adapter is notified; a
     * single placeholder row means there are no doctors to show yet.
     */
    private List<DoctorBean> doctorBeanList; //显示医生列表 可能 展示无数据 界面
    /**
     * One entry per shift date, in server order; the entry marked selected supplies the date used
     * by refreshes and by doctor clicks.
     */
    private List<AppointmentTimeActivityDayBean> dayBeanList;

    private AppointmentByDateAdapter appointmentByDateAdapter; //显示 Doctor 列表 适配器

    private DepartmentBean departmentBean;
    private boolean isFamous;

    private boolean isViewCreated; //ViewCreated 是否调用过
    private boolean isVisibleToUser; //对用户是否可见
    private boolean isDataInitialized; //懒加载数据 是否初始化过

    /**
     * Id of the most recent doctor-list request; each new request overwrites it, and responses
     * carrying any other id are dropped.
     */
    private String getReservationDoctorListRequestId;

    /**
     * Stores the department under "data" and the flag under "is_famous", the keys loadBundle reads
     * back.
     */
    public static AppointmentByDateByDateFragment2 newInstance(DepartmentBean departmentBean, boolean isFamous) {
        AppointmentByDateByDateFragment2 fragment = new AppointmentByDateByDateFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", departmentBean);
        bundle.putBoolean("is_famous", isFamous);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A missing bundle leaves the fields at their defaults, so the null check below covers both
     * that case and a missing department.
     */
    private void loadBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            departmentBean = bundle.getParcelable("data");
            isFamous = bundle.getBoolean("is_famous");
        }
        // Shows a toast and finishes the host activity, but the method still returns normally to
        // onViewCreated.
        if (departmentBean == null) {
            ToastUtil.showToast("\u79d1\u5ba4\u4fe1\u606f\u4e3a\u7a7a");
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appointment_by_date_by_date_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before any view setup, so departmentBean is set before initLazyData can start a
        // request that reads it.
        loadBundle();

        this.isViewCreated = true;

        rlv_content = view.findViewById(R.id.rlv_content);
        ll_select_date = view.findViewById(R.id.ll_select_date);
        rlv_week = view.findViewById(R.id.rlv_week);
        rlv_date_0 = view.findViewById(R.id.rlv_date_0);

        dayBeanList = new ArrayList<>();

        rlv_content.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        doctorBeanList = new ArrayList<>();
        // The list starts with a placeholder row, so the empty state shows until doctors arrive.
        doctorBeanList.add(AppointmentByDateAdapter.createNoDataBean());
        appointmentByDateAdapter = new AppointmentByDateAdapter(activity, doctorBeanList);
        // Opens booking for the clicked doctor on the date currently selected in dayBeanList.
        appointmentByDateAdapter.setOnItemClickListener(position -> {
            AppointmentTimeActivity.launch(activity, doctorBeanList.get(position),
                    dayBeanList.get(AppointmentTimeActivityDayAdapter.getCurrentSelectPosition(dayBeanList)).getReservationTimeBean(),
                    isFamous);
        });
        rlv_content.setAdapter(appointmentByDateAdapter);
        // setUserVisibleHint may already have run before the view existed; calling here too means
        // whichever of the two comes last starts the first load.
        initLazyData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so initLazyData can require visibility; on its own it does not reset or repeat a
        // load that has run.
        this.isVisibleToUser = isVisibleToUser;
        initLazyData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the places left whenever the page returns to the foreground, for example
        // after a booking screen closes.
        refreshLeftNum();
    }

    private void initLazyData() {
        // All three conditions must hold together, so the first load runs exactly once, on
        // whichever of onViewCreated or setUserVisibleHint completes the set.
        if (isVisibleToUser && !isDataInitialized && isViewCreated) {
            // Set before the request is sent, so a second call while it is still in flight does
            // not start another load.
            this.isDataInitialized = true;
            showLoadingDialog();
            getReservationTimeList();
        }
    }


    /**
     * Skipped until the lazy first load has started, so a resume on a page that was never shown
     * sends no request.
     */
    private void refreshLeftNum() {
        if (!isDataInitialized)
            return;

        // Only the page at position 0 shows the loading dialog here; getReservationDoctorList
        // still shows and hides its own dialog when it subscribes and finishes.
        int currentFragmentPosition = ((AppointmentByDate2Activity) activity).getCurrentFragmentPosition();
        if (currentFragmentPosition == 0)
            showLoadingDialog();

        // An empty day list means the first load returned no dates or failed, so the whole chain
        // is retried instead of a single date.
        if (dayBeanList.isEmpty())
            getReservationTimeList();
        else {
            int currentTimePosition = AppointmentTimeActivityDayAdapter.getCurrentSelectPosition(dayBeanList);
            ReservationTimeBean reservationTimeBean = dayBeanList.get(currentTimePosition).getReservationTimeBean();
            //是否已有医生数据
            final boolean hasContentData = AppointmentByDateAdapter.hasContentData(doctorBeanList);
            //保存刷新状态
            getReservationDoctorListRequestId = RandomUtil.getRandomRequestId(); //每次刷新都生成一个 新的唯一 id;

            // Begin and end are the same date, so the server returns doctors for that one day.
            getReservationDoctorList(getReservationDoctorListRequestId, reservationTimeBean.getShiftDate(), reservationTimeBean.getShiftDate(), doctorBeanList -> {
                if (doctorBeanList != null && !doctorBeanList.isEmpty()) {
                    // hasContentData was captured before the request was sent; if real rows were
                    // already showing, only their places-left numbers are merged in by doctor id,
                    // and otherwise the list is replaced.
                    if (hasContentData) {
                        //刷新剩余 医号剩余数量
                        AppointmentByDateAdapter.refreshLeftNumByDoctorId(this.doctorBeanList, doctorBeanList);
                        appointmentByDateAdapter.notifyDataSetChanged();
                    } else {
                        this.doctorBeanList.clear();
                        this.doctorBeanList.addAll(doctorBeanList);
                        appointmentByDateAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Loads the department's shift dates, then starts the doctor request for the first date with
     * places left and builds the date picker. isFamous is sent as "1" or as an empty string.
     */
    private void getReservationTimeList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("DeptId", departmentBean.getDeptId());
        params.put("ClinicLabel", departmentBean.getDeptName());
        params.put("isFamous", isFamous ? "1" : "");
        RetrofitManager.getServices(HomeService.class)
                .getReservationTimeList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<ReservationTimeBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<ReservationTimeBean>> baseResponse) {
                        // On success initSelectDayLinearLayout runs in every branch below, even
                        // for a null list, which hides the picker.
                        if (baseResponse.isSuccess()) {
                            List<ReservationTimeBean> reservationTimeBeanList = baseResponse.getData();
                            if (reservationTimeBeanList != null && !reservationTimeBeanList.isEmpty()) {
                                // Example: amounts "0", "0", "4" give position 2, so the third
                                // date's doctors are loaded; -1 means no date has places left.
                                int firstAvailablePosition = findFirstAvailablePosition(reservationTimeBeanList);
                                if (firstAvailablePosition != -1) {
                                    ReservationTimeBean reservationTimeBean = reservationTimeBeanList.get(firstAvailablePosition);
                                    getReservationDoctorListRequestId = RandomUtil.getRandomRequestId(); //每次刷新都生成一个 新的唯一 id;
                                    // This request's doFinally hides the loading dialog that
                                    // initLazyData or refreshLeftNum showed.
                                    getReservationDoctorList(getReservationDoctorListRequestId, reservationTimeBean.getShiftDate(), reservationTimeBean.getShiftDate(), doctorBeanList -> {
                                        if (doctorBeanList != null && !doctorBeanList.isEmpty()) {
                                            AppointmentByDateByDateFragment2.this.doctorBeanList.clear();
                                            AppointmentByDateByDateFragment2.this.doctorBeanList.addAll(doctorBeanList);
                                            appointmentByDateAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    // No doctor request is sent on this path, so the dialog has to
                                    // be hidden here.
                                    hideLoadingDialog();
                                }
                            } else {
                                ToastUtil.showToast("\u8be5\u79d1\u5ba4\u6682\u65e0\u6392\u73ed\u65f6\u95f4");
                                hideLoadingDialog();
                            }
                            // Called after the doctor request has been sent; the callbacks that
                            // read dayBeanList run later, on the main thread.
                            initSelectDayLinearLayout(reservationTimeBeanList);
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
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

    /**
     * Receives the data list from a successful doctor-list response that is still the newest
     * request; it may be null or empty.
     */
    private interface Callback1 {
        void onSucceed(List<DoctorBean> doctorBeanList);
    }

    /**
     * Queries doctors for one department between two dates, with the other filters left empty. The
     * loading dialog is shown on subscribe and hidden on completion or error, even for a stale
     * response. Results reach the callback only when requestId still matches
     * getReservationDoctorListRequestId.
     */
    private void getReservationDoctorList(final String requestId, String BeginDate, String EndDate, final Callback1 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("DeptId", departmentBean.getDeptId());
        params.put("DoctorId", "");
        params.put("BeginDate", BeginDate);
        params.put("EndDate", EndDate);
        params.put("KeyWord", "");
        params.put("RegTypeId", "");
        params.put("isFamous", isFamous ? "1" : "");
        params.put("deptName", departmentBean.getDeptName());

        RetrofitManager.getServices(HomeService.class)
                .getReservationDoctorList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    showLoadingDialog();
                })
                .doFinally(() -> {
                    hideLoadingDialog();
                })
                .subscribe(new CustomObserver<BaseResponse<List<DoctorBean>>>() {
                    // The id check runs before anything else, so a stale success can neither
                    // overwrite the list nor show a toast.
                    @Override
                    public void onNext(BaseResponse<List<DoctorBean>> baseResponse) {
                        //只处理最新一次请求的结果
                        if (!requestId.equals(getReservationDoctorListRequestId))
                            return;
                        if (baseResponse.isSuccess()) {
                            callback.onSucceed(baseResponse.getData());
                        } else
                            ToastUtil.showToast(baseResponse.getMessage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stale failures are also silent, so an old request that fails after a new
                        // date is picked shows no error.
                        if (!requestId.equals(getReservationDoctorListRequestId))
                            return;
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Returns the index of the first entry whose amount, parsed by StringUtil.toInt, is above
     * zero, or -1 if there is none.
     */
    private int findFirstAvailablePosition(List<ReservationTimeBean> reservationTimeBeanList) {
        int reservationTimeBeanListLength = reservationTimeBeanList.size();
        for (int i = 0; i < reservationTimeBeanListLength; i++) {
            ReservationTimeBean reservationTimeBean = reservationTimeBeanList.get(i);
            int amount = StringUtil.toInt(reservationTimeBean.getAmount());
            if (amount > 0)
                return i;
        }
        return -1;
    }

    /**
     * Rebuilds the weekday header and the date grid from the shift dates, and replaces dayBeanList
     * and both grid adapters on every call. Both grids have seven columns, and the header starts
     * at the first date's weekday, so the date cells line up under their weekdays.
     */
    private void initSelectDayLinearLayout(List<ReservationTimeBean> reservationTimeBeanList) {
        if (reservationTimeBeanList == null || reservationTimeBeanList.isEmpty()) {
            ll_select_date.setVisibility(View.GONE);
            return;
        }
        ll_select_date.setVisibility(View.VISIBLE);
        ReservationTimeBean reservationTimeBean = reservationTimeBeanList.get(0);
        // A weekday number of -1 means the first date could not be read, and the whole picker is
        // hidden.
        int i = DateUtil.getWeekInt(reservationTimeBean.getShiftDate(), null);
        if (i == -1) {
            ll_select_date.setVisibility(View.GONE);
            return;
        }

        int firstAvailablePosition = findFirstAvailablePosition(reservationTimeBeanList);

        List<AppointmentTimeActivityWeekBean> weekBeanList = new ArrayList<>();
        // Builds seven header cells from the first date's weekday, wrapping 7 back to 1. Example:
        // a first date on day 5 gives labels for 5, 6, 7, 1, 2, 3, 4.
        for (int j = 0; j < 7; j++) {
            AppointmentTimeActivityWeekBean weekBeanList0 = new AppointmentTimeActivityWeekBean();
            switch (i) {
                case 1:
                    weekBeanList0.setWeek("\u4e00");
                    break;
                case 2:
                    weekBeanList0.setWeek("\u4e8c");
                    break;
                case 3:
                    weekBeanList0.setWeek("\u4e09");
                    break;
                case 4:
                    weekBeanList0.setWeek("\u56db");
                    break;
                case 5:
                    weekBeanList0.setWeek("\u4e94");
                    break;
                case 6:
                    weekBeanList0.setWeek("\u516d");
                    break;
                case 7:
                    weekBeanList0.setWeek("\u65e5");
                    break;
            }
            weekBeanList.add(weekBeanList0);
            //改变 week 数
            i = ((i + 1) > 7) ? 1 : (i + 1);
        }

        // Cleared in place so the doctor click listener and refreshLeftNum, which hold no copy,
        // see the new dates.
        dayBeanList.clear();

        // Sums the places left per weekday label over every date in the list, so a weekday that
        // appears in several weeks is added up.
        Map<String, Integer> amountByWeekName = new HashMap<>();

        int reservationTimeBeanListLength = reservationTimeBeanList.size();
        for (int j = 0; j < reservationTimeBeanListLength; j++) {
            // 底部 button 以及 list 创建
            ReservationTimeBean reservationTimeBean1 = reservationTimeBeanList.get(j);
            //科室列表 button 生成
            AppointmentTimeActivityDayBean dayBean = new AppointmentTimeActivityDayBean();
            // The cell title is the int from DateUtil.getDay_int for the shift date, turned into a
            // string.
            dayBean.setTitle(DateUtil.getDay_int(reservationTimeBean1.getShiftDate(), null) + "");

            // Only the first date with places left is preselected and reported to the activity;
            // when there is none, nothing is selected.
            if (firstAvailablePosition == j) {
                dayBean.setSelect(true);
                ((AppointmentByDate2Activity) activity).updateSelectDate(reservationTimeBean1.getShiftDate());
            } else
                dayBean.setSelect(false);

            dayBean.setReservationTimeBean(reservationTimeBean1);

            // Status "0" and "2" give the muted color; "1" picks its text by amount. Any other
            // status sets no color or text.
            final String state = reservationTimeBean1.getStatus();
            if ("0".equals(state)) {
                dayBean.setTextColor(0xFF9CA6B9);
                dayBean.setContent("");
            } else if ("1".equals(state)) { //正常
                if (StringUtil.toInt(reservationTimeBean1.getAmount()) <= 0) { //号满
                    dayBean.setTextColor(0xFFF93C2E);
                    dayBean.setContent("\u53f7\u6ee1");
                } else {  //号够
                    dayBean.setTextColor(0xFF3F4551);
                    dayBean.setContent("\u6709\u53f7");
                }
            } else if ("2".equals(state)) {
                dayBean.setTextColor(0xFF9CA6B9);
                dayBean.setContent("\u505c\u8bca");
            }
            dayBeanList.add(dayBean);

            //统计每周的号的数量
            final int week = DateUtil.getWeekInt(reservationTimeBean1.getShiftDate(), null);
            // A weekday number outside 1 to 7 is left out of the totals.
            switch (week) {
                case 1:
                    if (amountByWeekName.get("\u4e00") == null)
                        amountByWeekName.put("\u4e00", StringUtil.toInt(reservationTimeBean1.getAmount()));
                    else
                        amountByWeekName.put("\u4e00", (amountByWeekName.get("\u4e00") + StringUtil.toInt(reservationTimeBean1.getAmount())));
                    break;
                case 2:
                    if (amountByWeekName.get("\u4e8c") == null)
                        amountByWeekName.put("\u4e8c", StringUtil.toInt(reservationTimeBean1.getAmount()));
                    else
                        amountByWeekName.put("\u4e8c", (amountByWeekName.get("\u4e8c") + StringUtil.toInt(reservationTimeBean1.getAmount())));
                    break;
                case 3:
                    if (amountByWeekName.get("\u4e09") == null)
                        amountByWeekName.put("\u4e09", StringUtil.toInt(reservationTimeBean1.getAmount()));
                    else
                        amountByWeekName.put("\u4e09", (amountByWeekName.get("\u4e09") + StringUtil.toInt(reservationTimeBean1.getAmount())));
                    break;
                case 4:
                    if (amountByWeekName.get("\u56db") == null)
                        amountByWeekName.put("\u56db", StringUtil.toInt(reservationTimeBean1.getAmount()));
                    else
                        amountByWeekName.put("\u56db", (amountByWeekName.get("\u56db") + StringUtil.toInt(reservationTimeBean1.getAmount())));
                    break;
                case 5:
                    if (amountByWeekName.get("\u4e94") == null)
                        amountByWeekName.put("\u4e94", StringUtil.toInt(reservationTimeBean1.getAmount()));
                    else
                        amountByWeekName.put("\u4e94", (amountByWeekName.get("\u4e94") + StringUtil.toInt(reservationTimeBean1.getAmount())));
                    break;
                case 6:
                    if (amountByWeekName.get("\u516d") == null)
                        amountByWeekName.put("\u516d", StringUtil.toInt(reservationTimeBean1.getAmount()));
                    else
                        amountByWeekName.put("\u516d", (amountByWeekName.get("\u516d") + StringUtil.toInt(reservationTimeBean1.getAmount())));
                    break;
                case 7:
                    if (amountByWeekName.get("\u65e5") == null)
                        amountByWeekName.put("\u65e5", StringUtil.toInt(reservationTimeBean1.getAmount()));
                    else
                        amountByWeekName.put("\u65e5", (amountByWeekName.get("\u65e5") + StringUtil.toInt(reservationTimeBean1.getAmount())));
                    break;
            }
        }

        //修改 weekBeanList 内容
        for (Map.Entry<String, Integer> entry : amountByWeekName.entrySet()) {
            final String weekName = entry.getKey();
            // A total above zero gives the header its active color, otherwise the muted one;
            // weekdays with no dates in the list keep the bean's default color.
            int textColor = entry.getValue() > 0 ? 0xFF3F4551 : 0xFF9CA6B9;
            switch (weekName) {
                case "\u4e00":
                    updateWeekBeanTextColorByWeekName(weekBeanList, "\u4e00", textColor);
                    break;
                case "\u4e8c":
                    updateWeekBeanTextColorByWeekName(weekBeanList, "\u4e8c", textColor);
                    break;
                case "\u4e09":
                    updateWeekBeanTextColorByWeekName(weekBeanList, "\u4e09", textColor);
                    break;
                case "\u56db":
                    updateWeekBeanTextColorByWeekName(weekBeanList, "\u56db", textColor);
                    break;
                case "\u4e94":
                    updateWeekBeanTextColorByWeekName(weekBeanList, "\u4e94", textColor);
                    break;
                case "\u516d":
                    updateWeekBeanTextColorByWeekName(weekBeanList, "\u516d", textColor);
                    break;
                case "\u65e5":
                    updateWeekBeanTextColorByWeekName(weekBeanList, "\u65e5", textColor);
                    break;
            }

        }


        // Seven columns, so each row of date cells is one week, starting at the first date.
        rlv_date_0.setLayoutManager(new GridLayoutManager(activity, 7));
        final AppointmentTimeActivityDayAdapter appointmentTimeActivityDayAdapter = new AppointmentTimeActivityDayAdapter(activity, dayBeanList);
        // Ignores clicks on the date already selected. Status "1" is clickable whether or not
        // places are left; "0", "2" and any other status are not.
        appointmentTimeActivityDayAdapter.setOnItemClickListener(position -> {
            int currentSelectPosition = AppointmentTimeActivityDayAdapter.getCurrentSelectPosition(dayBeanList);
            if (currentSelectPosition == position)
                return;
            //是否可点击
            boolean isCanClick = false;
            String clickedItemState = dayBeanList.get(position).getReservationTimeBean().getStatus();
            String clickedItemAmount = dayBeanList.get(position).getReservationTimeBean().getAmount();

            if ("0".equals(clickedItemState)) {
                isCanClick = false;
            } else if ("1".equals(clickedItemState)) { //正常
                if (StringUtil.toInt(clickedItemAmount) <= 0) { //号满
                    isCanClick = true;
                } else {  //号够
                    isCanClick = true;
                }
            } else if ("2".equals(clickedItemState)) {
                isCanClick = false;
            }
            if (!isCanClick)
                return;
            //设置选中
            AppointmentTimeActivityDayAdapter.setCurrentSelectPosition(dayBeanList, position);
            // Only this grid is redrawn; the weekday header does not depend on the selection.
            appointmentTimeActivityDayAdapter.notifyDataSetChanged();

            AppointmentTimeActivityDayBean appointmentTimeActivityDayBean = dayBeanList.get(position);
            ((AppointmentByDate2Activity) activity).updateSelectDate(appointmentTimeActivityDayBean.getReservationTimeBean().getShiftDate());
            //切换日期的时候 加载数据
            doctorBeanList.clear();
            // The placeholder row shows while the new date loads; if the response is empty or
            // fails, it stays.
            doctorBeanList.add(AppointmentByDateAdapter.createNoDataBean());
            appointmentByDateAdapter.notifyDataSetChanged();

            getReservationDoctorListRequestId = RandomUtil.getRandomRequestId(); //每次刷新都生成一个 新的唯一 id;
            // The new id makes any response still pending for the previous date stale, so a slow
            // reply cannot overwrite this date's doctors.
            getReservationDoctorList(getReservationDoctorListRequestId,
                    appointmentTimeActivityDayBean.getReservationTimeBean().getShiftDate(),
                    appointmentTimeActivityDayBean.getReservationTimeBean().getShiftDate(), doctorBeanList -> {
                        if (doctorBeanList != null && !doctorBeanList.isEmpty()) {
                            this.doctorBeanList.clear();
                            this.doctorBeanList.addAll(doctorBeanList);
                            appointmentByDateAdapter.notifyDataSetChanged();
                        }
                    });
        });
        rlv_date_0.setAdapter(appointmentTimeActivityDayAdapter);


        // The header gets a new adapter each time, built from the freshly created weekBeanList.
        rlv_week.setLayoutManager(new GridLayoutManager(activity, 7));
        rlv_week.setAdapter(new AppointmentTimeActivityWeekAdapter(activity, weekBeanList));
    }


    /**
     * Sets the color of the first header cell whose label equals weekName; the seven labels are
     * consecutive weekdays, so each appears once. Returns without change for a null or empty list,
     * an empty name or no match.
     */
    private void updateWeekBeanTextColorByWeekName(List<AppointmentTimeActivityWeekBean> weekBeanList, String weekName, int textColor) {
        if (weekBeanList == null || weekBeanList.isEmpty())
            return;
        if (TextUtils.isEmpty(weekName))
            return;
        for (AppointmentTimeActivityWeekBean weekBean : weekBeanList) {
            if (weekName.equals(weekBean.getWeek())) {
                weekBean.setTextColor(textColor);
                return;
            }
        }
    }


}
