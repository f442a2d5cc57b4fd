/*
 * Renders one chat row in which the doctor asks to end the consultation, and the reader can agree
 * or reject. create inflates the row and the constructor caches its views. bind then decides
 * whether to show a time header from the gap to the previous message, loads the doctor avatar, and
 * enables or greys the two buttons by scanning the whole message list for a reply that carries the
 * same request id. It also shows a spinner or an error icon from the IM send status. Clicks go
 * back through the registered callback with the position that bind stored as the row tag, so bind
 * must run before any click is handled.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import java.util.List;

/**
 * 咨询聊天室， 医生：请求结束咨询问题，  患者：接受，拒绝
 */
public class ConsultOnlineChatRoomTextDoctorRequestEndLeft extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private TextView tv_time;
    private ImageView iv_head_pic;
    private TextView tv_agree;
    private TextView tv_reject;
    private ProgressBar pb_loading;
    private ImageView iv_error;

    /**
     * Null until setOnItemClickCallback is called; onClick returns silently while it is null.
     */
    private OnItemClickCallback onItemClickCallback;

    public interface OnItemClickCallback {
        void onAgreeWithDoctorEndRequesting(int position);
        void onRejectWithDoctorEndRequesting(int position);
    }

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    /**
     * Private, so instances come only from create; views are looked up once here rather than on
     * every bind of a recycled holder.
     */
    private ConsultOnlineChatRoomTextDoctorRequestEndLeft(View itemView) {
        super(itemView);
        tv_time = itemView.findViewById(R.id.tv_time);
        iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
        tv_agree = itemView.findViewById(R.id.tv_agree);
        tv_reject = itemView.findViewById(R.id.tv_reject);
        pb_loading = itemView.findViewById(R.id.pb_loading);
        iv_error = itemView.findViewById(R.id.iv_error);
        context = itemView.getContext();
    }

    public static ConsultOnlineChatRoomTextDoctorRequestEndLeft create(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        ConsultOnlineChatRoomTextDoctorRequestEndLeft holder = new ConsultOnlineChatRoomTextDoctorRequestEndLeft(inflater.inflate(R.layout.item_consult_online_chat_room_text_doctor_request_end_left, parent, false));
        return holder;
    }

    public void bind(
            List<ConsultOnlineMessage> messageList,
            ConsultOnlineMessage message,
            ConsultOnlineMessage last,
            int position) {
        // The stored value must stay an Integer, because onClick reads it back and unboxes it with
        // an (int) cast.
        itemView.setTag(R.id.position, position);
        MyLog.e("66666666666", "时间:" + message.getV2TIMMessage().getTimestamp());
        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();
        //时间显示
        if (last == null) {
            tv_time.setVisibility(View.VISIBLE);
            // With no previous message the time is always shown; the IM timestamp is in seconds
            // and is scaled to milliseconds, e.g. 1600000000 becomes 1600000000000.
            tv_time.setText(WechatTimeUtil.format(v2TIMMessage.getTimestamp() * 1000L));
        } else {
            V2TIMMessage lastV2TIMMessage = last.getV2TIMMessage();
            long time = v2TIMMessage.getTimestamp() * 1000L;
            long lastTime = lastV2TIMMessage.getTimestamp() * 1000L;

            //相隔5分钟展示时间
            if (!WechatTimeUtil.isIn5Minutes(time, lastTime)) {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(WechatTimeUtil.format(time));
            } else {
                // Hiding the header explicitly matters because a recycled holder may still show
                // the header from an earlier row.
                tv_time.setVisibility(View.GONE);
            }
        }

        //加载头像
        ConsultOnlineDoctorBean doctorBean = message.getDoctorBean();
        // Stays null when the message has no doctor bean; the loader then gets the default doctor
        // mipmap along with the null URL.
        String imgUrl = null;
        if (doctorBean != null) {
            imgUrl = doctorBean.getImgUrl();
        }
        GlideUtil.loadImageWithDefaultResource(context, imgUrl, iv_head_pic, R.mipmap.yisheng_moren);

        // Non-null only for a text message whose JSON type is DOCTOR_END; a null id makes
        // isRequestHandled return false, so the buttons stay active.
        String requestId = obtainRequestId(message);
        boolean isHandled = isRequestHandled(messageList, requestId);
        // Once a reply exists, the agree text turns grey (0xFF999999) and both listeners are
        // removed so no second reply can be sent. The else branch restores the blue colour and the
        // listeners, because a recycled holder may carry the disabled state.
        if (isHandled) {
            tv_agree.setTextColor(0xFF999999);
            tv_agree.setOnClickListener(null);
            tv_reject.setOnClickListener(null);
        } else {
            tv_agree.setTextColor(0xFF5AADFB);
            tv_agree.setOnClickListener(this);
            tv_reject.setOnClickListener(this);
        }

        //控制progressBar颜色
        setProgressBarColor(context.getResources().getColor(R.color.color_main));

        int status = v2TIMMessage.getStatus();
        // Both indicators are reset first so that only the one matching the current status shows;
        // SendSucc leaves both hidden.
        pb_loading.setVisibility(View.GONE);
        iv_error.setVisibility(View.GONE);
        if (status == TIMMessageStatus.Sending.getStatus()) {
            pb_loading.setVisibility(View.VISIBLE);
        } else if (status == TIMMessageStatus.SendSucc.getStatus()) {

        } else if (status == TIMMessageStatus.SendFail.getStatus()) {
            iv_error.setVisibility(View.VISIBLE);
        }
    }

    private void setProgressBarColor(int color) {
        // Tinting only runs on API 21 and above; older devices keep the default spinner colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb_loading.setIndeterminateTintList(ColorStateList.valueOf(color));
            pb_loading.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickCallback == null) {
            return;
        }
        // Uses the position from the latest bind, not the adapter position at click time.
        int position = (int) itemView.getTag(R.id.position);
        switch (v.getId()) {
            case R.id.tv_agree:
                onItemClickCallback.onAgreeWithDoctorEndRequesting(position);
                break;
            case R.id.tv_reject:
                onItemClickCallback.onRejectWithDoctorEndRequesting(position);
                break;
        }
    }

    //判断是否已经回复过， uuid即为requestId
    private boolean isRequestHandled(List<ConsultOnlineMessage> messageList, String uuid) {
        // Scans the full list on every bind. An empty id means the message is not a DOCTOR_END
        // request, so it counts as unhandled.
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        if (messageList == null || messageList.isEmpty()) {
            return false;
        }
        int size = messageList.size();
        for (int i = 0; i < size; i++) {
            ConsultOnlineMessage message = messageList.get(i);
            if (message == null) {
                continue;
            }
            V2TIMMessage v2TIMMessage = message.getV2TIMMessage();
            if (v2TIMMessage == null) {
                continue;
            }
            // Only text elements are parsed. Other element types, null messages and payloads that
            // give no bean are skipped.
            int elemType = v2TIMMessage.getElemType();
            if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                String textFromIM = v2TIMMessage.getTextElem().getText();
                TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
                }.getType());
                if (tencentMessageJsonBean == null) {
                    continue;
                }
                // A match needs a reply type and text equal to the request id. For example,
                // request text "abc" is handled once any message has type REJECT_DOCTOR_END and
                // text "abc".
                if ("AGREE_DOCTOR_END".equals(tencentMessageJsonBean.getType()) ||
                        "REJECT_DOCTOR_END".equals(tencentMessageJsonBean.getType())) {

                    // uuid is non-empty here because of the isEmpty check, so calling equals on it
                    // cannot throw.
                    if (uuid.equals(tencentMessageJsonBean.getText())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Static and public, so it can be called without a holder. Each failed step (null message,
     * null IM message, non-text element, no bean) returns null.
     */
    public static String obtainRequestId(ConsultOnlineMessage message) {
        if (message == null) {
            return null;
        }
        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();
        if (v2TIMMessage == null) {
            return null;
        }
        int type = v2TIMMessage.getElemType();
        if (type != V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            return null;
        }
        String textFromIM = v2TIMMessage.getTextElem().getText();

        TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
        }.getType());
        if (tencentMessageJsonBean == null) {
            return null;
        }
        // Only a DOCTOR_END payload yields its text as the id; any other type returns null.
        if ("DOCTOR_END".equals(tencentMessageJsonBean.getType())) {
            return tencentMessageJsonBean.getText();
        } else {
            return null;
        }
    }
}
