/*
 * Reports the counts from a software clean as a single statistics record. The caller fills the
 * four counts through the setters, and any count left unset is sent as 0. getEventData packs them
 * with the current time and the event name into a one-element JSON array. Failed sends are retried
 * in the same way as the other events in this package.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class SoftwareCleanResultEvent extends BaseStatisticsEvent {
    private int installNum;

    private int uninstallNum;

    private int installPackageNum;

    private int uninstallPackageNum;

    public void setInstallNum(int installNum) {
        this.installNum = installNum;
    }

    public void setUninstallNum(int uninstallNum) {
        this.uninstallNum = uninstallNum;
    }

    public void setInstallPackageNum(int installPackageNum) {
        this.installPackageNum = installPackageNum;
    }

    public void setUninstallPackageNum(int uninstallPackageNum) {
        this.uninstallPackageNum = uninstallPackageNum;
    }

    @Override
    protected void onSendSuccess(Context context) {
        this.retryCount = 0;
    }

    @Override
    public void onSendFailed(Context context, String content) {
        // There are up to three resends per run of failures, each after a 100 ms pause;
        // onSendSuccess sets retryCount back to 0, so a later failure gets three again.
        if (retryCount < 3) {
            retryCount++;

            try {
                Thread.sleep(100);
                send(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean shouldSend(Context context) {
        return true;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray jsonArray = new JsonArray();
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("timestamp", System.currentTimeMillis());
            jsonObject.addProperty("event", "software_clean_result");
            jsonObject.addProperty("install_num", installNum);
            jsonObject.addProperty("uninstall_num", uninstallNum);
            jsonObject.addProperty("install_package_num", installPackageNum);
            jsonObject.addProperty("uninstall_package_num", uninstallPackageNum);
            jsonArray.add(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
