/*
 * Collects a patient's own identity documents for a medical-record copy request: three photos
 * (front, back and held in hand) plus name, ID number, phone and hospitalization number. Tapping a
 * photo opens a single-image picker; the result arrives in onActivityResult, which stores the path
 * as a PhotoBean in that ImageView's tag and shows the image. The "next step" button runs check(),
 * which copies the tags and text into the parent CopyOfMedicalRecordsStepTwoFragment's image map
 * and upload bean before asking the parent to advance. When the soft keyboard shows, a bottom
 * spacer grows and the scroll view moves the focused field above the keyboard.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsUploadBean;
import com.britelin.zhujiang.mvp.bean.PhotoBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.MediaSelector;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardHeightObserver;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Relies on being hosted inside a CopyOfMedicalRecordsStepTwoFragment within a
 * CopyOfMedicalRecordsStepTwoActivity, since both are cast without checks.
 */
public class CopyOfMedicalRecordsStepTwo_UploadIDCards_BySelf_Fragment extends BaseFragment implements
        View.OnClickListener, KeyboardHeightObserver, View.OnFocusChangeListener {

    /**
     * Request codes are matched in onActivityResult to decide which ImageView receives the picked
     * photo; they must stay distinct.
     */
    private static final int REQ_CODE_TO_SELECT_ID_CARD_FRONT = 1;  // 选择身份证-人像面
    private static final int REQ_CODE_TO_SELECT_ID_CARD_BACK = 2;   // 选择身份证-国徽面
    private static final int REQ_CODE_TO_SELECT_ID_CARD_WITH_PERSON = 3;   // 选择手持身份证

    private NestedScrollView nested_scroll_view;
    private TextView tv_patient_id_cards_hint;
    private ImageView iv_patient_id_card_front;
    private ImageView iv_patient_id_card_back;
    private ImageView iv_patient_id_card_with_person;
    private TextView tv_name;
    private EditText et_name;
    private TextView tv_card_no;
    private EditText et_card_no;
    private TextView tv_phone;
    private EditText et_phone;
    private TextView tv_hospitalization_no;
    private EditText et_hospitalization_no;
    private TextView tv_next_step;

    /**
     * Spacer whose height is set to the keyboard height so the content can scroll above the
     * keyboard; lpBottomLine is its cached layout params.
     */
    private View v_bottom_line;
    private LinearLayout.LayoutParams lpBottomLine;

    /**
     * Set once in onViewCreated from 45dp and used both to measure the gap below the focused field
     * and as extra scroll margin.
     */
    private int editHeight;       // 编辑框高度

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_copy_of_medical_records_step_two_upload_id_cards_by_self, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nested_scroll_view = view.findViewById(R.id.nested_scroll_view);
        tv_patient_id_cards_hint = view.findViewById(R.id.tv_patient_id_cards_hint);
        iv_patient_id_card_front = view.findViewById(R.id.iv_patient_id_card_front);
        iv_patient_id_card_back = view.findViewById(R.id.iv_patient_id_card_back);
        iv_patient_id_card_with_person = view.findViewById(R.id.iv_patient_id_card_with_person);
        tv_name = view.findViewById(R.id.tv_name);
        et_name = view.findViewById(R.id.et_name);
        tv_card_no = view.findViewById(R.id.tv_card_no);
        et_card_no = view.findViewById(R.id.et_card_no);
        tv_phone = view.findViewById(R.id.tv_phone);
        et_phone = view.findViewById(R.id.et_phone);
        tv_hospitalization_no = view.findViewById(R.id.tv_hospitalization_no);
        et_hospitalization_no = view.findViewById(R.id.et_hospitalization_no);
        v_bottom_line = view.findViewById(R.id.v_bottom_line);
        tv_next_step = view.findViewById(R.id.tv_next_step);

        // The cast assumes the spacer's parent is a LinearLayout; the same params object is
        // mutated and reapplied on every keyboard change.
        lpBottomLine = (LinearLayout.LayoutParams) v_bottom_line.getLayoutParams();
        editHeight = AutoSizeUtils.dp2px(activity, 45f);

        // Must run after the label views are bound above, since it writes into them.
        setRequired();

        // Focus listeners record which field is active so onKeyboardHeightChanged knows what to
        // scroll into view.
        et_name.setOnFocusChangeListener(this);
        et_card_no.setOnFocusChangeListener(this);
        et_phone.setOnFocusChangeListener(this);
        et_hospitalization_no.setOnFocusChangeListener(this);

        iv_patient_id_card_front.setOnClickListener(this);
        iv_patient_id_card_back.setOnClickListener(this);
        iv_patient_id_card_with_person.setOnClickListener(this);
        tv_next_step.setOnClickListener(this);
    }

    /**
     * Prefixes each label with an asterisk drawn in a separate colour to mark the field as
     * required.
     */
    private void setRequired() {
        tv_patient_id_cards_hint.setText(SpannableStringUtil.getInstance("*患者证件")
                .color(0xfff72d23, "*").get());
        tv_name.setText(SpannableStringUtil.getInstance("*患者姓名")
                .color(0xfff72d23, "*").get());
        tv_card_no.setText(SpannableStringUtil.getInstance("*证件号码")
                .color(0xfff72d23, "*").get());
        tv_phone.setText(SpannableStringUtil.getInstance("*手机号码")
                .color(0xfff72d23, "*").get());
        tv_hospitalization_no.setText(SpannableStringUtil.getInstance("*住 院 号")
                .color(0xfff72d23, "*").get());
    }

    @Override
    public void onClick(View view) {
        // The three photo cases differ only in request code, so each pick is routed back to its
        // own ImageView.
        switch (view.getId()) {
            case R.id.iv_patient_id_card_front:  // 身份证人像照片
                // Gallery only, no camera, exactly one image and no preview button.
                MediaSelector.with(this)
                        .showCamera(false)
                        .maxSelectNum(1)
                        .displayColumnNum(4)
                        .isShowPreviewButton(false)
                        .requestCode(REQ_CODE_TO_SELECT_ID_CARD_FRONT)
                        .start();
                break;
            case R.id.iv_patient_id_card_back:   // 身份证国徽照片
                MediaSelector.with(this)
                        .showCamera(false)
                        .maxSelectNum(1)
                        .displayColumnNum(4)
                        .isShowPreviewButton(false)
                        .requestCode(REQ_CODE_TO_SELECT_ID_CARD_BACK)
                        .start();
                break;
            case R.id.iv_patient_id_card_with_person: // 手持身份证
                MediaSelector.with(this)
                        .showCamera(false)
                        .maxSelectNum(1)
                        .displayColumnNum(4)
                        .isShowPreviewButton(false)
                        .requestCode(REQ_CODE_TO_SELECT_ID_CARD_WITH_PERSON)
                        .start();
                break;
            case R.id.tv_next_step:
                // Parent navigation happens only when every validation passes; otherwise check()
                // has already shown a toast.
                if (check()) {
                    ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).nextStep();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, leaving any earlier photo and tag unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQ_CODE_TO_SELECT_ID_CARD_FRONT:
                handleActivityResult_IDCardFront(data);
                break;
            case REQ_CODE_TO_SELECT_ID_CARD_BACK:
                handleActivityResult_IDCardBack(data);
                break;
            case REQ_CODE_TO_SELECT_ID_CARD_WITH_PERSON:
                handleActivityResult_IDCardWithPerson(data);
                break;
            default:
                break;
        }
    }

    /**
     * 处理 选择照片后的结果 - 身份证人像照
     */
    private void handleActivityResult_IDCardFront(Intent data) {
        ArrayList<MediaBean> mediaList = MediaSelector.obtainSelectImages(data);
        // An empty selection also returns early, so a previous choice is kept.
        if (mediaList == null || mediaList.isEmpty()) return;

        String path = mediaList.get(0).getPath();
        // The tag on the ImageView is the only record of the chosen photo; check() reads it later,
        // and a null tag means nothing has been picked yet.
        iv_patient_id_card_front.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
        GlideUtil.loadImage(activity, path, iv_patient_id_card_front);
    }

    /**
     * 处理 选择照片后的结果 - 身份证国徽照
     */
    private void handleActivityResult_IDCardBack(Intent data) {
        ArrayList<MediaBean> mediaList = MediaSelector.obtainSelectImages(data);
        if (mediaList == null || mediaList.isEmpty()) return;

        String path = mediaList.get(0).getPath();
        iv_patient_id_card_back.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
        GlideUtil.loadImage(activity, path, iv_patient_id_card_back);
    }

    /**
     * 处理 选择照片后的结果 - 手持身份证照
     */
    private void handleActivityResult_IDCardWithPerson(Intent data) {
        ArrayList<MediaBean> mediaList = MediaSelector.obtainSelectImages(data);
        if (mediaList == null || mediaList.isEmpty()) return;

        String path = mediaList.get(0).getPath();
        iv_patient_id_card_with_person.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
        GlideUtil.loadImage(activity, path, iv_patient_id_card_with_person);
    }

    /**
     * 校验
     */
    private boolean check() {
        // Both objects belong to the parent fragment and are filled in place, so values written
        // here are what the parent later submits.
        Map<String, List<PhotoBean>> uploadImageMap = ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).getUploadImageMap();
        CopyOfMedicalRecordsUploadBean uploadBean = ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).obtainUploadBean();

        // Checks run in on-screen order and stop at the first failure with a toast; entries
        // written before that failure stay in the map and bean.
        Object tagIDCardFront = iv_patient_id_card_front.getTag(R.id.value);
        if (tagIDCardFront == null) {
            ToastUtil.showToast("请上传身份证人像照片");
            return false;
        }
        // Each photo is stored under its own key as a one-element list.
        uploadImageMap.put("BY_SELF_PATIENT_ID_CARD_FRONT", Collections.singletonList((PhotoBean) tagIDCardFront));

        Object tagIDCardBack = iv_patient_id_card_back.getTag(R.id.value);
        if (tagIDCardBack == null) {
            ToastUtil.showToast("请上传身份证国徽照片");
            return false;
        }
        uploadImageMap.put("BY_SELF_PATIENT_ID_CARD_BACK", Collections.singletonList((PhotoBean) tagIDCardBack));

        Object tagIDCardWithPerson = iv_patient_id_card_with_person.getTag(R.id.value);
        if (tagIDCardWithPerson == null) {
            ToastUtil.showToast("请上传手持身份证照片");
            return false;
        }
        uploadImageMap.put("BY_SELF_PATIENT_ID_CARD_WITH_PERSON", Collections.singletonList((PhotoBean) tagIDCardWithPerson));

        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入患者姓名");
            return false;
        }
        uploadBean.setPatientName(name);

        String card_no = et_card_no.getText().toString();
        if (TextUtils.isEmpty(card_no)) {
            ToastUtil.showToast("请输入证件号码");
            return false;
        }
        // Non-empty input must also pass the ID-card validator, so a failed format check gets a
        // different message from a blank field.
        if (!IDCardCheckUtils.isValidatedAllIdCard(card_no)) {
            ToastUtil.showToast("请输入正确的证件号码");
            return false;
        }
        uploadBean.setIdCard(card_no);

        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号码");
            return false;
        }
        // Same two-stage check as the ID number: empty first, then format via PhoneCheckUtils.
        if (!PhoneCheckUtils.isPhoneLegal(phone)) {
            ToastUtil.showToast("请输入正确的手机号码");
            return false;
        }
        uploadBean.setPhone(phone);

        String hospitalization_no = et_hospitalization_no.getText().toString();
        if (TextUtils.isEmpty(hospitalization_no)) {
            ToastUtil.showToast("请输入住院号");
            return false;
        }
        // The hospitalization number is stored in the bean's source_id field.
        uploadBean.setSource_id(hospitalization_no);

        return true;
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // A positive height means the keyboard is showing; zero or less collapses the spacer in
        // the else branch.
        if (height > 0) {
            // Reacts only when both the activity's and the parent fragment's current page are
            // index 0, so a hidden instance does not resize or scroll.
            int position = ((CopyOfMedicalRecordsStepTwoActivity) activity).getCurrentFragmentPosition();
            if (position != 0) return;

            int positionChild = ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).getCurrentFragmentPosition();
            if (positionChild != 0) return;

            // Enlarging the spacer by the keyboard height gives the scroll view room to lift the
            // lowest fields above the keyboard.
            lpBottomLine.height = height;
            v_bottom_line.setLayoutParams(lpBottomLine);

            int[] location = new int[2];
            // Screen Y of the focused field's top edge; et_focus is set by onFocusChange.
            et_focus.getLocationOnScreen(location);
            int distanceToBottom;
            // Computes the space between the bottom of the focused field and the bottom of the
            // root; the status bar height is subtracted as well when the immersive screen height
            // is not positive.
            if (ScreenUtil.getImmersiveScreenHeight(activity) > 0) {
                distanceToBottom = ((CopyOfMedicalRecordsStepTwoActivity) activity).getRootHeight()
                        - location[1] - editHeight;
            } else {
                distanceToBottom = ((CopyOfMedicalRecordsStepTwoActivity) activity).getRootHeight()
                        - location[1] - editHeight - ScreenUtil.getStatusBarHeight(activity);
            }
            // Negative means the keyboard covers the field. Example: root 2000, field top 1500,
            // editHeight 135 gives 365; a keyboard of 800 gives -435, so the view scrolls by 435 +
            // 135 = 570.
            int imageViewDistanceToBottom = distanceToBottom - height;
            if (imageViewDistanceToBottom < 0) {
                nested_scroll_view.smoothScrollBy(0, -imageViewDistanceToBottom + editHeight);
            }
        } else {
            lpBottomLine.height = 0;
            v_bottom_line.setLayoutParams(lpBottomLine);
        }
    }

    /**
     * Last field that gained focus; losing focus does not clear it, so it keeps the most recent
     * field.
     */
    private EditText et_focus;  // 被选中的编辑框

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Only the four EditTexts register this listener, so the cast holds for them.
            et_focus = (EditText) view;
        }
    }

    /**
     * Exposes the focused field so the hosting classes can act on it.
     */
    public EditText getEt_focus() {
        return et_focus;
    }
}
