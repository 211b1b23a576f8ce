package com.cylerix.android.keepsafe.ui.security;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.SafeCheckIgnoreData;
import com.cylerix.android.keepsafe.ui.setting.IgnoreListActivity;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An ignored check is listed on the ignore list until its stored ignore time is reset. */
@RunWith(RobolectricTestRunner.class)
public class SecurityIgnoreRulesTest {
    @Test
    public void ignoredCheckIsListedUntilReset() {
        assertEquals(0, SafeCheckIgnoreData.Companion.countIgnored(RuntimeEnvironment.getApplication()));
        SPHelper.getInstance().putLong("time_ignore_time", System.currentTimeMillis());
        assertEquals(1, SafeCheckIgnoreData.Companion.countIgnored(RuntimeEnvironment.getApplication()));

        IgnoreListActivity a = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = a.findViewById(R.id.emptyRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        SafeCheckIgnoreData.Companion.resetIgnoreTime("time_ignore_time");
        assertEquals(0, SafeCheckIgnoreData.Companion.countIgnored(RuntimeEnvironment.getApplication()));
    }
}
