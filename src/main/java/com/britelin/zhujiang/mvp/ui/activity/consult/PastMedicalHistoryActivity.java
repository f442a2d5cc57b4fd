/*
 * Shows a chip picker for past medical history items and is started for a result with a title, a
 * single-select flag and a list of PastMedicalHistoryBean. Each bean becomes one chip in a
 * FlowLayout, in list order. Tapping a chip flips the bean's select flag and restyles the chip; in
 * single-select mode every chip and bean is cleared first. Confirm returns the same list with its
 * updated flags under "data" and RESULT_OK, while back finishes without setting a result.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PastMedicalHistoryBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.util.ArrayList;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class PastMedicalHistoryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private FlowLayout flow_layout;
    private TextView tv_confirm;

    private String title;
    private boolean isSingleSelect;
    private ArrayList<PastMedicalHistoryBean> list;

    /**
     * The extra keys "title", "is_single" and "list" must match those read in initBundle; the
     * caller gets the outcome in onActivityResult with this requestCode.
     */
    public static void launch(Activity context, int requestCode, String title, boolean isSingleSelect, ArrayList<PastMedicalHistoryBean> list) {
        Intent intent = new Intent(context, PastMedicalHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("is_single", isSingleSelect);
        bundle.putParcelableArrayList("list", list);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Without extras the fields stay null or false, so no chips are drawn and confirm returns a
     * null "data" list.
     */
    private void initBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            title = bundle.getString("title");
            isSingleSelect = bundle.getBoolean("is_single");
            list = bundle.getParcelableArrayList("list");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_medical_history);
        //去掉默认背景
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.nested_scroll_view));
        // Must run before findViewByIds, which reads title and list to set the toolbar and build
        // the chips.
        initBundle();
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
        flow_layout = findViewById(R.id.flow_layout);
        tv_confirm = findViewById(R.id.tv_confirm);

        tv_toolbar_title.setText(title);
        iv_toolbar_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        initFlowLayout();
    }

    private void initFlowLayout() {
        flow_layout.setMargins(AutoSizeUtils.dp2px(this, 12), AutoSizeUtils.dp2px(this, 12));
        flow_layout.removeAllViews();

        if (null != list && !list.isEmpty()) {
            // In single-select mode only the first preselected bean is highlighted: if beans 0 and
            // 2 arrive selected, only chip 0 turns green, though bean 2 keeps its flag.
            boolean hasSelected = false;
            for (int i = 0, l = list.size(); i < l; i++) {
                PastMedicalHistoryBean bean = list.get(i);
                TextView tv = new TextView(this);
                tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, AutoSizeUtils.dp2px(context, 29)));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14));
                tv.setTextColor(0xff3f4551);
                tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
                tv.setPadding(AutoSizeUtils.dp2px(context, 14), 0, AutoSizeUtils.dp2px(context, 14), 0);
                tv.setText(bean.getName());
                if (isSingleSelect) {
                    if (bean.isSelect() && !hasSelected) {
                        hasSelected = true;
                        tv.setBackgroundResource(R.drawable.bg_gradient_1ba953_00c551_5dp);
                        tv.setTextColor(Color.WHITE);
                    }
                } else {
                    if (bean.isSelect()) {
                        tv.setBackgroundResource(R.drawable.bg_gradient_1ba953_00c551_5dp);
                        tv.setTextColor(Color.WHITE);
                    }
                }
                // A selected chip is deselected; otherwise, in single-select mode, all chips are
                // reset before this one is selected, so tapping the selected chip leaves none
                // selected.
                tv.setOnClickListener(view -> {
                    if (bean.isSelect()) {
                        bean.setSelect(false);
                        tv.setTextColor(0xff3f4551);
                        tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
                    } else {
                        if (isSingleSelect) {
                            resetAllFlowLayoutChildViews();
                        }
                        bean.setSelect(true);
                        tv.setBackgroundResource(R.drawable.bg_gradient_1ba953_00c551_5dp);
                        tv.setTextColor(Color.WHITE);
                    }
                });
                flow_layout.addView(tv);
            }
        }
    }

    /**
     * Assumes chip i matches list.get(i), which holds because initFlowLayout clears the layout and
     * adds one chip per bean in order.
     */
    private void resetAllFlowLayoutChildViews() {
        for (int i = 0, l = flow_layout.getChildCount(); i < l; i++) {
            TextView tv = (TextView) flow_layout.getChildAt(i);
            tv.setTextColor(0xff3f4551);
            tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
            list.get(i).setSelect(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_confirm:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Returns the list passed in, with select flags changed by the taps, for the
                // caller to read its choices.
                bundle.putParcelableArrayList("data", list);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
