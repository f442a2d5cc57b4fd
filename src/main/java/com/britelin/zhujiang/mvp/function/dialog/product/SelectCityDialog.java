/*
 * Wraps a three-wheel options picker that is filled from CityInitializer's shared lists and built
 * once in the constructor. On submit it gives the caller the province list and the three selected
 * indices. Only the province list is passed, so entries for the other two levels are looked up by
 * index in CityInitializer's other lists. The lists are read at construction, so CityInitializer
 * must already hold its data when this object is created.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.britelin.zhujiang.app.CityInitializer;
import com.britelin.zhujiang.mvp.bean.ProvinceBean;

import java.util.List;

public class SelectCityDialog {

    private OptionsPickerView optionsPickerView;

    private Context context;

    public interface OnItemClickListener{
        public void onItemClick(List<ProvinceBean> list, int firstItem, int secondItem, int thirdItem);
    }

    private OnItemClickListener onItemClickListener;

    public SelectCityDialog(Context context) {
        this.context = context;
        initPicker();
    }

    private void initPicker() {
        // The submit lambda reads onItemClickListener when a choice is confirmed, not when it is
        // built, so a listener set after construction still receives the choice; with none set,
        // the selection is dropped.
        optionsPickerView = new OptionsPickerBuilder(context, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            if(onItemClickListener != null){
                onItemClickListener.onItemClick(CityInitializer.provinceBeanList,options1, option2, options3);
            }
        }).setOptionsSelectChangeListener((options1, options2, options3) -> {

        }).setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("选择城市")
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
                .setSelectOptions(0,0,0)
                .setOutSideCancelable(false)
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)
                .build();

        // The three lists feed the three wheels in order, and setSelectOptions(0,0,0) above makes
        // each wheel start on its first entry.
        optionsPickerView.setPicker(CityInitializer.provinceBeanList,CityInitializer.cityList,CityInitializer.properList);
    }

    public void show(){
        optionsPickerView.show();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
