/*
 * Renders the same doctor end-consultation request row as the left variant, with agree and reject
 * actions. After create inflates the view, bind sets the time header from the gap to the previous
 * message and loads the avatar from the message's JiuZhenCard through JiuZhenCardUtil. It finds
 * the DOCTOR_END id in the message and greys the buttons when any AGREE_DOCTOR_END or
 * REJECT_DOCTOR_END reply in the list quotes that id. The send status picks the spinner or the
 * error icon. onClick reports the position that bind stored in the row tag to the registered
 * callback.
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
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.time.WechatTimeUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.List;

/**
 * 医生：请求结束咨询问题
 */
public class ConsultOnlineChatRoomTextDoctorRequestEndRight extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private TextView tv_time;
    private ImageView iv_head_pic;
    private TextView tv_agree;
    private TextView tv_reject;
    private ProgressBar pb_loading;
    private ImageView iv_error;

    /**
     * Clicks are dropped while no callback has been set.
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
     * Only create calls this, so every holder wraps an inflated row with its views already looked
     * up.
     */
    private ConsultOnlineChatRoomTextDoctorRequestEndRight(View itemView) {
        super(itemView);
        tv_time = itemView.findViewById(R.id.tv_time);
        iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
        tv_agree = itemView.findViewById(R.id.tv_agree);
        tv_reject = itemView.findViewById(R.id.tv_reject);
        pb_loading = itemView.findViewById(R.id.pb_loading);
        iv_error = itemView.findViewById(R.id.iv_error);
        context = itemView.getContext();
    }

    public static ConsultOnlineChatRoomTextDoctorRequestEndRight create(LayoutInflater inflater, ViewGroup parent) {
        // The row is inflated without attaching it, and the RecyclerView adds it later.
        ConsultOnlineChatRoomTextDoctorRequestEndRight holder = new ConsultOnlineChatRoomTextDoctorRequestEndRight(inflater.inflate(R.layout.item_consult_online_chat_room_text_prescription_right, parent, false));
        return holder;
    }

    public void bind(
            List<ConsultOnlineMessage> messageList,
            ConsultOnlineMessage message,
            ConsultOnlineMessage last,
            int position) {
        // onClick casts this tag back to int, so bind must run before a click can be handled.
        itemView.setTag(R.id.position, position);
        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();
        //时间显示
        if (last == null) {
            tv_time.setVisibility(View.VISIBLE);
            // Seconds from the IM message are multiplied by 1000L; the long literal keeps the
            // product in long arithmetic.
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
                tv_time.setVisibility(View.GONE);
            }
        }

        //加载头像
        JiuZhenCardUtil.loadHeadPic(iv_head_pic, message.getJiuZhenCard());

        // The id comes from this row's own payload; isRequestHandled then looks for a reply to it
        // anywhere in messageList.
        String requestId = obtainRequestId(message);
        boolean isHandled = isRequestHandled(messageList, requestId);
        // Already answered: grey the agree text and detach both listeners. Not answered: restore
        // the blue (0xFF5AADFB) and reattach them, since the holder may be reused.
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
        // The reset to GONE before the checks keeps a recycled holder from showing a stale spinner
        // or error icon.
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
        // The tint calls exist from API 21 on, so earlier versions are skipped.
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
        // The tag holds the position captured in bind.
        int position = (int) itemView.getTag(R.id.position);
        // Views other than the two buttons fall through the switch with no action.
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
        // An empty or null id means no request to match, so the row is treated as unanswered.
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        if (messageList == null || messageList.isEmpty()) {
            return false;
        }
        int size = messageList.size();
        // Linear pass in list order that returns on the first matching reply; an empty list
        // returns false before the loop.
        for (int i = 0; i < size; i++) {
            ConsultOnlineMessage message = messageList.get(i);
            if (message == null) {
                continue;
            }
            V2TIMMessage v2TIMMessage = message.getV2TIMMessage();
            if (v2TIMMessage == null) {
                continue;
            }
            int elemType = v2TIMMessage.getElemType();
            if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                String textFromIM = v2TIMMessage.getTextElem().getText();
                TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
                }.getType());
                if (tencentMessageJsonBean == null) {
                    continue;
                }
                // Both reply kinds count, so after either an agree or a reject the buttons are
                // disabled.
                if ("AGREE_DOCTOR_END".equals(tencentMessageJsonBean.getType()) ||
                        "REJECT_DOCTOR_END".equals(tencentMessageJsonBean.getType())) {

                    if (uuid.equals(tencentMessageJsonBean.getText())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The public static helper lets callers pull the request id without binding; null comes back
     * for any message that is not a DOCTOR_END text payload.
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

        // The text is parsed as JSON into the shared message bean; a null result means no id.
        TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
        }.getType());
        if (tencentMessageJsonBean == null) {
            return null;
        }
        if ("DOCTOR_END".equals(tencentMessageJsonBean.getType())) {
            return tencentMessageJsonBean.getText();
        } else {
            return null;
        }
    }
}
