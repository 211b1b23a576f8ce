package com.cylerix.android.keepsafe.util;

import static com.cylerix.android.keepsafe.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.android.skyunion.bonus.core.InternalBonusCenter;
import com.android.skyunion.bonus.data.BonusViewModel;
import com.cylerix.android.keepsafe.Screens;
import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.command.RewardADCommand;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanAnimationActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanResultActivity;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ikeepapps.stub.server.AdServer;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.UserHelper;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.statistics.ADIGGAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads through the ad library, against the ad server and the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static WebApiServer web;
    private static AdServer ads;

    @BeforeClass
    public static void servers() throws Exception {
        SpeedJobs.servers();
        // The three units are served by the ad SDK only (no self-served source first).
        JsonObject config = AdServer.defaults();
        for (JsonElement unit : config.getAsJsonObject("config").getAsJsonArray("list")) {
            unit.getAsJsonObject().getAsJsonArray("third_ad_info").remove(0);
        }
        ads = new AdServer(0, config).start();
        System.setProperty(AdManager.AD_URL_PROPERTY, ads.url());
    }

    @After
    public void leave() {
        Screens.leave();
        AdManager.instance.setSuppressed(false);
    }

    /** The start on a new device as the app does it: the splash (privacy policy agreed) starts the ads; then home. */
    private MainActivity startApp() {
        // a new process: no screen of an earlier test still listens to the bonus center
        try {
            java.lang.reflect.Field observers = InternalBonusCenter.class.getDeclaredField("msgObservers");
            observers.setAccessible(true);
            ((List<?>) observers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        web = Screens.newUser();
        waitFor(() -> IGGAds.getIGGAds().isInited());
        // the bonus center keeps its task list for the whole process
        BonusViewModel.INSTANCE.clearTasksData();
        return Screens.build(MainActivity.class, null);
    }

    /** The junk clean's last screen, opened as the junk list opens it; waits until it opens the result page. */
    private void cleanPage(Activity from) {
        IntentUtil.openTrashCleanAnimation(from, new ArrayList<>(), 0L, false, 2);
        Screens.build(TrashCleanAnimationActivity.class, started(from, TrashCleanAnimationActivity.class));
        started(from, TrashCleanResultActivity.class);
    }

    /** Waits until a screen of this class is started (the started screens are kept app-wide). */
    private static Intent started(Activity any, Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(any).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void initTakesTheConfigurationFromTheAdServer() {
        AdManager.instance.clearAdCache();
        int before = ads.configHits();
        startApp();
        assertTrue(ads.configHits() > before);
        // the full-screen units load through the ad SDK, the only source the server's configuration names
        waitFor(() -> AdManager.instance.isAdReady(AdManager.UNIT_INTERSTITIAL) && AdManager.instance.isAdReady(AdManager.UNIT_REWARD));
        assertTrue(AdUtils.getInstance().isAdmobChannel(AdManager.UNIT_INTERSTITIAL));
        assertTrue(AdUtils.getInstance().isAdmobChannel(AdManager.UNIT_REWARD));
    }

    @Test
    public void resultPageInterstitialShowsClosesAndTheCloseReachesThePage() {
        MainActivity home = startApp();
        int shown = ads.events("show", AdManager.UNIT_INTERSTITIAL).size();
        int closed = ads.events("close", AdManager.UNIT_INTERSTITIAL).size();
        // The page waits for the interstitial's close command before it opens the result.
        cleanPage(home);
        ADIGGAgent.getIGGAgent().flush();
        waitFor(() -> ads.events("close", AdManager.UNIT_INTERSTITIAL).size() > closed);
        assertTrue(ads.events("show", AdManager.UNIT_INTERSTITIAL).size() > shown);
    }

    @Test
    public void rewardedVideoCompletionReachesItsCaller() throws InterruptedException {
        MainActivity home = startApp();
        // the Earn tab, where the "watch a video" task is
        ((ViewPager) home.findViewById(com.ikeepapps.android.novasecurity.R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> AdManager.instance.isAdReady(AdManager.UNIT_REWARD) && BonusViewModel.INSTANCE.getTaskByType("view_video_ads") != null);
        List<RewardADCommand> done = new ArrayList<>();
        Disposable caller = RxBus.getInstance().toObservable(RewardADCommand.class).subscribe(done::add);
        // the task's row sends its type to the home screen, which plays the video
        InternalBonusCenter.INSTANCE.sendToClientWithType("view_video_ads");
        waitFor(() -> !done.isEmpty());
        caller.dispose();
        assertTrue("watched to its end", done.get(0).isSuccess());
        ADIGGAgent.getIGGAgent().flush();
        waitFor(() -> !ads.events("reward", AdManager.UNIT_REWARD).isEmpty());
        // the video task is credited once; the next video, loaded 30 s later, is not played by itself
        waitFor(() -> BonusViewModel.INSTANCE.getTaskByType("view_video_ads").getFinish() == 1);
        int shown = ads.events("show", AdManager.UNIT_REWARD).size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ADIGGAgent.getIGGAgent().flush();
        Thread.sleep(1000);
        assertEquals(shown, ads.events("show", AdManager.UNIT_REWARD).size());
        assertEquals(1, BonusViewModel.INSTANCE.getTaskByType("view_video_ads").getFinish());
    }

    @Test
    public void vipUserGetsNoAd() {
        MainActivity home = startApp();
        web.setUserLevel(UserHelper.getUserId(), 1, System.currentTimeMillis() + 86_400_000L);
        AdManagerKt.refreshVipStatus();
        waitFor(UserHelper::isVip);
        assertTrue(AdManager.instance.isSuppressed());
        int shown = ads.events("show", AdManager.UNIT_INTERSTITIAL).size();
        cleanPage(home);
        ADIGGAgent.getIGGAgent().flush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, ads.events("show", AdManager.UNIT_INTERSTITIAL).size());
        assertFalse(AdManager.isAdShowing(ADFrom.PLACE_CLEAN_I));
    }
}
