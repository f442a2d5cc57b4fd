/*
 * Wraps a pickerview wheel picker that is built once in the constructor, so the title and option
 * list are fixed at creation and show can be called right away. The picker is given a single
 * option list through setPicker and opens on the first entry. On confirm, the picker's three
 * option indices are forwarded to the listener together with that list. Styling matches
 * CardTypeDialog.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

import android.content.Context;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 自定义选择弹窗 （适用于iOS 和 多级联动）
 */

public class CustomSelectDialog_IOS {

    private Context context;
    private OptionsPickerView optionsPickerView;
    private String title;
    private List<IPickerViewData> pickerViewDataList;
    private OnItemClickListener onItemClickListener;

    public CustomSelectDialog_IOS(Context context, String title, List<IPickerViewData> pickerViewDataList) {
        this.context = context;
        this.title = title;
        this.pickerViewDataList = pickerViewDataList;
        // Must run here because show relies on optionsPickerView already being built, and the
        // build reads the title and list fields.
        initPicker();
    }

    private void initPicker() {
        // The listener field is read at confirm time, so setOnItemClickListener may be called
        // after construction, and without a listener the confirm is ignored.
        optionsPickerView = new OptionsPickerBuilder(context, (options1, options2, options3, v) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(pickerViewDataList, options1, options2, options3);
            }
        }).setOptionsSelectChangeListener((options1, options2, options3) -> {

        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText(title)//标题
                .setSubCalSize(15)//确定和取消文字大小
                .setTitleSize(17)//标题文字大小
                .setTitleColor(0xFF131A2A)//标题文字颜色
                .setSubmitColor(0xFF131A2A)//确定按钮文字颜色
                .setCancelColor(0xFF131A2A)//取消按钮文字颜色
                .setTitleBgColor(0xFFDEDEDE)//标题背景颜色
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                .setContentTextSize(18)//滚轮文字大小
                .isCenterLabel(false)
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0, 0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部是否dismiss
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)
                .build();

        optionsPickerView.setPicker(pickerViewDataList);
    }

    public void show() {
        optionsPickerView.show();
    }

    public interface OnItemClickListener {
        void onItemClick(List<IPickerViewData> pickerViewDataList, int option1, int option2, int option3);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
