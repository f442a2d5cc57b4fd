package com.britelin.zhujiang.mvp.bean;

/**
 * An uploaded image or video as the server stores it: accessPath is its url; width, height and
 * isVideo ("1"/"0") are text.
 */
public class UploadMediaBean {

    private String accessPath;
    /**
     * Dimensions and isVideo are set as text, e.g. isVideo "1" for a video and "0" for an image.
     */
    private String width;
    private String height;
    private String isVideo;

    public String getAccessPath() {
        return accessPath;
    }

    public void setAccessPath(String accessPath) {
        this.accessPath = accessPath;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setIsVideo(String isVideo) {
        this.isVideo = isVideo;
    }
}
