/*
 * Wires a chat screen's input bar, looked up by id in the given Activity, and sends chat messages
 * through the Tencent IM V2 SDK. A keyboard-height observer sets isKeyboardShowed and resizes a
 * spacer view below the input bar, and the send, photo and finish buttons start a text send, an
 * image picker or the end-consult flow. Each static send method fills a TencentMessageJsonBean
 * with a type tag and payload and serializes it with Gson. It wraps that JSON in a plain text
 * message, reports it through onSend, then calls sendMessage and forwards progress, error or
 * success to the caller's SendMessageCallback. Set both callbacks before the keyboard can appear
 * or send is tapped, because the constructor's listeners read the fields when they fire.
 */
package com.britelin.zhujiang.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.MedicalCardIMBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionIMBean;
import com.britelin.zhujiang.mvp.bean.TencentMessageJsonBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.MediaSelector;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineChatRoomActivity;
import com.britelin.zhujiang.utils.keyboard.KeyboardHeightProvider;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;

import java.util.List;

/**
 * Instance state covers one screen's input views and keyboard flag, while the static send methods
 * need no instance and can be called from anywhere with a receiver id.
 */
public class TencentIMInputUtil {

    private static final String TAG = "TencentIMInputUtil";

    private Activity activity;

    //聊天对方U id
    private String toUser;

    /**
     * These views are found by id in the constructor, so the Activity's current layout must
     * contain all of them.
     */
    private RelativeLayout rl_input;
    private EditText et_content;
    private TextView tv_send;
    private ImageView iv_photo;
    private ImageView iv_finish;

    //虚拟占位区域，键盘弹起后撑起与键盘相应的高度
    private View v_input_line;
    /**
     * The spacer's layout params are kept and mutated in place; setLayoutParams is called again
     * after each change so the new height is applied.
     */
    private RelativeLayout.LayoutParams lpLine;

    //键盘是否弹出
    private boolean isKeyboardShowed;

     //选择图片
    private static final int REQ_CODE_TO_SELECT_IMAGE = 11;

