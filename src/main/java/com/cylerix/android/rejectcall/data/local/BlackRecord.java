package com.cylerix.android.rejectcall.data.local;

/**
 * A blacklisted caller (table BLACK_RECORD); phone is stored normalized.
 */
public class BlackRecord {

    private Long id;
    private String name;
    private String phone;

    public BlackRecord() {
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
}
