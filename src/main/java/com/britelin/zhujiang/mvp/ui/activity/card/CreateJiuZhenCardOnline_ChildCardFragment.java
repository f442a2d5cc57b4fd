/*
 * Collects a child's details and a guardian's details for an online card registration, validates
 * them and hands the result to the step-two screen. onViewCreated binds the views, marks the
 * required labels and pre-fills the form from the host activity's saved data. It then requests the
 * ID-type dictionary; the response builds the two card-type dialogs, so those dialogs do not exist
 * until a request succeeds. Every picker writes its choice into view tags (R.id.id holds the code,
 * R.id.name holds the display name), and check() reads those tags back. Sending a verification
 * code starts a 60-second lockout, and keyboard-height callbacks pad the bottom of the form and
 * scroll the focused field into view.
 */
package com.britelin.zhujiang.mvp.ui.activity.card;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnTabSelectedListener;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardChildBean;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardOnlineChildPassBean;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.function.dialog.product.CardTypeDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.SelectSexDialog;
import com.britelin.zhujiang.mvp.function.dialog.product.SelectYearMonthDayDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.widget.ClearEditText;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardHeightObserver;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.time.DateUtil;
import com.britelin.zhujiang.utils.verify.IDCardCheckUtils;
import com.britelin.zhujiang.utils.verify.PhoneCheckUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * A card-type label gets a non-null R.id.id tag only in code that also builds its dialog: the
 * dictionary callback sets the tag just before building the dialogs, and a dialog's own callback
 * can only run once that dialog exists. onClick relies on this, because a non-null tag means the
 * matching dialog can be shown.
 */
public class CreateJiuZhenCardOnline_ChildCardFragment extends BaseFragment implements View.OnClickListener, KeyboardHeightObserver, OnTabSelectedListener, View.OnFocusChangeListener {
    private TextView tv_child_name_hint;
    private TextView tv_child_sex_hint;
    private TextView tv_child_birthday_hint;

    private ClearEditText et_child_name;
    private TextView tv_child_sex;
    private TextView tv_child_birthday;
    private TextView tv_child_card_type;
    private ClearEditText et_child_card_no;

    private TextView tv_guardian_name_hint;
    private TextView tv_guardian_card_type_hint;
    private TextView tv_guardian_card_no_hint;
    private TextView tv_guardian_phone_hint;
    private TextView tv_verify_code_hint;

    private ClearEditText et_guardian_name;
    private TextView tv_guardian_card_type;
    private ClearEditText et_guardian_card_no;
    private ClearEditText et_guardian_phone;
    private ClearEditText et_verify_code;
    private TextView tv_get_verify_code;
    private TextView tv_next_step;

    /**
     * Dialog 1 fills the child card-type label and dialog 2 fills the guardian label. Both stay
     * null until a dictionary response with a non-empty list arrives.
     */
    private CardTypeDialog cardTypeDialog1;
    private CardTypeDialog cardTypeDialog2;
    private SelectSexDialog selectSexDialog;
    private SelectYearMonthDayDialog selectYearMonthDayDialog;

    private LinearLayout.LayoutParams lpBottomLine;
    private View v_bottom_line;
    private NestedScrollView nested_scroll_view;
    /**
     * The most recently focused input among the six registered fields. It is null until one of
     * them gains focus and is not cleared when focus leaves.
     */
    private EditText et_focus;
    /**
     * 45dp in pixels, used as the height of one input row when working out whether the focused
     * field sits under the keyboard.
     */
    private int editHeight;
    /**
     * Drives the resend lockout on the verify-code button. It is kept so a new countdown or
     * onDestroy can cancel it.
     */
    private CountDownTimer verifyCodeCountDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the scroll view itself, kept so onKeyboardHeightChanged can scroll
        // it.
        nested_scroll_view = (NestedScrollView) inflater.inflate(R.layout.fragment_create_jiuzhen_card_online_child, container, false);
        return nested_scroll_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_child_name_hint = view.findViewById(R.id.tv_child_name_hint);
        tv_child_sex_hint = view.findViewById(R.id.tv_child_sex_hint);
        tv_child_birthday_hint = view.findViewById(R.id.tv_child_birthday_hint);
        tv_guardian_name_hint = view.findViewById(R.id.tv_guardian_name_hint);
        tv_guardian_card_type_hint = view.findViewById(R.id.tv_guardian_card_type_hint);
        tv_guardian_card_no_hint = view.findViewById(R.id.tv_guardian_card_no_hint);
        tv_guardian_phone_hint = view.findViewById(R.id.tv_guardian_phone_hint);
        tv_verify_code_hint = view.findViewById(R.id.tv_verify_code_hint);

