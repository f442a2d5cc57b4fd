/*
 * Single callback that hands a list of MediaFolder objects to the caller when a scan succeeds.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.callback;

import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaFolder;

import java.util.ArrayList;

public interface QueryCallback {
    void onScanSucceed(ArrayList<MediaFolder> folders);
}
