/*
 * A fragment that shows one status-filtered, paged list of appointment records for the card
 * supplied by its host activity, and lets the user open, pay for or cancel a record. The first
 * page loads lazily, once the view exists and the page is visible. getAppointRecordList then
 * rewrites appointRecordBeanList, which the adapter shares, and keeps a placeholder row at its end
 * to show the loading state. Each item action first re-fetches the record's detail and only goes
 * ahead if the server status still matches the cached one. Cancelling runs from an optional reason
 * dialog to a confirm dialog, then to one of two cancel endpoints chosen by status "2". The host
 * activity is cast to AppointmentRecordActivity to read the card.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.AppointDetailBean;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PayInfoBean;
import com.britelin.zhujiang.mvp.bean.RegCancelResultBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.CancelAppointmentDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentRecordAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.CancelAppointmentAdapter;
import com.britelin.zhujiang.mvp.ui.holder.AppointmentRecordHolder;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance exists per Type filter, created through newInstance so that the filter comes back
 * from the fragment arguments.
 */
public class AppointRecordFragment extends BaseFragment {
    /**
     * The status filter, read from the arguments. Its code is sent as reserveStatus in every list
     * request, and cancelReservation uses it to decide whether a cancelled row is updated in place
     * or removed.
     */
    private Type type;

    /**
     * These three flags gate initLazyData: the first load starts only when the view has been
     * created, the page is visible and no load has started yet.
     */
    private boolean isViewCreated;
    private boolean isVisibleToUser;
    private boolean isDataInitialized;

    private LoadMoreRecyclerView rlv_content;

    private AppointmentRecordAdapter appointmentRecordAdapter;
    /**
     * This is the same list instance handed to the adapter, so each change here must be followed
     * by a notify call. It mixes record beans with placeholder beans made by the adapter's static
     * factories (no-data and loading/finished/failed).
     */
    private List<AppointDetailBean> appointRecordBeanList;
    /**
     * The last page that loaded with a success response. Load-more and retry both request page +
     * 1. Because this field changes only on success, a failed page 2 request leaves it at 1, and
     * the retry asks for page 2 again.
     */
    private int page = 1;
    /**
     * Sent as the string "10" in the pageSize parameter.
     */
    private final static int PAGE_SIZE = 10;
    private int position;