    /**
     * Both callbacks are read from these fields when events fire, not captured in the constructor,
     * so setting them after construction still takes effect.
     */
    private SendMessageCallback sendMessageCallback;
    private KeyboardCallback keyboardCallback;
    public TencentIMInputUtil(final Activity activity, final String toUser) {
        this.activity = activity;
        this.toUser = toUser;
        rl_input = activity.findViewById(R.id.rl_input);
        et_content = activity.findViewById(R.id.et_content);
        tv_send = activity.findViewById(R.id.tv_send);
        iv_photo = activity.findViewById(R.id.iv_photo);
        iv_finish = activity.findViewById(R.id.iv_finish);
        v_input_line = activity.findViewById(R.id.v_input_line);
        // The cast requires v_input_line to sit directly inside a RelativeLayout.
        lpLine = (RelativeLayout.LayoutParams) v_input_line.getLayoutParams();

        KeyboardHeightProvider keyboardHeightProvider = new KeyboardHeightProvider(activity);
        // A height above zero means the keyboard is open; zero or less is treated as closed.
        keyboardHeightProvider.setKeyboardHeightObserver((height, orientation) -> {
            if (height > 0) {
                isKeyboardShowed = true;
                // keyboardCallback is called without a null check, so setKeyboardCallback must run
                // before the keyboard can first open.
                keyboardCallback.onKeyboardShow();
                // The spacer is resized only while the input bar is visible; if it is hidden, the
                // spacer keeps its last height.
                if (rl_input.getVisibility() == View.VISIBLE) {
                    // The spacer covers the keyboard plus the immersive status-bar height, e.g. a
                    // 60 status bar and 700 keyboard give a 760-high spacer.
                    lpLine.height = ScreenUtil.getImmersiveStatusBarHeight(activity) + height;
                    v_input_line.setLayoutParams(lpLine);
                }
            } else {
                isKeyboardShowed = false;
                if (rl_input.getVisibility() == View.VISIBLE) {
                    lpLine.height = 0;
                    v_input_line.setLayoutParams(lpLine);
                }
            }
        });
        // start is posted to the decor view so it runs on the UI thread after the constructor
        // returns rather than inside it.
        activity.getWindow().getDecorView().post(keyboardHeightProvider::start);

        tv_send.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Input is trimmed, so text of only spaces counts as empty and shows the prompt
                // toast instead of sending.
                String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入要发送的内容");
                } else {
                    // The field is cleared before the send starts, so the text is gone even if the
                    // send later fails.
                    et_content.setText("");
                    // The sendMessageCallback field is read at click time and must be set by then,
                    // because the normal text sender calls it without a null check.
                    sendTextNormalMessage(content, toUser, sendMessageCallback);
                }
            }
        });
        //发送照片
        iv_photo.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The picker hides the camera, shows 4 columns and allows up to 9 images; the
                // selection comes back tagged with REQ_CODE_TO_SELECT_IMAGE through the Activity's
                // result handling.
                MediaSelector.with(activity)
                        .showCamera(false)
                        .displayColumnNum(4)
                        .maxSelectNum(9)
                        .requestCode(REQ_CODE_TO_SELECT_IMAGE)
                        .start();
            }
        });
        //结束对话(聊天页面独用)
        iv_finish.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The finish button only acts inside ConsultOnlineChatRoomActivity; in any other
                // Activity the click does nothing.
                if (activity instanceof ConsultOnlineChatRoomActivity) {
                    ((ConsultOnlineChatRoomActivity) activity).onEndConsultClick(0, null);
                }
            }
        });
    }


    //隐藏键盘
    public void hideKeyboard() {
        // Hides the keyboard only when the observer last reported it open, so a call while it is
        // already closed does nothing.
        if (isKeyboardShowed) {
            KeyboardUtil.hideKeyboard(et_content);
        }
    }

    //设置消息发送状态回调
    public void setSendMessageCallback(SendMessageCallback callback) {
        sendMessageCallback = callback;
    }

    //设置键盘状态回调
    public void setKeyboardCallback(KeyboardCallback callback) {
        keyboardCallback = callback;
    }

    /**
     * Only the opening of the keyboard is reported; closing has no callback.
     */
    public interface KeyboardCallback {
        void onKeyboardShow();
    }

    public interface Callback {
        void onReceivedMessage(List<V2TIMMessage> v2TIMMessageList, boolean isHistory);
    }
    /**
     * For one send, onSend fires once before the SDK call, then onProgress zero or more times,
     * then either onError or onSuccess.
     */
    public interface SendMessageCallback {
        void onSend(V2TIMMessage v2TIMMessage);

        void onSuccess(V2TIMMessage v2TIMMessage);

        void onError(int code, String s);

        void onProgress(int progress);
    }

    //发送普通消息
    public static void sendTextNormalMessage(String str, String toUser, SendMessageCallback sendMessageCallback) {
        SendMessageCallback callback = sendMessageCallback;
        TencentMessageJsonBean bean = new TencentMessageJsonBean();
        bean.setType("TEXT");
        bean.setText(str);
        // The explicit TypeToken fixes the serialized type to TencentMessageJsonBean; here only
        // type "TEXT" and the text are set.
        String json = GsonUtil.toJson(bean, new TypeToken<TencentMessageJsonBean>(){}.getType());
        //构造一条消息
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(json);
        MyLog.e(TAG, "发送了一条普通文本消息:status:" + v2TIMMessage.getStatus() + ",text:" + json);
        // onSend is called before sendMessage so the caller can show the pending message right
        // away.
        callback.onSend(v2TIMMessage);
        // In the SDK's sendMessage, toUser is the one-to-one receiver, the null group id makes it
        // a direct message, priority is 0, onlineUserOnly is false so offline users still receive
        // it, and no offline push info is given.
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, toUser, null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                MyLog.e(TAG, "onProgress:" + progress);
                callback.onProgress(progress);
            }
            @Override
            public void onError(int code, String s) {
                // This logs the status of the message created above, which the SDK updates as the
                // send fails.
                MyLog.e(TAG, "onError:status:" + v2TIMMessage.getStatus() + ",code=" + code + ",s=" + s);
                callback.onError(code, s);
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                MyLog.e(TAG, "onSuccess:status:" + v2TIMMessage.getStatus());
                callback.onSuccess(v2TIMMessage);
            }
        });
    }

    /**
     * Unlike hideKeyboard, this hides the keyboard without checking isKeyboardShowed.
     */
    public void onPause() {
        KeyboardUtil.hideKeyboard(et_content);
    }

    //发送电子就诊卡消息
    public static void sendTextMedicalCardMessage(String toUser, SendMessageCallback sendMessageCallback,String recordId) {
        SendMessageCallback callback = sendMessageCallback;
        TencentMessageJsonBean bean = new TencentMessageJsonBean();
        // The stored default card is dereferenced directly, so a default card must already be
        // saved before this is called.
        JiuZhenCard defaultJiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        bean.setType("MEDICAL_CARD");
        MedicalCardIMBean medicalCardIMBean = new MedicalCardIMBean();
        medicalCardIMBean.setName(defaultJiuZhenCard.getName());
        String sex = "男";
        // A sex value of "2" becomes 女; any other value, including null, becomes 男.
        if ("2".equals(defaultJiuZhenCard.getSex())) {
            sex = "女";
        }
        medicalCardIMBean.setSex(sex);
        medicalCardIMBean.setBirthday(defaultJiuZhenCard.getBirthDay());
        // recordId is passed through unchanged into the card payload.
        medicalCardIMBean.setRecordId(recordId);
        bean.setMedicalCard(medicalCardIMBean);
        String json = GsonUtil.toJson(bean, new TypeToken<TencentMessageJsonBean>(){}.getType());
        //构造一条消息
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(json);
        MyLog.e(TAG, "发送了一条就诊卡文本消息:toUser"+toUser+",status:" + v2TIMMessage.getStatus() + ",text:" + json);

        // Unlike the normal text sender, this method and the next four accept a null callback and
        // skip every notification.
        if (callback != null){
            callback.onSend(v2TIMMessage);
        }
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, toUser, null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                MyLog.e(TAG, "onProgress:" + progress);
                if (callback != null){
                    callback.onProgress(progress);
                }
            }
            @Override
            public void onError(int code, String s) {
                MyLog.e(TAG, "onError:status:" + v2TIMMessage.getStatus() + ",code=" + code + ",s=" + s);
                if (callback != null) {
                    callback.onError(code, s);
                }
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                MyLog.e(TAG, "onSuccess:status:" + v2TIMMessage.getStatus());
                if (callback != null) {
                    callback.onSuccess(v2TIMMessage);
                }
            }
        });
    }

    //发送患者取消
    public static void sendPatientCancelMessage(String toUser, SendMessageCallback sendMessageCallback) {
        SendMessageCallback callback = sendMessageCallback;
        TencentMessageJsonBean bean = new TencentMessageJsonBean();
        // This message carries only the type tag, with no text or payload.
        bean.setType("PATIENT_CANCEL");
        String json = GsonUtil.toJson(bean, new TypeToken<TencentMessageJsonBean>(){}.getType());
        //构造一条消息
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(json);
        MyLog.e(TAG, "发送了一条用户主动取消文本消息:status:" + v2TIMMessage.getStatus() + ",text:" + json);
        if (callback != null){
            callback.onSend(v2TIMMessage);
        }
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, toUser, null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                MyLog.e(TAG, "onProgress:" + progress);
                if (callback != null){
                    callback.onProgress(progress);
                }
            }
            @Override
            public void onError(int code, String s) {
                MyLog.e(TAG, "onError:status:" + v2TIMMessage.getStatus() + ",code=" + code + ",s=" + s);
                if (callback != null) {
                    callback.onError(code, s);
                }
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                MyLog.e(TAG, "onSuccess:status:" + v2TIMMessage.getStatus());
                if (callback != null) {
                    callback.onSuccess(v2TIMMessage);
                }
            }
        });
    }

    //发送患者结束消息，传入的时间单位是毫秒，发送时转为秒
    public static void sendPatientEndMessage(String toUser, SendMessageCallback sendMessageCallback,long time) {
        SendMessageCallback callback = sendMessageCallback;
        TencentMessageJsonBean bean = new TencentMessageJsonBean();
        bean.setType("PATIENT_END");
        // Milliseconds become whole seconds by integer division, so the remainder is dropped:
        // 90500 becomes "90" and 999 becomes "0".
        bean.setText(time/1000+"");
        String json = GsonUtil.toJson(bean, new TypeToken<TencentMessageJsonBean>(){}.getType());
        //构造一条消息
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(json);
        MyLog.e(TAG, "发送了一条用户主动结束文本消息:status:" + v2TIMMessage.getStatus() + ",text:" + json);
        if (callback != null){
            callback.onSend(v2TIMMessage);
        }
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, toUser, null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                MyLog.e(TAG, "onProgress:" + progress);
                if (callback != null){
                    callback.onProgress(progress);
                }
            }
            @Override
            public void onError(int code, String s) {
                MyLog.e(TAG, "onError:status:" + v2TIMMessage.getStatus() + ",code=" + code + ",s=" + s);
                if (callback != null) {
                    callback.onError(code, s);
                }
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                MyLog.e(TAG, "onSuccess:status:" + v2TIMMessage.getStatus());
                if (callback != null) {
                    callback.onSuccess(v2TIMMessage);
                }
            }
        });
    }

    //发送患者'拒绝'医生请求结束咨询
    public static void sendPatientRejectDoctorRequestEndMessage(String toUser, SendMessageCallback sendMessageCallback, String requestId) {
        SendMessageCallback callback = sendMessageCallback;
        TencentMessageJsonBean bean = new TencentMessageJsonBean();
        bean.setType("REJECT_DOCTOR_END");
        // The request id goes in the text field so the receiver can match this reply to the end
        // request it answers.
        bean.setText(requestId);
        String json = GsonUtil.toJson(bean, new TypeToken<TencentMessageJsonBean>(){}.getType());
        //构造一条消息
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(json);
        MyLog.e(TAG, "发送了病患拒绝医生结束咨询的请求消息文本消息:status:" + v2TIMMessage.getStatus() + ",text:" + json);
        if (callback != null){
            callback.onSend(v2TIMMessage);
        }
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, toUser, null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                MyLog.e(TAG, "onProgress:" + progress);
                if (callback != null){
                    callback.onProgress(progress);
                }
            }
            @Override
            public void onError(int code, String s) {
                MyLog.e(TAG, "onError:status:" + v2TIMMessage.getStatus() + ",code=" + code + ",s=" + s);
                if (callback != null) {
                    callback.onError(code, s);
                }
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                MyLog.e(TAG, "onSuccess:status:" + v2TIMMessage.getStatus());
                if (callback != null) {
                    callback.onSuccess(v2TIMMessage);
                }
            }
        });
    }

    //发送患者'同意'医生请求结束咨询
    public static void sendPatientAgreeDoctorRequestEndMessage(String toUser, SendMessageCallback sendMessageCallback, String requestId) {
        SendMessageCallback callback = sendMessageCallback;
        TencentMessageJsonBean bean = new TencentMessageJsonBean();
        bean.setType("AGREE_DOCTOR_END");
        // The same request-id convention as the reject message applies, differing only in the type
        // tag.
        bean.setText(requestId);
        String json = GsonUtil.toJson(bean, new TypeToken<TencentMessageJsonBean>(){}.getType());
        //构造一条消息
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(json);
        MyLog.e(TAG, "发送了病患同意医生结束咨询的请求消息文本消息:status:" + v2TIMMessage.getStatus() + ",text:" + json);
        if (callback != null){
            callback.onSend(v2TIMMessage);
        }
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, toUser, null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                MyLog.e(TAG, "onProgress:" + progress);
                if (callback != null){
                    callback.onProgress(progress);
                }
            }
            @Override
            public void onError(int code, String s) {
                MyLog.e(TAG, "onError:status:" + v2TIMMessage.getStatus() + ",code=" + code + ",s=" + s);
                if (callback != null) {
                    callback.onError(code, s);
                }
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                MyLog.e(TAG, "onSuccess:status:" + v2TIMMessage.getStatus());
                if (callback != null) {
                    callback.onSuccess(v2TIMMessage);
                }
            }
        });
    }

    //发送电子处方消息
    public static void sendTextPrescriptionMessage(String toUser, SendMessageCallback sendMessageCallback) {
        // Like the normal text sender, this one calls the callback without null checks, so a
        // non-null callback is required.
        SendMessageCallback callback = sendMessageCallback;
        TencentMessageJsonBean bean = new TencentMessageJsonBean();
        bean.setType("PRESCRIPTION");
        PrescriptionIMBean prescriptionIMBean = new PrescriptionIMBean();
        prescriptionIMBean.setVisitId("123456");
        prescriptionIMBean.setDiagnosis("没病");
        prescriptionIMBean.setPrescDate("无日期");
        prescriptionIMBean.setTreatOpinion("无意见");
        bean.setPrescription(prescriptionIMBean);
        String json = GsonUtil.toJson(bean, new TypeToken<TencentMessageJsonBean>(){}.getType());
        //构造一条消息
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(json);
        MyLog.e(TAG, "发送了一条电子处方文本消息:status:" + v2TIMMessage.getStatus() + ",text:" + json);
        callback.onSend(v2TIMMessage);
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, toUser, null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                MyLog.e(TAG, "onProgress:" + progress);
                callback.onProgress(progress);
            }
            @Override
            public void onError(int code, String s) {
                MyLog.e(TAG, "onError:status:" + v2TIMMessage.getStatus() + ",code=" + code + ",s=" + s);
                callback.onError(code, s);
            }
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                MyLog.e(TAG, "onSuccess:status:" + v2TIMMessage.getStatus());
                callback.onSuccess(v2TIMMessage);
            }
        });
    }

}
