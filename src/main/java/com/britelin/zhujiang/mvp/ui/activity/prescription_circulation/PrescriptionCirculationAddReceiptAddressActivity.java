/*
 * Lets the user create a new delivery address or edit an existing one, depending on whether a
 * PrescriptionCirculationAddressBean arrived in the launch intent. onCreate reads the extra and
 * inflates the layout, then findViewByIds binds the views, sets the title and, in edit mode, fills
 * the fields. The default switch keeps its on/off state as a Boolean tag on iv_set_default;
 * onClick toggles that tag, and both save methods read it to send isDefault as "1" or "0". Saving
 * runs check first and then posts the form as a string map through ReceiptAddressService; on
 * success it posts a refresh EventBus event and closes the screen.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationAddressBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ReceiptAddressService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class PrescriptionCirculationAddReceiptAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stores the address under the "address" key that loadBundle reads back; passing null opens
     * the screen in add mode.
     */
    public static void launch(Context context, PrescriptionCirculationAddressBean address) {
        Intent intent = new Intent(context, PrescriptionCirculationAddReceiptAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("address", address);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Null means add mode and non-null means edit mode. In edit mode its id and its province, city
     * and area fields are sent back unchanged on update.
     */
    private PrescriptionCirculationAddressBean addressBean;

    private ImageView iv_toolbar_back, iv_set_default;
    private TextView tv_toolbar_title, tv_save;
    private EditText et_receipt_name, et_receipt_phone, et_receipt_address;

    /**
     * Starting state of the default switch, used until a loaded address overrides it.
     */
    private static final boolean IS_DEFAULT_SELECT = true;//是否设置为默认

    //加载上一个页面传过来的参数
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras the field stays null, so the screen acts as an add form.
            addressBean = bundle.getParcelable("address");
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_prescription_circulation_add_receipt_address);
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
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        et_receipt_name = findViewById(R.id.et_receipt_name);
        et_receipt_phone = findViewById(R.id.et_receipt_phone);
        et_receipt_address = findViewById(R.id.et_receipt_address);
        iv_set_default = findViewById(R.id.iv_set_default);
        tv_save = findViewById(R.id.tv_save);
        // Must run before loadAddress and before any click, because onClick and both save methods
        // cast this tag to boolean, and casting a missing (null) tag would throw.
        changeDefaultSelect(IS_DEFAULT_SELECT);
        if (addressBean == null) {
            tv_toolbar_title.setText("新增收货地址");
        } else {
            tv_toolbar_title.setText("编辑收货地址");
            loadAddress();
        }

        iv_toolbar_back.setOnClickListener(this);
        iv_set_default.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    private void loadAddress() {
        et_receipt_name.setText(addressBean.getFullName());
        et_receipt_phone.setText(addressBean.getPhone());
        et_receipt_address.setText(addressBean.getAddress());
        // Only the exact string "1" turns the switch on; null or any other value turns it off.
        if ("1".equals(addressBean.getIsDefault())) {
            changeDefaultSelect(true);
        } else {
            changeDefaultSelect(false);
        }
    }

    private void changeDefaultSelect(boolean isSelect) {
        // The tag, not the drawable, holds the switch state that every later read relies on.
        iv_set_default.setTag(R.id.position, isSelect);
        if (isSelect) {
            iv_set_default.setBackgroundResource(R.mipmap.ic_swith_on);
        } else {
            iv_set_default.setBackgroundResource(R.mipmap.ic_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_set_default:
                // The check looks at the loaded bean, not the current tag. Editing a bean whose
                // isDefault is "1" only shows a toast and leaves the tag true, so a default
                // address can't be switched off here. New addresses and non-default ones toggle
                // freely.
                if (addressBean != null && "1".equals(addressBean.getIsDefault())) {
                    ToastUtil.showToast("默认地址不可修改为非默认");
                } else {
                    changeDefaultSelect(!(boolean) iv_set_default.getTag(R.id.position));
                }
                break;
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_save:
                // When check fails it has already shown its own toast, so nothing is sent.
                if (check()) {
                    if (addressBean == null) {
                        addAReceiptAddress();
                    } else {
                        updateAReceiptAddress();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks name, phone and address in that order and stops at the first empty one, so at most
     * one toast appears. TextUtils.isEmpty lets whitespace-only text through as filled in.
     */
    private boolean check() {
        String name = et_receipt_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入收货人姓名");
            return false;
        }
        String phone = et_receipt_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号码");
            return false;
        }
        String address = et_receipt_address.getText().toString();
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast("请输入收货地址");
            return false;
        }
        return true;
    }

    private void updateAReceiptAddress() {
        // Builds the full record from three sources: the edited name, phone and address come from
        // the inputs; id and the region codes and names are copied from the loaded bean; isDefault
        // comes from the switch tag.
        HashMap<String, String> map = new HashMap<>();
        map.put("address", et_receipt_address.getText().toString());
        map.put("areaCode", addressBean.getAreaCode());
        map.put("areaName", addressBean.getAreaName());
        map.put("cityCode", addressBean.getCityCode());
        map.put("cityName", addressBean.getCityName());
        map.put("fullName", et_receipt_name.getText().toString());
        map.put("id", addressBean.getId());
        // A true tag gives "1" and a false tag gives "0".
        map.put("isDefault", (boolean) iv_set_default.getTag(R.id.position) ? "1" : "0");
        map.put("phone", et_receipt_phone.getText().toString());
        map.put("provinceCode", addressBean.getProvinceCode());
        map.put("provinceName", addressBean.getProvinceName());

        // The request runs on the io scheduler and delivers its result on the main thread. The
        // loading dialog appears on subscribe and hides in doFinally, which runs after success,
        // error or disposal.
        RetrofitManager.getServices(ReceiptAddressService.class)
                .updateAReceiptAddress(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {

                    @Override
                    public void onNext(BaseResponse<String> stringBaseResponse) {
                        // A response that arrives but reports failure shows the server message and
                        // keeps the screen open, so the user can retry.
                        if (stringBaseResponse.isSuccess()) {
                            ToastUtil.showToast("保存成功");
                            // Posts the refresh key so a subscribed screen can reload its list
                            // before this one finishes.
                            EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_MY_RECEIPT_ADDRESS_ACTIVITY", null));
                            finish();
                        } else {
                            ToastUtil.showToast(stringBaseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Transport or parsing failures surface only as a toast with the
                        // throwable's message; the form stays as it is.
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }

    private void addAReceiptAddress() {
        // Same map keys as the update except that there is no id. The region code and name keys
        // are sent as empty strings, since the form has no inputs for them.
        HashMap<String, String> map = new HashMap<>();
        map.put("address", et_receipt_address.getText().toString());
        map.put("areaCode", "");
        map.put("areaName", "");
        map.put("cityCode", "");
        map.put("cityName", "");
        map.put("fullName", et_receipt_name.getText().toString());
        map.put("isDefault", (boolean) iv_set_default.getTag(R.id.position) ? "1" : "0");
        map.put("phone", et_receipt_phone.getText().toString());
        map.put("provinceCode", "");
        map.put("provinceName", "");

        RetrofitManager.getServices(ReceiptAddressService.class)
                .addAReceiptAddress(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {

                    @Override
                    public void onNext(BaseResponse<String> stringBaseResponse) {
                        // On success it follows the update path: a toast, the same refresh event,
                        // then finish.
                        if (stringBaseResponse.isSuccess()) {
                            ToastUtil.showToast("添加成功");
                            EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_MY_RECEIPT_ADDRESS_ACTIVITY", null));
                            finish();
                        } else {
                            ToastUtil.showToast(stringBaseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }
}
