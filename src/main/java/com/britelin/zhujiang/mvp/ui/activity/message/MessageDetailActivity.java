/*
 * Shows one SystemMessage handed in as a Parcelable: launch packs it under BUNDLE_KEY_DATA,
 * loadBundle reads it back, and onCreate stops before inflating anything if it is missing.
 * findViewByIds then looks up the views and writes the message title, creation time and content
 * into them. Nothing is fetched or saved here; the page only displays what the caller passed.
 */
package com.britelin.zhujiang.mvp.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.SystemMessage;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

/**
 * 系统消息详情：标题、时间和内容（已读状态由列表页在打开前提交）
 */
public class MessageDetailActivity extends BaseActivity {

    /**
     * Shared by launch and loadBundle; both must use the same key or the message is not found.
     */
    private static final String BUNDLE_KEY_DATA = "data";

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_content;

    private SystemMessage systemMessage;

    /**
     * The message goes into the extras as a Parcelable, so SystemMessage must stay Parcelable for
     * this to work.
     */
    public static void launch(Context context, SystemMessage systemMessage) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_DATA, systemMessage);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false after showing a toast and finishing when there are no extras or no message
     * under the key; the caller must return at once in that case.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            systemMessage = bundle.getParcelable(BUNDLE_KEY_DATA);
        }
        // Checked outside the bundle branch so a missing bundle and a missing entry both end here.
        if (systemMessage == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means no view is looked up, so findViewByIds can rely on
        // systemMessage being non-null.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_message_detail);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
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
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        tv_content = findViewById(R.id.tv_content);

        tv_toolbar_title.setText("消息详情");
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        // Values are written as given, with no formatting of the time string.
        tv_title.setText(systemMessage.getTitle());
        tv_time.setText(systemMessage.getCreateTime());
        tv_content.setText(systemMessage.getContent());
    }
}
