/*
 * Describes one image or video entry: a view-type number, a path, width and height, whether it is
 * a video, whether it came from the server, and an upload type string. All of these are plain
 * mutable fields with no checks.
 */
package com.britelin.zhujiang.mvp.bean;

public class PhotoBean {

    private int adapterType;
    private String path;
    private int width;
    private int height;

    private boolean isVideo; // 是否为视频
    private boolean isFromServer; // 是否来自于服务器
    private String uploadType; // 图片类型

    /**
     * Sets only four fields. width and height start at 0 and isVideo at false until their setters
     * are called, so code that reads the dimensions must allow for 0.
     */
    public PhotoBean(int adapterType, String path, boolean isFromServer, String uploadType) {
        this.adapterType = adapterType;
        this.path = path;
        this.isFromServer = isFromServer;
        this.uploadType = uploadType;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    public void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public String toString() {
        // Lists all seven fields and quotes the two strings, so a null path prints as path='null'.
        return "PhotoBean{" +
                "adapterType=" + adapterType +
                ", path='" + path + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", isVideo=" + isVideo +
                ", isFromServer=" + isFromServer +
                ", uploadType='" + uploadType + '\'' +
                '}';
    }
}
