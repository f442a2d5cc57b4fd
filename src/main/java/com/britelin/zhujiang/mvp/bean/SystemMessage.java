/*
 * Carries one notification between screens. It can be rebuilt from a Parcel, and only the read
 * flag and the row fields can change after parsing. writeToParcel and the Parcel constructor walk
 * the same seven fields in the same order, so a field added to one must be added to the other at
 * the same position, or every later value is read into the wrong field.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * System notification, list item of notification/sys/list (paged); isRead is "1" once read. Handed
 * to MessageDetailActivity, hence Parcelable, and carries the message content for it. adapterType
 * and loadingType are client-side row state.
 */
public class SystemMessage implements Parcelable {

    private String id;
    private String title;
    private String content;
    private String createTime;
    /**
     * The read state is compared as text, so "1" and 1 are not interchangeable.
     */
    private String isRead;

    @Expose
    private int adapterType;

    @Expose
    private LoadingType loadingType;

    public SystemMessage() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIsRead() {
        return isRead;
    }

    /**
     * This is the only server field with a setter, so the read state can be changed in place on an
     * object already in the list.
     */
    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public LoadingType getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(LoadingType loadingType) {
        this.loadingType = loadingType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in SystemMessage(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.createTime);
        dest.writeString(this.isRead);
        // The row fields travel with the Parcel too, so the object that arrives keeps the same row
        // state.
        dest.writeInt(this.adapterType);
        // The enum is stored as its ordinal, with -1 for null. For example, the second constant is
        // written as 1.
        dest.writeInt(this.loadingType == null ? -1 : this.loadingType.ordinal());
    }

    protected SystemMessage(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createTime = in.readString();
        this.isRead = in.readString();
        this.adapterType = in.readInt();
        int tmpLoadingType = in.readInt();
        // This turns the ordinal back into the enum: -1 gives null and 1 gives values()[1]. It
        // depends on LoadingType having the same constant order on both sides.
        this.loadingType = tmpLoadingType == -1 ? null : LoadingType.values()[tmpLoadingType];
    }

    public static final Creator<SystemMessage> CREATOR = new Creator<SystemMessage>() {
        @Override
        public SystemMessage createFromParcel(Parcel source) {
            return new SystemMessage(source);
        }

        @Override
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };
}
