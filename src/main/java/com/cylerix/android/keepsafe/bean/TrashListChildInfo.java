/*
 * Groups one path with a total size, a count, a thumbnail, a checked flag and the Media items
 * under it, and sends the whole group, nested list included, through a Parcel. Equality and
 * hashing use path alone.
 */
package com.cylerix.android.keepsafe.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TrashListChildInfo implements Parcelable {

    public long size;
    public byte[] thumbnail;
    public int count;
    public boolean checked = false;
    public String path;
    public List<Media> mediaList;

    public TrashListChildInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.size);
        parcel.writeByteArray(this.thumbnail);
        parcel.writeInt(this.count);
        parcel.writeByte((byte) (this.checked ? 1 : 0));
        parcel.writeString(this.path);
        // writeTypedList writes each Media with its own writeToParcel, and the constructor
        // rebuilds them through Media.CREATOR, so this layout depends on Media's Parcel order; a
        // null list is written as null and read back as null.
        parcel.writeTypedList(this.mediaList);
    }

    protected TrashListChildInfo(Parcel in) {
        this.size = in.readLong();
        this.thumbnail = in.createByteArray();
        this.count = in.readInt();
        this.checked = in.readByte() != 0;
        this.path = in.readString();
        this.mediaList = in.createTypedArrayList(Media.CREATOR);
    }

    public static final Creator<TrashListChildInfo> CREATOR = new Creator<TrashListChildInfo>() {
        @Override
        public TrashListChildInfo createFromParcel(Parcel source) {
            return new TrashListChildInfo(source);
        }

        @Override
        public TrashListChildInfo[] newArray(int size) {
            return new TrashListChildInfo[size];
        }
    };

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TrashListChildInfo)) {
            return false;
        } else {
            TrashListChildInfo mediaInfo = (TrashListChildInfo) obj;
            // The receiver's path must not be null here, or this throws NullPointerException;
            // hashCode, by contrast, maps a null path to 0.
            return path.equals(mediaInfo.path);
        }
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
