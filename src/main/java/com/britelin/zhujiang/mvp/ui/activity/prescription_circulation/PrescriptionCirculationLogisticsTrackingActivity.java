/*
 * Shows the tracking screen for one express order, identified by an ID and a tracking number
 * passed in the launch intent. onCreate checks those two values, inflates the layout and binds the
 * views, and the binding step then starts a single network request for the tracking data. On a
 * successful response the tracking number and company name are filled in and a receipt address
 * view is appended to ll_content. One row per tracking entry is appended after it, with the first
 * entry highlighted. Tracking rows carry a tag under R.id.type so the remove helpers can find them
 * among ll_content's children.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationLogisticsTrackingBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationLogisticsTrackingItemBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PrescriptionCirculationService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrescriptionCirculationLogisticsTrackingActivity extends BaseActivity {
    private ImageView iv_toolbar_back;
    private ImageView iv_express_company_logo;
    private TextView tv_express_company_name;
    private TextView tv_express_no;
    private TextView tv_toolbar_title;
    private LinearLayout ll_content;

    /**
     * Both are read from the launch intent in loadBundle and sent unchanged as the expressId and
     * expressNo request parameters.
     */
    private String expressId;
    private String expressNo;

    /**
     * Puts both values under the private bundle keys that loadBundle reads back; if either value
     * is empty or missing, the opened screen shows a toast and closes itself.
     */
    public static void launch(Context context, String expressId, String expressNo) {
        Intent intent = new Intent(context, PrescriptionCirculationLogisticsTrackingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_EXPRESS_ID, expressId);
        bundle.putString(BUNDLE_KEY_EXPRESS_NO, expressNo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static final String BUNDLE_KEY_EXPRESS_ID = "express_id";
    private static final String BUNDLE_KEY_EXPRESS_NO = "express_no";

    /**
     * Returns false after a toast and finish when either value is null or empty, whether the
     * bundle is missing or a key is absent; callers must stop setup on false.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            expressId = bundle.getString(BUNDLE_KEY_EXPRESS_ID);
            expressNo = bundle.getString(BUNDLE_KEY_EXPRESS_NO);
        }

        if (TextUtils.isEmpty(expressId) || TextUtils.isEmpty(expressNo)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView keeps a closing activity from inflating views or firing
        // the network request.
        if (!loadBundle()) return;
        setContentView(R.layout.activity_prescription_circulation_logistics_tracking);
        getWindow().setBackgroundDrawable(null);

        // These ScreenUtil calls look up views by ID, so they must come after setContentView.
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));

        // findViewByIds also starts the tracking request, so loading begins only after every view
        // field is bound.
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, not only on creation, so the status bar mode is applied again
        // whenever the screen returns to the foreground.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        iv_express_company_logo = findViewById(R.id.iv_express_company_logo);
        tv_express_company_name = findViewById(R.id.tv_express_company_name);
        tv_express_no = findViewById(R.id.tv_express_no);
        ll_content = findViewById(R.id.ll_content);

        tv_toolbar_title.setText("物流跟踪");

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        getLogisticsTrackingInfo();
    }

    /**
     * The request runs on the IO scheduler and delivers on the main thread, so onNext can touch
     * views directly. The loading dialog appears on subscribe and is hidden in doFinally, which
     * runs on success, error and disposal.
     */
    private void getLogisticsTrackingInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("expressId", expressId);
        map.put("expressNo", expressNo);
        RetrofitManager.getServices(PrescriptionCirculationService.class).getLogisticsTracking(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PrescriptionCirculationLogisticsTrackingBean>>() {
                    @Override
                    public void onNext(BaseResponse<PrescriptionCirculationLogisticsTrackingBean> response) {
                        // An unsuccessful response only shows the server message. A successful one
                        // with a null bean still reaches the empty-list toast, because list stays
                        // null.
                        if (response.isSuccess()) {
                            PrescriptionCirculationLogisticsTrackingBean bean = response.getData();
                            List<PrescriptionCirculationLogisticsTrackingItemBean> list = null;
                            if (null != bean) {
                                tv_express_no.setText("单号："+bean.getExpressNo());
                                tv_express_company_name.setText(bean.getName());
                                // The address view is appended before the tracking rows, so it
                                // comes ahead of them in ll_content.
                                addReceiptAddressLayout(bean);
                                list = bean.getExpressList();
                            }
                            if (null == list || list.isEmpty()) {
                                ToastUtil.showToast("暂无物流信息");
                            } else {
                                addLogisticsTrackingLayout(list);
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
     * Clears earlier tracking rows, then inflates one tagged row per non-null item. Null items get
     * no row but still count in size, so the first and last checks use list positions.
     */
    private void addLogisticsTrackingLayout(List<PrescriptionCirculationLogisticsTrackingItemBean> list) {
        removeAllLogisticsTrackingLayout();

        int size = list.size();
        for (int i = 0; i < size; i++) {
            PrescriptionCirculationLogisticsTrackingItemBean bean = list.get(i);
            if (null != bean) {
                View view = View.inflate(context, R.layout.layout_prescription_circulation_logistics_tracking_item, null);
                // This tag lets removeAllLogisticsTrackingLayout pick these rows out from the
                // other children of ll_content.
                view.setTag(R.id.type, "logistics");

                View v_line_1 = view.findViewById(R.id.v_line_1);
                View v_line_2 = view.findViewById(R.id.v_line_2);
                View v_unselect = view.findViewById(R.id.v_unselect);
                ImageView iv_select = view.findViewById(R.id.iv_select);

                TextView tv_status = view.findViewById(R.id.tv_status);
                TextView tv_remark = view.findViewById(R.id.tv_remark);
                TextView tv_time = view.findViewById(R.id.tv_time);
                tv_status.setText(bean.getStatus());
                tv_remark.setText(bean.getContext());
                tv_time.setText(bean.getTime());

                // Position 0 is the highlighted entry: it gets the first text color and the select
                // icon, while every later entry gets the second color and the unselect marker.
                if (i == 0) {
                    tv_status.setTextColor(0xff131929);
                    tv_remark.setTextColor(0xff131929);
                    iv_select.setVisibility(View.VISIBLE);
                    v_unselect.setVisibility(View.GONE);
                } else {
                    tv_status.setTextColor(0xff939fb3);
                    tv_remark.setTextColor(0xff939fb3);
                    iv_select.setVisibility(View.GONE);
                    v_unselect.setVisibility(View.VISIBLE);
                }

                // Connector lines depend on position. A single entry shows neither line; with size
                // 3, row 0 shows only v_line_2, row 1 shows both, and row 2 shows only v_line_1.
                if (size == 1) {
                    v_line_1.setVisibility(View.GONE);
                    v_line_2.setVisibility(View.GONE);
                } else if (i == 0) {
                    v_unselect.setVisibility(View.GONE);
                    iv_select.setVisibility(View.VISIBLE);
                    v_line_1.setVisibility(View.GONE);
                    v_line_2.setVisibility(View.VISIBLE);
                } else if (i == size - 1) {
                    v_unselect.setVisibility(View.VISIBLE);
                    iv_select.setVisibility(View.GONE);
                    v_line_2.setVisibility(View.GONE);
                    v_line_1.setVisibility(View.VISIBLE);
                } else {
                    v_unselect.setVisibility(View.VISIBLE);
                    iv_select.setVisibility(View.GONE);
                    v_line_2.setVisibility(View.VISIBLE);
                    v_line_1.setVisibility(View.VISIBLE);
                }

                ll_content.addView(view);
            }
        }
    }

    /**
     * Calls removeReceiptAddressLayout first, then inflates the address view, prefixes the address
     * with a bracketed label and appends the view to ll_content.
     */
    private void addReceiptAddressLayout(PrescriptionCirculationLogisticsTrackingBean bean) {
        removeReceiptAddressLayout();

        View view = View.inflate(context, R.layout.layout_prescription_circulation_logistics_tracking_receipt_address, null);
        TextView tv_receipt_address = view.findViewById(R.id.tv_receipt_address);
        tv_receipt_address.setText("[收货地址]" + bean.getReceiveAddress());

        ll_content.addView(view);
    }

    /**
     * Matching views are collected first and removed afterwards, because removing inside the index
     * loop would shift later children down and skip some of them.
     */
    private void removeAllLogisticsTrackingLayout() {
        List<View> viewList = new ArrayList<>();

        int l = ll_content.getChildCount();
        for (int i = 0; i < l; i++) {
            View view = ll_content.getChildAt(i);
            if ("logistics".equals(view.getTag(R.id.type))) {
                viewList.add(view);
            }
        }

        for (View v : viewList) {
            ll_content.removeView(v);
        }
    }

    /**
     * Removes only the first child tagged receipt_address and returns at once, so the indices that
     * shift after removeView are never read.
     */
    private void removeReceiptAddressLayout() {
        int l = ll_content.getChildCount();
        for (int i = 0; i < l; i++) {
            View view = ll_content.getChildAt(i);
            if ("receipt_address".equals(view.getTag(R.id.type))) {
                ll_content.removeView(view);
                return;
            }
        }
    }
}
