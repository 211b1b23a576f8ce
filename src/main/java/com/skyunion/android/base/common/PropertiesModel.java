package com.skyunion.android.base.common;

import java.io.Serializable;

/**
 * User properties reported to the server: counts of hidden items and "Y"/"N" switches of the
 * lock settings. Stored as JSON by {@link com.skyunion.android.base.utils.CommonUtil#saveProperties}.
 */
public class PropertiesModel implements Serializable {
    public String DATA_IMG_LOCKNUM;
    public String DATA_VIDEO_LOCKNUM;
    public String DATA_FILE_LOCKNUM;
    public String DATA_APP_LOCKNUM;
    public String FUNC_LEAVE_LOCK;
    public String FUNC_SCREEN_LOCK;
    public String FUNC_TIMEOUT_30S_LOCK;
    public String FUNC_TIMEOUT_60S_LOCK;
    public String FUNC_FINGERPRINT_LOCK;
    public String FUNC_PATTERN_LOCK;
    public String FUNC_PASSWORD_LOCK;
}
