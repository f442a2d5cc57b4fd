/*
 * Holds a Type choosing between a url and an html string with its MIME type, plus a title flag and
 * a customTitle, and passes them through an Android Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, since the constructor reads purely by position.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class H5Bean implements Parcelable {
    private Type type;
    private boolean isTitleFollowWebPage;
    private String url;
    private String html;
    private String htmlMimeType;
    private String customTitle;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isTitleFollowWebPage() {
        return isTitleFollowWebPage;
    }

    public void setTitleFollowWebPage(boolean titleFollowWebPage) {
        isTitleFollowWebPage = titleFollowWebPage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getHtmlMimeType() {
        return htmlMimeType;
    }

    public void setHtmlMimeType(String htmlMimeType) {
        this.htmlMimeType = htmlMimeType;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum goes in as its ordinal, with -1 standing for null: HTML writes 0 and URL writes
        // 1.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // The flag is stored as one byte, 1 for true and 0 for false; the constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.isTitleFollowWebPage ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeString(this.html);
        dest.writeString(this.htmlMimeType);
        dest.writeString(this.customTitle);
    }

    public H5Bean() {
    }

    protected H5Bean(Parcel in) {
        int tmpType = in.readInt();
        // Reverses the ordinal encoding: -1 gives null, and 1 gives Type.values()[1], which is
        // URL.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.isTitleFollowWebPage = in.readByte() != 0;
        this.url = in.readString();
        this.html = in.readString();
        this.htmlMimeType = in.readString();
        this.customTitle = in.readString();
    }

    public static final Parcelable.Creator<H5Bean> CREATOR = new Parcelable.Creator<H5Bean>() {
        @Override
        public H5Bean createFromParcel(Parcel source) {
            return new H5Bean(source);
        }

        @Override
        public H5Bean[] newArray(int size) {
            return new H5Bean[size];
        }
    };

    /**
     * Parcels store ordinals, so the order of these constants decides what each stored number
     * means.
     */
    public enum Type {
        HTML, URL
    }
}
