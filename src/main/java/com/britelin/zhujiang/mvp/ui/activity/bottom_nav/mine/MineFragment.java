/*
 * Shows the "mine" tab: the header is in one of three states (not logged in, logged in without a
 * card, logged in with a card), and the menu rows below it open other screens, some only after a
 * login or card check. initData drives every refresh. It first redraws from cached state, then
 * starts a user-info request and a card-list request; each main-thread callback updates userInfo
 * or jiuzhenCard and redraws again. A refresh runs when the view is created, when the fragment is
 * shown, on resume while it is shown, and on a REFRESH_MINE_FRAGMENT event. The EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.britelin.zhujiang.mvp.ui.activity.bottom_nav.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.UserInfo;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.AddJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.MyCollectionActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.MyJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.setting.SettingActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.network.service.UserService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.MyAppUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {

    private ImageView iv_head_pic;
    private LinearLayout ll_not_login;
    private LinearLayout ll_not_bind;
    private TextView tv_phone_not_bind;
    private RelativeLayout rl_already_bind;
    private TextView tv_user_name_already_bind;
    private TextView tv_phone_already_bind;
    private FrameLayout fl_my_patient;
    private FrameLayout fl_register_records;
    private FrameLayout fl_my_collection;
    private FrameLayout fl_common_problem;
    private FrameLayout fl_setting;
    /**
     * Stays null until a user-info request succeeds. While it is null, the not-bound header falls
     * back to the boy head picture and leaves the phone text untouched.
     */
    private UserInfo userInfo;
    /**
     * Read from SPUtil when the fragment is constructed, so the first refreshLayout can show the
     * card header before the network answers. A null value selects the not-bound header.
     */
    private JiuZhenCard jiuzhenCard = SPUtil.getDefaultJiuZhenCard();
    /**
     * Starts true and only onHiddenChanged changes it. If the fragment is never hidden and then
     * shown, onResume never refreshes, and refreshes come only from onViewCreated and events.
     */
    private boolean isHidden = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_bottom_nav_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始化屏幕
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(view.findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(view.findViewById(R.id.nested_scroll_view));

        //find views
        iv_head_pic = view.findViewById(R.id.iv_head_pic);
        ll_not_login = view.findViewById(R.id.ll_not_login);
        ll_not_bind = view.findViewById(R.id.ll_not_bind);
        tv_phone_not_bind = view.findViewById(R.id.tv_phone_not_bind);
        rl_already_bind = view.findViewById(R.id.rl_already_bind);
        tv_user_name_already_bind = view.findViewById(R.id.tv_user_name_already_bind);
        tv_phone_already_bind = view.findViewById(R.id.tv_phone_already_bind);
        fl_my_patient = view.findViewById(R.id.fl_my_patient);
        fl_register_records = view.findViewById(R.id.fl_register_records);
        fl_my_collection = view.findViewById(R.id.fl_my_collection);
        fl_common_problem = view.findViewById(R.id.fl_common_problem);
        fl_setting = view.findViewById(R.id.fl_setting);


        //set OnClickListener
        ll_not_login.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                LoginActivity.launch(activity, false);
            }
        });

        ll_not_bind.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Position 0 opens AddJiuZhenPersonActivity on its adult card tab, which is the
                // first page that activity builds.
                AddJiuZhenPersonActivity.launch(activity, 0);
            }
        });

        fl_my_patient.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The two true flags differ from the false, false that getUserInfo uses for its
                // own check. The screen opens only when isLogin returns true.
                if (MyAppUtil.isLogin(activity, true, true)) {
                    MyJiuZhenPersonActivity.launch(activity);
                }
            }
        });

        fl_register_records.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Appointment records need both a login and a bound card, which is a stricter
                // check than the other rows use.
                if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                    AppointmentRecordActivity.launch(activity, 0);
                }
            }
        });

        fl_my_collection.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                if (MyAppUtil.isLogin(activity, true, true)) {
                    MyCollectionActivity.launch(activity);
                }
            }
        });

        fl_common_problem.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Only a toast is shown and no screen is opened.
                ToastUtil.showToast("敬请期待");
            }
        });

        fl_setting.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Settings opens with no login check, so it is reachable while logged out.
                SettingActivity.launch(activity);
            }
        });

        //获取数据
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        //记录值
        isHidden = hidden;

        //当显示的时候
        if (!hidden) {
            //设置黑色状态栏
            ScreenUtil.setStatusBarDarkMode(getActivity());
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //当前可见时刷新数据
        if (!isHidden) {
            initData();
        }
    }

    /**
     * refreshLayout runs first so the header matches the stored token at once. The two requests
     * can finish in either order, and each calls refreshLayout, so one initData can redraw up to
     * three times.
     */
    private void initData() {
        //刷新界面
        refreshLayout();
        //getUser
        getUserInfo();
        //getMyJiuZhenCardList
        getJiuZhenCardList();
    }

    private void getUserInfo() {
        // Logged out, nothing is fetched. userInfo and jiuzhenCard are cleared so that a later
        // login does not show the previous account's values.
        if (!MyAppUtil.isLogin(getContext(), false, false)) {
            userInfo = null;
            jiuzhenCard = null;
            return;
        }

        //RxJava getUserInfo
        RetrofitManager.getServices(UserService.class)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<UserInfo>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfo> response) {
                        if (response.isSuccess()) {
                            // The response is persisted before the redraw. On a non-success
                            // response only a toast appears, and the previous userInfo is kept.
                            userInfo = response.getData();
                            //保存UserInfo至SP
                            SPUtil.saveUserInfo(userInfo);
                            //刷新界面
                            refreshLayout();
                        } else ToastUtil.showToast(response.getMessage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    private void getJiuZhenCardList() {
        // Unlike getUserInfo this returns without clearing anything; getUserInfo runs first in
        // initData and has already set jiuzhenCard to null for a logged-out user.
        if (!MyAppUtil.isLogin(getContext(), false, false)) {
            return;
        }

        //param
        HashMap<String, String> map = new HashMap<>();
        map.put("getDefault", "0");
        map.put("type", "0");

        //RxJava getMyJiuZhenCardList
        RetrofitManager.getServices(HomeService.class)
                .getJiuZhenCardList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<JiuZhenCard>>>() {
                    @Override
                    public void onNext(BaseResponse<List<JiuZhenCard>> response) {
                        if (response.isSuccess()) {
                            List<JiuZhenCard> list = response.getData();
                            // A null or empty list also clears the stored default card, so a newly
                            // constructed fragment starts in the not-bound state.
                            if (list == null || list.isEmpty()) {
                                jiuzhenCard = null;
                                SPUtil.clearDefaultJiuZhenCard();
                            } else {
                                // The chosen card is held only in this field and is not written
                                // back to SPUtil here. A non-success response does nothing at all,
                                // with no toast.
                                jiuzhenCard = JiuZhenCard.getDefaultJiuZhenCard(list);
                            }
                            //刷新界面
                            refreshLayout();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });

    }

    /**
     * The token is checked first, so userInfo and jiuzhenCard matter only when it is non-empty.
     * Example: token present, jiuzhenCard null and userInfo not yet loaded gives the not-bound
     * header with the boy picture.
     */
    private void refreshLayout() {
        //没有登录的
        if (TextUtils.isEmpty(SPUtil.getToken())) {
            ll_not_login.setVisibility(View.VISIBLE);
            ll_not_bind.setVisibility(View.GONE);
            rl_already_bind.setVisibility(View.GONE);
            //设置头像
            iv_head_pic.setImageResource(R.mipmap.ic_default_adult_boy);
        }
        //未绑卡的
        else if (jiuzhenCard == null) {
            ll_not_login.setVisibility(View.GONE);
            ll_not_bind.setVisibility(View.VISIBLE);
            rl_already_bind.setVisibility(View.GONE);

            //设置手机号和头像
            if (userInfo != null) {
                tv_phone_not_bind.setText(userInfo.getPhone());
                //设置头像
                int headPic = R.mipmap.ic_default_adult_boy;
                // Putting the constant first makes a null sex pick the boy picture; "2" is the
                // only value that selects the girl picture.
                if("2".equals(userInfo.getSex())){
                    headPic = R.mipmap.ic_default_adult_girl;
                }
                iv_head_pic.setImageResource(headPic);
            }else {
                //设置头像
                iv_head_pic.setImageResource(R.mipmap.ic_default_adult_boy);
            }
        }
        //有卡的
        else {
            ll_not_login.setVisibility(View.GONE);
            ll_not_bind.setVisibility(View.GONE);
            rl_already_bind.setVisibility(View.VISIBLE);

            // Once a card exists, the name and phone come from the card, not from userInfo.
            tv_user_name_already_bind.setText(jiuzhenCard.getName());
            tv_phone_already_bind.setText(jiuzhenCard.getPhone());

            //设置头像
            JiuZhenCardUtil.loadHeadPic(iv_head_pic, jiuzhenCard);
        }
    }

    //==============================================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        // The handler runs on the main thread because of ThreadMode.MAIN, so initData may touch
        // views. Comparing against the literal first keeps a null tag from throwing.
        if ("REFRESH_MINE_FRAGMENT".equals(eventBusValue.getTag())) {
            initData();
        }
    }
    //==============================================================================================

}
