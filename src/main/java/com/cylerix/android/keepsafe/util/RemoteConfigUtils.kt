package com.cylerix.android.keepsafe.util

import com.skyunion.android.base.utils.SPHelper

/**
 * Remote switches of texts and features, as the config download stores them (SP "remote_<name>");
 * each is off until the config turns it on.
 */
object RemoteConfigUtils {
    private fun flag(name: String) = SPHelper.getInstance().getBoolean("remote_$name", false)

    /** Security page titled "Virus scan" instead of "Safety detection". */
    @JvmStatic
    fun isVirusScanEnabled() = flag("virus_scan")

    /** Scan page says "virus threats". */
    @JvmStatic
    fun isVirusThreatTextEnabled() = flag("virus_threat_text")

    /** Virus list header says "viruses detected". */
    @JvmStatic
    fun isVirusDetectTextEnabled() = flag("virus_detect_text")

    /** Virus rows of the check say "virus detected". */
    @JvmStatic
    fun isVirusDetectEnabled() = flag("virus_detect")

    @JvmStatic
    fun isAbTestB() = flag("ab_test_b")
}
