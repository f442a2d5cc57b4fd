/*
 * Shows the user's delivery addresses in a swipe-enabled list and keeps it in step with the
 * server. findViewByIds sets up the list, its swipe menus and item clicks, all reading the shared
 * addressBeanList, which starts with one placeholder row. getReceiptAddressList refills that list
 * in place and notifies the adapter. The set-default, delete and refresh-event paths each end by
 * calling it again rather than editing rows locally. Every request runs on the io scheduler,
 * delivers on the main thread and shows the loading dialog until it ends.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationAddressBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PrescriptionCirculationMyReceiptAddressAdapter;
import com.britelin.zhujiang.mvp.ui.widget.swipe.SwipeMenuItem;
import com.britelin.zhujiang.mvp.ui.widget.swipe.SwipeRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ReceiptAddressService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收货地址：列表，点击编辑，左滑设为默认/删除，底部新增。
 * 新增、编辑都在 PrescriptionCirculationAddReceiptAddressActivity 完成，保存后它发出
 * REFRESH_PRESCRIPTION_CIRCULATION_MY_RECEIPT_ADDRESS_ACTIVITY，本页收到后重新获取列表。
 */
public class PrescriptionCirculationMyReceiptAddressActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private SwipeRecyclerView rlv_content;
    private TextView tv_add;

    /**
     * Backing list shared with the adapter and read by position in the swipe and click callbacks.
     * It is cleared and refilled, never reassigned, so the adapter keeps the same list object. No
     * code path leaves it empty: when the server has no addresses it holds one placeholder bean.
     */
    private List<PrescriptionCirculationAddressBean> addressBeanList;
    private PrescriptionCirculationMyReceiptAddressAdapter addressAdapter;

    /**
     * Starts the screen without extras; the list is fetched fresh in onCreate.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PrescriptionCirculationMyReceiptAddressActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_circulation_my_receipt_address);
        // Drops the window background, so the layout alone paints the screen.
        getWindow().setBackgroundDrawable(null);
        // These three ScreenUtil calls set the full-screen status bar mode and adjust the toolbar
        // and the list for it; every screen here opens with the same calls.
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.rlv_content));
        // Must run before the fetch: the success handler writes into addressBeanList and
        // addressAdapter, which findViewByIds creates.
        findViewByIds();
        getReceiptAddressList();
        // Pairs with the unregister in onDestroy; while registered, onEventBus can trigger a
        // refetch.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the light status bar returns after coming back from the
        // edit screen.
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the finished activity no longer receives refresh events.
        EventBus.getDefault().unregister(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        rlv_content = findViewById(R.id.rlv_content);
        tv_add = findViewById(R.id.tv_add);

        tv_toolbar_title.setText("我的收货地址");
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
        tv_add.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // 传 null 为新增
                PrescriptionCirculationAddReceiptAddressActivity.launch(context, null);
            }
        });

        // A single vertical column of address rows.
        rlv_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlv_content.setSwipeItemMenuEnabled(true);
        // The creator is called per row position and reads addressAdapter and addressBeanList at
        // that position, so the two must describe the same rows.
        rlv_content.setSwipeMenuCreator((leftMenu, rightMenu, position) -> {
            // 只有地址行有菜单，无数据行没有
            if (addressAdapter.getItemViewType(position) != PrescriptionCirculationMyReceiptAddressAdapter.VIEW_TYPE_CONTENT) {
                return;
            }
            // Both actions live in one inflated layout per row, added as a single right-side menu
            // item sized to its content width and the full row height.
            LinearLayout ll_content = (LinearLayout) View.inflate(context,
                    R.layout.swipe_layout_prescription_circulation_my_receipt_address, null);
            TextView tv_set_default = ll_content.findViewById(R.id.tv_set_default);
            TextView tv_delete = ll_content.findViewById(R.id.tv_delete);
            // 已经是默认地址的不再显示“设为默认”
            if ("1".equals(addressBeanList.get(position).getIsDefault())) {
                tv_set_default.setVisibility(View.GONE);
            }
            // Each action closes the open menu first; the bean is looked up from the captured
            // position only when the action is clicked.
            tv_set_default.setOnClickListener(view -> {
                rlv_content.smoothCloseMenu();
                setDefaultReceiptAddress(addressBeanList.get(position));
            });
            // Delete does not call the server directly; it goes through a confirmation dialog
            // first.
            tv_delete.setOnClickListener(view -> {
                rlv_content.smoothCloseMenu();
                showDeleteDialog(addressBeanList.get(position));
            });
            rightMenu.addMenuItem(new SwipeMenuItem(context)
                    .setItemView(ll_content)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
        });
        // Uses the bean's own adapter type rather than the adapter's view type; a tap on the
        // placeholder row opens the same add screen as the bottom button.
        rlv_content.setOnItemClickListener((view, adapterPosition) -> {
            PrescriptionCirculationAddressBean bean = addressBeanList.get(adapterPosition);
            // 点击地址行进入编辑，无数据行进入新增
            if (bean.getAdapterType() == PrescriptionCirculationMyReceiptAddressAdapter.VIEW_TYPE_CONTENT) {
                PrescriptionCirculationAddReceiptAddressActivity.launch(context, bean);
            } else {
                PrescriptionCirculationAddReceiptAddressActivity.launch(context, null);
            }
        });

        // 初始为无数据项，请求成功后替换
        addressBeanList = new ArrayList<>();
        // Starts with the placeholder so the list shows the no-data row until the first response
        // replaces it.
        addressBeanList.add(PrescriptionCirculationMyReceiptAddressAdapter.createNoDataBean());
        addressAdapter = new PrescriptionCirculationMyReceiptAddressAdapter(this, addressBeanList);
        rlv_content.setAdapter(addressAdapter);
    }

    /**
     * 获取收货地址列表
     */
    private void getReceiptAddressList() {
        // Fetches the full list; each later change reloads through here too.
        RetrofitManager.getServices(ReceiptAddressService.class)
                .getReceiptAddressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<PrescriptionCirculationAddressBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PrescriptionCirculationAddressBean>> response) {
                        // On success the rows are rebuilt in place. For example, a response with 3
                        // addresses leaves 3 rows, while a null or empty list leaves 1 placeholder
                        // row, so the screen never shows a blank list.
                        if (response.isSuccess()) {
                            List<PrescriptionCirculationAddressBean> list = response.getData();
                            addressBeanList.clear();
                            if (list == null || list.isEmpty()) {
                                addressBeanList.add(PrescriptionCirculationMyReceiptAddressAdapter.createNoDataBean());
                            } else {
                                addressBeanList.addAll(list);
                            }
                            addressAdapter.notifyDataSetChanged();
                        } else {
                            // On a failed response the previous rows stay untouched; only the
                            // server message is shown.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors also leave the current rows as they were.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * 设为默认地址
     */
    private void setDefaultReceiptAddress(PrescriptionCirculationAddressBean bean) {
        // Only the address id is sent; the server decides which address becomes the default.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", bean.getId());
        RetrofitManager.getServices(ReceiptAddressService.class)
                .setDefaultReceiptAddress(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("设置成功");
                            // Refetches instead of changing isDefault locally. The old default
                            // loses its flag on the server, and the reloaded rows pick that up,
                            // including which rows hide the set-default action.
                            getReceiptAddressList();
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
     * Asks for confirmation before deleting. Cancel only dismisses.
     */
    private void showDeleteDialog(PrescriptionCirculationAddressBean bean) {
        final ConfirmCancelDialog2 confirmCancelDialog =
                (ConfirmCancelDialog2) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL_2);
        confirmCancelDialog.getContentTextView().setText("确定要删除该收货地址吗？");
        confirmCancelDialog.getCancelTextView().setText("取消");
        confirmCancelDialog.getConfirmTextView().setText("确定");
        confirmCancelDialog.getCancelTextView().setOnClickListener(view -> confirmCancelDialog.dismiss());
        confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
            // The dialog is dismissed before the request starts, so the loading dialog is not
            // stacked behind it.
            confirmCancelDialog.dismiss();
            removeAReceiptAddress(bean);
        });
        confirmCancelDialog.show();
    }

    /**
     * 删除收货地址
     */
    private void removeAReceiptAddress(PrescriptionCirculationAddressBean bean) {
        HashMap<String, String> map = new HashMap<>();
        // The address is identified by id alone, just as in setDefaultReceiptAddress.
        map.put("id", bean.getId());
        RetrofitManager.getServices(ReceiptAddressService.class)
                .removeAReceiptAddress(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("删除成功");
                            // Reloads after deleting; removing the last address makes the
                            // placeholder row reappear.
                            getReceiptAddressList();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        // Only this tag triggers a refetch; other tags posted on the default bus are ignored.
        if ("REFRESH_PRESCRIPTION_CIRCULATION_MY_RECEIPT_ADDRESS_ACTIVITY".equals(eventBusValue.getTag())) {
            getReceiptAddressList();
        }
    }
}
