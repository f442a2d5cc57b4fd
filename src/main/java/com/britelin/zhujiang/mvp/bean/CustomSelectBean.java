/*
 * Pairs an option label with its selected flag; the label is fixed at construction, and only the
 * flag changes later through setSelect.
 */
package com.britelin.zhujiang.mvp.bean;

/**
 * One option of CustomSelectDialog_Android (client-side).
 */
public class CustomSelectBean {

    private String name;
    private boolean isSelect;

    public CustomSelectBean(String name, boolean select) {
        this.name = name;
        this.isSelect = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
