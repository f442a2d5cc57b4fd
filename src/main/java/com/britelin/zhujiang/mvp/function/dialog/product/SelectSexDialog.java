/*
 * Offers a single-wheel picker with two fixed entries and reports the chosen index together with
 * the list. Nothing is built in the constructor. Set the default position and the listener, call
 * init, then call show. Calling show before init finds a null picker.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class SelectSexDialog {

    private OptionsPickerView optionsPickerView;

    private Context context;

    private List<IPickerViewData> sexList;

    public interface OnItemClickListener{
        void onItemClick(List<IPickerViewData> sexList, int item);
    }

    /**
     * Read only inside init, so it must be set before init; if it is never set it is 0 and the
     * first entry is preselected.
     */
    private int defaultSelectedPosition;

    private OnItemClickListener onItemClickListener;

    public SelectSexDialog(Context context) {
        this.context = context;
        this.sexList = new ArrayList<>();
        // Each lambda implements IPickerViewData's single text method, so the wheel shows these
        // two strings in this order, at index 0 and index 1.
        this.sexList.add(() -> "男");
        this.sexList.add(() -> "女");
    }

    public void setDefaultSelectedPosition(int defaultSelectedPosition) {
        this.defaultSelectedPosition = defaultSelectedPosition;
    }

    public void init() {
        optionsPickerView = new OptionsPickerBuilder(context, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            if(onItemClickListener != null){
                // A one-level picker only uses options1; the other two indices are ignored.
                onItemClickListener.onItemClick(sexList,options1);
            }
        }).setOptionsSelectChangeListener((options1, options2, options3) -> {

        }).setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("选择性别")
                .setSubCalSize(15)
                .setTitleSize(17)
                .setTitleColor(0xff131a2a)
                .setSubmitColor(0xff131a2a)
                .setCancelColor(0xff131a2a)
                .setTitleBgColor(0xffdedede)
                .setBgColor(0xffffffff)
                .setContentTextSize(18)
                .isCenterLabel(false)
                .setCyclic(false,false,false)
                .setSelectOptions(defaultSelectedPosition,0,0)
                .setOutSideCancelable(false)
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)
                .build();

        optionsPickerView.setPicker(sexList);
    }

    public void show(){
        optionsPickerView.show();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
