/*
 * Drives the home tab. On view creation it starts four independent requests, for service blocks,
 * banners, hospital notices and the unread-message count. It also starts one self-reposting
 * handler loop that advances banner and notice together every AppConfig.BANNER_PERIOD. Banners and
 * notices are kept in final lists refilled in place, which BannerAdapter and the notice click read
 * directly. The unread dot is refreshed on the first load, when the tab is shown, on resume while
 * visible, and on the REFRESH_HOME_UNREAD_POINT EventBus tag. EventBus registration spans onCreate
 * to onDestroy, while the loop spans onViewCreated to onDestroyView.
 */
package com.britelin.zhujiang.mvp.ui.activity.bottom_nav.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.app.AppConfig;
import com.britelin.zhujiang.app.MyCustomHandler;
import com.britelin.zhujiang.mvp.bean.BannerBean;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.H5Bean;
import com.britelin.zhujiang.mvp.bean.HomeServiceBean;
import com.britelin.zhujiang.mvp.bean.HospitalNoticeBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.h5.H5Activity;
import com.britelin.zhujiang.mvp.ui.activity.message.MessageActivity;
import com.britelin.zhujiang.mvp.ui.handler.ABViewHandler;
import com.britelin.zhujiang.mvp.view.HomeView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.network.service.MessageService;
import com.britelin.zhujiang.utils.MyAppUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页（底部导航第一个 tab）：轮播图、医院公告、首页服务（由 ABViewHandler 按服务编码渲染并跳转），
 * 以及右上角消息入口的未读红点。
 * 未读红点在 tab 显示时刷新，也在收到 REFRESH_HOME_UNREAD_POINT（登录、注册、消息已读、退出登录）时刷新。
 */
public class HomeFragment extends BaseFragment implements HomeView {

    private FrameLayout fl_message;
    private View v_unread_point;
    private LinearLayout ll_content;
    private FrameLayout fl_banner;
    private ViewPager view_pager_banner;
    private LinearLayout ll_notice;
    private TextView tv_notice;

    /**
     * Renders the home service blocks into ll_content and handles their taps; a new one is created
     * for each view.
     */
    private ABViewHandler abViewHandler;

    /**
     * BannerAdapter reads this list on every page request, so it is cleared and refilled rather
     * than reassigned.
     */
    private final List<BannerBean> bannerBeanList = new ArrayList<>();
    private final List<HospitalNoticeBean> noticeBeanList = new ArrayList<>();
    /** 当前显示的公告位置 */
    private int currentNoticePosition;

