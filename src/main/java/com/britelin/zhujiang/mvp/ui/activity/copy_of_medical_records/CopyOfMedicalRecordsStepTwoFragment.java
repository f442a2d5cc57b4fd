/*
 * Runs step two of a medical-record copy request as a four-page ViewPager that the user cannot
 * swipe, with either the BY_SELF or the BY_THE_OTHER page set, chosen from the fragment arguments.
 * The child pages share data held here: an upload bean built lazily from the parent activity's
 * card and type, an image map keyed by the constants below, and the submit result. nextStep moves
 * forward one page at a time and may ask the activity to fetch data. uploadImage sends the image
 * map through UploadImagePresenter, and its success callback fills the bean's image fields before
 * submit posts it with Retrofit. When the post succeeds, the result is stored, the confirm page
 * refreshes and the pager advances.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.contrarywind.interfaces.IPickerViewData;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CopyContent;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsSubmitResultBean;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsUploadBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.bean.PhotoBean;
import com.britelin.zhujiang.mvp.bean.UploadMediaBean;
import com.britelin.zhujiang.mvp.function.media.photo_preview.OnPageSelectedListener;
import com.britelin.zhujiang.mvp.presenter.UploadImagePresenter;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsStepTwoActivity.Type;
import com.britelin.zhujiang.mvp.ui.widget.SmartViewPager;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.CopyOfMedicalRecordsService;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardHeightObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 病历复印步骤2(分两种情况：本人和他人)
 * </p>
 */
public class CopyOfMedicalRecordsStepTwoFragment extends BaseFragment implements UploadImagePresenter.Callback, KeyboardHeightObserver {

    /**
     * Keys into uploadImageMap; uploadFileSucceed reads the first PhotoBean under each. BY_SELF
     * uses its three keys, and BY_THE_OTHER uses seven: patient front, back and with-person, the
     * same three for the agent, and the license.
     */
    public static final String BY_SELF_PATIENT_ID_CARD_FRONT = "BY_SELF_PATIENT_ID_CARD_FRONT";
    public static final String BY_SELF_PATIENT_ID_CARD_BACK = "BY_SELF_PATIENT_ID_CARD_BACK";
    public static final String BY_SELF_PATIENT_ID_CARD_WITH_PERSON = "BY_SELF_PATIENT_ID_CARD_WITH_PERSON";
    public static final String BY_THE_OTHER_PATIENT_ID_CARD_FRONT = "BY_THE_OTHER_PATIENT_ID_CARD_FRONT";
    public static final String BY_THE_OTHER_PATIENT_ID_CARD_BACK = "BY_THE_OTHER_PATIENT_ID_CARD_BACK";
    public static final String BY_THE_OTHER_PATIENT_ID_CARD_WITH_PERSON = "BY_THE_OTHER_PATIENT_ID_CARD_WITH_PERSON";
    public static final String BY_THE_OTHER_AGENT_ID_CARD_FRONT = "BY_THE_OTHER_AGENT_ID_CARD_FRONT";
    public static final String BY_THE_OTHER_AGENT_ID_CARD_BACK = "BY_THE_OTHER_AGENT_ID_CARD_BACK";
    public static final String BY_THE_OTHER_AGENT_ID_CARD_WITH_PERSON = "BY_THE_OTHER_AGENT_ID_CARD_WITH_PERSON";
    public static final String BY_THE_OTHER_LICENSE = "BY_THE_OTHER_LICENSE";

    /**
     * Shared static picker options; each lambda supplies the label text for one entry.
     * Arrays.asList gives a fixed-size list, so entries cannot be added or removed.
     */
    public static List<IPickerViewData> COPY_USAGE_LIST = Arrays.asList(
            () -> "医保报销", () -> "特殊病种", () -> "慢病复诊", () -> "司法诉讼", () -> "转移病历", () -> "新生儿报户口");

    /**
     * Static and shared by every instance of this fragment; each CopyContent starts with its flag
     * false. The list is fixed-size, like the usage list.
     */
    public static List<CopyContent> COPY_CONTENT_LIST = Arrays.asList(
            new CopyContent("0", "全部", false), new CopyContent("1", "主诉", false),
            new CopyContent("2", "现病史", false), new CopyContent("3", "既往史", false),
            new CopyContent("4", "诊断结果", false), new CopyContent("5", "治疗意见", false),
            new CopyContent("6", "检验报告", false), new CopyContent("7", "检查报告", false),
            new CopyContent("8", "出院报告", false)
    );

