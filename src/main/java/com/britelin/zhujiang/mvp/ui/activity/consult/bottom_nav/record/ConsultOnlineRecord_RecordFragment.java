/*
 * Shows the patient's paged list of online consultation records and handles the actions on each
 * record: open the chat, cancel, end, consult again, give a comment, or view comments. The first
 * page loads only once the view exists and the fragment is visible. Later pages come from the
 * load-more listener or the retry footer, and each response rewrites the shared list, ending it
 * with one placeholder row (no-data or footer). Every item action first re-fetches that single
 * record by id and goes ahead only if its status still matches what the row showed; otherwise it
 * swaps in the fresh record. EventBus events refresh one row or reload the whole list.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.record;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.app.TencentIMUtil;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineChangeStatusResultBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineRecordBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineAllCommentActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineGiveACommentActivity;
import com.britelin.zhujiang.mvp.ui.adapter.ConsultOnlineRecordAdapter;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineRecordHolder;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.JumpUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.TencentIMInputUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsultOnlineRecord_RecordFragment extends BaseFragment {
    /**
     * Sent as pageSize on every list request. Single-record lookups send an empty pageSize
     * instead.
     */
    private static final int PAGE_SIZE = 10;

    private LoadMoreRecyclerView rlv_content;
    /**
     * Backing list shared with the adapter by reference. It mixes record rows with placeholder
     * rows created by the adapter (a no-data row, or a loading footer whose state changes).
     * Positions passed to the click callbacks index straight into this list.
     */
    private List<ConsultOnlineRecordBean> consultOnlineRecordBeanList;
    private ConsultOnlineRecordAdapter consultOnlineRecordAdapter;
    /**
     * Number of the last page that loaded successfully. It changes only in the success branch, so
     * after a failure both load-more and retry ask again for the page after the last good one.
     */
    private int page = 1;

    // 标识 Fragment 是否可见
    private boolean isVisibleToUser;
    // 标识 View 是否加载完成
    private boolean isViewCreated;
    // 标识数据是否已经初始化
    private boolean isDataInitialized;

    /**
     * Registration lasts the whole fragment lifetime, not only the view's. That is why onEventBus
     * checks isDataInitialized before it touches the list, which is created in onViewCreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is cast directly to LoadMoreRecyclerView, so that widget must be the
        // root element of the layout or the cast fails.
        rlv_content = (LoadMoreRecyclerView) inflater.inflate(R.layout.fragment_consult_online_record_record, container, false);
        return rlv_content;
    }

    /**
     * The pager can call this before the view exists, so it only records visibility. initLazyData
     * also waits for isViewCreated, so whichever of this call and onViewCreated comes last starts
     * the first load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        initLazyData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before initLazyData runs at the end of this method, so the visibility check there
        // can pass.
        isViewCreated = true;
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // 禁用上拉加载更多
        rlv_content.setLoadMoreEnable(false);
        // Load more stays off until a response reports further pages. The success handler enables
        // it only in that case.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rlv_content.setLayoutManager(layoutManager);
        rlv_content.setOnLoadMoreListener(() -> {
            // 加载下一页前先取消当前的触摸事件
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            // The next page is computed from the field holding the last page that loaded
            // successfully, and no loading dialog is shown. For example, after page 2 succeeds,
            // scrolling to the end requests page 3.
            getConsultOnlineRecord(page + 1, false);
        });
        consultOnlineRecordBeanList = new ArrayList<>();
        // 设置一个没有数据的界面
        consultOnlineRecordBeanList.add(ConsultOnlineRecordAdapter.createNoDataBean());
        consultOnlineRecordAdapter = new ConsultOnlineRecordAdapter(activity, consultOnlineRecordBeanList);
        // Every item handler follows one pattern. It captures the status shown in the row,
        // re-fetches the record with the loading dialog shown, and compares the two; a null
        // captured status counts as a match. On a mismatch it shows a toast, replaces the row with
        // the fresh record, and redraws that row. For example, if the row showed status A and the
        // server now returns B, nothing else happens.
        consultOnlineRecordAdapter.setOnItemClickListener(new ConsultOnlineRecordHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ConsultOnlineRecordBean consultOnlineRecordBean = consultOnlineRecordBeanList.get(position);
                String clickItemStatus = consultOnlineRecordBean.getStatus();
                getMedicalCardDetail(consultOnlineRecordBeanList.get(position).getId(), recordBean -> {
                    // This callback runs only when the lookup succeeded and found the id.
                    // getMedicalCardDetail leaves the loading dialog open on success, so each
                    // branch must close it itself.
                    if (clickItemStatus == null || clickItemStatus.equals(recordBean.getStatus())) {
                        hideLoadingDialog();
                        ConsultOnlineDoctorBean consultOnlineDoctorBean = new ConsultOnlineDoctorBean();
                        consultOnlineDoctorBean.setDoctorId(recordBean.getDoctorId());
                        consultOnlineDoctorBean.setDoctorName(recordBean.getDoctorName());
                        consultOnlineDoctorBean.setImgUrl(recordBean.getImgUrl());
                        // The chat uses doctor fields from the freshly fetched record, whereas
                        // onReconsult uses the fields cached in the row.
                        TencentIMUtil.loginAndJumpToChatRoom(activity, consultOnlineDoctorBean, recordBean.getId());
                    } else {
                        ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                        consultOnlineRecordBeanList.set(position, recordBean);
                        consultOnlineRecordAdapter.notifyItemChanged(position);
                        hideLoadingDialog();
                    }
                }, true);
            }

            @Override
            public void onCancelConsultClick(int position) {
                ConfirmCancelDialog confirmCancelDialog = (ConfirmCancelDialog) DialogFactory.createDialog(activity, DialogFactory.DialogType.CONFIRM_CANCEL);
                confirmCancelDialog.getContentTextView().setText("确定要取消咨询吗?");
                // The position is captured when the dialog opens. The freshness check runs only
                // after the user confirms, and it re-reads the row at that position.
                confirmCancelDialog.getConfirmTextView().setOnClickListener(view1 -> {
                    confirmCancelDialog.dismiss();
                    ConsultOnlineRecordBean consultOnlineRecordBean = consultOnlineRecordBeanList.get(position);
                    String clickItemStatus = consultOnlineRecordBean.getStatus();
                    getMedicalCardDetail(consultOnlineRecordBeanList.get(position).getId(), recordBean -> {
                        if (clickItemStatus == null || clickItemStatus.equals(recordBean.getStatus())) {
                            // The lookup's loading dialog is not closed here.
                            // changeConsultOnlineStatus shows the dialog again on subscribe and
                            // closes it in doFinally when its request ends.
                            changeConsultOnlineStatus(consultOnlineRecordBean.getId(), "1", () -> {
                                // This runs only after the server accepts the change. The bean is
                                // the same object still held in the list, because the statuses
                                // matched. It is set to "6" and redrawn, then the code logs in to
                                // IM and sends the cancel message to the doctor id prefixed with
                                // "D".
                                consultOnlineRecordBean.setStatus("6");
                                consultOnlineRecordAdapter.notifyItemChanged(position);
                                // 取消会诊发送取消信息
                                TencentIMUtil.loginWithCallback(activity
                                        , consultOnlineRecordBean.getId()
                                        , () -> TencentIMInputUtil.sendPatientCancelMessage(
                                                "D" + consultOnlineRecordBean.getDoctorId(), null));
                            });
                        } else {
                            ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                            consultOnlineRecordBeanList.set(position, recordBean);
                            consultOnlineRecordAdapter.notifyItemChanged(position);
                            hideLoadingDialog();
                        }
                    }, true);
                });
                confirmCancelDialog.show();
            }

            @Override
            public void onEndConsultClick(int position) {
                ConfirmCancelDialog confirmCancelDialog = (ConfirmCancelDialog) DialogFactory.createDialog(activity, DialogFactory.DialogType.CONFIRM_CANCEL);
                confirmCancelDialog.getContentTextView().setText("确定要结束咨询吗?");
                confirmCancelDialog.getConfirmTextView().setOnClickListener(view1 -> {
                    confirmCancelDialog.dismiss();
                    ConsultOnlineRecordBean consultOnlineRecordBean = consultOnlineRecordBeanList.get(position);
                    String clickItemStatus = consultOnlineRecordBean.getStatus();
                    getMedicalCardDetail(consultOnlineRecordBeanList.get(position).getId(), recordBean -> {
                        if (clickItemStatus == null || clickItemStatus.equals(recordBean.getStatus())) {
                            // Same flow as cancelling, but sends type "0" instead of "1". On
                            // success the local status becomes "3", and the end message carries
                            // the current time in milliseconds.
                            changeConsultOnlineStatus(consultOnlineRecordBean.getId(), "0", () -> {
                                consultOnlineRecordBean.setStatus("3");
                                consultOnlineRecordAdapter.notifyItemChanged(position);
                                // 结束会诊发送结束信息
                                TencentIMUtil.loginWithCallback(activity
                                        , consultOnlineRecordBean.getId()
                                        , () -> TencentIMInputUtil.sendPatientEndMessage("D" + consultOnlineRecordBean
                                                .getDoctorId(), null, System.currentTimeMillis()));
                            });
                        } else {
                            ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                            consultOnlineRecordBeanList.set(position, recordBean);
                            consultOnlineRecordAdapter.notifyItemChanged(position);
                            hideLoadingDialog();
                        }
                    }, true);
                });
                confirmCancelDialog.show();
            }

            @Override
            public void onReconsult(int position) {
                ConsultOnlineRecordBean consultOnlineRecordBean = consultOnlineRecordBeanList.get(position);
                String clickItemStatus = consultOnlineRecordBean.getStatus();
                getMedicalCardDetail(consultOnlineRecordBeanList.get(position).getId(), recordBean -> {
                    if (clickItemStatus == null || clickItemStatus.equals(recordBean.getStatus())) {
                        hideLoadingDialog();
                        ConsultOnlineDoctorBean doctorBean = new ConsultOnlineDoctorBean();
                        doctorBean.setDoctorId(consultOnlineRecordBean.getDoctorId());
                        doctorBean.setDoctorName(consultOnlineRecordBean.getDoctorName());
                        doctorBean.setImgUrl(consultOnlineRecordBean.getImgUrl());
                        doctorBean.setDeptId(consultOnlineRecordBean.getDeptId());
                        JumpUtil.toConsultByImageAndTextActivity(activity, doctorBean);
                    } else {
                        ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                        consultOnlineRecordBeanList.set(position, recordBean);
                        consultOnlineRecordAdapter.notifyItemChanged(position);
                        hideLoadingDialog();
                    }
                }, true);
            }

            @Override
            public void onGiveAComment(int position) {
                // The loading dialog is closed before the status check, so neither branch needs to
                // close it again. On a match, the comment page opens with the doctor details from
                // the cached row and this record's id.
                ConsultOnlineRecordBean onlineRecordBean = consultOnlineRecordBeanList.get(position);
                String clickItemStatus = onlineRecordBean.getStatus();
                getMedicalCardDetail(consultOnlineRecordBeanList.get(position).getId(), recordBean -> {
                    hideLoadingDialog();
                    if (clickItemStatus == null || clickItemStatus.equals(recordBean.getStatus())) {
                        ConsultOnlineDoctorBean doctorBean = new ConsultOnlineDoctorBean();
                        doctorBean.setImgUrl(onlineRecordBean.getImgUrl());
                        doctorBean.setDoctorId(onlineRecordBean.getDoctorId());
                        doctorBean.setDoctorName(onlineRecordBean.getDoctorName());
                        doctorBean.setJobTitle(onlineRecordBean.getJobTitle());
                        doctorBean.setDeptName(onlineRecordBean.getDeptName());
                        ConsultOnlineGiveACommentActivity.launch(activity, doctorBean, onlineRecordBean.getId());
                    } else {
                        ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                        consultOnlineRecordBeanList.set(position, recordBean);
                        consultOnlineRecordAdapter.notifyItemChanged(position);
                    }
                }, true);
            }

            @Override
            public void onViewComment(int position) {
                // Opens every comment for the doctor, keyed by doctor id rather than record id.
                // The record lookup serves only as the status check.
                ConsultOnlineRecordBean onlineRecordBean = consultOnlineRecordBeanList.get(position);
                String clickItemStatus = onlineRecordBean.getStatus();
                getMedicalCardDetail(consultOnlineRecordBeanList.get(position).getId(), recordBean -> {
                    hideLoadingDialog();
                    if (clickItemStatus == null || clickItemStatus.equals(recordBean.getStatus())) {
                        ConsultOnlineAllCommentActivity.launch(activity, onlineRecordBean.getDoctorId());
                    } else {
                        ToastUtil.showToast("问诊状态发生了改变,请重新操作");
                        consultOnlineRecordBeanList.set(position, recordBean);
                        consultOnlineRecordAdapter.notifyItemChanged(position);
                    }
                }, true);
            }
        });
        // Retry sets the footer back to LOADING, redraws, and asks for the page after the last
        // successful one. Because a failed request never advances the page field, this repeats the
        // request that failed for a later page.
        consultOnlineRecordAdapter.setOnLoadFailedAndRetryListener(() -> {
            ConsultOnlineRecordAdapter.changeLoadingBeanState(consultOnlineRecordBeanList, LoadingType.LOADING);
            consultOnlineRecordAdapter.notifyItemRangeChanged(0, consultOnlineRecordBeanList.size());
            getConsultOnlineRecord(page + 1, false);
        });
        rlv_content.setAdapter(consultOnlineRecordAdapter);
        // Covers the case where the visibility hint arrived before the view was created.
        initLazyData();
    }

    /**
     * Fires the first-page load at most once per fragment instance. Later loads go through
     * load-more, retry, or the refresh-all event.
     */
    private void initLazyData() {
        // 可见 && 没加载 && view已经完成
        if (isVisibleToUser && !isDataInitialized && isViewCreated) {
            // The flag is set before the request, so a failed first load does not make
            // initLazyData try again.
            isDataInitialized = true;
            getConsultOnlineRecord(page, true);
        }
    }

    /**
     * page 传 1是刷新
     *
     * @param page              页数
     * @param isShowLoadingDialog 是否显示加载动画,true是显示,false是不显示
     */
    private void getConsultOnlineRecord(final int page, final boolean isShowLoadingDialog) {
        // The patient id and name come from the default card read by SPUtil. recordId is sent
        // empty here, while getMedicalCardDetail fills it and blanks the paging fields.
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "" + page);
        map.put("pageSize", "" + PAGE_SIZE);
        map.put("patientId", jiuZhenCard.getPatientId());
        map.put("patientName", jiuZhenCard.getName());
        map.put("recordId", "");
        // doFinally closes the loading dialog after onNext or onError on every outcome, even when
        // no dialog was shown because isShowLoadingDialog was false.
        RetrofitManager.getServices(ConsultOnlineService.class)
                .getRecordList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (isShowLoadingDialog) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ConsultOnlineRecordBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ConsultOnlineRecordBean>>> response) {
                        if (response.isSuccess()) {
                            // The field is updated only here, on a success response.
                            ConsultOnlineRecord_RecordFragment.this.page = page;
                            // For example, the refresh-all event calls this with page 1. That
                            // clears every row, including the old footer or no-data row, before
                            // the new content is added.
                            if (page == 1) {
                                // 如果是刷新,则清空数据
                                consultOnlineRecordBeanList.clear();
                            }
                            PageBean<List<ConsultOnlineRecordBean>> pageBean = response.getData();
                            // With no data, load more is turned off. On page 1 the now-empty list
                            // gets a no-data row; on a later page the existing footer changes to
                            // LOAD_FINISHED.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) {
                                    consultOnlineRecordBeanList.add(ConsultOnlineRecordAdapter.createNoDataBean());
                                } else {
                                    // 没有更多数据,显示没有更多
                                    ConsultOnlineRecordAdapter.changeLoadingBeanState(consultOnlineRecordBeanList, LoadingType.LOAD_FINISHED);
                                }
                                consultOnlineRecordAdapter.notifyItemRangeChanged(0, consultOnlineRecordBeanList.size());
                            } else {
                                List<ConsultOnlineRecordBean> list = pageBean.getContent();
                                // The old footer row is always removed, so new items are appended
                                // before a new footer is added below them.
                                ConsultOnlineRecordAdapter.removeLoadingBean(consultOnlineRecordBeanList);
                                if (list != null && !list.isEmpty()) {
                                    consultOnlineRecordBeanList.addAll(list);
                                }
                                // Example: page 1 with empty content and no further pages leaves
                                // the list empty, so a no-data row is added. Page 1 with three
                                // records and no further pages gives three rows plus a
                                // LOAD_FINISHED footer.
                                if (pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    if (page == 1 && consultOnlineRecordBeanList.isEmpty()) {
                                        // 都没有数据了,添加一个没有数据的提示
                                        consultOnlineRecordBeanList.add(ConsultOnlineRecordAdapter.createNoDataBean());
                                    } else {
                                        // 没有更多数据,显示没有更多
                                        consultOnlineRecordBeanList.add(ConsultOnlineRecordAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    consultOnlineRecordAdapter.notifyItemRangeChanged(0, consultOnlineRecordBeanList.size());
                                } else {
                                    // More pages remain, so load more is enabled and a LOADING
                                    // footer is appended. Retry and later responses change or
                                    // replace this footer.
                                    rlv_content.setLoadMoreEnable(true);
                                    consultOnlineRecordBeanList.add(ConsultOnlineRecordAdapter.createLoadingBean(LoadingType.LOADING));
                                    consultOnlineRecordAdapter.notifyItemRangeChanged(0, consultOnlineRecordBeanList.size());
                                }
                            }
                        } else {
                            // A failed response shows the server message and switches the footer
                            // to LOAD_FAILED, so the adapter can offer retry. The page field stays
                            // unchanged.
                            ToastUtil.showToast(response.getMessage());
                            ConsultOnlineRecordAdapter.changeLoadingBeanState(consultOnlineRecordBeanList, LoadingType.LOAD_FAILED);
                            consultOnlineRecordAdapter.notifyItemRangeChanged(0, consultOnlineRecordBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse errors get the same treatment as a failed response. The
                        // loading dialog is closed by doFinally.
                        ToastUtil.showToast(e.getMessage());
                        ConsultOnlineRecordAdapter.changeLoadingBeanState(consultOnlineRecordBeanList, LoadingType.LOAD_FAILED);
                        consultOnlineRecordAdapter.notifyItemRangeChanged(0, consultOnlineRecordBeanList.size());
                    }
                });
    }

    /**
     * 通过 Id 获取 会诊的详情,主要是用于点击的时候判断状态
     *
     * @param recordId            会诊记录 Id
     * @param callback            获取成功回调
     * @param isShowLoadingDialog 是否显示加载动画,true是显示,false是不显示
     */
    private void getMedicalCardDetail(final String recordId, final Callback1 callback, final boolean isShowLoadingDialog) {
        // Reuses the list endpoint with blank paging fields and the given record id. The returned
        // content is then searched for that exact id.
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "");
        map.put("pageSize", "");
        map.put("patientId", jiuZhenCard.getPatientId());
        map.put("patientName", jiuZhenCard.getName());
        map.put("recordId", recordId);
        RetrofitManager.getServices(ConsultOnlineService.class)
                .getRecordList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (isShowLoadingDialog) {
                        showLoadingDialog();
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ConsultOnlineRecordBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ConsultOnlineRecordBean>>> response) {
                        if (response.isSuccess()) {
                            PageBean<List<ConsultOnlineRecordBean>> pageBean = response.getData();
                            ConsultOnlineRecordBean consultOnlineRecordBean = null;
                            if (pageBean != null) {
                                // A response whose content lacks the requested id is treated like
                                // a failure. It shows a toast and closes the dialog, and the
                                // callback is not called.
                                consultOnlineRecordBean = getMedicalCardDetailById(pageBean.getContent(), recordId);
                            }
                            if (consultOnlineRecordBean == null) {
                                ToastUtil.showToast("获取详情失败,请重试");
                                hideLoadingDialog();
                            } else {
                                callback.onSucceed(consultOnlineRecordBean);
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        // Without a doFinally, errors and failed lookups are the paths here that
                        // close the loading dialog.
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Posts the record id and the action type. The callback runs only on a success response;
     * otherwise a toast appears and the row keeps its old status.
     */
    private void changeConsultOnlineStatus(String recordId, String type, final Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("recordId", recordId);
        map.put("type", type);
        RetrofitManager.getServices(ConsultOnlineService.class)
                .changeStatus(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<ConsultOnlineChangeStatusResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConsultOnlineChangeStatusResultBean> response) {
                        if (response.isSuccess()) {
                            callback.onSucceed();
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
     * Delivered on the main thread, so the handler can change the list and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        if (eventBusValue == null) return;
        if (!isDataInitialized) return;
        if ("REFRESH_CONSULT_ONLINE_RECORD_GIVE_A_COMMENT_SUCCESS".equals(eventBusValue.getTag())) {
            Object value = eventBusValue.getValue();
            if (!(value instanceof String)) return;
            // The row is found by id when the event arrives, not from a stored position, because
            // refreshes can reorder or replace rows.
            int position = getPositionById((String) value);
            if (position == -1) return;
            // Silent refresh with no loading dialog. On failure getMedicalCardDetail still shows a
            // toast, and the row is left as it was.
            getMedicalCardDetail(consultOnlineRecordBeanList.get(position).getId(), new Callback1() {
                @Override
                public void onSucceed(ConsultOnlineRecordBean recordBean) {
                    consultOnlineRecordBeanList.set(position, recordBean);
                    consultOnlineRecordAdapter.notifyItemChanged(position);
                }
            }, false);
        } else if ("REFRESH_CONSULT_ONLINE_RECORD_ITEM".equals(eventBusValue.getTag())) {
            Object value = eventBusValue.getValue();
            if (!(value instanceof String)) return;
            int position = getPositionById((String) value);
            if (position == -1) return;
            // Same single-row refresh as the comment-success tag. The two tags differ only in
            // name.
            getMedicalCardDetail(consultOnlineRecordBeanList.get(position).getId(), new Callback1() {
                @Override
                public void onSucceed(ConsultOnlineRecordBean recordBean) {
                    consultOnlineRecordBeanList.set(position, recordBean);
                    consultOnlineRecordAdapter.notifyItemChanged(position);
                }
            }, false);
        } else if ("REFRESH_CONSULT_ONLINE_RECORD_ALL".equals(eventBusValue.getTag())) {
            // Reloads page 1 silently. The success handler clears the list and resets the page
            // field to 1.
            getConsultOnlineRecord(1, false);
        }
    }

    /**
     * Linear scan that returns the first index whose getId equals id. It returns -1 for an empty
     * id, an empty list, or no match, and every row, placeholders included, is compared through
     * getId.
     */
    private int getPositionById(String id) {
        if (TextUtils.isEmpty(id)) return -1;
        if (consultOnlineRecordBeanList == null || consultOnlineRecordBeanList.isEmpty()) return -1;
        int l = consultOnlineRecordBeanList.size();
        for (int i = 0; i < l; i++) {
            ConsultOnlineRecordBean item = consultOnlineRecordBeanList.get(i);
            if (id.equals(item.getId())) return i;
        }
        return -1;
    }

    /**
     * Returns the first item in the server content whose id matches recordId, or null for an empty
     * id, an empty list, or no match.
     */
    private ConsultOnlineRecordBean getMedicalCardDetailById(List<ConsultOnlineRecordBean> list, String recordId) {
        if (TextUtils.isEmpty(recordId)) return null;
        if (list == null || list.isEmpty()) return null;
        int l = list.size();
        for (int i = 0; i < l; i++) {
            ConsultOnlineRecordBean item = list.get(i);
            if (recordId.equals(item.getId())) return item;
        }
        return null;
    }

    /**
     * Receives the freshly fetched record that was matched by id.
     */
    private interface Callback1 {
        void onSucceed(ConsultOnlineRecordBean consultOnlineRecordBean);
    }

    /**
     * Called with no arguments after the server accepts a status change.
     */
    private interface Callback2 {
        void onSucceed();
    }
}
