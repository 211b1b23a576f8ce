/*
 * Represents a picked media file with its store metadata and an optional tag, passed between
 * components as a Parcelable. Type checks delegate to Matisse's MimeType on the stored MIME
 * string, and identity rests on path alone.
 */
package com.cylerix.android.safebox.data.model;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.zhihu.matisse.MimeType;

public class Media implements Parcelable {
    private long id;
    private String path;
    private long dateAdded;
    private String displayName;
    private String mimeType;
    private long fileSize;
    private long duration;
    private String tag;

    /**
     * Public selection flag; writeToParcel leaves it out, so a rebuilt instance has it false.
     */
    public boolean selected;

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public Media(long id, String path, long dateAdded, String displayName,
                 String mimeType, long fileSize, long duration) {
        this.id = id;
        this.path = path;
        this.dateAdded = dateAdded;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.duration = duration;
    }

    /**
     * Must read in the same order writeToParcel writes: id, path, dateAdded, displayName,
     * mimeType, fileSize, duration, tag.
     */
    protected Media(Parcel in) {
        id = in.readLong();
        path = in.readString();
        dateAdded = in.readLong();
        displayName = in.readString();
        mimeType = in.readString();
        fileSize = in.readLong();
        duration = in.readLong();
        tag = in.readString();
    }


    /**
     * Leaves mimeType null and the numeric fields 0, so the type checks get a null MIME string.
     */
    public Media(String path) {
        this.path = path;
    }

    public Media(String path, String tag) {
        this.path = path;
        this.tag = tag;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Each of the three checks answers from mimeType alone, not from the file contents.
     */
    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    public String getTag() {
        return tag;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeLong(dateAdded);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeLong(fileSize);
        dest.writeLong(duration);
        dest.writeString(tag);
    }

    @Override
    public int hashCode() {
        // Uses path only, matching equals; two items with the same path are equal even if their
        // ids or tags differ.
        return path.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }

        if (obj == null || !(obj instanceof Media)){
            return false;
        }

        Media other = (Media)obj;
        return this.path.equals(other.path);
    }
}
