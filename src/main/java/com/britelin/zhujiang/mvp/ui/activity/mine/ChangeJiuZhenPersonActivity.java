/*
 * Lets the user pick one of the bound cards and returns it to the caller. launch, from an Activity
 * or a Fragment, puts the caller's current card into the Intent; onCreate reads it, shows a list
 * holding one placeholder row, then requests the card list. On a successful response the list is
 * refilled in place and one row is marked, preferring the caller's card by id and falling back to
 * the default card. Tapping a row returns it with RESULT_OK and closes the page; tapping its QR
 * icon opens MyQRCodeActivity and leaves this page open. jiuZhenCardList is the same object the
 * adapter holds, so every change is made in place and followed by notifyDataSetChanged.
 */
package com.britelin.zhujiang.mvp.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.qr_code.MyQRCodeActivity;
import com.britelin.zhujiang.mvp.ui.adapter.ChangeJiuZhenPersonAdapter;
import com.britelin.zhujiang.mvp.ui.holder.ChangeZhenPersonHolder;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 切换就诊人：列出已绑定的就诊卡，当前卡带选中标记。
 * 点击一张卡后以 RESULT_OK 返回，Bundle 中 "result" 为所选的 JiuZhenCard（Parcelable）；
 * 这里不修改默认就诊卡，由调用方决定如何使用返回的卡。
 */
public class ChangeJiuZhenPersonActivity extends BaseActivity {

    /**
     * Key for the incoming card, shared by obtainIntent and loadBundle.
     */
    private static final String BUNDLE_KEY_JIUZHEN_CARD = "jiuzhen_card";
    /**
     * Key under which the chosen card is returned; callers read the result Bundle with this same
     * string.
     */
    private static final String RESULT_KEY = "result";

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private RecyclerView rlv_content;

    /** 调用方当前使用的就诊卡，可以为 null */
    private JiuZhenCard currentJiuZhenCard;

    private List<JiuZhenCard> jiuZhenCardList;
    private ChangeJiuZhenPersonAdapter changeJiuZhenPersonAdapter;

    /**
     * 从 Activity 打开，结果回到该 Activity 的 onActivityResult
     */
    public static void launch(Activity activity, JiuZhenCard jiuZhenCard, int requestCode) {
        activity.startActivityForResult(obtainIntent(activity, jiuZhenCard), requestCode);
    }

    /**
     * 从 Fragment 打开，结果回到该 Fragment 的 onActivityResult
     */
    public static void launch(Fragment fragment, JiuZhenCard jiuZhenCard, int requestCode) {
        fragment.startActivityForResult(obtainIntent(fragment.getActivity(), jiuZhenCard), requestCode);
    }

    /**
     * Both launch variants share this builder; a null card is stored as-is, and loadBundle then
     * leaves currentJiuZhenCard null.
     */
    private static Intent obtainIntent(Activity activity, JiuZhenCard jiuZhenCard) {
        Intent intent = new Intent(activity, ChangeJiuZhenPersonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_JIUZHEN_CARD, jiuZhenCard);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * No check or finish here: a missing card only changes which row is preselected after loading.
     */
    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentJiuZhenCard = bundle.getParcelable(BUNDLE_KEY_JIUZHEN_CARD);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_jiuzhen_person);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.rlv_content));
        // Order matters: the card is read before the request so onNext can compare ids, and the
        // views, list and adapter exist before any response arrives.
        loadBundle();
        findViewByIds();
        getJiuZhenCardList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        rlv_content = findViewById(R.id.rlv_content);

        tv_toolbar_title.setText("切换就诊人");
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        // 初始为无数据项，请求成功后替换
        jiuZhenCardList = new ArrayList<>();
        // The adapter keeps this exact list instance; assigning a new list to jiuZhenCardList
        // later would leave the adapter showing the old one.
        jiuZhenCardList.add(ChangeJiuZhenPersonAdapter.createNoDataBean());
        rlv_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        changeJiuZhenPersonAdapter = new ChangeJiuZhenPersonAdapter(this, jiuZhenCardList);
        changeJiuZhenPersonAdapter.setOnItemClickListener(new ChangeZhenPersonHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Moves the selected mark to the tapped row in the shared list before the result
                // is built.
                JiuZhenCard.setCurrentSelectPosition(jiuZhenCardList, position);
                changeJiuZhenPersonAdapter.notifyDataSetChanged();
                // 返回所选就诊卡
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The returned object is the list element at the tapped position, the same card
                // the server sent.
                bundle.putParcelable(RESULT_KEY, jiuZhenCardList.get(position));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onQRCodeClick(int position) {
                // Opens the QR page for the tapped card without setting a result, so this page
                // stays open underneath.
                MyQRCodeActivity.launch(context, jiuZhenCardList.get(position));
            }
        });
        rlv_content.setAdapter(changeJiuZhenPersonAdapter);
    }

    private void getJiuZhenCardList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("getDefault", "0");
        map.put("type", "0");

        RetrofitManager.getServices(HomeService.class)
                .getJiuZhenCardList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<JiuZhenCard>>>() {
                    @Override
                    public void onNext(BaseResponse<List<JiuZhenCard>> response) {
                        if (response.isSuccess()) {
                            List<JiuZhenCard> list = response.getData();
                            // Cleared only for a successful response; a failed one keeps whatever
                            // the list held, initially the placeholder row.
                            jiuZhenCardList.clear();
                            // A null or empty list goes back to a single placeholder row and skips
                            // the selection step.
                            if (list == null || list.isEmpty()) {
                                jiuZhenCardList.add(ChangeJiuZhenPersonAdapter.createNoDataBean());
                            } else {
                                jiuZhenCardList.addAll(list);
                                // 标记调用方当前使用的卡；找不到（或没传）时标记默认卡
                                int selectPosition = -1;
                                if (currentJiuZhenCard != null && !TextUtils.isEmpty(currentJiuZhenCard.getId())) {
                                    selectPosition = JiuZhenCard.getPositionByJiuZhenCardId(jiuZhenCardList, currentJiuZhenCard.getId());
                                }
                                if (selectPosition == -1) {
                                    selectPosition = JiuZhenCard.getCurrentDefaultPosition(jiuZhenCardList);
                                }
                                JiuZhenCard.setCurrentSelectPosition(jiuZhenCardList, selectPosition);
                            }
                            changeJiuZhenPersonAdapter.notifyDataSetChanged();
                        } else {
                            // Server-reported failure: the message is shown and the list stays as
                            // it was.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors only show the exception message; the list is
                        // not touched.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }
}
