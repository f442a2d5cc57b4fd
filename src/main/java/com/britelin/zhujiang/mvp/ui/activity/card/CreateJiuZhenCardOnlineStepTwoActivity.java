/*
 * Second step of creating a visit card online: it takes the personal details from the first step,
 * for an adult or a child, and adds a region picked in a three-level city dialog plus a typed
 * detailed address. The two launch helpers pack the bean and a "1" or "2" type string into the
 * intent, and loadBundle decodes them before any view is built. The confirm button runs check and
 * then confirm, which sends one request to addJiuZhenPerson. The chosen region is kept as a view
 * tag on tv_city, which both check and confirm read. On a successful response the screen opens the
 * person list, posts two refresh events and finishes.
 */
package com.britelin.zhujiang.mvp.ui.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardAdultBean;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardChildBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.ProvinceBean;
import com.britelin.zhujiang.mvp.function.dialog.product.SelectCityDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.MyJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.widget.ClearEditText;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnClickListener so that one onClick handles the back icon, the region field and the
 * confirm button.
 */
public class CreateJiuZhenCardOnlineStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;

    private TextView tv_city;
    private ClearEditText et_address;
    private TextView tv_confirm;

    /**
     * Built once in onCreate, after the views exist; its item listener writes the chosen region
     * into tv_city.
     */
    private SelectCityDialog selectCityDialog;

    // 1 成人  2 儿童
    private int type;

    /**
     * Stores the bean under "data" and the type as the string "1" under "type"; loadBundle reads
     * exactly these keys, so changing one side alone breaks the other.
     */
    public static void launchFromAdult(Context context, CreateJiuZhenCardAdultBean createJiuZhenCardAdultBean) {
        Intent intent = new Intent(context, CreateJiuZhenCardOnlineStepTwoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", createJiuZhenCardAdultBean);
        bundle.putString("type", "1");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same keys as launchFromAdult, with "2" as the type so that loadBundle reads the parcel as a
     * child bean.
     */
    public static void launchFromChild(Context context, CreateJiuZhenCardChildBean createJiuZhenCardChildBean) {
        Intent intent = new Intent(context, CreateJiuZhenCardOnlineStepTwoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", createJiuZhenCardChildBean);
        bundle.putString("type", "2");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Only the bean that matches type is set and the other stays null; each branch of confirm
     * reads only its own bean.
     */
    private CreateJiuZhenCardAdultBean adultBean;
    private CreateJiuZhenCardChildBean childBean;

    /**
     * Returns false only after a toast and finish() when the type extra is neither "1" nor "2".
     * With no extras at all, type stays 0 and the method still returns true.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String type = bundle.getString("type");
            if ("1".equals(type)) {
                this.type = 1;
                adultBean = bundle.getParcelable("data");
            } else if ("2".equals(type)) {
                this.type = 2;
                childBean = bundle.getParcelable("data");
            } else {
                ToastUtil.showToast("参数为空");
                finish();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewByIds because the placeholder texts depend on type; returning
        // early skips setContentView, so no views are touched while finishing.
        if (!loadBundle()) {
            return;
        }

        setContentView(R.layout.activity_create_jiuzhen_card_online_step_two);
        // Setting null drops the window's default background, so only the layout's own background
        // is drawn.
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        findViewByIds();

        selectCityDialog = new SelectCityDialog(this);
        // Receives the full list and three indexes; for indexes 0, 1, 2 it takes province 0, that
        // province's city 1 and that city's area 2, so names "A", "B", "C" give "ABC", joined with
        // no separator.
        selectCityDialog.setOnItemClickListener((mCityList, type1, type2, type3) -> {
            String one = mCityList.get(type1).getName();// province
            String two = mCityList.get(type1).getChildRen().get(type2).getName();// city
            String three = mCityList.get(type1).getChildRen().get(type2).getChildRen().get(type3).getName();// area
            String text = one + two + three;
            // The darker color replaces the placeholder look once a region is picked.
            tv_city.setTextColor(0xFF131A2A);
            tv_city.setText(text);
            // The tag, not the text, marks a selection, because the text already holds a
            // placeholder before any pick; check tests the tag and confirm puts it in front of the
            // address.
            tv_city.setTag(R.id.position, text);
        });
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_city = findViewById(R.id.tv_city);
        et_address = findViewById(R.id.et_address);
        tv_confirm = findViewById(R.id.tv_confirm);

        tv_toolbar_title.setText("在线建卡");
        iv_toolbar_back.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        // Any type other than 1 or 2 keeps the layout's own text and hint.
        if (type == 1) {
            tv_city.setText("请选择所在地区");
            et_address.setHint("请输入详细地址");
        } else {
            if (type == 2) {
                tv_city.setText("请选择儿童所在地区");
                et_address.setHint("请输入儿童详细地址");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the light status bar holds after returning from other
        // screens.
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_city:
                selectCityDialog.show();
                break;
            case R.id.tv_confirm:
                // confirm runs only after check passes, so it can rely on the region tag and a
                // non-empty address.
                if (check()) {
                    confirm();
                }
                break;
            default:
                break;
        }
    }

    private boolean check() {
        if (tv_city.getTag(R.id.position) == null) {
            ToastUtil.showToast("请选择省市区");
            return false;
        }
        // Rejects only an empty string; an address of spaces passes, since isEmpty does not trim.
        if (TextUtils.isEmpty(et_address.getText().toString())) {
            ToastUtil.showToast("请输入详细地址");
            return false;
        }
        return true;
    }

    private void confirm() {
        if (type == 1) {
            // Both branches send the same endpoint with addType "2"; they differ in patientType
            // and in where the fields come from.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("patientType", "1");
            paramsMap.put("addType", "2");
            // Region and detail are joined directly, e.g. tag "ABC" and input "No. 5" give "ABCNo.
            // 5".
            paramsMap.put("address", tv_city.getTag(R.id.position) + et_address.getText().toString());
            paramsMap.put("name", adultBean.getName());
            String idNo = adultBean.getCardNo();
            // Birthday and sex are derived from the ID number only when the card type name equals
            // the ID-card label; for other documents both keys are left out of the map.
            if ("身份证".equals(adultBean.getCardTypeName())) {
                paramsMap.put("birthDay", IDCardCheckUtils.getIDCardBirthday(idNo));
                paramsMap.put("sex", IDCardCheckUtils.getIDCardSex(idNo));
            }
            paramsMap.put("idNo", adultBean.getCardNo());
            paramsMap.put("idType", adultBean.getCardType());
            paramsMap.put("phone", adultBean.getPhone());
            paramsMap.put("code", adultBean.getVerifyCode());
            // send
            RetrofitManager.getServices(HomeService.class)
                    .addJiuZhenPerson(paramsMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showLoadingDialog())
                    .doFinally(this::hideLoadingDialog)
                    .subscribe(new CustomObserver<BaseResponse<List<String>>>() {
                        // On success it opens the person list, posts refresh events for two
                        // fragments and closes this step; otherwise it shows the server message
                        // and stays, so the user can retry.
                        @Override
                        public void onNext(BaseResponse<List<String>> response) {
                            if (response.isSuccess()) {
                                ToastUtil.showToast("办理成功");
                                MyJiuZhenPersonActivity.launch(CreateJiuZhenCardOnlineStepTwoActivity.this.context);
                                EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                                EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
                                CreateJiuZhenCardOnlineStepTwoActivity.this.finish();
                            } else {
                                ToastUtil.showToast(response.getMessage());
                            }
                        }

                        // The loading dialog shown on subscribe is hidden by doFinally on both
                        // success and error, so this only shows the exception message.
                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showToast(e.getMessage());
                        }
                    });

        } else if (type == 2) {

            // Unlike the adult branch, sex and birthday come straight from the child bean, and
            // guardian name, ID and phone are added.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("patientType", "2");
            paramsMap.put("addType", "2");
            paramsMap.put("address", tv_city.getTag(R.id.position) + et_address.getText().toString());
            paramsMap.put("name", childBean.getChildName());
            paramsMap.put("sex", childBean.getChildSex());
            paramsMap.put("birthDay", childBean.getChildBirthday());
            // A null ID type or number becomes "", so the key is always sent, with an empty value
            // when the child has no document.
            paramsMap.put("idType", childBean.getChildIdCardType() == null ? "" : childBean.getChildIdCardType());
            paramsMap.put("idNo", childBean.getChildIdCardNo() == null ? "" : childBean.getChildIdCardNo());
            paramsMap.put("guardName", childBean.getGuardianName());
            paramsMap.put("guardIdType", childBean.getGuardianIdCardType());
            paramsMap.put("guardIdNo", childBean.getGuardianIdCardNo());
            paramsMap.put("phone", childBean.getGuardianPhone());
            paramsMap.put("code", childBean.getCode());
            // send
            RetrofitManager.getServices(HomeService.class)
                    .addJiuZhenPerson(paramsMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showLoadingDialog())
                    .doFinally(this::hideLoadingDialog)
                    .subscribe(new CustomObserver<BaseResponse<List<String>>>() {
                        // Handles the response the same way as the adult branch: navigate, refresh
                        // and finish on success, or show the message otherwise.
                        @Override
                        public void onNext(BaseResponse<List<String>> response) {
                            if (response.isSuccess()) {
                                ToastUtil.showToast("办理成功");
                                MyJiuZhenPersonActivity.launch(CreateJiuZhenCardOnlineStepTwoActivity.this.context);
                                EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                                EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
                                CreateJiuZhenCardOnlineStepTwoActivity.this.finish();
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

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard opened by the address field whenever the screen loses focus.
        KeyboardUtil.hideKeyboard(et_address);
    }
}
