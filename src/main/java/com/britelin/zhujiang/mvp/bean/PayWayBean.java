package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Pay channel of payment/getPayChannel (channelId is the pay way code such as WX_APP or ALI_APP).
 * select is client-side; the static helpers keep exactly one channel of a list selected.
 */
public class PayWayBean {

    private String channelId;
    private String channelCode;
    private String channelName;
    private String img;

    @Expose
    private boolean isSelect;

    public String getChannelId() {
        return channelId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getImg() {
        return img;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * 查找支付方式列表中被选中的位置
     * @return 被选中的位置，-1代表没有被选中的
     */
    public static int getCurrentSelectPosition(List<PayWayBean> payWayBeanList) {
        // If several channels are selected, the lowest index wins. An empty list returns -1, and a
        // null list throws.
        int size = payWayBeanList.size();
        for (int i = 0; i < size; i++) {
            if (payWayBeanList.get(i).isSelect()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将position位置上的支付方式设为选中，其余的设为未选中（position越界时全部未选中）
     */
    public static void setCurrentSelectPosition(List<PayWayBean> payWayBeanList, int position) {
        int size = payWayBeanList.size();
        for (int i = 0; i < size; i++) {
            // An out-of-range position such as -1 or size clears every flag. For example, passing
            // back -1 from getCurrentSelectPosition leaves nothing selected.
            payWayBeanList.get(i).setSelect(i == position);
        }
    }

    /**
     * 默认选中第一个支付方式（列表为空时什么都不做）
     */
    public static void setDefaultSelectPosition(List<PayWayBean> payWayBeanList) {
        // This selects index 0 and clears every other flag.
        setCurrentSelectPosition(payWayBeanList, 0);
    }
}
