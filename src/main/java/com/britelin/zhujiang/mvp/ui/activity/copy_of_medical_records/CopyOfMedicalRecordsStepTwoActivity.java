/*
 * Runs the second step of a medical-record copy request as two tabs: one for handling it in person
 * and one for another person handling it, each a CopyOfMedicalRecordsStepTwoFragment. onCreate
 * checks the launch extras, builds the tabs, then starts three requests: the self-pickup address,
 * the payment channels and the default receipt address. Their results are cached in fields and
 * pushed into the pages held in childChildFragmentList. Public getters expose the cached values
 * and launch extras, and pay takes a tab index whose fragment supplies the record id. A successful
 * WeChat or Alipay payment opens the success screen and finishes this activity.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayRequestBean;
import com.britelin.zhujiang.mvp.bean.PayResultBean;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationAddressBean;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.bean.WXPayRequestBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.PayService;
import com.britelin.zhujiang.network.service.ReceiptAddressService;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.NetworkUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardHeightObserver;
import com.britelin.zhujiang.utils.keyboard.KeyboardHeightProvider;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.pay.AliPayUtil;
import com.britelin.zhujiang.utils.pay.WXPayUtil;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CopyOfMedicalRecordsStepTwoActivity extends BaseActivity {

    /**
     * Watches keyboard height for the whole activity and forwards each change to the tab
     * fragments; stays null when loadBundle fails, which is why onDestroy checks it.
     */
    private KeyboardHeightProvider provider;

    /**
     * Exactly two tabs, index 0 for BY_SELF and index 1 for BY_THE_OTHER; pay and onPause use the
     * pager position as an index into this list.
     */
    private List<TitleFragment> childFragmentList;
    /**
     * Self-pickup address from the config request; null until getTakeBySelfAddress succeeds with a
     * non-empty value.
     */
    private String deliverBySelfAddress;
    /**
     * Filled in place by getPayWayList with clear and addAll, so the instance returned by
     * getPayWayBeanList always stays the same object.
     */
    private List<PayWayBean> payWayBeanList = new ArrayList<>();
    /**
     * Outer index is the tab (0 or 1), inner index is a page inside that tab: the response
     * handlers cast entry 2 to a delivery-way fragment and entry 3 to a confirm-info fragment.
     * Nothing here adds to it, so entries must arrive through getChildChildFragmentList before a
     * response is handled, or get throws.
     */
    private List<List<Fragment>> childChildFragmentList = new ArrayList<>();
    /**
     * Default receipt address chosen by obtainADefaultAddress; stays null if the address list is
     * empty or the request fails.
     */
    private PrescriptionCirculationAddressBean receiptAddressBean;
    /**
     * Requested starting tab, clamped in onCreate into 0..childFragmentList.size()-1.
     */
    private int defaultTabPosition;
    private String diagnosis;
    private JiuZhenCard jiuZhenCard;
    /**
     * Type from the first step, which is a different enum from the nested Type used to build the
     * tabs.
     */
    private CopyOfMedicalRecordsStepOneActivity.Type type;

    /**
     * Height of ll_root taken at the first window focus; 0 until then.
     */
    private int rootHeight;

    private LinearLayout ll_root;
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private XTabLayout tab_layout;
    private ViewPager view_pager;

    /**
     * Chooses which of the two tab fragments is built in onCreate.
     */
    public enum Type {
        BY_SELF, BY_THE_OTHER
    }

    /**
     * The bundle keys written here must match the ones loadBundle reads; diagnosis must be
     * non-empty, or the new activity closes at once.
     */
    public static void launch(Context context, CopyOfMedicalRecordsStepOneActivity.Type type, JiuZhenCard jiuZhenCard,
                              int defaultTabPosition, String diagnosis) {
        Intent intent = new Intent(context, CopyOfMedicalRecordsStepTwoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("jiuzhen_card", jiuZhenCard);
        bundle.putInt("position", defaultTabPosition);
        bundle.putSerializable("type", type);
        bundle.putString("diagnosis", diagnosis);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false and finishes the activity when there are no extras, or when the card, type or
     * diagnosis is missing. An empty diagnosis string counts as missing.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            defaultTabPosition = bundle.getInt("position");
            jiuZhenCard = bundle.getParcelable("jiuzhen_card");
            type = (CopyOfMedicalRecordsStepOneActivity.Type) bundle.getSerializable("type");
            diagnosis = bundle.getString("diagnosis");
        }
        if (jiuZhenCard == null || type == null || TextUtils.isEmpty(diagnosis)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On failure onCreate returns before setContentView, so the views, tabs and provider stay
        // null for the rest of the lifecycle.
        if (!loadBundle()) {
            return;
        }

        setContentView(R.layout.activity_copy_of_medical_records_step_two);

        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        findViewByIds();

        childFragmentList = new ArrayList<>();
        childFragmentList.add(new TitleFragment("本人办理", CopyOfMedicalRecordsStepTwoFragment.newInstance(Type.BY_SELF)));
        childFragmentList.add(new TitleFragment("他人办理", CopyOfMedicalRecordsStepTwoFragment.newInstance(Type.BY_THE_OTHER)));
        // A limit equal to the tab count keeps both tab fragments alive, so switching tabs never
        // destroys the other tab's entered data or its child pages.
        view_pager.setOffscreenPageLimit(childFragmentList.size());
        view_pager.setAdapter(new TitleFragmentAdapter(getSupportFragmentManager(), childFragmentList));
        tab_layout.setupWithViewPager(view_pager);

        // Clamp example with two tabs: a requested 5 becomes 1 and -1 becomes 0. The change is
        // posted so it runs after onCreate returns.
        if (!childFragmentList.isEmpty()) {
            if (defaultTabPosition < 0) {
                defaultTabPosition = 0;
            } else if (defaultTabPosition > childFragmentList.size() - 1) {
                defaultTabPosition = childFragmentList.size() - 1;
            }
            view_pager.post(() -> view_pager.setCurrentItem(defaultTabPosition));
        }

        provider = new KeyboardHeightProvider(this);
        // Forwards every height change to each tab fragment that implements
        // KeyboardHeightObserver, whether or not it is the visible tab.
        provider.setKeyboardHeightObserver((height, orientation) -> {
            for (TitleFragment titleFragment : childFragmentList) {
                Fragment fragment = titleFragment.getFragment();
                if (fragment instanceof KeyboardHeightObserver) {
                    ((KeyboardHeightObserver) fragment).onKeyboardHeightChanged(height, orientation);
                }
            }
        });
        // Started from a post on the decor view, so it begins after onCreate returns rather than
        // during it.
        getWindow().getDecorView().post(() -> {
            provider.start();
        });

        // These two requests show the loading dialog. They pass no callback, so only the cached
        // fields and child pages are updated.
        getTakeBySelfAddress(true, null);
        getPayWayList(true, null);

        getReceiptAddressList();
    }

    /**
     * Exposes the mutable list itself, so callers can register the pages that the response
     * handlers index into.
     */
    public List<List<Fragment>> getChildChildFragmentList() {
        return childChildFragmentList;
    }

    /**
     * Null until the self-pickup address request succeeds.
     */
    public String getDeliverBySelfAddress() {
        return deliverBySelfAddress;
    }

    /**
     * Empty until getPayWayList gets a non-empty channel list.
     */
    public List<PayWayBean> getPayWayBeanList() {
        return payWayBeanList;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // provider is not created when the activity finishes early for missing parameters
        if (provider != null) {
            provider.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // view_pager is null when loadBundle failed and no layout was set.
        if (view_pager == null) {
            return;
        }
        // Only the visible tab's focused EditText has its keyboard hidden; the loop stops at the
        // fragment whose index equals the pager position.
        int currentItem = view_pager.getCurrentItem();
        if (childFragmentList != null && !childFragmentList.isEmpty()) {
            for (int i = 0, length = childFragmentList.size(); i < length; i++) {
                if (currentItem == i) {
                    Fragment fragment = childFragmentList.get(i).getFragment();
                    if (fragment instanceof CopyOfMedicalRecordsStepTwoFragment) {
                        EditText etFocus = ((CopyOfMedicalRecordsStepTwoFragment) fragment).getFocusEditText();
                        KeyboardUtil.hideKeyboard(etFocus);
                    }
                    return;
                }
            }
        }
    }

    private void findViewByIds() {
        ll_root = findViewById(R.id.ll_root);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        setToolbarTitle("上传证件");
        // The back arrow asks the same question as onBackPressed, and the activity closes only if
        // the user confirms.
        iv_toolbar_back.setOnClickListener((view) -> showCancelDialog("您填写的内容将被全部清空，确认返回吗？"));
    }

    public void setToolbarTitle(String title) {
        tv_toolbar_title.setText(title);
    }

    /**
     * Gives the tab index (0 in person, 1 another person) that callers can pass on to pay.
     */
    public int getCurrentFragmentPosition() {
        return view_pager.getCurrentItem();
    }

    /**
     * Returns 0 until the window has first gained focus.
     */
    public int getRootHeight() {
        return rootHeight;
    }

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    public CopyOfMedicalRecordsStepOneActivity.Type getType() {
        return type;
    }

    /**
     * Confirming dismisses the dialog and finishes the activity. Nothing else here reacts to the
     * cancel button.
     */
    public void showCancelDialog(String hint) {
        ConfirmCancelDialog confirmCancelDialog =
                (ConfirmCancelDialog) DialogFactory.createDialog(this, DialogFactory.DialogType.CONFIRM_CANCEL);
        confirmCancelDialog.getContentTextView().setText(hint);
        confirmCancelDialog.getConfirmTextView().setOnClickListener((v) -> {
            confirmCancelDialog.dismiss();
            finish();
        });
        confirmCancelDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so a back press never closes the screen directly; it only closes
        // through the dialog's confirm button.
        showCancelDialog("您填写的内容将被全部清空，确认返回吗？");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Records the height once; later focus changes keep the first non-zero value. If
            // ll_root still measured 0, the next focus gain tries again.
            if (rootHeight == 0) {
                rootHeight = ll_root.getHeight();
            }
        }
    }

    // 获取自取地址
    public void getTakeBySelfAddress(boolean isShowLoading, Callback1 callback1) {
        // Asks the config endpoint for the single "copy_self_address" entry.
        HashMap<String, String> params = new HashMap<>();
        params.put("codes", "copy_self_address");
        RetrofitManager.getServices(AppService.class).getConfigInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable) -> {
                    // The dialog appears only on request, but doFinally hides it in every case,
                    // including errors.
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<ConfigBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfigBean> response) {
                        if (response.isSuccess()) {
                            ConfigBean bean = response.getData();
                            String address = null;
                            if (bean != null) {
                                address = bean.getCopy_self_address();
                            }
                            // A null data body or an empty address both count as failure: the
                            // cached address is left as it was and the callback is not called.
                            if (TextUtils.isEmpty(address)) {
                                ToastUtil.showToast("获取自取地址失败,请重试");
                            } else {
                                CopyOfMedicalRecordsStepTwoActivity.this.deliverBySelfAddress = address;

                                // Pushes the address into page 2 of both tabs, in person and
                                // another person, before the caller's callback runs.
                                CopyOfMedicalRecordsStepTwo_DeliverWay_BySelf_Fragment fragmentA =
                                        (CopyOfMedicalRecordsStepTwo_DeliverWay_BySelf_Fragment) childChildFragmentList.get(0).get(2);
                                fragmentA.setTakeByYourOwnWayAddress(deliverBySelfAddress);

                                CopyOfMedicalRecordsStepTwo_DeliverWay_ByTheOther_Fragment fragmentB =
                                        (CopyOfMedicalRecordsStepTwo_DeliverWay_ByTheOther_Fragment) childChildFragmentList.get(1).get(2);
                                fragmentB.setTakeByYourOwnWayAddress(deliverBySelfAddress);

                                // The callback is optional and is called only after a non-empty
                                // address was stored.
                                if (callback1 != null) {
                                    callback1.onSucceed(address);
                                }
                            }
                        } else {
                            // A response the server marks as failed shows its own message, while
                            // transport errors show the exception message in onError.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    // 获取支付选项列表
    public void getPayWayList(boolean isShowLoading, Callback2 callback2) {
        // Asks for app payment channels that apply to the "COPY_RECORD" object type.
        HashMap<String, String> params = new HashMap<>();
        params.put("payChannel", "APP");
        params.put("type", "COPY_RECORD");
        RetrofitManager.getServices(PayService.class).getPayChannelList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable) -> {
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<PayWayBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PayWayBean>> response) {
                        if (response.isSuccess()) {
                            List<PayWayBean> list = response.getData();
                            // An empty or null list keeps whatever channels were cached before and
                            // skips the callback.
                            if (list == null || list.isEmpty()) {
                                ToastUtil.showToast("暂无可支持的支付方式");
                            } else {
                                payWayBeanList.clear();
                                payWayBeanList.addAll(list);
                                // Page 3 of each tab builds its payment options from the shared
                                // cached list, not from a copy.
                                CopyOfMedicalRecordsStepTwo_ConfirmInfo_BySelf_Fragment fragmentA =
                                        (CopyOfMedicalRecordsStepTwo_ConfirmInfo_BySelf_Fragment) childChildFragmentList.get(0).get(3);
                                fragmentA.initPayWayLayout(payWayBeanList);

                                CopyOfMedicalRecordsStepTwo_ConfirmInfo_ByTheOther_Fragment fragmentB =
                                        (CopyOfMedicalRecordsStepTwo_ConfirmInfo_ByTheOther_Fragment) childChildFragmentList.get(1).get(3);
                                fragmentB.initPayWayLayout(payWayBeanList);

                                if (callback2 != null) {
                                    callback2.onSucceed(list);
                                }
                            }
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

    /**
     * Called only when a non-empty self-pickup address was received.
     */
    public interface Callback1 {
        void onSucceed(String address);
    }

    /**
     * Called only with a non-empty channel list, after both confirm pages have been updated.
     */
    public interface Callback2 {
        void onSucceed(List<PayWayBean> payWayList);
    }

    /**
     * whichChildFragment is the tab index (0 in person, 1 another person). The record id comes
     * from that tab fragment's upload result, so an upload must have finished before pay is
     * called.
     */
    public void pay(int whichChildFragment, boolean isShowLoading, PayWayBean payWayBean) {
        String recordId = ((CopyOfMedicalRecordsStepTwoFragment)
                childFragmentList.get(whichChildFragment).getFragment()).obtainUploadResultBean().getRecordId();

        // Patient and card fields come from the card passed to launch, and the object is tied to
        // the uploaded record under type "COPY_RECORD".
        PayRequestBean payRequestBean = new PayRequestBean();
        payRequestBean.setChannelUserId(jiuZhenCard.getUserId());
        payRequestBean.setIdNo(jiuZhenCard.getIdNo());
        payRequestBean.setCardNo(jiuZhenCard.getCardNo());
        payRequestBean.setCardType(jiuZhenCard.getCardType());
        payRequestBean.setPatientId(jiuZhenCard.getPatientId());
        payRequestBean.setPatientName(jiuZhenCard.getName());
        payRequestBean.setCreateIp(NetworkUtil.getIpAddressString());
        payRequestBean.setObjectId(recordId);
        payRequestBean.setObjectType("COPY_RECORD");

        // The channel id also picks the client-side payment path below.
        payRequestBean.setPayWay(payWayBean.getChannelId());
        payRequestBean.setPayWayCode(payWayBean.getChannelCode());
        RetrofitManager.getServices(PayService.class).pay(payRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable) -> {
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PayResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayResultBean> response) {
                        if (response.isSuccess()) {
                            PayResultBean payResultBean = response.getData();
                            if (payResultBean != null) {
                                // Only "WX_APP" and "ALI_APP" lead to a payment SDK call.
                                String payWay = payWayBean.getChannelId();
                                if ("WX_APP".equals(payWay)) {
                                    // For WeChat the credential is a JSON string parsed into a
                                    // WXPayRequestBean; an empty credential or a failed parse ends
                                    // in the same retry toast.
                                    String credential = payResultBean.getCredential();
                                    if (TextUtils.isEmpty(credential)) {
                                        ToastUtil.showToast("支付失败,请重试");
                                    } else {
                                        WXPayRequestBean wxPayRequestBean = (WXPayRequestBean) GsonUtil.fromJson(credential, new TypeToken<WXPayRequestBean>() {
                                        }.getType());
                                        if (wxPayRequestBean == null) {
                                            ToastUtil.showToast("支付失败,请重试");
                                        } else {
                                            WXPayUtil.startWechatPay(context, wxPayRequestBean, new WXPayEntryActivity.WXPayResultCallback() {

                                                @Override
                                                public void onPaySucceed() {
                                                    ToastUtil.showToast("支付成功");

                                                    // Reads the record id from the tab fragment again
                                                    // and hands it to the success screen, then finishes
                                                    // so that back does not return here.
                                                    CopyOfMedicalRecordsStepTwoFragment fragment = (CopyOfMedicalRecordsStepTwoFragment)
                                                            childFragmentList.get(whichChildFragment).getFragment();

                                                    CopyOfMedicalRecordsPaySuccessActivity.launch(context,
                                                            jiuZhenCard,
                                                            fragment.obtainUploadResultBean().getRecordId());

                                                    finish();
                                                }

                                                @Override
                                                public void onPayFailed(int errorCode, String error_msg) {
                                                    ToastUtil.showToast("支付失败");
                                                }
                                            });
                                        }
                                    }
                                } else if ("ALI_APP".equals(payWay)) {
                                    // For Alipay the credential string is passed as the payment
                                    // info without parsing.
                                    String credential = payResultBean.getCredential();
                                    if (TextUtils.isEmpty(credential)) {
                                        ToastUtil.showToast("支付失败,请重试");
                                    } else {
                                        AliPayUtil.with(CopyOfMedicalRecordsStepTwoActivity.this.context)
                                                .payInfo(credential)
                                                .callback(new AliPayUtil.Callback() {

                                                    @Override
                                                    public void onPaySucceed() {
                                                        ToastUtil.showToast("支付成功");

                                                        CopyOfMedicalRecordsStepTwoFragment fragment = (CopyOfMedicalRecordsStepTwoFragment)
                                                                childFragmentList.get(whichChildFragment).getFragment();

                                                        CopyOfMedicalRecordsPaySuccessActivity.launch(context,
                                                                jiuZhenCard,
                                                                fragment.obtainUploadResultBean().getRecordId());

                                                        finish();
                                                    }

                                                    @Override
                                                    public void onPayFailed() {
                                                        ToastUtil.showToast("支付失败");
                                                    }
                                                })
                                                .start();
                                    }
                                }
                            } else {
                                // A success response without a data body is treated as a failed
                                // payment.
                                ToastUtil.showToast("支付失败,请重试");
                            }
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

    // 获取收货地址列表
    private void getReceiptAddressList() {
        // Unlike the other two requests, this one always shows the loading dialog.
        RetrofitManager.getServices(ReceiptAddressService.class).getReceiptAddressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable) -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<PrescriptionCirculationAddressBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PrescriptionCirculationAddressBean>> response) {
                        if (response.isSuccess()) {
                            // Turns the returned list into a single address, or null when the list
                            // is null or empty. With null nothing is cached and no page is
                            // touched.
                            PrescriptionCirculationAddressBean addressBean = obtainADefaultAddress(response.getData());
                            if (addressBean != null) {
                                CopyOfMedicalRecordsStepTwoActivity.this.receiptAddressBean = addressBean;

                                // Both tabs' delivery pages receive the default receipt address.
                                CopyOfMedicalRecordsStepTwo_DeliverWay_BySelf_Fragment fragmentA =
                                        (CopyOfMedicalRecordsStepTwo_DeliverWay_BySelf_Fragment) childChildFragmentList.get(0).get(2);
                                fragmentA.setTakeByExpressReceiptAddress(receiptAddressBean);
                                ((CopyOfMedicalRecordsStepTwo_DeliverWay_ByTheOther_Fragment) childChildFragmentList.get(1).get(2))
                                        .setTakeByExpressReceiptAddress(receiptAddressBean);
                            }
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


    /**
     * Prefers the first entry whose isDefault is "1" and otherwise falls back to the first entry.
     * Example: [A "0", B "1", C "1"] gives B, and [A "0", B "0"] gives A. A null or empty list
     * gives null.
     */
    private PrescriptionCirculationAddressBean obtainADefaultAddress(List<PrescriptionCirculationAddressBean> list) {
        PrescriptionCirculationAddressBean bean = null;

        if (list != null && !list.isEmpty()) {
            for (PrescriptionCirculationAddressBean listBean : list) {

                if ("1".equals(listBean.getIsDefault())) {
                    bean = listBean;
                    break;
                }
            }
        }

        // The fallback runs only when no entry is marked "1".
        if (bean == null) {
            if (list != null && !list.isEmpty()) {
                bean = list.get(0);
            }
        }

        return bean;
    }


}
