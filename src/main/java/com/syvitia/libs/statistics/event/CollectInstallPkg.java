package com.syvitia.libs.statistics.event;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.BaseEvent;

import java.util.List;

/**
 * The list of user-installed packages. collect stores it ("INSTALL_PKG_LIST"); upload sends it
 * when it differs from the list last sent ("INSTALL_PKG_SENT").
 */
public class CollectInstallPkg extends BaseEvent {
    private final String list;

    private CollectInstallPkg(String list) {
        this.list = list;
    }

    public static void collect(Context context) {
        if (context == null) return;
        JsonArray packages = new JsonArray();
        try {
            List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : installed) {
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                packages.add(info.packageName);
            }
        } catch (Exception e) {
            return;
        }
        SharedPref.putString(context, "INSTALL_PKG_LIST", packages.toString());
    }

    public static void upload(Context context) {
        if (context == null) return;
        String list = SharedPref.getString(context, "INSTALL_PKG_LIST", "");
        if (list == null || list.isEmpty() || list.equals(SharedPref.getString(context, "INSTALL_PKG_SENT", ""))) return;
        new CollectInstallPkg(list).send(context);
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", "install_pkg");
        item.add("packages", com.google.gson.JsonParser.parseString(list));
        item.addProperty("timestamp", System.currentTimeMillis());
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    @Override
    protected void onSendSuccess(Context context) {
        SharedPref.putString(context, "INSTALL_PKG_SENT", list);
    }
}
