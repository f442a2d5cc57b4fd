/*
 * Renders a chat row for a plain text message from the doctor, laid out on the left. The static
 * create factory inflates the row, and bind fills the time header, the doctor's avatar, the
 * message text and the sending-state indicators from a ConsultOnlineMessage and the message before
 * it. The text comes from a JSON body of type TEXT when the body parses that way, and is shown raw
 * otherwise. Unlike the card rows, it has no click handling.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.time.WechatTimeUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMMessage;

public class ConsultOnlineChatRoomTextNormalLeft extends RecyclerView.ViewHolder {

    private TextView tv_time;
    private ImageView iv_head_pic;
    private TextView tv_content;

    private ProgressBar pb_loading;
    private ImageView iv_error;

    private Context context;

    private ConsultOnlineChatRoomTextNormalLeft(View itemView) {
        super(itemView);
        tv_time = itemView.findViewById(R.id.tv_time);
        iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
        tv_content = itemView.findViewById(R.id.tv_content);
        pb_loading = itemView.findViewById(R.id.pb_loading);
        iv_error = itemView.findViewById(R.id.iv_error);
        context = itemView.getContext();
    }

    public static ConsultOnlineChatRoomTextNormalLeft create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineChatRoomTextNormalLeft(inflater.inflate(R.layout.item_consult_online_chat_room_text_normal_left, parent, false));
    }

    public void bind(ConsultOnlineMessage message, ConsultOnlineMessage last, int position) {
        // Text color and bubble are set again on every bind so a reused holder does not keep
        // another row's style.
        tv_content.setTextColor(Color.WHITE);
        tv_content.setBackgroundResource(R.drawable.im_text_normal_left_blue);

        MyLog.e("66666666666", "时间:" + message.getV2TIMMessage().getTimestamp());

        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();

        // The first row always shows the time; later rows show it only when isIn5Minutes returns
        // false for the two millisecond times, which are the IM timestamps multiplied by 1000.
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

        // Doctor data may be missing; the URL then stays null and is passed on together with
        // R.mipmap.yisheng_moren as the default resource.
        ConsultOnlineDoctorBean doctorBean = message.getDoctorBean();
        String doctorImageUrl = null;
        if (doctorBean != null) {
            doctorImageUrl = doctorBean.getImgUrl();
        }
        GlideUtil.loadImageWithDefaultResource(context, doctorImageUrl, iv_head_pic, R.mipmap.yisheng_moren);

        String textFromIM = v2TIMMessage.getTextElem().getText();

        // A null parse result shows the raw text, a bean of type TEXT shows its text field, and a
        // bean of any other type also shows the raw text; for example, a body with type TEXT and
        // text hi displays hi rather than the JSON.
        TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
        }.getType());

        if (tencentMessageJsonBean == null) {
            tv_content.setText(textFromIM);
        } else {
            if ("TEXT".equals(tencentMessageJsonBean.getType())) {
                tv_content.setText(tencentMessageJsonBean.getText());
            } else {
                tv_content.setText(textFromIM);
            }
        }

        // The spinner is tinted with the main app color on each bind.
        setProgressBarColor(context.getResources().getColor(R.color.color_main));

        int status = v2TIMMessage.getStatus();

        // Both indicators are reset before the status check because the holder is reused; Sending
        // shows the spinner, SendFail shows the error icon, and other statuses leave both hidden.
        pb_loading.setVisibility(View.GONE);
        iv_error.setVisibility(View.GONE);

        if (status == TIMMessageStatus.Sending.getStatus()) {
            pb_loading.setVisibility(View.VISIBLE);
        } else if (status == TIMMessageStatus.SendSucc.getStatus()) {

        } else if (status == TIMMessageStatus.SendFail.getStatus()) {
            iv_error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tinting requires API 21 or above; earlier versions keep the default spinner color.
     */
    private void setProgressBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb_loading.setIndeterminateTintList(ColorStateList.valueOf(color));
            pb_loading.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

}
