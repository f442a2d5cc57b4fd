/*
 * Builds and sends an image-and-text consultation form for the doctor and order passed in the
 * Intent and for the default patient card. If any of those three is missing, the page finishes
 * before any view is created. Paged history descriptions load into a list, and tapping a row
 * copies its text into the symptom box. Photos sit in a grid that keeps an "add" cell last while
 * there is room, and four option lists go to a picker activity and come back through
 * onActivityResult. Submitting hands the photos to UploadImagePresenter, whose callbacks turn them
 * into UploadMediaBeans and then call submit, which sends the form and on success posts a refresh
 * event and starts the chat.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.app.TencentIMUtil;
import com.britelin.zhujiang.interfaces.OnDeleteListener;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.ConsultByImageAndTextResultBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.HistoryDescriptionBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PastMedicalHistoryBean;
import com.britelin.zhujiang.mvp.bean.PhotoBean;
import com.britelin.zhujiang.mvp.bean.SubmitConsultOnlineByImageAndTextRequestBean;
import com.britelin.zhujiang.mvp.bean.UploadMediaBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.MediaSelector;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.presenter.UploadImagePresenter;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.HistoryDescriptionAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.PhotoAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 图文问诊单（由 JumpUtil 在支付下单成功后打开，extras："doctor" 医生，"order_id" 订单号）。
 * 填写身高体重、症状描述（可从历史描述中选取）、图片、既往病史/过敏史/生活习惯/婚姻状况，
 * 图片先上传七牛，再提交问诊单；提交成功后刷新问诊记录，并登录 IM 进入聊天室（进入后本页关闭）。
 * 各项病史格式与病例卡一致：多个选项以英文逗号连接。
 */
public class ConsultByImageAndTextActivity extends BaseActivity implements UploadImagePresenter.Callback {

    /**
     * Request codes tell apart the five pickers whose results come back through onActivityResult.
     * Each of the four history codes is paired there with one option list and one summary
     * TextView.
     */
    private static final int REQ_CODE_SELECT_PIC = 1;                  // 选择图片
    private static final int REQ_CODE_PAST_MEDICAL_HISTORY = 2;        // 既往病史
    private static final int REQ_CODE_ALLERGY_HISTORY = 3;             // 过敏史
    private static final int REQ_CODE_HABITS = 4;                      // 生活习惯
    private static final int REQ_CODE_MARITAL_STATUS = 5;              // 婚姻状况

    /**
     * Caps only the real photos in photoList; the trailing "add" cell does not count, and it is
     * dropped once the cap is reached.
     */
    private static final int MAX_PIC_NUM = 9;
    private static final int HISTORY_PAGE_SIZE = 10;
    /**
     * The one key under which photos go into the presenter's map and are read back in
     * uploadFileSucceed, so both sides must use this constant.
     */
    private static final String UPLOAD_KEY_IMAGES = "CONSULT_IMAGES";

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private TextView tv_doctor_name;
    private TextView tv_doctor_dept;
    private TextView tv_jiuzhen_person_name;
    private EditText et_height;
    private EditText et_weight;
    private EditText et_description;
    private LoadMoreRecyclerView rlv_history_description;
    private RecyclerView rlv_pic;
    private FrameLayout fl_past_medical_history;
    private TextView tv_past_medical_history;
    private FrameLayout fl_allergy_history;
    private TextView tv_allergy_history;
    private FrameLayout fl_habits;
    private TextView tv_habits;
    private FrameLayout fl_marital_status;
    private TextView tv_marital_status;
    private TextView tv_submit;

    /**
     * Filled once in loadBundle and then read without null checks in view setup, history requests
     * and submit. This relies on onCreate stopping whenever loadBundle fails.
     */
    private ConsultOnlineDoctorBean doctorBean;
    private String orderId;
    private JiuZhenCard jiuZhenCard;

    /**
     * History rows plus a placeholder row. The placeholder is either a no-data bean or a trailing
     * footer whose LOADING, LOAD_FINISHED or LOAD_FAILED state the adapter helpers change in
     * place.
     */
    private List<HistoryDescriptionBean> historyDescriptionList;
    private HistoryDescriptionAdapter historyDescriptionAdapter;
    /**
     * The last page that loaded successfully. Load-more and retry both request historyPage + 1, so
     * a page that failed is asked for again rather than skipped.
     */
    private int historyPage = 1;

