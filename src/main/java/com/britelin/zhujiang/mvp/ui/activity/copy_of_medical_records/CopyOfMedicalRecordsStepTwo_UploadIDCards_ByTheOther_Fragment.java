/*
 * Collects the documents and details for a records request made through a delegated agent: seven
 * photos (the patient's ID card front, back and hand-held, the agent's ID card front, back and
 * hand-held, and the agent's certificate) plus the patient's name, ID number, phone and
 * hospitalization number. Tapping a photo slot opens MediaSelector with its own request code, and
 * onActivityResult sends the result to a handler that stores a PhotoBean as that ImageView's tag
 * under R.id.value and displays the image. On "next", check() reads those tags and the text
 * fields, writes them into the parent step fragment's upload map and upload bean, and only then
 * calls the parent's nextStep(). Focus tracking and the keyboard-height callback work together so
 * the field being edited is scrolled above the soft keyboard.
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
 * Must be hosted as a child of CopyOfMedicalRecordsStepTwoFragment inside
 * CopyOfMedicalRecordsStepTwoActivity, because check(), onClick and onKeyboardHeightChanged cast
 * getParentFragment() and activity to those types.
 */
public class CopyOfMedicalRecordsStepTwo_UploadIDCards_ByTheOther_Fragment extends BaseFragment implements View.OnClickListener, KeyboardHeightObserver, View.OnFocusChangeListener {

    /**
     * Last EditText that gained focus, set only by onFocusChange and never cleared when focus
     * leaves; it stays null until one of the four text fields is focused, and
     * onKeyboardHeightChanged reads its screen position.
     */
    private EditText et_focus;

    private NestedScrollView nested_scroll_view;//滚动容器

    private TextView tv_patient_id_cards_hint;//患者证件titleTextView

    private ImageView iv_patient_id_card_front;//患者身份证正面

    private ImageView iv_patient_id_card_back;//患者身份证反面

    private ImageView iv_patient_id_card_with_person;//患者身份证手持

    private TextView tv_agent_id_cards_hint;//委托代理人证件titleTextView

    private ImageView iv_agent_id_card_front;//委托代理人身份证正面

    private ImageView iv_agent_id_card_back;//委托代理人身份证反面

    private ImageView iv_agent_id_card_with_person;//委托代理人身份证手持

    private TextView tv_agent_license_hint;//委托代理人证书titleTextView

    private ImageView iv_agent_license;//委托代理人证书

    private TextView tv_name;//name titleTextView
    private EditText et_name;//name

    private TextView tv_card_no;//证件号码titleTextView
    private EditText et_card_no;//证件号码

    private EditText et_phone;//手机号码
    private TextView tv_phone;//手机号码titleTextView

    private TextView tv_hospitalization_no;//住院号titleTextView
    private EditText et_hospitalization_no;//住院号

    /**
     * Spacer at the bottom of the scroll content; onKeyboardHeightChanged sets its height to the
     * keyboard height so the scroll view has enough content left to lift the lower fields above
     * the keyboard.
     */
    private View v_bottom_line;//用于consumer软键盘
    private LinearLayout.LayoutParams lpBottomLine;//底部view的布局参数
    /**
     * Field height of 45dp converted to pixels in onViewCreated; used both as the field's bottom
     * offset and as extra scroll margin.
     */
    private int editHeight;//EditText高度（用于consumer软键盘）

    private TextView tv_next_step;//下一步

