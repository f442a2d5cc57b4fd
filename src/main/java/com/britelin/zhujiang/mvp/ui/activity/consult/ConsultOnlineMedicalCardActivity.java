/*
 * Shows one consultation record card for the default patient card held by SPUtil. launch passes
 * the record id as the "record_id" extra, and loadBundle reads it, closing the screen when the id
 * is empty. onCreate then sets up the layout and status bar, binds the views and calls
 * getMedicalCardDetail. That method queries the record list filtered by patient and record id on
 * an IO thread, then picks the matching entry on the main thread. initData fills the patient
 * header from the stored card and the record fields. It builds an image grid and four label flow
 * layouts from comma-separated strings.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineRecordBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PhotoBean;
import com.britelin.zhujiang.mvp.bean.UploadMediaBean;
import com.britelin.zhujiang.mvp.function.decoration.GridItemDecoration;
import com.britelin.zhujiang.mvp.function.decoration.divider.ColorDivider;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PhotoAdapter;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ConsultOnlineMedicalCardActivity extends BaseActivity {

    //病例号
    private String recordId;

    //toolbar
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    //就诊人就诊卡号
    private TextView tv_jiuzhen_person_card_no;
    //就诊人头像
    private ImageView iv_jiuzhen_person_head_pic;
    //就诊人姓名
    private TextView tv_jiuzhen_person_name;
    //就诊人生日
    private TextView tv_jiuzhen_person_birthday;
    //身高
    private TextView tv_height_weight_height;
    //体重
    private TextView tv_height_weight_weight;
    //症状描述
    private TextView tv_zhengzhuang_description_content;
    //症状描述图片
    private RecyclerView rlv_pic;
    //既往病史
    private FlowLayout flow_layout_past_medical_history;
    //过敏史
    private FlowLayout flow_layout_allergy_history;
    //生活习惯
    private FlowLayout flow_layout_habits;
    //婚姻状态
    private FlowLayout flow_layout_marital_status;

    /**
     * Set only in getMedicalCardDetail's onNext; initData reads it and is called only after it is
     * non-null.
     */
    private ConsultOnlineRecordBean consultOnlineRecordBean;

    /**
     * The "record_id" key must match the one read in loadBundle.
     */
    public static void launch(Context context, String recordId) {
        Intent intent = new Intent(context, ConsultOnlineMedicalCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("record_id", recordId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false and calls finish when the extras are missing or the id is null or empty; with
     * no bundle, recordId simply stays null.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            recordId = bundle.getString("record_id");
        }
        if (TextUtils.isEmpty(recordId)) {
            ToastUtil.showToast("recordId为空");
            finish();
            return false;
        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a failed loadBundle the rest of setup is skipped, so no layout is set and no
        // request is made.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_consult_online_medical_card);

        //去除画面加载过程中窗口的黑色背景
        getWindow().setBackgroundDrawable(null);
        //全屏沉浸模式，并设置状态栏底色透明,状态栏文字颜色跟随
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        //标题栏paddingTop，需要根据实际情况而定
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        //中间内容区域marginTop，需要根据实际情况而定
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));

        // The views must be bound first because the network callback writes into them.
        findViewByIds();
        getMedicalCardDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the light status bar mode is reapplied after
        // other screens change it.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {

        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);

        tv_jiuzhen_person_card_no = findViewById(R.id.tv_jiuzhen_person_card_no);
        iv_jiuzhen_person_head_pic = findViewById(R.id.iv_jiuzhen_person_head_pic);
        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        tv_jiuzhen_person_birthday = findViewById(R.id.tv_jiuzhen_person_birthday);
        tv_height_weight_height = findViewById(R.id.tv_height_weight_height);
        tv_height_weight_weight = findViewById(R.id.tv_height_weight_weight);
        tv_zhengzhuang_description_content = findViewById(R.id.tv_zhengzhuang_description_content);

        rlv_pic = findViewById(R.id.rlv_pic);

        flow_layout_past_medical_history = findViewById(R.id.flow_layout_past_medical_history);
        flow_layout_allergy_history = findViewById(R.id.flow_layout_allergy_history);
        flow_layout_habits = findViewById(R.id.flow_layout_habits);
        flow_layout_marital_status = findViewById(R.id.flow_layout_marital_status);

        tv_toolbar_title.setText("病例卡");

        iv_toolbar_back.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * 获取就诊人病例列表
     */
    private void getMedicalCardDetail() {
        // The stored default card supplies the patientId and name filters. pageNum and pageSize
        // are sent as empty strings, and recordId narrows the result.
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "");
        map.put("pageSize", "");
        map.put("patientId", jiuZhenCard.getPatientId());
        map.put("patientName", jiuZhenCard.getName());
        map.put("recordId", recordId);
        // subscribeOn(io) keeps the request off the UI thread, and observeOn(mainThread) lets
        // onNext touch views. The loading dialog is shown on subscribe and hidden in doFinally
        // after success, error or disposal.
        RetrofitManager.getServices(ConsultOnlineService.class).getRecordList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .doOnSubscribe(disposable -> {
                    showLoadingDialog();
                })

                .doFinally(() -> {
                    hideLoadingDialog();
                })

                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ConsultOnlineRecordBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ConsultOnlineRecordBean>>> response) {
                        // There are three outcomes: a non-success response shows the server
                        // message; success with no matching record shows a retry toast; a match
                        // fills the screen.
                        if (response.isSuccess()) {
                            PageBean<List<ConsultOnlineRecordBean>> pageBean = response.getData();
                            if (pageBean != null) {
                                consultOnlineRecordBean = getMedicalCardDetailById(pageBean.getContent(), recordId);
                            }
                            // When pageBean is null the field keeps its earlier value, which is
                            // null on the first load, so the failure toast appears.
                            if (consultOnlineRecordBean == null) {
                                ToastUtil.showToast("获取病例卡详情失败,请重试");
                            } else {
                                initData();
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
     * Scans the list in order and returns the first item whose id equals recordId. It returns null
     * for an empty id, a null or empty list, or no match. For example, with ids "a" and "b" and
     * recordId "b", it returns the second item. Calling equals on recordId avoids a problem when
     * an item's id is null.
     */
    private ConsultOnlineRecordBean getMedicalCardDetailById(List<ConsultOnlineRecordBean> list, String recordId) {
        if (TextUtils.isEmpty(recordId)) {
            return null;
        }
        if (list == null || list.isEmpty()) {
            return null;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ConsultOnlineRecordBean item = list.get(i);
            if (recordId.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    private void initData() {
        // The default card is read again here, so the header shows the card as stored at the time
        // the response arrives.
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        //就诊人就诊卡号
        tv_jiuzhen_person_card_no.setText("就诊号 " + jiuZhenCard.getCardNo());
        //就诊人头像
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_person_head_pic, jiuZhenCard);
        //就诊人姓名
        tv_jiuzhen_person_name.setText(jiuZhenCard.getName());
        //就诊人生日
        tv_jiuzhen_person_birthday.setText(jiuZhenCard.getBirthDay());
        //体重
        tv_height_weight_weight.setText(consultOnlineRecordBean.getWeight());
        //身高
        tv_height_weight_height.setText(consultOnlineRecordBean.getHeight());
        //症状描述
        tv_zhengzhuang_description_content.setText(consultOnlineRecordBean.getSymptomDescription());
        //症状描述图片
        initPicList(consultOnlineRecordBean.getImages());
        //既往病史
        initPastMedicalHistoryFlowLayout(consultOnlineRecordBean.getDiseaseHistory());
        //过敏史
        initAllergyHistoryFlowLayout(consultOnlineRecordBean.getAllergyHistory());
        //生活习惯
        initHabitsFlowLayout(consultOnlineRecordBean.getLifeStyle());
        //婚姻状态
        initMaritalStatusFlowLayout(consultOnlineRecordBean.getMaritalStatus());
    }

    /**
     * 初始化症状描述图片列表
     */
    private void initPicList(List<UploadMediaBean> imageList) {
        // With no images the grid is hidden and no adapter or decoration is set.
        if (imageList == null || imageList.isEmpty()) {
            rlv_pic.setVisibility(View.GONE);
            return;
        }
        //图片保存在list中给点击查看大图时候使用
        List<String> imageStringList = transferToStringList(imageList);
        rlv_pic.setVisibility(View.VISIBLE);
        ArrayList<PhotoBean> picList = new ArrayList<>();
        for (UploadMediaBean bean : imageList) {
            PhotoBean photoBean = new PhotoBean(1, bean.getAccessPath(), true, null);
            picList.add(photoBean);
        }

        // The grid has three columns, and vertical scrolling is turned off so the grid does not
        // scroll on its own inside the page.
        GridLayoutManager gm = new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rlv_pic.setLayoutManager(gm);
        //间隔大小
        int photoSpacing = AutoSizeUtils.dp2px(this, 8);
        rlv_pic.addItemDecoration(new GridItemDecoration.Builder(context).
                rowDivider(new ColorDivider(Color.WHITE, photoSpacing)).
                columnDivider(new ColorDivider(Color.WHITE, photoSpacing)).
                build());

        PhotoAdapter photoAdapter = new PhotoAdapter(context, picList, gm, photoSpacing);
        // A tap opens the full-screen preview at the tapped position, with the download button off
        // and drag-to-close enabled up and down.
        photoAdapter.setOnContentListener(position -> {
            ImagePreview.getInstance()
                    .setContext(context)
                    //不显示下载保存按钮
                    .setShowDownButton(false)
                    .setEnableDragClose(true)
                    .setEnableUpDragClose(true)
                    .setImageList(imageStringList)
                    .setIndex(position)
                    .start();
        });
        rlv_pic.setAdapter(photoAdapter);
    }

    /**
     * 初始化既往病史列表
     */
    private void initPastMedicalHistoryFlowLayout(String diseaseHistoryString) {
        // Clearing the layout first prevents duplicate labels if this is called again. The 26dp
        // and 13dp spacings are converted to pixels before being passed in.
        flow_layout_past_medical_history.removeAllViews();
        flow_layout_past_medical_history.setMargins(AutoSizeUtils.dp2px(context, 26), AutoSizeUtils.dp2px(context, 13));
        // A null or empty string yields a single "无" label. Otherwise the string is split on
        // commas into one label each: "A,B" gives two labels, and "A,B," also gives two, because
        // split drops trailing empty strings.
        List<String> diseaseHistoryList = Arrays.asList("无");
        if (!TextUtils.isEmpty(diseaseHistoryString)) {
            diseaseHistoryList = Arrays.asList(diseaseHistoryString.split(","));
        }
        for (String diseaseHistory : diseaseHistoryList) {
            TextView tv = new TextView(context);
            tv.setIncludeFontPadding(false);
            tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
            tv.setTextColor(0xFFA4ADBE);
            // The size is computed in pixels from 13sp and set with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 13));
            tv.setText(diseaseHistory);
            flow_layout_past_medical_history.addView(tv);
        }
    }

    /**
     * 初始化过敏史列表
     */
    private void initAllergyHistoryFlowLayout(String allergyHistoryString) {
        // Follows the same pattern as the medical history list: clear, set spacing, default to
        // "无", split on commas, and add one grey 13sp label per entry.
        flow_layout_allergy_history.removeAllViews();
        flow_layout_allergy_history.setMargins(AutoSizeUtils.dp2px(context, 26), AutoSizeUtils.dp2px(context, 13));
        List<String> allergyHistoryList = Arrays.asList("无");
        if (!TextUtils.isEmpty(allergyHistoryString)) {
            allergyHistoryList = Arrays.asList(allergyHistoryString.split(","));
        }
        for (String allergyHistory : allergyHistoryList) {
            TextView tv = new TextView(context);
            tv.setIncludeFontPadding(false);
            tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
            tv.setTextColor(0xFFA4ADBE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 13));
            tv.setText(allergyHistory);
            flow_layout_allergy_history.addView(tv);
        }
    }

    /**
     * 初始化生活习惯列表
     */
    private void initHabitsFlowLayout(String habitsString) {
        // Follows the same pattern as the medical history list, with "无" as the label when no
        // habits are recorded.
        flow_layout_habits.removeAllViews();
        flow_layout_habits.setMargins(AutoSizeUtils.dp2px(context, 26), AutoSizeUtils.dp2px(context, 13));
        List<String> habitsList = Arrays.asList("无");
        if (!TextUtils.isEmpty(habitsString)) {
            habitsList = Arrays.asList(habitsString.split(","));
        }
        for (String habits : habitsList) {
            TextView tv = new TextView(context);
            tv.setIncludeFontPadding(false);
            tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
            tv.setTextColor(0xFFA4ADBE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 13));
            tv.setText(habits);
            flow_layout_habits.addView(tv);
        }
    }

    /**
     * 初始化婚姻状态列表
     */
    private void initMaritalStatusFlowLayout(String maritalStatusString) {
        flow_layout_marital_status.removeAllViews();
        flow_layout_marital_status.setMargins(AutoSizeUtils.dp2px(context, 26), AutoSizeUtils.dp2px(context, 13));
        // Falls back to "未婚" when the string is empty. Unlike the other lists, only one label is
        // added.
        List<String> maritalStatusList = Arrays.asList("未婚");
        if (!TextUtils.isEmpty(maritalStatusString)) {
            maritalStatusList = Arrays.asList(maritalStatusString.split(","));
        }
        TextView tv = new TextView(context);
        tv.setIncludeFontPadding(false);
        tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
        tv.setTextColor(0xFFA4ADBE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 13));
        // Only the first comma-separated value is shown, so "X,Y" displays just "X".
        tv.setText(maritalStatusList.get(0));
        flow_layout_marital_status.addView(tv);
    }

    /**
     * Returns null for a null or empty list. Its only caller has already returned in that case, so
     * it always gets a non-empty list there.
     */
    private List<String> transferToStringList(List<UploadMediaBean> imageList) {
        if (imageList == null || imageList.isEmpty()) {
            return null;
        }
        List<String> stringList = new ArrayList<>();
        for (UploadMediaBean uploadMediaBean : imageList) {
            stringList.add(uploadMediaBean.getAccessPath());
        }
        return stringList;
    }

}
