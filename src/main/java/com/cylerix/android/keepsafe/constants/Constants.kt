package com.cylerix.android.keepsafe.constants

import android.os.Environment
import com.cylerix.android.keepsafe.bean.LanguageModel
import com.cylerix.android.keepsafe.data.model.AppInfo
import java.io.File
import java.util.UUID

/** App-wide constants and the small shared state the screens pass to each other. */
object Constants {

    // ---- where a feature page was opened from (suffix of its statistics events) ----
    /** Event-source suffix, e.g. "_FromMainEnter", "From_Push", "FromToolbar", "From_Recommend". */
    @JvmField
    var from = ""

    /**
     * The function whose result page was last shown ("Clean", "SpeedUp", "CPU", "Safety"); the
     * home page reports the "over to home" events for it.
     */
    @JvmField
    var overToHomeFunction = ""

    /** Non-empty while the "over to home" show event of overToHomeFunction is still to be sent. */
    @JvmField
    var overToHomeFlag = ""

    /** Entry the lock page was opened for: "entry_applock" or "entry_safebox". */
    @JvmField
    var currentEntry = ""

    /** A home-page action waiting to run once the home page is up. */
    @JvmField
    var pendingAction = ""

    // ---- process state flags ----
    @JvmField
    var isMainActivityAlive = false

    /** Set when the app was started through the splash screen. */
    @JvmField
    var isLaunched = false

    @JvmField
    var isShieldNotificationDismissed = false

    /** True until the notification-cleaner summary was shown once in this process. */
    @JvmField
    var isFirstNotificationShow = true

    /** While non-null, taps on the install/uninstall notification are ignored. */
    @JvmField
    var NOTIFICATION_CLICK_BLOCKER: Any? = null

    /** 1 = show a toast when a server call fails for lack of network. */
    @JvmField
    var NETWORK_TOAST_SWITCH = 1

    // ---- security scan ----
    /**
     * Virus apps found by the last security scan. The result, virus-list and ignore-list pages
     * read and edit this one list (uninstalled packages are removed from it).
     */
    @JvmField
    var virusApps: MutableList<AppInfo> = ArrayList()

    /**
     * Popular social / messenger apps. Their notifications are not intercepted by default, and
     * they are never stopped by boost, CPU cooling or battery saving.
     */
    @JvmField
    val HOT_SOCIAL = arrayOf(
        "com.whatsapp",
        "com.whatsapp.w4b",
        "com.facebook.katana",
        "com.facebook.lite",
        "com.facebook.orca",
        "com.facebook.mlite",
        "com.instagram.android",
        "com.twitter.android",
        "com.snapchat.android",
        "org.telegram.messenger",
        "com.viber.voip",
        "jp.naver.line.android",
        "com.skype.raider",
        "com.kakao.talk",
        "com.tencent.mm",
        "com.tencent.mobileqq",
        "com.imo.android.imoim",
        "com.discord",
        "com.google.android.gm",
        "com.google.android.apps.messaging"
    )

    // ---- files ----
    @JvmField
    val SDCARD_ROOT: String = Environment.getExternalStorageDirectory().absolutePath

    /** Folder for the photos taken of someone who failed to unlock. */
    @JvmField
    val DIR_INTRUDER = SDCARD_ROOT + File.separator + ".intruder"

    // ---- app lock ----
    /** Current scene (lock profile) id, saved under "sp_save_uid". */
    @JvmField
    var uid = 0

    /** Lock slot whose IsLocked column is in use (0 = the first). */
    @JvmField
    var lockIndex = 0

    // ---- server / statistics ----
    /** Install id sent in the request headers; the application may replace it with its saved one. */
    @JvmField
    var GUID: String = UUID.randomUUID().toString()

    /** Statistics configuration; g_id is the id the statistics server knows the app by. */
    const val GAME_CONFIG_JSON = "{\"g_id\":\"10001\"}"

    // ---- language ----
    /** Statistics language parameter of the current language. */
    @JvmField
    var languageParam = ""

    object LANGUAGE {
        /** Keys run from 0 without gaps; the saved language is one of these keys. */
        @JvmField
        val languageMap: Map<Int, LanguageModel> = linkedMapOf(
            0 to LanguageModel(0, "en", "English", "19240102021", "en", ""),
            1 to LanguageModel(1, "pt", "Português", "19242202021", "pt", ""),
            2 to LanguageModel(2, "es", "Español", "19240902021", "es", ""),
            3 to LanguageModel(3, "id", "Indonesia", "19241102021", "in", ""),
            4 to LanguageModel(4, "zh_CN", "简体中文", "19241902021", "zh", "CN"),
            5 to LanguageModel(5, "de", "Deutsch", "19240502021", "de", ""),
            6 to LanguageModel(6, "fr", "Français", "19240602021", "fr", ""),
            7 to LanguageModel(7, "it", "Italiano", "19241202021", "it", "")
        )
    }
}
