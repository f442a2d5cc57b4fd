/*
 * Lists the queue entries for the selected patient card. onCreate starts from SPUtil's default
 * card and renders it. It then fills the list with a single placeholder "no data" item and
 * requests entries from QueueService. A successful, non-empty response replaces the placeholder.
 * Picking another patient through ChangeJiuZhenPersonActivity resets the list to the placeholder
 * and fetches again with the new card. Tapping an entry or its sign-in action attaches the current
 * card to that entry and opens QueueDetailActivity with it.
 */
package com.britelin.zhujiang.mvp.ui.activity.queue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.QueueListBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.adapter.QueueAdapter;
import com.britelin.zhujiang.mvp.ui.holder.QueueHolder;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.QueueService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 【当前类】排队叫号
 */
public class QueueActivity extends BaseActivity implements View.OnClickListener {
    /** 请求码，切换就诊卡 */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;

    /**
     * No extras are put in the bundle; the screen always starts from the stored default card.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, QueueActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** Toolbar 中间显示的标题文本 */
    private TextView tv_toolbar_title;
    /** Toolbar 最左边的返回图标 */
    private ImageView iv_toolbar_back;
    /** 内容项列表 */
    private RecyclerView rlv_content;
    /** 就诊人头像 */
    private ImageView iv_jiuzhen_card_head_pic;
    /** 就诊人姓名 */
    private TextView tv_jiuzhen_card_name;
    /** 就诊人ID */
    private TextView tv_jiuzhen_card_no;
    /** 标记：默认就诊人 */
    private TextView tv_jiuzhen_card_default;
    /** 切换就诊卡 */
    private LinearLayout ll_jiuzhen_card_switch;

    /** 当前选择就诊人的就诊卡 */
    private JiuZhenCard jiuZhenCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        rlv_content = findViewById(R.id.rlv_content);
        findJiuZhenCardViewByIds();

        tv_toolbar_title.setText("排队叫号");
        iv_toolbar_back.setOnClickListener(this);

        // 1、设置就诊卡
        jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        // The default card must be non-null, because loadJiuZhenCard calls its getters directly.
        loadJiuZhenCard(jiuZhenCard);

        // 2、内容项列表
        queueListBeanList = new ArrayList<>();
        // 初始为无数据项
        queueListBeanList.add(QueueAdapter.createNoDataBean());
        // 设置列表
        rlv_content.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        queueAdapter = new QueueAdapter(context, queueListBeanList);
        // Both callbacks do the same thing. They stamp the card selected at tap time onto the
        // entry at that position, then open the detail screen, which reads the patient's data from
        // that card. The position indexes queueListBeanList, the list the adapter was built from.
        queueAdapter.setOnItemClickListener(new QueueHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                QueueListBean queueListBean = queueListBeanList.get(position);
                // This changes the list entry itself, so the entry keeps the card reference after
                // the detail screen opens.
                queueListBean.setJiuZhenCard(jiuZhenCard);
                QueueDetailActivity.launch(context, queueListBean);
            }

            @Override
            public void onSignIn(int position) {
                QueueListBean queueListBean = queueListBeanList.get(position);
                queueListBean.setJiuZhenCard(jiuZhenCard);
                QueueDetailActivity.launch(context, queueListBean);
            }
        });
        rlv_content.setAdapter(queueAdapter);

        // 3、获取排队叫号数据
        getQueueList();
    }

    /**
     * Assigned in onCreate. The code keeps this single list instance, clearing and refilling it,
     * and then calls notifyDataSetChanged on the adapter built from it.
     */
    private List<QueueListBean> queueListBeanList;
    private QueueAdapter queueAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    // 就诊人章节，Begin
    // ---------------------------------------------------------------------------
    private void findJiuZhenCardViewByIds() {
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }

    // 加载就诊卡
    private void loadJiuZhenCard(JiuZhenCard jiuZhenCard) {
        // Sets the field as well as the views, so later fetches, item taps and the switch action
        // all use this card. Re-registering the click listener on each call only replaces the same
        // listener.
        this.jiuZhenCard = jiuZhenCard;
        // 赋值
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
        // 默认就诊人
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        } else {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());
        ll_jiuzhen_card_switch.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 6 that carries a JiuZhenCard under "result" replaces
        // the card and triggers a new fetch. Anything else keeps the current card and list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Parcelable parcelable = bundle.getParcelable("result");
                        if (parcelable instanceof JiuZhenCard) {
                            loadJiuZhenCard((JiuZhenCard) parcelable);
                            // 传入的就诊卡改变了，要重新获取排队叫号
                            queueListBeanList.clear();
                            queueListBeanList.add(QueueAdapter.createNoDataBean());
                            queueAdapter.notifyDataSetChanged();
                            getQueueList();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                this.finish();
                break;

            case R.id.ll_jiuzhen_card_switch:
                // Request code 6 routes the picker's answer to the branch in onActivityResult.
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                break;
        }
    }
    // 就诊人章节，End
    // ---------------------------------------------------------------------------

    /**
     * 获取排队叫号
     */
    private void getQueueList() {
        // Only the card number and card type come from the current card. The three other keys are
        // always sent with empty values.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cardNo", jiuZhenCard.getCardNo());
        paramsMap.put("cardType", jiuZhenCard.getCardType());
        paramsMap.put("deptCode", "");
        paramsMap.put("doctorCode", "");
        paramsMap.put("regSrial", "");

        // The request runs on the io scheduler and results arrive on the main thread, where the
        // adapter can be touched. The loading dialog appears on subscribe and is hidden in
        // doFinally, which runs after completion, an error or disposal.
        RetrofitManager.getServices(QueueService.class).getQueueList(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(QueueActivity.this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<QueueListBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<QueueListBean>> response) {
                        boolean success = response.isSuccess();
                        if (success) {
                            List<QueueListBean> data = response.getData();
                            // A successful response with a null or empty list changes nothing.
                            // After the first load or a switch, that leaves the single placeholder
                            // item on screen.
                            if (data != null && !data.isEmpty()) {
                                // 有数据
                                queueListBeanList.clear();
                                queueListBeanList.addAll(data);
                                queueAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // 失败（异常错误信息）
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 服务器错误
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

}
