package app.ads.manager;

import app.ads.unity.InterstitialAds;
import free.mobile.vollet.com.core.AppPrefs;

/**
 * Turns the stored ad settings into the values InterstitialAds reads.
 */
public class AdsConfig {

    // InterstitialAds' own fallback delay when no setting can be read.
    private static final int DEFAULT_CLICK_DURATION_IN_MIN = 1;

    /**
     * Enables the networks named in the stored mediation order and stores the click count and
     * duration defaults when they are unset.
     */
    public static void apply(AppPrefs prefs) {
        String order = prefs.getString(AppPrefs.adsMediationOrder);
        order = order == null ? "" : order.toLowerCase();
        prefs.setInt(AppPrefs.useUnityAds, order.contains("unity") ? 1 : 0);
        prefs.setInt(AppPrefs.useOguryRewardedAds, order.contains("ogury") ? 1 : 0);
        if (prefs.getInt(AppPrefs.adsClickCount) == 0) {
            prefs.setInt(AppPrefs.adsClickCount, InterstitialAds.clickLimit);
        }
        if (prefs.getInt(AppPrefs.adsClickDurationInMin) == 0) {
            prefs.setInt(AppPrefs.adsClickDurationInMin, DEFAULT_CLICK_DURATION_IN_MIN);
        }
    }
}
