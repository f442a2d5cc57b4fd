package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

/**
 * Dictionary entry of dict/list (code in num, label in name), e.g. card types, cancel reasons and
 * notice types. adapterType, focus and select are client-side state of the dialogs that list them.
 */
public class DictionaryBean {

    private String name;
    /**
     * The code of the entry. Compare and send this value, since name is only the label and has a
     * setter.
     */
    private String num;

    @Expose
    private int adapterType;

    /**
     * Separate from isSelect, and both default to false for parsed entries until a dialog sets
     * them.
     */
    @Expose
    private boolean isFocus;

    @Expose
    private boolean isSelect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
