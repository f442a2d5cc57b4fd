/*
 * Runs the online-consultation screen that searches departments and doctors by keyword. On
 * creation it binds the views, renders saved search history from SPUtil as tappable chips, builds
 * the result list and adapter, then fetches hot-search terms to render a second set of chips.
 * Pressing the keyboard search key or tapping any chip records the term in history, rebuilds the
 * history chips and calls searchByKeyword. That method flattens the server's department and doctor
 * lists into searchBeanList for ConsultOnlineSearchAdapter. The ll_empty, ll_no_data and
 * fl_content containers are toggled to show the idle panel, the no-result message or the result
 * list.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineHotSearchBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineSearchBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnline_DepartmentBeanList_DoctorBeanList;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.ConsultOnlineSearchAdapter;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.JumpUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Handles clicks itself for the clear-text, clear-history and cancel views registered in
 * findViewByIds.
 */
public class ConsultOnlineSearchDepartmentAndDoctorActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private ImageView iv_delete;
    private TextView tv_cancel;

    /**
     * Shown when the input becomes empty or a search finds nothing, and hidden when results are
     * displayed.
     */
    private LinearLayout ll_empty;
    /**
     * Made visible only by a search with no results, always together with ll_empty.
     */
    private LinearLayout ll_no_data;

    //搜索页面
    private RelativeLayout rl_hot_search;
    private FlowLayout flow_layout_hot_search;
    private RelativeLayout rl_history_search;
    private FlowLayout flow_layout_history_search;
    private ImageView iv_delete_history_search;

    //数据页面
    private FrameLayout fl_content;
    private RecyclerView rlv_content;

    /**
     * Flat row list shared with searchAdapter and indexed by adapter position in the click
     * listeners, so it is changed in place with clear/add rather than reassigned.
     */
    private List<ConsultOnlineSearchBean> searchBeanList;
    private ConsultOnlineSearchAdapter searchAdapter;

    /**
     * Starts the screen with no extras and expects no result back.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ConsultOnlineSearchDepartmentAndDoctorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_online_search_deparment_and_doctor);
        //去掉默认背景
        getWindow().setBackgroundDrawable(null);

        // Draws the window under the status bar and pads rl_root so content is not covered.
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.rl_root));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume so the status bar keeps its light mode.
        ScreenUtil.setStatusBarLightMode(this);
    }

    /**
     * Also wires all listeners, builds the history chips and the result list, and starts the
     * hot-search request, so onCreate calls it after setContentView.
     */
    private void findViewByIds() {
        et_search = findViewById(R.id.et_search);
        iv_delete = findViewById(R.id.iv_delete);
        tv_cancel = findViewById(R.id.tv_cancel);

        ll_empty = findViewById(R.id.ll_empty);
        ll_no_data = findViewById(R.id.ll_no_data);

        rl_hot_search = findViewById(R.id.rl_hot_search);
        flow_layout_hot_search = findViewById(R.id.flow_layout_hot_search);
        rl_history_search = findViewById(R.id.rl_history_search);
        flow_layout_history_search = findViewById(R.id.flow_layout_history_search);
        iv_delete_history_search = findViewById(R.id.iv_delete_history_search);

        fl_content = findViewById(R.id.fl_content);
        rlv_content = findViewById(R.id.rlv_content);

        iv_delete.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_delete_history_search.setOnClickListener(this);

        // Only the IME search action is handled here; the input is trimmed at head and tail, so
        // whitespace-only text counts as empty and gets a toast.
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                String input = StringUtil.trimHeadTail(et_search.getText().toString());
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.showToast("请输入搜索内容");
                } else {
                    KeyboardUtil.hideKeyboard(et_search);
                    // The term is saved before the chips are rebuilt so the rebuilt history
                    // already contains it.
                    SPUtil.saveSearchHistoryForConsultOnline(input);
                    initSearchHistoryFlowLayout();
                    searchByKeyword(input);
                }
                // Returning true consumes the search action whether or not a search ran; other
                // actions return false and keep default handling.
                return true;
            }
            return false;
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resets to the idle panel only when the text becomes empty, for example after
                // iv_delete; while text remains, earlier results stay visible until the next
                // search.
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    ll_empty.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);
                    fl_content.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //初始化搜索历史列表
        initSearchHistoryFlowLayout();

        searchBeanList = new ArrayList<>();
        rlv_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchAdapter = new ConsultOnlineSearchAdapter(this, searchBeanList);
        // A department row's position yields its DepartmentBean for the doctor-list screen; doctor
        // rows use a separate listener that reads getDoctorBean.
        searchAdapter.setOnDepartmentItemClickListener(position -> {
            ConsultOnlineDoctorListActivity.launch(context, searchBeanList.get(position).getDepartmentBean());
        });
        searchAdapter.setOnDoctorItemClickListener(position -> {
            JumpUtil.toConsultByImageAndTextActivity(context, searchBeanList.get(position).getDoctorBean());
        });
        rlv_content.setAdapter(searchAdapter);
        //获取热搜列表
        getHotSearchList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                et_search.setText("");
                break;
            case R.id.iv_delete_history_search:
                // History is cleared only when the user confirms; dismissing the dialog leaves it
                // untouched.
                ConfirmCancelDialog confirmCancelDialog = (ConfirmCancelDialog) DialogFactory.createDialog(this, DialogFactory.DialogType.CONFIRM_CANCEL);
                confirmCancelDialog.getContentTextView().setText("确定要清空搜索历史吗?");
                confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
                    confirmCancelDialog.dismiss();
                    // SPUtil reports success as a boolean; on false the history section stays
                    // visible and a retry toast is shown.
                    boolean result = SPUtil.clearSearchHistoryForConsultOnline();
                    if (result) {
                        rl_history_search.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showToast("清空失败,请重试");
                    }
                });
                confirmCancelDialog.show();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * Rebuilds the history chips from SPUtil each call; a null or empty list hides the section and
     * adds no chips.
     */
    private void initSearchHistoryFlowLayout() {
        List<String> historyList = SPUtil.getSearchHistoryForConsultOnline();
        if (null == historyList || historyList.isEmpty()) {
            rl_history_search.setVisibility(View.GONE);
            return;
        }
        rl_history_search.setVisibility(View.VISIBLE);
        flow_layout_history_search.setMargins(AutoSizeUtils.dp2px(context, 12), AutoSizeUtils.dp2px(context, 12));
        // Old chips are removed first, so repeated calls after each search do not duplicate
        // entries.
        flow_layout_history_search.removeAllViews();
        for (int i = 0, l = historyList.size(); i < l; i++) {
            String history = historyList.get(i);
            TextView tv = new TextView(this);
            // Each chip is 29dp tall with 14dp side padding; the 14sp size is converted to pixels
            // and applied with the pixel unit so it is not scaled twice.
            tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, AutoSizeUtils.dp2px(context, 29)));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14));
            tv.setTextColor(0xff3f4551);
            tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
            tv.setPadding(AutoSizeUtils.dp2px(context, 14), 0, AutoSizeUtils.dp2px(context, 14), 0);
            tv.setText(history);
            tv.setOnClickListener(view -> {
                KeyboardUtil.hideKeyboard(et_search);
                // A tapped history term is moved to the front instead of saved again, then the
                // chips are rebuilt in the new order.
                SPUtil.moveSearchHistoryToFirstForConsultOnline(history);
                initSearchHistoryFlowLayout();
                searchByKeyword(history);
                // Filling the box afterwards does not reset the views, since the watcher reacts
                // only to empty text; the cursor is placed at the end of the term.
                et_search.setText(history);
                et_search.setSelection(history.length());
            });
            flow_layout_history_search.addView(tv);
        }
    }

    /**
     * Renders hot-search chips with the same style as history chips; a null or empty list hides
     * the section.
     */
    private void initHotSearchFlowLayout(List<ConsultOnlineHotSearchBean> list) {
        if (null == list || list.isEmpty()) {
            rl_hot_search.setVisibility(View.GONE);
            return;
        }
        rl_hot_search.setVisibility(View.VISIBLE);
        flow_layout_hot_search.setMargins(AutoSizeUtils.dp2px(context, 12), AutoSizeUtils.dp2px(context, 12));
        flow_layout_hot_search.removeAllViews();
        for (int i = 0, l = list.size(); i < l; i++) {
            ConsultOnlineHotSearchBean hotSearchBean = list.get(i);
            String search = hotSearchBean.getText();
            TextView tv = new TextView(this);
            tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, AutoSizeUtils.dp2px(context, 29)));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14));
            tv.setTextColor(0xff3f4551);
            tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
            tv.setPadding(AutoSizeUtils.dp2px(context, 14), 0, AutoSizeUtils.dp2px(context, 14), 0);
            tv.setText(search);
            tv.setOnClickListener(view -> {
                KeyboardUtil.hideKeyboard(et_search);
                // Unlike a history chip, a hot term is saved as a new history entry before the
                // search runs.
                SPUtil.saveSearchHistoryForConsultOnline(search);
                initSearchHistoryFlowLayout();
                searchByKeyword(search);
                et_search.setText(search);
                et_search.setSelection(search.length());
            });
            flow_layout_hot_search.addView(tv);
        }
    }

    /**
     * Sends the keyword as the "keyword" field; the request runs on the IO scheduler and results
     * come back on the main thread. The loading dialog is shown on subscribe and hidden in
     * doFinally, which runs after success, error or disposal.
     */
    private void searchByKeyword(String keyword) {
        HashMap<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        RetrofitManager.<ConsultOnlineService>getServices(ConsultOnlineService.class)
                .search(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<ConsultOnline_DepartmentBeanList_DoctorBeanList>>() {
                    @Override
                    public void onNext(BaseResponse<ConsultOnline_DepartmentBeanList_DoctorBeanList> response) {
                        if (response.isSuccess()) {
                            ConsultOnline_DepartmentBeanList_DoctorBeanList bean = response.getData();
                            // With no data the list is hidden and the idle panel plus no-result
                            // message shown; searchBeanList keeps its old rows but they are not
                            // visible.
                            if (null == bean) {
                                ToastUtil.showToast("无搜索结果");
                                fl_content.setVisibility(View.GONE);
                                ll_empty.setVisibility(View.VISIBLE);
                                ll_no_data.setVisibility(View.VISIBLE);
                                return;
                            }
                            List<DepartmentBean> departmentBeanList = bean.getDept();
                            List<ConsultOnlineDoctorBean> doctorBeanList = bean.getDoctor();
                            // A response counts as empty only when both lists are null or empty;
                            // one non-empty list is enough to show results.
                            if ((null == departmentBeanList || departmentBeanList.isEmpty())
                                    && (null == doctorBeanList || doctorBeanList.isEmpty())) {
                                ToastUtil.showToast("无搜索结果");
                                fl_content.setVisibility(View.GONE);
                                ll_empty.setVisibility(View.VISIBLE);
                                ll_no_data.setVisibility(View.VISIBLE);
                                return;
                            }
                            // Rows are rebuilt from scratch: a title row precedes each non-empty
                            // group, so 2 departments and 3 doctors give 7 rows: "科室", 2
                            // department rows, "医生", 3 doctor rows.
                            searchBeanList.clear();
                            if (null != departmentBeanList && !departmentBeanList.isEmpty()) {
                                searchBeanList.add(ConsultOnlineSearchBean.createTitleBean("科室"));
                                for (int i = 0, l = departmentBeanList.size(); i < l; i++) {
                                    searchBeanList.add(ConsultOnlineSearchBean.createDepartmentBean(departmentBeanList.get(i)));
                                }
                            }
                            if (null != doctorBeanList && !doctorBeanList.isEmpty()) {
                                searchBeanList.add(ConsultOnlineSearchBean.createTitleBean("医生"));
                                for (int i = 0, l = doctorBeanList.size(); i < l; i++) {
                                    searchBeanList.add(ConsultOnlineSearchBean.createDoctorBean(doctorBeanList.get(i)));
                                }
                            }
                            // A full refresh is needed because every row may have changed;
                            // ll_no_data is not changed here.
                            searchAdapter.notifyDataSetChanged();
                            fl_content.setVisibility(View.VISIBLE);
                            ll_empty.setVisibility(View.GONE);
                        } else {
                            // A failed response shows the server message and leaves the current
                            // views as they are.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors only show the throwable's message; the visible
                        // views do not change.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses focus, including when a result screen
        // opens.
        KeyboardUtil.hideKeyboard(et_search);
    }

    /**
     * Requested once from findViewByIds; the data, which may be null, goes straight to
     * initHotSearchFlowLayout, which hides the section when nothing arrives.
     */
    private void getHotSearchList() {
        RetrofitManager.<ConsultOnlineService>getServices(ConsultOnlineService.class)
                .getHotSearch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<ConsultOnlineHotSearchBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<ConsultOnlineHotSearchBean>> response) {
                        if (response.isSuccess()) {
                            initHotSearchFlowLayout(response.getData());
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
