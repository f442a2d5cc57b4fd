/*
 * Entry screen for copying medical records: it shows one patient card and sends the user to the
 * related screens with that card. onCreate binds the views and displays the default card from
 * SPUtil. The switch row opens ChangeJiuZhenPersonActivity, and onActivityResult displays the card
 * it returns. Every navigation click passes the card that is currently displayed.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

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
import com.britelin.zhujiang.mvp.ui.activity.hospitalization.HospitalizationRecordActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.outpatient_record.OutpatientRecordActivity;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;

public class CopyOfMedicalRecordsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult to recognise a result from the card-switch screen.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 6;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private ImageView iv_jiuzhen_card_head_pic, iv_copy_of_medical_records_record;
    private TextView tv_jiuzhen_card_name, tv_jiuzhen_card_default, tv_jiuzhen_card_no;
    private LinearLayout ll_jiuzhen_card_switch;
    private FrameLayout fl_copy_of_medical_records_menzhen, fl_copy_of_medical_records_zhuyuan;

    /**
     * Set only through loadJiuZhenCard, so it always matches the card the views display.
     */
    private JiuZhenCard jiuZhenCard;

    /**
     * Starts the screen with an empty extras bundle; the card comes from SPUtil rather than from
     * the intent.
     */
    public static void launch(Context from) {
        Intent intent = new Intent(from, CopyOfMedicalRecordsActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_of_medical_records);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(CopyOfMedicalRecordsActivity.this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));

        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        // The card views have to be found before loadJiuZhenCard runs below, because it writes
        // into them.
        findJiuZhenCardViewByIds();
        iv_copy_of_medical_records_record = findViewById(R.id.iv_copy_of_medical_records_record);
        fl_copy_of_medical_records_menzhen = findViewById(R.id.fl_copy_of_medical_records_menzhen);
        fl_copy_of_medical_records_zhuyuan = findViewById(R.id.fl_copy_of_medical_records_zhuyuan);

        tv_toolbar_title.setText("病历复印");
        // loadJiuZhenCard dereferences the card, so the stored default card must not be null here.
        loadJiuZhenCard(SPUtil.getDefaultJiuZhenCard());

        iv_toolbar_back.setOnClickListener(this);
        iv_copy_of_medical_records_record.setOnClickListener(this);
        fl_copy_of_medical_records_menzhen.setOnClickListener(this);
        fl_copy_of_medical_records_zhuyuan.setOnClickListener(this);
    }

    private void findJiuZhenCardViewByIds() {
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
    }

    /**
     * Called from onCreate with the default card and from onActivityResult with the chosen one; it
     * stores the card first and then refreshes every card view.
     */
    private void loadJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
        // Only the exact string "1" shows the default badge; any other value, null included, hides
        // it.
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        } else {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());
        // The switch listener is attached only once a card has been bound, so tapping it always
        // has a card to pass on.
        ll_jiuzhen_card_switch.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(CopyOfMedicalRecordsActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other non-OK results are ignored, and the current card stays on screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD && null != data) {
            final Bundle bundle = data.getExtras();
            if (null != bundle) {
                // The card is read from the "result" key. If the key is missing or holds another
                // type, the instanceof check fails and nothing changes.
                final Object object = bundle.getParcelable("result");
                if (object instanceof JiuZhenCard) {
                    loadJiuZhenCard((JiuZhenCard) object);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back: {
                finish();
            }
            break;
            case R.id.ll_jiuzhen_card_switch: {
                // Passes the current card and the request code so the chosen card comes back
                // through onActivityResult.
                ChangeJiuZhenPersonActivity.launch(context, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
            }
            break;
            case R.id.iv_copy_of_medical_records_record: {
                // Like the two cases below, this uses the card currently displayed, so after a
                // switch it opens for the newly chosen card.
                CopyOfMedicalRecordsRecordActivity.launch(context, jiuZhenCard);
            }
            break;
            case R.id.fl_copy_of_medical_records_menzhen: {
                OutpatientRecordActivity.launch(context, jiuZhenCard);
            }
            break;
            case R.id.fl_copy_of_medical_records_zhuyuan: {
                HospitalizationRecordActivity.launch(context, jiuZhenCard);
            }
            break;
        }
    }
}
