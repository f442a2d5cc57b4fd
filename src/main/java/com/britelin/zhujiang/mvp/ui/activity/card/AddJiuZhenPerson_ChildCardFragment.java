/*
 * A fragment with a form for a child's visit card: the child's name, sex, birthday and optional
 * ID, plus the guardian's name, ID and phone. It uses these to look up an existing patient record.
 * Picker dialogs and a server-loaded ID-type list fill the choice fields, and each chosen code is
 * stored as a view tag under R.id.id and each display name under R.id.name. check() reads those
 * tags before queryJiuZhenCard() sends them. The result opens either a confirm screen or a
 * no-result screen. Keyboard callbacks track the focused field and scroll it above the keyboard
 * while this fragment is at tab position 1.
 */
package com.britelin.zhujiang.mvp.ui.activity.card;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnTabSelectedListener;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardOnlineChildPassBean;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.bean.PatientInfoBean;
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
 * 儿童就诊卡
 */
public class AddJiuZhenPerson_ChildCardFragment extends BaseFragment
        implements View.OnClickListener, KeyboardHeightObserver, OnTabSelectedListener, View.OnFocusChangeListener {

    /**
     * Last EditText that gained focus, set only by onFocusChange. It is null until one of the five
     * fields has been focused, and it is the view used to hide the keyboard and to measure
     * scrolling.
     */
    private EditText et_focus;

    /**
     * Layout params of v_bottom_line, kept so onKeyboardHeightChanged can resize the spacer to the
     * keyboard height without fetching them again.
     */
    private LinearLayout.LayoutParams lpBottomLine;
    private View v_bottom_line;
    /**
     * Pixel height of one input row (45 dp), used as the margin when scrolling a focused field
     * clear of the keyboard.
     */
    private int editHeight;
    private NestedScrollView nested_scroll_view;

    /**
     * Dialogs are built once in onViewCreated, except the two card-type dialogs, which are rebuilt
     * on each successful ID-type load.
     */
    private SelectSexDialog selectSexDialog;
    private SelectYearMonthDayDialog selectYearMonthDayDialog;
    /**
     * cardTypeDialog1 fills the child's card type and cardTypeDialog2 fills the guardian's. Both
     * stay null until the first ID-type list arrives.
     */
    private CardTypeDialog cardTypeDialog1;
    private CardTypeDialog cardTypeDialog2;

    /**
     * Sent as FirstVisit: "1" when the first-visit option is chosen (the default), "0" otherwise.
     */
    private String firstVisit = "1";

    private LinearLayout ll_first, ll_not_first;
    private ImageView iv_first, iv_not_first;

    private TextView tv_child_name_hint, tv_guardian_name_hint, tv_guardian_card_type_hint, tv_guardian_card_no_hint, tv_guardian_phone_hint, tv_register_hint;
    private ClearEditText et_child_name, et_child_card_no, et_guardian_name, et_guardian_card_no, et_guardian_phone;
    private TextView tv_child_card_type, tv_guardian_card_type, tv_child_sex_hint, tv_child_sex, tv_child_birthday_hint, tv_child_birthday;
    private TextView tv_query;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is the scroll view itself, so it is kept for the keyboard-driven
        // smoothScrollBy.
        nested_scroll_view = (NestedScrollView) inflater.inflate(R.layout.fragment_add_jiuzhen_person_child_card, container, false);
        return nested_scroll_view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ll_first = view.findViewById(R.id.ll_first);
        iv_first = view.findViewById(R.id.iv_first);
        ll_not_first = view.findViewById(R.id.ll_not_first);
        iv_not_first = view.findViewById(R.id.iv_not_first);

        tv_child_name_hint = view.findViewById(R.id.tv_child_name_hint);
        tv_guardian_name_hint = view.findViewById(R.id.tv_guardian_name_hint);
        tv_guardian_card_type_hint = view.findViewById(R.id.tv_guardian_card_type_hint);
        tv_guardian_card_no_hint = view.findViewById(R.id.tv_guardian_card_no_hint);
        tv_guardian_phone_hint = view.findViewById(R.id.tv_guardian_phone_hint);
        tv_register_hint = view.findViewById(R.id.tv_register_hint);

        et_child_name = view.findViewById(R.id.et_child_name);
        tv_child_card_type = view.findViewById(R.id.tv_child_card_type);
        et_child_card_no = view.findViewById(R.id.et_child_card_no);

        et_guardian_name = view.findViewById(R.id.et_guardian_name);
        tv_guardian_card_type = view.findViewById(R.id.tv_guardian_card_type);
        et_guardian_card_no = view.findViewById(R.id.et_guardian_card_no);

        tv_child_sex_hint = view.findViewById(R.id.tv_child_sex_hint);
        tv_child_sex = view.findViewById(R.id.tv_child_sex);
        tv_child_birthday_hint = view.findViewById(R.id.tv_child_birthday_hint);
        tv_child_birthday = view.findViewById(R.id.tv_child_birthday);
        et_guardian_phone = view.findViewById(R.id.et_guardian_phone);

        tv_query = view.findViewById(R.id.tv_query);
        v_bottom_line = view.findViewById(R.id.v_bottom_line);

        // Only these five editable fields report focus, so et_focus can only be one of them.
        et_child_name.addOnFocusChangeListener(this);
        et_child_card_no.addOnFocusChangeListener(this);
        et_guardian_name.addOnFocusChangeListener(this);
        et_guardian_card_no.addOnFocusChangeListener(this);
        et_guardian_phone.addOnFocusChangeListener(this);

        setRequired();

        initSelectSexDialog();
        initSelectBirthdayDialog();

        tv_child_sex.setOnClickListener(this);
        tv_child_birthday.setOnClickListener(this);

        ll_first.setOnClickListener(this);
        ll_not_first.setOnClickListener(this);
        tv_child_card_type.setOnClickListener(this);
        tv_guardian_card_type.setOnClickListener(this);
        tv_query.setOnClickListener(this);

        // Measured after the views are bound. The ID-type request at the end fills both card-type
        // fields with the first entry, so a default is usually present before the user opens a
        // picker.
        editHeight = AutoSizeUtils.dp2px(activity, 45);
        lpBottomLine = (LinearLayout.LayoutParams) v_bottom_line.getLayoutParams();
        getIDCardType(true, false, 0);
    }

    /**
     * Prefixes each required label with a colored asterisk and makes the register hint clickable.
     */
    private void setRequired() {
        tv_child_sex_hint.setText(SpannableStringUtil.getInstance("*性别").color(0xFFF72D23, "*").get());
        tv_child_birthday_hint.setText(SpannableStringUtil.getInstance("*出生日期").color(0xFFF72D23, "*").get());
        tv_child_name_hint.setText(SpannableStringUtil.getInstance("*姓名").color(0xFFF72D23, "*").get());
        tv_guardian_name_hint.setText(SpannableStringUtil.getInstance("*监护人姓名").color(0xFFF72D23, "*").get());
        tv_guardian_card_type_hint.setText(SpannableStringUtil.getInstance("*监护人证件").color(0xFFF72D23, "*").get());
        tv_guardian_card_no_hint.setText(SpannableStringUtil.getInstance("*监护人证件号").color(0xFFF72D23, "*").get());
        tv_guardian_phone_hint.setText(SpannableStringUtil.getInstance("*监护人手机号").color(0xFFF72D23, "*").get());

        // LinkMovementMethod is needed for the clickable span below to receive taps.
        tv_register_hint.setMovementMethod(LinkMovementMethod.getInstance());
        // The click span covers characters 8 to 12. The text starts with eight characters before
        // the link words, so indices 8 through 11 are exactly the four highlighted characters at
        // the end. Tapping it opens online registration with both pass beans from the host
        // activity, which must be an AddJiuZhenPersonActivity or the cast fails.
        tv_register_hint.setText(SpannableStringUtil.getInstance("没有本院就诊卡？在线注册")
                .color(getResources().getColor(R.color.color_main_green), "在线注册")
                .onClick(8, 12, v -> CreateJiuZhenCardOnlineStepOneActivity.launch(activity,
                        ((AddJiuZhenPersonActivity) activity).obtainAAdultPassBean(), ((AddJiuZhenPersonActivity) activity).obtainAChildPassBean(), 1), false).get());
    }

    /**
     * Loads the ID-type dictionary (parentCode "idType") from the server and rebuilds both
     * card-type dialogs from it. isSet fills both card-type fields with the first entry.
     * isShowDialog opens the dialog chosen by which (1 = child, 2 = guardian) once data arrives.
     * The call from onViewCreated is (true, false, 0), and the retry from onClick is (false, true,
     * 1 or 2).
     */
    private void getIDCardType(boolean isSet, boolean isShowDialog, int which) {
        HashMap<String, String> map = new HashMap<>();
        map.put("parentCode", "idType");
        RetrofitManager.getServices(HomeService.class).getDictionaryList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<DictionaryBean>>>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull BaseResponse<List<DictionaryBean>> baseResponse) {
                        // An empty or null list is shown as a load failure. In that case the
                        // card-type tags stay null, so a later tap on a card-type field retries
                        // the request.
                        if (baseResponse.isSuccess()) {
                            List<DictionaryBean> total = baseResponse.getData();
                            if (total != null && !total.isEmpty()) {
                                if (isSet) {
                                    tv_child_card_type.setTextColor(0xFF131A2A);
                                    tv_child_card_type.setText(total.get(0).getName());
                                    tv_child_card_type.setTag(R.id.name, total.get(0).getName());
                                    tv_child_card_type.setTag(R.id.id, total.get(0).getNum());

                                    tv_guardian_card_type.setTextColor(0xFF131A2A);
                                    tv_guardian_card_type.setText(total.get(0).getName());
                                    tv_guardian_card_type.setTag(R.id.name, total.get(0).getName());
                                    tv_guardian_card_type.setTag(R.id.id, total.get(0).getNum());
                                }

                                // Each dialog gets its own list, with the guardian one being a new
                                // ArrayList copy of the same entries. Both start at position 0
                                // even when a different type was picked before the reload.
                                initSelectCardTypeDialog(total, 0, new ArrayList<>(total), 0);

                                if (isShowDialog) {
                                    // Any other value of which loads the data without opening a
                                    // dialog.
                                    if (which == 1) {
                                        KeyboardUtil.hideKeyboard(et_focus);
                                        cardTypeDialog1.show();
                                    } else if (which == 2) {
                                        KeyboardUtil.hideKeyboard(et_focus);
                                        cardTypeDialog2.show();
                                    }
                                }
                            } else {
                                ToastUtil.showToast("证件类型获取失败,请重试获取");
                            }
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // A network failure only shows a toast, leaving the fields and dialogs as
                        // they were.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Creates both card-type dialogs with their lists and default positions. A pick writes the
     * chosen name into the text and the R.id.name tag, and the entry's num into the R.id.id tag,
     * which is the code later sent as IdType or GuardIdType.
     */
    private void initSelectCardTypeDialog(List<DictionaryBean> data1, int defaut1, List<DictionaryBean> data2, int defaut2) {
        cardTypeDialog1 = new CardTypeDialog(activity);
        cardTypeDialog1.setDictionaryBeanList(data1);
        cardTypeDialog1.setDefaultSelectedPosition(defaut1);
        cardTypeDialog1.setOnItemClickListener((withdrawCards, posi) -> {
            tv_child_card_type.setTextColor(0xFF131A2A);
            tv_child_card_type.setText(withdrawCards.get(posi).getName());
            tv_child_card_type.setTag(R.id.name, withdrawCards.get(posi).getName());
            tv_child_card_type.setTag(R.id.id, withdrawCards.get(posi).getNum());
        });
        cardTypeDialog1.init();

        cardTypeDialog2 = new CardTypeDialog(activity);
        cardTypeDialog2.setDictionaryBeanList(data2);
        cardTypeDialog2.setDefaultSelectedPosition(defaut2);
        cardTypeDialog2.setOnItemClickListener((withdrawCards, posi) -> {
            tv_guardian_card_type.setTextColor(0xFF131A2A);
            tv_guardian_card_type.setText(withdrawCards.get(posi).getName());
            tv_guardian_card_type.setTag(R.id.name, withdrawCards.get(posi).getName());
            tv_guardian_card_type.setTag(R.id.id, withdrawCards.get(posi).getNum());
        });
        cardTypeDialog2.init();
    }

    /**
     * A pick sets the visible text and stores code "2" when the picked text is "女" and "1" for
     * anything else. The stored code is what check() tests and queryJiuZhenCard() sends as Sex.
     */
    private void initSelectSexDialog() {
        selectSexDialog = new SelectSexDialog(activity);
        selectSexDialog.setOnItemClickListener((withdrawMoneys, posi) -> {
            tv_child_sex.setTextColor(0xFF131A2A);
            String sex = withdrawMoneys.get(posi).getPickerViewText();
            tv_child_sex.setText(sex);
            tv_child_sex.setTag(R.id.id, "女".equals(sex) ? "2" : "1");
        });
        selectSexDialog.setDefaultSelectedPosition(0);
        selectSexDialog.init();
    }

    /**
     * A picked date is formatted as year-MM-dd, with the same string used for the tag and the
     * visible text.
     */
    private void initSelectBirthdayDialog() {
        selectYearMonthDayDialog = new SelectYearMonthDayDialog(activity);
        selectYearMonthDayDialog.setOnTimeSelectListener((date, view) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added. For example, a pick on the 7th of the
            // third month of 2015 gives MONTH 2, so month 3, then "2015-03-07" after zero-padding
            // month and day.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String time = year + "" + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);
            tv_child_birthday.setTextColor(0xFF131A2A);
            tv_child_birthday.setTag(R.id.id, time);
            tv_child_birthday.setText(time);
        });
        selectYearMonthDayDialog.init();
    }

    /**
     * Handles every click target set up in onViewCreated. The card-type and picker branches hide
     * the keyboard first so the dialog is not covered.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_first: {
                iv_first.setBackgroundResource(R.mipmap.ic_select_green);
                iv_not_first.setBackgroundResource(R.mipmap.ic_unselect);
                firstVisit = "1";
                break;
            }
            case R.id.ll_not_first: {
                iv_not_first.setBackgroundResource(R.mipmap.ic_select_green);
                iv_first.setBackgroundResource(R.mipmap.ic_unselect);
                firstVisit = "0";
                break;
            }
            case R.id.tv_child_sex: {
                KeyboardUtil.hideKeyboard(et_focus);
                selectSexDialog.show();
                break;
            }
            case R.id.tv_child_birthday: {
                KeyboardUtil.hideKeyboard(et_focus);
                selectYearMonthDayDialog.show();
                break;
            }
            case R.id.tv_child_card_type: {
                // A null name tag means no ID-type list has loaded yet. In that case the list is
                // fetched and the dialog opened from the callback; otherwise the dialog already
                // exists and is shown directly. The name tag is only set together with a dialog
                // build or by a dialog pick, so show() here has a dialog to use.
                Object name = tv_child_card_type.getTag(R.id.name);
                if (name == null) {
                    getIDCardType(false, true, 1);
                } else {
                    KeyboardUtil.hideKeyboard(et_focus);
                    cardTypeDialog1.show();
                }
                break;
            }
            case R.id.tv_guardian_card_type: {
                Object name = tv_guardian_card_type.getTag(R.id.name);
                if (name == null) {
                    getIDCardType(false, true, 2);
                } else {
                    KeyboardUtil.hideKeyboard(et_focus);
                    cardTypeDialog2.show();
                }
                break;
            }
            // The lookup runs only after every check passes, and each failed check shows its own
            // toast.
            case R.id.tv_query: {
                if (check()) {
                    queryJiuZhenCard();
                }
                break;
            }

        }
    }

    /**
     * Validates fields in on-screen order and stops at the first failure, returning false after a
     * toast. Child name, sex and birthday are required. The child ID number is optional, but when
     * entered with the type named "身份证" it must pass the ID-card check. Guardian name, card type,
     * card number and phone are required, the guardian number is ID-checked under the same type,
     * and the phone must pass PhoneCheckUtils.
     */
    private boolean check() {
        if (TextUtils.isEmpty(et_child_name.getText().toString())) {
            ToastUtil.showToast("请输入就诊人姓名");
            return false;
        }
        // Sex and birthday are checked through their tags rather than their text, since only a
        // dialog pick sets the tags.
        Object sex = tv_child_sex.getTag(R.id.id);
        if (sex == null) {
            ToastUtil.showToast("请选择儿童性别");
            return false;
        }

        Object birthday = tv_child_birthday.getTag(R.id.id);
        if (birthday == null) {
            ToastUtil.showToast("请选择就诊人出生日期");
            return false;
        }

        if (!TextUtils.isEmpty(et_child_card_no.getText().toString()) && "身份证".equals(tv_child_card_type.getTag(R.id.name)) && !IDCardCheckUtils.isValidatedAllIdCard(et_child_card_no.getText().toString())) {
            ToastUtil.showToast("请输入就诊人正确的身份证号");
            return false;
        }

        if (TextUtils.isEmpty(et_guardian_name.getText().toString())) {
            ToastUtil.showToast("请输入监护人姓名");
            return false;
        }

        Object guardian_card_type = tv_guardian_card_type.getTag(R.id.name);
        if (guardian_card_type == null) {
            ToastUtil.showToast("请选择监护人证件类型");
            return false;
        }

        if (TextUtils.isEmpty(et_guardian_card_no.getText().toString())) {
            ToastUtil.showToast("请输入监护人证件号");
            return false;
        }

        // The ID-card rule applies only when the guardian card type name is exactly "身份证". Other
        // types accept any non-empty number.
        if ("身份证".equals(guardian_card_type) && !IDCardCheckUtils.isValidatedAllIdCard(et_guardian_card_no.getText().toString())) {
            ToastUtil.showToast("请输入监护人正确的身份证号");
            return false;
        }

        if (TextUtils.isEmpty(et_guardian_phone.getText().toString())) {
            ToastUtil.showToast("请输入监护人手机号");
            return false;
        }

        if (!PhoneCheckUtils.isPhoneLegal(et_guardian_phone.getText().toString())) {
            ToastUtil.showToast("请输入正确的监护人手机号");
            return false;
        }

        return true;
    }

    /**
     * Builds the lookup request from the form and calls getPatientInfo. PatientType "2" is sent
     * for this child form. A loading dialog covers the request from subscribe until doFinally.
     */
    private void queryJiuZhenCard() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Name", et_child_name.getText().toString());//就诊人姓名
        map.put("Sex", (String) tv_child_sex.getTag(R.id.id));//就诊人性别
        map.put("BirthDate", tv_child_birthday.getText().toString());//就诊人出生日期
        Object childIdType = tv_child_card_type.getTag(R.id.id);
        // The child card type is optional, so a missing code is sent as an empty string instead of
        // null.
        map.put("IdType", childIdType != null ? childIdType + "" : "");//就诊人证件类型
        map.put("IdCard", et_child_card_no.getText().toString());//就诊人证件号

        map.put("GuardIdNo", et_guardian_card_no.getText().toString());//监护人证件号
        map.put("GuardIdType", (String) tv_guardian_card_type.getTag(R.id.id));//监护人证件类型
        map.put("GuardName", et_guardian_name.getText().toString());//监护人姓名

        map.put("Phone", et_guardian_phone.getText().toString());//手机号
        map.put("PatientType", "2");//就诊人类型
        map.put("FirstVisit", firstVisit);//是否首次就诊

        RetrofitManager.getServices(HomeService.class).getPatientInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<PatientInfoBean>>>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull BaseResponse<List<PatientInfoBean>> baseResponse) {
                        // With data, only the first patient is used. The guardian fields typed on
                        // this form are copied onto it before opening the confirm screen with type
                        // 2. A successful empty result and an unsuccessful response both open the
                        // no-result screen with both pass beans, and the unsuccessful case also
                        // shows the server message.
                        if (baseResponse.isSuccess()) {
                            List<PatientInfoBean> total = baseResponse.getData();
                            if (total != null && !total.isEmpty()) {
                                PatientInfoBean bean = total.get(0);
                                bean.setGuardIdNo(et_guardian_card_no.getText().toString());
                                bean.setGuardIdType(tv_guardian_card_type.getTag(R.id.id) + "");
                                bean.setGuardName(et_guardian_name.getText().toString());
                                ConfirmBindJiuZhenPersonActivity.launch(activity, bean, 2);
                            } else {
                                QueryNoResultActivity.launch(activity, ((AddJiuZhenPersonActivity) activity).obtainAAdultPassBean(), ((AddJiuZhenPersonActivity) activity).obtainAChildPassBean(), 1);
                            }
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
                            QueryNoResultActivity.launch(activity, ((AddJiuZhenPersonActivity) activity).obtainAAdultPassBean(), ((AddJiuZhenPersonActivity) activity).obtainAChildPassBean(), 1);
                        }
                    }

                    // A transport error only shows a toast and does not navigate.
                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Called with the keyboard height, where 0 or less means hidden. While this fragment is the
     * host's current tab 1, the bottom spacer grows to the keyboard height so the scroll view has
     * room to move. The view then scrolls when the focused field would sit under the keyboard.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (height > 0) {
            if (((AddJiuZhenPersonActivity) activity).currentFragmentPosition() == 1) {
                lpBottomLine.height = height;
                v_bottom_line.setLayoutParams(lpBottomLine);
                int[] location = new int[2];
                et_focus.getLocationOnScreen(location);
                int distance;
                // distance is the space between the bottom of the focused row and the bottom of
                // the root view. When getImmersiveScreenHeight returns 0 or less, the status bar
                // height is also subtracted. For example, root 2000, field top 1500 and editHeight
                // 135 give distance 365.
                if (ScreenUtil.getImmersiveScreenHeight(activity) > 0) {
                    distance = ((AddJiuZhenPersonActivity) activity).getRootHeight() - location[1] - editHeight;
                } else {
                    distance = ((AddJiuZhenPersonActivity) activity).getRootHeight() - location[1] - editHeight - ScreenUtil.getStatusBarHeight(activity);
                }

                // With a keyboard of 800, v = 365 - 800 = -435, so the view scrolls by 435 + 135 =
                // 570, leaving one row of margin above the keyboard. A non-negative v means the
                // field is already visible and nothing scrolls.
                int v = distance - height;
                if (v < 0) {
                    nested_scroll_view.smoothScrollBy(0, -v + editHeight);
                }
            }
        } else {
            // When the keyboard hides, the spacer collapses back to zero height on any tab.
            lpBottomLine.height = 0;
            v_bottom_line.setLayoutParams(lpBottomLine);
        }
    }

    /**
     * Records only focus gains, so et_focus keeps the last focused field even after it loses
     * focus.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            et_focus = (EditText) view;
        }
    }

    /**
     * The keyboard is hidden on every tab change, and focus is cleared when leaving position 1 so
     * the field does not stay active on a hidden tab.
     */
    @Override
    public void onTabSelected(int position) {
        KeyboardUtil.hideKeyboard(et_focus);
        if (position != 1) {
            if (et_focus != null)
                et_focus.clearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(et_focus);
    }

    /**
     * Packs the form's current values into the pass bean for online registration. Nothing is
     * validated here, so unpicked sex or card types come through as null tags and empty fields as
     * empty strings. Birthday is read from the text, which holds the same string as its tag once
     * picked.
     */
    public CreateJiuZhenCardOnlineChildPassBean obtainAChildPassBean() {
        CreateJiuZhenCardOnlineChildPassBean bean = new CreateJiuZhenCardOnlineChildPassBean();
        bean.setGuideName(et_guardian_name.getText().toString());
        bean.setGuideCardType((String) tv_guardian_card_type.getTag(R.id.id));
        bean.setGuideCardNo(et_guardian_card_no.getText().toString());
        bean.setPhone(et_guardian_phone.getText().toString());

        bean.setChildName(et_child_name.getText().toString());
        bean.setChildSex((String) tv_child_sex.getTag(R.id.id));
        bean.setChildBirthday(tv_child_birthday.getText().toString());
        bean.setChildCardType((String) tv_child_card_type.getTag(R.id.id));
        bean.setChildCardNo(et_child_card_no.getText().toString());
        return bean;
    }

}
