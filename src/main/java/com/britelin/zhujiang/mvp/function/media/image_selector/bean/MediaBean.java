/*
 * Holds one picker grid item: a media file's path, MIME type, folder, date, duration and type, or,
 * for the camera tile, none of these. Beans are built with the no-arg constructor and filled with
 * setters, or made by createCameraBean, and selectIndex records the pick order. writeToParcel and
 * the Parcel constructor work as a pair, and CREATOR calls that constructor when Android rebuilds
 * a bean or a list from an Intent.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体文件. Parcelable, because picked lists travel between the selector, the preview and the
 * caller in Intents.
 */
public class MediaBean implements Parcelable {

    /**
     * adapterType of a media tile and of the camera tile, as PhotoAdapter's view types.
     */
    public static final int ADAPTER_TYPE_CONTENT = 0;
    public static final int ADAPTER_TYPE_CAMERA = 1;

    /**
     * Defaults to a media tile, so only createCameraBean or setAdapterType yields a camera tile.
     */
    private int adapterType = ADAPTER_TYPE_CONTENT;
    private String path;
    private String mime;
    private int folderId;
    private String folderName;
    private long dateToken; // 拍摄时间 (MediaStore DATE_TAKEN, ms)
    private long duration; // 视频时长 (ms)
    /**
     * May stay null; it is then parcelled as -1.
     */
    private MediaType type;
    /**
     * 1-based selection order; -1 means not selected.
     */
    private int selectIndex = -1;

    public MediaBean() {
    }

    /**
     * 拍照入口 tile of the picker grid; it carries no media.
     */
    public static MediaBean createCameraBean() {
        // Every other field keeps its default, so path, mime and type stay null and selectIndex
        // stays -1.
        MediaBean bean = new MediaBean();
        bean.adapterType = ADAPTER_TYPE_CAMERA;
        return bean;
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

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getDateToken() {
        return dateToken;
    }

    public void setDateToken(long dateToken) {
        this.dateToken = dateToken;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly.
        dest.writeInt(this.adapterType);
        dest.writeString(this.path);
        dest.writeString(this.mime);
        dest.writeInt(this.folderId);
        dest.writeString(this.folderName);
        dest.writeLong(this.dateToken);
        dest.writeLong(this.duration);
        // A null type goes out as -1 and any other as its ordinal; the reader maps it back through
        // MediaType.values(), so both ends must see the same constant order, e.g. ordinal 2 reads
        // back as the third constant.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.selectIndex);
    }

    protected MediaBean(Parcel in) {
        this.adapterType = in.readInt();
        this.path = in.readString();
        this.mime = in.readString();
        this.folderId = in.readInt();
        this.folderName = in.readString();
        this.dateToken = in.readLong();
        this.duration = in.readLong();
        int tmpType = in.readInt();
        // Any value other than -1 indexes values() directly; one outside its range throws
        // ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : MediaType.values()[tmpType];
        this.selectIndex = in.readInt();
    }

    /**
     * Parcel looks up this static field to rebuild beans, such as the list read by
     * getParcelableArrayListExtra.
     */
    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel source) {
            return new MediaBean(source);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
