package com.britelin.zhujiang.mvp.bean;

/**
 * One preset amount of the recharge screens (client-side); num is the amount as text.
 */
public class RechargeNumBean {

    private String num;
    /**
     * select is only the starting highlight; setSelect changes it later, and num is kept unparsed.
     */
    private boolean isSelect;

    public RechargeNumBean(String num, boolean select) {
        this.num = num;
        this.isSelect = select;
    }

    public String getNum() {
        return num;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
