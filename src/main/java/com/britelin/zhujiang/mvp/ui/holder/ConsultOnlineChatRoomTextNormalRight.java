/*
 * Renders a plain text chat row sent by the local user, laid out on the right, with the avatar
 * taken from the message's JiuZhenCard. The static create factory inflates the row, and bind sets
 * the style, the time header, the avatar, the text and the send-state indicators. As in the
 * left-hand text row, the TEXT field of a parsed JSON body is shown when present, and the raw body
 * otherwise. It takes no clicks.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.time.WechatTimeUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMMessage;

public class ConsultOnlineChatRoomTextNormalRight extends RecyclerView.ViewHolder {

    private TextView tv_time;
    private ImageView iv_head_pic;
    private TextView tv_content;

    private ProgressBar pb_loading;
    private ImageView iv_error;

    private Context context;

    private ConsultOnlineChatRoomTextNormalRight(View itemView) {
        super(itemView);
        tv_time = itemView.findViewById(R.id.tv_time);
        iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
        tv_content = itemView.findViewById(R.id.tv_content);
        pb_loading = itemView.findViewById(R.id.pb_loading);
        iv_error = itemView.findViewById(R.id.iv_error);
        context = itemView.getContext();
    }

    public static ConsultOnlineChatRoomTextNormalRight create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineChatRoomTextNormalRight(inflater.inflate(R.layout.item_consult_online_chat_room_text_normal_right, parent, false));
    }

    public void bind(ConsultOnlineMessage message, ConsultOnlineMessage last, int position) {
        // A fixed text color and the right-hand bubble are applied on every bind, because holders
        // are reused across rows.
        tv_content.setTextColor(0xFF131A2A);
        tv_content.setBackgroundResource(R.drawable.im_text_normal_right_white);

        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();

        // With no previous message the header always shows; otherwise it shows only when
        // isIn5Minutes returns false for the two times, both scaled by 1000 into milliseconds.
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

        // The avatar comes from the message's JiuZhenCard rather than from doctor data.
        JiuZhenCardUtil.loadHeadPic(iv_head_pic, message.getJiuZhenCard());

        String textFromIM = v2TIMMessage.getTextElem().getText();

        // A null parse result or a non-TEXT type falls back to the raw body, so plain strings
        // still display.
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

        // The spinner is tinted with the main color; this has an effect only on API 21 and above.
        setProgressBarColor(context.getResources().getColor(R.color.color_main));

        int status = v2TIMMessage.getStatus();

        // Both indicators are cleared first so a reused row loses its old state; Sending shows the
        // spinner, SendFail shows the error icon, and SendSucc leaves both hidden.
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
     * Tint calls require API 21 or above, so older devices keep the default spinner color.
     */
    private void setProgressBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb_loading.setIndeterminateTintList(ColorStateList.valueOf(color));
            pb_loading.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

}
