/*
 * Shows one patient's visit card together with a QR code built from the card number, and lets the
 * user switch to another patient. The card comes from the launching Intent when one was passed,
 * and otherwise from SPUtil's stored default card. onCreate resolves the card before binding
 * views, because findViewByIds ends by rendering from the jiuZhenCard field. Switching goes
 * through ChangeJiuZhenPersonActivity for a result. A JiuZhenCard returned under "result" replaces
 * the field, and both the card layout and the QR image are then redrawn from it.
 */
package com.britelin.zhujiang.mvp.ui.activity.qr_code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.king.zxing.util.CodeUtils;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 【当前类】我的二维码（就诊卡信息）。
 */
public class MyQRCodeActivity extends BaseActivity implements View.OnClickListener {

    /** 请求码，切换就诊人 */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 11;
    /** Bundle 中就诊卡的 key */
    private static final String BUNDLE_KEY_JIUZHEN_CARD = "jiuzhen_card";

    /**
     * Packs the card as a Parcelable under BUNDLE_KEY_JIUZHEN_CARD. If the extra is absent or
     * null, loadBundle falls back to the default card.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard) {
        Intent intent = new Intent(context, MyQRCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_JIUZHEN_CARD, jiuZhenCard);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private FrameLayout fl_toolbar;
    /** Toolbar 中间显示的标题文本 */
    private TextView tv_toolbar_title;
    /** Toolbar 最左边的返回图标 */
    private ImageView iv_toolbar_back;
    /** 就诊卡 */
    private RelativeLayout rl_medical_card;
    /** 就诊人头像 */
    private ImageView iv_jiuzhen_card_head_pic;
    /** 就诊人姓名 */
    private TextView tv_jiuzhen_card_name;
    /** 就诊人ID号 */
    private TextView tv_jiuzhen_card_no;
    /** 标记：默认就诊人 */
    private TextView tv_jiuzhen_card_default;
    /** 切换就诊卡 */
    private LinearLayout ll_jiuzhen_card_switch;
    /** 就诊人ID号 */
    private TextView tv_jiuzhen_card_no_2;
    /** 二维码 */
    private ImageView iv_qr_code;

    /** 就诊卡信息 */
    private JiuZhenCard jiuZhenCard;

    /**
     * Picks the card to show: a card in the extras wins, otherwise SPUtil's default card is used.
     * Rendering later reads the card's getters without a null check, so one of these two sources
     * has to supply a card.
     */
    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jiuZhenCard = bundle.getParcelable(BUNDLE_KEY_JIUZHEN_CARD);
        }
        if (jiuZhenCard == null) {
            jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        // Removes the window's own background, so only the layout's backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        // Has to run before findViewByIds, which renders the card and the QR code from this field
        // as soon as the views are bound.
        loadBundle();
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarDarkMode(this);
    }

    private void findViewByIds() {
        fl_toolbar = findViewById(R.id.fl_toolbar);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        rl_medical_card = findViewById(R.id.rl_medical_card);
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
        tv_jiuzhen_card_no_2 = findViewById(R.id.tv_jiuzhen_card_no_2);
        iv_qr_code = findViewById(R.id.iv_qr_code);

        // Restyles the toolbar and card area for this screen: transparent backgrounds, a white
        // back arrow and white title text.
        rl_medical_card.setBackgroundColor(Color.TRANSPARENT);
        fl_toolbar.setBackgroundColor(Color.TRANSPARENT);
        iv_toolbar_back.setImageResource(R.mipmap.ic_arrow_white);
        tv_toolbar_title.setTextColor(Color.WHITE);
        tv_toolbar_title.setText("就诊卡信息");
        iv_toolbar_back.setOnClickListener(this);
        ll_jiuzhen_card_switch.setOnClickListener(this);

        // Both renderers read jiuZhenCard, so they run only after every view above is bound.
        refreshJiuZhenCardLayout();
        updateQRCode();
    }

    // 刷新就诊卡布局，头像、姓名等信息
    private void refreshJiuZhenCardLayout() {
        // 赋值
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        // Shows the bare card number; updateQRCode writes the same number again into
        // tv_jiuzhen_card_no_2 with a label prefix.
        tv_jiuzhen_card_no.setText(jiuZhenCard.getCardNo());
        // 默认就诊人
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            // The tag is visible only when getIsDefaultUser() equals the string "1". A null or any
            // other value uses GONE, which also frees the tag's layout space.
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        } else {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }
        // 头像
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
    }

    // 更新二维码图片
    private void updateQRCode() {
        String cardNo = jiuZhenCard.getCardNo();
        tv_jiuzhen_card_no_2.setText("就诊ID号：" + cardNo);

        // The QR content is the card number. Its size is 192dp converted to pixels for the device,
        // e.g. 576 px at density 3.0.
        Bitmap qrCodeBitmap = CodeUtils.createQRCode(cardNo, AutoSizeUtils.dp2px(context, 192), null);
        iv_qr_code.setImageBitmap(qrCodeBitmap);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the switch row share this listener; clicks from any other view id are
        // ignored.
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                this.finish();
                break;

            case R.id.ll_jiuzhen_card_switch:
                // Opens the patient picker with the current card and request code 11; the chosen
                // card comes back through onActivityResult.
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The card changes only when every check passes: RESULT_OK, request code 11, non-null data
        // and extras, and a JiuZhenCard under "result". A cancelled or mismatched result leaves
        // the card and views as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Parcelable parcelable = bundle.getParcelable("result");
                        if (parcelable instanceof JiuZhenCard) {
                            // Both redraws follow the swap, so the name, number, default tag and
                            // QR code all describe the new card.
                            jiuZhenCard = (JiuZhenCard) parcelable;
                            refreshJiuZhenCardLayout();
                            updateQRCode();
                        }
                    }
                }
            }
        }
    }
}