        et_child_name = view.findViewById(R.id.et_child_name);
        tv_child_sex = view.findViewById(R.id.tv_child_sex);
        tv_child_birthday = view.findViewById(R.id.tv_child_birthday);
        tv_child_card_type = view.findViewById(R.id.tv_child_card_type);
        et_child_card_no = view.findViewById(R.id.et_child_card_no);

        et_guardian_name = view.findViewById(R.id.et_guardian_name);
        tv_guardian_card_type = view.findViewById(R.id.tv_guardian_card_type);
        et_guardian_card_no = view.findViewById(R.id.et_guardian_card_no);
        et_guardian_phone = view.findViewById(R.id.et_guardian_phone);
        et_verify_code = view.findViewById(R.id.et_verify_code);
        tv_get_verify_code = view.findViewById(R.id.tv_get_verify_code);
        tv_next_step = view.findViewById(R.id.tv_next_step);
        v_bottom_line = view.findViewById(R.id.v_bottom_line);
        // These params belong to the spacer view at the bottom. onKeyboardHeightChanged resizes
        // the spacer to the keyboard's height so the form can scroll above the keyboard.
        lpBottomLine = (LinearLayout.LayoutParams) v_bottom_line.getLayoutParams();
        editHeight = AutoSizeUtils.dp2px(activity, 45);
        // The labels are set first; initPassData then fills fields and starts the dictionary
        // request, whose response arrives later on the main thread.
        setRequired();
        initPassData();
        // Each editable field reports focus to onFocusChange, which keeps et_focus current for
        // hiding the keyboard and scrolling.
        et_child_name.addOnFocusChangeListener(this);
        et_child_card_no.addOnFocusChangeListener(this);
        et_guardian_name.addOnFocusChangeListener(this);
        et_guardian_card_no.addOnFocusChangeListener(this);
        et_guardian_phone.addOnFocusChangeListener(this);
        et_verify_code.addOnFocusChangeListener(this);
        tv_child_sex.setOnClickListener(this);
        tv_child_birthday.setOnClickListener(this);
        tv_child_card_type.setOnClickListener(this);
        tv_guardian_card_type.setOnClickListener(this);
        tv_get_verify_code.setOnClickListener(this);
        tv_next_step.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a running countdown from updating the button text after the fragment is
        // gone.
        if (verifyCodeCountDownTimer != null) verifyCodeCountDownTimer.cancel();
    }

    private void setRequired() {
        // Each label gets its leading asterisk drawn in a separate color to mark the field as
        // required.
        tv_child_name_hint.setText(SpannableStringUtil.getInstance("*姓名").color(0xfff72d23, "*").get());
        tv_child_sex_hint.setText(SpannableStringUtil.getInstance("*性别").color(0xfff72d23, "*").get());
        tv_child_birthday_hint.setText(SpannableStringUtil.getInstance("*出生日期").color(0xfff72d23, "*").get());
        tv_guardian_name_hint.setText(SpannableStringUtil.getInstance("*监护人姓名").color(0xfff72d23, "*").get());
        tv_guardian_card_type_hint.setText(SpannableStringUtil.getInstance("*监护人证件").color(0xfff72d23, "*").get());
        tv_guardian_card_no_hint.setText(SpannableStringUtil.getInstance("*监护人证件号").color(0xfff72d23, "*").get());
        tv_guardian_phone_hint.setText(SpannableStringUtil.getInstance("*监护人手机号").color(0xfff72d23, "*").get());
        tv_verify_code_hint.setText(SpannableStringUtil.getInstance("*手机号验证").color(0xfff72d23, "*").get());
    }

    /**
     * 填充传入的数据
     */
    private void initPassData() {
        // The cast requires the host to be CreateJiuZhenCardOnlineStepOneActivity, or a
        // ClassCastException is thrown. A null pass bean means there is no previous input to
        // restore.
        CreateJiuZhenCardOnlineChildPassBean passBean = ((CreateJiuZhenCardOnlineStepOneActivity) activity).getChildPassBean();
        // With no saved data the sex and birthday labels stay unset, and isSet=true makes the
        // first dictionary entry the preselected type for both card fields.
        if (passBean == null) {
            initSelectBirthdayDialog(null);
            initSelectSexDialog(null);
            getIDCardType(true, false, 0, null, null);
        } else {
            et_child_name.setText(passBean.getChildName());
            // These calls set the sex and birthday labels and tags from the saved values as well
            // as preselecting them in the dialogs.
            initSelectSexDialog(passBean.getChildSex());
            initSelectBirthdayDialog(passBean.getChildBirthday());
            String defaultSelectedCardType1 = passBean.getChildCardType();
            et_child_card_no.setText(passBean.getChildCardNo());

            et_guardian_name.setText(passBean.getGuideName());
            String defaultSelectedCardType2 = passBean.getGuideCardType();
            et_guardian_card_no.setText(passBean.getGuideCardNo());
            et_guardian_phone.setText(passBean.getPhone());
            // Saved card types are codes that can only be matched once the list arrives.
            // isSet=true first writes entry 0 to both labels, and any code that matches then
            // overwrites its own label.
            getIDCardType(true, false, 0, defaultSelectedCardType1, defaultSelectedCardType2);
        }
    }

    /**
     * Fields are checked in screen order and the method stops at the first failure, showing a
     * toast and returning null. The child card type and child card number are optional; every
     * guardian field and the verification code are required.
     */
    private CreateJiuZhenCardChildBean check() {
        CreateJiuZhenCardChildBean bean = new CreateJiuZhenCardChildBean();

        String childName = et_child_name.getText().toString();
        if (TextUtils.isEmpty(childName)) {
            ToastUtil.showToast("请输入儿童姓名");
            return null;
        }
        bean.setChildName(childName);

        // The tag is checked instead of the text because the label can show placeholder text. The
        // tag is set only by the dialog callback or by pre-filled data.
        Object childSexTag = tv_child_sex.getTag(R.id.id);
        if (childSexTag == null) {
            ToastUtil.showToast("请选择儿童性别");
            return null;
        }
        bean.setChildSex((String) childSexTag);

        Object childBirthdayTag = tv_child_birthday.getTag(R.id.id);
        if (childBirthdayTag == null) {
            ToastUtil.showToast("请选择儿童出生日期");
            return null;
        }
        bean.setChildBirthday((String) childBirthdayTag);

        Object childIdCardTypeTag = tv_child_card_type.getTag(R.id.id);
        if (childIdCardTypeTag != null) {
            bean.setChildIdCardType((String) childIdCardTypeTag);
        }

        String childIdCardNo = et_child_card_no.getText().toString();
        if (!TextUtils.isEmpty(childIdCardNo)) {
            // The number is checked as an identity-card number only when the selected type's
            // display name is 身份证. Any other type accepts the number as typed.
            if ("身份证".equals(tv_child_card_type.getTag(R.id.name))) {
                if (!IDCardCheckUtils.isValidatedAllIdCard(childIdCardNo)) {
                    ToastUtil.showToast("请输入正确的儿童证件号,或者不输入");
                    return null;
                }
            }
            bean.setChildIdCardNo(childIdCardNo);
        }

        String guardianName = et_guardian_name.getText().toString();
        if (TextUtils.isEmpty(guardianName)) {
            ToastUtil.showToast("请输入监护人姓名");
            return null;
        }
        bean.setGuardianName(guardianName);

        Object guardianIdCardTypeTag = tv_guardian_card_type.getTag(R.id.id);
        if (guardianIdCardTypeTag == null) {
            ToastUtil.showToast("请选择监护人证件类型");
            return null;
        }
        bean.setGuardianIdCardType((String) guardianIdCardTypeTag);

        String guardianIdCardNo = et_guardian_card_no.getText().toString();
        if (TextUtils.isEmpty(guardianIdCardNo)) {
            ToastUtil.showToast("请输入监护人证件号码");
            return null;
        }
        // The guardian number also gets the identity-card check only for the 身份证 type. It must
        // still be non-empty for every type.
        if ("身份证".equals(tv_guardian_card_type.getTag(R.id.name))) {
            if (!IDCardCheckUtils.isValidatedAllIdCard(guardianIdCardNo)) {
                ToastUtil.showToast("请输入正确的身份证号码");
                return null;
            }
        }
        bean.setGuardianIdCardNo(guardianIdCardNo);

        String guardianPhone = et_guardian_phone.getText().toString();
        if (TextUtils.isEmpty(guardianPhone)) {
            ToastUtil.showToast("请输入监护人手机号");
            return null;
        }
        // The phone is checked again here because the field can be edited after a code was sent.
        if (!PhoneCheckUtils.isPhoneLegal(guardianPhone)) {
            ToastUtil.showToast("请输入正确的监护人手机号");
            return null;
        }
        bean.setGuardianPhone(guardianPhone);

        // The code is only checked for being non-empty and is not verified here; it travels in the
        // bean to step two.
        String code = et_verify_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("请输入验证码");
            return null;
        }
        bean.setCode(code);

        return bean;
    }

    /**
     * Sex is stored in the tag as "2" for 女 and "1" for anything else. A picked item's text
     * therefore maps to "2" only when it is exactly 女.
     */
    private void initSelectSexDialog(String defaultSelectedSex) {
        selectSexDialog = new SelectSexDialog(activity);
        selectSexDialog.setOnItemClickListener((sexList, position) -> {
            tv_child_sex.setTextColor(0xff131a2a);
            String sex = sexList.get(position).getPickerViewText();
            tv_child_sex.setText(sex);
            tv_child_sex.setTag(R.id.id, "女".equals(sex) ? "2" : "1");
        });
        // With no saved value the dialog starts at position 0, but the label and tag are left
        // unset, so check() still insists on an explicit choice.
        if (TextUtils.isEmpty(defaultSelectedSex)) {
            selectSexDialog.setDefaultSelectedPosition(0);
        } else {
            String sex;
            // Only "2" restores female, at position 1. Any other non-empty value, for example "1"
            // or "x", restores 男 at position 0 with tag "1".
            if ("2".equals(defaultSelectedSex)) {
                selectSexDialog.setDefaultSelectedPosition(1);
                sex = "女";
            } else {
                selectSexDialog.setDefaultSelectedPosition(0);
                sex = "男";
            }
            tv_child_sex.setTextColor(0xff131a2a);
            tv_child_sex.setText(sex);
            tv_child_sex.setTag(R.id.id, "女".equals(sex) ? "2" : "1");
        }
        selectSexDialog.init();
    }

    /**
     * A saved birthday is parsed as yyyy-MM-dd to preselect the picker. The label and tag take the
     * saved string unchanged.
     */
    private void initSelectBirthdayDialog(String defaultSelectedBirthday) {
        selectYearMonthDayDialog = new SelectYearMonthDayDialog(activity);
        if (!TextUtils.isEmpty(defaultSelectedBirthday)) {
            Calendar defaultSelectedDate = Calendar.getInstance();
            defaultSelectedDate.setTimeInMillis(DateUtil.parseTimeToTimestamp(defaultSelectedBirthday, "yyyy-MM-dd"));
            selectYearMonthDayDialog.setDefaultSelectedDate(defaultSelectedDate);
            tv_child_birthday.setTextColor(0xff131a2a);
            tv_child_birthday.setTag(R.id.id, defaultSelectedBirthday);
            tv_child_birthday.setText(defaultSelectedBirthday);
        }
        selectYearMonthDayDialog.setOnTimeSelectListener((date, v) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Month and day are zero-padded, and Calendar.MONTH is 0-based, hence the +1. For
            // example, 5 March 2019 gives year 2019, MONTH 2 becomes 3, day 5, and the tag is
            // "2019-03-05".
            String all = "" + year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);
            tv_child_birthday.setTextColor(0xff131a2a);
            tv_child_birthday.setTag(R.id.id, all);
            tv_child_birthday.setText(all);
        });
        selectYearMonthDayDialog.init();
    }

    /**
     * Each dialog's callback writes the picked entry's name to the label text and the R.id.name
     * tag, and its num to the R.id.id tag that check() submits.
     */
    private void initSelectCardTypeDialog(List<DictionaryBean> dictionaryBeanList1, int defaultSelectedPosition1,
                                          List<DictionaryBean> dictionaryBeanList2, int defaultSelectedPosition2) {
        cardTypeDialog1 = new CardTypeDialog(activity);
        cardTypeDialog1.setDictionaryBeanList(dictionaryBeanList1);
        cardTypeDialog1.setDefaultSelectedPosition(defaultSelectedPosition1);
        cardTypeDialog1.setOnItemClickListener((list, position) -> {
            tv_child_card_type.setTextColor(0xff131a2a);
            tv_child_card_type.setText(list.get(position).getName());
            tv_child_card_type.setTag(R.id.name, list.get(position).getName());
            tv_child_card_type.setTag(R.id.id, list.get(position).getNum());
        });
        cardTypeDialog1.init();

        cardTypeDialog2 = new CardTypeDialog(activity);
        cardTypeDialog2.setDictionaryBeanList(dictionaryBeanList2);
        cardTypeDialog2.setDefaultSelectedPosition(defaultSelectedPosition2);
        cardTypeDialog2.setOnItemClickListener((list, position) -> {
            tv_guardian_card_type.setTextColor(0xff131a2a);
            tv_guardian_card_type.setText(list.get(position).getName());
            tv_guardian_card_type.setTag(R.id.name, list.get(position).getName());
            tv_guardian_card_type.setTag(R.id.id, list.get(position).getNum());
        });
        cardTypeDialog2.init();
    }

    /**
     * Returns the index of the first entry whose num equals cardType, or -1 for a null or empty
     * list, an empty cardType or no match. For example, nums ["1","2"] with cardType "2" returns
     * 1.
     */
    private int findCardTypePosition(List<DictionaryBean> list, String cardType) {
        if (list == null || list.isEmpty())
            return -1;
        if (TextUtils.isEmpty(cardType))
            return -1;
        int l = list.size();
        for (int i = 0; i < l; i++) {
            if (cardType.equals(list.get(i).getNum()))
                return i;
        }
        return -1;
    }

    /**
     * isSet preselects entry 0 on both labels. isShowDialog together with which (1 for child, 2
     * for guardian) opens that dialog once it is built. The default codes choose initial positions
     * and labels.
     */
    private void getIDCardType(final boolean isSet, final boolean isShowDialog, int which,
                               String defaultSelectedCardType1, String defaultSelectedCardType2) {
        HashMap<String, String> map = new HashMap<>();
        // Requests the dictionary group idType, which the response callback treats as the list of
        // card types.
        map.put("parentCode", "idType");
        RetrofitManager.getServices(HomeService.class)
                .getDictionaryList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<DictionaryBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DictionaryBean>> response) {
                        if (response.isSuccess()) {
                            List<DictionaryBean> list = response.getData();
                            // With an empty list no dialogs are built. A label whose tag was still
                            // null stays null, so tapping it retries the request.
                            if (list == null || list.isEmpty()) {
                                ToastUtil.showToast("证件类型获取失败,请重试获取");
                            } else {
                                if (isSet) {
                                    tv_child_card_type.setTextColor(0xff131a2a);
                                    tv_child_card_type.setText(list.get(0).getName());
                                    tv_child_card_type.setTag(R.id.name, list.get(0).getName());
                                    tv_child_card_type.setTag(R.id.id, list.get(0).getNum());

                                    tv_guardian_card_type.setTextColor(0xff131a2a);
                                    tv_guardian_card_type.setText(list.get(0).getName());
                                    tv_guardian_card_type.setTag(R.id.name, list.get(0).getName());
                                    tv_guardian_card_type.setTag(R.id.id, list.get(0).getNum());
                                }

                                // Positions start at 0, so a default code that is missing from the
                                // list leaves its dialog at the first entry. Its label keeps
                                // whatever isSet wrote, or stays unset.
                                int defaultSelectedPosition1 = 0;
                                int defaultSelectedPosition2 = 0;
                                if (!TextUtils.isEmpty(defaultSelectedCardType1)) {//使用默认选中项
                                    int position = findCardTypePosition(list, defaultSelectedCardType1);
                                    if (position != -1) {
                                        defaultSelectedPosition1 = position;
                                        //证件类型默认选中项填充
                                        tv_child_card_type.setTextColor(0xff131a2a);
                                        tv_child_card_type.setText(list.get(position).getName());
                                        tv_child_card_type.setTag(R.id.name, list.get(position).getName());
                                        tv_child_card_type.setTag(R.id.id, list.get(position).getNum());
                                    }
                                }
                                if (!TextUtils.isEmpty(defaultSelectedCardType2)) {//使用默认选中项
                                    int position = findCardTypePosition(list, defaultSelectedCardType2);
                                    if (position != -1) {
                                        defaultSelectedPosition2 = position;
                                        tv_guardian_card_type.setTextColor(0xff131a2a);
                                        tv_guardian_card_type.setText(list.get(position).getName());
                                        tv_guardian_card_type.setTag(R.id.name, list.get(position).getName());
                                        tv_guardian_card_type.setTag(R.id.id, list.get(position).getNum());
                                    }
                                }
                                // The guardian dialog gets its own copy of the list, so the two
                                // dialogs do not share one list object.
                                initSelectCardTypeDialog(list, defaultSelectedPosition1, new ArrayList<>(list), defaultSelectedPosition2);

                                // 弹窗在初始化之后显示
                                if (isShowDialog) {
                                    if (which == 1) {
                                        KeyboardUtil.hideKeyboard(et_focus);
                                        cardTypeDialog1.show();
                                    } else if (which == 2) {
                                        KeyboardUtil.hideKeyboard(et_focus);
                                        cardTypeDialog2.show();
                                    }
                                }
                            }
                        } else {
                            // A failed response leaves the dialogs unbuilt, and the server message
                            // is shown as is.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_child_sex:
                KeyboardUtil.hideKeyboard(et_focus);
                selectSexDialog.show();
                break;
            case R.id.tv_child_birthday:
                KeyboardUtil.hideKeyboard(et_focus);
                selectYearMonthDayDialog.show();
                break;
            case R.id.tv_child_card_type:
                // A null tag means no dictionary has loaded yet, so the types are fetched with
                // isSet=false and dialog 1 opens after they arrive. This request rebuilds both
                // dialogs.
                Object tag = tv_child_card_type.getTag(R.id.id);
                if (tag == null) {
                    getIDCardType(false, true, 1, null, null);
                } else {
                    KeyboardUtil.hideKeyboard(et_focus);
                    cardTypeDialog1.show();
                }
                break;
            case R.id.tv_guardian_card_type:
                // The guardian field follows the same load-then-show path, using which=2.
                Object tag2 = tv_guardian_card_type.getTag(R.id.id);
                if (tag2 == null) {
                    getIDCardType(false, true, 2, null, null);
                } else {
                    KeyboardUtil.hideKeyboard(et_focus);
                    cardTypeDialog2.show();
                }
                break;
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            case R.id.tv_next_step:
                // Step two is launched only when every check passes. The bean carries codes from
                // the tags, not the displayed names.
                CreateJiuZhenCardChildBean bean = check();
                if (bean != null) {
                    CreateJiuZhenCardOnlineStepTwoActivity.launchFromChild(activity, bean);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getVerifyCode() {
        // The phone must pass the same checks as check() before a code is requested.
        String phone = et_guardian_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入监护人手机号");
            return;
        }
        if (!PhoneCheckUtils.isPhoneLegal(phone)) {
            ToastUtil.showToast("请输入正确的监护人手机号");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", "addCard");
        RetrofitManager.getServices(HomeService.class)
                .getVerifyCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<String>>>() {
                    @Override
                    public void onNext(BaseResponse<List<String>> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("验证码已发送");
                            // The lockout starts only after the server reports success, so a
                            // failed send can be retried at once.
                            startVerifyCountDownTimer();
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
     * 验证码倒计时
     */
    private void startVerifyCountDownTimer() {
        // Any earlier countdown is cancelled so two timers never write to the button.
        if (verifyCodeCountDownTimer != null) verifyCodeCountDownTimer.cancel();
        //设置按钮属性
        tv_get_verify_code.setOnClickListener(null);
        tv_get_verify_code.setBackgroundResource(R.drawable.bg_dedede_3dp);
        tv_get_verify_code.setTextColor(0xffffffff);
        tv_get_verify_code.setText("60秒后可重新获取");

        // Runs for 60000 ms and ticks every 1000 ms. The tick argument is the remaining
        // milliseconds, truncated to whole seconds; for example, 59987 ms shows 59.
        verifyCodeCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                tv_get_verify_code.setText(l / 1000 + "秒后可重新获取");
            }

            @Override
            public void onFinish() {
                tv_get_verify_code.setBackgroundResource(R.drawable.bg_ffffff_2dp_stroke_1ba953_05dp);
                tv_get_verify_code.setTextColor(0xff5aadfb);
                tv_get_verify_code.setText("发送验证码");
                // Re-registering the fragment as the listener sends a later click back through
                // onClick to getVerifyCode.
                tv_get_verify_code.setOnClickListener(CreateJiuZhenCardOnline_ChildCardFragment.this);
            }
        };
        verifyCodeCountDownTimer.start();
    }

    @Override
    public void onFocusChange(View view, boolean requestFocus) {
        // Only gaining focus updates et_focus, so after focus is lost it still points at the last
        // focused field.
        if (requestFocus) {
            et_focus = (EditText) view;
        }
    }

    @Override
    public void onTabSelected(int position) {
        // The keyboard is hidden on every tab change. Focus is cleared only when the selected
        // position is not 1, the position onKeyboardHeightChanged treats as this fragment.
        KeyboardUtil.hideKeyboard(et_focus);
        if (position != 1) {
            if (et_focus != null) {
                et_focus.clearFocus();
            }
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // A positive height means the keyboard is showing. The spacer matches its height so that
        // enough scrollable space exists below the fields.
        if (height > 0) {
            // Layout changes happen only while the host reports position 1 as current, so a
            // keyboard opened on another tab does not move this form.
            if (((CreateJiuZhenCardOnlineStepOneActivity) activity).currentFragmentPosition() == 1) {
                lpBottomLine.height = height;
                v_bottom_line.setLayoutParams(lpBottomLine);

                int[] location = new int[2];
                // et_focus must be non-null here; it is set when one of the registered fields
                // gains focus.
                et_focus.getLocationOnScreen(location);
                int fromBottom;
                // fromBottom is the gap between the bottom of the focused row and the bottom of
                // the root. The status-bar height is also subtracted when getImmersiveScreenHeight
                // is not positive.
                if (ScreenUtil.getImmersiveScreenHeight(activity) > 0) {
                    fromBottom = ((CreateJiuZhenCardOnlineStepOneActivity) activity).getRootHeight() - location[1] - editHeight;
                } else {
                    fromBottom = ((CreateJiuZhenCardOnlineStepOneActivity) activity).getRootHeight() - location[1] - editHeight - ScreenUtil.getStatusBarHeight(activity);
                }
                // For example, with a root of 2000, a field top of 1500 and editHeight 135,
                // fromBottom is 365; a keyboard of 800 gives comp -435, so the view scrolls up by
                // 435+135=570 and the row lands one row above the keyboard.
                int comp = fromBottom - height;
                if (comp < 0) {
                    nested_scroll_view.smoothScrollBy(0, -comp + editHeight);
                }
            }
        } else {
            // Once the keyboard is hidden, the spacer collapses to zero height so no blank space
            // remains below the form.
            lpBottomLine.height = 0;
            v_bottom_line.setLayoutParams(lpBottomLine);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard on pause keeps it from staying open over the next screen, such as
        // step two.
        KeyboardUtil.hideKeyboard(et_focus);
    }
}
