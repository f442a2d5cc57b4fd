/*
 * Static about screen: it sets the toolbar title and a version line taken from the build
 * configuration, and its back button closes it.
 */
package com.britelin.zhujiang.mvp.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.BuildConfig;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.ScreenUtil;

/**
 * 关于我们：显示应用名称与版本号
 */
public class AboutUsActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private TextView tv_version;

    /**
     * Takes no extras; everything shown comes from resources and BuildConfig.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        // Here the margin goes on ll_content, the layout's main content container.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.ll_content));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_version = findViewById(R.id.tv_version);

        tv_toolbar_title.setText("关于我们");
        // 版本号取自构建配置，与清单中的 versionName 一致
        tv_version.setText("版本号：V" + BuildConfig.VERSION_NAME);

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
    }
}