    /** 轮播图和公告按 AppConfig.BANNER_PERIOD 间隔轮换 */
    private final MyCustomHandler handler = new MyCustomHandler();
    /**
     * Each run schedules itself again, so one post keeps the rotation going until removeCallbacks
     * in onDestroyView. onViewCreated posts it afresh for each new view, which keeps a single loop
     * per view.
     */
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            showNextBannerAndNotice();
            handler.postDelayed(this, AppConfig.BANNER_PERIOD);
        }
    };

    /**
     * 与其他 tab 一样初始为 true，onHiddenChanged 报告显示后 onResume 才刷新
     */
    private boolean isHidden = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration lasts for the fragment's whole life rather than the view's, so an event can
        // arrive before onViewCreated; getUnreadMessageNum returns early in that case.
        super.onCreate(savedInstanceState);
        //订阅消息
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消订阅
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the rotation so the runnable no longer touches views of the destroyed layout.
        handler.removeCallbacks(loopRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_nav_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始化屏幕
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(view.findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(view.findViewById(R.id.nested_scroll_view));

        //find views
        fl_message = view.findViewById(R.id.fl_message);
        v_unread_point = view.findViewById(R.id.v_unread_point);
        ll_content = view.findViewById(R.id.ll_content);
        fl_banner = view.findViewById(R.id.fl_banner);
        view_pager_banner = view.findViewById(R.id.view_pager_banner);
        ll_notice = view.findViewById(R.id.ll_notice);
        tv_notice = view.findViewById(R.id.tv_notice);

        // 服务块加在 ll_content 中轮播图和公告之后
        abViewHandler = new ABViewHandler(ll_content, activity);

        // The adapter is set while the list is still empty, so pages appear only after the banner
        // request calls notifyDataSetChanged.
        view_pager_banner.setAdapter(new BannerAdapter());

        //消息中心
        fl_message.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The message list opens only when the login check passes.
                if (MyAppUtil.isLogin(activity, true, true)) {
                    MessageActivity.launch(activity);
                }
            }
        });

        //公告详情
        ll_notice.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // This bound check means nothing opens when no notices are loaded.
                if (currentNoticePosition < noticeBeanList.size()) {
                    toNoticeDetail(noticeBeanList.get(currentNoticePosition));
                }
            }
        });

        // The first rotation happens one period after the view is created, not immediately.
        handler.postDelayed(loopRunnable, AppConfig.BANNER_PERIOD);

        //获取数据
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Records visibility for onResume, which skips the refresh while the tab is hidden.
        isHidden = hidden;
        if (!hidden) {
            ScreenUtil.setStatusBarLightMode(getActivity());
            // Each time the tab is shown, the status bar is set to light mode and the unread dot
            // is reloaded.
            getUnreadMessageNum();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //当前可见时刷新未读红点
        if (!isHidden) {
            getUnreadMessageNum();
        }
    }

    /**
     * The four requests run independently. Only the service request shows the loading dialog, and
     * each one handles its own failure.
     */
    private void initData() {
        getHomeService();
        getBannerList();
        getHospitalNoticeList();
        getUnreadMessageNum();
    }

    //region HomeView
    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }
    //endregion

    /**
     * 首页服务，交给 ABViewHandler 渲染
     */
    private void getHomeService() {
        RetrofitManager.getServices(AppService.class)
                .getHomeService()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .doFinally(this::hideLoading)
                .subscribe(new CustomObserver<BaseResponse<List<HomeServiceBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<HomeServiceBean>> response) {
                        if (response.isSuccess()) {
                            // The service list is passed to ABViewHandler as returned, with no
                            // null check here.
                            abViewHandler.addHomeServiceLayout(response.getData());
                        } else {
                            // A failed response only shows the server message and leaves
                            // ll_content as it is.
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
     * 轮播图，没有图片时隐藏轮播区域
     */
    private void getBannerList() {
        RetrofitManager.getServices(HomeService.class)
                .getImgBanner()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<BannerBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<BannerBean>> response) {
                        if (response.isSuccess()) {
                            List<BannerBean> list = response.getData();
                            // The list is cleared before the null check, so a success with null
                            // data empties the banner and hides its area.
                            bannerBeanList.clear();
                            if (list != null) {
                                bannerBeanList.addAll(list);
                            }
                            // Because getItemPosition returns POSITION_NONE, this rebuilds every
                            // page from the new list.
                            view_pager_banner.getAdapter().notifyDataSetChanged();
                            fl_banner.setVisibility(bannerBeanList.isEmpty() ? View.GONE : View.VISIBLE);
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
     * 医院公告，没有公告时隐藏公告栏
     */
    private void getHospitalNoticeList() {
        RetrofitManager.getServices(AppService.class)
                .getHospitalNoticeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<HospitalNoticeBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<HospitalNoticeBean>> response) {
                        if (response.isSuccess()) {
                            List<HospitalNoticeBean> list = response.getData();
                            noticeBeanList.clear();
                            if (list != null) {
                                noticeBeanList.addAll(list);
                            }
                            // The position is reset so that the rotation and the click handler
                            // never index past the new list, and the first title shows at once.
                            currentNoticePosition = 0;
                            if (noticeBeanList.isEmpty()) {
                                ll_notice.setVisibility(View.GONE);
                            } else {
                                // Shown again after an earlier empty result hid it.
                                ll_notice.setVisibility(View.VISIBLE);
                                tv_notice.setText(noticeBeanList.get(0).getTitle());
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
     * 未读消息数量（字符串），大于 0 时显示红点；未登录不请求并隐藏红点
     */
    private void getUnreadMessageNum() {
        // The view is null until onViewCreated, and an EventBus or visibility call can arrive
        // before then.
        if (v_unread_point == null) {
            return;
        }
        // When logged out, no request is sent, and the dot is hidden so it does not linger after
        // sign-out.
        if (!MyAppUtil.isLogin(getContext(), false, false)) {
            v_unread_point.setVisibility(View.GONE);
            return;
        }
        RetrofitManager.getServices(MessageService.class)
                .getUnreadMessageNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            // The count arrives as a string. For example, "3" parses to 3 and
                            // shows the dot, while "0" hides it. A non-success response leaves the
                            // dot as it is.
                            int unreadNum = StringUtil.toInt(response.getData());
                            v_unread_point.setVisibility(unreadNum > 0 ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 红点刷新失败不提示，保持原状态
                    }
                });
    }

    /**
     * 轮播图翻到下一张，公告换到下一条
     */
    private void showNextBannerAndNotice() {
        int bannerCount = bannerBeanList.size();
        // For example, with 3 banners on page 2, (2 + 1) % 3 = 0 wraps smoothly back to the first
        // page. With 0 or 1 banner, nothing moves.
        if (bannerCount > 1) {
            view_pager_banner.setCurrentItem((view_pager_banner.getCurrentItem() + 1) % bannerCount, true);
        }
        int noticeCount = noticeBeanList.size();
        if (noticeCount > 1) {
            // Notices wrap the same way: with 4 titles, position 3 goes to 0, and a single notice
            // stays put.
            currentNoticePosition = (currentNoticePosition + 1) % noticeCount;
            tv_notice.setText(noticeBeanList.get(currentNoticePosition).getTitle());
        }
    }

    private void toNoticeDetail(HospitalNoticeBean noticeBean) {
        // Notices without content do not open a page.
        if (TextUtils.isEmpty(noticeBean.getContent())) {
            return;
        }
        H5Bean h5Bean = new H5Bean();
        h5Bean.setCustomTitle("医院公告");
        h5Bean.setType(H5Bean.Type.HTML);
        // Notice content is wrapped in html and body tags and shown as inline HTML under a fixed
        // title rather than the page's own title.
        h5Bean.setHtml("<html><body>" + noticeBean.getContent() + "</body></html>");
        h5Bean.setTitleFollowWebPage(false);
        H5Activity.launch(activity, h5Bean);
    }

    private void toBannerDetail(BannerBean bannerBean) {
        // A banner without a link does nothing when tapped. With a link, the URL opens and the
        // screen title follows the web page.
        if (TextUtils.isEmpty(bannerBean.getUrl())) {
            return;
        }
        H5Bean h5Bean = new H5Bean();
        h5Bean.setType(H5Bean.Type.URL);
        h5Bean.setUrl(bannerBean.getUrl());
        h5Bean.setTitleFollowWebPage(true);
        H5Activity.launch(activity, h5Bean);
    }

    /**
     * 轮播图：每张图一个 ImageView
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows the banner list directly, so it is zero before the first
            // response.
            return bannerBeanList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is the match.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BannerBean bannerBean = bannerBeanList.get(position);
            // Each page gets a new ImageView, loaded through GlideUtil with a default color
            // argument, and a tap opens the banner's link.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtil.loadImageWithDefaultColor(container.getContext(), bannerBean.getImgUrl(), imageView, -2171170);
            imageView.setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    toBannerDetail(bannerBean);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Returned as the object that ViewPager later hands to isViewFromObject and
            // destroyItem.
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 数据整体替换后重建所有页
            return POSITION_NONE;
        }
    }

    //==============================================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        // The Subscribe annotation delivers this on the main thread, and every other tag is
        // ignored here.
        if ("REFRESH_HOME_UNREAD_POINT".equals(eventBusValue.getTag())) {
            getUnreadMessageNum();
        }
    }
    //==============================================================================================
}
