/*
 * Binds a centered system-tip row in the consultation chat. It shows or hides a time header by
 * comparing this message's timestamp with the previous message's, then turns the message text into
 * a tip sentence. The text is parsed as JSON, and its type picks a fixed sentence for a cancelled,
 * ended, agreed or rejected consultation; text that does not parse, or an unknown type, is shown
 * as it is. Only the patient-ended case reads recordBean, for the time of the first reply.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineRecordBean;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.time.DateUtil;
import com.britelin.zhujiang.utils.time.WechatTimeUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.v2.V2TIMMessage;

public class ConsultOnlineChatRoomTip extends RecyclerView.ViewHolder {
    private TextView tv_time;
    private TextView tv_tip;

    /**
     * Private, so create is the only way to build this holder.
     */
    private ConsultOnlineChatRoomTip(View itemView) {
        super(itemView);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_tip = itemView.findViewById(R.id.tv_tip);
    }

    public static ConsultOnlineChatRoomTip create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineChatRoomTip(inflater.inflate(R.layout.item_consult_online_chat_room_tip, parent, false));
    }

    @SuppressLint("SetTextI18n")
    public void bind(ConsultOnlineRecordBean recordBean, ConsultOnlineMessage message, ConsultOnlineMessage last, int position) {
        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();
        // With no previous message the header always shows; otherwise it is hidden when
        // isIn5Minutes reports the two scaled timestamps as close.
        if (last == null) {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(WechatTimeUtil.format(v2TIMMessage.getTimestamp() * 1000));
        } else {
            V2TIMMessage lastV2TIMMessage = last.getV2TIMMessage();

            long thisTime = v2TIMMessage.getTimestamp() * 1000;
            long lastTime = lastV2TIMMessage.getTimestamp() * 1000;
            if (!WechatTimeUtil.isIn5Minutes(thisTime, lastTime)) {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(WechatTimeUtil.format(thisTime));
            } else {
                tv_time.setVisibility(View.GONE);
            }
        }

        String textFromIM = v2TIMMessage.getTextElem().getText();
        TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
        }.getType());

        // A null result means the text was not this JSON bean, so the raw text becomes the tip.
        if (tencentMessageJsonBean == null) {
            tv_tip.setText(textFromIM);
        } else {
            String type = tencentMessageJsonBean.getType();

            if ("PATIENT_CANCEL".equals(type)) {
                tv_tip.setText("您已主动取消了咨询");
            } else if ("PATIENT_END".equals(type)) {
                // Consultation length is end minus start. The start comes from the first reply
                // time in recordBean, and the end is the message's text field read as a number and
                // scaled by 1000. The difference is formatted by parseSecondsToHMS.
                long startTime = DateUtil.parseTimeToTimestamp(recordBean.getFirstReplyTime(), null);
                long endTime = StringUtil.toLong(tencentMessageJsonBean.getText()) * 1000;
                String usedTime = DateUtil.parseSecondsToHMS(endTime - startTime);
                tv_tip.setText("温馨提示：您已主动结束咨询，咨询用时" + usedTime);
            } else if ("AGREE_DOCTOR_END".equals(type)) {
                tv_tip.setText("您同意了结束咨询");
            } else if ("REJECT_DOCTOR_END".equals(type)) {
                tv_tip.setText("您拒绝了结束咨询");
            } else {
                // Any other type falls back to showing the raw JSON text.
                tv_tip.setText(textFromIM);
            }
        }
    }
}
