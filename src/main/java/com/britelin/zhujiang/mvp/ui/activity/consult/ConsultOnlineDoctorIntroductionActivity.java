/*
 * Shows one online-consultation doctor's profile page, opened through launch with department and
 * doctor ids in the intent extras. After checking the extras and binding views, it fires three
 * independent Retrofit/RxJava requests: the doctor's details (read as a one-item doctor list),
 * whether the doctor is in the user's collection, and the first page of comments. Results arrive
 * on the main thread and are written into the views. Comments page through the load-more scroll
 * view, with a trailing marker row handled by the comment adapter. The starting loading dialog
 * closes once both the collection and comment requests have ended, tracked by two shared flags.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineCommentBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.IsCollectionBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.ConsultOnlineCommentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreNestedScrollView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.JumpUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConsultOnlineDoctorIntroductionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys shared by launch, which writes them, and loadBundle, which reads them back; both
     * sides must use the same constants.
     */
    private static final String BUNDLE_KEY_DEPT_ID = "dept_id";
    private static final String BUNDLE_KEY_DEPT_NAME = "dept_name";
    private static final String BUNDLE_KEY_DOCTOR_ID = "doctor_id";
    /**
     * Filled once by loadBundle and then reused as request parameters by every network call in
     * this screen.
     */
    private String deptId, deptName, doctorId;

    private static final int COMMENT_PAGE_SIZE = 10;
    /**
     * Last comment page that loaded successfully, starting at 1; load-more and retry both request
     * commentPage + 1, and only a successful response moves this value.
     */
    private int commentPage = 1;
    /**
     * Both flags start false and are only ever set to true, each in the doFinally of its request,
     * so hideLoading can wait until the comment and collection requests have both ended, whichever
     * finishes last.
     */
    private boolean isCommentLoadingFinished, isCollectionLoadingFinished;

    private LoadMoreNestedScrollView nested_scroll_view;
    private FrameLayout fl_toolbar;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;

    private ImageView iv_doctor_pic;
    private TextView tv_state;
    private TextView tv_doctor_name;
    private TextView tv_doctor_job;
    private TextView tv_doctor_department;
    private TextView tv_consult_num;
    private ImageView iv_star_1;
    private ImageView iv_star_2;
    private ImageView iv_star_3;
    private ImageView iv_star_4;
    private ImageView iv_star_5;
    private TextView tv_point;
    private ImageView iv_collection;
    /**
     * Local copy of the server's collection state; onClick passes it to collectionOrUncollection,
     * and it flips only after a successful toggle response.
     */
    private boolean isCollection;

    private LinearLayout ll_consult_by_image_and_text;
    private LinearLayout ll_consult_by_video;
    private LinearLayout ll_consult_by_phone;

    private TextView tv_shanchang_lingyu;
    private TextView tv_geren_lvli;

    private TextView tv_all_comment;
    private ImageView iv_all_comment;

    private List<ConsultOnlineCommentBean> commentList;
    private ConsultOnlineCommentAdapter commentAdapter;
    private RecyclerView rlv_comment;
    private TextView tv_consult_now;

    /**
     * Stays null until getDoctorDetail succeeds; the consult click handlers check it and fetch the
     * doctor on demand when it is still missing.
     */
    private ConsultOnlineDoctorBean doctorBean;

    /**
     * Returns false and finishes the activity when deptId or doctorId is missing or empty;
     * deptName is not checked and may be null. A missing bundle leaves both ids null, which also
     * fails the check.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deptId = bundle.getString(BUNDLE_KEY_DEPT_ID);
            deptName = bundle.getString(BUNDLE_KEY_DEPT_NAME);
            doctorId = bundle.getString(BUNDLE_KEY_DOCTOR_ID);
        }
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(doctorId)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    /**
     * Entry point for other screens: packs the three values under the same keys loadBundle reads,
     * so the ids arrive as strings.
     */
    public static void launch(Context context, String deptId, String deptName, String doctorId) {
        Intent intent = new Intent(context, ConsultOnlineDoctorIntroductionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_DEPT_ID, deptId);
        bundle.putString(BUNDLE_KEY_DEPT_NAME, deptName);
        bundle.putString(BUNDLE_KEY_DOCTOR_ID, doctorId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when the extras are invalid, so no layout is inflated and no request is sent
        // for an activity that is already finishing.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_consult_online_doctor_introduction);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        // Both the toolbar and the scroll view get status-bar padding because the window was just
        // switched to full-screen immersive mode.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarDarkMode(this);
    }

    /**
     * Besides binding views, this sets up the toolbar, the load-more hook and the comment list,
     * then starts loading. initCommentRecyclerView must run before initData because the comment
     * response handlers write into commentList and commentAdapter.
     */
    private void findViewByIds() {
        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        fl_toolbar = findViewById(R.id.fl_toolbar);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        iv_doctor_pic = findViewById(R.id.iv_doctor_pic);
        tv_state = findViewById(R.id.tv_state);
        tv_doctor_name = findViewById(R.id.tv_doctor_name);
        tv_doctor_job = findViewById(R.id.tv_doctor_job);
        tv_doctor_department = findViewById(R.id.tv_doctor_department);
        tv_consult_num = findViewById(R.id.tv_consult_num);
        iv_star_1 = findViewById(R.id.iv_star_1);
        iv_star_2 = findViewById(R.id.iv_star_2);
        iv_star_3 = findViewById(R.id.iv_star_3);
        iv_star_4 = findViewById(R.id.iv_star_4);
        iv_star_5 = findViewById(R.id.iv_star_5);
        tv_point = findViewById(R.id.tv_point);
        iv_collection = findViewById(R.id.iv_collection);
        ll_consult_by_image_and_text = findViewById(R.id.ll_consult_by_image_and_text);
        ll_consult_by_video = findViewById(R.id.ll_consult_by_video);
        ll_consult_by_phone = findViewById(R.id.ll_consult_by_phone);
        tv_shanchang_lingyu = findViewById(R.id.tv_shanchang_lingyu);
        tv_geren_lvli = findViewById(R.id.tv_geren_lvli);
        tv_all_comment = findViewById(R.id.tv_all_comment);
        iv_all_comment = findViewById(R.id.iv_all_comment);
        rlv_comment = findViewById(R.id.rlv_comment);
        tv_consult_now = findViewById(R.id.tv_consult_now);

        fl_toolbar.setBackgroundColor(0xff66a3ff);
        iv_toolbar_back.setImageResource(R.mipmap.ic_arrow_white);
        tv_toolbar_title.setTextColor(0xffffffff);
        tv_toolbar_title.setText("医生简介");

        // Load-more starts off and is only switched on by getCommentList when a comment page
        // reports that more data exists.
        nested_scroll_view.setLoadMoreEnable(false);
        nested_scroll_view.setOnLoadMoreListener(() -> {
            // Sends a synthetic cancel event to the scroll view so any touch gesture it is
            // tracking ends before the next comment page is requested.
            nested_scroll_view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            getCommentList(commentPage + 1);
        });
        initCommentRecyclerView();
        initData();

        iv_toolbar_back.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
        ll_consult_by_image_and_text.setOnClickListener(this);
        ll_consult_by_video.setOnClickListener(this);
        ll_consult_by_phone.setOnClickListener(this);
        tv_all_comment.setOnClickListener(this);
        iv_all_comment.setOnClickListener(this);
        tv_consult_now.setOnClickListener(this);
    }

    /**
     * Writes doctorBean into the header views; it must only be called after doctorBean has been
     * set by a getDoctorDetail callback, since every line reads from it.
     */
    private void initDoctorInfo() {
        // 图片
        GlideUtil.loadImageWithDefaultResource(this, doctorBean.getImgUrl(), iv_doctor_pic, R.mipmap.yisheng_moren);
        // 状态
        if ("1".equals(doctorBean.getIsOnline())) {
            tv_state.setBackgroundResource(R.drawable.bg_448eff_3dp);
            tv_state.setText("在线");
        } else {
            tv_state.setBackgroundResource(R.drawable.bg_30448eff_3dp);
            tv_state.setText("离线");
        }
        // 姓名
        tv_doctor_name.setText(doctorBean.getDoctorName());
        // 职称
        tv_doctor_job.setText(doctorBean.getJobTitle());
        // 科室
        tv_doctor_department.setText(doctorBean.getDeptName());
        // 咨询量
        String STR_CONSULT_NUM = "咨询量 " + StringUtil.toInt(doctorBean.getVisitCount());
        tv_consult_num.setText(SpannableStringUtil.getInstance(STR_CONSULT_NUM)
                .color(0xff131a2a, 0, 3)
                .color(0xff6793de, 3, STR_CONSULT_NUM.length())
                .get());
        // 星级
        int point = new BigDecimal(StringUtil.toDouble(doctorBean.getAvgScore())).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        if (point < 0) {
            point = 0;
        } else if (point > 5) {
            point = 5;
        }
        // Each case sets all five stars, so a later call with a lower score clears stars that an
        // earlier call lit.
        switch (point) {
            case 0:
                iv_star_1.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 1:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 2:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 3:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_uncollection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 4:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_uncollection);
                break;
            case 5:
                iv_star_1.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_2.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_3.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_4.setBackgroundResource(R.mipmap.ic_collection);
                iv_star_5.setBackgroundResource(R.mipmap.ic_collection);
                break;
        }
        // 分数
        tv_point.setText(doctorBean.getAvgScore() + "分");
        // 擅长领域
        String shanchangLingyu = doctorBean.getGoodAt();
        tv_shanchang_lingyu.setText(TextUtils.isEmpty(shanchangLingyu) ? "暂无介绍" : shanchangLingyu);
        // 个人履历
        String gerenLvli = doctorBean.getBriefIntroduction();
        tv_geren_lvli.setText(TextUtils.isEmpty(gerenLvli) ? "暂无介绍" : gerenLvli);
    }

    /**
     * The list starts with a single no-data placeholder so the empty state shows before the first
     * response; a successful first page clears it.
     */
    private void initCommentRecyclerView() {
        commentList = new ArrayList<>();
        commentList.add(ConsultOnlineCommentAdapter.createNoDataBean());
        ((SimpleItemAnimator) rlv_comment.getItemAnimator()).setSupportsChangeAnimations(false);
        rlv_comment.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentAdapter = new ConsultOnlineCommentAdapter(this, commentList);
        commentAdapter.setResizeEmpty(true);
        // On retry, the trailing marker row switches back to loading and the page after the last
        // successful one is requested again.
        commentAdapter.setOnLoadFailedAndRetryListener(() -> {
            ConsultOnlineCommentAdapter.changeLoadingBeanState(commentList, LoadingType.LOADING);
            commentAdapter.notifyItemRangeChanged(0, commentList.size());
            getCommentList(commentPage + 1);
        });
        rlv_comment.setAdapter(commentAdapter);
    }

    /**
     * Shows the loading dialog, then starts the three requests in parallel; no one depends on
     * another, and only the collection and comment requests gate when the dialog closes.
     */
    private void initData() {
        showLoadingDialog();
        getDoctorDetail(doctorBean -> {
            this.doctorBean = doctorBean;
            initDoctorInfo();
        });
        getIsCollection();
        getCommentList(commentPage);
    }

    /**
     * Asks whether this doctor is in the user's collection for the online source; a null body or a
     * count of zero or less means not collected, any positive count means collected.
     */
    private void getIsCollection() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deptId", deptId);
        map.put("doctorId", doctorId);
        map.put("source", "ONLINE");
        map.put("deptName", deptName);
        RetrofitManager.getServices(HomeService.class).isCollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Runs after success and after error alike, so the shared flag is set and
                    // hideLoading can close the dialog even when this request fails.
                    isCollectionLoadingFinished = true;
                    hideLoading();
                })
                .subscribe(new CustomObserver<BaseResponse<IsCollectionBean>>() {
                    @Override
                    public void onNext(BaseResponse<IsCollectionBean> response) {
                        if (response.isSuccess()) {
                            IsCollectionBean bean = response.getData();
                            if (bean == null || StringUtil.toInt(bean.getCount()) <= 0) {
                                // 未被收藏
                                initCollection(false);
                                isCollection = false;
                            } else {
                                // 已被收藏
                                initCollection(true);
                                isCollection = true;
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
     * Sends a toggle for the current state: status is "1" when the doctor is currently collected
     * and "0" otherwise. The parameter carries the same state, so on success true means the doctor
     * is now uncollected and false means now collected.
     */
    private void collectionOrUncollection(boolean collection) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deptId", deptId);
        map.put("doctorId", doctorId);
        map.put("source", "ONLINE");
        map.put("status", isCollection ? "1" : "0");
        map.put("deptName", deptName);
        RetrofitManager.getServices(HomeService.class).collectionOrUncollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            if (collection) {
                                // 取消收藏成功
                                ToastUtil.showToast("取消收藏成功");
                                isCollection = false;
                                initCollection(false);
                                // Both success branches post the same refresh event so the
                                // collection list screen can reload after either change.
                                EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_MY_COLLECTION_ACTIVITY", null));
                            } else {
                                // 收藏成功
                                ToastUtil.showToast("收藏成功");
                                isCollection = true;
                                initCollection(true);
                                EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_MY_COLLECTION_ACTIVITY", null));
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
     * Loads one page of comments and rebuilds the trailing marker row. Page 1 replaces the list;
     * later pages append. The load-more switch is turned on only when the server reports more
     * data.
     */
    private void getCommentList(int page) {
        HashMap<String, String> map = new HashMap<>();
        map.put("doctorId", doctorId);
        map.put("objectId", "");
        map.put("objectType", "1");
        map.put("pageNum", page + "");
        map.put("pageSize", COMMENT_PAGE_SIZE + "");
        RetrofitManager.getServices(ConsultOnlineService.class).getCommentList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    isCommentLoadingFinished = true;
                    hideLoading();
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ConsultOnlineCommentBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ConsultOnlineCommentBean>>> response) {
                        if (response.isSuccess()) {
                            // commentPage only moves forward on success, so after a failure both
                            // retry and load-more request the same next page again.
                            commentPage = page;
                            if (commentPage == 1) {
                                // Clearing on page 1 also removes the initial no-data placeholder
                                // added by initCommentRecyclerView.
                                commentList.clear();
                            }
                            PageBean<List<ConsultOnlineCommentBean>> pageBean = response.getData();
                            // A null page body ends paging: page 1 shows the no-data row, later
                            // pages turn the existing loading row into a finished row.
                            if (pageBean == null) {
                                // 无数据
                                nested_scroll_view.setLoadMoreEnable(false);
                                if (commentPage == 1) {
                                    commentList.add(ConsultOnlineCommentAdapter.createNoDataBean());
                                } else {
                                    ConsultOnlineCommentAdapter.changeLoadingBeanState(commentList, LoadingType.LOAD_FINISHED);
                                }
                                commentAdapter.notifyItemRangeChanged(0, commentList.size());
                            } else {
                                // 有数据
                                List<ConsultOnlineCommentBean> list = pageBean.getContent();
                                // The old trailing loading row is removed before appending, so
                                // exactly one marker row sits at the end after this branch.
                                ConsultOnlineCommentAdapter.removeLoadingBean(commentList);
                                if (list != null && !list.isEmpty()) {
                                    commentList.addAll(list);
                                }
                                if (pageBean.noMoreData()) {
                                    nested_scroll_view.setLoadMoreEnable(false);
                                    // An empty first page shows the no-data row instead of a
                                    // finished marker; any other last page ends with a finished
                                    // marker.
                                    if (commentPage == 1 && commentList.isEmpty()) {
                                        commentList.add(ConsultOnlineCommentAdapter.createNoDataBean());
                                    } else {
                                        commentList.add(ConsultOnlineCommentAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                                } else {
                                    nested_scroll_view.setLoadMoreEnable(true);
                                    // More pages exist, so a loading row is appended at the end
                                    // and load-more is re-enabled for the next scroll to the
                                    // bottom.
                                    commentList.add(ConsultOnlineCommentAdapter.createLoadingBean(LoadingType.LOADING));
                                    commentAdapter.notifyItemRangeChanged(0, commentList.size());
                                }
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            // On an unsuccessful response or an error the trailing row becomes a
                            // failed row, which the adapter's retry listener uses to request the
                            // page again.
                            ConsultOnlineCommentAdapter.changeLoadingBeanState(commentList, LoadingType.LOAD_FAILED);
                            commentAdapter.notifyItemRangeChanged(0, commentList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        ConsultOnlineCommentAdapter.changeLoadingBeanState(commentList, LoadingType.LOAD_FAILED);
                        commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    }
                });
    }

    /**
     * Only changes the icon; the isCollection field is kept separately by the callers.
     */
    private void initCollection(boolean isCollection) {
        iv_collection.setBackgroundResource(isCollection ? R.mipmap.ic_collection : R.mipmap.ic_uncollection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all_comment:
            case R.id.tv_all_comment: {
                // Both the text and the arrow icon open the full comment list for the same doctor.
                ConsultOnlineAllCommentActivity.launch(context, doctorId);
                break;
            }
            case R.id.iv_collection: {
                // Passes the current collection state; the request handler treats true as a
                // request to uncollect.
                collectionOrUncollection(isCollection);
                break;
            }
            case R.id.iv_toolbar_back: {
                finish();
                break;
            }
            case R.id.ll_consult_by_image_and_text: {
                // 图文咨询
                if (doctorBean == null) {
                    getDoctorDetail(doctorBean -> {
                        this.doctorBean = doctorBean;
                        initDoctorInfo();
                        JumpUtil.toConsultByImageAndTextActivity(this, this.doctorBean);
                    });
                } else {
                    JumpUtil.toConsultByImageAndTextActivity(this, doctorBean);
                }
                break;
            }
            case R.id.ll_consult_by_phone: {
                // 电话咨询
                ToastUtil.showToast("敬请期待");
                break;
            }
            case R.id.ll_consult_by_video: {
                // 视频咨询
                ToastUtil.showToast("敬请期待");
                break;
            }
            case R.id.tv_consult_now: {
                // 立即咨询（默认为图文咨询）
                if (doctorBean == null) {
                    getDoctorDetail(doctorBean -> {
                        this.doctorBean = doctorBean;
                        initDoctorInfo();
                        JumpUtil.toConsultByImageAndTextActivity(this, this.doctorBean);
                    });
                } else {
                    JumpUtil.toConsultByImageAndTextActivity(this, doctorBean);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Closes the startup dialog only when both the collection and comment requests have ended,
     * whichever finishes last; getDoctorDetail also calls this but cannot close the dialog by
     * itself.
     */
    private void hideLoading() {
        if (isCollectionLoadingFinished && isCommentLoadingFinished) {
            hideLoadingDialog();
        }
    }

    /**
     * Receives the doctor only when the detail request returns at least one doctor; on failure or
     * an empty result it is not called and a toast is shown instead.
     */
    private interface Callback {
        void onSucceed(ConsultOnlineDoctorBean doctor);
    }

    /**
     * Reads a single doctor through the doctor-list endpoint, filtered by department and doctor id
     * with a page size of 1, and takes the first entry. The blank online, score-order and type
     * filters are sent as empty strings.
     */
    private void getDoctorDetail(Callback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deptId", deptId);
        map.put("doctorId", doctorId);
        map.put("isOnline", "");
        map.put("pageNum", "1");
        map.put("pageSize", "1");
        map.put("scoreOrder", "");
        map.put("type", "");
        // The activity is held in a local so the doFinally lambda can call hideLoading through it.
        ConsultOnlineDoctorIntroductionActivity activity = this;
        RetrofitManager.getServices(ConsultOnlineService.class).getDoctorList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    activity.hideLoading();
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ConsultOnlineDoctorBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ConsultOnlineDoctorBean>>> response) {
                        if (response.isSuccess()) {
                            ConsultOnlineDoctorBean doctorBean = null;
                            PageBean<List<ConsultOnlineDoctorBean>> pageBean = response.getData();
                            if (pageBean != null) {
                                List<ConsultOnlineDoctorBean> list = pageBean.getContent();
                                if (list != null && !list.isEmpty()) {
                                    doctorBean = list.get(0);
                                }
                            }
                            if (doctorBean == null) {
                                ToastUtil.showToast("获取医生详情失败,请重试");
                            } else {
                                callback.onSucceed(doctorBean);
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
