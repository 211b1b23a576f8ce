package com.cylerix.android.keepsafe.util;

import android.content.Context;

import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Size texts of the cleaning screens. The number and the unit are shown in separate views in many
 * places, so {@link #formatValue} gives the number alone and {@link #formatSize} the whole text.
 */
public final class CleanUnitUtil {
    private CleanUnitUtil() {
    }

    /** The number of a size: up to two decimals, no trailing zeros, "." as separator ("12.5"). */
    public static String formatValue(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    public static String formatValue(StorageSize size) {
        return size == null ? "0" : formatValue(size.value);
    }

    /** A byte count as number and unit, e.g. "1.5GB". */
    public static String formatSize(long bytes) {
        StorageSize size = StorageUtil.convertStorageSize(bytes);
        return formatValue(size) + size.unit;
    }

    /** RAM in use, e.g. "2.1GB". */
    public static String getUsedMemoryText(Context context) {
        return formatSize(DeviceUtils.getUsedMemory(context));
    }

    /** part as a percentage of total (0 to 100); 0 when total is 0. */
    public static double getPercent(long part, long total) {
        if (total <= 0) {
            return 0;
        }
        return Math.min(100.0, part * 100.0 / total);
    }
}
