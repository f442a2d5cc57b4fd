/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMMessageManager (Tencent IM SDK, whose native core and server
 * cannot be had here): an in-memory message store. Sent one-to-one messages are kept per logged-in user
 * and peer and reported sent; history gives back what was kept for that conversation; incoming messages
 * only come from the test entry V2TIMManager.deliverForTest. Callbacks arrive on the main thread.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.TIMMessageStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {

    private final Handler main = new Handler(Looper.getMainLooper());
    /** "user|peer" -> messages, oldest first */
    private final Map<String, List<V2TIMMessage>> conversations = new HashMap<>();
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return new V2TIMMessage(new V2TIMImageElem(imagePath));
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends to receiver (one-to-one; groupID, priority, onlineUserOnly and offlinePushInfo have no
     * meaning without a server). Returns the message id.
     */
    public String sendMessage(final V2TIMMessage message, final String receiver, String groupID, int priority,
                              boolean onlineUserOnly, Object offlinePushInfo, final V2TIMSendCallback<V2TIMMessage> callback) {
        final String user = V2TIMManager.getInstance().currentUser();
        message.setStatus(TIMMessageStatus.Sending.getStatus());
        if (user == null || TextUtils.isEmpty(receiver)) {
            message.setStatus(TIMMessageStatus.SendFail.getStatus());
            final int code = user == null ? V2TIMManager.ERR_NOT_LOGGED_IN : V2TIMManager.ERR_INVALID_PARAMETERS;
            final String desc = user == null ? "not logged in" : "no receiver";
            main.post(() -> {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            });
            return message.getMsgID();
        }
        // This stub posts a single onProgress(100) and uploads nothing. The SDK uploads the image
        // first and reports progress while the upload runs.
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            main.post(() -> {
                if (callback != null) {
                    callback.onProgress(100);
                }
            });
        }
        main.post(() -> {
            synchronized (conversations) {
                conversation(user, receiver).add(message);
            }
            message.markSent(receiver, true, TIMMessageStatus.SendSucc.getStatus());
            if (callback != null) {
                callback.onSuccess(message);
            }
        });
        return message.getMsgID();
    }

    /**
     * Up to count messages of the conversation with userID, newest first, older than lastMsg (or from
     * the newest when lastMsg is null).
     */
    public void getC2CHistoryMessageList(final String userID, final int count, final V2TIMMessage lastMsg,
                                         final V2TIMValueCallback<List<V2TIMMessage>> callback) {
        final String user = V2TIMManager.getInstance().currentUser();
        main.post(() -> {
            if (callback == null) {
                return;
            }
            if (user == null) {
                callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMMessage> result = new ArrayList<>();
            synchronized (conversations) {
                List<V2TIMMessage> all = conversation(user, userID);
                int from = all.size() - 1;
                if (lastMsg != null) {
                    from = all.indexOf(lastMsg) - 1;
                }
                for (int i = from; i >= 0 && result.size() < count; i--) {
                    result.add(all.get(i));
                }
            }
            callback.onSuccess(result);
        });
    }

    /** Keeps a message from peer for the logged-in user and tells the listeners (see deliverForTest). */
    void receive(final String peer, final V2TIMMessage message) {
        final String user = V2TIMManager.getInstance().currentUser();
        main.post(() -> {
            message.markSent(peer, false, TIMMessageStatus.SendSucc.getStatus());
            synchronized (conversations) {
                conversation(user, peer).add(message);
            }
            for (V2TIMAdvancedMsgListener listener : listeners) {
                listener.onRecvNewMessage(message);
            }
        });
    }

    private List<V2TIMMessage> conversation(String user, String peer) {
        String key = user + "|" + peer;
        List<V2TIMMessage> list = conversations.get(key);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(key, list);
        }
        return list;
    }
}