    /**
     * Codes 1 to 7 tell onActivityResult which ImageView a picked photo belongs to, so each must
     * stay unique within this fragment.
     */
    private static final int REQ_CODE_TO_SELECT_PATIENT_ID_CARD_FRONT = 1;//选择患者身份证正面
    private static final int REQ_CODE_TO_SELECT_PATIENT_ID_CARD_BACK = 2;//选择患者身份证反面
    private static final int REQ_CODE_TO_SELECT_PATIENT_ID_CARD_WITH_PERSON = 3;//选择患者手持身份证
    private static final int REQ_CODE_TO_SELECT_AGENT_ID_CARD_FRONT = 4;//选择委托代理人身份证正面
    private static final int REQ_CODE_TO_SELECT_AGENT_ID_CARD_BACK = 5;//选择委托代理人身份证反面
    private static final int REQ_CODE_TO_SELECT_AGENT_ID_CARD_WITH_PERSON = 6;//选择委托代理人手持身份证
    private static final int REQ_CODE_TO_SELECT_AGENT_LICENSE = 7;//选择委托代理人证书

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_copy_of_medical_records_step_two_upload_id_cards_by_the_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nested_scroll_view = view.findViewById(R.id.nested_scroll_view);
        tv_patient_id_cards_hint = view.findViewById(R.id.tv_patient_id_cards_hint);
        iv_patient_id_card_front = view.findViewById(R.id.iv_patient_id_card_front);
        iv_patient_id_card_back = view.findViewById(R.id.iv_patient_id_card_back);
        iv_patient_id_card_with_person = view.findViewById(R.id.iv_patient_id_card_with_person);
        tv_agent_id_cards_hint = view.findViewById(R.id.tv_agent_id_cards_hint);
        iv_agent_id_card_front = view.findViewById(R.id.iv_agent_id_card_front);
        iv_agent_id_card_back = view.findViewById(R.id.iv_agent_id_card_back);
        iv_agent_id_card_with_person = view.findViewById(R.id.iv_agent_id_card_with_person);
        tv_agent_license_hint = view.findViewById(R.id.tv_agent_license_hint);
        iv_agent_license = view.findViewById(R.id.iv_agent_license);
        tv_name = view.findViewById(R.id.tv_name);
        et_name = view.findViewById(R.id.et_name);
        tv_card_no = view.findViewById(R.id.tv_card_no);
        et_card_no = view.findViewById(R.id.et_card_no);
        et_phone = view.findViewById(R.id.et_phone);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_hospitalization_no = view.findViewById(R.id.tv_hospitalization_no);
        et_hospitalization_no = view.findViewById(R.id.et_hospitalization_no);
        v_bottom_line = view.findViewById(R.id.v_bottom_line);
        tv_next_step = view.findViewById(R.id.tv_next_step);

        // The cast holds only while v_bottom_line's parent in the layout is a LinearLayout; any
        // other parent makes it throw ClassCastException.
        lpBottomLine = (LinearLayout.LayoutParams) v_bottom_line.getLayoutParams();

        // For example, on a density-3 screen 45dp becomes 135px.
        editHeight = AutoSizeUtils.dp2px(activity, 45);

        setRequired();

        // Only these four EditTexts register the focus listener, which is why onFocusChange can
        // cast its view to EditText.
        et_name.setOnFocusChangeListener(this);
        et_card_no.setOnFocusChangeListener(this);
        et_phone.setOnFocusChangeListener(this);
        et_hospitalization_no.setOnFocusChangeListener(this);

