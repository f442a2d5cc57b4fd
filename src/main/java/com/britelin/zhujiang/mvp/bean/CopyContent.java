package com.britelin.zhujiang.mvp.bean;

/**
 * One selectable item of what to copy from the medical record (client-side constant list in
 * CopyOfMedicalRecordsStepTwoFragment); id is the code sent to the server, name the label.
 */
public class CopyContent {

    /**
     * The code sent to the server; name is only the label shown.
     */
    private String id;
    private String name;
    private boolean isSelect;

    public CopyContent(String id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.isSelect = select;
    }

    public String getId() {
        return id;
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

    /**
     * Returns the label, so widgets or string joins that call toString show names, never ids.
     */
    @Override
    public String toString() {
        return name;
    }
}
