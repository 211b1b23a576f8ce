/*
 * Singleton entry point of the statistics SDK. init stores the app, server and user settings in
 * SharedPref, hooks activity lifecycle tracking, obtains an advertising id, starts the polling
 * handler and checks for app or OS version changes. Most settings are read back from SharedPref
 * through the static getters rather than the instance fields, so other classes need only a Context
 * to use them. Events go out through sendEventOrDefer or sendEventWhenReady, which wait 3 seconds
 * once when no advertising id is stored yet. The instance methods rely on init having set context
 * first, and bindUserIdentifier is meant to follow login.
 */
package com.syvitia.libs.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import bolts.Task;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.JsonObject;
import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.utils.IGGLibUtils;
import com.syvitia.libs.statistics.event.AppInteractLaunchEvent;
import com.syvitia.libs.statistics.event.AppRunEvent;
import com.syvitia.libs.statistics.event.CollectInstallPkg;
import com.syvitia.libs.statistics.event.TagInstall;
import com.syvitia.libs.statistics.event.TagRegisterEvent;
import com.syvitia.libs.statistics.event.TagUpdateVersion;
import com.syvitia.libs.statistics.event.TagUsingTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SDK入口
 *
 */
public class IGGAgent {

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static IGGAgent instance = new IGGAgent();
    private Context context;
    /**
     * Stored as app_id_new only when non-zero, so 0 means unset.
     */
    private int appId;
    private String appKey;
    private String url;
    private String gameId;
    private String userId;
    private String channel;
    private String language;
    /**
     * Level passed to EventControler with every tracked event; nothing in this class changes it.
     */
    private int eventLevel = 5;
    /**
     * Fixed value; only getTimeZone reads it.
     */
    private String timeZone = "GMT-5";

    public static IGGAgent getInstance() {
        return instance;
    }

    private IGGAgent() {

    }

    /**
     * SDK初始化
     *
     * @param context      Context
     * @param url          请求URL
     * @param language     游戏语言
     * @param channel      渠道
     * @param appId        appId
     * @param appKey       APP_KEY
     * @param dataCenterId 保存为gameIggId
     */
    public void init(Context context, String url, String language, String channel, int appId, String appKey, String dataCenterId) {
        // Keeps the application context for later calls, while saveConfig and the cast below use
        // the caller's context as passed.
        this.context = AppUtil.getAppContext(context);
        this.appId = appId;
        this.appKey = appKey;
        this.url = url;
        this.language = language;
        this.channel = channel;
        this.gameId = dataCenterId;
        saveConfig(context);
        if (Constant.DEBUG) {
            Log.e("IGGAgent", "IGGAgent init success , please bind userIdentifier after login");
        }

        try {
            // The cast uses the caller's context, so anything but the Application throws
            // ClassCastException, which lands in the catch and leaves lifecycle tracking
            // unregistered.
            RegisterActivityLifecycle.register((Application) context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IGGAgent", "IGGAgent init success , RegisterActivity failed e = " + e.getMessage());
        }

        // An id stored by an earlier run lets the startup events go out at once; otherwise they
        // wait until the background lookup finishes.
        String adId = SharedPref.getString(context, "AdvertisingId");
        if (TextUtils.isEmpty(adId)) {
            // The Play services advertising id lookup blocks and may not run on the main thread,
            // hence the plain background thread.
            new Thread(() -> fetchAdvertisingId(context)).start();
        } else {
            sendInitialEvents(context);
        }

        // Handler() binds to the calling thread's Looper, so init must run on a thread that has
        // one, normally the main thread. The first poll comes after 2 minutes, and then the
        // handler repeats itself every 5 minutes.
        PollingHandler pollingHandler = new PollingHandler(this.context);
        pollingHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);

        // Runs right away, before the advertising id thread finishes, so its events may take the
        // deferred path.
        checkVersionUpdate();
    }

