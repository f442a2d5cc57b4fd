package com.britelin.zhujiang.mvp.bean;

import android.view.View;

/**
 * One filter option of the doctor list (ConsultOnlineDoctorListActivity): its label, the value sent
 * to the server in filter, and the click action of the option (may be null).
 */
public class FilterBean {

    private String name;
    /**
     * May be null, so check it before calling it on a tap.
     */
    private View.OnClickListener onClickListener;
    private boolean isSelect;
    /**
     * Kept separate from name, so the label can change without changing the value sent to the
     * server.
     */
    private String filter;

    public FilterBean(String name, View.OnClickListener onClickListener, boolean select, String filter) {
        this.name = name;
        this.onClickListener = onClickListener;
        this.isSelect = select;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getFilter() {
        return filter;
    }
}
