package com.cylerix.android.rejectcall.data.local;

/**
 * A rejected call (table REJECT_RECORD); time in ms, read 0 = unread, 1 = read.
 */
public class RejectRecord {

    private Long id;
    private String name;
    private String phone;
    private Long time;
    private int read;

    public RejectRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
