package com.cylerix.android.keepsafe.command;

import com.cylerix.android.keepsafe.data.model.AppInfo;

/**
 * RxBus event posted by AppInstallReceiver when a package is installed/updated
 * ({@code isInstall} true, with its {@link AppInfo}) or removed ({@code isInstall} false).
 */
public class AppInstallCommand {
    public boolean isInstall;
    public String packageName;
    /** The installed app's record; null for a removal. */
    public AppInfo appInfo;
}
