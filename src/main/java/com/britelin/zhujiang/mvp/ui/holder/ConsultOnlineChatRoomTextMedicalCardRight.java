/*
 * Renders a chat row for a medical-card message sent by the local user, laid out on the right. The
 * static create factory inflates the row, bind fills it from a ConsultOnlineMessage and the
 * message shown before it, and onClick forwards taps on the card to a callback set through
 * setOnItemClickCallback. bind writes the adapter position into the row's tag before attaching the
 * click listener, so a tap always reports the position from the latest bind.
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
import com.britelin.zhujiang.mvp.bean.MedicalCardIMBean;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.time.WechatTimeUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMMessage;

public class ConsultOnlineChatRoomTextMedicalCardRight extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tv_time;
    private ImageView iv_head_pic;
    private LinearLayout ll_medical_card;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_birthday;

    private ProgressBar pb_loading;
    private ImageView iv_error;

    /**
     * Receiver of card taps; it may stay null, and then onClick does nothing.
     */
    private ConsultOnlineChatRoomTextMedicalCardRight.OnItemClickCallback onItemClickCallback;

    /**
     * Context of the inflated row, kept for reading colors from resources.
     */
    private Context context;

    private ConsultOnlineChatRoomTextMedicalCardRight(View itemView) {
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

    public void setOnItemClickCallback(ConsultOnlineChatRoomTextMedicalCardRight.OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself; the
     * constructor is private, so rows are made only through this method.
     */
    public static ConsultOnlineChatRoomTextMedicalCardRight create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineChatRoomTextMedicalCardRight(inflater.inflate(R.layout.item_consult_online_chat_room_text_medical_card_right, parent, false));
    }

    /**
     * last is the message shown just before this one, or null for the first row; position is what
     * onClick later passes to the callback.
     */
    public void bind(ConsultOnlineMessage message, ConsultOnlineMessage last, int position) {
        // Stored on the row so that a recycled holder reports its current position when tapped.
        itemView.setTag(R.id.position, position);

        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();

        // The first row always shows its time header.
        if (last == null) {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(WechatTimeUtil.format(v2TIMMessage.getTimestamp() * 1000));
        } else {
            V2TIMMessage lastV2TIMMessage = last.getV2TIMMessage();
            // The IM timestamp is scaled by 1000 into the millisecond value WechatTimeUtil
            // receives; for example, 1,700 becomes 1,700,000.
            long thisTime = v2TIMMessage.getTimestamp() * 1000;
            long lastTime = lastV2TIMMessage.getTimestamp() * 1000;
            // A header appears only when isIn5Minutes returns false for this time and the previous
            // one; otherwise it is hidden, so close messages share one header.
            if (!WechatTimeUtil.isIn5Minutes(thisTime, lastTime)) {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(WechatTimeUtil.format(thisTime));
            } else {
                tv_time.setVisibility(View.GONE);
            }
        }

        // The text element carries a JSON body; only a parsed bean of type MEDICAL_CARD with a
        // non-null card fills the name, sex and birthday views.
        String textFromIM = v2TIMMessage.getTextElem().getText();

        TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
        }.getType());

        if (tencentMessageJsonBean != null && "MEDICAL_CARD".equals(tencentMessageJsonBean.getType())) {
            MedicalCardIMBean medicalCardIMBean = tencentMessageJsonBean.getMedicalCard();
            if (medicalCardIMBean != null) {
                tv_name.setText(medicalCardIMBean.getName());
                tv_sex.setText(medicalCardIMBean.getSex());
                tv_birthday.setText(medicalCardIMBean.getBirthday());
            }
        }

        // The avatar comes from the message's JiuZhenCard rather than from doctor data.
        JiuZhenCardUtil.loadHeadPic(iv_head_pic, message.getJiuZhenCard());

        setProgressBarColor(context.getResources().getColor(R.color.color_main));

        int status = v2TIMMessage.getStatus();

        // Both indicators are hidden first because the holder may be reused from a row in another
        // state; then Sending shows the spinner, SendFail shows the error icon, and SendSucc or
        // any other status leaves both hidden.
        pb_loading.setVisibility(View.GONE);
        iv_error.setVisibility(View.GONE);

        if (status == TIMMessageStatus.Sending.getStatus()) {
            pb_loading.setVisibility(View.VISIBLE);
        } else if (status == TIMMessageStatus.SendSucc.getStatus()) {

        } else if (status == TIMMessageStatus.SendFail.getStatus()) {
            iv_error.setVisibility(View.VISIBLE);
        }

        // The listener is this holder; onClick sorts taps by view id.
        ll_medical_card.setOnClickListener(this);
    }

    /**
     * Tinting requires API 21 or above; on older devices the spinner keeps its default color.
     */
    private void setProgressBarColor(int color) {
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
        // The tag is always set here, because the listener is attached only in bind, after the tag
        // is written.
        int position = (int) itemView.getTag(R.id.position);
        switch (v.getId()) {
            case R.id.ll_medical_card:
                onItemClickCallback.onClickMedicalCard(position);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the adapter position of the tapped medical card.
     */
    public interface OnItemClickCallback {
        void onClickMedicalCard(int position);
    }

}
