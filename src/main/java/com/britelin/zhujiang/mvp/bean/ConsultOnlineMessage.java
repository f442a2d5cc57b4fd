/*
 * Groups a Tencent IM V2TIMMessage with optional app data (a JiuZhenCard and a doctor bean) and an
 * int progress, so they travel together as one object. Nothing here links or checks these fields
 * against each other.
 */
package com.britelin.zhujiang.mvp.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

public class ConsultOnlineMessage {
    private V2TIMMessage v2TIMMessage;

    private JiuZhenCard jiuZhenCard;
    private ConsultOnlineDoctorBean doctorBean;

    /**
     * Starts at 0 until setProgress is called; no range is enforced.
     */
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    public void setJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;
    }

    public ConsultOnlineDoctorBean getDoctorBean() {
        return doctorBean;
    }

    public void setDoctorBean(ConsultOnlineDoctorBean doctorBean) {
        this.doctorBean = doctorBean;
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public void setV2TIMMessage(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
    }
}
