/*
 * Listens to notifications posted by other apps and, for apps found in two stored lists, removes
 * them from the shade, records them and shows a summary bar of its own. onNotificationPosted
 * checks two switches in SPHelper, subscribes to each feature's cached app-list query and hands
 * the notification to filterCleanNotification or filterProtectionNotification. On a match the
 * notification is cancelled, its large icon is written to a JPEG file on an io thread, and a row
 * is inserted through the matching DAO. The content intent is then kept in pendingIntents under
 * that row id, and the clean bar (id 1000003) or protection bar (id 1000004) is rebuilt and
 * reposted. Commands on RxBus drive the rest: NoteChangedCommand replaces the cached queries,
 * SendNoteCommand re-evaluates both bars, and CancelNoteCommand and SendReadNoteCommand remove one
 * bar by type.
 */
package com.cylerix.android.keepsafe.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.command.CancelNoteCommand;
import com.cylerix.android.keepsafe.command.NoteChangedCommand;
import com.cylerix.android.keepsafe.command.NoteIntentCommand;
import com.cylerix.android.keepsafe.command.RefreshNotesCommand;
import com.cylerix.android.keepsafe.command.SendNoteCommand;
import com.cylerix.android.keepsafe.command.SendReadNoteCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionAppDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionNotificationDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.NotificationCleanAppDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper;
import com.cylerix.android.keepsafe.data.model.InformationProtectionApp;
import com.cylerix.android.keepsafe.data.model.InformationProtectionNotification;
import com.cylerix.android.keepsafe.data.model.NotificationCleanApp;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.informationprotection.InformationProtectionNotificationListActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationListActivity;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.syvitia.common.DisplayUtil;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.ConvertUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.Trace;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import rx.Observable;

@SuppressLint("NewApi")
public class NotificationMonitorService extends NotificationListenerService {
    /**
     * Directory for saved large icons. It is computed when the class loads, so BaseApp must
     * already hold its context by then, and every icon file is written beneath it.
     */
    private static final String notificationIconDir = BaseApp.getInstance().getContext().getFilesDir() + File.separator + "notification_icon";
    private NotificationManager notificationManager;
    private NotificationCleanAppDaoHelper cleanAppDao;
    private InformationProtectionAppDaoHelper protectionAppDao;
    private NotificationDaoHelper notificationDao;
    private InformationProtectionNotificationDaoHelper protectionNotificationDao;

    /**
     * Loads the app icons shown in both bars and is set in onCreate.
     */
    private PackageManager packageManager;

    /**
     * Cached query for the clean list. It is built on the first posted notification while the
     * switch is on and is replaced on each NoteChangedCommand, and each posted notification
     * subscribes to it again.
     */
    private Observable<List<NotificationCleanApp>> cleanAppsObservable;
    private Observable<List<InformationProtectionApp>> protectionAppsObservable;

