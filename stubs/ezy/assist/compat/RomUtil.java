// Stand-in for RomUtil of czy1121's settingscompat (ezy.assist.compat), which no registry here serves:
// tells the phone maker's Android skin from the Build fields.
package ezy.assist.compat;

import android.os.Build;

import java.util.Locale;

public final class RomUtil {
    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_OTHER = "OTHER";

    private RomUtil() {
    }

    /** Xiaomi's MIUI (Xiaomi, Redmi and POCO phones). */
    public static boolean isMiui() {
        return ROM_MIUI.equals(getName());
    }

    /** The skin's name, from the maker and brand fields of Build. */
    public static String getName() {
        String maker = lower(Build.MANUFACTURER) + " " + lower(Build.BRAND);
        if (maker.contains("xiaomi") || maker.contains("redmi") || maker.contains("poco")) {
            return ROM_MIUI;
        }
        if (maker.contains("huawei") || maker.contains("honor")) {
            return ROM_EMUI;
        }
        return ROM_OTHER;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }
}
