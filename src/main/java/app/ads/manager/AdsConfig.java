/*
 * Rewrites the two ad-network flags in AppPrefs from the stored mediation order on every call to
 * apply. It then fills in the click count and duration only while they are still zero; the class
 * keeps no state of its own.
 */
package app.ads.manager;

import free.mobile.vollet.com.core.AppPrefs;

/**
 * Turns the stored ad settings into the values InterstitialAds reads.
 */
public class AdsConfig {

    // InterstitialAds' own starting click limit (its static clickLimit, which isTimeToShow later
    // overwrites from the stored setting) and its fallback delay when no setting can be read.
    private static final int DEFAULT_CLICK_COUNT = 6;
    private static final int DEFAULT_CLICK_DURATION_IN_MIN = 1;

    /**
     * Enables the networks named in the stored mediation order and stores the click count and
     * duration defaults when they are unset.
     */
    public static void apply(AppPrefs prefs) {
        String order = prefs.getString(AppPrefs.adsMediationOrder);
        // A missing order becomes empty, which turns both networks off. Lowercasing lets values
        // such as "Unity" or "OGURY" match as well.
        order = order == null ? "" : order.toLowerCase();
        prefs.setInt(AppPrefs.useUnityAds, order.contains("unity") ? 1 : 0);
        prefs.setInt(AppPrefs.useOguryRewardedAds, order.contains("ogury") ? 1 : 0);
        // Zero is read as unset, so a stored 0 is always replaced by 6; any other value is left as
        // it is.
        if (prefs.getInt(AppPrefs.adsClickCount) == 0) {
            prefs.setInt(AppPrefs.adsClickCount, DEFAULT_CLICK_COUNT);
        }
        if (prefs.getInt(AppPrefs.adsClickDurationInMin) == 0) {
            prefs.setInt(AppPrefs.adsClickDurationInMin, DEFAULT_CLICK_DURATION_IN_MIN);
        }
    }
}
