/*
 * Shows a two-page pager for one JiuZhenCard, with a header that displays the card and, when no
 * type was supplied, lets the user switch to another card. launch packs the card, tab index, type
 * and visit_id into extras, and loadBundle reads them back, falling back to SPUtil's default card
 * when none arrives. onCreate must call loadBundle before findViewByIds, because the header reads
 * type and jiuZhenCard. Picking a new card goes through ChangeJiuZhenPersonActivity with a request
 * code. onActivityResult then swaps the card, redraws the header and asks both pages to refresh.
 */
package com.britelin.zhujiang.mvp.ui.activity.inspect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class InspectCheckActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent with the card picker; onActivityResult only accepts results that carry
     * this same value.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 11;
    private int rootHeight;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back, iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name, tv_jiuzhen_card_no, tv_jiuzhen_card_default;
    private LinearLayout ll_jiuzhen_card_switch;
    private XTabLayout tab_layout;
    private ViewPager view_pager;
    /**
     * Page to open first; it comes from the position extra and is clamped into range in
     * setAdapter.
     */
    private int currentTabPosition;
    private List<TitleFragment> fragmentList;
    private String type;
    private String visitId;

    private JiuZhenCard jiuZhenCard;

    /**
     * Starts the screen with extras under the keys that loadBundle reads back; position selects
     * the first page shown, and a non-empty type hides the card switch row.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, String type, String visit_id, int position) {
        Intent intent = new Intent(context, InspectCheckActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", jiuZhenCard);
        bundle.putInt("position", position);
        bundle.putString("type", type);
        bundle.putString("visit_id", visit_id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Reads the extras into fields, and a missing position extra yields 0, the first page. When no
     * card arrives, the stored default card is used instead, since refreshJiuZhenCardLayout reads
     * from jiuZhenCard directly.
     */
    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            currentTabPosition = bundle.getInt("position");
            jiuZhenCard = bundle.getParcelable("data");
            type = bundle.getString("type");
            visitId = bundle.getString("visit_id");
        }
        if (null == jiuZhenCard) {
            jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_check);
        getWindow().setBackgroundDrawable(null);
        //设置Activity全屏模式，使状态栏覆盖在Activity上方
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        //如果使用了Toolbar，则要让Toolbar布局支持Padding的设置，以使状态栏占位空间用Toolbar所替代
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        loadBundle();

        findViewByIds();

        // The order of this list fixes what the position extra means: 0 opens the first page and 1
        // the second.
        fragmentList = new ArrayList<>();
        fragmentList.add(new TitleFragment("检查", new InspectCheckCheckFragment()));
        fragmentList.add(new TitleFragment("检验", new InspectCheckInspectFragment()));
        setAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void setAdapter() {
        //顶部功能性选项
        TitleFragmentAdapter adapter = new TitleFragmentAdapter(getSupportFragmentManager(), fragmentList);
        view_pager.setAdapter(adapter);
        // The offscreen limit equals the page count, so neither page's view is torn down when the
        // user swipes to the other one.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        tab_layout.setupWithViewPager(view_pager);
        // Clamps the requested index into the list: with two pages, 5 becomes 1 and -3 becomes 0.
        if (!fragmentList.isEmpty()) {
            if (currentTabPosition < 0) {
                currentTabPosition = 0;
            } else if (currentTabPosition > (fragmentList.size() - 1)) {
                currentTabPosition = fragmentList.size() - 1;
            }
            // Page selection is posted, so it runs after the current message finishes, once the
            // adapter and tabs set up above are in place.
            view_pager.post(() -> view_pager.setCurrentItem(currentTabPosition));
        }
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);
        tv_toolbar_title.setText("检查检验");
        // TextUtils.isEmpty treats null and the empty string alike, so the switch row is shown
        // only when no type extra was given.
        if (TextUtils.isEmpty(type)) {
            ll_jiuzhen_card_switch.setVisibility(View.VISIBLE);
        } else {
            ll_jiuzhen_card_switch.setVisibility(View.GONE);
        }
        iv_toolbar_back.setOnClickListener(this);
        ll_jiuzhen_card_switch.setOnClickListener(this);
        // Fills the header from jiuZhenCard, which loadBundle must already have set.
        refreshJiuZhenCardLayout();
    }

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    public String getType() {
        return type;
    }

    public String getVisitId() {
        return visitId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The card changes only with a result of OK, this request code, a non-null intent, extras
        // present and a JiuZhenCard under the result key. If any of these is missing, the current
        // card stays as it is.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD && null != data) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                Object object = bundle.getParcelable("result");
                if (object instanceof JiuZhenCard) {
                    jiuZhenCard = (JiuZhenCard) object;
                    // The header is redrawn before the pages reload, so both show the new card.
                    refreshJiuZhenCardLayout();
                    refreshAllFragments();
                }
            }
        }
    }

    /**
     * 刷新子页面
     */
    private void refreshAllFragments() {
        // Calls refresh(true) on each known page type; any other fragment in the list is skipped.
        int l = fragmentList.size();
        for (int i = 0; i < l; i++) {
            TitleFragment titleFragment = fragmentList.get(i);
            Fragment fragment = titleFragment.getFragment();
            if (fragment instanceof InspectCheckCheckFragment) {
                ((InspectCheckCheckFragment) fragment).refresh(true);
            } else if (fragment instanceof InspectCheckInspectFragment) {
                ((InspectCheckInspectFragment) fragment).refresh(true);
            }
        }
    }

    private void refreshJiuZhenCardLayout() {
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText(jiuZhenCard.getCardNo());
        // The default badge appears only when the flag is exactly the string 1. Calling equals on
        // the literal keeps a null flag from throwing.
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        } else {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.ll_jiuzhen_card_switch:
                // Launched for a result with REQ_CODE_CHANGE_JIUZHEN_CARD, so the chosen card
                // comes back through onActivityResult.
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                break;
            default:
                break;
        }
    }
}
