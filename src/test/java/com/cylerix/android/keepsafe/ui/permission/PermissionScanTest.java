package com.cylerix.android.keepsafe.ui.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.adapter.DangerousPermissionsAdapter;
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.cylerix.android.keepsafe.widget.PermissionControllView;
import com.ikeepapps.android.novasecurity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The sensitive-permission scan and permission management. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a user app that asks for the given permissions, all of them granted. */
    private void install(String pkg, String... permissions) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = pkg;
        pi.requestedPermissions = permissions;
        pi.requestedPermissionsFlags = new int[permissions.length];
        java.util.Arrays.fill(pi.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Test
    public void scanListsAppsWithDangerousPermissionsAndTheirCounts() {
        install("com.spy.camera", Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.INTERNET);
        install("com.maps.walk", Manifest.permission.ACCESS_FINE_LOCATION);
        install("com.calc.simple", Manifest.permission.INTERNET);

        // The scan screen chains its icon animations without end: frames run only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        DangerousPermissionsActivity a = Robolectric.buildActivity(DangerousPermissionsActivity.class).setup().get();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 400 && rows.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView rv = a.findViewById(R.id.recyclerview);
            if (rv == null) continue;
            for (Object o : ((DangerousPermissionsAdapter) rv.getAdapter()).getDataList()) {
                DangerousPermissionsApp d = (DangerousPermissionsApp) o;
                rows.add(d.getPackageName() + "=" + d.getCount());
            }
        }
        ShadowChoreographer.setPaused(false);
        assertEquals("[com.spy.camera=2, com.maps.walk=1]", rows.toString());
    }

    private static List<Integer> modes(PermissionControllActivity a) {
        List<Integer> modes = new ArrayList<>();
        ViewGroup container = a.findViewById(R.id.vgContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof PermissionControllView) modes.add(((PermissionControllView) v).getMode());
        }
        return modes;
    }

    @Test
    public void grantingStorageMovesItsRowBehindTheMissingOne() {
        ActivityController<PermissionControllActivity> c = Robolectric.buildActivity(PermissionControllActivity.class).setup();
        PermissionControllActivity a = c.get();
        int storage = PermissionControllView.Companion.getSTORAGE_MODE();
        int boost = PermissionControllView.Companion.getACCELERATE_MODE();
        // the necessary block (auto start, accessibility, pop-ups) shows while auto start is not allowed
        int necessary = PermissionControllView.Companion.getSELF_START_MODE();
        assertEquals(List.of(necessary, storage, boost), modes(a));

        ViewGroup container = a.findViewById(R.id.vgContainer);
        container.getChildAt(container.getChildCount() - 2).findViewById(R.id.vgRow).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c.pause().resume();
        assertEquals(List.of(necessary, boost, storage), modes(a));
        View moved = container.getChildAt(container.getChildCount() - 1);
        assertEquals(View.VISIBLE, moved.findViewById(R.id.ivStatus).getVisibility());
        a.finish();
    }
}