    /**
     * The Type enum is stored as a Serializable, so both values survive fragment recreation and
     * loadBundle reads them back under the same keys.
     */
    public static AppointRecordFragment newInstance(Type type, int position) {
        AppointRecordFragment fragment = new AppointRecordFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable("type", type);
        bundle.putInt("position", position);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without a Type the list request cannot be built, so a missing argument shows a toast and
     * finishes the host activity.
     */
    private void loadBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = (Type) bundle.getSerializable("type");
            position = bundle.getInt("position");
        }
        if (type == null) {
            ToastUtil.showToast("类型为空");
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout root is itself the LoadMoreRecyclerView, so it is cast directly and
        // returned as the fragment's view.
        rlv_content = (LoadMoreRecyclerView) inflater.inflate(R.layout.fragment_appoint_record, container, false);
        return rlv_content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before isViewCreated is set and before initLazyData, so type is already populated
        // when the first request builds its parameter map.
        loadBundle();
        isViewCreated = true;
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Load-more stays off until a response reports that more data exists.
        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rlv_content.setOnLoadMoreListener(() -> {
            // cancel the ongoing touch gesture before loading the next page
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            // Loads the next page without a loading dialog; the trailing placeholder row acts as
            // the progress indicator.
            getAppointRecordList(page + 1, false);
        });

        // === init appointRecordBeanList ===
        appointRecordBeanList = new ArrayList<>();
        // Seeds the list with a no-data row so the adapter has something to show before the first
        // response arrives.
        appointRecordBeanList.add(AppointmentRecordAdapter.createNoDataBean());

        appointmentRecordAdapter = new AppointmentRecordAdapter(activity, appointRecordBeanList);
        // Retry from a failed placeholder: the placeholder goes back to LOADING, all rows are
        // redrawn, and the page after the last successful one is requested again.
        appointmentRecordAdapter.setOnLoadFailedAndRetryListener(() -> {
            AppointmentRecordAdapter.changeLoadingBeanState(appointRecordBeanList, LoadingType.LOADING);
            appointmentRecordAdapter.notifyItemRangeChanged(0, appointRecordBeanList.size());
            getAppointRecordList(page + 1, false);
        });
        // All three handlers share the same guard. They fetch the detail by reserveNo and compare
        // its status with the row's cached status. If a row cached as "2" now reports "3", the
        // handler toasts and posts the refresh event instead of acting on stale data.
        appointmentRecordAdapter.setOnItemClickListener(new AppointmentRecordHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final AppointDetailBean recordBean =  appointRecordBeanList.get(position);
                final String reserveNo = recordBean.getReserveNo();
                final String reserveStatus = recordBean.getReserveStatus();
                showLoadingDialog();
                getAppointRecordDetail(reserveNo, new Callback1() {
                    @Override
                    public void onSucceed(AppointDetailBean appointDetailBean) {
                        if (!reserveStatus.equals(appointDetailBean.getReserveStatus())) {
                            ToastUtil.showToast("订单状态已发生改变,请重新操作");
                            EventBus.getDefault().post(new EventBusValue(
                                    "REFRESH_APPOINTMENT_RECORD_ACTIVITY",
                                    null));
                        } else {
                            // The status is unchanged, so the detail screen opens with the
                            // "JUST_FINISH" marker.
                            AppointmentDetailActivity.launch(activity, reserveNo, "JUST_FINISH");
                        }
                        // Closes the loading dialog opened before the detail request; onFailed
                        // closes it on the failure path.
                        hideLoadingDialog();
                    }

                    @Override
                    public void onFailed() {
                        hideLoadingDialog();
                    }
                });
            }

            @Override
            public void onCancel(int position) {
                final AppointDetailBean recordBean = appointRecordBeanList.get(position);
                final String reserveNo = recordBean.getReserveNo();
                final String reserveStatus = recordBean.getReserveStatus();
                showLoadingDialog();
                getAppointRecordDetail(reserveNo, new Callback1() {
                    @Override
                    public void onSucceed(AppointDetailBean appointDetailBean) {
                        if (!reserveStatus.equals(appointDetailBean.getReserveStatus())) {
                            ToastUtil.showToast("订单状态已发生改变,请重新操作");
                            EventBus.getDefault().post(new EventBusValue(
                                    "REFRESH_APPOINTMENT_RECORD_ACTIVITY",
                                    null));
                        } else {
                            // A record in status "2" (the WAIT_4_PAY code) skips the reason dialog
                            // and goes straight to confirmation with an empty reason.
                            // cancelReservation then sends it to the lock-cancel endpoint.
                            if ("2".equals(recordBean.getReserveStatus())) {
                                showCancelDialog("", recordBean, position);
                            } else {
                                // Records in any other status must have a cancellation reason
                                // chosen first.
                                showCancelReasonDialog(recordBean, position);
                            }
                        }
                        hideLoadingDialog();
                    }

                    @Override
                    public void onFailed() {
                        hideLoadingDialog();
                    }
                });
            }

            @Override
            public void onPay(int position) {
                final AppointDetailBean recordBean = appointRecordBeanList.get(position);
                final String reserveNo = recordBean.getReserveNo();
                final String reserveStatus = recordBean.getReserveStatus();
                showLoadingDialog();
                getAppointRecordDetail(reserveNo, new Callback1() {
                    @Override
                    public void onSucceed(AppointDetailBean appointDetailBean) {
                        if (!reserveStatus.equals(appointDetailBean.getReserveStatus())) {
                            ToastUtil.showToast("订单状态已发生改变,请重新操作");
                            EventBus.getDefault().post(new EventBusValue(
                                    "REFRESH_APPOINTMENT_RECORD_ACTIVITY",
                                    null));
                        } else {
                            // The payment info is built from the cached row at this position, not
                            // from the freshly fetched detail. The reserve number fills both regId
                            // and reserveNo.
                            final AppointDetailBean appointRecordBean = appointRecordBeanList.get(position);
                            PayInfoBean payInfoBean = new PayInfoBean();
                            payInfoBean.setFee(appointRecordBean.getFee());
                            payInfoBean.setCardNo(appointRecordBean.getPatientCardNo());
                            payInfoBean.setCardType(appointRecordBean.getPatientCardType());
                            payInfoBean.setDeptId(appointRecordBean.getReserveDeptId());
                            payInfoBean.setDoctorId(appointRecordBean.getReserveDoctorId());
                            payInfoBean.setPatientId(appointRecordBean.getHisPatientId());
                            payInfoBean.setRegId(appointRecordBean.getReserveNo());
                            payInfoBean.setSchedulingId(appointRecordBean.getShiftDetailId());
                            payInfoBean.setReserveNo(appointRecordBean.getReserveNo());
                            // The card comes from the host activity, the same one the list request
                            // uses.
                            AppointmentPayActivity.launch(activity, ((AppointmentRecordActivity) getActivity()).getJiuZhenCard(), payInfoBean, "JUST_FINISH");
                        }
                        hideLoadingDialog();
                    }

                    @Override
                    public void onFailed() {
                        hideLoadingDialog();
                    }
                });
            }
        });
        rlv_content.setAdapter(appointmentRecordAdapter);
        initLazyData();
    }

    /**
     * The visibility hint can arrive before the view exists, for example from a pager.
     * initLazyData ignores it until onViewCreated has run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        initLazyData();
    }

    /**
     * isDataInitialized is only ever set to true, so this path starts the first load at most once
     * per fragment instance; later reloads go through refresh.
     */
    private void initLazyData() {
        if (isVisibleToUser && !isDataInitialized && isViewCreated) {
            isDataInitialized = true;
            initData();
        }
    }

    private void initData() {
        getAppointRecordList(1, true);
    }

    /**
     * Resets the list to a single no-data row. Page 1 is reloaded only if the first load already
     * happened; otherwise the lazy path loads it once the page becomes visible. page itself is
     * reset when the page 1 response succeeds.
     */
    public void refresh() {
        if (isViewCreated) {
            appointRecordBeanList.clear();
            appointRecordBeanList.add(AppointmentRecordAdapter.createNoDataBean());
            appointmentRecordAdapter.notifyDataSetChanged();
            if (isDataInitialized) {
                initData();
            }
        }
    }

    /**
     * 获取预约记录
     * page:第几页
     * isShowLoading：是否显示加载框
     */
    private void getAppointRecordList(int page, boolean isShowLoading) {
        // PAGE keeps the requested page number, separate from the field page, which the response
        // handler sets only when the request succeeds.
        final AppointRecordFragment appointRecordFragment = this;
        final int PAGE = page;
        // The card number and type that filter the records come from the host activity, which is
        // cast to AppointmentRecordActivity.
        final JiuZhenCard defaultJiuZhenCard = ((AppointmentRecordActivity) getActivity()).getJiuZhenCard();

        HashMap<String, String> map = new HashMap<>();
        map.put("cardNo", defaultJiuZhenCard.getCardNo());
        map.put("cardType", defaultJiuZhenCard.getCardType());
        map.put("pageNum", page + "");
        map.put("pageSize", PAGE_SIZE + "");
        // For Type.ALL this sends an empty reserveStatus.
        map.put("reserveStatus", type.getReserveStatus());

        RetrofitManager.getServices(HomeService.class)
                .getReservelist(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (isShowLoading) {
                        appointRecordFragment.showLoadingDialog();
                    }
                })
                .doFinally(() -> {
                    appointRecordFragment.hideLoadingDialog();
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<AppointDetailBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<AppointDetailBean>>> pageBeanBaseResponse) {
                        if (pageBeanBaseResponse.isSuccess()) {
                            // The page counter advances only here, on a success response.
                            appointRecordFragment.page = PAGE;
                            // A page 1 reply replaces every row, including the seeded no-data row;
                            // later pages append to it.
                            if (PAGE == 1) {
                                appointRecordBeanList.clear();
                            }

                            PageBean<List<AppointDetailBean>> pageBean = pageBeanBaseResponse.getData();
                            // Null data ends paging. On page 1 the list shows the no-data row; on
                            // later pages the existing loading row becomes LOAD_FINISHED.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (PAGE == 1) {
                                    appointRecordBeanList.add(AppointmentRecordAdapter.createNoDataBean());
                                } else {
                                    // change loading bean to load finished
                                    AppointmentRecordAdapter.changeLoadingBeanState(appointRecordBeanList, LoadingType.LOAD_FINISHED);
                                }
                                appointmentRecordAdapter.notifyItemRangeChanged(0, appointRecordBeanList.size());
                            } else {
                                List<AppointDetailBean> appointRecordList = pageBean.getContent();
                                // The old trailing placeholder is removed before new records are
                                // appended, so the records stay contiguous and a fresh placeholder
                                // is added after them below.
                                AppointmentRecordAdapter.removeLoadingBean(appointRecordBeanList);
                                if (appointRecordList != null && !appointRecordList.isEmpty()) {
                                    appointRecordBeanList.addAll(appointRecordList);
                                }

                                if (pageBean.noMoreData()) { // no more data
                                    rlv_content.setLoadMoreEnable(false);
                                    // Only an empty first page shows the no-data row. A later page
                                    // that adds nothing gets a LOAD_FINISHED row below the rows it
                                    // already has.
                                    if (PAGE == 1 && appointRecordBeanList.isEmpty()) {
                                        appointRecordBeanList.add(AppointmentRecordAdapter.createNoDataBean());
                                    } else {
                                        appointRecordBeanList.add(AppointmentRecordAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    appointmentRecordAdapter.notifyItemRangeChanged(0, appointRecordBeanList.size());
                                } else {// there are still data
                                    rlv_content.setLoadMoreEnable(true);
                                    // Adds a LOADING row at the end; it stays in place until the
                                    // next page replaces it or a failure flips it to LOAD_FAILED.
                                    appointRecordBeanList.add(AppointmentRecordAdapter.createLoadingBean(LoadingType.LOADING));
                                    appointmentRecordAdapter.notifyItemRangeChanged(0, appointRecordBeanList.size());
                                }
                            }
                        } else {
                            // A failed response keeps the rows already loaded and marks the
                            // placeholder LOAD_FAILED, which the adapter pairs with the retry
                            // listener set in onViewCreated.
                            ToastUtil.showToast(pageBeanBaseResponse.getMessage());
                            AppointmentRecordAdapter.changeLoadingBeanState(appointRecordBeanList, LoadingType.LOAD_FAILED);
                            appointmentRecordAdapter.notifyItemRangeChanged(0, appointRecordBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and other errors get the same failed-placeholder treatment as an
                        // unsuccessful response.
                        ToastUtil.showToast(e.getMessage());
                        AppointmentRecordAdapter.changeLoadingBeanState(appointRecordBeanList, LoadingType.LOAD_FAILED);
                        appointmentRecordAdapter.notifyItemRangeChanged(0, appointRecordBeanList.size());
                    }
                });
    }

    /**
     * Shows no dialog itself; callers show one before calling and hide it in both callback
     * methods. A successful reply with null data is reported through onFailed, so onSucceed only
     * ever receives a non-null detail.
     */
    private void getAppointRecordDetail(String reserveNo, Callback1 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("reserveNo", reserveNo);

        RetrofitManager.getServices(HomeService.class)
                .getReservationDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<AppointDetailBean>>() {
                    @Override
                    public void onNext(BaseResponse<AppointDetailBean> appointDetailBeanBaseResponse) {
                        if (appointDetailBeanBaseResponse.isSuccess()) {
                            AppointDetailBean appointDetailBean = appointDetailBeanBaseResponse.getData();
                            if (appointDetailBean == null) {
                                ToastUtil.showToast("获取预约详情失败,请重试");
                                callback.onFailed();
                            } else {
                                callback.onSucceed(appointDetailBean);
                            }
                        } else {
                            ToastUtil.showToast(appointDetailBeanBaseResponse.getMessage());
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

    /**
     * The callback for a single detail fetch: onSucceed gets the detail, and onFailed follows a
     * toast that has already told the user what went wrong.
     */
    private interface Callback1{
        void onSucceed(AppointDetailBean appointDetailBean);

        void onFailed();
    }

    /**
     * 显示取消原因的dialog
     * @param appointRecordBean
     */
    private void showCancelReasonDialog(AppointDetailBean appointRecordBean, int position) {
        // Loads the cancellation reasons behind a loading dialog, then builds the reason dialog.
        // Its confirm button passes either the chosen option's name or the text typed into that
        // option's input on to showCancelDialog.
        final AppointRecordFragment appointRecordFragment = this;
        final AppointDetailBean APPOINT_RECORD_BEAN = appointRecordBean;
        final int POSITION = position;
        appointRecordFragment.showLoadingDialog();
        this.getCancelReservationReasons(new Callback4() {
            @Override
            public void onSucceed(List<DictionaryBean> dictionaryBeanList) {
                appointRecordFragment.hideLoadingDialog();
                // A null or empty reason list counts as a failure, so no empty dialog is ever
                // shown.
                if (dictionaryBeanList == null || dictionaryBeanList.isEmpty()) {
                    ToastUtil.showToast("获取取消原因失败,请重试");
                } else {
                    CancelAppointmentAdapter.transfer(dictionaryBeanList);

                    // reservation cancellation reason dialog
                    final CancelAppointmentDialog cancelAppointmentDialog = (CancelAppointmentDialog)
                            DialogFactory.createDialog(
                                    appointRecordFragment.activity,
                                    DialogFactory.DialogType.CANCEL_APPOINTMENT
                            );
                    final List<DictionaryBean> DICTIONARY_BEAN_LIST = dictionaryBeanList;

                    // 设置数据
                    cancelAppointmentDialog.setDataList(DICTIONARY_BEAN_LIST);

                    // 设置确认事件
                    cancelAppointmentDialog.getConfirmTextView().setOnClickListener(v -> {
                        // getSelected returns -1 when no option has been chosen.
                        int position = cancelAppointmentDialog.getSelected();
                        if (position == -1) { // 未选择
                            ToastUtil.showToast("请选择取消原因");
                        } else {
                            RecyclerView rlv_content = cancelAppointmentDialog.getRlv_content();
                            // Works on the on-screen row view of the selected option. An option
                            // with free text is recognized by having an et_input in its row, and
                            // its typed text becomes the reason. If the row view is not laid out,
                            // findViewByPosition returns null and the click does nothing.
                            View itemView = rlv_content.getLayoutManager().findViewByPosition(position);
                            if (itemView != null) {
                                EditText et_input = itemView.findViewById(R.id.et_input);
                                if (et_input != null) {// 带输入框的选项
                                    if (TextUtils.isEmpty(et_input.getText().toString())) {
                                        // The prompt names the option whose text is missing.
                                        ToastUtil.showToast("请输入" + DICTIONARY_BEAN_LIST.get(position).getName());
                                    } else {
                                        cancelAppointmentDialog.dismiss();
                                        showCancelDialog(et_input.getText().toString(), APPOINT_RECORD_BEAN, POSITION);
                                    }
                                } else {
                                    cancelAppointmentDialog.dismiss();
                                    // An option without an input uses its own name as the reason.
                                    showCancelDialog(DICTIONARY_BEAN_LIST.get(position).getName(), APPOINT_RECORD_BEAN, POSITION);
                                }
                            }
                        }
                    });

                    // 设置点击事件
                    cancelAppointmentDialog.setOnContentItemClickListener(position -> {
                        // Tapping the option that is already selected does nothing. Switching
                        // options clears the focus flag and EditText focus on every laid-out row
                        // that has an input, then records the new selection.
                        int currentPosition = cancelAppointmentDialog.getSelected();
                        if (currentPosition == position) {// 前后选择是一样的
                        } else {
                            // 1.遍历清除EditText选择
                            RecyclerView rlv_content = cancelAppointmentDialog.getRlv_content();
                            // findViewByPosition only finds rows that are currently laid out, so
                            // rows off screen are skipped.
                            for (int i = 0, l = DICTIONARY_BEAN_LIST.size(); i < l; i++) {
                                View itemView = rlv_content.getLayoutManager().findViewByPosition(i);
                                if (itemView != null) {
                                    EditText et_input = itemView.findViewById(R.id.et_input);
                                    if (et_input != null) {
                                        DICTIONARY_BEAN_LIST.get(i).setFocus(false); // 设置数据
                                        et_input.clearFocus();
                                    }
                                }
                            }
                            // 2.记录选中位置
                            cancelAppointmentDialog.setSelected(position);
                        }
                    });

                    // 设置焦点变化
                    cancelAppointmentDialog.setOnFocusChangeListener((position, hasFocus) -> {
                        // Giving focus to an input in an unselected row selects that row and marks
                        // its bean as focused. A row that is already selected is left alone.
                        if (hasFocus) {
                            // *) 选中item
                            int currentPosition = cancelAppointmentDialog.getSelected();
                            if (currentPosition != position) {
                                // *) 延迟获取焦点
                                new Handler().postDelayed(() -> {
                                    ((DictionaryBean) cancelAppointmentDialog.getDataList().get(position)).setFocus(true);
                                    cancelAppointmentDialog.setSelected(position);
                                }, 200);
                            }
                        }
                    });

                    // The dialog is shown only after its data and all three listeners are set.
                    cancelAppointmentDialog.show();
                }
            }

            @Override
            public void onError() {
                // Closes the loading dialog on failure; the success path closes it first thing in
                // onSucceed.
                appointRecordFragment.hideLoadingDialog();
            }
        });
    }


    /**
     * 取消预约确认弹框
     */
    private void showCancelDialog(String reason, AppointDetailBean appointRecordBean, int position) {
        {
            // Builds a confirm dialog that cannot be dismissed by touching outside or pressing
            // back, so only its two buttons can close it.
            final String REASON = reason;
            final AppointDetailBean APPOINTRECORDBEAN = appointRecordBean;
            final int POSITION = position;

            final ConfirmCancelDialog2 confirmCancelDialog = (ConfirmCancelDialog2) DialogFactory
                    .createDialog(activity, DialogFactory.DialogType.CONFIRM_CANCEL_2);

            // 设置文本
            confirmCancelDialog.getContentTextView().setText("确定要取消挂号吗？");
            confirmCancelDialog.getCancelTextView().setText("取消");
            confirmCancelDialog.getConfirmTextView().setText("确定");
            confirmCancelDialog.setCanceledOnTouchOutside(false);
            confirmCancelDialog.setCancelable(false);

            confirmCancelDialog.getCancelTextView().setOnClickListener(v -> confirmCancelDialog.dismiss());
            confirmCancelDialog.getConfirmTextView().setOnClickListener(v -> {
                // The dialog is dismissed before the cancel request starts, so the request's own
                // loading dialog is not covered.
                confirmCancelDialog.dismiss();
                cancelReservation(REASON, APPOINTRECORDBEAN, POSITION);
            });
            confirmCancelDialog.show();
        }
    }

    /**
     * 取消预约
     * @param appointRecordBean
     * @param position
     */
    private void cancelReservation(String reason, AppointDetailBean appointRecordBean, int position) {
        // Cancels through one of two endpoints, chosen by the record's cached status, and shows a
        // loading dialog for the duration of the request.
        final AppointRecordFragment appointRecordFragment = this;
        final AppointDetailBean APPOINTRECORDBEAN = appointRecordBean;
        final int POSITION = position;

        final HashMap<String, String> map = new HashMap<>();
        // Status "2" uses the lock-cancel endpoint with capitalized keys: the reserve number goes
        // in RegId and the bean's id in ReqNo. When reached from onCancel, the reason here is an
        // empty string.
        if ("2".equals(appointRecordBean.getReserveStatus())) {// 锁定成功后取消接口
            map.put("Reason", reason);
            map.put("RegId", appointRecordBean.getReserveNo());
            map.put("ReqNo", appointRecordBean.getId());

            RetrofitManager.getServices(HomeService.class)
                    .cancelRegLock(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> appointRecordFragment.showLoadingDialog())
                    .doFinally(() -> appointRecordFragment.hideLoadingDialog())
                    .subscribe(new CustomObserver<BaseResponse<String>>() {
                        @Override
                        public void onNext(BaseResponse<String> response) {
                            if (response.isSuccess()) {
                                ToastUtil.showToast("取消成功");

                                // After a lock cancel the row is not edited locally; a refresh
                                // event is posted instead so the records are reloaded.
                                EventBus.getDefault().post(new EventBusValue(
                                        "REFRESH_APPOINTMENT_RECORD_ACTIVITY",
                                        null));
                            } else {
                                ToastUtil.showToast(response.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showToast(e.getMessage());
                        }
                    });
        } else {// 未锁定的取消接口
            // Every other status uses regCancel, keyed by reserve number with a lowercase reason.
            map.put("reserveNo", APPOINTRECORDBEAN.getReserveNo());
            map.put("reason", reason);

            RetrofitManager.getServices(HomeService.class)
                    .regCancel(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> appointRecordFragment.showLoadingDialog())
                    .doFinally(() -> appointRecordFragment.hideLoadingDialog())
                    .subscribe(new CustomObserver<BaseResponse<RegCancelResultBean>>() {
                        @Override
                        public void onNext(BaseResponse<RegCancelResultBean> response) {
                            if (response.isSuccess()) {
                                ToastUtil.showToast("取消成功");


                                // Cancelled rows still belong in the CANCELED and ALL lists, so
                                // the row is kept and its status set to "3". In other lists it no
                                // longer matches the filter and is removed: cancelling from the
                                // FINISHED list drops the row at POSITION, while cancelling from
                                // ALL redraws it as cancelled.
                                if (type == Type.CANCELED || type == Type.ALL) {
                                    // update appoint record
                                    appointRecordBeanList.get(POSITION).setReserveStatus("3");
                                    appointmentRecordAdapter.notifyItemChanged(POSITION);
                                } else {
                                    // 1 remove the record
                                    appointRecordBeanList.remove(POSITION);
                                    // 2 notify the adapter
                                    appointmentRecordAdapter.notifyItemRemoved(POSITION);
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
    }


    /**
     * The callback for the reason dictionary fetch: onSucceed can receive null or empty data,
     * which the caller checks for, and onError follows a toast that has already been shown.
     */
    private interface Callback4{
        void onSucceed(List<DictionaryBean> dictionaryBeanList);
        void onError();
    }

    /**
     * 获取预约取消原因
     */
    private void getCancelReservationReasons(Callback4 callback4) {
        // Fetches the dictionary entries under the parent code "cancel_reg_reason". No dialog is
        // shown here; showCancelReasonDialog opens it before calling and hides it in both callback
        // methods.
        HashMap<String, String> map = new HashMap<>();
        map.put("parentCode", "cancel_reg_reason");

        RetrofitManager.getServices(HomeService.class)
                .getDictionaryList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<DictionaryBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DictionaryBean>> listBaseResponse) {
                        // On a failed response or an error the callback's onError is invoked, so the
                        // loading dialog that showCancelReasonDialog opened is hidden.
                        if (listBaseResponse.isSuccess()) {
                            callback4.onSucceed(listBaseResponse.getData());
                        } else {
                            ToastUtil.showToast(listBaseResponse.getMessage());
                            callback4.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        callback4.onError();
                    }
                });
    }

    /**
     * 通过预约号获取AppointRecordBean
     * @param appointRecordBeanList
     * @param reserveNo
     * @return
     */
    private AppointDetailBean obtainAppointRecordBeanByReserveNo(List<AppointDetailBean> appointRecordBeanList, String reserveNo) {
        // A linear search that returns the first bean whose reserve number matches. It returns
        // null for a null or empty list, an empty reserveNo or no match.
        if (appointRecordBeanList == null || appointRecordBeanList.isEmpty()) {
            return null;
        } else if (TextUtils.isEmpty(reserveNo)) {
            return null;
        } else {
            for (int i = 0, SIZE = appointRecordBeanList.size(); i < SIZE; i++) {
                AppointDetailBean temp = appointRecordBeanList.get(i);
                if (reserveNo.equals(temp.getReserveNo())) {
                    return temp;
                }
            }
            return null;
        }
    }

    /**
     * Each filter maps to the server status code sent as reserveStatus. ALL sends an empty code,
     * and "2" and "3" are the same codes the cancel flow compares against.
     */
    public enum Type {
        ALL("") // 全部
        , WAIT_4_PAY("2") // 待缴费
        , FINISHED("4") // 已完成
        , CANCELED("3") // 已取消
        ;

        String reserveStatus;

        Type(String reserveStatus) {
            this.reserveStatus = reserveStatus;
        }

        String getReserveStatus() {
            return reserveStatus;
        }
    }
}
