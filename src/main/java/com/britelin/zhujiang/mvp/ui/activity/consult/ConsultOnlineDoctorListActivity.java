/*
 * Shows the doctors of one department that offer online consultation, as a paged list that can be
 * filtered. The department comes in through the launch intent, and the activity closes if none
 * arrives. Three dropdown lists let the user choose the consultation type, the online status and
 * the rating order, and each list's adapter holds its current choice. Every request reads the
 * three choices and the page number into one query map. The response then rewrites a single shared
 * row list, which ends in one footer row or one no-data row. The footer drives both load-more and
 * the retry after a failed load.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.FilterBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.ConsultOnlineAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.FilterAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Each clickable header, the back button, the search box and the mask are wired to the single
 * onClick below, which picks its action by view id.
 */
public class ConsultOnlineDoctorListActivity extends BaseActivity implements View.OnClickListener {

    //每页的数量
    private static final int PAGE_SIZE = 10;

    //所属科室对象
    private DepartmentBean departmentBean;

    //toolbar
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    //操作栏
    private FrameLayout fl_search;
    private FrameLayout fl_filter;
    private LinearLayout ll_filter_by_type;
    private LinearLayout ll_filter_by_online;
    private LinearLayout ll_filter_by_point;

    //recyclerView
    private LoadMoreRecyclerView rlv_content;
    /**
     * Full-screen mask shown behind whichever dropdown is open. Tapping it closes the dropdowns
     * without sending a new request.
     */
    private View v_mask;
    /**
     * Every request reads the current selection from the adapters of these three dropdowns, so
     * they must be given adapters before the first request is made.
     */
    private RecyclerView rlv_filter_by_type;
    private RecyclerView rlv_filter_by_online;
    private RecyclerView rlv_filter_by_point;

    /**
     * Rows backing consultOnlineAdapter: the doctor rows, followed by one footer row or by one
     * no-data row when there is nothing to show.
     */
    private List<ConsultOnlineDoctorBean> consultOnlineDoctorBeanList;
    private ConsultOnlineAdapter consultOnlineAdapter;

    /**
     * Number of the last page that loaded successfully. A fresh query sets it to 0, and load-more
     * and retry request page + 1.
     */
    private int page = 1;

    /**
     * 跳转到此页面
     */
    public static void launch(Context context, DepartmentBean departmentBean) {
        // The department is stored under the key "data", which loadBundle reads back, so the two
        // keys must stay the same.
        Intent intent = new Intent(context, ConsultOnlineDoctorListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", departmentBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false and finishes the activity when the intent has no extras or no department, so
     * callers must stop their setup at once.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            departmentBean = bundle.getParcelable("data");
        }

        // Both a missing bundle and a bundle without the "data" entry leave departmentBean null
        // and end up here.
        if (departmentBean == null) {
            //科室信息异常，业务结束
            ToastUtil.showToast("科室信息为空");
            finish();
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the bundle check, so even a failing launch inflates it before
        // it finishes.
        setContentView(R.layout.activity_consult_online_doctor_list);

        // findViewByIds reads departmentBean for the title and for every request, so it must only
        // run after this check has passed.
        if (!loadBundle()) {
            return;
        }

        //去掉窗口背景
        getWindow().setBackgroundDrawable(null);

        //设置状态栏
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        findViewByIds();
    }

    @Override
    protected void onResume() {
        // The light status bar is applied again on each resume, so it is restored when the user
        // returns from the screens this activity opens.
        super.onResume();

        //设置状态栏为亮色模式
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        fl_search = findViewById(R.id.fl_search);
        fl_filter = findViewById(R.id.fl_filter);
        ll_filter_by_type = findViewById(R.id.ll_filter_by_type);
        ll_filter_by_online = findViewById(R.id.ll_filter_by_online);
        ll_filter_by_point = findViewById(R.id.ll_filter_by_point);
        rlv_content = findViewById(R.id.rlv_content);
        v_mask = findViewById(R.id.v_mask);
        rlv_filter_by_type = findViewById(R.id.rlv_filter_by_type);
        rlv_filter_by_online = findViewById(R.id.rlv_filter_by_online);
        rlv_filter_by_point = findViewById(R.id.rlv_filter_by_point);

        // departmentBean is non-null here because onCreate returns early when loadBundle fails.
        tv_toolbar_title.setText(departmentBean.getDeptName());

        iv_toolbar_back.setOnClickListener(this);
        fl_search.setOnClickListener(this);
        ll_filter_by_type.setOnClickListener(this);
        ll_filter_by_online.setOnClickListener(this);
        ll_filter_by_point.setOnClickListener(this);
        v_mask.setOnClickListener(this);

        // Both lists are set up before the first request below, because that request reads the
        // filter adapters' selections.
        initContentRecyclerView();
        initFilterRecyclerView();

        //设置筛选recyclerView相对FL_filter的位置
        fl_filter.post(() -> {
            // post runs after layout, so getY() returns the filter bar's real position. The
            // dropdowns are placed 45dp below its top: for example, a bar at y = 200px on a screen
            // where 45dp converts to 135px gives 335px.
            int location = (int) (fl_filter.getY() + AutoSizeUtils.dp2px(context, 45));
            rlv_filter_by_type.setY(location);
            rlv_filter_by_online.setY(location);
            rlv_filter_by_point.setY(location);
        });

        //获取医生列表
        getRecommendDoctorList(
                1,
                ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                true
        );
    }

    private void initContentRecyclerView() {
        //去掉item更新动画效果
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Load-more stays off until a response reports that more pages exist.
        rlv_content.setLoadMoreEnable(false);

        //初始化rlv
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false)
        );

