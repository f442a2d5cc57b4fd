/*
 * Runs the department and doctor search screen: the user types a keyword or taps a saved one, the
 * keyword is stored in search history, and a request to the search service returns departments and
 * doctors shown as one grouped list. Tapping a department or doctor row opens a booking screen,
 * passing along the isFamous flag read from the launch intent. Each search gets a fresh request id
 * stored in searchByKeywordRequestId, and a response whose id no longer matches is ignored, so
 * only the newest search updates the screen. The view is switched between a history panel, a
 * result list and an empty state by toggling visibility on rl_empty, fl_content and ll_empty.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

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
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.DepartmentBeanList_DoctorBeanList;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.SearchBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog2;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.SearchAdapter;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.RandomUtil;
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
 * 搜索科室、医生
 *
 */
public class SearchDepartmentAndDoctorActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_search;
    private ImageView iv_delete;
    private TextView tv_cancel;
    private RelativeLayout rl_empty;
    private FlowLayout flow_layout_history_record;
    private ImageView iv_delete_history_search;
    private FrameLayout fl_content;
    private LinearLayout ll_empty;
    private RecyclerView rlv_content;

    /**
     * Id of the newest search; each response compares its own captured id with this field to tell
     * whether it is stale.
     */
    private String searchByKeywordRequestId;
    private SearchAdapter searchAdapter;
    /**
     * The same list instance is handed to the adapter, so the response handler clears and refills
     * it in place and then notifies the adapter; the row click handlers index into it by position.
     */
    private List<SearchBean> searchBeanList;
    private boolean isFamous;//是否名医挂号


    /**
     * Puts the flag under "is_famous", the key loadBundle reads back; without extras the activity
     * falls back to false.
     */
    public static void launch(Context context, boolean isFamous) {
        Intent intent = new Intent(context, SearchDepartmentAndDoctorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_famous", isFamous);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        // If the intent carries no extras, isFamous keeps its default of false.
        if (null != bundle) {
            this.isFamous = bundle.getBoolean("is_famous");
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) {
            return;
        }
        // The layout must be set before findViewByIds runs, because every view lookup there reads
        // from this inflated layout.
        setContentView(R.layout.activity_search_deparment_and_doctor);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.rl_root));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the light status bar is set again whenever the screen returns
        // to the foreground.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        et_search = findViewById(R.id.et_search);
        iv_delete = findViewById(R.id.iv_delete);
        tv_cancel = findViewById(R.id.tv_cancel);
        rl_empty = findViewById(R.id.rl_empty);
        flow_layout_history_record = findViewById(R.id.flow_layout_history_record);
        fl_content = findViewById(R.id.fl_content);
        ll_empty= findViewById(R.id.ll_empty);
        rlv_content = findViewById(R.id.rlv_content);
        iv_delete_history_search = findViewById(R.id.iv_delete_history_search);

        iv_delete.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_delete_history_search.setOnClickListener(this);

        // Only the keyboard's search action is handled and consumed by returning true; any other
        // action returns false so the default handling still runs.
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                // Leading and trailing spaces are trimmed first, so input made only of spaces
                // counts as empty and shows the prompt toast instead of searching.
                String input = StringUtil.trimHeadTail(et_search.getText().toString());
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.showToast("请输入搜索内容");
                } else {
                    //隐藏键盘
                    KeyboardUtil.hideKeyboard(et_search);
                    //记住历史纪录
                    SPUtil.saveSearchHistory(input);
                    //刷新history界面
                    initFlowLayout();
                    //开始搜索
                    searchByKeywordRequestId = RandomUtil.getRandomRequestId();
                    // A new id is made before the request, so any earlier search still in flight
                    // fails the id check in onNext and onError and is dropped.
                    searchByKeyword(searchByKeywordRequestId, input);
                }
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
                // Whenever the field becomes empty, by typing it away or through iv_delete, the
                // history panel comes back and the result and empty views are hidden; non-empty
                // edits leave the panels alone, since results only appear after a search.
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    ll_empty.setVisibility(View.GONE);
                    rl_empty.setVisibility(View.VISIBLE);
                    fl_content.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //初始化history界面
        flow_layout_history_record.setMargins(AutoSizeUtils.dp2px(context, 12), AutoSizeUtils.dp2px(context, 12));
        // Builds the history chips from storage once at startup; the margins set just above set
        // the spacing between chips.
        initFlowLayout();

        this.searchBeanList = new ArrayList<>();
        rlv_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchAdapter = new SearchAdapter(this, searchBeanList);
        // Department rows open the date booking screen with 0 and isFamous; doctor rows below open
        // the time booking screen with null and isFamous, both reading the bean at the clicked
        // position.
        searchAdapter.setOnDepartmentItemClickListener(position -> AppointmentByDate2Activity.launch(context, searchBeanList.get(position).getDepartmentBean(), 0, isFamous));
        searchAdapter.setOnDoctorItemClickListener(position -> AppointmentTimeActivity.launch(context, searchBeanList.get(position).getDoctorBean(), null, isFamous));
        rlv_content.setAdapter(searchAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                // Clearing the text fires onTextChanged, which switches the screen back to the
                // history panel.
                et_search.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_delete_history_search:
                List<String> historyList = SPUtil.getSearchHistory();
                // The confirm dialog only appears when there is stored history; with none, the tap
                // does nothing.
                if (null != historyList && !historyList.isEmpty()) {
                    ConfirmCancelDialog2 confirmCancelDialog = (ConfirmCancelDialog2) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM_CANCEL_2);
                    confirmCancelDialog.getContentTextView().setText("确定要清空搜索历史吗？");
                    confirmCancelDialog.getCancelTextView().setText("取消");
                    confirmCancelDialog.getConfirmTextView().setText("确定");
                    confirmCancelDialog.setCanceledOnTouchOutside(false);
                    // Back and outside taps cannot close the dialog, so it ends only through one
                    // of its two buttons.
                    confirmCancelDialog.setCancelable(false);
                    confirmCancelDialog.getCancelTextView().setOnClickListener(view -> {
                        confirmCancelDialog.dismiss();
                    });
                    confirmCancelDialog.getConfirmTextView().setOnClickListener(view -> {
                        confirmCancelDialog.dismiss();
                        boolean result = SPUtil.clearSearchHistory();
                        if (!result) {
                            ToastUtil.showToast("清空失败,请重试");
                        }
                        // The chips are removed directly here, without reading the history back
                        // from storage.
                        flow_layout_history_record.removeAllViews();
                    });
                    confirmCancelDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从历史记录取数据显示
     */
    private void initFlowLayout() {
        // Existing chips are cleared first, so calling this again after a search or a chip tap
        // rebuilds the list instead of adding duplicates.
        flow_layout_history_record.removeAllViews();

        List<String> historyList = SPUtil.getSearchHistory();
        if (null != historyList && !historyList.isEmpty()) {
            for (int i = 0, l = historyList.size(); i < l; i++) {
                String history = historyList.get(i);
                TextView tv = new TextView(this);

                // Each chip is 29dp tall and as wide as its text; sizes pass through the AutoSize
                // dp and sp converters so they scale like the rest of the layout.
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AutoSizeUtils.dp2px(context, 29));
                tv.setLayoutParams(layoutParams);

                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AutoSizeUtils.sp2px(context, 14));//sp->px
                tv.setTextColor(0xff3f4551);
                tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
                tv.setPadding(AutoSizeUtils.dp2px(context, 14), 0, AutoSizeUtils.dp2px(context, 14), 0);
                tv.setText(history);

                tv.setOnClickListener(view -> {
                    //隐藏键盘
                    KeyboardUtil.hideKeyboard(et_search);
                    //将当前搜索的内容放到最前面
                    SPUtil.moveSearchHistoryToFirst(history);
                    //刷新history界面
                    initFlowLayout();
                    //开始搜索
                    searchByKeywordRequestId = RandomUtil.getRandomRequestId();
                    searchByKeyword(searchByKeywordRequestId, history);
                    //将搜索置入搜索框
                    et_search.setText(history);
                    // Puts the cursor at the end of the inserted keyword.
                    et_search.setSelection(history.length());
                });
                flow_layout_history_record.addView(tv);
            }
        }
    }

    /**
     * Sends the keyword on an io thread and delivers the result on the main thread; the loading
     * dialog opens on subscribe, and doFinally closes it after success, error or disposal.
     */
    private void searchByKeyword(final String requestId, String keyword) {
        RandomUtil.getRandomRequestId();
        HashMap<String, String> map = new HashMap<>();
        map.put("KeyWord", keyword);
        // Sends "1" when isFamous is true and an empty value otherwise.
        map.put("isFamous", isFamous ? "1" : "");
        RetrofitManager.getServices(HomeService.class).searchDepartmentAndDoctorByKeyword(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    showLoadingDialog();
                })
                .doFinally(() -> {
                    hideLoadingDialog();
                })
                .subscribe(new CustomObserver<BaseResponse<DepartmentBeanList_DoctorBeanList>>() {

                    @Override
                    public void onNext(BaseResponse<DepartmentBeanList_DoctorBeanList> response) {
                        // requestId is captured for this call, while the field holds the newest
                        // id. For example, searching "A" saves id1, then "B" saves id2; when A's
                        // response arrives, id1 does not equal id2, so it is dropped and B's
                        // result stays on screen.
                        if (!searchByKeywordRequestId.equals(requestId)) {
                            return;
                        } else {
                            if (response.isSuccess()) {
                                DepartmentBeanList_DoctorBeanList departmentBeanList_doctorBeanList = response.getData();
                                if(departmentBeanList_doctorBeanList!=null) {
                                    List<DepartmentBean> departmentBeanList = departmentBeanList_doctorBeanList.getDept();
                                    List<DoctorBean> doctorBeanList = departmentBeanList_doctorBeanList.getDoctor();

                                    // If both lists are null or empty, it counts as no result: the
                                    // result list is hidden and both the empty view and the
                                    // history panel are shown.
                                    if ((departmentBeanList == null || departmentBeanList.isEmpty()) && (doctorBeanList == null || doctorBeanList.isEmpty())) {
                                        ToastUtil.showToast("无搜索结果");
                                        fl_content.setVisibility(View.GONE);
                                        ll_empty.setVisibility(View.VISIBLE);
                                        rl_empty.setVisibility(View.VISIBLE);
                                    } else {
                                        //显示布局
                                        searchBeanList.clear();
                                        if (null != departmentBeanList && !departmentBeanList.isEmpty()) {
                                            // Each group gets a title row before its items. For
                                            // example, 2 departments and 1 doctor give 5 rows:
                                            // title, department, department, title, doctor; a
                                            // group with no items gets no title.
                                            searchBeanList.add(SearchBean.createTitleBean("科室"));
                                            for (int i = 0, l = departmentBeanList.size(); i < l; i++) {
                                                searchBeanList.add(SearchBean.createDepartmentBean(departmentBeanList.get(i)));
                                            }
                                        }
                                        if (null != doctorBeanList && !doctorBeanList.isEmpty()) {
                                            searchBeanList.add(SearchBean.createTitleBean("医生"));
                                            for (int i = 0, l = doctorBeanList.size(); i < l; i++) {
                                                searchBeanList.add(SearchBean.createDoctorBean(doctorBeanList.get(i)));
                                            }
                                        }
                                        searchAdapter.notifyDataSetChanged();
                                        // Shows the results and hides the history panel.
                                        fl_content.setVisibility(View.VISIBLE);
                                        rl_empty.setVisibility(View.GONE);
                                    }
                                }else{
                                    // Missing data is treated the same as an empty result.
                                    ToastUtil.showToast("无搜索结果");
                                    fl_content.setVisibility(View.GONE);
                                    ll_empty.setVisibility(View.VISIBLE);
                                    rl_empty.setVisibility(View.VISIBLE);
                                }
                            }else{
                                // On a response that is not successful, only the server message is
                                // shown, and the panels stay as they were.
                                ToastUtil.showToast(response.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from a stale request are ignored too, so a failed older search
                        // cannot show a toast over a newer one.
                        if (!searchByKeywordRequestId.equals(requestId)) {
                            return;
                        } else {

                            ToastUtil.showToast(e.getMessage());
                        }
                    }

                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //隐藏键盘
        KeyboardUtil.hideKeyboard(et_search);
    }
}
