/*
 * Collects a copy count, one copy usage chosen in a picker dialog and a set of copy-content chips,
 * then stores them in the upload bean held by the parent CopyOfMedicalRecordsStepTwoFragment.
 * onViewCreated looks up the views, shows the count, builds the dialog and adds one chip per
 * copyContentList entry, then attaches the click handlers. Chips sit in the flow layout in list
 * order, and the chip handlers keep the first item selected exactly when every other item is. The
 * next-step tap calls check(), and only a true result, meaning a usage and at least one content
 * item were chosen, makes the parent advance.
 */
package com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.contrarywind.interfaces.IPickerViewData;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CopyContent;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsUploadBean;
import com.britelin.zhujiang.mvp.function.dialog.product.CustomSelectDialog_IOS;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Has to live under CopyOfMedicalRecordsStepTwoFragment: onClick and check() cast
 * getParentFragment() to that class, which throws ClassCastException for any other parent.
 */
public class CopyOfMedicalRecordsStepTwo_CopyUsage_ByTheOther_Fragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_add;
    private TextView tv_copy_num;
    /**
     * Starts at 1 and goes up by one per tap on iv_add; iv_reduce stops at 1, so the value check()
     * sends is never below 1.
     */
    private int currentCopyNum = 1;

    private ImageView iv_reduce;
    private RelativeLayout rl_copy_usage;
    private TextView tv_copy_usage;
    /**
     * Created in onViewCreated and shown only from onClick; picking an entry writes its text and
     * tag onto tv_copy_usage.
     */
    private CustomSelectDialog_IOS copyUsageDialog;

    private FlowLayout flow_layout_copy_content;
    /**
     * A fresh list, yet it shares its CopyContent objects with COPY_CONTENT_LIST, so selection
     * changes made here show up in that shared list too.
     */
    private List<CopyContent> copyContentList;
    private TextView tv_next_step;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_copy_of_medical_records_step_two_copy_usage_by_the_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_add = view.findViewById(R.id.iv_add);
        tv_copy_num = view.findViewById(R.id.tv_copy_num);
        iv_reduce = view.findViewById(R.id.iv_reduce);
        rl_copy_usage = view.findViewById(R.id.rl_copy_usage);
        tv_copy_usage = view.findViewById(R.id.tv_copy_usage);
        flow_layout_copy_content = view.findViewById(R.id.flow_layout_copy_content);
        tv_next_step = view.findViewById(R.id.tv_next_step);

        // Must follow the findViewById calls, because it and the two init calls write to the views
        // found there.
        updateCurrentCopyNum(currentCopyNum);
        initCopyUsageDialog();
        initCopyContentFlowLayout();

        iv_add.setOnClickListener(this);
        iv_reduce.setOnClickListener(this);
        rl_copy_usage.setOnClickListener(this);
        tv_next_step.setOnClickListener(this);
    }

    /**
     * Turned into a String first, since setText(int) would take the number as a string resource
     * id.
     */
    private void updateCurrentCopyNum(int num) {
        tv_copy_num.setText(num + "");
    }

    private void initCopyUsageDialog() {
        copyUsageDialog = new CustomSelectDialog_IOS(activity, "复印用途", CopyOfMedicalRecordsStepTwoFragment.COPY_USAGE_LIST);
        // Reads only the first-column position; option2 and option3 are not used.
        copyUsageDialog.setOnItemClickListener((pickerViewDataList, position, option2, option3) -> {
            String value = ((IPickerViewData) pickerViewDataList.get(position)).getPickerViewText();
            // The tag is what check() tests, so a usage counts as chosen only once this listener
            // has run.
            tv_copy_usage.setTag(R.id.value, value);
            tv_copy_usage.setTextColor(0xFF131A2A);
            tv_copy_usage.setText(value);
        });
    }

    private void initCopyContentFlowLayout() {
        // Kept when non-null, so on a rebuilt view the earlier selections survive and the chips
        // below are drawn from them.
        if (copyContentList == null)
            copyContentList = new ArrayList<>(CopyOfMedicalRecordsStepTwoFragment.COPY_CONTENT_LIST);

        // Removing old chips avoids a duplicate set and keeps chip index i equal to list index i.
        flow_layout_copy_content.removeAllViews();
        flow_layout_copy_content.setMargins(AutoSizeUtils.dp2px(activity, 12), AutoSizeUtils.dp2px(activity, 12));

        // Used below as the chip height, 29dp converted to pixels; the width wraps the text.
        int tv_width = AutoSizeUtils.dp2px(activity, 29);
        int tv_padding = AutoSizeUtils.dp2px(activity, 14);

        for (CopyContent copyContent : copyContentList) {
            TextView tv = new TextView(activity);
            tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tv_width));
            tv.setGravity(Gravity.CENTER);
            tv.setIncludeFontPadding(false);
            tv.setPadding(tv_padding, 0, tv_padding, 0);
            // sp2px returns pixels, hence COMPLEX_UNIT_PX, so the size is not scaled twice.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(activity, 15));
            tv.setText(copyContent.getName());
            // Styles each chip from its stored flag, which matters when the list came from an
            // earlier view.
            if (copyContent.isSelect()) {
                tv.setBackgroundResource(R.drawable.bg_gradient_1ba953_00c551_5dp);
                tv.setTextColor(0xFFFFFFFF);
            } else {
                tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
                tv.setTextColor(0xFF3F4551);
            }
            tv.setOnClickListener(v -> {
                // Matches the "all" item by name, while the sync method and both string builders
                // treat index 0 as it, so "全部" is expected at the head of the list.
                if ("全部".equals(copyContent.getName())) {
                    if (copyContent.isSelect()) {
                        setAllUnSelected();
                    } else {
                        setAllSelected();
                    }
                } else {
                    if (copyContent.isSelect()) {
                        tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
                        tv.setTextColor(0xFF3F4551);
                        copyContent.setSelect(false);
                    } else {
                        tv.setBackgroundResource(R.drawable.bg_gradient_1ba953_00c551_5dp);
                        tv.setTextColor(0xFFFFFFFF);
                        copyContent.setSelect(true);
                    }

                    // Brings the first chip back in line after each toggle, e.g. selecting the
                    // last unselected item also selects the first.
                    checkAllSelectedExpectFirst();
                }
            });

            // Appended in list order, which getChildAt(i) in the bulk and sync methods depends on.
            flow_layout_copy_content.addView(tv);
        }
    }

    /**
     * Leaves every select flag false and styles each chip, matched to its item by index, as
     * unselected.
     */
    private void setAllUnSelected() {
        for (CopyContent copyContent : copyContentList) {
            copyContent.setSelect(true);
        }

        for (int i = 0, size = copyContentList.size(); i < size; ++i) {
            copyContentList.get(i).setSelect(false);
            TextView tv = (TextView) flow_layout_copy_content.getChildAt(i);
            tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
            tv.setTextColor(0xFF3F4551);
        }
    }

    /**
     * Sets every flag, index 0 included, to true and styles each chip green; getChildAt(i) needs
     * one chip per item.
     */
    private void setAllSelected() {
        for (CopyContent copyContent : copyContentList) {
            copyContent.setSelect(true);
        }

        for (int i = 0, size = copyContentList.size(); i < size; ++i) {
            copyContentList.get(i).setSelect(true);
            TextView tv = (TextView) flow_layout_copy_content.getChildAt(i);
            tv.setBackgroundResource(R.drawable.bg_gradient_1ba953_00c551_5dp);
            tv.setTextColor(0xFFFFFFFF);
        }
    }

    // The first item stands for "all": it is selected exactly when every other item is selected.
    private void checkAllSelectedExpectFirst() {
        int selectSize = 0;
        for (int i = 0, size = copyContentList.size(); i < size; ++i) {
            CopyContent copyContent = copyContentList.get(i);
            if (i != 0 && copyContent.isSelect()) {
                ++selectSize;
            }
        }
        // For four items, selecting all three past index 0 gives selectSize 3 == 4 - 1, so the
        // first is selected; two of three leave it unselected.
        if (selectSize == copyContentList.size() - 1) {
            copyContentList.get(0).setSelect(true);
            TextView tv = (TextView) flow_layout_copy_content.getChildAt(0);
            tv.setBackgroundResource(R.drawable.bg_gradient_1ba953_00c551_5dp);
            tv.setTextColor(0xFFFFFFFF);
        } else {
            copyContentList.get(0).setSelect(false);
            TextView tv = (TextView) flow_layout_copy_content.getChildAt(0);
            tv.setBackgroundResource(R.drawable.bg_f3f7fb_5dp);
            tv.setTextColor(0xFF3F4551);
        }
    }

    /**
     * Produces the comma-joined ids stored as the copy module by check(); an empty string means no
     * selection.
     */
    private String getCopyContentStringSplitWithDot() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = copyContentList.size(); i < size; ++i) {
            CopyContent copyContent = copyContentList.get(i);
            if (copyContent.isSelect()) {
                // A selected first item ends the loop with only its id, so a full selection sends
                // that single id instead of each one.
                if (i == 0) {
                    sb.append(copyContent.getId());
                    break;
                }
                // Ids 5, 6, 7 with the last two selected give "6,7," here, and the trim below
                // yields "6,7".
                sb.append(copyContent.getId()).append(",");
            }
        }

        // The emptiness test prevents charAt(-1) on an empty builder.
        if (!TextUtils.isEmpty(sb.toString())) {
            String last = "" + sb.charAt(sb.length() - 1);
            if (",".equals(last)) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return "" + sb.toString();
    }

    /**
     * Lists names of selected items past index 0 only, e.g. "全部", "X", "Y" all selected give
     * "X,Y".
     */
    private String getCopyContentNameStringSplitWithDot() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = copyContentList.size(); i < size; ++i) {
            CopyContent copyContent = copyContentList.get(i);
            if (copyContent.isSelect() && (i != 0)) {
                sb.append(copyContent.getName()).append(",");
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            String last = "" + sb.charAt(sb.length() - 1);
            if (",".equals(last)) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return "" + sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // The field and the shown number move together; no upper bound is applied here.
                updateCurrentCopyNum(++currentCopyNum);
                break;
            case R.id.iv_reduce:
                // Decrements only while above 1, so the count can reach 1 but never go below it.
                if (currentCopyNum > 1) {
                    updateCurrentCopyNum(--currentCopyNum);
                }
                break;
            case R.id.rl_copy_usage:
                copyUsageDialog.show();
                break;
            case R.id.tv_next_step:
                // When check() fails it has already shown a toast, and the parent is not advanced.
                if (check())
                    ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).nextStep();
                break;
        }
    }

    private boolean check() {
        // Each value is written into the parent's bean as soon as it is read, so a failed check
        // still leaves the count, and possibly the purpose, set.
        CopyOfMedicalRecordsUploadBean uploadBean = ((CopyOfMedicalRecordsStepTwoFragment) getParentFragment()).obtainUploadBean();

        // The count is stored as a string, and is always at least 1.
        uploadBean.setCopiesNumber(currentCopyNum + "");

        Object tagValue = tv_copy_usage.getTag(R.id.value);
        if (tagValue == null) {
            ToastUtil.showToast("请选择复印用途");
            return false;
        }
        // The tag is only ever set to the String from the dialog listener, so the cast holds.
        uploadBean.setPurpose((String) tagValue);

        String copyContentStringWithDot = getCopyContentStringSplitWithDot();
        // Empty only when no item is selected, because only selected ids are written.
        if (TextUtils.isEmpty(copyContentStringWithDot)) {
            ToastUtil.showToast("请选择复印内容");
            return false;
        }
        uploadBean.setCopyModule(copyContentStringWithDot);
        uploadBean.setCopyModuleNameString(getCopyContentNameStringSplitWithDot());

        return true;
    }
}
