/*
 * Chainable options for a media selection request, ending with start, which launches the selector.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.request;

public interface Request {

    Request showCamera(boolean showCamera);

    Request displayColumnNum(int displayColumnNum);

    Request maxSelectNum(int maxSelectNum);

    Request requestCode(int requestCode);

    Request finish(boolean isFinish);

    Request isSelectIDCard(boolean isSelectIDCard);

    Request isShowPreviewButton(boolean isShowPreviewButton);

    void start();

}