    /**
     * Runs on the thread started by init. Falls back to DeviceUtil's device id when the
     * advertising id is empty, stores whichever is non-empty, then sends the startup events. Any
     * exception, including Play services being unavailable, skips sendInitialEvents for this run;
     * the polling handler later sends the run event again, plus the interaction, install and
     * register events while their records are missing.
     */
    private void fetchAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String id = info.getId();
            if (TextUtils.isEmpty(id)) {
                id = DeviceUtil.getDeviceId(context);
            }
            if (!TextUtils.isEmpty(id)) {
                SharedPref.putString(context, "AdvertisingId", id);
            }
            // Reached even when both ids are empty, in which case each send below waits its 3
            // second delay first.
            sendInitialEvents(context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends install and register tags, an interaction-launch event only while the current user has
     * no interaction record, and a run event. It then starts AppsFlyer and collects and uploads
     * the installed package list. May run on the background thread from fetchAdvertisingId.
     */
    private void sendInitialEvents(Context context) {
        TagInstall tagInstall = new TagInstall();
        getInstance().sendEventOrDefer(tagInstall);

        TagRegisterEvent registerEvent = new TagRegisterEvent();
        getInstance().sendEventOrDefer(registerEvent);

        // The key includes the user id, so the record is kept per bound user; before binding, the
        // suffix is empty.
        String recordKeyInteract = "RECORD_DAY_INTERACT_" + getUserId(this.context);
        String recordInteract = SharedPref.getString(this.context, recordKeyInteract, "");
        if (TextUtils.isEmpty(recordInteract)) {
            getInstance().sendEventWhenReady(AppInteractLaunchEvent.create(this.context));
        }

        AppRunEvent runEvent = AppRunEvent.create(this.context);
        sendEventWhenReady(runEvent);

        AppsFlyerHelper.init((Application) this.context, gameId);

        CollectInstallPkg.collect(context);
        CollectInstallPkg.upload(context);
    }

    /**
     * Compares the stored app version code and OS version with the current ones. The first run
     * only stores them. Later, a change in either sends TagUpdateVersion, so an app update and an
     * OS update seen on the same launch send two events.
     */
    private void checkVersionUpdate() {
        String savedAppVersion = SharedPref.getString(context, "APPLASTVERSION", "");
        String savedDeviceVersion = SharedPref.getString(context, "DEVICELASTVERSION", "");
        String currentAppVersion = "" + AppUtil.getVersionCode(context);
        // SDK level and release are joined with no separator, e.g. 33 and "13" give "3313".
        String currentDeviceVersion = "" + Build.VERSION.SDK_INT + Build.VERSION.RELEASE;

        if (TextUtils.isEmpty(savedAppVersion)) {
            SharedPref.putString(context, "APPLASTVERSION", currentAppVersion);
        } else if (!currentAppVersion.equals(savedAppVersion)) {
            SharedPref.putString(context, "APPLASTVERSION", currentAppVersion);
            getInstance().sendEventOrDefer(new TagUpdateVersion());
        }
        if (TextUtils.isEmpty(savedDeviceVersion)) {
            SharedPref.putString(context, "DEVICELASTVERSION", currentDeviceVersion);
        } else if (!currentDeviceVersion.equals(savedDeviceVersion)) {
            SharedPref.putString(context, "DEVICELASTVERSION", currentDeviceVersion);
            getInstance().sendEventOrDefer(new TagUpdateVersion());
        }
    }

    /**
     * Same as init, with appId and appKey read through IGGLibUtils instead of passed in.
     */
    public void initWithLibUtils(Context context, String url, String language, String channel, String dataCenterId) {
        appId = IGGLibUtils.getAppId(context);
        appKey = IGGLibUtils.getAppKey(context);
        init(context, url, language, channel, appId, appKey, dataCenterId);
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * 绑定用户账号，必须在用户登录后调用
     *
     * @param userIdentifier 用户账号，具有唯一性
     */
    public void bindUserIdentifier(String userIdentifier) {
        // Returns early only when DEBUG is set and init has not run.
        if (context == null && Constant.DEBUG) {
            Log.e("IGGAgent", "Must Transfer IGGAgent.init(Context mContext, String url, String language, String channel) before this");
            return;
        }
        this.userId = userIdentifier;
        // Persisted before the delayed task, so the per-user interaction key and the events built
        // after the delay read the new id through getUserId.
        saveConfig(context);
        // After 3 seconds, passes the id to AppsFlyer and resends the startup events; the
        // interaction event goes again only when that user has no record yet.
        Task.delay(3000L).continueWith(task -> {
            AppsFlyerHelper.setUserId(context, userIdentifier);
            sendEventOrDefer(new TagInstall());
            sendEventOrDefer(new TagRegisterEvent());

            String userInteractDay = SharedPref.getString(context, "RECORD_DAY_INTERACT_" + getUserId(context), "");
            if (TextUtils.isEmpty(userInteractDay))
                getInstance().sendEventWhenReady(AppInteractLaunchEvent.create(context));

            sendEventOrDefer(AppRunEvent.create(context));
            return null;
        });
        if (Constant.DEBUG) {
            Log.e("IGGAgent", "Bind userIdentifier success ");
        }
    }

    /**
     * Writes each configured value to SharedPref, skipping unset ones, so a later call with fewer
     * values keeps what an earlier call stored. An empty url is only logged. Language comes last
     * because onLanguageChanged needs the previous stored value, which is read just before it is
     * overwritten.
     */
    private void saveConfig(Context context) {
        if (appId != 0) {
            SharedPref.putInt(context, "app_id_new", appId);
        }
        if (!TextUtils.isEmpty(appKey)) {
            SharedPref.putString(context, "app_key", appKey);
        }
        if (!TextUtils.isEmpty(url)) {
            MLog.debug("IGGAgent", "setUrl, cache = " + url);
            SharedPref.putString(context, "url", url);
        } else {
            Log.e("IGGAgent", "URL = null , you must init it");
        }
        if (!TextUtils.isEmpty(userId)) {
            SharedPref.putString(context, "userId", userId);
        }
        if (!TextUtils.isEmpty(channel)) {
            SharedPref.putString(context, "channel", channel);
        }
        if (!TextUtils.isEmpty(gameId)) {
            SharedPref.putString(context, "gameIggId", gameId);
        }
        if (!TextUtils.isEmpty(language)) {
            String oldLanguage = SharedPref.getString(context, "language");
            SharedPref.putString(context, "language", language);
            onLanguageChanged(context, oldLanguage);
        }
    }

    /**
     * Acts only when a previous language existed and differs, so the first init never counts as a
     * change. Clears the current user's interaction and day-time records and sends the interaction
     * event again. If a foreground start time has been recorded, it reports the time used so far
     * and restarts the timer; e.g. a start at 10,000 ms and a switch at 70,000 ms send a duration
     * of 60,000 and reset the start to 70,000.
     */
    private void onLanguageChanged(Context context, String oldLanguage) {
        if (!TextUtils.isEmpty(oldLanguage) && !language.equals(oldLanguage)) {
            SharedPref.remove(context, "RECORD_DAY_INTERACT_" + getUserId(context));
            SharedPref.remove(context, "RECORD_DAY_TIME_1_" + getUserId(context));
            getInstance().sendEventWhenReady(AppInteractLaunchEvent.create(context));
            if (RegisterActivityLifecycle.foregroundStartTime != 0) {
                long currentTime = System.currentTimeMillis();
                long time = currentTime - RegisterActivityLifecycle.foregroundStartTime;
                Log.e("RegisterAdContainer", "切换语言 使用时长：" + time);
                RegisterActivityLifecycle.foregroundStartTime = System.currentTimeMillis();
                TagUsingTime usingTime = new TagUsingTime();
                usingTime.duration = time;
                getInstance().sendEventOrDefer(usingTime);
            }
        }
    }

    /**
     * 上传游戏事件，不添加属性
     *
     * @see IGGAgent#trackEventWithData(String, JsonObject)
     */
    public void trackEvent(String event_id) {
        // Queues the event in EventControler at eventLevel and sends an AppRunEvent on every call.
        if (Constant.DEBUG) {
            Log.d("IGGAgent", "event_id = " + event_id);
        }
        EventControler.getInstance().addEvent(context, event_id, eventLevel);
        AppRunEvent runEvent = AppRunEvent.create(context);
        sendEventOrDefer(runEvent);
    }

    /**
     * 使用json上传游戏事件
     *
     * @param event_id 事件名
     * @param data     属性的key-value的json格式
     */
    public void trackEventWithData(String event_id, JsonObject data) {
        if (Constant.DEBUG) {
            Log.d("IGGAgent", "event_id = " + event_id);
        }
        // Same flow as trackEvent, with the JSON attributes handed to EventControler along with
        // the id.
        EventControler.getInstance().addEventWithData(context, event_id, data, eventLevel);
        AppRunEvent runEvent = AppRunEvent.create(context);
        sendEventOrDefer(runEvent);
    }

    /**
     * 将缓存的所有事件立刻发送到服务器
     */
    public void flushEvents() {
        EventControler.getInstance().flush(context);
    }

    /**
     * AdvertisingId未准备好时等待3秒后发送事件
     */
    public void sendEventOrDefer(BaseEvent event) {
        // With no advertising id stored, waits 3 seconds once and then sends whether or not an id
        // has arrived; there is no retry. The null check sits in dispatchEvent, so a null event is
        // dropped either way.
        String adId = SharedPref.getString(context, "AdvertisingId");
        if (TextUtils.isEmpty(adId)) {
            Task.delay(3000L).continueWith(task -> {
                dispatchEvent(event);
                return null;
            });
        } else {
            dispatchEvent(event);
        }
    }

    /**
     * AdvertisingId未准备好时等待3秒后发送事件
     */
    public void sendEventWhenReady(BaseEvent event) {
        // Same 3 second rule as sendEventOrDefer, but sends directly, with the null check done
        // before any waiting.
        if (event == null) return;
        String adId = SharedPref.getString(context, "AdvertisingId");
        if (TextUtils.isEmpty(adId)) {
            Task.delay(3000L).continueWith(task -> {
                event.send(context);
                return null;
            });
        } else {
            event.send(context);
        }
    }

    private void dispatchEvent(BaseEvent event) {
        if (event == null) return;
        event.send(context);
    }

    /**
     * The static getters read SharedPref values written by saveConfig and fetchAdvertisingId, so
     * they work without the instance and return 0 or an empty string before anything is stored.
     */
    public static int getAppId(Context context) {
        return SharedPref.getInt(context, "app_id_new", 0);
    }

    public static String getAppKey(Context context) {
        return SharedPref.getString(context, "app_key", "");
    }

    public static String getUrl(Context context) {
        return SharedPref.getString(context, "url", "");
    }

    public static String getUserId(Context context) {
        return SharedPref.getString(context, "userId", "");
    }

    public static String getChannel(Context context) {
        return SharedPref.getString(context, "channel", "");
    }

    public static String getLanguage(Context context) {
        return SharedPref.getString(context, "language", "");
    }

    public static String getAdvertisingId(Context context) {
        return SharedPref.getString(context, "AdvertisingId", "");
    }

    /**
     * Reads the first line of /proc/meminfo, strips every non-digit and treats the number as kB;
     * e.g. "MemTotal: 3809864 kB" gives 3809864 × 1024 = 3901300736 bytes. An IOException returns
     * 0; any other failure, such as a parse error, is thrown to the caller.
     */
    private static long readMemTotal(Context context) throws Exception {
        long init_count = 0L;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 2048);
            String firstLine = bufferedReader.readLine();
            int beginIndex = firstLine.indexOf("MemTotal:");
            int endIndex = firstLine.length();
            firstLine = firstLine.substring(beginIndex, endIndex);
            bufferedReader.close();
            String regEx = "\\D+";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(firstLine);
            String result = m.replaceAll("").trim();
            init_count = Integer.parseInt(result);
        } catch (IOException e) {
            e.printStackTrace();
            return 0L;
        }
        return init_count * 1024L;
    }

