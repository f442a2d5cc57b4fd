package com.britelin.zhujiang.mvp.function.media.image_selector;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.britelin.zhujiang.mvp.bean.ScanIDCardResult;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.request.MRequest;
import com.britelin.zhujiang.mvp.function.media.image_selector.request.Request;
import com.britelin.zhujiang.mvp.function.media.image_selector.source.ActivitySource;
import com.britelin.zhujiang.mvp.function.media.image_selector.source.FragmentSource;

import java.util.ArrayList;

/**
 * 图片选择入口. with(...) starts a Request that opens MediaSelectorActivity for a result; in the
 * host's onActivityResult the picked media are read back with obtainSelectImages, or, for an ID
 * card pick (isSelectIDCard(true)), the recognised card with obtainSelectOCR.
 */
public class MediaSelector {

    /**
     * The result is delivered to the activity's onActivityResult.
     */
    public static Request with(Activity activity) {
        return new MRequest(new ActivitySource(activity));
    }

    /**
     * The result is delivered to the fragment's onActivityResult.
     */
    public static Request with(Fragment fragment) {
        return new MRequest(new FragmentSource(fragment));
    }

    /**
     * 获取选择的图片, in pick order
     *
     * @return null when there is no result, e.g. the picker was closed without choosing
     */
    public static ArrayList<MediaBean> obtainSelectImages(Intent data) {
        if (data == null) return null;
        // Read under the key "result", so the picker must write its list under this same key. A
        // result without that extra also gives null.
        return data.getParcelableArrayListExtra("result");
    }

    /**
     * 获取身份证识别结果
     *
     * @return null when there is no result or the card could not be recognised
     */
    public static ScanIDCardResult obtainSelectOCR(Intent data) {
        if (data == null) return null;
        // Read under the key "ocr"; an Intent without that extra gives null.
        return data.getParcelableExtra("ocr");
    }
}
