/*
 * Renders an online consultation chat as a RecyclerView, mapping each Tencent IM message to one of
 * several left or right row layouts. Incoming V2TIMMessage objects are wrapped into
 * ConsultOnlineMessage by the transfer methods, which attach the doctor bean and card set earlier
 * through the setters. getItemViewType inspects message status, element type and, for text, a JSON
 * type field to choose a view type. onCreateViewHolder builds the holder and gives it its click
 * callback, and onBindViewHolder binds it with the current message, the message before it and its
 * position. For most types isSelf decides the side: the local user's messages go right, others
 * left.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineChatRoomActivity;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomImageLeft;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomImageRight;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextDoctorRequestEndLeft;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextDoctorRequestEndRight;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextMedicalCardLeft;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextMedicalCardRight;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextNormalLeft;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextNormalRight;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextPrescriptionLeft;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTextPrescriptionRight;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineChatRoomTip;
import com.britelin.zhujiang.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

public class ConsultOnlineChatRoomAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType; each normal, card, prescription, image,
     * unsupported and doctor-end pair splits into a left variant for messages from the other party
     * and a right variant for the user's own messages.
     */
    private static final int VIEW_TYPE_TEXT_NORMAL_LEFT = 1;
    private static final int VIEW_TYPE_TEXT_NORMAL_RIGHT = 2;
    private static final int VIEW_TYPE_TEXT_MEDICAL_CARD_LEFT = 3;
    private static final int VIEW_TYPE_TEXT_MEDICAL_CARD_RIGHT = 4;
    private static final int VIEW_TYPE_TEXT_PRESCRIPTION_LEFT = 5;
    private static final int VIEW_TYPE_TEXT_PRESCRIPTION_RIGHT = 6;
    private static final int VIEW_TYPE_IMAGE_LEFT = 7;
    private static final int VIEW_TYPE_IMAGE_RIGHT = 8;
    private static final int VIEW_TYPE_HINT = 9;
    private static final int VIEW_TYPE_TIP = 10;
    private static final int VIEW_TYPE_UN_SUPPORT_LEFT = 11;
    private static final int VIEW_TYPE_UN_SUPPORT_RIGHT = 12;
    private static final int VIEW_TYPE_TEXT_DOCTOR_REQUEST_END_LEFT = 13;//结束问诊对话框对面
    private static final int VIEW_TYPE_TEXT_DOCTOR_REQUEST_END_RIGHT = 14;//结束问诊对话框自己

    /**
     * Kept so tip rows can be bound with the activity's current record bean at bind time, not at
     * creation.
     */
    private ConsultOnlineChatRoomActivity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference: the adapter reads this list on every call, so after messages are added or
     * removed the adapter must be notified; the transfer methods do not touch it.
     */
    private List<ConsultOnlineMessage> messageList;
    /**
     * Both values are copied onto every message created by the transfer methods, so they must be
     * set before conversion; messages converted earlier keep whatever value was set at that time,
     * possibly null.
     */
    private ConsultOnlineDoctorBean doctorBean;
    private JiuZhenCard jiuZhenCard;
    /**
     * Callbacks are passed to holders only when onCreateViewHolder builds them; set them before
     * rows are created, as existing holders keep the value they were given.
     */
    private ConsultOnlineChatRoomTextMedicalCardLeft.OnItemClickCallback onMedicalCardLeftCallback;
    private ConsultOnlineChatRoomTextMedicalCardRight.OnItemClickCallback onMedicalCardRightCallback;
    private ConsultOnlineChatRoomTextPrescriptionLeft.OnItemClickCallback onPrescriptionLeftCallback;
    private ConsultOnlineChatRoomTextPrescriptionRight.OnItemClickCallback onPrescriptionRightCallback;
    private ConsultOnlineChatRoomImageLeft.OnItemClickListener onConsultOnlineChatRoomImageLeftItemClickListener;
    private ConsultOnlineChatRoomImageRight.OnItemClickListener onConsultOnlineChatRoomImageRightItemClickListener;
    private ConsultOnlineChatRoomTextDoctorRequestEndLeft.OnItemClickCallback onConsultOnlineChatRoomTextDoctorRequestEndLeftItemClickListener;
    private ConsultOnlineChatRoomTextDoctorRequestEndRight.OnItemClickCallback onConsultOnlineChatRoomTextDoctorRequestEndRightItemClickListener;

    public ConsultOnlineChatRoomAdapter(ConsultOnlineChatRoomActivity activity, List<ConsultOnlineMessage> messageList) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.messageList = messageList;
    }

    public void setDoctorBean(ConsultOnlineDoctorBean doctorBean) {
        this.doctorBean = doctorBean;
    }

    public void setJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;
    }

    public void setOnMedicalCardLeftCallback(ConsultOnlineChatRoomTextMedicalCardLeft.OnItemClickCallback onMedicalCardLeftCallback) {
        this.onMedicalCardLeftCallback = onMedicalCardLeftCallback;
    }

    public void setOnMedicalCardRightCallback(ConsultOnlineChatRoomTextMedicalCardRight.OnItemClickCallback onMedicalCardRightCallback) {
        this.onMedicalCardRightCallback = onMedicalCardRightCallback;
    }

    public void setOnPrescriptionLeftCallback(ConsultOnlineChatRoomTextPrescriptionLeft.OnItemClickCallback onPrescriptionLeftCallback) {
        this.onPrescriptionLeftCallback = onPrescriptionLeftCallback;
    }

    public void setOnPrescriptionRightCallback(ConsultOnlineChatRoomTextPrescriptionRight.OnItemClickCallback onPrescriptionRightCallback) {
        this.onPrescriptionRightCallback = onPrescriptionRightCallback;
    }

    public void setOnConsultOnlineChatRoomImageLeftItemClickListener(ConsultOnlineChatRoomImageLeft.OnItemClickListener onConsultOnlineChatRoomImageLeftItemClickListener) {
        this.onConsultOnlineChatRoomImageLeftItemClickListener = onConsultOnlineChatRoomImageLeftItemClickListener;
    }

    public void setOnConsultOnlineChatRoomImageRightItemClickListener(ConsultOnlineChatRoomImageRight.OnItemClickListener onConsultOnlineChatRoomImageRightItemClickListener) {
        this.onConsultOnlineChatRoomImageRightItemClickListener = onConsultOnlineChatRoomImageRightItemClickListener;
    }

    public void setOnConsultOnlineChatRoomTextDoctorRequestEndLeftItemClickListener(ConsultOnlineChatRoomTextDoctorRequestEndLeft.OnItemClickCallback onConsultOnlineChatRoomTextDoctorRequestEndLeftItemClickListener) {
        this.onConsultOnlineChatRoomTextDoctorRequestEndLeftItemClickListener = onConsultOnlineChatRoomTextDoctorRequestEndLeftItemClickListener;
    }

    public void setOnConsultOnlineChatRoomTextDoctorRequestEndRightItemClickListener(ConsultOnlineChatRoomTextDoctorRequestEndRight.OnItemClickCallback onConsultOnlineChatRoomTextDoctorRequestEndRightItemClickListener) {
        this.onConsultOnlineChatRoomTextDoctorRequestEndRightItemClickListener = onConsultOnlineChatRoomTextDoctorRequestEndRightItemClickListener;
    }


    /**
     * 将腾讯原生消息转化成自己定义的消息类
     */
    public List<ConsultOnlineMessage> transferToMyAppList(List<V2TIMMessage> v2TIMMessageList) {
        // A null input returns null, while an empty input returns a fresh empty list; callers must
        // handle both.
        if (v2TIMMessageList == null) return null;
        List<ConsultOnlineMessage> myAppList = new ArrayList<>();
        if (v2TIMMessageList.isEmpty()) return myAppList;
        int l = v2TIMMessageList.size();
        // Example: for five messages with index 2 null, only indexes 0 and 1 are wrapped and a
        // two-item list is returned.
        for (int i = 0; i < l; i++) {
            ConsultOnlineMessage myAppMessage = new ConsultOnlineMessage();
            V2TIMMessage v2TIMMessage = v2TIMMessageList.get(i);
            if (v2TIMMessage == null) break;//遇到空消息即停止，后面的消息不再转换
            myAppMessage.setV2TIMMessage(v2TIMMessage);
            myAppMessage.setDoctorBean(doctorBean);
            myAppMessage.setJiuZhenCard(jiuZhenCard);
            myAppList.add(myAppMessage);
        }
        // The result is a new list and is not added to messageList, so the caller inserts it and
        // notifies the adapter.
        return myAppList;
    }

    /**
     * 将腾讯原生消息转化成自己定义的消息类
     */
    public ConsultOnlineMessage transferToMyAppMessage(V2TIMMessage v2TIMMessage) {
        // Wraps a single message with the same doctor bean and card as transferToMyAppList,
        // without checking for null.
        ConsultOnlineMessage myAppMessage = new ConsultOnlineMessage();
        myAppMessage.setV2TIMMessage(v2TIMMessage);
        myAppMessage.setDoctorBean(doctorBean);
        myAppMessage.setJiuZhenCard(jiuZhenCard);
        return myAppMessage;
    }


    /**
     * 根据消息ID找到消息位置
     */
    public int findPositionByMessageId(V2TIMMessage message) {
        // Returns -1 when the adapter list is null or empty, or when no stored message has the
        // same ID.
        if (messageList == null || messageList.isEmpty()) return -1;
        int l = messageList.size();
        for (int i = 0; i < l; i++) {
            // Compares the given message's ID string with each stored message's ID and returns the
            // first match, scanning the whole list in the worst case.
            if (message.getMsgID().equals(messageList.get(i).getV2TIMMessage().getMsgID())) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case creates the holder for its view type and, for clickable kinds, attaches the
        // callback stored at this moment.
        switch (viewType) {
            case VIEW_TYPE_TEXT_NORMAL_LEFT:
                return ConsultOnlineChatRoomTextNormalLeft.create(inflater, parent);
            case VIEW_TYPE_TEXT_NORMAL_RIGHT:
                return ConsultOnlineChatRoomTextNormalRight.create(inflater, parent);
            case VIEW_TYPE_TEXT_MEDICAL_CARD_LEFT:
                ConsultOnlineChatRoomTextMedicalCardLeft left = ConsultOnlineChatRoomTextMedicalCardLeft.create(inflater, parent);
                left.setOnItemClickCallback(onMedicalCardLeftCallback);
                return left;
            case VIEW_TYPE_TEXT_MEDICAL_CARD_RIGHT:
                ConsultOnlineChatRoomTextMedicalCardRight right = ConsultOnlineChatRoomTextMedicalCardRight.create(inflater, parent);
                right.setOnItemClickCallback(onMedicalCardRightCallback);
                return right;
            case VIEW_TYPE_TEXT_PRESCRIPTION_LEFT:
                ConsultOnlineChatRoomTextPrescriptionLeft leftPrescription = ConsultOnlineChatRoomTextPrescriptionLeft.create(inflater, parent);
                leftPrescription.setOnItemClickCallback(onPrescriptionLeftCallback);
                return leftPrescription;
            case VIEW_TYPE_TEXT_PRESCRIPTION_RIGHT:
                ConsultOnlineChatRoomTextPrescriptionRight rightPrescription = ConsultOnlineChatRoomTextPrescriptionRight.create(inflater, parent);
                rightPrescription.setOnItemClickCallback(onPrescriptionRightCallback);
                return rightPrescription;
            case VIEW_TYPE_IMAGE_LEFT:
                ConsultOnlineChatRoomImageLeft leftImageHolder = ConsultOnlineChatRoomImageLeft.create(inflater, parent);
                leftImageHolder.setOnItemClickListener(onConsultOnlineChatRoomImageLeftItemClickListener);
                return leftImageHolder;
            case VIEW_TYPE_IMAGE_RIGHT:
                ConsultOnlineChatRoomImageRight rightImageHolder = ConsultOnlineChatRoomImageRight.create(inflater, parent);
                rightImageHolder.setOnItemClickListener(onConsultOnlineChatRoomImageRightItemClickListener);
                return rightImageHolder;
            case VIEW_TYPE_TIP:
                return ConsultOnlineChatRoomTip.create(inflater, parent);
            case VIEW_TYPE_TEXT_DOCTOR_REQUEST_END_LEFT:
                ConsultOnlineChatRoomTextDoctorRequestEndLeft endLeftHolder = ConsultOnlineChatRoomTextDoctorRequestEndLeft.create(inflater, parent);
                endLeftHolder.setOnItemClickCallback(onConsultOnlineChatRoomTextDoctorRequestEndLeftItemClickListener);
                return endLeftHolder;
            case VIEW_TYPE_TEXT_DOCTOR_REQUEST_END_RIGHT:
                ConsultOnlineChatRoomTextDoctorRequestEndRight endRightHolder = ConsultOnlineChatRoomTextDoctorRequestEndRight.create(inflater, parent);
                endRightHolder.setOnItemClickCallback(onConsultOnlineChatRoomTextDoctorRequestEndRightItemClickListener);
                return endRightHolder;
            // Unsupported element types get a holder around a plain View; onBindViewHolder matches
            // none of its branches, so it is never bound.
            case VIEW_TYPE_UN_SUPPORT_LEFT:
            case VIEW_TYPE_UN_SUPPORT_RIGHT:
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder receives the message at this position, the one before it (null for the
        // first row) and the position; the tip holder also gets the activity's record bean and the
        // doctor-end holders get the whole message list.
        if (holder instanceof ConsultOnlineChatRoomTextNormalLeft) {
            ((ConsultOnlineChatRoomTextNormalLeft) holder).bind(messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomTextNormalRight) {
            ((ConsultOnlineChatRoomTextNormalRight) holder).bind(messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomImageLeft) {
            ((ConsultOnlineChatRoomImageLeft) holder).bind(messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomImageRight) {
            ((ConsultOnlineChatRoomImageRight) holder).bind(messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomTextMedicalCardLeft) {
            ((ConsultOnlineChatRoomTextMedicalCardLeft) holder).bind(messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomTextMedicalCardRight) {
            ((ConsultOnlineChatRoomTextMedicalCardRight) holder).bind(messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomTextPrescriptionLeft) {
            ((ConsultOnlineChatRoomTextPrescriptionLeft) holder).bind(messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomTextPrescriptionRight) {
            ((ConsultOnlineChatRoomTextPrescriptionRight) holder).bind(messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomTip) {
            ((ConsultOnlineChatRoomTip) holder).bind(activity.getRecordBean(), messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomTextDoctorRequestEndLeft) {
            ((ConsultOnlineChatRoomTextDoctorRequestEndLeft) holder).bind(messageList, messageList.get(position), obtainLastMessage(position), position);
        } else if (holder instanceof ConsultOnlineChatRoomTextDoctorRequestEndRight) {
            ((ConsultOnlineChatRoomTextDoctorRequestEndRight) holder).bind(messageList, messageList.get(position), obtainLastMessage(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list was supplied.
        return messageList == null ? 0 : messageList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Decides the row type in three stages: message status, then element type, then for text
        // the type field of the JSON body.
        V2TIMMessage v2TIMMessage = messageList.get(position).getV2TIMMessage();
        //先过滤掉不需要显示的消息类型
        int status = v2TIMMessage.getStatus();
        // Messages that are sending, sent or failed, and any status not listed here, fall through
        // to element type; deleted and revoked messages become tip rows regardless of content.
        if (status == TIMMessageStatus.Sending.getStatus()
                || status == TIMMessageStatus.SendSucc.getStatus()
                || status == TIMMessageStatus.SendFail.getStatus()) {
            //ui展示消息合法消息
        } else if (status == TIMMessageStatus.HasDeleted.getStatus()) //已删除的消息以提示形式展示
            return VIEW_TYPE_TIP;
        else if (status == TIMMessageStatus.HasRevoked.getStatus())//消息可能已撤回
            return VIEW_TYPE_TIP;
        // Reached only for statuses that did not return a tip above.
        int elemType = v2TIMMessage.getElemType();
        //按消息元素类型区分：1为文本，3为图片
        switch (elemType) {
            case 1:
                String textFromIM = v2TIMMessage.getTextElem().getText();
                // Text bodies are parsed as JSON into TencentMessageJsonBean; when parsing yields
                // null the text is shown as an ordinary message.
                TencentMessageJsonBean tencentMessageJsonBean = GsonUtil.fromJson(textFromIM, new TypeToken<TencentMessageJsonBean>() {
                }.getType());
                // Example: if parsing returns null for a message that isSelf marks as received,
                // the row type is VIEW_TYPE_TEXT_NORMAL_LEFT (1).
                if (tencentMessageJsonBean == null)
                    return v2TIMMessage.isSelf() ? VIEW_TYPE_TEXT_NORMAL_RIGHT : VIEW_TYPE_TEXT_NORMAL_LEFT;
                String elemTypeJson = tencentMessageJsonBean.getType();
                // The null check is required because a Java switch on a null String throws
                // NullPointerException.
                if (elemTypeJson == null)
                    return v2TIMMessage.isSelf() ? VIEW_TYPE_TEXT_NORMAL_RIGHT : VIEW_TYPE_TEXT_NORMAL_LEFT;
                // Example: a text message whose JSON type is PRESCRIPTION and which isSelf reports
                // as sent by this user gives VIEW_TYPE_TEXT_PRESCRIPTION_RIGHT (6); the same
                // message from the other side gives 5.
                switch (elemTypeJson) {
                    case "TEXT"://普通文本消息
                        return v2TIMMessage.isSelf() ? VIEW_TYPE_TEXT_NORMAL_RIGHT : VIEW_TYPE_TEXT_NORMAL_LEFT;
                    case "MEDICAL_CARD"://病例卡片
                        return v2TIMMessage.isSelf() ? VIEW_TYPE_TEXT_MEDICAL_CARD_RIGHT : VIEW_TYPE_TEXT_MEDICAL_CARD_LEFT;
                    case "PRESCRIPTION"://处方
                        return v2TIMMessage.isSelf() ? VIEW_TYPE_TEXT_PRESCRIPTION_RIGHT : VIEW_TYPE_TEXT_PRESCRIPTION_LEFT;
                    // These four events share the tip row and ignore the sender side.
                    case "PATIENT_CANCEL"://患者取消问诊
                    case "PATIENT_END"://患者结束问诊
                    case "AGREE_DOCTOR_END"://同意医生请求结束问诊
                    case "REJECT_DOCTOR_END"://拒绝医生请求结束问诊
                        return VIEW_TYPE_TIP;
                    case "DOCTOR_END"://医生请求结束问诊
                        // A doctor-end request keeps the sender side, choosing between left and
                        // right holders that also receive the whole list when bound.
                        return v2TIMMessage.isSelf() ? VIEW_TYPE_TEXT_DOCTOR_REQUEST_END_RIGHT : VIEW_TYPE_TEXT_DOCTOR_REQUEST_END_LEFT;
                    default://未知类型按普通文本展示
                        return v2TIMMessage.isSelf() ? VIEW_TYPE_TEXT_NORMAL_RIGHT : VIEW_TYPE_TEXT_NORMAL_LEFT;
                }
            // Case 1 always returns from its inner switch, so control never falls into this image
            // case.
            case 3:
                return v2TIMMessage.isSelf() ? VIEW_TYPE_IMAGE_RIGHT : VIEW_TYPE_IMAGE_LEFT;
            // Any other element type maps to an unsupported type, whose holder is an empty plain
            // View.
            default:
                return v2TIMMessage.isSelf() ? VIEW_TYPE_UN_SUPPORT_RIGHT : VIEW_TYPE_UN_SUPPORT_LEFT;
        }
    }

    //找到上一条消息，这对某些视图类型有要求
    private ConsultOnlineMessage obtainLastMessage(int position) {
        // The first row has no predecessor and gets null; otherwise the previous index is read,
        // e.g. position 3 returns the message at index 2.
        if (position == 0) return null;
        int lastPosition = position - 1;
        return messageList.get(lastPosition);
    }


}
