/*
 * Stand-in for the settings holder of Android-PickerView (not served here): what the builders collect and
 * the picker views read when they are built.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {

    public final Context context;

    // 选项选择器
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public int option1, option2, option3;
    public boolean cyclic1, cyclic2, cyclic3;
    /** true: a column goes back to its first item when the column before it changes. */
    public boolean isRestoreItem;

    // 时间选择器
    public OnTimeSelectListener timeSelectListener;
    /** year, month, day, hours, minutes, seconds: which columns are shown. */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public boolean cyclic;
    public String[] labels = new String[6];

    // 公共
    public String textContentConfirm = "确定";
    public String textContentCancel = "取消";
    public String textContentTitle = "";
    public int textColorConfirm = 0xFF057DFF;
    public int textColorCancel = 0xFF057DFF;
    public int textColorTitle = 0xFF000000;
    public int bgColorTitle = 0xFFF5F5F5;
    public int bgColorWheel = 0xFFFFFFFF;
    /** sp */
    public int textSizeSubmitCancel = 17;
    /** sp */
    public int textSizeTitle = 18;
    /** sp */
    public int textSizeContent = 18;
    /** true: the label stands once beside the column; false: every item carries it. */
    public boolean isCenterLabel = true;
    public boolean cancelable = true;
    /** true: a centred dialog; false: a full-width sheet at the bottom of the screen. */
    public boolean isDialog;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
