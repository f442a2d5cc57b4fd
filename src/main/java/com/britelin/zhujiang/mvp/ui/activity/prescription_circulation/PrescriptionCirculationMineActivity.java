/*
 * Shows a personal center screen for the JiuZhenCard passed in the launch intent, or for a stored
 * default card when none is passed. onCreate resolves the card first, then inflates the layout and
 * binds the views. Binding fills the header with the card's head picture, name and card number,
 * and registers the activity as the one click listener for every tappable entry. onClick routes
 * each entry by view ID: order entries open the drug order screen with the card and an integer
 * argument, two entries open the express order and receipt address screens, and the about entry
 * only shows a toast.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

public class PrescriptionCirculationMineActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_person_name;
    private TextView tv_jiuzhen_card_no;
    private TextView tv_order_view_all;
    private ImageView iv_order_view_all;
    private LinearLayout ll_wait_4_pay;
    private LinearLayout ll_wait_4_deliver;
    private LinearLayout ll_wait_4_take;
    private LinearLayout ll_wait_4_receipt;
    private LinearLayout ll_already_closed;
    private FrameLayout fl_express_order;
    private FrameLayout fl_receipt_address;
    private FrameLayout fl_about_us;

    /**
     * Set once in loadBundle and read in findViewByIds and onClick; it is passed along to every
     * drug order screen opened from here.
     */
    private JiuZhenCard jiuZhenCard;

    private FrameLayout fl_toolbar;

    /**
     * Stores the card as a Parcelable under the key loadBundle reads; passing null makes the
     * screen fall back to the stored default card.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard) {
        Intent intent = new Intent(context, PrescriptionCirculationMineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_JIUZHEN_CARD, jiuZhenCard);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static final String BUNDLE_KEY_JIUZHEN_CARD = "jiuzhen_card";

    /**
     * The intent's card takes priority; SPUtil.getDefaultJiuZhenCard is called only when the
     * bundle is missing or holds no card.
     */
    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            jiuZhenCard = bundle.getParcelable(BUNDLE_KEY_JIUZHEN_CARD);
        }
        if (null == jiuZhenCard) {
            jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before findViewByIds, which reads the card's name and number.
        loadBundle();
        setContentView(R.layout.activity_prescription_circulation_mine);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume, so this screen's status bar mode is restored after returning
        // from another screen that may set a different mode.
        ScreenUtil.setStatusBarDarkMode(this);
    }

    private void findViewByIds() {
        fl_toolbar = findViewById(R.id.fl_toolbar);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        tv_order_view_all = findViewById(R.id.tv_order_view_all);
        iv_order_view_all = findViewById(R.id.iv_order_view_all);
        ll_wait_4_pay = findViewById(R.id.ll_wait_4_pay);
        ll_wait_4_deliver = findViewById(R.id.ll_wait_4_deliver);
        ll_wait_4_take = findViewById(R.id.ll_wait_4_take);
        ll_wait_4_receipt = findViewById(R.id.ll_wait_4_receipt);
        ll_already_closed = findViewById(R.id.ll_already_closed);
        fl_express_order = findViewById(R.id.fl_express_order);
        fl_receipt_address = findViewById(R.id.fl_receipt_address);
        fl_about_us = findViewById(R.id.fl_about_us);

        // The toolbar background is made fully transparent, and the title and back arrow are
        // switched to white.
        fl_toolbar.setBackgroundColor(0x00000000);
        tv_toolbar_title.setText("我的");
        tv_toolbar_title.setTextColor(0xffffffff);
        iv_toolbar_back.setImageResource(R.mipmap.ic_arrow_white);

        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
        tv_jiuzhen_person_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());

        // Every entry shares this activity as its listener, and onClick tells them apart by view
        // ID.
        iv_toolbar_back.setOnClickListener(this);
        tv_order_view_all.setOnClickListener(this);
        iv_order_view_all.setOnClickListener(this);
        ll_wait_4_pay.setOnClickListener(this);
        ll_wait_4_deliver.setOnClickListener(this);
        ll_wait_4_take.setOnClickListener(this);
        ll_wait_4_receipt.setOnClickListener(this);
        ll_already_closed.setOnClickListener(this);
        fl_express_order.setOnClickListener(this);
        fl_receipt_address.setOnClickListener(this);
        fl_about_us.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            // The text and the arrow of the view-all entry fall through to the same launch with 0.
            case R.id.tv_order_view_all:
            case R.id.iv_order_view_all:
                PrescriptionCirculationDrugOrderActivity.launch(context, jiuZhenCard, 0);
                break;
            case R.id.ll_wait_4_pay:
                PrescriptionCirculationDrugOrderActivity.launch(context, jiuZhenCard, 1);
                break;
            case R.id.ll_wait_4_deliver:
                PrescriptionCirculationDrugOrderActivity.launch(context, jiuZhenCard, 1);
                break;
            case R.id.ll_wait_4_take:
                PrescriptionCirculationDrugOrderActivity.launch(context, jiuZhenCard, 2);
                break;
            case R.id.ll_wait_4_receipt:
                PrescriptionCirculationDrugOrderActivity.launch(context, jiuZhenCard, 3);
                break;
            case R.id.ll_already_closed:
                PrescriptionCirculationDrugOrderActivity.launch(context, jiuZhenCard, 4);
                break;
            // Opens the express order screen without the card, passing only 0.
            case R.id.fl_express_order:
                PrescriptionCirculationExpressOrderActivity.launch(context, 0);
                break;
            case R.id.fl_receipt_address:
                PrescriptionCirculationMyReceiptAddressActivity.launch(context);
                break;
            // The about entry opens nothing and only shows a "coming soon" toast.
            case R.id.fl_about_us:
                ToastUtil.showToast("敬请期待");
                break;
            default:
                break;
        }
    }
}
