package com.cylerix.android.keepsafe.lock.data.model;

/**
 * An installed app in the app-lock catalogue (table LOCAL_APP). isLocked is the lock switch of the
 * list; isLocked1..10 are the per-slot lock flags; isSetUnLock marks an app unlocked until it is left;
 * leftTime is when it was last left; locked keeps the state saved by saveLockedList.
 */
public class LocalApp {

    private Long id;
    private String packageName;
    private String appName;
    private byte[] appIcon;
    private String desc;
    private boolean isDelete;
    private boolean isLocked;
    private boolean isLocked1;
    private boolean isLocked2;
    private boolean isLocked3;
    private boolean isLocked4;
    private boolean isLocked5;
    private boolean isLocked6;
    private boolean isLocked7;
    private boolean isLocked8;
    private boolean isLocked9;
    private boolean isLocked10;
    private boolean isSetUnLock;
    private boolean isRecommended;
    private boolean isSocialApp;
    private long createTime;
    private boolean isShowSys;
    private boolean isSysApp;
    private boolean selected;
    private int lockedOrder;
    private boolean notified;
    private long leftTime;
    private int order;
    private boolean locked;

    public LocalApp() {
    }

    public LocalApp(String packageName) {
        this.packageName = packageName;
    }

    /** A row made by the app itself (e.g. the recent-apps entry), shown at the given system order. */
    public LocalApp(String appName, String packageName, String desc, boolean isLocked, boolean isShowSys, int order) {
        this.appName = appName;
        this.packageName = packageName;
        this.desc = desc;
        this.isLocked = isLocked;
        this.isShowSys = isShowSys;
        this.order = order;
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

    public byte[] getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(byte[] appIcon) {
        this.appIcon = appIcon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean getIsLocked1() {
        return isLocked1;
    }

    public void setIsLocked1(boolean isLocked1) {
        this.isLocked1 = isLocked1;
    }

    public boolean getIsLocked2() {
        return isLocked2;
    }

    public void setIsLocked2(boolean isLocked2) {
        this.isLocked2 = isLocked2;
    }

    public boolean getIsLocked3() {
        return isLocked3;
    }

    public void setIsLocked3(boolean isLocked3) {
        this.isLocked3 = isLocked3;
    }

    public boolean getIsLocked4() {
        return isLocked4;
    }

    public void setIsLocked4(boolean isLocked4) {
        this.isLocked4 = isLocked4;
    }

    public boolean getIsLocked5() {
        return isLocked5;
    }

    public void setIsLocked5(boolean isLocked5) {
        this.isLocked5 = isLocked5;
    }

    public boolean getIsLocked6() {
        return isLocked6;
    }

    public void setIsLocked6(boolean isLocked6) {
        this.isLocked6 = isLocked6;
    }

    public boolean getIsLocked7() {
        return isLocked7;
    }

    public void setIsLocked7(boolean isLocked7) {
        this.isLocked7 = isLocked7;
    }

    public boolean getIsLocked8() {
        return isLocked8;
    }

    public void setIsLocked8(boolean isLocked8) {
        this.isLocked8 = isLocked8;
    }

    public boolean getIsLocked9() {
        return isLocked9;
    }

    public void setIsLocked9(boolean isLocked9) {
        this.isLocked9 = isLocked9;
    }

    public boolean getIsLocked10() {
        return isLocked10;
    }

    public void setIsLocked10(boolean isLocked10) {
        this.isLocked10 = isLocked10;
    }

    public boolean isSetUnLock() {
        return isSetUnLock;
    }

    public void setIsSetUnLock(boolean isSetUnLock) {
        this.isSetUnLock = isSetUnLock;
    }

    public boolean getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public boolean getIsSocialApp() {
        return isSocialApp;
    }

    public void setIsSocialApp(boolean isSocialApp) {
        this.isSocialApp = isSocialApp;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean getIsShowSys() {
        return isShowSys;
    }

    public void setIsShowSys(boolean isShowSys) {
        this.isShowSys = isShowSys;
    }

    public boolean getIsSysApp() {
        return isSysApp;
    }

    public void setIsSysApp(boolean isSysApp) {
        this.isSysApp = isSysApp;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLockedOrder() {
        return lockedOrder;
    }

    public void setLockedOrder(int lockedOrder) {
        this.lockedOrder = lockedOrder;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        return "LocalApp{id=" + id + ", packageName='" + packageName + "', appName='" + appName
                + "', isLocked=" + isLocked + ", isRecommended=" + isRecommended + ", isSysApp=" + isSysApp
                + ", isShowSys=" + isShowSys + ", order=" + order + ", isDelete=" + isDelete + "}";
    }
}
