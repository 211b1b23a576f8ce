package com.skyunion.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.skyunion.android.base.common.UserHelper;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The base-library rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryRulesTest {

    @Test
    public void stickyEventReachesALateSubscriber() {
        RxBus.getInstance().postSticky("refresh");
        List<String> seen = new ArrayList<>();
        RxBus.getInstance().toObservableSticky(String.class).subscribe(seen::add);
        assertEquals("refresh", seen.get(0));
        RxBus.getInstance().removeStickyEvent(String.class);
    }

    @Test
    public void vipFollowsTheSavedUserLevel() {
        UserModel user = new UserModel();
        user.user_id = "u1";
        SPHelper.getInstance().putObject(UserHelper.USER_KEY, user);
        assertEquals("u1", SPHelper.getInstance().getObject(UserHelper.USER_KEY, UserModel.class).user_id);
        assertFalse(UserHelper.isVip());
        user.user_level = 1;
        SPHelper.getInstance().putObject(UserHelper.USER_KEY, user);
        assertTrue(UserHelper.isVip());
    }

    @Test
    public void storageSizesFormatAsTheScreensShowThem() {
        assertEquals("0B", StorageUtil.convertStorage(0));
        assertEquals("1.5GB", StorageUtil.convertStorage(1536L * 1024 * 1024));
        assertEquals("MB", StorageUtil.convertStorageSize(5L * 1024 * 1024).unit);
    }
}
