/*
 * Wraps a pickerview wheel picker for choosing an ID type from a list of DictionaryBean entries.
 * Callers set the list and the default position first, then call init to build the picker, then
 * call show. Calling show before init fails on a null picker, and a default position set after
 * init does not reach the built picker. On confirm the listener receives the whole list plus the
 * chosen index.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

import android.content.Context;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;

import java.util.List;

/**
 * 选择证件类型
 */

public class CardTypeDialog {

    private Context context;
    private OptionsPickerView optionsPickerView;
    private List<DictionaryBean> dictionaryBeanList;
    private OnItemClickListener onItemClickListener;
    /**
     * An index into dictionaryBeanList. It stays 0 when never set, so the first entry is
     * preselected.
     */
    private int defaultSelectedPosition;//默认选中项

    public CardTypeDialog(Context context) {
        this.context = context;
    }

    public void setDefaultSelectedPosition(int defaultSelectedPosition) {
        this.defaultSelectedPosition = defaultSelectedPosition;
    }

    public void setDictionaryBeanList(List<DictionaryBean> dictionaryBeanList) {
        this.dictionaryBeanList = dictionaryBeanList;
    }

    public void init() {
        // The listener field is read when confirm fires, so it can be set before or after init,
        // and with no listener the choice is dropped. Only the first-level index options1 is
        // forwarded.
        optionsPickerView = new OptionsPickerBuilder(context, (options1, options2, options3, v) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(dictionaryBeanList, options1);
            }
        }).setOptionsSelectChangeListener((options1, options2, options3) -> {

        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("选择证件类型")//标题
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
                .setSelectOptions(defaultSelectedPosition)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部是否dismiss
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)
                .build();

        optionsPickerView.setPicker(dictionaryBeanList);
    }

    public void show() {
        optionsPickerView.show();
    }

    public interface OnItemClickListener {
        void onItemClick(List<DictionaryBean> dictionaryBeanList, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