    public static long getMemorySize(Context context) {
        // Cached under "memory". A value of 0 means not yet read, and a zero or failed read is not
        // stored, so the next call retries it.
        long size = SharedPref.getLong(context, "memory", 0L);
        if (size == 0) {
            try {
                size = readMemTotal(context);
                if (size != 0)
                    SharedPref.putLong(context, "memory", size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static long getStorageSize(Context context) {
        // readStorageSize returns -1 on failure. Only positive results are stored, so a failed
        // read is retried on the next call.
        long size = SharedPref.getLong(context, "storage", 0L);
        if (size <= 0) {
            try {
                size = readStorageSize();
                if (size > 0)
                    SharedPref.putLong(context, "storage", size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Byte size of the external storage volume as block size times block count. It uses the long
     * getters from API 18 and the int getters before that, and returns -1 when storage is not
     * mounted or StatFs fails.
     */
    private static long readStorageSize() throws Exception {
        long blockSize;
        long availableBlocks;
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                    availableBlocks = stat.getBlockCountLong();
                } else {
                    blockSize = stat.getBlockSize();
                    availableBlocks = stat.getBlockCount();
                }
                // The int values from the older getters are widened into the long locals, so the
                // product is computed in long; e.g. 4096 × 1,000,000 = 4,096,000,000 bytes, beyond
                // int range.
                return blockSize * availableBlocks;
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or removed storage gives false.
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }
}
