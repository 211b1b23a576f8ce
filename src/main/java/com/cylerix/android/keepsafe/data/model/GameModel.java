package com.cylerix.android.keepsafe.data.model;

/**
 * A game added to the game booster (table GAME_MODEL); the icon is kept as PNG bytes.
 * Serializable so the boost screen can receive it as an intent extra.
 */
public class GameModel implements java.io.Serializable {

    private Long id;
    private String packageName;
    private String appName;
    private long time;
    private byte[] icon;

    public GameModel() {
    }

    /** Entry that carries only a package name, e.g. the "GAME_ADD" tile. */
    public GameModel(String packageName) {
        this.packageName = packageName;
    }

    public GameModel(String packageName, String appName, long time, byte[] icon) {
        this.packageName = packageName;
        this.appName = appName;
        this.time = time;
        this.icon = icon;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    private static final long serialVersionUID = 1L;
}