    /**
     * The grid's backing list: picked photos in order, followed by an "add" cell whenever fewer
     * than MAX_PIC_NUM photos are held.
     */
    private ArrayList<PhotoBean> photoList;
    private PhotoAdapter photoAdapter;

    /**
     * Each list holds the options with their selected flags. onActivityResult replaces it with the
     * list the picker returns, and the next launch passes that list in, so earlier choices go back
     * to the picker.
     */
    private ArrayList<PastMedicalHistoryBean> pastMedicalHistoryList;
    private ArrayList<PastMedicalHistoryBean> allergyHistoryList;
    private ArrayList<PastMedicalHistoryBean> habitsList;
    private ArrayList<PastMedicalHistoryBean> maritalStatusList;

    private UploadImagePresenter uploadImagePresenter;

    /**
     * 由 JumpUtil 用 Intent 直接打开，这里只读取它放入的 "doctor" 和 "order_id"
     */
    private boolean loadBundle() {
        // The patient card comes from SPUtil, not the Intent. If it, the doctor or the order id is
        // missing, the page toasts and finishes, and the false return keeps onCreate from building
        // views that would dereference these nulls.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorBean = bundle.getParcelable("doctor");
            orderId = bundle.getString("order_id");
        }
        jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        if (doctorBean == null || TextUtils.isEmpty(orderId) || jiuZhenCard == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips setContentView and presenter creation, which is why onDestroy
        // null-checks uploadImagePresenter.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_consult_by_image_and_text);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        // The activity is its own Callback; upload results arrive in uploadFileSucceed,
        // uploadFileFailed and onUploadProgress.
        uploadImagePresenter = new UploadImagePresenter(this, this);
        findViewByIds();
        // The first history page loads without a loading dialog. Until it returns, the list shows
        // the no-data placeholder added in initHistoryDescription.
        getHistoryDescription(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(et_description);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadImagePresenter != null) {
            uploadImagePresenter.cancel();
        }
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_doctor_name = findViewById(R.id.tv_doctor_name);
        tv_doctor_dept = findViewById(R.id.tv_doctor_dept);
        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        et_height = findViewById(R.id.et_height);
        et_weight = findViewById(R.id.et_weight);
        et_description = findViewById(R.id.et_description);
        rlv_history_description = findViewById(R.id.rlv_history_description);
        rlv_pic = findViewById(R.id.rlv_pic);
        fl_past_medical_history = findViewById(R.id.fl_past_medical_history);
        tv_past_medical_history = findViewById(R.id.tv_past_medical_history);
        fl_allergy_history = findViewById(R.id.fl_allergy_history);
        tv_allergy_history = findViewById(R.id.tv_allergy_history);
        fl_habits = findViewById(R.id.fl_habits);
        tv_habits = findViewById(R.id.tv_habits);
        fl_marital_status = findViewById(R.id.fl_marital_status);
        tv_marital_status = findViewById(R.id.tv_marital_status);
        tv_submit = findViewById(R.id.tv_submit);

        // These dereferences are sound only because loadBundle already rejected a null doctorBean
        // or jiuZhenCard.
        tv_toolbar_title.setText("图文问诊");
        tv_doctor_name.setText(doctorBean.getDoctorName());
        tv_doctor_dept.setText(doctorBean.getDeptName());
        tv_jiuzhen_person_name.setText(jiuZhenCard.getName());

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        initHistoryDescription();
        initPicList();
        initHistoryOptions();

        tv_submit.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Only the symptom description is required. Height, weight and the four histories
                // may be left empty and are then sent as empty strings, and photos are optional.
                if (TextUtils.isEmpty(et_description.getText().toString().trim())) {
                    ToastUtil.showToast("请描述您的症状");
                    return;
                }
                uploadImageAndSubmit();
            }
        });
    }

    //region 历史描述
    private void initHistoryDescription() {
        ((SimpleItemAnimator) rlv_history_description.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off above because every update redraws the whole list
        // through notifyItemRangeChanged. Load-more starts disabled and is switched on only when a
        // loaded page reports more data, so page 2 cannot be requested before page 1 returns.
        rlv_history_description.setLoadMoreEnable(false);
        rlv_history_description.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlv_history_description.setOnLoadMoreListener(() -> {
            // cancel the current touch gesture before loading the next page
            rlv_history_description.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL, 0, 0, 0));
            // Asks for the page after the last one that succeeded; historyPage itself advances
            // only in onNext.
            getHistoryDescription(historyPage + 1);
        });
        historyDescriptionList = new ArrayList<>();
        // This placeholder shows until the first page arrives, and page 1's clear() removes it.
        historyDescriptionList.add(HistoryDescriptionAdapter.createNoDataBean());
        historyDescriptionAdapter = new HistoryDescriptionAdapter(this, historyDescriptionList);
        // 点击历史描述，填入症状描述
        historyDescriptionAdapter.setOnItemClickListener(position -> {
            // position indexes historyDescriptionList directly. setText(null) leaves the box
            // empty, hence the null check before moving the cursor to the end.
            String description = historyDescriptionList.get(position).getSymptomDescription();
            et_description.setText(description);
            if (description != null) {
                et_description.setSelection(description.length());
            }
        });
        historyDescriptionAdapter.setOnLoadFailedAndRetryListener(() -> {
            // Retry first flips the footer back to LOADING and redraws so progress is visible,
            // then requests the same page that failed, because historyPage was not advanced.
            HistoryDescriptionAdapter.changeLoadingBeanState(historyDescriptionList, LoadingType.LOADING);
            historyDescriptionAdapter.notifyItemRangeChanged(0, historyDescriptionList.size());
            getHistoryDescription(historyPage + 1);
        });
        rlv_history_description.setAdapter(historyDescriptionAdapter);
    }

    /**
     * 获取当前就诊人的历史症状描述（分页）
     */
    private void getHistoryDescription(final int page) {
        // All parameters are sent as strings. For example, after pages 1 and 2 have loaded,
        // historyPage is 2 and load-more sends pageNum "3" with pageSize "10".
        HashMap<String, String> map = new HashMap<>();
        map.put("patientId", jiuZhenCard.getPatientId());
        map.put("pageNum", page + "");
        map.put("pageSize", HISTORY_PAGE_SIZE + "");
        RetrofitManager.getServices(ConsultOnlineService.class).getHistoryDescription(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<HistoryDescriptionBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<HistoryDescriptionBean>>> response) {
                        if (response.isSuccess()) {
                            // The page number is recorded only on a successful response.
                            historyPage = page;
                            if (page == 1) {
                                // Page 1 replaces everything, including the placeholder and any
                                // earlier pages, so reloading from page 1 does not duplicate rows.
                                historyDescriptionList.clear();
                            }
                            PageBean<List<HistoryDescriptionBean>> pageBean = response.getData();
                            // A missing page body ends paging. On page 1 it shows the no-data row;
                            // on later pages it marks the existing footer finished.
                            if (pageBean == null) {
                                rlv_history_description.setLoadMoreEnable(false);
                                if (page == 1) {
                                    historyDescriptionList.add(HistoryDescriptionAdapter.createNoDataBean());
                                } else {
                                    HistoryDescriptionAdapter.changeLoadingBeanState(historyDescriptionList, LoadingType.LOAD_FINISHED);
                                }
                            } else {
                                List<HistoryDescriptionBean> list = pageBean.getContent();
                                // The old footer is removed before appending so that the single
                                // new footer added below stays last.
                                HistoryDescriptionAdapter.removeLoadingBean(historyDescriptionList);
                                if (list != null && !list.isEmpty()) {
                                    historyDescriptionList.addAll(list);
                                }
                                if (pageBean.noMoreData()) {
                                    rlv_history_description.setLoadMoreEnable(false);
                                    // The emptiness check runs after the clear and the append.
                                    // Page 1 with no rows gets the no-data row, while, say, page 3
                                    // with empty content after earlier rows gets a LOAD_FINISHED
                                    // footer.
                                    if (page == 1 && historyDescriptionList.isEmpty()) {
                                        historyDescriptionList.add(HistoryDescriptionAdapter.createNoDataBean());
                                    } else {
                                        historyDescriptionList.add(HistoryDescriptionAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                } else {
                                    rlv_history_description.setLoadMoreEnable(true);
                                    historyDescriptionList.add(HistoryDescriptionAdapter.createLoadingBean(LoadingType.LOADING));
                                }
                            }
                            // The whole list is redrawn because rows were added and the footer
                            // moved or changed.
                            historyDescriptionAdapter.notifyItemRangeChanged(0, historyDescriptionList.size());
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            // historyPage stays unchanged and the footer becomes LOAD_FAILED, so
                            // the retry listener asks for this same page.
                            HistoryDescriptionAdapter.changeLoadingBeanState(historyDescriptionList, LoadingType.LOAD_FAILED);
                            historyDescriptionAdapter.notifyItemRangeChanged(0, historyDescriptionList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        HistoryDescriptionAdapter.changeLoadingBeanState(historyDescriptionList, LoadingType.LOAD_FAILED);
                        historyDescriptionAdapter.notifyItemRangeChanged(0, historyDescriptionList.size());
                    }
                });
    }
    //endregion

    //region 图片
    private void initPicList() {
        // 网格随外层一起滚动
        GridLayoutManager gm = new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rlv_pic.setLayoutManager(gm);
        photoList = new ArrayList<>();
        // 最后一格是“添加”
        photoList.add(obtainAddPhotoBean());
        photoAdapter = new PhotoAdapter(context, photoList, gm, AutoSizeUtils.dp2px(context, 8));
        photoAdapter.setOnAddListener(() -> {
            // Free slots are the cap minus photos already held. With 7 photos the selector allows
            // 2; the toast covers the case where none are left.
            int canSelectNum = MAX_PIC_NUM - PhotoAdapter.getSelectedNum(photoList);
            if (canSelectNum <= 0) {
                ToastUtil.showToast("最多上传" + MAX_PIC_NUM + "张图片");
                return;
            }
            // The selector is limited to the free slots, and its result returns with
            // REQ_CODE_SELECT_PIC to handleActivityResult_SelectPic.
            MediaSelector.with(this)
                    .showCamera(true)
                    .maxSelectNum(canSelectNum)
                    .displayColumnNum(4)
                    .isShowPreviewButton(true)
                    .requestCode(REQ_CODE_SELECT_PIC)
                    .start();
        });
        photoAdapter.setOnDeleteListener(new OnDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                // Example: with 9 photos and no add cell, deleting one leaves a photo last, so the
                // add cell is appended. With 5 photos plus the add cell, the add cell stays last
                // and nothing is appended.
                photoList.remove(position);
                // 删除后数量小于上限时，重新放回“添加”
                if (!PhotoAdapter.isLastOneBelongToAdd(photoList)) {
                    photoList.add(obtainAddPhotoBean());
                }
                // A full refresh is needed because a removal and possibly an append happened
                // together.
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPicClick(int position) {
                // 图片本身不可点击，只能删除
            }
        });
        rlv_pic.setAdapter(photoAdapter);
    }

    private PhotoBean obtainAddPhotoBean() {
        // The add cell is marked only by its view type and carries no path.
        return new PhotoBean(PhotoAdapter.VIEW_TYPE_ADD, null, false, null);
    }

    private void handleActivityResult_SelectPic(Intent data) {
        ArrayList<MediaBean> mediaList = MediaSelector.obtainSelectImages(data);
        // Nothing picked leaves the grid untouched.
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        // 新图片插在“添加”之前
        if (PhotoAdapter.isLastOneBelongToAdd(photoList)) {
            photoList.remove(photoList.size() - 1);
        }
        // The loop enforces the cap on its own. For example, with 6 photos and 4 returned, it adds
        // 3, stops at 9, and the add cell is not restored below.
        for (MediaBean mediaBean : mediaList) {
            if (PhotoAdapter.getSelectedNum(photoList) >= MAX_PIC_NUM) {
                break;
            }
            // Each new cell holds the selector's local file path and shows a delete control.
            photoList.add(new PhotoBean(PhotoAdapter.VIEW_TYPE_PIC_DELETE, mediaBean.getPath(), false, "consult"));
        }
        if (PhotoAdapter.getSelectedNum(photoList) < MAX_PIC_NUM) {
            photoList.add(obtainAddPhotoBean());
        }
        photoAdapter.notifyDataSetChanged();
    }
    //endregion

    //region 既往病史、过敏史、生活习惯、婚姻状况
    private void initHistoryOptions() {
        // The option lists are rebuilt on every onCreate, so selections held here do not survive a
        // recreated activity.
        pastMedicalHistoryList = obtainOptionList("高血压", "糖尿病", "心脏病", "哮喘", "肝炎", "肾病", "肿瘤", "其他");
        allergyHistoryList = obtainOptionList("青霉素", "头孢类", "磺胺类", "海鲜", "花粉", "其他");
        habitsList = obtainOptionList("吸烟", "饮酒", "熬夜", "久坐");
        maritalStatusList = obtainOptionList("未婚", "已婚", "离异", "丧偶");

        fl_past_medical_history.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                PastMedicalHistoryActivity.launch(context, REQ_CODE_PAST_MEDICAL_HISTORY, "既往病史", false, pastMedicalHistoryList);
            }
        });
        fl_allergy_history.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                PastMedicalHistoryActivity.launch(context, REQ_CODE_ALLERGY_HISTORY, "过敏史", false, allergyHistoryList);
            }
        });
        fl_habits.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                PastMedicalHistoryActivity.launch(context, REQ_CODE_HABITS, "生活习惯", false, habitsList);
            }
        });
        fl_marital_status.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Only the boolean argument differs from the other three launches.
                PastMedicalHistoryActivity.launch(context, REQ_CODE_MARITAL_STATUS, "婚姻状况", true, maritalStatusList);
            }
        });
    }

    private ArrayList<PastMedicalHistoryBean> obtainOptionList(String... names) {
        ArrayList<PastMedicalHistoryBean> list = new ArrayList<>();
        for (String name : names) {
            PastMedicalHistoryBean bean = new PastMedicalHistoryBean();
            bean.setName(name);
            list.add(bean);
        }
        return list;
    }

    /**
     * 选中项以英文逗号连接，例如 "高血压,糖尿病"；没有选中项时返回空串
     */
    private String obtainSelectedString(List<PastMedicalHistoryBean> list) {
        // Names follow the list's order, not the order in which the user tapped them, and a null
        // list yields the same empty string as no selection.
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (PastMedicalHistoryBean bean : list) {
                if (bean.isSelect()) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(bean.getName());
                }
            }
        }
        return sb.toString();
    }

    private ArrayList<PastMedicalHistoryBean> obtainResultList(Intent data) {
        // A result with no extras yields null, and the caller then keeps the old list and summary
        // text.
        if (data == null || data.getExtras() == null) {
            return null;
        }
        return data.getExtras().getParcelableArrayList("data");
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as backing out of a picker, leaves photos and selections
        // as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<PastMedicalHistoryBean> resultList;
        switch (requestCode) {
            case REQ_CODE_SELECT_PIC:
                handleActivityResult_SelectPic(data);
                break;
            case REQ_CODE_PAST_MEDICAL_HISTORY:
                resultList = obtainResultList(data);
                if (resultList != null) {
                    pastMedicalHistoryList = resultList;
                    // The summary is replaced even when nothing is selected, so clearing every
                    // option blanks the text.
                    tv_past_medical_history.setText(obtainSelectedString(pastMedicalHistoryList));
                }
                break;
            case REQ_CODE_ALLERGY_HISTORY:
                resultList = obtainResultList(data);
                if (resultList != null) {
                    allergyHistoryList = resultList;
                    tv_allergy_history.setText(obtainSelectedString(allergyHistoryList));
                }
                break;
            case REQ_CODE_HABITS:
                resultList = obtainResultList(data);
                if (resultList != null) {
                    habitsList = resultList;
                    tv_habits.setText(obtainSelectedString(habitsList));
                }
                break;
            case REQ_CODE_MARITAL_STATUS:
                resultList = obtainResultList(data);
                if (resultList != null) {
                    maritalStatusList = resultList;
                    tv_marital_status.setText(obtainSelectedString(maritalStatusList));
                }
                break;
            default:
                break;
        }
    }

    //region 上传图片并提交
    private void uploadImageAndSubmit() {
        // The dialog stays up through upload and submit; uploadFileFailed or submit's callbacks
        // hide it.
        showLoadingDialog();
        Map<String, List<PhotoBean>> imageMap = new HashMap<>();
        // Only the photos taken from photoList by PhotoAdapter.getSelectedPhotoList are uploaded,
        // under the single UPLOAD_KEY_IMAGES entry.
        imageMap.put(UPLOAD_KEY_IMAGES, PhotoAdapter.getSelectedPhotoList(photoList));
        uploadImagePresenter.uploadImage(imageMap);
    }

    @Override
    public void uploadFileSucceed(Map<String, List<PhotoBean>> imageMap) {
        // This clears the progress hint left by onUploadProgress before the form request starts.
        getLoadingDialog().setHint("加载中...");
        List<UploadMediaBean> images = new ArrayList<>();
        // A missing map or key leaves images empty, and the form is still submitted.
        if (imageMap != null && imageMap.get(UPLOAD_KEY_IMAGES) != null) {
            for (PhotoBean photoBean : imageMap.get(UPLOAD_KEY_IMAGES)) {
                UploadMediaBean uploadMediaBean = new UploadMediaBean();
                // Width, height and the video flag are sent as strings, the flag as "1" or "0";
                // the access path is whatever path each returned PhotoBean now holds.
                uploadMediaBean.setWidth(photoBean.getWidth() + "");
                uploadMediaBean.setHeight(photoBean.getHeight() + "");
                uploadMediaBean.setIsVideo(photoBean.isVideo() ? "1" : "0");
                uploadMediaBean.setAccessPath(photoBean.getPath());
                images.add(uploadMediaBean);
            }
        }
        submit(images);
    }

    @Override
    public void uploadFileFailed(String msg) {
        getLoadingDialog().setHint("加载中...");
        // Nothing is submitted after a failed upload, and tapping submit again restarts the whole
        // upload.
        ToastUtil.showToast("图片上传失败:" + msg);
        hideLoadingDialog();
    }

    @Override
    public void onUploadProgress(int count, int current) {
        // For example, current 2 of count 5 shows "正在上传2/5张图片".
        getLoadingDialog().setHint("正在上传" + current + "/" + count + "张图片");
    }

    /**
     * 提交问诊单。加载框在 uploadImageAndSubmit 中已经显示，请求结束时隐藏。
     */
    private void submit(List<UploadMediaBean> images) {
        // The request combines the fixed doctor, order and card data with the current form. Each
        // history is joined by obtainSelectedString, for example "吸烟,熬夜" when those two habits are
        // selected.
        SubmitConsultOnlineByImageAndTextRequestBean requestBean = new SubmitConsultOnlineByImageAndTextRequestBean();
        requestBean.setOrderId(orderId);
        requestBean.setDeptId(doctorBean.getDeptId());
        requestBean.setDoctorId(doctorBean.getDoctorId());
        requestBean.setPatientId(jiuZhenCard.getPatientId());
        requestBean.setPatientName(jiuZhenCard.getName());
        requestBean.setCardNo(jiuZhenCard.getCardNo());
        requestBean.setCardType(jiuZhenCard.getCardType());
        requestBean.setHeight(et_height.getText().toString().trim());
        requestBean.setWeight(et_weight.getText().toString().trim());
        requestBean.setDiseaseHistory(obtainSelectedString(pastMedicalHistoryList));
        requestBean.setAllergyHistory(obtainSelectedString(allergyHistoryList));
        requestBean.setLifeStyle(obtainSelectedString(habitsList));
        requestBean.setMaritalStatus(obtainSelectedString(maritalStatusList));
        requestBean.setSymptomDescription(et_description.getText().toString().trim());
        requestBean.setImages(images);

        RetrofitManager.getServices(ConsultOnlineService.class)
                .submitImageAndTextConsultForm(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<ConsultByImageAndTextResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConsultByImageAndTextResultBean> response) {
                        // 在这里而不是 doFinally 中隐藏：进入聊天室前 TencentIMUtil 会再次显示加载框
                        hideLoadingDialog();
                        if (response.isSuccess()) {
                            ConsultByImageAndTextResultBean resultBean = response.getData();
                            String recordId = resultBean == null ? null : resultBean.getRecordId();
                            // An empty recordId counts as failure. The user stays on the page, and
                            // submitting again uploads the photos again.
                            if (TextUtils.isEmpty(recordId)) {
                                ToastUtil.showToast("提交失败,请重试");
                                return;
                            }
                            // 问诊记录列表新增了一条
                            EventBus.getDefault().post(new EventBusValue("REFRESH_CONSULT_ONLINE_RECORD_ALL", null));
                            // 进入聊天室，进入后由 TencentIMUtil 关闭本页
                            TencentIMUtil.loginAndJumpToChatRoom(context, doctorBean, recordId);
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hiding the dialog on error lets the user tap submit again.
                        hideLoadingDialog();
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }
    //endregion
}
