/*
 * Renders a chat row for a prescription sent by the doctor, laid out on the left, showing the
 * diagnosis, treatment opinion and prescription date. The static create factory inflates the row,
 * bind fills it from a ConsultOnlineMessage and the message before it, and taps on the card
 * container reach onItemClickCallback as onClickPrescription. bind stores the adapter position in
 * the row's tag before attaching the listener, and onClick reads it back, so the callback gets the
 * position of the current binding.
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
import com.britelin.zhujiang.mvp.bean.PrescriptionIMBean;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.time.WechatTimeUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMMessage;

public class ConsultOnlineChatRoomTextPrescriptionLeft extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tv_time;
    private ImageView iv_head_pic;
    private LinearLayout ll_medical_card;
    private TextView tv_diagnosis;
    private TextView tv_treat_opinion;
    private TextView tv_presc_date;

    private ProgressBar pb_loading;
    private ImageView iv_error;

    /**
     * Receiver of prescription taps; it may be null, and then taps are ignored.
     */
    private OnItemClickCallback onItemClickCallback;

    /**
     * Context of the row, used to load the doctor's avatar and to read the tint color.
     */
    private Context context;

    private ConsultOnlineChatRoomTextPrescriptionLeft(View itemView) {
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

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row; the private
     * constructor makes this the only way to build the holder.
     */
    public static ConsultOnlineChatRoomTextPrescriptionLeft create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineChatRoomTextPrescriptionLeft(inflater.inflate(R.layout.item_consult_online_chat_room_text_prescription_left, parent, false));
    }

    /**
     * last is the message displayed just above, or null for the first row; position is handed back
     * to the callback on tap.
     */
    public void bind(ConsultOnlineMessage message, ConsultOnlineMessage last, int position) {

        // Written before the listener is attached so onClick always finds a position for this
        // binding.
        itemView.setTag(R.id.position, position);

        MyLog.e("66666666666", "时间:" + message.getV2TIMMessage().getTimestamp());

        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();

        // The first row always shows the time; later rows show it only when isIn5Minutes returns
        // false for the two times. Each time is the IM timestamp multiplied by 1000, e.g. 1,700
        // becomes 1,700,000.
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

        // Doctor data may be absent; the null URL is then passed with R.mipmap.yisheng_moren as
        // the default resource.
        ConsultOnlineDoctorBean doctorBean = message.getDoctorBean();
        String doctorImageUrl = null;
        if (doctorBean != null) {
            doctorImageUrl = doctorBean.getImgUrl();
        }
        GlideUtil.loadImageWithDefaultResource(context, doctorImageUrl, iv_head_pic, R.mipmap.yisheng_moren);

        String textFromIM = v2TIMMessage.getTextElem().getText();

        // Only a parsed bean of type PRESCRIPTION with a non-null prescription fills the three
        // text views; any other body leaves them as they were.
        TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
        }.getType());

        if (tencentMessageJsonBean != null && "PRESCRIPTION".equals(tencentMessageJsonBean.getType())) {
            PrescriptionIMBean prescriptionIMBean = tencentMessageJsonBean.getPrescription();
            if (prescriptionIMBean != null) {
                tv_diagnosis.setText(prescriptionIMBean.getDiagnosis());
                tv_treat_opinion.setText(prescriptionIMBean.getTreatOpinion());
                tv_presc_date.setText(prescriptionIMBean.getPrescDate());
            }
        }

        // The spinner is tinted with the main color on each bind.
        setProgressBarColor(context.getResources().getColor(R.color.color_main));

        int status = v2TIMMessage.getStatus();

        // Both indicators are reset before the status check because the holder is reused; Sending
        // shows the spinner, SendFail shows the error icon, and SendSucc or other statuses leave
        // both hidden.
        pb_loading.setVisibility(View.GONE);
        iv_error.setVisibility(View.GONE);

        if (status == TIMMessageStatus.Sending.getStatus()) {
            pb_loading.setVisibility(View.VISIBLE);
        } else if (status == TIMMessageStatus.SendSucc.getStatus()) {

        } else if (status == TIMMessageStatus.SendFail.getStatus()) {
            iv_error.setVisibility(View.VISIBLE);
        }

        // The prescription card uses the container id ll_medical_card, which is the id onClick
        // matches.
        ll_medical_card.setOnClickListener(this);
    }

    /**
     * Tinting requires API 21 or above; older devices keep the default spinner color.
     */
    private void setProgressBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb_loading.setIndeterminateTintList(ColorStateList.valueOf(color));
            pb_loading.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback set, taps do nothing.
        if (onItemClickCallback == null) {
            return;
        }
        // The tag is present because the listener is attached only in bind, after the position is
        // stored.
        int position = (int) itemView.getTag(R.id.position);
        switch (v.getId()) {
            case R.id.ll_medical_card:
                onItemClickCallback.onClickPrescription(position);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the adapter position of the tapped prescription card.
     */
    public interface OnItemClickCallback {
        void onClickPrescription(int position);
    }

}
