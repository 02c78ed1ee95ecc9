/*
 * Robolectric tests of interstitial ad gating during navigation. Each test clears InterstitialAds'
 * static state and stores the ad settings a registration reply would give. It then checks that a
 * due ad delays navigation behind a progress dialog, that a mediation order without Unity opens
 * screens at once, and which time and click values make isTimeToShow true.
 */
package app.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.unity3d.ads.UnityAds;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ads.manager.AdsConfig;
import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.Leaderboard;
import free.mobile.vollet.com.MyWalletActivity;
import free.mobile.vollet.com.ScreenAboutUs;
import free.mobile.vollet.com.core.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    private AppPrefs prefs;

    @Before
    public void setUp() {
        // lastShownTime and clickCount are static, so without this reset one test's values would
        // leak into the next.
        InterstitialAds.reset();
        UnityAds.adsAvailable = true;
        prefs = new AppPrefs(ApplicationProvider.getApplicationContext());
    }

    /** The ad settings as the registration reply stores them, then AdsConfig. */
    private void registered(String mediationOrder) {
        // AdsConfig reads the mediation order from the stored preference, so the order must be
        // saved before apply runs.
        prefs.setString(AppPrefs.adsMediationOrder, mediationOrder);
        AdsConfig.apply(prefs);
        prefs.setNeedToShowFullAds(true);
        prefs.setString(AppPrefs.needToShowOguryAds, "1");
    }

    @Test
    public void navigationWaitsForADueAdThenCountsClicks() {
        registered("unity,applovin");
        BaseActivity screen = Robolectric.buildActivity(ScreenAboutUs.class).setup().get();
        // Runs the work the activity posted during setup, so it does not run inside the timing
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();

        BaseActivity.redirectToActivity(screen, new Intent(screen, MyWalletActivity.class), 1, false, true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // One millisecond short of 1200 ms: no ad has been shown yet, so no screen has started and
        // the current one is not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1199));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Reaching 1200 ms fires the delayed step, and the extra idle runs what it posts. After
        // that the dialog is closed, the ad time is set, the target screen starts and the current
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertTrue(InterstitialAds.lastShownTime > 0);
        assertEquals(MyWalletActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The ad was just shown: the next navigation opens at once and counts a click.
        screen.openNavigationItems(BaseActivity.NAV_TYPE_LEADERBOARDS);
        assertEquals(Leaderboard.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // With an ad shown just now, the navigation is not delayed. Instead the click counter goes
        // from 0 to 1.
        assertEquals(1, InterstitialAds.clickCount);
    }

    @Test
    public void navigationWithAdsOffOpensAtOnce() {
        // The order names no Unity entry, so no Unity interstitial applies here.
        registered("applovin");
        BaseActivity screen = Robolectric.buildActivity(ScreenAboutUs.class).setup().get();

        screen.openNavigationItems(BaseActivity.NAV_TYPE_LEADERBOARDS);
        assertEquals(Leaderboard.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        // No dialog was shown and no click was counted, so navigation skipped the ad path
        // entirely.
        assertEquals(0, InterstitialAds.clickCount);
    }

    @Test
    public void isTimeToShowFollowsTimeAndClickRules() {
        registered("unity");
        long now = System.currentTimeMillis();
        assertTrue("never shown", InterstitialAds.isTimeToShow());

        // 61 seconds ago passes the interval check, while the 30 seconds used below does not.
        InterstitialAds.lastShownTime = now - 61 * 1000;
        assertTrue("interval passed", InterstitialAds.isTimeToShow());

        InterstitialAds.lastShownTime = now - 30 * 1000;
        InterstitialAds.clickCount = 6;
        // With the time rule not met, 6 clicks are enough to show an ad, but 5 are not.
        assertTrue("click limit reached", InterstitialAds.isTimeToShow());

        InterstitialAds.clickCount = 5;
        assertFalse("neither", InterstitialAds.isTimeToShow());
    }
}
