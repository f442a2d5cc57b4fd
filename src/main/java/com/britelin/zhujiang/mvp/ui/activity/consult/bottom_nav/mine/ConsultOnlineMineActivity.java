/*
 * Shows the profile of the stored default visit card as a standalone screen, with a transparent
 * toolbar drawn over an immersive full-screen status bar. Other screens open it through launch.
 * onCreate inflates the layout and sets up the status bar, then findViewByIds binds and fills the
 * views from SPUtil's default card. onResume sets the dark status-bar mode again each time the
 * screen comes to the front. Clicks on the back arrow, collection row and about-us row all go to
 * the one onClick.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.mine.ConsultOnlineMyCollectionActivity;
import com.britelin.zhujiang.mvp.ui.activity.setting.AboutUsActivity;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;

public class ConsultOnlineMineActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout fl_toolbar;
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    private ImageView iv_head_pic;
    private TextView tv_name;
    private TextView tv_phone;
    private FrameLayout fl_collection;
    private FrameLayout fl_about_us;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ConsultOnlineMineActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_online_mine);
        // Clears the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        // The status-bar offset goes to the toolbar only; the view is looked up directly because
        // the fields are bound later, in findViewByIds.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        // Must run after setContentView, because every lookup inside it searches the inflated
        // layout.
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume rather than onCreate so the status-bar mode is set again whenever the
        // activity returns to the foreground.
        ScreenUtil.setStatusBarDarkMode(this);
    }

    /**
     * Binds every view, styles the toolbar, fills in the card data and registers click listeners,
     * in that order.
     */
    private void findViewByIds() {
        fl_toolbar = findViewById(R.id.fl_toolbar);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_head_pic = findViewById(R.id.iv_head_pic);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        fl_collection = findViewById(R.id.fl_collection);
        fl_about_us = findViewById(R.id.fl_about_us);

        // Transparent toolbar with a white arrow and white title lets the header background behind
        // it show through.
        fl_toolbar.setBackgroundColor(Color.TRANSPARENT);
        iv_toolbar_back.setImageResource(R.mipmap.ic_arrow_white);
        tv_toolbar_title.setText("我的");
        tv_toolbar_title.setTextColor(Color.WHITE);

        // The card is used without a null check, so a default card must already be stored before
        // this screen opens.
        JiuZhenCard defaultJiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        JiuZhenCardUtil.loadHeadPic(iv_head_pic, defaultJiuZhenCard);
        tv_name.setText(defaultJiuZhenCard.getName());
        tv_phone.setText(defaultJiuZhenCard.getPhone());

        // All three views share this activity as their listener, and onClick tells them apart by
        // view id.
        iv_toolbar_back.setOnClickListener(this);
        fl_collection.setOnClickListener(this);
        fl_about_us.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.fl_collection:
                // context is the field inherited from BaseActivity.
                ConsultOnlineMyCollectionActivity.launch(context);
                break;
            case R.id.fl_about_us:
                AboutUsActivity.launch(context);
                break;
        }
    }
}
