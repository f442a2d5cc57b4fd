/*
 * Binds one right-side chat row for an electronic prescription message from the Tencent IM SDK:
 * create inflates the row, bind fills it, and setOnItemClickCallback supplies the listener for
 * taps. bind shows or hides the time header by comparing this message's timestamp with the
 * previous one. It then parses the message text as JSON to fill diagnosis, treatment opinion and
 * prescription date, and maps the send status to a spinner or an error icon. The adapter position
 * is stored in the item view's tag during bind and read back in onClick, so a click reports the
 * position from the latest bind.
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
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.mvp.bean.PrescriptionIMBean;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.time.WechatTimeUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * 图文问诊聊天室处方
 */
public class ConsultOnlineChatRoomTextPrescriptionRight extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView tv_time;
    private ImageView iv_head_pic;
    private LinearLayout ll_medical_card;
    private TextView tv_diagnosis;
    private TextView tv_treat_opinion;
    private TextView tv_presc_date;
    private ProgressBar pb_loading;
    private ImageView iv_error;

    /**
     * Kept from the item view so bind can read the main color resource for the spinner.
     */
    private Context context;

    /**
     * Private so rows are only built through create, which inflates the matching layout.
     */
    private ConsultOnlineChatRoomTextPrescriptionRight(View itemView) {
        super(itemView);
        tv_time = itemView.findViewById(R.id.tv_time);
        iv_head_pic = itemView.findViewById(R.id.iv_head_pic);

        ll_medical_card = itemView.findViewById(R.id.ll_medical_card);
        tv_diagnosis = itemView.findViewById(R.id.tv_diagnosis);
        tv_treat_opinion = itemView.findViewById(R.id.tv_treat_opinion);
        tv_presc_date = itemView.findViewById(R.id.tv_presc_date);

        pb_loading = itemView.findViewById(R.id.pb_loading);
        iv_error = itemView.findViewById(R.id.iv_error);

        context = itemView.getContext();
    }

    /**
     * Implemented by the list's owner; it receives the position that bind saved in the item view's
     * tag.
     */
    public interface OnItemClickCallback {
        void onClickPrescription(int position);//点击处方
    }

    private OnItemClickCallback onItemClickCallback;

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    public static ConsultOnlineChatRoomTextPrescriptionRight create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineChatRoomTextPrescriptionRight(inflater.inflate(R.layout.item_consult_online_chat_room_text_prescription_right, parent, false));
    }

    /**
     * last is the message shown just before this one, or null for the first row; position is saved
     * for onClick.
     */
    public void bind(ConsultOnlineMessage message, ConsultOnlineMessage last, int position) {
        itemView.setTag(R.id.position, position);

        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();
        // With no previous message, the time header always shows.
        if (last == null) {
            tv_time.setVisibility(View.VISIBLE);

            tv_time.setText(WechatTimeUtil.format(v2TIMMessage.getTimestamp() * 1000));
        } else {
            V2TIMMessage lastV2TIMMessage = last.getV2TIMMessage();

            // Timestamps are scaled by 1000 before comparing and formatting. The header is hidden
            // when isIn5Minutes reports the two messages as close, so a burst of messages shares
            // one header.
            long thisTime = v2TIMMessage.getTimestamp() * 1000;
            long lastTime = lastV2TIMMessage.getTimestamp() * 1000;
            if (!WechatTimeUtil.isIn5Minutes(thisTime, lastTime)) {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(WechatTimeUtil.format(thisTime));
            } else {
                tv_time.setVisibility(View.GONE);
            }
        }

        JiuZhenCardUtil.loadHeadPic(iv_head_pic, message.getJiuZhenCard());

        String textFromIM = v2TIMMessage.getTextElem().getText();
        // GsonUtil returns null here for text it cannot read as this bean. In that case, or when
        // type is not PRESCRIPTION or prescription is null, the three text views keep whatever
        // they last showed.
        TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
        }.getType());
        if (tencentMessageJsonBean != null) {
            if ("PRESCRIPTION".equals(tencentMessageJsonBean.getType())) {//电子处方
                PrescriptionIMBean prescription = tencentMessageJsonBean.getPrescription();
                if (prescription != null) {
                    tv_diagnosis.setText(prescription.getDiagnosis());
                    tv_treat_opinion.setText(prescription.getTreatOpinion());
                    tv_presc_date.setText(prescription.getPrescDate());
                }
            }
        }

        //显示loading状态
        setProgressBarColor(context.getResources().getColor(R.color.color_main));

        // Both indicators are hidden first because the holder is reused. Sending then shows the
        // spinner and SendFail shows the error icon; SendSucc or any other status leaves both
        // hidden.
        int status = v2TIMMessage.getStatus();
        pb_loading.setVisibility(View.GONE);
        iv_error.setVisibility(View.GONE);
        if (status == TIMMessageStatus.Sending.getStatus()) {
            pb_loading.setVisibility(View.VISIBLE);
        } else if (status == TIMMessageStatus.SendSucc.getStatus()) {

        } else if (status == TIMMessageStatus.SendFail.getStatus()) {
            iv_error.setVisibility(View.VISIBLE);
        }

        // Registered on every bind, after the tag is set, so onClick always finds a position in
        // the tag.
        ll_medical_card.setOnClickListener(this);
    }

    /**
     * 设置ProgressBar颜色。
     */
    private void setProgressBarColor(int color) {
        // Indeterminate tint needs API 21 (LOLLIPOP); on older devices the spinner keeps its theme
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb_loading.setIndeterminateTintList(ColorStateList.valueOf(color));
            pb_loading.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a callback has been set.
        if (onItemClickCallback == null) {
            return;
        }

        int position = (int) itemView.getTag(R.id.position);
        switch (v.getId()) {
            case R.id.ll_medical_card:
                onItemClickCallback.onClickPrescription(position);
                break;
        }
    }
}
