package com.cylerix.android.keepsafe.data.model;

import com.cylerix.android.keepsafe.ui.clean.TrashCleanKeepConfig;

import java.util.List;

/** The whole result of a junk scan, category by category. Any category may be null. */
public class GlobalTrash {
    public AppCache appCache;
    public UninstallResidual uninstallResidual;
    public AdTotalTrash adTotalTrash;
    public UselessApk uselessApk;
    public DCIMThumbnails dcimThumbnails;
    /** Memory that a boost would release, in bytes. */
    public long ramSize;

    public long getTotalSize() {
        return sizeOf(appCache) + sizeOf(uninstallResidual) + sizeOf(adTotalTrash)
                + sizeOf(uselessApk) + sizeOf(dcimThumbnails) + ramSize;
    }

    /**
     * Deletes the junk from disk and returns the bytes freed. With config.keepAll the APK files
     * and the thumbnails are kept.
     */
    public long cleanAll(TrashCleanKeepConfig config) {
        boolean keepAll = config != null && config.keepAll;
        long cleaned = clean(appCache) + clean(uninstallResidual) + clean(adTotalTrash);
        if (!keepAll) {
            cleaned += clean(uselessApk) + clean(dcimThumbnails);
        }
        return cleaned;
    }

    /**
     * Forgets the entries with these paths (already deleted elsewhere). isDCIM says the list
     * came from the gallery thumbnails, which are then forgotten as a whole.
     */
    public void remove(List<String> pathList, boolean isDCIM) {
        if (isDCIM) {
            dcimThumbnails = null;
        }
        if (pathList == null || pathList.isEmpty()) {
            return;
        }
        if (appCache != null) {
            appCache.remove(pathList);
        }
        if (uninstallResidual != null) {
            uninstallResidual.remove(pathList);
        }
        if (adTotalTrash != null) {
            adTotalTrash.remove(pathList);
        }
        if (uselessApk != null) {
            uselessApk.remove(pathList);
        }
        if (dcimThumbnails != null) {
            dcimThumbnails.remove(pathList);
        }
    }

    private static long sizeOf(BaseTrash trash) {
        return trash != null ? trash.getTotalSize() : 0L;
    }

    private static long clean(BaseTrash trash) {
        if (trash == null) {
            return 0L;
        }
        long size = trash.getTotalSize();
        trash.cleanAll();
        return size;
    }
}
