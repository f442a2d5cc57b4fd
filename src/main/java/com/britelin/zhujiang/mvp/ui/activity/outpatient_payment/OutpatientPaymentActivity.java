/*
 * Hosts the outpatient payment screen: a header showing the current visit card, and a ViewPager
 * with two tabs, one fragment listing unpaid records and one listing paid records. The card starts
 * as the saved default, and the fragments read it through getJiuZhenCard whenever they request
 * data. Tapping the card row opens the card chooser; when it returns a card, the header is redrawn
 * and every fragment reloads from page one. The tab to open is passed in by launch and clamped to
 * the tab range before the pager switches to it.
 */
package com.britelin.zhujiang.mvp.ui.activity.outpatient_payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

/**
 * 门诊缴费
 */
public class OutpatientPaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used to start the card chooser and to recognise its answer in onActivityResult.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 11;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_no;
    private TextView tv_jiuzhen_card_default;
    private LinearLayout ll_jiuzhen_card_switch;
    private XTabLayout tab_layout;
    private ViewPager view_pager;
    private List<TitleFragment> fragmentList;//碎片列表
    private int currentTabPosition;//当前tab位置
    /**
     * Read once when the activity object is built; after that it is replaced only by a card
     * returned from the chooser.
     */
    private JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();//当前就诊卡信息
    private int rootHeight;

    /**
     * Starts this screen on the given tab index: 0 is the unpaid tab and 1 the paid tab, following
     * the order the fragments are added in onCreate.
     */
    public static void launch(Context context, int position){
        Intent starter = new Intent(context, OutpatientPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    /**
     * 加载bundle参数
     */
    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // A missing "position" key yields 0, and with no extras at all the field keeps 0, so
            // the unpaid tab is the default.
            currentTabPosition = bundle.getInt("position");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outpatient_payment);
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        // loadBundle must run before setAdapter so the requested tab is known, and findViewByIds
        // must too, because it assigns the pager and tab views that setAdapter uses.
        loadBundle();
        findViewByIds();

        fragmentList = new ArrayList<>();
        fragmentList.add(new TitleFragment("待缴费", OutpatientPaymentFragment.newInstance(OutpatientPaymentFragment.Type.WAIT_4_PAY)));
        fragmentList.add(new TitleFragment("已缴费", OutpatientPaymentFragment.newInstance(OutpatientPaymentFragment.Type.ALREADY_PAYED)));
        setAdapter();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void setAdapter() {
        view_pager.setAdapter(new TitleFragmentAdapter(getSupportFragmentManager(), fragmentList));
        // With the limit equal to the page count, the pager keeps both tab fragments in place, so
        // switching tabs keeps their loaded lists and refreshAllFragments reaches both.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        tab_layout.setupWithViewPager(view_pager);

        if(!fragmentList.isEmpty()){
            // Clamps the index into range: launching with 5 and two tabs gives 1, and launching
            // with -1 gives 0.
            if(currentTabPosition < 0){
                currentTabPosition = 0;
            }else if(currentTabPosition > fragmentList.size() - 1){
                currentTabPosition = fragmentList.size() - 1;
            }
            //延后切换到指定tab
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

        tv_toolbar_title.setText("门诊缴费");
        iv_toolbar_back.setOnClickListener(this);
        ll_jiuzhen_card_switch.setOnClickListener(this);

        refreshJiuZhenCardLayout();
    }

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the card chooser is handled; any other result keeps the
        // current card.
        if(resultCode == RESULT_OK && requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD){
            if(data != null){
                Bundle extras = data.getExtras();
                if(extras != null){
                    // The chooser hands back the picked card under "result"; anything that is not
                    // a JiuZhenCard is ignored.
                    Object parcelable = extras.getParcelable("result");
                    if(parcelable instanceof JiuZhenCard){
                        jiuZhenCard = (JiuZhenCard) parcelable;
                        refreshJiuZhenCardLayout();
                        // A tab that has never loaded skips this, because refresh fetches only
                        // after that fragment's lazy first load.
                        refreshAllFragments();
                    }
                }
            }
        }
    }

    /**
     * 刷新所有碎片
     */
    private void refreshAllFragments() {
        for(int i = 0, l = fragmentList.size(); i < l; i++){
            Fragment fragment = fragmentList.get(i).getFragment();
            if(fragment instanceof OutpatientPaymentFragment){
                ((OutpatientPaymentFragment)fragment).refresh(true);
            }
        }
    }

    /**
     * 刷新就诊卡布局
     */
    private void refreshJiuZhenCardLayout() {
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText(jiuZhenCard.getCardNo());
        // The default badge shows only when the flag is exactly the string "1"; null or any other
        // value hides it.
        if("1".equals(jiuZhenCard.getIsDefaultUser())){
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        }else{
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.ll_jiuzhen_card_switch://就诊卡切换
                // Passes the current card to the chooser; its answer comes back through
                // onActivityResult with this request code.
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                break;
        }
    }
}