    /**
     * Filled lazily from the application context and read only by isSystemApp.
     */
    private PackageManager cachedPackageManager;
    private final CompositeDisposable commandDisposables = new CompositeDisposable();
    /**
     * Content intents of removed notifications, keyed by their stored row id. Io-thread inserts
     * write to it under its own lock, and it is handed out through NoteIntentCommand every time a
     * bar is shown.
     */
    private ArrayMap<Long, PendingIntent> pendingIntents = new ArrayMap<>();
    /**
     * The four icon slots of the bar layout; the array length caps how many app icons a bar shows
     * and decides when the more marker appears.
     */
    private int[] cleanImageIds = new int[]{R.id.note_img1, R.id.note_img2, R.id.note_img3, R.id.note_img4};
    /**
     * The same four slots, used by the protection bar.
     */
    private int[] protectionImageIds = new int[]{R.id.note_img1, R.id.note_img2, R.id.note_img3, R.id.note_img4};

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources read by this service, such as the bar labels from
        // getString, resolve through the context LocalManageUtil returns.
        super.attachBaseContext(LocalManageUtil.wrapContext(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification manager and package manager are set before the command subscriptions,
        // because a command can be handled as soon as it is subscribed and the cancel handlers use
        // notificationManager.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        packageManager = getPackageManager();
        initDaos();
        subscribeCommands();
        System.out.println("mmmmmmmmmmmm");
    }

    @Override
    public void onDestroy() {
        // Drops the command subscriptions so no command handler runs against this service after it
        // is destroyed.
        commandDisposables.clear();
        super.onDestroy();
    }

    /**
     * Creates each DAO only while it is still null. It can therefore be called from every entry
     * point, commands and posted notifications alike, without replacing helpers that already
     * exist.
     */
    private void initDaos() {
        if (cleanAppDao == null) {
            cleanAppDao = new NotificationCleanAppDaoHelper(this);
        }
        if (notificationDao == null) {
            notificationDao = new NotificationDaoHelper();
        }

        if (protectionAppDao == null) {
            protectionAppDao = new InformationProtectionAppDaoHelper(this);
        }
        if (protectionNotificationDao == null) {
            protectionNotificationDao = new InformationProtectionNotificationDaoHelper();
        }
    }

    private void subscribeCommands() {

        // The two NoteChangedCommand subscriptions have no observeOn, so they run on the thread
        // that posts the command. The other three move their work to the io scheduler, where the
        // DAO queries and bar posting happen.
        commandDisposables.add(RxBus.getInstance()
                .toObservable(NoteChangedCommand.class)
                .subscribe(noteCommand -> refreshCleanApps(noteCommand), throwable -> {
                    logRefreshCleanAppsError(throwable);
                }));

        commandDisposables.add(RxBus.getInstance()
                .toObservable(NoteChangedCommand.class)
                .subscribe(noteCommand -> refreshProtectionApps(noteCommand), throwable -> {
                    logRefreshProtectionAppsError(throwable);
                }));

        commandDisposables.add(RxBus.getInstance()
                .toObservable(SendNoteCommand.class)
                .observeOn(Schedulers.io())
                .subscribe(command -> handleSendNote(command), throwable -> {
                    logSendNoteError(throwable);
                }));

        commandDisposables.add(RxBus.getInstance()
                .toObservable(CancelNoteCommand.class)
                .observeOn(Schedulers.io())
                .subscribe(command -> handleCancelNote(command), throwable -> {
                    logCancelNoteError(throwable);
                }));

        commandDisposables.add(RxBus.getInstance()
                .toObservable(SendReadNoteCommand.class)
                .observeOn(Schedulers.io())
                .subscribe(command -> handleSendReadNote(command), throwable -> {
                    logSendReadNoteError(throwable);
                }));
    }

    /**
     * Only swaps in a fresh query; the list itself is read when the next posted notification
     * subscribes to it.
     */
    private void refreshCleanApps(NoteChangedCommand command) throws Exception {
        initDaos();
        cleanAppsObservable = cleanAppDao.observableQueryNotifiedApp();
    }

    private static void logRefreshCleanAppsError(Throwable throwable) throws Exception {
        L.log("NoteChangedCommand e: " + throwable.getMessage());
    }

    private void refreshProtectionApps(NoteChangedCommand command) throws Exception {
        initDaos();
        protectionAppsObservable = protectionAppDao.observableQueryNotifiedApp();
    }

    private static void logRefreshProtectionAppsError(Throwable throwable) throws Exception {
        L.log("NoteChangedCommand e: " + throwable.getMessage());
    }

    private void handleSendNote(SendNoteCommand command) throws Exception {
        refreshNotifications(command);
    }

    private static void logSendNoteError(Throwable throwable) throws Exception {
        L.log("SendNoteCommand e: " + throwable.getMessage());
    }

    /**
     * Type 0 removes the clean bar and type 1 the protection bar; any other type does nothing.
     */
    private void handleCancelNote(CancelNoteCommand command) throws Exception {
        if (command.type == 0) {
            cancelCleanNotification();
        } else if (command.type == 1) {
            cancelProtectionNotification();
        }
    }

    private static void logCancelNoteError(Throwable throwable) throws Exception {
        L.log("CancelNoteCommand e: " + throwable.getMessage());
    }

    /**
     * Uses the same type mapping as handleCancelNote.
     */
    private void handleSendReadNote(SendReadNoteCommand command) throws Exception {
        if (command.type == 0) {
            cancelCleanNotification();
        } else if (command.type == 1) {
            cancelProtectionNotification();
        }
    }

    private static void logSendReadNoteError(Throwable throwable) throws Exception {
        L.log("SendReadNoteCommand e: " + throwable.getMessage());
    }

    private void cancelCleanNotification() {
        // The same id that showCleanNotification posts under and that its delete intent carries.
        notificationManager.cancel(1000003);
    }

    private void cancelProtectionNotification() {
        notificationManager.cancel(1000004);
    }

    /**
     * A forced command shows the clean bar even when nothing is new. For example, isForceShow true
     * with an empty store reaches showCleanNotification(true), which adds a row through
     * insertFakeInfo so the bar shows a count of 1. The protection bar has no force option and is
     * cancelled when there is nothing new.
     */
    private void refreshNotifications(SendNoteCommand command) {
        initDaos();
        if (notificationDao.hasNewMsg() || command.isForceShow()) {
            showCleanNotification(command.isForceShow());
        } else {
            cancelCleanNotification();
        }

        if (protectionNotificationDao.hasNewMsg()) {
            showProtectionNotification();
        } else {
            cancelProtectionNotification();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null) return;
        // Notifications from this app's own package are skipped, so the bars this service posts
        // are never filtered.
        if (BaseApp.getInstance().getContext().getPackageName().equals(sbn.getPackageName())) {
            return;
        }
        // Ongoing notifications are left in place untouched.
        if ((sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0) {
            return;
        }
        try {
            // Each feature has its own switch, off by default. Both features can act on the same
            // notification, each against its own app list.
            if (SPHelper.getInstance().getBoolean("notification_clean_switch_on", false)) {
                initDaos();
                if (cleanAppsObservable == null) {
                    cleanAppsObservable = cleanAppDao.observableQueryNotifiedApp();
                }
                if (cleanAppsObservable != null) {
                    // Creates a new subscription for each posted notification; the query result
                    // decides whether this notification is removed and recorded.
                    cleanAppsObservable.subscribe(appList -> {
                        handleCleanNotification(sbn, appList);
                    }, throwable -> {
                        logCleanFilterError(throwable);
                    });
                }
            }

            if (SPHelper.getInstance().getBoolean("information_protection_switch_on", false)) {
                initDaos();
                if (protectionAppsObservable == null) {
                    protectionAppsObservable = protectionAppDao.observableQueryNotifiedApp();
                }
                if (protectionAppsObservable != null) {
                    protectionAppsObservable.subscribe(appList -> {
                        handleProtectionNotification(sbn, appList);
                    }, throwable -> {
                        logProtectionFilterError(throwable);
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCleanNotification(StatusBarNotification sbn, List appList) {
        filterCleanNotification(sbn, appList);
    }

    private static void logCleanFilterError(Throwable throwable) {
        Trace.log("onNotificationPosted filterLockMsg 2 >>> " + throwable.getMessage());
    }

    private void handleProtectionNotification(StatusBarNotification sbn, List appList) {
        filterProtectionNotification(sbn, appList);
    }

    private static void logProtectionFilterError(Throwable throwable) {
        Trace.log("onNotificationPosted filterLockMsg 2 >>> " + throwable.getMessage());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    /**
     * Returns false for an empty name or for a package the package manager cannot find, and true
     * only when the package's ApplicationInfo has FLAG_SYSTEM.
     */
    private boolean isSystemApp(String pkgName) {
        boolean isSystemApp = false;
        if (TextUtils.isEmpty(pkgName)) {
            return isSystemApp;
        }
        if (cachedPackageManager == null) {
            cachedPackageManager = BaseApp.getInstance().getContext().getPackageManager();
        }
        try {
            isSystemApp = (cachedPackageManager.getApplicationInfo(pkgName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSystemApp;
    }

    /**
     * Walks the clean list and acts on the first entry whose package equals either the posting
     * package or the notification group. That entry decides everything and the method returns
     * after it, so later entries are never checked.
     */
    private void filterCleanNotification(StatusBarNotification sbn, List<NotificationCleanApp> appList) {
        // 通知中心不过滤系统app消息
        if (isSystemApp(sbn.getPackageName())) return;

        for (NotificationCleanApp notifyApp : appList) {
            // An app the user has not chosen (notified off) keeps its notifications.
            if (!notifyApp.isNotified()) continue;
            String group = null;
            boolean startWith = false;
            // 判断是否是消息来源应用
            if (Build.VERSION.SDK_INT >= 20) {
                group = sbn.getNotification().getGroup();
            }
            if (notifyApp.getPackageName().equals(sbn.getPackageName())) {
                // A package match makes the posting package the stored source; a group match
                // stores the group key.
                startWith = notifyApp.isNotified();
            } else if (notifyApp.getPackageName().equals(group)) {
                startWith = false;
            } else {
                continue;
            }
            String source = startWith ? sbn.getPackageName() : group;
            // The exceptions are checked before the notification is removed: a "special" source
            // with another sort key than empty or "1", or a message app without a sort key,
            // stays in the shade and nothing is saved.
            if (source.contains("special") && Build.VERSION.SDK_INT >= 20) {
                String sortKey = sbn.getNotification().getSortKey();
                if (!TextUtils.isEmpty(sortKey) && !sortKey.equals("1")) {
                    return;
                }
            }
            // 信息例外
            if (source.contains("mms") || source.contains("messaging")) {
                // Below API 20 the sort key is not read, so a message app's notification is
                // removed like any other.
                if (Build.VERSION.SDK_INT >= 20) {
                    String sortKey = sbn.getNotification().getSortKey();
                    if (sortKey == null) return;
                }
            }
            // 判断是否删除 通知
            if (Build.VERSION.SDK_INT > 20) {
                cancelNotification(sbn.getKey());
            } else {
                cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            }
            Bundle extras = sbn.getNotification().extras;
            CharSequence titleText = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence contentText = extras.getCharSequence(Notification.EXTRA_TEXT);
            String title = titleText != null ? titleText.toString() : null;
            String content = contentText != null ? contentText.toString() : null;
            // The notification is already cancelled at this point, so one with neither title nor
            // text leaves the shade without a saved row or a bar refresh.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                return;
            }
            // 应用打开意图
            PendingIntent contentIntent = sbn.getNotification().contentIntent;
            //通知icon
            Bitmap largeImg = sbn.getNotification().largeIcon;

            // The stored time is the time the notification was posted, not the time it was handled
            // here.
            long noteTime = sbn.getPostTime();
            String finalSource = source;
            // The icon file is written on the io scheduler, and the insert and bar refresh follow
            // on that same thread once a path, possibly empty, comes back. Any exception from
            // saving or inserting ends in ignoreCleanError, which does nothing.
            io.reactivex.Observable.just(1)
                    .map(iconType -> {
                        return saveCleanIcon(largeImg, iconType);
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(iconPath -> {
                        insertCleanNotification(finalSource, notifyApp, title, content, noteTime, contentIntent, iconPath);
                    }, throwable -> {
                        ignoreCleanError(throwable);
                    });
            return;
        }
    }

    private String saveCleanIcon(Bitmap largeImg, Integer iconType) throws Exception {
        return saveBitmapToFile(largeImg);
    }

    private void insertCleanNotification(String finalSource, NotificationCleanApp notifyApp, String title, String content, long noteTime, PendingIntent contentIntent, String iconPath) throws Exception {
        // The row holds the source key, the app name from the list entry, the title, the text, the
        // post time and the icon path.
        boolean result = notificationDao.insertLocalApp(new NotificationInfo(finalSource, notifyApp.getAppName(), title, content, noteTime, iconPath));

        if (result) {
            // queryNewInfo(false) reads back the newest row so the content intent can be keyed by
            // the id the insert assigned. The lock guards the map against other io-thread inserts.
            NotificationInfo notificationInfo = notificationDao.queryNewInfo(false);
            if (notificationInfo != null) {
                synchronized (pendingIntents) {
                    pendingIntents.put(notificationInfo.getId(), contentIntent);
                }
            }
            // Listeners are told to reload, and the new-notes flag is set, only when the insert
            // succeeded; the bar below is rebuilt either way.
            RxBus.getInstance().post(new RefreshNotesCommand());
            SPHelper.getInstance().putBoolean("flag_have_new_notes", true);
        }
        showCleanNotificationDefault();
    }

    /**
     * Follows the same flow as filterCleanNotification but has no system-app check and no
     * isNotified check. Every entry in the protection list is a candidate, and the first package
     * or group match decides and ends the method.
     */
    private void filterProtectionNotification(StatusBarNotification sbn, List<InformationProtectionApp> appList) {
        for (InformationProtectionApp notifyApp : appList) {
            String group = null;
            int startWith = 0;
            // 判断是否是消息来源应用
            if (Build.VERSION.SDK_INT >= 20) {
                group = sbn.getNotification().getGroup();
            }
            if (notifyApp.getPackageName().equals(sbn.getPackageName())) {
                startWith = 1;
            } else if (notifyApp.getPackageName().equals(group)) {
                startWith = 0;
            } else {
                continue;
            }
            // A package match (startWith 1) stores the posting package; a group match stores the
            // group key.
            String source = startWith != 0 ? sbn.getPackageName() : group;
            // The exceptions are checked before the notification is removed: a "special" source
            // with another sort key than empty or "1", or a message app without a sort key,
            // stays in the shade and nothing is saved.
            if (source.contains("special") && Build.VERSION.SDK_INT >= 20) {
                String sortKey = sbn.getNotification().getSortKey();
                if (!TextUtils.isEmpty(sortKey) && !sortKey.equals("1")) {
                    return;
                }
            }
            // 信息例外
            if (source.contains("mms") || source.contains("messaging")) {
                if (Build.VERSION.SDK_INT >= 20) {
                    String sortKey = sbn.getNotification().getSortKey();
                    if (sortKey == null) return;
                }
            }
            // 判断是否删除 通知
            if (Build.VERSION.SDK_INT > 20) {
                cancelNotification(sbn.getKey());
            } else {
                cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            }
            Bundle extras = sbn.getNotification().extras;
            CharSequence titleText = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence contentText = extras.getCharSequence(Notification.EXTRA_TEXT);
            String title = titleText != null ? titleText.toString() : null;
            String content = contentText != null ? contentText.toString() : null;
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                return;
            }
            // 处理应用打开意图
            PendingIntent contentIntent = sbn.getNotification().contentIntent;
            //通知icon
            Bitmap largeImg = sbn.getNotification().largeIcon;

            long noteTime = sbn.getPostTime();
            String finalSource = source;
            io.reactivex.Observable.just(1)
                    .map(iconType -> {
                        return saveProtectionIcon(largeImg, iconType);
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(iconPath -> {
                        insertProtectionNotification(finalSource, notifyApp, title, content, noteTime, contentIntent, iconPath);
                    }, throwable -> {
                        ignoreProtectionError(throwable);
                    });
            return;
        }
    }

    private String saveProtectionIcon(Bitmap largeImg, Integer iconType) throws Exception {
        return saveBitmapToFile(largeImg);
    }

    private void insertProtectionNotification(String finalSource, InformationProtectionApp notifyApp, String title, String content, long noteTime, PendingIntent contentIntent, String iconPath) throws Exception {
        // Writes to the protection store instead and otherwise matches insertCleanNotification,
        // ending in a rebuild of the protection bar.
        boolean result = protectionNotificationDao.insertLocalApp(new InformationProtectionNotification(finalSource, notifyApp.getAppName(), title, content, noteTime, iconPath));

        if (result) {
            InformationProtectionNotification notification = protectionNotificationDao.queryNewInfo(false);
            if (notification != null) {
                synchronized (pendingIntents) {
                    pendingIntents.put(notification.getId(), contentIntent);
                }
            }
            RxBus.getInstance().post(new RefreshNotesCommand());
            SPHelper.getInstance().putBoolean("flag_have_new_notes", true);
        }
        showProtectionNotification();
    }

    private static void ignoreProtectionError(Throwable throwable) throws Exception {
    }

    private static void ignoreCleanError(Throwable throwable) throws Exception {
    }

    /**
     * Returns the written file's path, or an empty string when there is no usable bitmap, when the
     * directory cannot be created or when writing fails. Callers store that string as the icon
     * path either way.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        File fileDir = new File(notificationIconDir);
        if (!fileDir.exists()) {
            boolean success = fileDir.mkdirs();
            if (!success) {
                return "";
            }
        }
        FileOutputStream fos = null;
        String ret = "";
        try {
            // Files are named by the current time in milliseconds with a .jpg suffix, and the
            // bitmap is compressed as JPEG at quality 100.
            String path = notificationIconDir + File.separator + System.currentTimeMillis() + ".jpg";
            File file = new File(path);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            ret = path;
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Looks the icon up through the app's own resources first and falls back to
     * ApplicationInfo.loadIcon. Returns null when the package is unknown or the lookup throws
     * before a drawable is found.
     */
    public static Drawable loadAppIcon(PackageManager pm, String pkgName) {
        Drawable drawable = null;
        try {
            PackageInfo pinfo = pm.getPackageInfo(pkgName, 0);

            if (pinfo == null) return null;
            if (pinfo.applicationInfo == null) return null;
            ApplicationInfo applicationInfo = pinfo.applicationInfo;

            Resources resources = pm.getResourcesForApplication(pkgName);
            if (resources != null) {
                drawable = resources.getDrawable(applicationInfo.icon);
            }
            if (drawable == null) {
                drawable = applicationInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }


    /**
     * Draws the bitmap through a clamped BitmapShader into a rounded rectangle of the same size.
     * Only pixels inside the 2 dp corners are painted, and the corner areas of the output are left
     * unpainted.
     */
    private Bitmap roundCorners(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // 颜色
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // 抗锯齿
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // 修圆角
        float cornerRadius = DisplayUtil.dp2px(2.0F);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return output;
    }

    private void showCleanNotificationDefault() {
        showCleanNotification(false);
    }

    /**
     * isSendNote is true only for a forced SendNoteCommand; a normal insert passes false.
     */
    private void showCleanNotification(boolean isSendNote) {
        // The show event is reported only while Constants.isFirstNotificationShow is true, and
        // this method clears that flag right after.
        if (Constants.isFirstNotificationShow) {
            UpEventUtil.reportEventWithContext("Notification_Notification_Show", BaseApp.getInstance().getContext());
        }
        Constants.isFirstNotificationShow = false;
        SPHelper.getInstance().putBoolean("notification_clean_direct_open_list", true);

        long count = 0;
        // A forced show first removes any row left by insertFakeInfo, then adds one again only if
        // the store is empty. For example, 3 real rows show 3, while no rows show 1 when
        // insertFakeInfo succeeds.
        if (isSendNote) {
            notificationDao.deleteFakeIfExsit();
        }
        count = notificationDao.queryCount();
        if (count == 0 && notificationDao.insertFakeInfo(this)) {
            count++;
        }

        Intent intent = new Intent(this, NotificationListActivity.class);
        intent.putExtra(NotificationListActivity.EXTRA_FROM_NOTIFICATION, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras instead
        // of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;

        // From API 26 a notification needs a channel. The channel is created on every call, with
        // sound turned off, under the id the builder uses below.
        if (Build.VERSION.SDK_INT >= 26) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("channel_id_notification_clean", "notification_clean", importance);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(), com.ikeepapps.android.novasecurity.R.layout.notification_layout2);
        remoteViews.setTextViewText(R.id.note_spam_label, getString(com.android.skyunion.bonus.R.string.Notificationbar_Spamnotification));
        remoteViews.setTextViewText(R.id.note_spam_count, String.valueOf(count));
        remoteViews.setTextViewText(R.id.note_spam_btn, getString(com.android.skyunion.bonus.R.string.Notificationbar_Cleanup));
        // All four slots start hidden and are shown one by one only as icons load.
        for (int id : cleanImageIds) {
            remoteViews.setViewVisibility(id, View.INVISIBLE);
        }
        List<String> pkgNames = notificationDao.distinctNewsPkg();
        // The more marker appears when there are more distinct packages than slots, for example 6
        // packages with 4 slots.
        remoteViews.setViewVisibility(R.id.iv_more, pkgNames.size() > cleanImageIds.length ? View.VISIBLE : View.INVISIBLE);
        int iconCount = 0;
        // Slots are filled in order, but only for packages whose icon loads, and the loop breaks
        // as soon as the fourth slot is used, which keeps the index within the array. For example,
        // with 6 packages where the second has no icon, the slots hold the 1st, 3rd, 4th and 5th.
        for (String pkg : pkgNames) {
            int icon = cleanImageIds[iconCount];
            Drawable appIconDraw = loadAppIcon(packageManager, pkg);
            if (appIconDraw != null) {
                remoteViews.setViewVisibility(icon, View.VISIBLE);
                remoteViews.setImageViewBitmap(icon, roundCorners(ConvertUtils.drawableToBitmap(appIconDraw)));
                iconCount++;
            }
            if (iconCount >= cleanImageIds.length) {
                break;
            }
        }
        remoteViews.setOnClickPendingIntent(R.id.note_spam_btn, pendingIntent);

        // The bar is ongoing and not auto-cancelled, so it stays until it is cancelled by id; its
        // delete intent carries id 1000003.
        notification = new NotificationCompat.Builder(this, "channel_id_notification_clean")
                .setSmallIcon(com.ikeepapps.android.novasecurity.R.drawable.ic_notification_clean_bar_logo)
                .setAutoCancel(false)
                .setSound((Uri) null)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(RemoteViewManager.INSTANCE.createNotiIdPendingIntent(1000003))
                .setOngoing(true)
                .build();

        // 显示
        notificationManager.notify(1000003, notification);
        // The current intent map is posted as a sticky event, so a subscriber that registers later
        // still receives the latest one.
        NoteIntentCommand intentCommand = new NoteIntentCommand(pendingIntents);
        RxBus.getInstance().postSticky(intentCommand);
    }

    /**
     * Unlike the clean bar, this bar reports its event on every show and adds no row when empty.
     * It puts the count into a format string, sets its own spam icon and has no delete intent.
     */
    private void showProtectionNotification() {
        UpEventUtil.reportEventWithContext("InformationProtection_Spamnotification_Show", BaseApp.getInstance().getContext());
        SPHelper.getInstance().putBoolean("information_protection_direct_open_list", true);

        long count = protectionNotificationDao.queryCount();

        Intent intent = new Intent(this, InformationProtectionNotificationListActivity.class);
        intent.putExtra(InformationProtectionNotificationListActivity.extraFromNotification, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= 26) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("channel_id_notification_info_protection", "notification_info_protection", importance);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(), com.ikeepapps.android.novasecurity.R.layout.notification_layout2);
        remoteViews.setTextViewText(R.id.note_spam_label, getString(com.android.skyunion.bonus.R.string.InformationProtection_MessengeHideNumber, count + ""));
        remoteViews.setTextViewText(R.id.note_spam_btn, getString(com.android.skyunion.bonus.R.string.Notificationbar_Cleanup));
        remoteViews.setImageViewResource(R.id.note_spam_icon, com.ikeepapps.android.novasecurity.R.drawable.notification_ic_notice);
        remoteViews.setOnClickPendingIntent(R.id.note_spam_btn, pendingIntent);
        for (int id : protectionImageIds) {
            remoteViews.setViewVisibility(id, View.INVISIBLE);
        }
        List<String> pkgNames = protectionNotificationDao.distinctNewsPkg();
        remoteViews.setViewVisibility(R.id.iv_more, pkgNames.size() > protectionImageIds.length ? View.VISIBLE : View.INVISIBLE);
        int iconCount = 0;
        for (String pkg : pkgNames) {
            int icon = protectionImageIds[iconCount];
            Drawable appIconDraw = loadAppIcon(packageManager, pkg);
            if (appIconDraw != null) {
                remoteViews.setViewVisibility(icon, View.VISIBLE);
                remoteViews.setImageViewBitmap(icon, roundCorners(ConvertUtils.drawableToBitmap(appIconDraw)));
                iconCount++;
            }
            if (iconCount >= protectionImageIds.length) {
                break;
            }
        }
        notification = new NotificationCompat.Builder(this, "channel_id_notification_info_protection")
                .setSmallIcon(com.ikeepapps.android.novasecurity.R.drawable.ic_information_protection_bar_logo)
                .setAutoCancel(false)
                .setSound((Uri) null)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        // 显示
        notificationManager.notify(1000004, notification);
        NoteIntentCommand intentCommand = new NoteIntentCommand(pendingIntents);
        RxBus.getInstance().postSticky(intentCommand);
    }

    /**
     * These overrides only call the base class.
     */
    @Override
    public void onInterruptionFilterChanged(int interruptionFilter) {
        super.onInterruptionFilterChanged(interruptionFilter);
    }

    @Override
    public void onListenerHintsChanged(int hints) {
        super.onListenerHintsChanged(hints);
    }

    @Override
    public void onListenerConnected() {
        System.out.println("mmmmmmmmmmmm:onListenerConnected");
        super.onListenerConnected();
    }

    @TargetApi(24)
    @Override
    public void onListenerDisconnected() {
        System.out.println("mmmmmmmmmmmm:onListenerDisconnected");
        // ask the system to bind the listener again
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(new ComponentName(this, NotificationMonitorService.class));
        }
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap rankingMap) {
        super.onNotificationRankingUpdate(rankingMap);
    }

    @Override
    public void onNotificationChannelModified(String pkg, UserHandle user, NotificationChannel channel, int modificationType) {
        super.onNotificationChannelModified(pkg, user, channel, modificationType);
    }

    @Override
    public void onNotificationChannelGroupModified(String pkg, UserHandle user, NotificationChannelGroup group, int modificationType) {
        super.onNotificationChannelGroupModified(pkg, user, group, modificationType);
    }
}