        //设置加载更多回调
        rlv_content.setOnLoadMoreListener(() -> {
            //重置recyclerView的滑动状态
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL,
                    //坐标点无所谓
                    0,
                    0,
                    0));

            // The next page follows the last page that loaded. The loading dialog is not shown,
            // because the footer row already shows progress.
            getRecommendDoctorList(
                    page + 1,
                    ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                    ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                    ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                    false
            );
        });

        //初始化adapter
        consultOnlineDoctorBeanList = new ArrayList<>();
        // The list starts with a no-data row, so the adapter has one row to draw before the first
        // response arrives.
        consultOnlineDoctorBeanList.add(ConsultOnlineAdapter.createNoDataBean());
        consultOnlineAdapter = new ConsultOnlineAdapter(this, consultOnlineDoctorBeanList);
        // The position is used directly as an index into the row list, so adapter positions and
        // list indexes must match one to one.
        consultOnlineAdapter.setOnItemClickListener(position -> {
            ConsultOnlineDoctorBean doctorBean = consultOnlineDoctorBeanList.get(position);
            ConsultOnlineDoctorIntroductionActivity.launch(
                    context,
                    doctorBean.getDeptId(),
                    doctorBean.getDeptName(),
                    doctorBean.getDoctorId()
            );
        });
        // Retry switches the footer back to LOADING, then requests the same next page as
        // load-more, with the same current filters.
        consultOnlineAdapter.setOnLoadFailedAndRetryListener(() -> {
            ConsultOnlineAdapter.changeLoadingBeanState(consultOnlineDoctorBeanList, LoadingType.LOADING);
            // Every row is marked as changed rather than only the footer, and change animations
            // are turned off above, so the rows do not flash.
            consultOnlineAdapter.notifyItemRangeChanged(0, consultOnlineDoctorBeanList.size());
            getRecommendDoctorList(
                    page + 1,
                    ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                    ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                    ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                    false
            );
        });
        rlv_content.setAdapter(consultOnlineAdapter);
    }

    private void initFilterRecyclerView() {
        rlv_filter_by_type.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Type dropdown. The first entry is the only one built with true, and the initial request
        // reads the selection before any tap. The two "敬请期待" entries pass null where the others
        // pass a click action, so no tap action is given to them here.
        rlv_filter_by_type.setAdapter(new FilterAdapter(this, Arrays.asList(
                new FilterBean("全部", view -> {
                    ((FilterAdapter) rlv_filter_by_type.getAdapter()).setSelectByName("全部");
                    // setSelectByName matches the label string, so it must equal this entry's
                    // label exactly.
                    rlv_filter_by_type.getAdapter().notifyDataSetChanged();

                    // Choosing any entry closes all three dropdowns and the mask, so no dropdown
                    // is left open while the new results load.
                    rlv_filter_by_point.setVisibility(View.GONE);
                    rlv_filter_by_online.setVisibility(View.GONE);
                    rlv_filter_by_type.setVisibility(View.GONE);
                    v_mask.setVisibility(View.GONE);

                    // A chosen filter always restarts from page 1 with the loading dialog, even
                    // when the entry was already selected. The other two dropdowns keep their
                    // current choices.
                    getRecommendDoctorList(
                            1,
                            ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                            true
                    );
                }, true, ""),
                new FilterBean("图文", view -> {
                    ((FilterAdapter) rlv_filter_by_type.getAdapter()).setSelectByName("图文");
                    rlv_filter_by_type.getAdapter().notifyDataSetChanged();

                    rlv_filter_by_point.setVisibility(View.GONE);
                    rlv_filter_by_online.setVisibility(View.GONE);
                    rlv_filter_by_type.setVisibility(View.GONE);
                    v_mask.setVisibility(View.GONE);

                    // Same reload as "全部", but the type choice now carries the code imageText.
                    getRecommendDoctorList(
                            1,
                            ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                            true
                    );
                }, false, "imageText"),
                new FilterBean("视频（敬请期待）", null, false,
                        "video"),
                new FilterBean("电话（敬请期待）", null, false,
                        "phone")
        )));

        rlv_filter_by_online.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Online-status dropdown. The codes are "" for all, "1" for online and "0" for offline,
        // and they are sent as isOnline.
        rlv_filter_by_online.setAdapter(new FilterAdapter(this, Arrays.asList(
                new FilterBean("全部", view -> {
                    ((FilterAdapter) rlv_filter_by_online.getAdapter()).setSelectByName("全部");
                    rlv_filter_by_online.getAdapter().notifyDataSetChanged();

                    rlv_filter_by_point.setVisibility(View.GONE);
                    rlv_filter_by_online.setVisibility(View.GONE);
                    rlv_filter_by_type.setVisibility(View.GONE);
                    v_mask.setVisibility(View.GONE);

                    getRecommendDoctorList(
                            1,
                            ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                            true
                    );
                }, true, ""),
                new FilterBean("在线", view -> {
                    ((FilterAdapter) rlv_filter_by_online.getAdapter()).setSelectByName("在线");
                    // Each handler selects itself by its own label before the request is built, so
                    // getSelectFilter below already returns the new choice.
                    rlv_filter_by_online.getAdapter().notifyDataSetChanged();

                    rlv_filter_by_point.setVisibility(View.GONE);
                    rlv_filter_by_online.setVisibility(View.GONE);
                    rlv_filter_by_type.setVisibility(View.GONE);
                    v_mask.setVisibility(View.GONE);

                    getRecommendDoctorList(
                            1,
                            ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                            true
                    );
                }, false, "1"),
                new FilterBean("离线", view -> {
                    ((FilterAdapter) rlv_filter_by_online.getAdapter()).setSelectByName("离线");
                    // Same path as the other entries: select, refresh, close every dropdown, then
                    // reload from page 1.
                    rlv_filter_by_online.getAdapter().notifyDataSetChanged();

                    rlv_filter_by_point.setVisibility(View.GONE);
                    rlv_filter_by_online.setVisibility(View.GONE);
                    rlv_filter_by_type.setVisibility(View.GONE);
                    v_mask.setVisibility(View.GONE);

                    getRecommendDoctorList(
                            1,
                            ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                            true
                    );
                }, false, "0")
        )));

        rlv_filter_by_point.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Rating-order dropdown. Unlike the other two lists, it has no entry with an empty code,
        // and its codes "desc" and "asc" are sent as scoreOrder.
        rlv_filter_by_point.setAdapter(new FilterAdapter(this, Arrays.asList(
                new FilterBean("按好评降序", view -> {
                    ((FilterAdapter) rlv_filter_by_point.getAdapter()).setSelectByName("按好评降序");
                    rlv_filter_by_point.getAdapter().notifyDataSetChanged();

                    rlv_filter_by_point.setVisibility(View.GONE);
                    rlv_filter_by_online.setVisibility(View.GONE);
                    rlv_filter_by_type.setVisibility(View.GONE);
                    v_mask.setVisibility(View.GONE);

                    getRecommendDoctorList(
                            1,
                            ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                            true
                    );
                }, true, "desc"),
                new FilterBean("按好评升序", view -> {
                    ((FilterAdapter) rlv_filter_by_point.getAdapter()).setSelectByName("按好评升序");
                    // Choosing the ascending order reloads from page 1 and keeps the type and
                    // online choices as they are.
                    rlv_filter_by_point.getAdapter().notifyDataSetChanged();

                    rlv_filter_by_point.setVisibility(View.GONE);
                    rlv_filter_by_online.setVisibility(View.GONE);
                    rlv_filter_by_type.setVisibility(View.GONE);
                    v_mask.setVisibility(View.GONE);

                    getRecommendDoctorList(
                            1,
                            ((FilterAdapter) rlv_filter_by_type.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_online.getAdapter()).getSelectFilter(),
                            ((FilterAdapter) rlv_filter_by_point.getAdapter()).getSelectFilter(),
                            true
                    );
                }, false, "asc")
        )));
    }

    /**
     * 获取医生列表
     */
    private void getRecommendDoctorList(final int page,
                                        String filterByType,
                                        String filterByOnLine,
                                        String filterByPoint,
                                        boolean isShowLoading) {
        // The filter values sent are the codes held by the selected filter beans, not their
        // display labels. The "全部" entries carry an empty code, which sends an empty value for
        // that field.
        // A fresh query forgets the stored page, so load-more and retry ask for page 1 until it loads.
        if (page == 1) this.page = 0;
        // All values are strings. With page 2, for example, pageNum is "2" and pageSize is "10". A
        // missing department id becomes an empty string rather than null.
        HashMap<String, String> map = new HashMap<>();
        map.put("deptId", departmentBean.getDeptId() == null ? "" : departmentBean.getDeptId());
        map.put("isOnline", filterByOnLine);
        map.put("pageNum", page + "");
        map.put("pageSize", PAGE_SIZE + "");
        map.put("scoreOrder", filterByPoint);
        map.put("type", filterByType);
        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // row list and the adapter are only changed on the UI thread. doFinally hides the dialog
        // after success, error or disposal, whether or not it was shown.
        RetrofitManager.getServices(ConsultOnlineService.class)
                .getDoctorList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Only fresh queries pass true. Load-more and retry rely on the footer row to
                    // show progress.
                    if (isShowLoading)
                        showLoadingDialog();
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ConsultOnlineDoctorBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ConsultOnlineDoctorBean>>> response) {
                        // When the request goes through but the server reports a failure, control
                        // goes to the else branch below. That branch marks the footer as failed
                        // and keeps the rows already shown.
                        if (response.isSuccess()) {
                            // The page field advances only on a successful response, so a failed
                            // load-more or retry asks again for page + 1 of the last page that
                            // actually loaded, or for page 1 after a fresh query.
                            ConsultOnlineDoctorListActivity.this.page = page;
                            // A fresh query replaces everything, including the no-data placeholder
                            // and the old footer. Later pages append instead.
                            if (page == 1) {
                                consultOnlineDoctorBeanList.clear();
                            }

                            //get page data
                            PageBean<List<ConsultOnlineDoctorBean>> pageBean = response.getData();

                            //添加数据到list
                            if (pageBean == null) {
                                // A null page body is treated as the end of the data, whatever
                                // page was asked for.
                                rlv_content.setLoadMoreEnable(false);
                                // On page 1 the list was just cleared, so a no-data row is added.
                                // On later pages the existing footer is switched to finished
                                // instead.
                                if (page == 1) {
                                    consultOnlineDoctorBeanList.add(ConsultOnlineAdapter.createNoDataBean());
                                } else {
                                    ConsultOnlineAdapter.changeLoadingBeanState(consultOnlineDoctorBeanList,
                                            LoadingType.LOAD_FINISHED);
                                }
                                // The whole range is marked as changed, because rows may have been
                                // cleared or added above.
                                consultOnlineAdapter.notifyItemRangeChanged(0, consultOnlineDoctorBeanList.size());
                            } else {
                                // tempDoctorList may be null or empty; either way only the footer
                                // is rebuilt.
                                List<ConsultOnlineDoctorBean> tempDoctorList = pageBean.getContent();
                                // The trailing loading row is always removed, and a new footer row
                                // is appended below, so the list keeps exactly one footer.
                                ConsultOnlineAdapter.removeLoadingBean(consultOnlineDoctorBeanList);
                                // Trace: page 1 brings 10 doctors with more to come, giving 10
                                // doctor rows plus a LOADING footer, 11 rows. Page 2 then brings 3
                                // doctors and no more data. The footer is removed, 3 rows are
                                // added, and a LOAD_FINISHED footer makes 14 rows.
                                if (tempDoctorList != null && !tempDoctorList.isEmpty()) {
                                    consultOnlineDoctorBeanList.addAll(tempDoctorList);
                                }

                                //判断是否还有更多数据，设置不同的状态
                                if (pageBean.noMoreData()) {
                                    //没有更多数据
                                    rlv_content.setLoadMoreEnable(false);
                                    // The list can only be empty here when page 1 returned no
                                    // doctors, because it was cleared above and the footer was
                                    // removed. In that case the no-data row replaces the finished
                                    // footer.
                                    if (page == 1 && consultOnlineDoctorBeanList.isEmpty()) {
                                        consultOnlineDoctorBeanList.add(ConsultOnlineAdapter.createNoDataBean());
                                    } else {
                                        consultOnlineDoctorBeanList.add(ConsultOnlineAdapter.createLoadingBean(
                                                LoadingType.LOAD_FINISHED));
                                    }
                                    consultOnlineAdapter.notifyItemRangeChanged(0, consultOnlineDoctorBeanList.size());
                                } else {
                                    //有更多数据
                                    rlv_content.setLoadMoreEnable(true);

                                    // The LOADING footer is the row that load-more and retry act
                                    // on, and it is added again after each successful page that
                                    // has more data.
                                    consultOnlineDoctorBeanList.add(ConsultOnlineAdapter.createLoadingBean(
                                            LoadingType.LOADING));
                                    consultOnlineAdapter.notifyItemRangeChanged(0, consultOnlineDoctorBeanList.size());
                                }
                            }
                        } else {
                            // A failed fresh query does not clear the list, so the previous
                            // results stay on screen with a failed footer, and the retry asks for
                            // page 1.
                            ToastUtil.showToast(response.getMessage());

                            //设置加载状态为加载失败
                            ConsultOnlineAdapter.changeLoadingBeanState(consultOnlineDoctorBeanList,
                                    LoadingType.LOAD_FAILED);
                            consultOnlineAdapter.notifyItemRangeChanged(0, consultOnlineDoctorBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors take the same failed-footer path as a server
                        // failure, so the retry row appears either way.
                        ToastUtil.showToast(e.getMessage());

                        //设置加载状态为加载失败
                        ConsultOnlineAdapter.changeLoadingBeanState(consultOnlineDoctorBeanList, LoadingType.LOAD_FAILED);
                        consultOnlineAdapter.notifyItemRangeChanged(0, consultOnlineDoctorBeanList.size());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The filter bar container itself is not clickable here. Only its three headers open the
        // dropdowns.
        switch (v.getId()) {
            case R.id.fl_search:
                ConsultOnlineSearchDepartmentAndDoctorActivity.launch(this);
                break;
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.ll_filter_by_type:
                // Each header opens its own dropdown and hides the other two, so at most one
                // dropdown is visible, always together with the mask.
                rlv_filter_by_type.setVisibility(View.VISIBLE);
                rlv_filter_by_online.setVisibility(View.GONE);
                rlv_filter_by_point.setVisibility(View.GONE);
                v_mask.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_filter_by_online:
                rlv_filter_by_online.setVisibility(View.VISIBLE);
                rlv_filter_by_type.setVisibility(View.GONE);
                rlv_filter_by_point.setVisibility(View.GONE);
                v_mask.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_filter_by_point:
                rlv_filter_by_point.setVisibility(View.VISIBLE);
                rlv_filter_by_online.setVisibility(View.GONE);
                rlv_filter_by_type.setVisibility(View.GONE);
                v_mask.setVisibility(View.VISIBLE);
                break;
            // Closing through the mask sends no request, so the results keep whatever filters were
            // last applied.
            case R.id.v_mask:
                rlv_filter_by_point.setVisibility(View.GONE);
                rlv_filter_by_online.setVisibility(View.GONE);
                rlv_filter_by_type.setVisibility(View.GONE);
                v_mask.setVisibility(View.GONE);
                break;
        }
    }

}
