/*
 * Screen titled 支付完成 that holds a visit card and copy id and lets the user move on from it.
 * onCreate checks both extras and closes the screen if either is missing. One click handler either
 * opens MainActivity or opens CopyOfMedicalRecordsDetailActivity with the same card and id,
 * finishing this screen in the second case.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

public class CopyOfMedicalRecordsPaySuccessActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private TextView tv_back_to_home;
    private TextView tv_view_detail;

    /**
     * Read in loadBundle and forwarded unchanged to the detail screen.
     */
    private JiuZhenCard jiuZhenCard;
    private String id;


    /**
     * 入口
     *
     * @param context      context
     * @param jiuZhenCard  就诊卡
     * @param id 复印id
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, String id) {
        // Uses the same extra keys as CopyOfMedicalRecordsDetailActivity.launch, since the card
        // and id are passed on there.
        Intent intent = new Intent(context, CopyOfMedicalRecordsPaySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("jiuzhen_card", jiuZhenCard);
        bundle.putString("id", id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 加载Bundle
     *
     * @return 是否成功
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jiuZhenCard = bundle.getParcelable("jiuzhen_card");
            id = bundle.getString("id");
        }

        // Null or zero-length ids fail alike; the false return makes onCreate stop, because
        // finish() only schedules closing.
        if (jiuZhenCard == null || TextUtils.isEmpty(id)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here keeps a finishing screen from inflating its layout.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_copy_of_medical_records_pay_success);
        getWindow().setBackgroundDrawable(null);

        // Only the toolbar gets padding under the full-screen status bar; this layout has no
        // scroll view to offset.
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Light status bar mode is applied on every resume, unlike the detail screen, which sets
        // dark mode.
        ScreenUtil.setStatusBarLightMode(this);
    }

    /**
     * 初始化View
     */
    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_back_to_home = findViewById(R.id.tv_back_to_home);
        tv_view_detail = findViewById(R.id.tv_view_detail);

        tv_toolbar_title.setText("支付完成");

        // This activity is the single listener for all three views, and onClick dispatches on the
        // view id.
        iv_toolbar_back.setOnClickListener(this);
        tv_back_to_home.setOnClickListener(this);
        tv_view_detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                break;
            case R.id.tv_back_to_home:
                // The main screen is started without finishing this one.
                MainActivity.launch(CopyOfMedicalRecordsPaySuccessActivity.this);
                break;
            case R.id.tv_view_detail:
                CopyOfMedicalRecordsDetailActivity.launch(context,
                        jiuZhenCard,
                        id);
                // Finishing after opening the detail screen means going back from it skips this
                // screen.
                finish();
                break;
        }
    }
}
