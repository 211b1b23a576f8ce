/*
 * Describes one locked file and its place in the recycle bin, and carries it between Android
 * components as a Parcelable. Values come in through one of three constructors or the setters, and
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Two instances
 * count as the same file when their filePath strings match, whatever their id or other fields.
 */
package com.cylerix.android.safebox.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LockFile implements Parcelable {

    /**
     * Nullable, like the other wrapper fields; the parcel format puts a presence byte before each
     * of them.
     */
    private Long id;

    private String fileName;

    private String filePath;

    private String thumbPath;

    private Long lockTime;

    private Integer folderType;

    private boolean hidden;

    private Long size;

    private int sortOrder;

    private String remark;

    /** When the file was moved to the recycle bin; 0 while it is live. */
    private long deleteTime;

    /** Days left before a deleted file is removed for good. */
    private int lastDay;

    /**
     * No constructor sets this; it only changes through setAccessTime and is carried through the
     * parcel.
     */
    private long accessTime;

    /** Selection state of the recycle-bin lists; not stored. */
    private transient boolean checked;

    /**
     * A file moved to the recycle bin at deleteTime, kept for lastDay days. Leaves id, fileName,
     * thumbPath, lockTime and remark null and hidden false.
     */
    public LockFile(String path, Long deleteTime, Integer folderType, int lastDay){
        this.filePath = path;
        this.deleteTime = deleteTime;
        this.folderType = folderType;
        this.lastDay = lastDay;
    }

    /**
     * Fills the stored record but leaves hidden, deleteTime, lastDay and accessTime at false or 0.
     */
    public LockFile(Long id, String fileName, String filePath, String thumbPath,
            Long lockTime, Integer folderType, Long size, int sortOrder,
            String remark) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.lockTime = lockTime;
        this.folderType = folderType;
        this.size = size;
        this.sortOrder = sortOrder;
        this.remark = remark;
    }

    /**
     * Leaves every field at its default; HMediaService fills such an instance through setters
     * before saving it.
     */
    public LockFile() {
    }
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public Long getLockTime() {
        return lockTime;
    }

    public void setLockTime(Long lockTime) {
        this.lockTime = lockTime;
    }

    public Integer getFolderType() {
        return folderType;
    }

    public void setFolderType(Integer folderType) {
        this.folderType = folderType;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a presence byte of 0 means the
     * wrapper field was null and no value follows, and any other byte means a value follows.
     * checked is not in the parcel, so it comes back false.
     */
    protected LockFile(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        fileName = in.readString();
        filePath = in.readString();
        thumbPath = in.readString();
        if (in.readByte() == 0) {
            lockTime = null;
        } else {
            lockTime = in.readLong();
        }
        if (in.readByte() == 0) {
            folderType = null;
        } else {
            folderType = in.readInt();
        }
        hidden = in.readByte() != 0;
        if (in.readByte() == 0) {
            size = null;
        } else {
            size = in.readLong();
        }
        sortOrder = in.readInt();
        remark = in.readString();
        deleteTime = in.readLong();
        lastDay = in.readInt();
        accessTime = in.readLong();
    }

    /**
     * Android looks up this public static field to rebuild LockFile objects and arrays from a
     * Parcel.
     */
    public static final Creator<LockFile> CREATOR = new Creator<LockFile>() {
        @Override
        public LockFile createFromParcel(Parcel in) {
            return new LockFile(in);
        }

        @Override
        public LockFile[] newArray(int size) {
            return new LockFile[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable field is written as byte 0, or as byte 1 followed by its value; for
        // example, id 7 goes out as 1 then 7, and a null id as the single byte 0.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(thumbPath);
        if (lockTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(lockTime);
        }
        if (folderType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(folderType);
        }
        // The primitive boolean goes as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (hidden ? 1 : 0));
        if (size == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(size);
        }
        // Any change here must be made at the same point of the Parcel constructor, or every later
        // field is read from the wrong offset.
        dest.writeInt(sortOrder);
        dest.writeString(remark);
        dest.writeLong(deleteTime);
        dest.writeInt(lastDay);
        dest.writeLong(accessTime);
    }

    @Override
    public int hashCode() {
        // Built only from filePath so it agrees with equals; two records with the same path
        // collide in hash sets even with different ids.
        return filePath.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof LockFile)) {
            return false;
        }

        LockFile lockFile = (LockFile) obj;
        // Compares only filePath; id, name and times are ignored.
        return this.filePath.equals(lockFile.filePath);

    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public int getLastDay() {
        return lastDay;
    }

    public void setLastDay(int lastDay) {
        this.lastDay = lastDay;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
