/*
 * Shows the application notice page that opens a copy request. It takes a patient card, a record
 * Type and a diagnosis from the launching screen. onCreate finishes at once unless all three are
 * present. "Apply now" hands them on to step two.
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
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

/**
 * 病历复印申请第一步
 */
public class CopyOfMedicalRecordsStepOneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title, tv_apply_now;

    private String diagnosis;//诊断结果
    private Type type;
    private JiuZhenCard jiuZhenCard;


    /**
     * The card goes in as a Parcelable and the Type as a Serializable, under the keys that
     * loadBundle reads back.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, Type type, String diagnosis) {
        Intent intent = new Intent(context, CopyOfMedicalRecordsStepOneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("jiuzhen_card", jiuZhenCard);
        bundle.putSerializable("type", type);
        bundle.putString("diagnosis", diagnosis);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * All three values are required, and an empty diagnosis string counts as missing. If any is
     * absent, it shows a toast, finishes, and returns false so onCreate stops before
     * setContentView.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jiuZhenCard = bundle.getParcelable("jiuzhen_card");
            type = (Type) bundle.getSerializable("type");
            diagnosis = bundle.getString("diagnosis");
        }

        if (jiuZhenCard == null || type == null || TextUtils.isEmpty(diagnosis)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_copy_of_medical_records_step_one);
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
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_apply_now = findViewById(R.id.tv_apply_now);


        tv_toolbar_title.setText("申请须知");
        iv_toolbar_back.setOnClickListener(this);
        tv_apply_now.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_apply_now:
                // Passes the values received at launch on to step two, in the order that step
                // two's launch method takes them.
                CopyOfMedicalRecordsStepTwoActivity.launch(context, type, jiuZhenCard, 0, diagnosis);
                break;
        }
    }


    /**
     * Record kinds, each with a string code from getS: MEN_ZHEN is "1" and HOSPITALIZATION is "2".
     * The enum travels between screens as a Serializable extra.
     */
    public static enum Type {

        MEN_ZHEN("1"),//门诊病历复印

        HOSPITALIZATION("2");//住院病历复印

        String s;

        Type(String s) {
            this.s = s;
        }

        public String getS() {
            return s;
        }
    }

}
