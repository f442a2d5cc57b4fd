/*
 * Lists the user's JiuZhenCard entries and lets the user set one as default, refresh or delete
 * one, edit one, open its QR code, or add a new one. jiuZhenCardList is the adapter's backing
 * list. getJiuZhenCardList replaces its contents on first load, when a matching EventBus tag
 * arrives, and after each successful refresh or delete, while setting a default updates it
 * locally. Swipe-menu buttons and confirm dialogs pass on a row position that later calls use to
 * index into that list. Both the toolbar back arrow and the system back key launch MainActivity
 * instead of finishing normally.
 */
package com.britelin.zhujiang.mvp.ui.activity.mine;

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
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.mvp.ui.activity.card.AddJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.activity.qr_code.MyQRCodeActivity;
import com.britelin.zhujiang.mvp.ui.adapter.MyJiuZhenPersonAdapter;
import com.britelin.zhujiang.mvp.ui.holder.MyJiuZhenPersonHolder;
import com.britelin.zhujiang.mvp.ui.widget.swipe.SwipeMenuItem;
import com.britelin.zhujiang.mvp.ui.widget.swipe.SwipeRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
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

public class MyJiuZhenPersonActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageView iv_toolbar_back;

    /**
     * tv_add opens the add screen; both it and the back arrow are routed through onClick.
     */
    private TextView tv_toolbar_title, tv_add;

    private SwipeRecyclerView rlv_content;

    private MyJiuZhenPersonAdapter myJiuZhenPersonAdapter;

    /**
     * Holds either the fetched cards or a single no-data bean, never both, since every load clears
     * it first.
     */
    private List<JiuZhenCard> jiuZhenCardList;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyJiuZhenPersonActivity.class);
        // No extras are passed; the list is fetched from the server in onCreate.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_jiuzhen_person);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();
        // Starts the first load with the loading dialog. The EventBus registration that follows is
        // undone in onDestroy.
        getJiuZhenCardList();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so any screen can post this tag to make this list reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        if ("REFRESH_MY_JIUZHEN_PERSON_ACTIVITY".equals(eventBusValue.getTag())) {
            getJiuZhenCardList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        rlv_content = findViewById(R.id.rlv_content);
        tv_add = findViewById(R.id.tv_add);

        tv_toolbar_title.setText("我的就诊人");
        iv_toolbar_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);

        rlv_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlv_content.setSwipeItemMenuEnabled(true);
        rlv_content.setSwipeMenuCreator((leftMenu, rightMenu, position) -> {
            int viewType = myJiuZhenPersonAdapter.getItemViewType(position);

            // The creator runs for each row position. Rows whose view type is not 0 get no menu
            // items, so there is nothing to swipe open.
            if (viewType == 0) {
                // A new menu view is inflated for each row, so its click handlers capture that
                // row's position.
                LinearLayout ll_content = (LinearLayout) View.inflate(
                        MyJiuZhenPersonActivity.this.context,
                        R.layout.swipe_layout_my_jiuzhen_person,
                        null);
                ImageView iv_refresh = ll_content.findViewById(R.id.iv_refresh);
                ImageView iv_delete = ll_content.findViewById(R.id.iv_delete);

                iv_refresh.setOnClickListener(view -> {
                    // Each button closes the open menu first, so the row is back in place before
                    // the request or dialog starts.
                    rlv_content.smoothCloseMenu();
                    refreshOrDeleteJiuZhenCard(false, position);
                });

                iv_delete.setOnClickListener(view -> {
                    rlv_content.smoothCloseMenu();
                    // Delete asks for confirmation first, while refresh calls the server at once.
                    showDeleteDialog(jiuZhenCardList.get(position), position);
                });

                // The menu item wraps the inflated layout's width and matches the row's height.
                rightMenu.addMenuItem(new SwipeMenuItem(MyJiuZhenPersonActivity.this.context)
                        .setItemView(ll_content)
                        .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        // Tapping a row opens the edit screen for the card at that adapter position.
        rlv_content.setOnItemClickListener((view, adapterPosition) ->
                EditJiuZhenPersonActivity.launch(MyJiuZhenPersonActivity.this.context, jiuZhenCardList.get(adapterPosition)));

        jiuZhenCardList = new ArrayList<>();
        // Placeholder so the adapter has a row to draw before the first response arrives.
        jiuZhenCardList.add(MyJiuZhenPersonAdapter.createNoDataBean());
        myJiuZhenPersonAdapter = new MyJiuZhenPersonAdapter(this, jiuZhenCardList);
        myJiuZhenPersonAdapter.setOnClickCallback(new MyJiuZhenPersonHolder.OnClickCallback() {
            @Override
            public void onDefaultClick(int position) {
                // Tapping the row that is already default does nothing; only a different row opens
                // the confirm dialog.
                int currentDefault = JiuZhenCard.getCurrentDefaultPosition(jiuZhenCardList);
                if (currentDefault != position) {
                    showSetDefaultDialog(jiuZhenCardList.get(position), position);
                }
            }

            @Override
            public void onQRCodeClick(int position) {
                MyQRCodeActivity.launch(MyJiuZhenPersonActivity.this.context, jiuZhenCardList.get(position));
            }
        });
        rlv_content.setAdapter(myJiuZhenPersonAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                // The back arrow launches MainActivity rather than calling finish().
                MainActivity.launch(this);
                break;

            case R.id.tv_add:
                AddJiuZhenPersonActivity.launch(this, 0);
                break;

            default:
                break;
        }
    }

    /**
     * super is not called, so the system back key does not finish this activity; it launches
     * MainActivity the same way the toolbar arrow does.
     */
    @Override
    public void onBackPressed() {
        // 回到主页面
        MainActivity.launch(this);
    }

    /**
     * Both query values are sent as fixed strings. The loading dialog is shown on subscribe and
     * hidden in doFinally, so it also closes after an error.
     */
    private void getJiuZhenCardList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("getDefault", "0");
        map.put("type", "0");

        RetrofitManager.getServices(HomeService.class)
                .getJiuZhenCardList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> MyJiuZhenPersonActivity.this.showLoadingDialog())
                .doFinally(MyJiuZhenPersonActivity.this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<JiuZhenCard>>>() {
                    @Override
                    public void onNext(BaseResponse<List<JiuZhenCard>> response) {
                        if (response.isSuccess()) {
                            List<JiuZhenCard> list = response.getData();
                            // Clearing first makes each load replace the list. A null or empty
                            // result leaves exactly one no-data bean.
                            jiuZhenCardList.clear();
                            if (list == null || list.isEmpty()) {
                                jiuZhenCardList.add(MyJiuZhenPersonAdapter.createNoDataBean());
                            } else {
                                jiuZhenCardList.addAll(list);
                            }
                            // Rebinds the whole list, since the row count may have changed.
                            myJiuZhenPersonAdapter.notifyDataSetChanged();
                        } else {
                            // On failure the current rows stay as they were.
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
     * Confirms making the given card the default. The dialog cannot be dismissed by outside taps
     * or back, so only its two buttons close it, and only confirm sends the request.
     */
    private void showSetDefaultDialog(final JiuZhenCard jiuZhenCard, final int position) {
        final ConfirmCancelDialog2 confirmCancelDialog =
                (ConfirmCancelDialog2) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL_2);

        confirmCancelDialog.getContentTextView().setText("确定要将\"" + jiuZhenCard.getName() + "\"设为默认吗");
        confirmCancelDialog.getCancelTextView().setText("取消");
        confirmCancelDialog.getConfirmTextView().setText("确定");

        confirmCancelDialog.setCanceledOnTouchOutside(false);
        confirmCancelDialog.setCancelable(false);

        // Cancel only closes the dialog; nothing else changes.
        confirmCancelDialog.getCancelTextView().setOnClickListener(view -> confirmCancelDialog.dismiss());

        confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
            confirmCancelDialog.dismiss();
            setDefaultJiuZhenCard(jiuZhenCard, position);
        });

        confirmCancelDialog.show();
    }

    /**
     * Same dialog pattern as showSetDefaultDialog. Confirming deletes the row at position by
     * calling refreshOrDeleteJiuZhenCard with isDelete true.
     */
    private void showDeleteDialog(final JiuZhenCard jiuZhenCard, final int position) {
        final ConfirmCancelDialog2 confirmCancelDialog =
                (ConfirmCancelDialog2) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL_2);

        confirmCancelDialog.getContentTextView().setText("确定要将\"" + jiuZhenCard.getName() + "\"删除吗");
        confirmCancelDialog.getCancelTextView().setText("取消");
        confirmCancelDialog.getConfirmTextView().setText("确定");

        confirmCancelDialog.setCanceledOnTouchOutside(false);
        confirmCancelDialog.setCancelable(false);

        confirmCancelDialog.getCancelTextView().setOnClickListener(view -> confirmCancelDialog.dismiss());

        confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
            confirmCancelDialog.dismiss();
            refreshOrDeleteJiuZhenCard(true, position);
        });

        confirmCancelDialog.show();
    }

    // 设为默认
    private void setDefaultJiuZhenCard(final JiuZhenCard jiuZhenCard, final int position) {
        // Sends only the card id. On success the default flag is moved locally with
        // setDefaultPosition instead of reloading, and then other screens are told to refresh
        // through two EventBus tags.
        HashMap<String, String> map = new HashMap<>();
        map.put("cardId", jiuZhenCard.getId());

        RetrofitManager.getServices(HomeService.class)
                .setDefaultJiuZhenPerson(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> MyJiuZhenPersonActivity.this.showLoadingDialog())
                .doFinally(MyJiuZhenPersonActivity.this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("设置成功");
                            JiuZhenCard.setDefaultPosition(jiuZhenCardList, position);
                            myJiuZhenPersonAdapter.notifyDataSetChanged();
                            // This screen does not subscribe to these two tags; they only reach
                            // other subscribers.
                            EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                            EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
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

    // status: 0 删除  1 刷新
    private void refreshOrDeleteJiuZhenCard(final boolean isDelete, final int position) {
        // position was captured when the swipe menu was created, and it indexes the list as it is
        // now.
        JiuZhenCard jiuZhenCard = jiuZhenCardList.get(position);

        // The whole card is sent back with the status flag, so a refresh resubmits the stored
        // fields unchanged.
        HashMap<String, String> map = new HashMap<>();
        map.put("birthDay", jiuZhenCard.getBirthDay());
        map.put("status", isDelete ? "0" : "1");
        map.put("id", jiuZhenCard.getId());
        map.put("cardNo", jiuZhenCard.getCardNo());
        map.put("cardType", jiuZhenCard.getCardType());
        map.put("idNo", jiuZhenCard.getIdNo());
        map.put("idType", jiuZhenCard.getIdType());
        map.put("isDefaultUser", jiuZhenCard.getIsDefaultUser());
        map.put("name", jiuZhenCard.getName());
        map.put("phone", jiuZhenCard.getPhone());
        map.put("sex", jiuZhenCard.getSex());
        map.put("userId", jiuZhenCard.getUserId());

        // This chain has no doFinally. On success the dialog is left showing and the follow-up
        // getJiuZhenCardList hides it when it finishes; the failure and error paths hide it
        // themselves.
        RetrofitManager.getServices(HomeService.class)
                .updateJiuZhenPerson(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> MyJiuZhenPersonActivity.this.showLoadingDialog())
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            if (isDelete) ToastUtil.showToast("删除成功");
                            else ToastUtil.showToast("更新成功");
                            // Only a delete tells the other screens to refresh; a refresh only
                            // reloads this list.
                            if (isDelete) {
                                EventBus.getDefault().post(new EventBusValue("REFRESH_HEALTHY_RECORDS_FRAGMENT", null));
                                EventBus.getDefault().post(new EventBusValue("REFRESH_MINE_FRAGMENT", null));
                            }
                            // Reloads from the server instead of removing the row locally, so the
                            // list matches what the server now holds.
                            getJiuZhenCardList();
                        } else {
                            MyJiuZhenPersonActivity.this.hideLoadingDialog();
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        // Hidden here because this chain has no doFinally to do it.
                        MyJiuZhenPersonActivity.this.hideLoadingDialog();
                    }
                });
    }
}
