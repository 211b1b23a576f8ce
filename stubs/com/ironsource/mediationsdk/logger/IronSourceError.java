// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk), which no registry here serves.
// No network and no ad network behind it: loads answer with a plain placeholder ad and shows run its
// callbacks (see IronSource).
package com.ironsource.mediationsdk.logger;

/** Why a load or show failed: a numeric code and a message. */
public class IronSourceError {
    /** No ad could be served (no fill). */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    /** A call came before init() with the ad unit. */
    public static final int ERROR_CODE_NOT_INITIALIZED = 508;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
