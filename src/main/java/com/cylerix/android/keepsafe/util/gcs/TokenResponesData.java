package com.cylerix.android.keepsafe.util.gcs;

/**
 * The data of the upload-token reply: the storage domain and object path to upload to, whether the file is
 * already stored (exist 1, then no upload is needed), and the upload token with its expiry time.
 */
public class TokenResponesData {
    private String domain;
    private String path;
    private int exist;
    private String token;
    private long expire;

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getExist() { return exist; }
    public void setExist(int exist) { this.exist = exist; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public long getExpire() { return expire; }
    public void setExpire(long expire) { this.expire = expire; }
}
