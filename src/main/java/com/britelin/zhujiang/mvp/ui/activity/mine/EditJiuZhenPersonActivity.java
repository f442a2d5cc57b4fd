/*
 * Edits the phone and address of one card's patient. launch passes the card, and loadBundle closes
 * the page if the card is missing or has no id. onCreate fills read-only fields and editable phone
 * and address from the passed card, then getJiuZhenCardInfo queries the server and overwrites each
 * field that came back non-empty. Saving checks the phone, sends updateJiuZhenCardInfo with the
 * card's identifiers plus phone and address, and on success posts three refresh events and closes.
 * Both requests send the same four identifiers, id, cardNo, cardType and patientId, taken from the
 * passed card.
 */
package com.britelin.zhujiang.mvp.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JIuZhenCardInfoBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑就诊人（从“我的就诊人”列表点击进入）：先查询卡内就诊人信息，姓名、性别、证件号只读，
 * 手机号和联系地址可修改后保存。
 */
public class EditJiuZhenPersonActivity extends BaseActivity {

    /**
     * Shared by launch and loadBundle; both must use the same key.
     */
    private static final String BUNDLE_KEY_JIUZHEN_CARD = "jiuzhen_card";

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_card_no;
    private TextView tv_id_card_no;
    private EditText et_phone;
    private EditText et_address;
    private TextView tv_save;

    private JiuZhenCard jiuZhenCard;

    public static void launch(Context context, JiuZhenCard jiuZhenCard) {
        Intent intent = new Intent(context, EditJiuZhenPersonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_JIUZHEN_CARD, jiuZhenCard);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 没有可编辑的就诊卡时直接关闭页面
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jiuZhenCard = bundle.getParcelable(BUNDLE_KEY_JIUZHEN_CARD);
        }
        // A missing bundle or a missing card ends here with a toast and finish.
        if (jiuZhenCard == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        // 列表为空时点击的是“无数据”占位行，它没有 id，不可编辑
        if (TextUtils.isEmpty(jiuZhenCard.getId())) {
            // This case closes silently, without the toast used for a null card.
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves every view field null; because finish was called
        // inside onCreate, Android skips onResume and onPause, so onPause never reaches a null
        // et_phone.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_edit_jiuzhen_person);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
        getJiuZhenCardInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the page is left, passing et_phone as the view to use.
        KeyboardUtil.hideKeyboard(et_phone);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_name = findViewById(R.id.tv_name);
        tv_sex = findViewById(R.id.tv_sex);
        tv_card_no = findViewById(R.id.tv_card_no);
        tv_id_card_no = findViewById(R.id.tv_id_card_no);
        et_phone = findViewById(R.id.et_phone);
        et_address = findViewById(R.id.et_address);
        tv_save = findViewById(R.id.tv_save);

        tv_toolbar_title.setText("编辑就诊人");

        // 先用列表传入的卡信息填充，查询成功后再用卡内信息覆盖
        tv_name.setText(jiuZhenCard.getName());
        tv_sex.setText(getSexName(jiuZhenCard.getSex()));
        tv_card_no.setText(jiuZhenCard.getCardNo());
        tv_id_card_no.setText(jiuZhenCard.getIdNo());
        et_phone.setText(jiuZhenCard.getPhone());
        et_address.setText(jiuZhenCard.getAddress());

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
        tv_save.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Only the trimmed phone is validated; an invalid one shows a toast and sends
                // nothing.
                String phone = et_phone.getText().toString().trim();
                if (!PhoneCheckUtils.isPhoneLegal(phone)) {
                    ToastUtil.showToast("请输入正确的手机号");
                    return;
                }
                // The address is trimmed but not checked, so an empty address is sent as an empty
                // string.
                updateJiuZhenCardInfo(phone, et_address.getText().toString().trim());
            }
        });
    }

    /**
     * "2" 为女，其余为男（与其他页面一致）
     */
    private String getSexName(String sex) {
        // Calling equals on the literal means a null sex gives 男 instead of throwing; for example
        // "1", "" and null all map to 男.
        return "2".equals(sex) ? "女" : "男";
    }

    /**
     * 查询卡内就诊人信息
     */
    private void getJiuZhenCardInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Identifiers come from the card passed in by the list, not from any earlier response.
        map.put("id", jiuZhenCard.getId());
        map.put("cardNo", jiuZhenCard.getCardNo());
        map.put("cardType", jiuZhenCard.getCardType());
        map.put("patientId", jiuZhenCard.getPatientId());

        RetrofitManager.getServices(HomeService.class)
                .getJiuZhenCardInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<JIuZhenCardInfoBean>>() {
                    @Override
                    public void onNext(BaseResponse<JIuZhenCardInfoBean> response) {
                        if (response.isSuccess()) {
                            JIuZhenCardInfoBean bean = response.getData();
                            // The card number is not in the overwritten set, so tv_card_no always
                            // keeps the passed value.
                            if (bean != null) {
                                // 只覆盖卡内返回了值的字段
                                if (!TextUtils.isEmpty(bean.getName())) {
                                    tv_name.setText(bean.getName());
                                }
                                if (!TextUtils.isEmpty(bean.getSex())) {
                                    tv_sex.setText(getSexName(bean.getSex()));
                                }
                                if (!TextUtils.isEmpty(bean.getIdNo())) {
                                    tv_id_card_no.setText(bean.getIdNo());
                                }
                                if (!TextUtils.isEmpty(bean.getPhone())) {
                                    // If the user has already typed before the response arrives,
                                    // non-empty server values replace those edits.
                                    et_phone.setText(bean.getPhone());
                                }
                                if (!TextUtils.isEmpty(bean.getAddress())) {
                                    et_address.setText(bean.getAddress());
                                }
                            }
                        } else {
                            // On a failed query the fields keep the values filled from the passed
                            // card.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * 更新就诊人内容
     */
    private void updateJiuZhenCardInfo(String phone, String address) {
        HashMap<String, String> map = new HashMap<>();
        // Reuses the passed card's four identifiers, so the update targets the same record the
        // query read.
        map.put("id", jiuZhenCard.getId());
        map.put("cardNo", jiuZhenCard.getCardNo());
        map.put("cardType", jiuZhenCard.getCardType());
        map.put("patientId", jiuZhenCard.getPatientId());
        map.put("phone", phone);
        map.put("address", address);

        RetrofitManager.getServices(HomeService.class)
                .updateJiuZhenCardInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("保存成功");
                            // 健康档案、我的页面和就诊人列表显示就诊卡的手机号，通知它们刷新
                            EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                            // Each event carries a null value; only the key string tells them
                            // apart.
                            EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
                            EventBus.getDefault().post(new EventBusValue("REFRESH_MY_JIUZHEN_PERSON_ACTIVITY", null));
                            // The page closes only on success; on failure it stays open with the
                            // user's edits so saving can be retried.
                            finish();
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }
}
