/*
 * Handler subclass whose handleMessage only defers to the base Handler.
 */
package com.britelin.zhujiang.app;

import android.os.Handler;
import android.os.Message;

public class MyCustomHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
