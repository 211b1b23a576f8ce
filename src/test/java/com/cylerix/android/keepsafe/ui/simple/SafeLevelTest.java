package com.cylerix.android.keepsafe.ui.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.lock.ui.guide.LockGuideActivity;
import com.cylerix.android.keepsafe.util.SafeLevelUtils;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The safety level page; meeting a check raises the score and the level shown. */
@RunWith(RobolectricTestRunner.class)
public class SafeLevelTest {
    @Test
    public void turningTheDownloadScanBackOnRaisesTheLevel() {
        SPHelper.getInstance().putBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", true);
        int before = SafeLevelUtils.Companion.getSafeScore();
        SafeLevelActivity page = Robolectric.buildActivity(SafeLevelActivity.class, new Intent()).setup().get();
        TextView level = page.findViewById(R.id.img_level);
        assertEquals(page.getString(com.android.skyunion.bonus.R.string.safelevel_txt_low), level.getText().toString());

        RecyclerView rows = page.findViewById(R.id.rv);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 2000);
        String fileScan = page.getString(com.android.skyunion.bonus.R.string.safety_title_filesautoscan);
        View fileRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(com.skyunion.android.base.R.id.tv_title);
            if (fileScan.equals(title.getText().toString())) fileRow = rows.getChildAt(i);
        }
        fileRow.findViewById(com.cylerix.android.keepsafe.R.id.btn_level).performClick();

        assertFalse(SPHelper.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", true));
        assertEquals(before + 30, SafeLevelUtils.Companion.getSafeScore());
        assertEquals(page.getString(com.android.skyunion.bonus.R.string.safelevel_txt_middle), level.getText().toString());
    }

    @Test
    public void theAppLockRowShowsOnThePageAndOpensTheLock() {
        SafeLevelActivity page = Robolectric.buildActivity(SafeLevelActivity.class, new Intent()).setup().get();
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 540, 1100);
        RecyclerView rows = page.findViewById(R.id.rv);
        assertTrue(rows.getHeight() > 0);
        String appLock = page.getString(com.android.skyunion.bonus.R.string.applock_txt_title);
        View lockRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(com.skyunion.android.base.R.id.tv_title);
            if (appLock.equals(title.getText().toString())) lockRow = rows.getChildAt(i);
        }
        lockRow.findViewById(com.cylerix.android.keepsafe.R.id.btn_level).performClick();
        assertEquals(LockGuideActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
