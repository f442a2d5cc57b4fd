/*
 * Shows a "查询" screen that offers to query again or to create a card online. launch() packs an
 * adult pass bean, a child pass bean and a position into the intent, and loadBundle() reads them
 * back under the same keys. Back and "query again" just finish this screen. "Create online"
 * forwards the same three values to CreateJiuZhenCardOnlineStepOneActivity without finishing this
 * screen.
 */
package com.britelin.zhujiang.mvp.ui.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardOnlineAdultPassBean;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardOnlineChildPassBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.ScreenUtil;

/**
 * description: 查询无结果
 */
public class QueryNoResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private TextView tv_query_again;
    private TextView tv_create_online;

    /**
     * Both beans are passed on unchanged to step one, and either may be null.
     */
    private CreateJiuZhenCardOnlineAdultPassBean adultPassBean;
    private CreateJiuZhenCardOnlineChildPassBean childPassBean;

    /**
     * Read with getInt, so it is 0 when the extra is missing.
     */
    private int position;

    /**
     * The keys "adult", "child" and "position" must match the ones loadBundle reads.
     */
    public static void launch(Context context, CreateJiuZhenCardOnlineAdultPassBean adultPassBean, CreateJiuZhenCardOnlineChildPassBean childPassBean, int position) {
        Intent intent = new Intent(context, QueryNoResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("adult", adultPassBean);
        bundle.putParcelable("child", childPassBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * With no extras the fields keep their defaults: null beans and position 0. The method returns
     * true in both cases.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            adultPassBean = bundle.getParcelable("adult");
            childPassBean = bundle.getParcelable("child");
            position = bundle.getInt("position");
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) return;

        setContentView(R.layout.activity_query_no_result);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.ll_content));

        // Views are looked up only after setContentView, because findViewById needs the inflated
        // layout.
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user returns from step one.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_query_again = findViewById(R.id.tv_query_again);
        tv_create_online = findViewById(R.id.tv_create_online);

        tv_toolbar_title.setText("查询");

        iv_toolbar_back.setOnClickListener(this);
        tv_query_again.setOnClickListener(this);
        tv_create_online.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_query_again:// 再次查询
                // Finishing returns to the screen that opened this one, where the query can be
                // repeated.
                finish();
                break;
            case R.id.tv_create_online:// 立即创建
                CreateJiuZhenCardOnlineStepOneActivity.launch(context, adultPassBean, childPassBean, position);
                break;
        }
    }
}