        iv_patient_id_card_front.setOnClickListener(this);
        iv_patient_id_card_back.setOnClickListener(this);
        iv_patient_id_card_with_person.setOnClickListener(this);
        iv_agent_id_card_front.setOnClickListener(this);
        iv_agent_id_card_back.setOnClickListener(this);
        iv_agent_id_card_with_person.setOnClickListener(this);
        iv_agent_license.setOnClickListener(this);
        tv_next_step.setOnClickListener(this);
    }

    /**
     * Prefixes each required label with an asterisk and colours only the "*" span with a fixed
     * opaque colour, leaving the label text in its normal style.
     */
    private void setRequired() {
        tv_patient_id_cards_hint.setText(SpannableStringUtil.getInstance("*患者证件").color(0xFFF72D23, "*").get());
        tv_agent_id_cards_hint.setText(SpannableStringUtil.getInstance("*委托代理人证件").color(0xFFF72D23, "*").get());
        tv_agent_license_hint.setText(SpannableStringUtil.getInstance("*委托代理证书").color(0xFFF72D23, "*").get());
        tv_name.setText(SpannableStringUtil.getInstance("*患者姓名").color(0xFFF72D23, "*").get());
        tv_card_no.setText(SpannableStringUtil.getInstance("*证件号码").color(0xFFF72D23, "*").get());
        tv_phone.setText(SpannableStringUtil.getInstance("*手机号码").color(0xFFF72D23, "*").get());
        tv_hospitalization_no.setText(SpannableStringUtil.getInstance("*住 院 号").color(0xFFF72D23, "*").get());
    }

    @Override
    public void onClick(View v) {
        // All seven image cases open the same selector setup (camera off, one pick, four columns,
        // no preview button); only the request code differs, and onActivityResult routes on that
        // code.
        switch (v.getId()) {
            /**选择图像*/
            case R.id.iv_patient_id_card_front:/**选择患者身份证正面*/
                MediaSelector.with(this).showCamera(false).maxSelectNum(1).displayColumnNum(4).isShowPreviewButton(false).requestCode(REQ_CODE_TO_SELECT_PATIENT_ID_CARD_FRONT).start();
                break;
            case R.id.iv_patient_id_card_back:/**选择患者身份证反面*/
                MediaSelector.with(this).showCamera(false).maxSelectNum(1).displayColumnNum(4).isShowPreviewButton(false).requestCode(REQ_CODE_TO_SELECT_PATIENT_ID_CARD_BACK).start();
                break;
            case R.id.iv_patient_id_card_with_person:/**选择患者手持身份证*/
                MediaSelector.with(this).showCamera(false).maxSelectNum(1).displayColumnNum(4).isShowPreviewButton(false).requestCode(REQ_CODE_TO_SELECT_PATIENT_ID_CARD_WITH_PERSON).start();
                break;
            case R.id.iv_agent_id_card_front:/**选择委托代理人身份证正面*/
                MediaSelector.with(this).showCamera(false).maxSelectNum(1).displayColumnNum(4).isShowPreviewButton(false).requestCode(REQ_CODE_TO_SELECT_AGENT_ID_CARD_FRONT).start();
                break;
            case R.id.iv_agent_id_card_back:/**选择委托代理人身份证反面*/
                MediaSelector.with(this).showCamera(false).maxSelectNum(1).displayColumnNum(4).isShowPreviewButton(false).requestCode(REQ_CODE_TO_SELECT_AGENT_ID_CARD_BACK).start();
                break;
            case R.id.iv_agent_id_card_with_person:/**选择委托代理人手持身份证*/
                MediaSelector.with(this).showCamera(false).maxSelectNum(1).displayColumnNum(4).isShowPreviewButton(false).requestCode(REQ_CODE_TO_SELECT_AGENT_ID_CARD_WITH_PERSON).start();
                break;
            case R.id.iv_agent_license:/**选择委托代理人证书*/
                MediaSelector.with(this).showCamera(false).maxSelectNum(1).displayColumnNum(4).isShowPreviewButton(false).requestCode(REQ_CODE_TO_SELECT_AGENT_LICENSE).start();
                break;

            // check() writes into the parent's map and bean as it goes, so a check that fails
            // midway can leave the earlier entries already stored; nextStep() runs only when every
            // check passes.
            case R.id.tv_next_step:/**下一步*/
                if (check()) {
                    ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).nextStep();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the slot keeps its earlier photo and tag.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                /**选择患者身份证正面*/
                case REQ_CODE_TO_SELECT_PATIENT_ID_CARD_FRONT:
                    handleActivityResult_PatientIDCardFront(data);
                    break;
                /**选择患者身份证反面*/
                case REQ_CODE_TO_SELECT_PATIENT_ID_CARD_BACK:
                    handleActivityResult_PatientIDCardBack(data);
                    break;
                /**选择患者手持身份证*/
                case REQ_CODE_TO_SELECT_PATIENT_ID_CARD_WITH_PERSON:
                    handleActivityResult_PatientIDCardWithPerson(data);
                    break;
                /**选择委托代理人身份证正面*/
                case REQ_CODE_TO_SELECT_AGENT_ID_CARD_FRONT:
                    handleActivityResult_AgentIDCardFront(data);
                    break;
                /**选择委托代理人身份证反面*/
                case REQ_CODE_TO_SELECT_AGENT_ID_CARD_BACK:
                    handleActivityResult_AgentIDCardBack(data);
                    break;
                /**选择委托代理人手持身份证*/
                case REQ_CODE_TO_SELECT_AGENT_ID_CARD_WITH_PERSON:
                    handleActivityResult_AgentIDCardWithPerson(data);
                    break;
                /**选择委托代理人证书*/
                case REQ_CODE_TO_SELECT_AGENT_LICENSE:
                    handleActivityResult_AgentLicense(data);
                    break;
            }
        }
    }

    /**选择患者身份证正面*/
    private void handleActivityResult_PatientIDCardFront(Intent data) {
        // With maxSelectNum(1) only the first item is used; a null or empty result leaves the slot
        // untouched, and a new pick replaces the previous tag.
        ArrayList<MediaBean> list = MediaSelector.obtainSelectImages(data);
        if (list != null && !list.isEmpty()) {
            String path = list.get(0).getPath();
            // check() treats a non-null tag under R.id.value as proof that this slot was filled,
            // so the tag must be set here as well as the image loaded.
            iv_patient_id_card_front.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
            GlideUtil.loadImage(activity, path, iv_patient_id_card_front);
        }
    }

    /**选择患者身份证反面*/
    private void handleActivityResult_PatientIDCardBack(Intent data) {
        ArrayList<MediaBean> list = MediaSelector.obtainSelectImages(data);
        if (list != null && !list.isEmpty()) {
            String path = list.get(0).getPath();
            iv_patient_id_card_back.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
            GlideUtil.loadImage(activity, path, iv_patient_id_card_back);
        }
    }

    /**选择患者手持身份证*/
    private void handleActivityResult_PatientIDCardWithPerson(Intent data) {
        ArrayList<MediaBean> list = MediaSelector.obtainSelectImages(data);
        if (list != null && !list.isEmpty()) {
            String path = list.get(0).getPath();
            iv_patient_id_card_with_person.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
            GlideUtil.loadImage(activity, path, iv_patient_id_card_with_person);
        }
    }

    /**选择委托代理人身份证正面*/
    private void handleActivityResult_AgentIDCardFront(Intent data) {
        ArrayList<MediaBean> list = MediaSelector.obtainSelectImages(data);
        if (list != null && !list.isEmpty()) {
            String path = list.get(0).getPath();
            iv_agent_id_card_front.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
            GlideUtil.loadImage(activity, path, iv_agent_id_card_front);
        }
    }

    /**选择委托代理人身份证反面*/
    private void handleActivityResult_AgentIDCardBack(Intent data) {
        ArrayList<MediaBean> list = MediaSelector.obtainSelectImages(data);
        if (list != null && !list.isEmpty()) {
            String path = list.get(0).getPath();
            iv_agent_id_card_back.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
            GlideUtil.loadImage(activity, path, iv_agent_id_card_back);
        }
    }

    /**选择委托代理人手持身份证*/
    private void handleActivityResult_AgentIDCardWithPerson(Intent data) {
        ArrayList<MediaBean> list = MediaSelector.obtainSelectImages(data);
        if (list != null && !list.isEmpty()) {
            String path = list.get(0).getPath();
            iv_agent_id_card_with_person.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
            GlideUtil.loadImage(activity, path, iv_agent_id_card_with_person);
        }
    }

    /**选择委托代理人证书*/
    private void handleActivityResult_AgentLicense(Intent data) {
        ArrayList<MediaBean> list = MediaSelector.obtainSelectImages(data);
        if (list != null && !list.isEmpty()) {
            String path = list.get(0).getPath();
            // The certificate slot stores the same PhotoBean arguments, including "idCard", as the
            // six ID-card slots.
            iv_agent_license.setTag(R.id.value, new PhotoBean(1, path, false, "idCard"));
            GlideUtil.loadImage(activity, path, iv_agent_license);
        }
    }

    /**
     * Validates in a fixed order: the seven photos, then name, ID number, phone and
     * hospitalization number. At the first failure it shows that item's toast and returns false,
     * so the user sees one message at a time.
     */
    private boolean check() {
        // The map and bean belong to the parent step fragment; this method fills them, and the
        // parent reads them after nextStep().
        Map<String, List<PhotoBean>> uploadImageMap = ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).getUploadImageMap();
        CopyOfMedicalRecordsUploadBean uploadBean = ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).obtainUploadBean();

        Object tag;//ImageView tag

        tag = iv_patient_id_card_front.getTag(R.id.value);
        if (tag == null) {
            ToastUtil.showToast("请上传患者身份证人像照片");
            return false;
        }
        // Each key maps to an immutable one-element list, and put replaces any earlier value, so
        // running check() again after a new pick overwrites the old photo.
        uploadImageMap.put("BY_THE_OTHER_PATIENT_ID_CARD_FRONT", Collections.singletonList((PhotoBean) tag));

        tag = iv_patient_id_card_back.getTag(R.id.value);
        if (tag == null) {
            ToastUtil.showToast("请上传患者身份证国徽照片");
            return false;
        }
        uploadImageMap.put("BY_THE_OTHER_PATIENT_ID_CARD_BACK", Collections.singletonList((PhotoBean) tag));

        tag = iv_patient_id_card_with_person.getTag(R.id.value);
        if (tag == null) {
            ToastUtil.showToast("请上传患者手持身份证照片");
            return false;
        }
        uploadImageMap.put("BY_THE_OTHER_PATIENT_ID_CARD_WITH_PERSON", Collections.singletonList((PhotoBean) tag));

        tag = iv_agent_id_card_front.getTag(R.id.value);
        if (tag == null) {
            ToastUtil.showToast("请上传代理人身份证人像照片");
            return false;
        }
        uploadImageMap.put("BY_THE_OTHER_AGENT_ID_CARD_FRONT", Collections.singletonList((PhotoBean) tag));

        tag = iv_agent_id_card_back.getTag(R.id.value);
        if (tag == null) {
            ToastUtil.showToast("请上传代理人身份证国徽照片");
            return false;
        }
        uploadImageMap.put("BY_THE_OTHER_AGENT_ID_CARD_BACK", Collections.singletonList((PhotoBean) tag));

        tag = iv_agent_id_card_with_person.getTag(R.id.value);
        if (tag == null) {
            ToastUtil.showToast("请上传代理人手持身份证照片");
            return false;
        }
        uploadImageMap.put("BY_THE_OTHER_AGENT_ID_CARD_WITH_PERSON", Collections.singletonList((PhotoBean) tag));

        tag = iv_agent_license.getTag(R.id.value);
        if (tag == null) {
            ToastUtil.showToast("请上传委托代理证书");
            return false;
        }
        uploadImageMap.put("BY_THE_OTHER_LICENSE", Collections.singletonList((PhotoBean) tag));

        String name = et_name.getText().toString();
        // TextUtils.isEmpty rejects only an empty string, so a name made only of spaces passes and
        // is stored as entered.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入患者姓名");
            return false;
        } else {
            uploadBean.setPatientName(name);
        }

        String card_no = et_card_no.getText().toString();
        if (TextUtils.isEmpty(card_no)) {
            ToastUtil.showToast("请输入证件号码");
            return false;
        } else if (!IDCardCheckUtils.isValidatedAllIdCard(card_no)) {
            ToastUtil.showToast("请输入正确的证件号码");
            return false;
        } else {
            uploadBean.setIdCard(card_no);
        }

        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号码");
            return false;
        } else if (!PhoneCheckUtils.isPhoneLegal(phone)) {
            ToastUtil.showToast("请输入正确的手机号码");
            return false;
        } else {
            uploadBean.setPhone(phone);
        }

        String hospitalizationNo = et_hospitalization_no.getText().toString();
        if (TextUtils.isEmpty(hospitalizationNo)) {
            ToastUtil.showToast("请输入住院号");
            return false;
        } else {
            // The hospitalization number is stored in the bean's source_id.
            uploadBean.setSource_id(hospitalizationNo);
        }
        return true;
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // A positive height means the keyboard is showing; zero or less means it is hidden, and
        // the else branch collapses the spacer back to 0.
        if (height > 0) {
            // Reacts only when the activity's current page is position 1 and the parent's current
            // child is position 0, so keyboard events raised while another page is showing do not
            // resize or scroll this one.
            if (((CopyOfMedicalRecordsStepTwoActivity) activity).getCurrentFragmentPosition() != 1) {
                return;
            }
            int currentFragmentPosition = ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).getCurrentFragmentPosition();
            if (currentFragmentPosition != 0) {
                return;
            }
            //软键盘显示的逻辑代码
            lpBottomLine.height = height;//设置底部view的高为软键盘的高
            v_bottom_line.setLayoutParams(lpBottomLine);
            // location[1] receives the focused field's top edge in screen pixels.
            int[] location = new int[2];
            et_focus.getLocationOnScreen(location);
            // An immersive screen height above zero selects the formula without status-bar
            // correction.
            boolean isFullScreen = ScreenUtil.getImmersiveScreenHeight(activity) > 0;
            int hidden;
            if (isFullScreen) {
                //沉浸式全面屏
                hidden = ((CopyOfMedicalRecordsStepTwoActivity) activity).getRootHeight() - location[1] - editHeight;
            } else {
                //非沉浸式全面屏
                hidden = ((CopyOfMedicalRecordsStepTwoActivity) activity).getRootHeight() - location[1] - editHeight - ScreenUtil.getStatusBarHeight(activity);
            }
            // A negative value is how far the keyboard overlaps the field. A 800px keyboard with
            // hidden 305 gives -495.
            int diffHeight = hidden - height;

            // 如果 小于0 则需要滚动
            if (diffHeight < 0) {
                // Scrolls by the overlap plus one more field height of margin. With the numbers
                // above that is 495 + 135 = 630px. The spacer resized earlier in this method
                // supplies the content needed for that scroll.
                nested_scroll_view.smoothScrollBy(0, -diffHeight + editHeight);
            }
        } else {
            //软键盘隐藏的逻辑代码
            lpBottomLine.height = 0;
            v_bottom_line.setLayoutParams(lpBottomLine);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus is ignored, so et_focus keeps pointing at the last focused field until
        // another one gains focus.
        if (hasFocus) {
            et_focus = (EditText) v;
        }
    }

    /**
     * Exposes the last focused field, or null if none has had focus yet.
     */
    public EditText getEt_focus() {
        return et_focus;
    }
}