    private TextView tv_upload_id_cards;
    private TextView tv_copy_usage;
    private TextView tv_deliver_way;
    private TextView tv_confirm_info;
    private SmartViewPager view_pager;
    private List<Fragment> fragmentList;

    /**
     * Created by obtainUploadBean. uploadFileSucceed and submit use it without a null check, so
     * obtainUploadBean must run before an upload finishes.
     */
    private CopyOfMedicalRecordsUploadBean uploadBean;
    /**
     * Created by getUploadImageMap. uploadImage passes this field as it is, so it is still null
     * there if getUploadImageMap was never called.
     */
    private Map<String, List<PhotoBean>> uploadImageMap;
    private UploadImagePresenter uploadImagePresenter;
    /**
     * Stays null until a submit returns success with non-null data.
     */
    private CopyOfMedicalRecordsSubmitResultBean resultBean;
    private Type type;

    /**
     * Stores the type under the "type" key, which loadBundle reads back.
     */
    public static CopyOfMedicalRecordsStepTwoFragment newInstance(Type type) {
        CopyOfMedicalRecordsStepTwoFragment instance = new CopyOfMedicalRecordsStepTwoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * If there are no arguments or no type, shows a toast and finishes the host activity.
     */
    private void loadBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = (Type) bundle.getSerializable("type");
        }
        if (type == null) {
            ToastUtil.showToast("类型为空");
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_copy_of_medical_records_step_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built first; the presenter reports progress, success and failure back through this
        // fragment's Callback methods.
        uploadImagePresenter = new UploadImagePresenter(activity, this);
        loadBundle();

        tv_upload_id_cards = view.findViewById(R.id.tv_upload_id_cards);
        tv_copy_usage = view.findViewById(R.id.tv_copy_usage);
        tv_deliver_way = view.findViewById(R.id.tv_deliver_way);
        tv_confirm_info = view.findViewById(R.id.tv_confirm_info);
        view_pager = view.findViewById(R.id.view_pager);
        // Each page change re-highlights the tab labels and sets the parent toolbar title for
        // pages 0 to 3.
        view_pager.addOnPageChangeListener(new OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                setSelected(position);

                CopyOfMedicalRecordsStepTwoActivity parentActivity = (CopyOfMedicalRecordsStepTwoActivity) getActivity();
                if (parentActivity == null) {
                    return;
                }

                switch (position) {
                    case 0:
                        parentActivity.setToolbarTitle("上传证件");
                        break;
                    case 1:
                        parentActivity.setToolbarTitle("复印用途");
                        break;
                    case 2:
                        parentActivity.setToolbarTitle("领取方式");
                        break;
                    case 3:
                        parentActivity.setToolbarTitle("确认信息");
                        break;
                }
            }
        });
        // With swiping off, the page changes only through setCurrentItem, as nextStep does.
        view_pager.setPagingEnabled(false);

        // Page order is fixed: 0 upload ID cards, 1 copy usage, 2 deliver way, 3 confirm. nextStep
        // checks 2 and 3, and submit and uploadConfirmFragmentData cast index 3, so they rely on
        // this order.
        fragmentList = new ArrayList<>();
        switch (type) {
            case BY_SELF:
                fragmentList.add(new CopyOfMedicalRecordsStepTwo_UploadIDCards_BySelf_Fragment());
                fragmentList.add(new CopyOfMedicalRecordsStepTwo_CopyUsage_BySelf_Fragment());
                fragmentList.add(new CopyOfMedicalRecordsStepTwo_DeliverWay_BySelf_Fragment());
                fragmentList.add(new CopyOfMedicalRecordsStepTwo_ConfirmInfo_BySelf_Fragment());
                break;
            case BY_THE_OTHER:
                fragmentList.add(new CopyOfMedicalRecordsStepTwo_UploadIDCards_ByTheOther_Fragment());
                fragmentList.add(new CopyOfMedicalRecordsStepTwo_CopyUsage_ByTheOther_Fragment());
                fragmentList.add(new CopyOfMedicalRecordsStepTwo_DeliverWay_ByTheOther_Fragment());
                fragmentList.add(new CopyOfMedicalRecordsStepTwo_ConfirmInfo_ByTheOther_Fragment());
                break;
        }
        CopyOfMedicalRecordsStepTwoActivity stepTwoActivity = (CopyOfMedicalRecordsStepTwoActivity) activity;
        // Adds this page list to the list the parent activity keeps.
        stepTwoActivity.getChildChildFragmentList().add(fragmentList);

        // A limit equal to the page count (4) keeps every page's view alive while moving between
        // pages.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        // The adapter hands out the prebuilt instances instead of creating new ones, so the
        // entries in fragmentList are the fragments the pager shows.
        view_pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
    }

    /**
     * Resets all four tab labels to grey regular text, then sets the label at position to blue
     * bold. Any position outside 0–3 leaves all four grey.
     */
    private void setSelected(int position) {
        tv_upload_id_cards.setTextColor(0xffb6bdcc);
        tv_upload_id_cards.setTypeface(Typeface.DEFAULT);
        tv_copy_usage.setTextColor(0xffb6bdcc);
        tv_copy_usage.setTypeface(Typeface.DEFAULT);
        tv_deliver_way.setTextColor(0xffb6bdcc);
        tv_deliver_way.setTypeface(Typeface.DEFAULT);
        tv_confirm_info.setTextColor(0xffb6bdcc);
        tv_confirm_info.setTypeface(Typeface.DEFAULT);
        switch (position) {
            case 0:
                tv_upload_id_cards.setTextColor(0xff5aadfb);
                tv_upload_id_cards.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 1:
                tv_copy_usage.setTextColor(0xff5aadfb);
                tv_copy_usage.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 2:
                tv_deliver_way.setTextColor(0xff5aadfb);
                tv_deliver_way.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 3:
                tv_confirm_info.setTextColor(0xff5aadfb);
                tv_confirm_info.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }
    }

    /**
     * Moves one page forward without animation. Moving from 1 to 2 asks the activity for the
     * pickup address if its cached one is empty. Moving from 2 to 3 asks for the pay-way list if
     * the cached list is empty.
     */
    public void nextStep() {
        int currentItem = view_pager.getCurrentItem() + 1;
        setSelected(currentItem);
        view_pager.setCurrentItem(currentItem, false);
        if (currentItem == 2) {
            String deliverBySelfAddress = ((CopyOfMedicalRecordsStepTwoActivity) activity).getDeliverBySelfAddress();
            if (TextUtils.isEmpty(deliverBySelfAddress)) {
                ((CopyOfMedicalRecordsStepTwoActivity) activity).getTakeBySelfAddress(true, null);
            }
        } else if (currentItem == 3) {
            List<PayWayBean> payWayBeanList = ((CopyOfMedicalRecordsStepTwoActivity) activity).getPayWayBeanList();
            if (payWayBeanList.isEmpty()) {
                ((CopyOfMedicalRecordsStepTwoActivity) activity).getPayWayList(true, null);
            }
        }
    }

    /**
     * The bean is built once, from the parent activity's card and its type's getS value. Later
     * calls return the same instance, so fields set by the pages add up on one object.
     */
    public CopyOfMedicalRecordsUploadBean obtainUploadBean() {
        if (uploadBean == null) {
            JiuZhenCard jiuZhenCard = ((CopyOfMedicalRecordsStepTwoActivity) activity).getJiuZhenCard();
            uploadBean = new CopyOfMedicalRecordsUploadBean();
            uploadBean.setType(((CopyOfMedicalRecordsStepTwoActivity) activity).getType().getS());
            uploadBean.setPatientId(jiuZhenCard.getPatientId());
            uploadBean.setCardNo(jiuZhenCard.getCardNo());
            uploadBean.setCardType(jiuZhenCard.getCardType());
        }
        return uploadBean;
    }

    public CopyOfMedicalRecordsSubmitResultBean obtainUploadResultBean() {
        return resultBean;
    }

    /**
     * Returns the same map on every call after the first.
     */
    public Map<String, List<PhotoBean>> getUploadImageMap() {
        if (uploadImageMap == null) {
            uploadImageMap = new HashMap<>();
        }
        return uploadImageMap;
    }

    /**
     * Index of the page on screen, 0 to 3 in the order set up in onViewCreated.
     */
    public int getCurrentFragmentPosition() {
        return view_pager.getCurrentItem();
    }

    /**
     * Chooses the cast from the parent activity's current position: 0 casts to the BySelf confirm
     * page and 1 to the ByTheOther one. Any other position does nothing. The cast only succeeds
     * when that position matches the Type used to build fragmentList.
     */
    public void uploadConfirmFragmentData() {
        int parentCurrentFragmentPosition = ((CopyOfMedicalRecordsStepTwoActivity) activity).getCurrentFragmentPosition();
        Fragment fragment = fragmentList.get(3);
        if (parentCurrentFragmentPosition == 0) {
            ((CopyOfMedicalRecordsStepTwo_ConfirmInfo_BySelf_Fragment) fragment).updateData();
        } else if (parentCurrentFragmentPosition == 1) {
            ((CopyOfMedicalRecordsStepTwo_ConfirmInfo_ByTheOther_Fragment) fragment).updateData();
        }
    }

    /**
     * Each key the current type needs must map to a non-empty list, because the first element is
     * read with no checks. The hint is reset and the dialog is left open, because submit's
     * doFinally closes it. A type that is neither value closes the dialog here.
     */
    @Override
    public void uploadFileSucceed(Map<String, List<PhotoBean>> imageData) {
        getLoadingDialog().setHint("加载中...");
        Log.e("00000000000", "图片上传成功:" + imageData.toString());
        if (type == Type.BY_SELF) {
            uploadBean.setIdCardImageHUrl(obtainAUploadMediaBean(imageData.get(BY_SELF_PATIENT_ID_CARD_FRONT).get(0)));
            uploadBean.setIdCardImageNUrl(obtainAUploadMediaBean(imageData.get(BY_SELF_PATIENT_ID_CARD_BACK).get(0)));
            uploadBean.setIdCardImagePUrl(obtainAUploadMediaBean(imageData.get(BY_SELF_PATIENT_ID_CARD_WITH_PERSON).get(0)));
            submit();
        } else if (type == Type.BY_THE_OTHER) {
            uploadBean.setIdCardImageHUrl(obtainAUploadMediaBean(imageData.get(BY_THE_OTHER_PATIENT_ID_CARD_FRONT).get(0)));
            uploadBean.setIdCardImageNUrl(obtainAUploadMediaBean(imageData.get(BY_THE_OTHER_PATIENT_ID_CARD_BACK).get(0)));
            uploadBean.setIdCardImagePUrl(obtainAUploadMediaBean(imageData.get(BY_THE_OTHER_PATIENT_ID_CARD_WITH_PERSON).get(0)));

            uploadBean.setAgentIdCardImageHUrl(obtainAUploadMediaBean(imageData.get(BY_THE_OTHER_AGENT_ID_CARD_FRONT).get(0)));
            uploadBean.setAgentIdCardImageNUrl(obtainAUploadMediaBean(imageData.get(BY_THE_OTHER_AGENT_ID_CARD_BACK).get(0)));
            uploadBean.setAgentIdCardImagePUrl(obtainAUploadMediaBean(imageData.get(BY_THE_OTHER_AGENT_ID_CARD_WITH_PERSON).get(0)));

            uploadBean.setAuthorizationLetterImageUrl(obtainAUploadMediaBean(imageData.get(BY_THE_OTHER_LICENSE).get(0)));

            submit();
        } else {
            hideLoadingDialog();
        }
    }

    /**
     * Shows upload progress in the dialog; for example, currentCount 2 and totalCount 7 give
     * "正在上传2/7张图片".
     */
    @Override
    public void onUploadProgress(int totalCount, int currentCount) {
        getLoadingDialog().setHint("正在上传" + currentCount + "/" + totalCount + "张图片");
    }

    /**
     * Resets the hint, shows the error and closes the dialog; nothing is submitted.
     */
    @Override
    public void uploadFileFailed(String msg) {
        getLoadingDialog().setHint("加载中...");
        ToastUtil.showToast("图片上传失败:" + msg);
        hideLoadingDialog();
    }

    /**
     * The diagnosis is copied from the activity at submit time, so it holds whatever the activity
     * has at that moment. The request runs on the io scheduler and the result is handled on the
     * main thread.
     */
    private void submit() {
        CopyOfMedicalRecordsStepTwoActivity stepTwoActivity = (CopyOfMedicalRecordsStepTwoActivity) activity;
        uploadBean.setDiagnosis(stepTwoActivity.getDiagnosis());

        RetrofitManager.getServices(CopyOfMedicalRecordsService.class)
                .apply(uploadBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<CopyOfMedicalRecordsSubmitResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<CopyOfMedicalRecordsSubmitResultBean> response) {
                        // A success flag with null data still counts as a failure and shows a
                        // retry message.
                        if (response.isSuccess()) {
                            CopyOfMedicalRecordsSubmitResultBean data = response.getData();
                            if (data == null) {
                                ToastUtil.showToast("提交失败,请重试");
                            } else {
                                // The result is stored first, then the confirm page for the
                                // current type refreshes, then nextStep moves the pager forward.
                                resultBean = data;
                                switch (type) {
                                    case BY_SELF:
                                        CopyOfMedicalRecordsStepTwo_ConfirmInfo_BySelf_Fragment bySelfFragment = (CopyOfMedicalRecordsStepTwo_ConfirmInfo_BySelf_Fragment) fragmentList.get(3);
                                        bySelfFragment.updateData();
                                        nextStep();
                                        break;
                                    case BY_THE_OTHER:
                                        CopyOfMedicalRecordsStepTwo_ConfirmInfo_ByTheOther_Fragment otherFragment = (CopyOfMedicalRecordsStepTwo_ConfirmInfo_ByTheOther_Fragment) fragmentList.get(3);
                                        otherFragment.updateData();
                                        nextStep();
                                        break;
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
     * Passes the keyboard height to each page that implements the observer, in page order.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        int size = fragmentList.size();
        for (int i = 0; i < size; i++) {
            Fragment fragment = fragmentList.get(i);
            if (fragment instanceof KeyboardHeightObserver) {
                ((KeyboardHeightObserver) fragment).onKeyboardHeightChanged(height, orientation);
            }
        }
    }

    /**
     * Returns the focus EditText of the page on screen only if that page is one of the two
     * upload-ID-card pages. Any other page, or an index with no page, returns null.
     */
    public EditText getFocusEditText() {
        int currentItem = view_pager.getCurrentItem();
        for (int i = 0, size = fragmentList.size(); i < size; i++) {
            if (currentItem == i) {
                Fragment fragment = fragmentList.get(i);
                if (fragment instanceof CopyOfMedicalRecordsStepTwo_UploadIDCards_BySelf_Fragment) {
                    return ((CopyOfMedicalRecordsStepTwo_UploadIDCards_BySelf_Fragment) fragment).getEt_focus();
                } else if (fragment instanceof CopyOfMedicalRecordsStepTwo_UploadIDCards_ByTheOther_Fragment) {
                    return ((CopyOfMedicalRecordsStepTwo_UploadIDCards_ByTheOther_Fragment) fragment).getEt_focus();
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Opens the loading dialog before the presenter starts. The presenter then calls
     * onUploadProgress, uploadFileSucceed or uploadFileFailed.
     */
    public void uploadImage() {
        showLoadingDialog();
        uploadImagePresenter.uploadImage(uploadImageMap);
    }

    /**
     * Turns numbers into strings by concatenation; for example, width 1080 becomes "1080", and the
     * video flag becomes "1" or "0".
     */
    private UploadMediaBean obtainAUploadMediaBean(PhotoBean photoBean) {
        UploadMediaBean uploadMediaBean = new UploadMediaBean();
        uploadMediaBean.setWidth(photoBean.getWidth() + "");
        uploadMediaBean.setHeight(photoBean.getHeight() + "");
        uploadMediaBean.setIsVideo(photoBean.isVideo() ? "1" : "0");
        uploadMediaBean.setAccessPath(photoBean.getPath());
        return uploadMediaBean;
    }
}
