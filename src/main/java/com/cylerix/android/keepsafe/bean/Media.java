/*
 * Holds one media item's fields as a mutable record that can be copied with clone and passed
 * between Android components inside a Parcel. writeToParcel and the Parcel constructor must write
 * and read the same fields in the same order, and CREATOR joins them for the framework. Equality
 * and hashing look only at path, so two items with the same path count as one item in sets, maps
 * and list lookups. isVideo and isImage only compare the mediaType code.
 */
package com.cylerix.android.keepsafe.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable, Cloneable {
    public int index;
    public int width;
    public int mediaType;
    public boolean checked;
    /**
     * checkState starts at 0; clone copies it, but the Parcel does not carry it, so a Media
     * rebuilt from a Parcel has checkState 0 again.
     */
    public int checkState = 0;
    public boolean selected;
    public long id;
    public long size;
    public long dateAdded;
    public long duration;
    public String path;
    public String title;
    public String mimeType;
    public String album;
    public String bucketName;
    public String thumbnailPath;
    public byte[] thumbnail;

    public Media() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already makes a shallow copy of every field, so the assignments below repeat
        // it; thumbnail stays one array shared by both objects, and changing its bytes shows in
        // both.
        Media cloneMedia = (Media) super.clone();
        cloneMedia.id = id;
        cloneMedia.path = path;
        cloneMedia.title = title;
        cloneMedia.mimeType = mimeType;
        cloneMedia.thumbnail = thumbnail;
        cloneMedia.size = size;
        cloneMedia.dateAdded = dateAdded;
        cloneMedia.mediaType = mediaType;
        cloneMedia.duration = duration;
        cloneMedia.album = album;
        cloneMedia.selected = selected;
        cloneMedia.checked = checked;
        cloneMedia.checkState = checkState;
        cloneMedia.width = width;
        cloneMedia.index = index;
        cloneMedia.bucketName = bucketName;
        cloneMedia.thumbnailPath = thumbnailPath;
        return cloneMedia;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.path);
        parcel.writeString(this.title);
        parcel.writeString(this.mimeType);
        parcel.writeByteArray(this.thumbnail);
        parcel.writeLong(this.size);
        parcel.writeLong(this.dateAdded);
        parcel.writeInt(this.mediaType);
        parcel.writeLong(this.duration);
        parcel.writeString(this.album);
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeByte((byte) (checked ? 1 : 0));
        parcel.writeInt(this.width);
        parcel.writeInt(this.index);
        parcel.writeString(this.bucketName);
        parcel.writeString(this.thumbnailPath);
    }

    protected Media(Parcel in) {
        this.id = in.readLong();
        this.path = in.readString();
        this.title = in.readString();
        this.mimeType = in.readString();
        // createByteArray gives back null when writeByteArray was given null, so a missing
        // thumbnail stays null after the round trip.
        this.thumbnail = in.createByteArray();
        this.size = in.readLong();
        this.dateAdded = in.readLong();
        this.mediaType = in.readInt();
        this.duration = in.readLong();
        this.album = in.readString();
        this.selected = in.readByte() != 0;
        this.checked = in.readByte() != 0;
        this.width = in.readInt();
        this.index = in.readInt();
        this.bucketName = in.readString();
        this.thumbnailPath = in.readString();
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public boolean isVideo() {
        // Exact match only: a mediaType other than 1 or 2 makes both isVideo and isImage false.
        return mediaType == 2;
    }

    public boolean isImage() {
        return mediaType == 1;
    }

    public int hashCode() {
        // Uses the usual 17/31 mixing over path, the only field equals compares; a null path is
        // skipped. For example, a null path gives 17.
        int result = 17;
        if (path != null) {
            result = 31 * result + path.hashCode();
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Media)) {
            return false;
        } else {
            Media media = (Media) obj;
            // Two items whose paths are both null are equal, and any subclass instance can pass
            // the instanceof check.
            return path == null ? media.path == null : path.equals(media.path);
        }
    }
}
