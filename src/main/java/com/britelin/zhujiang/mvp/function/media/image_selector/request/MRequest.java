/*
 * Collects options for the media selector through chained setters, each storing one value and
 * returning this. start then packs the options into a Bundle and launches MediaSelectorActivity
 * for a result through the source. Options never set are sent as 0 or false. The request code
 * given here is the one the source receives when the result comes back.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.request;

import android.content.Intent;
import android.os.Bundle;

import com.britelin.zhujiang.mvp.function.media.image_selector.source.Source;
import com.britelin.zhujiang.mvp.function.media.image_selector.view.MediaSelectorActivity;

public class MRequest implements Request {
    private int maxSelectNum;
    private int requestCode;
    private boolean showCamera;
    private Source source;
    private int displayColumnNum;
    private boolean isFinish;
    /**
     * 是否是为了选取身份证正反面
     */
    private boolean isSelectIDCard;

    private boolean isShowPreviewButton;

    /**
     * The source supplies both the Context for the Intent and the startActivityForResult call.
     */
    public MRequest(Source source) {
        this.source = source;
    }

    @Override
    public Request showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    @Override
    public Request displayColumnNum(int displayColumnNum) {
        this.displayColumnNum = displayColumnNum;
        return this;
    }

    @Override
    public Request maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    @Override
    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public Request finish(boolean isFinish) {
        this.isFinish = isFinish;
        return this;
    }

    @Override
    public Request isSelectIDCard(boolean isSelectIDCard) {
        this.isSelectIDCard = isSelectIDCard;
        return this;
    }

    @Override
    public Request isShowPreviewButton(boolean isShowPreviewButton) {
        this.isShowPreviewButton = isShowPreviewButton;
        return this;
    }


    @Override
    public void start() {
        Intent intent = new Intent(source.getContext(), MediaSelectorActivity.class);
        Bundle bundle = new Bundle();
        // Keys are plain strings, so the activity has to read the same names. A renamed key makes
        // the reader get its default value instead of the option.
        bundle.putInt("column_num", displayColumnNum);
        bundle.putInt("max_num", maxSelectNum);
        bundle.putBoolean("show_camera", showCamera);
        bundle.putBoolean("is_finish", isFinish);
        bundle.putBoolean("is_select_id_card", isSelectIDCard);
        bundle.putBoolean("is_show_preview_button", isShowPreviewButton);
        intent.putExtras(bundle);
        source.startActivityForResult(intent, requestCode);
    }


}
