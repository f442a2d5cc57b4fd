package com.britelin.zhujiang.mvp.function.media.image_selector.bean;

import java.util.ArrayList;

/**
 * 媒体文件夹: a MediaStore bucket, or one of the aggregate folders Utils builds ("所有图片", ...).
 */
public class MediaFolder {

    private int folderId;
    private String folderName;
    private ArrayList<MediaBean> fileList;

    /**
     * fileList is stored as passed, so later changes to that list show in this folder.
     */
    public MediaFolder(int folderId, String folderName, ArrayList<MediaBean> fileList) {
        this.folderId = folderId;
        this.folderName = folderName;
        this.fileList = fileList;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * The list is held, not copied; it may be null for an aggregate folder with nothing in it.
     */
    public ArrayList<MediaBean> getFileList() {
        return fileList;
    }
}
