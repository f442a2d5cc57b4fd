/*
 * Shows a fixed page with a titled toolbar and a back button that closes it; launch attaches no
 * extras, so nothing here reads the Intent. onCreate inflates the layout and then adjusts the
 * toolbar and the no-report hint with ScreenUtil, and onResume reapplies the light status-bar mode
 * each time the page comes back.
 */
package com.britelin.zhujiang.mvp.ui.activity.inspect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.ScreenUtil;

/**
 * 查看报告（检查报告详情页右上角“查看报告”进入）。
 * 入口不传任何报告数据，所以这里只显示标题栏和“暂无报告文件”的提示。
 */
public class InspectCheckViewReportActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    /**
     * Starts the page from any Context with a bare Intent; there is no data to pass.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, InspectCheckViewReportActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_check_view_report);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        // These lookups need the layout inflated by setContentView, so they must stay below it;
        // the toolbar gets padding and the hint view gets a margin.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.tv_no_report));

        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText("查看报告");
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called in onResume rather than once in onCreate so the mode is set again whenever the
        // page returns to the foreground.
        ScreenUtil.setStatusBarLightMode(this);
    }
}
