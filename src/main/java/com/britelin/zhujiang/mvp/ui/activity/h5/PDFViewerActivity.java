/*
 * Screen that receives a Uri through its Intent extras and shows a toolbar whose back arrow closes
 * it. launch stores the Uri under the "uri" key, and loadBundle reads it back under the same key.
 * When no Uri arrives, the screen shows a toast and finishes before any layout is set. Otherwise
 * onCreate inflates the layout, pads the toolbar for the immersive status bar and wires the back
 * arrow.
 */
package com.britelin.zhujiang.mvp.ui.activity.h5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

public class PDFViewerActivity extends BaseActivity {

    private Uri uri;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    public static void launch(Context context, Uri uri) {
        Intent intent = new Intent(context, PDFViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", uri);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false after finishing when no Uri arrived, so onCreate can stop at once.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uri = bundle.getParcelable("uri");
        }
        if (uri == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) {
            return;
        }

        setContentView(R.layout.activity_pdf_viewer);
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));//工具栏view
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The arrow only closes the screen; unlike the web screen, there is no page
                // history to step back through first.
                finish();
            }
        });
    }
}
