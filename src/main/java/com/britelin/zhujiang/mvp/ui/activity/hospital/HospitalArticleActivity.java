/*
 * Shows a paged list of hospital news articles, 20 per request, and opens a tapped article as HTML
 * in H5Activity. findViewByIds wires the toolbar, the load-more list and the adapter, then
 * requests page 1 with a loading dialog. Later pages come from the load-more listener or the
 * footer's retry listener, both asking for page + 1. The observer in getAllArticleList edits the
 * shared articleBeanList in place and notifies the adapter. The page field moves forward only on a
 * successful response, so a failed page is requested again with the same number.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ArticleBean;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.H5Bean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.h5.H5Activity;
import com.britelin.zhujiang.mvp.ui.adapter.HospitalArticleAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ArticleService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HospitalArticleActivity extends BaseActivity {

    /**
     * Sent as pageSize on each request; paging stops on the response's noMoreData flag, not on
     * this size.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Last page number that loaded successfully; it starts at 1 and changes only in onNext on
     * success, so every follow-up request uses page + 1.
     */
    private int page = 1;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private LoadMoreRecyclerView rlv_content;

    private HospitalArticleAdapter hospitalArticleAdapter;
    /**
     * Backing list shared with the adapter: article rows plus a trailing footer row (a no-data or
     * loading bean) that the HospitalArticleAdapter helpers find and change in place.
     */
    private List<ArticleBean> articleBeanList;

    /**
     * The extras bundle is empty, so the screen needs no arguments.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, HospitalArticleActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_article);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.rlv_content));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied in onResume rather than onCreate so it is reapplied each time the activity comes
        // back to the foreground.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        rlv_content = findViewById(R.id.rlv_content);

        tv_toolbar_title.setText("医院新闻");

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Load-more stays off until a response reports more data; onNext switches it on.
        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlv_content.setOnLoadMoreListener(() -> {
            // cancel the current touch gesture before loading the next page
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                    0, 0, 0));
            // Fetches the page after the last successful one; page itself only advances if this
            // request succeeds.
            getAllArticleList(page + 1, false);
        });
        articleBeanList = new ArrayList<>();
        // Placeholder no-data row shown until the first response arrives; a successful page 1
        // clears the list before filling it.
        articleBeanList.add(HospitalArticleAdapter.createNoDataBean());
        hospitalArticleAdapter = new HospitalArticleAdapter(HospitalArticleActivity.this, articleBeanList);
        hospitalArticleAdapter.setOnItemClickListener(position -> {
            try {
                // The content is URL-encoded UTF-8; decoding it and wrapping it in html and body
                // tags gives H5Activity a full document to render.
                StringBuilder contentAfterDecode = new StringBuilder(URLDecoder.decode(articleBeanList.get(position).getContent(), "UTF-8"));
                contentAfterDecode.insert(0, "<html><body>")
                        .append("</body></html>");
                H5Bean h5Bean = new H5Bean();
                h5Bean.setCustomTitle("新闻详情");
                h5Bean.setType(H5Bean.Type.HTML);
                h5Bean.setHtml(contentAfterDecode.toString());
                h5Bean.setTitleFollowWebPage(false);
                H5Activity.launch(context, h5Bean);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ToastUtil.showToast("新闻解码失败,请重试");
            }
        });
        hospitalArticleAdapter.setOnLoadFailedAndRetryListener(() -> {
            // Retry turns the failed footer back to LOADING and asks for the same page again,
            // because the failed call left page unchanged.
            HospitalArticleAdapter.changeLoadingBeanState(articleBeanList, LoadingType.LOADING);
            hospitalArticleAdapter.notifyItemRangeChanged(0, articleBeanList.size());
            getAllArticleList(page + 1, false);
        });
        rlv_content.setAdapter(hospitalArticleAdapter);

        // First load is the only one with the dialog; later pages show progress in the footer row.
        getAllArticleList(1, true);
    }

    /**
     * Runs the request on the IO scheduler and handles results on the main thread. isShowLoading
     * is true only for the first load from findViewByIds. doFinally hides the dialog after
     * success, error or disposal, even when no dialog was shown.
     */
    private void getAllArticleList(final int page, final boolean isShowLoading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("idChannel", "8");
        map.put("pageNum", page + "");
        map.put("pageSize", PAGE_SIZE + "");
        RetrofitManager.getServices(ArticleService.class).getAllArticleList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ArticleBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ArticleBean>>> response) {
                        if (response.isSuccess()) {
                            // Committed only on success, so a failed request leaves page pointing
                            // at the last good page.
                            HospitalArticleActivity.this.page = page;
                            // Page 1 replaces everything, including the placeholder row; later
                            // pages append.
                            if (page == 1) {
                                articleBeanList.clear();
                            }
                            PageBean<List<ArticleBean>> pageBean = response.getData();
                            // Null data ends paging: on page 1 the list gets a no-data row, and on
                            // later pages the existing footer becomes LOAD_FINISHED.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) {
                                    articleBeanList.add(HospitalArticleAdapter.createNoDataBean());
                                } else {
                                    HospitalArticleAdapter.changeLoadingBeanState(articleBeanList, LoadingType.LOAD_FINISHED);
                                }
                                hospitalArticleAdapter.notifyItemRangeChanged(0, articleBeanList.size());
                            } else {
                                List<ArticleBean> list = pageBean.getContent();
                                // The trailing loading row is always removed, because the branches
                                // below append a fresh footer row.
                                HospitalArticleAdapter.removeLoadingBean(articleBeanList);
                                if (list != null && !list.isEmpty()) {
                                    articleBeanList.addAll(list);
                                }
                                // Example: if page 1 comes back empty with no more data, the list
                                // is empty and gets the no-data row; if page 3 is the last, its
                                // articles are followed by a LOAD_FINISHED footer.
                                if (pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    if (page == 1 && articleBeanList.isEmpty()) {
                                        articleBeanList.add(HospitalArticleAdapter.createNoDataBean());
                                    } else {
                                        articleBeanList.add(HospitalArticleAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    hospitalArticleAdapter.notifyItemRangeChanged(0, articleBeanList.size());
                                } else {
                                    // More data remains, so load-more is enabled and a LOADING
                                    // footer is appended; reaching it triggers the request for
                                    // page + 1.
                                    rlv_content.setLoadMoreEnable(true);
                                    articleBeanList.add(HospitalArticleAdapter.createLoadingBean(LoadingType.LOADING));
                                    hospitalArticleAdapter.notifyItemRangeChanged(0, articleBeanList.size());
                                }
                            }
                        } else {
                            // A failure the server reports shows its message and marks the footer
                            // LOAD_FAILED, so its retry listener can request the page again.
                            ToastUtil.showToast(response.getMessage());
                            HospitalArticleAdapter.changeLoadingBeanState(articleBeanList, LoadingType.LOAD_FAILED);
                            hospitalArticleAdapter.notifyItemRangeChanged(0, articleBeanList.size());
                        }
                    }

                    // Network errors show a toast and mark the footer as failed so it can be retried.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        HospitalArticleAdapter.changeLoadingBeanState(articleBeanList, LoadingType.LOAD_FAILED);
                        hospitalArticleAdapter.notifyItemRangeChanged(0, articleBeanList.size());
                    }
                });
    }
}
