/*
 * Shows the health-records tab: a header in one of three states (not logged in, logged in with no
 * card, card selected) plus tiles that open record screens for the selected JiuZhenCard. Each load
 * runs through initData, which redraws the header from cached state and then fetches the user
 * profile and the card list; each successful reply redraws the header again. Loads happen when the
 * view is created, when the tab is shown, on resume while visible, and on a
 * REFRESH_HEALTHY_RECORDS_FRAGMENT EventBus event. The selected card lives in jiuZhenCard: it is
 * seeded from SPUtil, checked against every fetched list, and replaced by the card chosen on the
 * switch screen.
 */
package com.britelin.zhujiang.mvp.ui.activity.bottom_nav.healthy_records;

import android.app.Activity;
import android.content.Intent;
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
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.UserInfo;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.card.AddJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.inspect.InspectCheckActivity;
import com.britelin.zhujiang.mvp.ui.activity.login.LoginActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.outpatient_record.OutpatientRecordActivity;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HealthyRecordsFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_head_pic;
    private LinearLayout ll_not_login;
    private LinearLayout ll_not_bind;
    private TextView tv_phone_not_bind;
    private RelativeLayout rl_already_bind;
    private TextView tv_user_name_already_bind;
    private TextView tv_phone_already_bind;
    private TextView tv_default_already_bind;
    private ImageView iv_jiuzhen_card_switch;
    private FrameLayout fl_report_records;
    private FrameLayout fl_outpatient_records;
    private FrameLayout fl_hospitalization_records;
    private FrameLayout fl_physical_examination_records;
    private FrameLayout fl_prescription_records;
    private FrameLayout fl_question_online_records;

    /**
     * Null means no card is selected, which makes refreshLayout show the not-bound state. It is
     * read once when the fragment is constructed, so later changes come only from the card-list
     * reply or onActivityResult.
     */
    private JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();//当前选中的就诊卡
    /**
     * Set only by a successful getUserInfo reply. It stays null until then, and the not-bound
     * header falls back to the default avatar and leaves the phone text unset.
     */
    private UserInfo userInfo;
    /**
     * Starts true, so onResume does not reload until onHiddenChanged has reported the tab visible.
     * The first load comes from onViewCreated instead.
     */
    private boolean isHidden = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just the view's, and paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_nav_healthy_records, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(view);

        iv_head_pic = view.findViewById(R.id.iv_head_pic);

        ll_not_login = view.findViewById(R.id.ll_not_login);
        ll_not_bind = view.findViewById(R.id.ll_not_bind);
        tv_phone_not_bind = view.findViewById(R.id.tv_phone_not_bind);
        rl_already_bind = view.findViewById(R.id.rl_already_bind);
        tv_user_name_already_bind = view.findViewById(R.id.tv_user_name_already_bind);
        tv_phone_already_bind = view.findViewById(R.id.tv_phone_already_bind);
        tv_default_already_bind = view.findViewById(R.id.tv_default_already_bind);
        iv_jiuzhen_card_switch = view.findViewById(R.id.iv_jiuzhen_card_switch);

        fl_report_records = view.findViewById(R.id.fl_report_records);
        fl_outpatient_records = view.findViewById(R.id.fl_outpatient_records);
        fl_hospitalization_records = view.findViewById(R.id.fl_hospitalization_records);
        fl_physical_examination_records = view.findViewById(R.id.fl_physical_examination_records);
        fl_prescription_records = view.findViewById(R.id.fl_prescription_records);
        fl_question_online_records = view.findViewById(R.id.fl_question_online_records);

        // The switch icon, the two header states and the six tiles all share onClick below. The
        // card header itself is not clickable; only its switch icon is.
        iv_jiuzhen_card_switch.setOnClickListener(this);
        ll_not_bind.setOnClickListener(this);
        fl_report_records.setOnClickListener(this);
        fl_outpatient_records.setOnClickListener(this);
        fl_hospitalization_records.setOnClickListener(this);
        fl_physical_examination_records.setOnClickListener(this);
        fl_prescription_records.setOnClickListener(this);
        fl_question_online_records.setOnClickListener(this);

        ll_not_login.setOnClickListener(this);

        // Runs only after every view field is bound, because refreshLayout dereferences them
        // directly.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!hidden) {
            // Reapplies the light status bar each time this tab is shown, then reloads, since
            // login or card state may have changed elsewhere.
            ScreenUtil.setStatusBarLightMode(activity);
            //初始化数据
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            //初始化数据
            initData();
        }
    }

    private void initData() {
        // Draws from the cached token and card first, so the header is right before any reply
        // arrives. The two requests then run concurrently. Each success sets its own field and
        // redraws from both fields, so the final header does not depend on which reply lands
        // first.
        refreshLayout();
        getUserInfo();
        getJiuZhenCardList();
    }

    private void getUserInfo() {
        //1.判断是否已经登录
        if (!MyAppUtil.isLogin(getContext(), false, false))
            return;
        // Runs on an IO thread and delivers on the main thread, so onNext and onError can update
        // views and show toasts directly.
        Observable<BaseResponse<UserInfo>> observable = RetrofitManager.getServices(UserService.class).getUserInfo();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<UserInfo>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfo> userInfoBaseResponse) {
                        // A failed reply keeps the previous userInfo and only shows the server
                        // message. A success also caches the profile through SPUtil.
                        if (userInfoBaseResponse.isSuccess()) {
                            //1.保存数据，并刷新界面
                            userInfo = userInfoBaseResponse.getData();
                            SPUtil.saveUserInfo(userInfo);
                            refreshLayout();
                        } else {
                            ToastUtil.showToast(userInfoBaseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    private void getJiuZhenCardList() {
        //1.判断是否已经登录
        if (!MyAppUtil.isLogin(getContext(), false, false))
            return;
        HashMap<String, String> map = new HashMap<>();
        map.put("getDefault", "0");
        map.put("type", "0");
        Observable<BaseResponse<List<JiuZhenCard>>> observable = RetrofitManager.getServices(HomeService.class).getJiuZhenCardList(map);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<JiuZhenCard>>>() {
                    @Override
                    public void onNext(BaseResponse<List<JiuZhenCard>> listBaseResponse) {
                        // A non-success reply is ignored entirely: no toast is shown and the
                        // current card and header are left as they were.
                        if (listBaseResponse.isSuccess()) {
                            //1.保存数据，并刷新界面
                            List<JiuZhenCard> jiuZhenCardList = listBaseResponse.getData();

                            // An empty or null list clears both the field and the cached default,
                            // so refreshLayout falls to the not-bound state.
                            if (jiuZhenCardList == null || jiuZhenCardList.isEmpty()) {//没有就诊卡的情况
                                jiuZhenCard = null;
                                SPUtil.clearDefaultJiuZhenCard();
                            } else {//有就诊卡
                                //保存默认卡
                                JiuZhenCard.saveDefaultJiuZhenCardToSP(jiuZhenCardList);
                                //确定选中卡
                                if (jiuZhenCard == null) {//如果原先就没有选中卡
                                    jiuZhenCard = JiuZhenCard.getDefaultJiuZhenCard(jiuZhenCardList);
                                } else {//如果原先有选中卡
                                    // Keeps the user's choice across refreshes. If the selected id
                                    // is found at, say, position 2, the fresh object from the list
                                    // replaces the old one, so its name and phone update. If the
                                    // search returns -1, the card is gone and the list's default
                                    // is used instead.
                                    int selectedJiuZhenCardPositionInList = JiuZhenCard.getPositionByJiuZhenCardId(jiuZhenCardList, jiuZhenCard.getId());
                                    if (selectedJiuZhenCardPositionInList == -1) {//本地选中的就诊卡数据在返回的就诊卡列表中找不到匹配数据
                                        jiuZhenCard = JiuZhenCard.getDefaultJiuZhenCard(jiuZhenCardList);
                                    } else {//本地选中的就诊卡数据在返回的就诊卡列表中找到了匹配数据
                                        jiuZhenCard = jiuZhenCardList.get(selectedJiuZhenCardPositionInList);
                                    }
                                }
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
     * 根据登录和绑卡状态，更新头像等信息
     */
    private void refreshLayout() {
        // An empty token wins over everything else. The card state is reached only with a token
        // and a non-null jiuZhenCard; a token without a card gives the not-bound state.
        if (TextUtils.isEmpty(SPUtil.getToken())) {//如果没有登录，则显示未登录界面
            ll_not_login.setVisibility(View.VISIBLE);
            ll_not_bind.setVisibility(View.GONE);
            rl_already_bind.setVisibility(View.GONE);
            iv_head_pic.setImageResource(R.mipmap.ic_default_adult_boy);
        } else if (jiuZhenCard == null) {//如果没有绑卡，则显示未绑卡界面
            ll_not_login.setVisibility(View.GONE);
            ll_not_bind.setVisibility(View.VISIBLE);
            rl_already_bind.setVisibility(View.GONE);
            if (userInfo != null) {
                tv_phone_not_bind.setText(userInfo.getPhone());
                int res = R.mipmap.ic_default_adult_boy;
                // Only a sex value of "2" picks the girl avatar. Any other value, including null,
                // keeps the boy avatar, because the literal is the receiver of equals.
                if ("2".equals(userInfo.getSex())) {
                    res = R.mipmap.ic_default_adult_girl;
                }
                iv_head_pic.setImageResource(res);
            } else {
                iv_head_pic.setImageResource(R.mipmap.ic_default_adult_boy);
            }
        } else {//如果已经绑定就诊卡，显示已绑卡界面，并刷新数据
            ll_not_login.setVisibility(View.GONE);
            ll_not_bind.setVisibility(View.GONE);
            rl_already_bind.setVisibility(View.VISIBLE);

            tv_user_name_already_bind.setText(jiuZhenCard.getName());
            tv_phone_already_bind.setText(jiuZhenCard.getPhone());
            // The default badge shows only for exactly "1"; null or any other value hides it.
            if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
                tv_default_already_bind.setVisibility(View.VISIBLE);
            } else {
                tv_default_already_bind.setVisibility(View.GONE);
            }

            // In the card state the avatar comes from the card itself, not from userInfo.
            JiuZhenCardUtil.loadHeadPic(iv_head_pic, jiuZhenCard);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_not_login://未登录
                LoginActivity.launch(activity,false);
                break;
            case R.id.ll_not_bind://已登录但未绑卡
                AddJiuZhenPersonActivity.launch(activity, 0);
                break;
            case R.id.iv_jiuzhen_card_switch://切换就诊卡
                // Launched from the fragment with the current card, which may be null, so the
                // result returns to this fragment's onActivityResult under
                // REQ_CODE_CHANGE_JIUZHEN_CARD.
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                break;
            case R.id.fl_report_records:
                // The record screens open only when the login-and-card check passes; otherwise
                // nothing is launched from here. The same rule guards the outpatient and
                // hospitalization tiles.
                if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                    InspectCheckActivity.launch(activity, jiuZhenCard,null,null, 0);
                }
                break;
            case R.id.fl_outpatient_records:
                if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                    OutpatientRecordActivity.launch(activity, jiuZhenCard);
                }
                break;
            case R.id.fl_hospitalization_records:
                if (MyAppUtil.isLoginAndBindCard(activity, true, true)) {
                    HospitalizationRecordActivity.launch(activity, jiuZhenCard);
                }
                break;
            case R.id.fl_physical_examination_records:
                // The physical-examination, prescription and online-question tiles open nothing
                // and only show a toast.
                ToastUtil.showToast("敬请期待");
                break;
            case R.id.fl_prescription_records:
                ToastUtil.showToast("敬请期待");
                break;
            case R.id.fl_question_online_records:
                ToastUtil.showToast("敬请期待");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        // Only this tag triggers a reload; every other EventBusValue is ignored. ThreadMode.MAIN
        // lets initData touch views.
        if ("REFRESH_HEALTHY_RECORDS_FRAGMENT".equals(eventBusValue.getTag())) {//刷新就诊记录首页
            initData();
        }
    }

    /**
     * Must match the code passed at launch in onClick, or the switch result is dropped.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes, and a missing extra or non-JiuZhenCard "result"
        // all leave the selection unchanged. The chosen card is not written to SPUtil here. It
        // persists only in this field and survives the next list refresh only while its id is
        // still in the returned list.
        if (resultCode == Activity.RESULT_OK) {//返回码OK
            if (requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD) {//就诊卡切换返回码
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Object object = bundle.getParcelable("result");
                        if (object instanceof JiuZhenCard) {//切换后的就诊卡
                            jiuZhenCard = (JiuZhenCard) object;
                            //更新頭像等信息
                            refreshLayout();
                        }
                    }
                }
            }
        }
    }
}
