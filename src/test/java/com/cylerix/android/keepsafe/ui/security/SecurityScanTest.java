package com.cylerix.android.keepsafe.ui.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.skyunion.bonus.core.BonusCenter;
import com.android.skyunion.bonus.data.BonusViewModel;
import com.android.skyunion.bonus.ui.video.TaskDoneDialog;
import com.cylerix.android.keepsafe.Screens;
import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.data.Security;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.data.model.RiskFileEntity;
import com.cylerix.android.keepsafe.adapter.RiskFileAdapter;
import com.cylerix.android.keepsafe.adapter.SecurityAdapter;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.ui.dialog.AppInstallScanDialog;
import com.cylerix.android.keepsafe.ui.dialog.SafeCheckDialog;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Quick check, full scan with the risky-file list, and the install scan, on APKs and files the test writes. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScanTest {
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private Application app;

    /** The bonus server, for the scan task's reward dialog on the result page. */
    @BeforeClass
    public static void servers() throws Exception {
        Screens.servers();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app's package list outlives a test: apps of earlier tests are gone, as their uninstall broadcasts tell it.
        for (AppInfo info : AppInstallReceiver.getAllApps()) {
            try {
                app.getPackageManager().getApplicationInfo(info.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + info.getPackageName())));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a user app whose APK holds classes.dex with the given text, as the package manager and its broadcast would. */
    private void install(String pkg, String dex) throws Exception {
        File dir = new File(Files.createTempDirectory("apps").toFile(), pkg + "-1");
        dir.mkdirs();
        File apk = new File(dir, "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(("dex\n035 " + dex).getBytes("ISO-8859-1"));
        }
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(app.getPackageManager()).installPackage(pi);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installBadAndGood() throws Exception {
        SPHelper.getInstance().putBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", true);
        install("com.fun.flashlight", "Lcom/android/smsspy/SmsSendService;");
        install("com.plain.notes", "Lcom/plain/notes/Main;");
    }

    static void waitFor(BooleanSupplier condition) {
        SpeedJobs.waitFor(condition, 60000, 100);
    }

    @Test
    public void quickCheckListsTheInfectedAppOnly() throws Exception {
        installBadAndGood();
        SecurityActivity a = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        Security virus = waitForItem(a, 10001);
        List<String> names = new ArrayList<>();
        for (Object o : virus.getList()) names.add(((AppInfo) o).getPackageName() + ":" + ((AppInfo) o).getVirusName());
        assertEquals("[com.fun.flashlight:Android.Trojan.SmsSend]", names.toString());

        Intent open = repair(a, virus);
        assertEquals(SecurityVirusListActivity.class.getName(), open.getComponent().getClassName());
        Activity viruses = Robolectric.buildActivity(SecurityVirusListActivity.class, open).setup().get();
        RecyclerView rv = viruses.findViewById(R.id.rv);
        assertEquals(1, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size());
    }

    @Test
    public void quickCheckShowsTheAppsFromOutsideTheStoreAndOpensTheirList() throws Exception {
        installBadAndGood();
        SecurityActivity a = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        Intent open = repair(a, waitForItem(a, 10));
        assertEquals(SecurityRiskListActivity.class.getName(), open.getComponent().getClassName());
        Activity apps = Robolectric.buildActivity(SecurityRiskListActivity.class, open).setup().get();
        List<String> names = new ArrayList<>();
        for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((RecyclerView) apps.findViewById(R.id.rv)).getAdapter()).getData()) {
            names.add(((AppInfo) o).getPackageName());
        }
        assertTrue(names.toString(), names.contains("com.fun.flashlight") && names.contains("com.plain.notes"));
    }

    /** Waits until the quick check lists an item of the given type, and returns it. */
    private static Security waitForItem(SecurityActivity a, int type) {
        RecyclerView list = a.findViewById(R.id.recyclerview);
        Security[] item = new Security[1];
        waitFor(() -> {
            for (Object o : ((SecurityAdapter) list.getAdapter()).getData()) {
                if (o instanceof Security && ((Security) o).getType() == type) item[0] = (Security) o;
            }
            return item[0] != null;
        });
        return item[0];
    }

    /** Taps the item's repair button; returns the screen it opens. */
    private static Intent repair(SecurityActivity a, Security item) {
        RecyclerView list = a.findViewById(R.id.recyclerview);
        SecurityAdapter adapter = (SecurityAdapter) list.getAdapter();
        clickChild(list, adapter.getData().indexOf(item) + adapter.getHeaderLayoutCount(), R.id.tv_repair);
        return shadowOf(a).getNextStartedActivity();
    }

    static void clickChild(RecyclerView rv, int position, int id) {
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void fullScanEndsInTheRiskyFileListWhereDeletingRemovesTheFile() throws Exception {
        installBadAndGood();
        File bad = new File(Environment.getExternalStorageDirectory(), "Download/free-game.zip");
        bad.getParentFile().mkdirs();
        Files.write(bad.toPath(), ("pk " + EICAR).getBytes("ISO-8859-1"));
        Files.write(new File(bad.getParentFile(), "notes.txt").toPath(), "shopping list".getBytes());
        File track = new File(Environment.getExternalStorageDirectory(), "Music/track.bin");
        track.getParentFile().mkdirs();
        Files.write(track.toPath(), ("id3 " + EICAR).getBytes("ISO-8859-1"));

        SecurityFullScanActivity scan = Robolectric.buildActivity(SecurityFullScanActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(RiskFileActivity.class.getName(), next[0].getComponent().getClassName());

        RiskFileActivity risk = Robolectric.buildActivity(RiskFileActivity.class, next[0]).setup().get();
        RecyclerView rv = risk.findViewById(R.id.rv_file);
        RiskFileAdapter adapter = (RiskFileAdapter) rv.getAdapter();
        List<String> rows = new ArrayList<>();
        int filePos = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            RiskFileEntity e = adapter.getData().get(i);
            rows.add(e.getRiskFile().getName() + ":" + e.getRiskFile().getRiskName());
            if (e.getItemType() == RiskFileEntity.TYPE_RISK) filePos = i;
        }
        assertTrue(rows.toString(), rows.contains("free-game.zip:EICAR-Test-File"));
        assertTrue(rows.toString(), rows.contains("track.bin:EICAR-Test-File"));
        assertTrue(rows.toString(), rows.contains("flashlight:Android.Trojan.SmsSend"));
        assertEquals(rows.toString(), 3, rows.size());

        File chosen = new File(adapter.getData().get(filePos).getRiskFile().getPath());
        clickChild(rv, filePos, R.id.tv_delete);
        assertFalse(chosen.exists());
        assertEquals(2, adapter.getData().size());
    }

    /** Follows the scan offer a fresh install raises to the install-scan screen; returns its result line. */
    private TextView installScan(String pkg, String dex) throws Exception {
        install(pkg, dex);
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(AppInstallScanDialog.class.getName(), offer.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(AppInstallScanDialog.class, offer).setup().get();
        dialog.findViewById(R.id.tv_clean).performClick();
        Intent scanIntent = shadowOf(dialog).getNextStartedActivity();
        Activity scan = Robolectric.buildActivity(SecurityInstallAppScanActivity.class, scanIntent).setup().get();
        return scan.findViewById(R.id.tv_bom);
    }

    @Test
    public void freshInstallOfAnInfectedAppRaisesTheInstallScan() throws Exception {
        TextView result = installScan("com.fun.torch", "Lcom/android/smsspy/SmsSendService;");
        waitFor(() -> result.getText().toString().contains("Android.Trojan.SmsSend"));
        // With the result and the ad slot shown, the scan's animation leaves the screen.
        waitFor(() -> result.getRootView().findViewById(R.id.scanAppView).getVisibility() == android.view.View.GONE);

        SPHelper.getInstance().putBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", true);
        install("com.fun.lamp", "Lcom/android/smsspy/SmsSendService;");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void whiteListedAppIsReportedCleanOnce() throws Exception {
        TextView result = installScan("com.android.chrome", "Lcom/android/smsspy/SmsSendService;");
        String done = app.getString(com.android.skyunion.bonus.R.string.safety_txt_scancompleted);
        waitFor(() -> result.getText().toString().equals(done));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(done, result.getText().toString());
    }

    @Test
    public void ignoringTheOnlyRiskInOneKeyModeOpensTheResultOnce() throws Exception {
        try {
            Screens.newUser();
            BonusViewModel.INSTANCE.clearTasksData();
            BonusCenter.INSTANCE.ensureTasksLoaded();   // as the home screen does
            waitFor(() -> BonusViewModel.INSTANCE.getTaskByType("exec_security_scan") != null);
            ShadowBuild.setTags("test-keys");   // the one risk: a rooted build
            SecurityActivity a = Screens.build(SecurityActivity.class, null);
            waitForItem(a, 0);
            waitFor(() -> a.findViewById(R.id.fl_btn).getVisibility() == android.view.View.VISIBLE);
            a.findViewById(R.id.btn_one_key_handle).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            SafeCheckDialog check = (SafeCheckDialog) a.getSupportFragmentManager().findFragmentByTag(SafeCheckDialog.class.getName());
            check.getView().findViewById(R.id.tv_ignore).performClick();
            // the result page shows the scan task's reward dialog 1 s later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            int rewards = 0;
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof TaskDoneDialog) rewards++;
            assertEquals(1, rewards);
        } finally {
            Screens.leave();
        }
    }
}
