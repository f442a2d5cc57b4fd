/*
 * Renders a chat row that shows a medical record card with name, sex and birthday, a doctor avatar
 * and a send-status indicator. create inflates the row and the constructor caches its views. bind
 * sets the time header from the gap to the previous message, parses the JSON text to fill the
 * card, and wires the card as the click target. A click on the card hands the position stored in
 * the row tag by bind to the registered callback.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.mvp.bean.MedicalCardIMBean;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.time.WechatTimeUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * 电子病历卡片 左对齐
 */
public class ConsultOnlineChatRoomTextMedicalCardLeft extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private TextView tv_time;
    private ImageView iv_head_pic;
    private LinearLayout ll_medical_card;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_birthday;
    private ProgressBar pb_loading;
    private ImageView iv_error;


    /**
     * Card clicks are ignored until this is set.
     */
    private OnItemClickCallback onItemClickCallback;
    public interface OnItemClickCallback {
        void onClickMedicalCard(int position);
    }

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    /**
     * Reached only through create.
     */
    private ConsultOnlineChatRoomTextMedicalCardLeft(View itemView) {
        super(itemView);
        tv_time = itemView.findViewById(R.id.tv_time);
        iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
        ll_medical_card = itemView.findViewById(R.id.ll_medical_card);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_sex = itemView.findViewById(R.id.tv_sex);
        tv_birthday = itemView.findViewById(R.id.tv_birthday);
        pb_loading = itemView.findViewById(R.id.pb_loading);
        iv_error = itemView.findViewById(R.id.iv_error);
        context = itemView.getContext();
    }

    public static ConsultOnlineChatRoomTextMedicalCardLeft create(LayoutInflater inflater, ViewGroup parent) {
        // The row is inflated without attaching it, and the RecyclerView attaches it later.
        ConsultOnlineChatRoomTextMedicalCardLeft holder = new ConsultOnlineChatRoomTextMedicalCardLeft(inflater.inflate(R.layout.item_consult_online_chat_room_text_medical_card_left, parent, false));
        return holder;
    }

    public void bind(
            ConsultOnlineMessage message,
            ConsultOnlineMessage last,
            int position) {
        // This tag is read and cast back to int in onClick, so bind must run before a click can be
        // handled.
        itemView.setTag(R.id.position, position);
        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();
        //时间显示
        if (last == null) {
            tv_time.setVisibility(View.VISIBLE);
            // With no previous message the header always shows; seconds are scaled to
            // milliseconds, e.g. 1600000000 becomes 1600000000000.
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
        //电子病历卡
        String textFromIM = v2TIMMessage.getTextElem().getText();
        // The element type is not checked before getTextElem, so this holder expects a text
        // message.
        TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
        }.getType());
        // The three fields are written only for a MEDICAL_CARD payload with a non-null card; in
        // any other case they are left as they were.
        if (tencentMessageJsonBean != null) {
            if ("MEDICAL_CARD".equals(tencentMessageJsonBean.getType())) {
                MedicalCardIMBean medicalCard = tencentMessageJsonBean.getMedicalCard();
                if (medicalCard != null) {
                    tv_name.setText(medicalCard.getName());
                    tv_sex.setText(medicalCard.getSex());
                    tv_birthday.setText(medicalCard.getBirthday());
                }
            }
        }
        //加载头像
        ConsultOnlineDoctorBean doctorBean = message.getDoctorBean();
        // A message without a doctor bean passes a null URL together with the default doctor
        // mipmap to the loader.
        String imgUrl = null;
        if (doctorBean != null) {
            imgUrl = doctorBean.getImgUrl();
        }
        GlideUtil.loadImageWithDefaultResource(context, imgUrl, iv_head_pic, R.mipmap.yisheng_moren);

        //控制progressBar颜色
        setProgressBarColor(context.getResources().getColor(R.color.color_main));

        int status = v2TIMMessage.getStatus();
        // Both indicators are cleared before the status check; Sending shows the spinner, SendFail
        // the error icon, and SendSucc or any other status neither.
        pb_loading.setVisibility(View.GONE);
        iv_error.setVisibility(View.GONE);
        if (status == TIMMessageStatus.Sending.getStatus()) {
            pb_loading.setVisibility(View.VISIBLE);
        } else if (status == TIMMessageStatus.SendSucc.getStatus()) {

        } else if (status == TIMMessageStatus.SendFail.getStatus()) {
            iv_error.setVisibility(View.VISIBLE);
        }
        // Set on every bind, so the card stays clickable whatever the send status or payload.
        ll_medical_card.setOnClickListener(this);
    }

    private void setProgressBarColor(int color) {
        // The tint is applied only on API 21 and above.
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
        // The position comes from the tag written in the latest bind.
        int position = (int) itemView.getTag(R.id.position);
        // Only the card id is handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.ll_medical_card:
                onItemClickCallback.onClickMedicalCard(position);
                break;
        }
    }
}
