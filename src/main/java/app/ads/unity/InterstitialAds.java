/*
 * Gates and shows a Unity Ads interstitial between screens, then runs the caller's close actions.
 * Callers go through showAd, which reuses one shared instance and calls display. display records
 * the intent to start, whether to finish the activity and whether to reinitialize, then shows the
 * ad only when canShow and isTimeToShow both pass. Otherwise onAdClosed runs at once; when an ad
 * is shown, the SDK listener set up in initUnityAds calls onAdClosed on finish or error. The
 * static lastShownTime and clickCount are shared by every caller and throttle how often ads
 * appear.
 */
package app.ads.unity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.utils.AppLogger;

import java.util.Calendar;

public class InterstitialAds {

    /**
     * Created on the first getInstance call and kept until reset clears it, so later activities
     * share the config read from the first one.
     */
    private static InterstitialAds instance = null;

    /**
     * Activity on which we are displaying the ad.
     * */
    private Activity activity;
    AppPrefs config;

    ProgressDialog progressDialog;
    /**
     * Set to reinitialize the ad when the current one is closed.
     * */
    boolean reinitOnClose;

    /**
     * Set once an initialization has been queued.
     * */
    boolean initQueued = false;

    /**
     * Set before showing the ad to automatically finish activity when closing the ad.
     * */
    boolean finishActivity = false;

    /**
     * Set before showing the ad to automatically start Intent when closing the ad.
     * */
    private Intent pendingIntent;

    /**
     * When set, display skips the progress dialog and calls showUnityAd at once; the SDK listener
     * clears it on start, finish and error.
     */
    public static boolean rewardedShowing;
    /**
     * Time of the last ad start in epoch milliseconds; 0 means no start since the last reset,
     * which makes isTimeToShow pass at once.
     */
    public static long lastShownTime = 0;
    /**
     * display adds one each time an ad is ready but held back by the timer; zeroed when an ad
     * starts.
     */
    public static int clickCount = 0;
    /**
     * Default threshold only; isTimeToShow overwrites it from preferences whenever the time window
     * has not yet passed.
     */
    public static int clickLimit = 6;

    private String gameId = "YOUR_UNITY_GAME_ID";

    private Boolean testMode = false;
    /**
     * The same placement is used to check readiness and to show, so the two calls stay in step.
     */
    private String placementId = "InterstitialAds";

    /**
     * The no-argument Handler binds to the looper of the thread that creates this instance, so the
     * delayed show runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Returns the shared instance, creating it for the specified activity if it doesn't exist.
     * */
    public static InterstitialAds getInstance(Activity activity) {
        // Only the first activity reaches the constructor; display later replaces the stored
        // activity on each call.
        if (instance == null) {
            instance = new InterstitialAds(activity);
            Log.i("Admob", "INTERSTTIAL ads: 1");
        }

        return instance;
    }

    /**
     * Dropping the instance makes the next getInstance construct a new one, rereading preferences
     * and initializing Unity again if enabled.
     */
    public static void reset() {
        resetCounters();
        instance = null;
    }

    public static void resetCounters() {
        lastShownTime = 0;
        clickCount = 0;
    }

    public static void incrementClicks() {
        clickCount++;
    }

    /**
     * Passes when no ad has started yet, when more than the configured minutes have passed since
     * the last start, or when clickCount equals the configured limit. Example: with a 2 minute
     * delay the window is 120000 ms; 90 s after the last start with clickCount 5 and a limit of 6
     * it returns false, and after one more incrementClicks it returns true.
     */
    public static boolean isTimeToShow() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Log.i("isTimeToAdDisplay", "INTERSTTIAL ads click_count::" + clickCount + " :: Total:" + (currentTime - lastShownTime));
        if (lastShownTime == 0) {
            return true;
        }
        // Falls back to one minute when no application object is available.
        int timeDelay = 1;
        if (FrechargeApplication.getApplication() != null) {
            AppPrefs data = new AppPrefs(FrechargeApplication.getApplication());
            timeDelay = data.getInt(AppPrefs.adsClickDurationInMin);
        }
        if (currentTime - lastShownTime > (timeDelay * 60 * 1000)) {
            return true;
        }
        if (FrechargeApplication.getApplication() != null) {
            AppPrefs data = new AppPrefs(FrechargeApplication.getApplication());
            clickLimit = data.getInt(AppPrefs.adsClickCount);
        }
        // Uses equality, so a count above the limit does not pass this check.
        return (clickCount == clickLimit);
    }


    /**
     * Initializes the SDK only when the activity is non-null, the show-ads preference is neither
     * empty nor "0", the network is up, full ads are enabled and useUnityAds is 1. With a null
     * activity config stays null, so both enabled checks later report false.
     */
    public InterstitialAds(Activity activity) {
        this.activity = activity;
        if (activity == null) {
            return;
        }
        config = new AppPrefs(activity);
        String showAds = config.getString(AppPrefs.needToShowOguryAds);
        if (AppUtils.isEmpty(showAds) || showAds.equals("0")) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (AppUtils.isNetworkAvailable(activity) && config.isNeedToShowFullAds()) {
            Log.i("Admob", "INTERSTTIAL ads: 2");
            if (isUnityEnabled()) {
                initUnityAds();
            }
            Log.i("Admob", "INTERSTTIAL ads: 0");
        } else {
            Log.i("Admob", "INTERSTTIAL ads: 3");
        }
    }

    /**
     * Reinitializes Unity for a live activity; when only rewarded ads are enabled it just sets
     * initQueued, and only once.
     */
    private void initOrQueue() {
        if ((activity != null) && !activity.isFinishing()) {
            if (isUnityEnabled()) {
                initUnityAds();
            } else if (isRewardedEnabled() && !initQueued) {
                initQueued = true;
            }
        }
    }

    private void initUnityAds() {
        if (activity == null) {
            return;
        }
        // This listener is what later runs onAdClosed for a shown ad, so close actions of a shown
        // ad depend on this call having happened.
        UnityAds.initialize(activity, gameId, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
                AppLogger.log("RewardedAds", "Listener::: Init onUnityAdsReady");
            }
            @Override
            public void onUnityAdsStart(String s) {
                rewardedShowing = false;
                // Restarting the timer at ad start makes isTimeToShow wait a full delay window
                // before the next ad.
                resetShowTimer();
                AppLogger.log("RewardedAds", "Listener::: Init onUnityAdsReady");
            }
            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                AppLogger.log("RewardedAds", "Listener::: Init onUnityAdsReady");
                // The pending intent and finish run only after the ad ends, or when it fails.
                onAdClosed();
                rewardedShowing = false;
            }
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                AppLogger.log("RewardedAds", "Listener::: Init onUnityAdsReady");
                // Errors run the same close actions as a finished ad, so the pending navigation
                // still happens.
                onAdClosed();
                rewardedShowing = false;
            }
        }, testMode);
    }

    /**
     * Called when the ad is closed to reinitialize if needed and finish activities.
     * */
    private void onAdClosed() {
        // The intent is started before the activity is finished, while the activity can still
        // launch it.
        if (activity != null) {
            if (pendingIntent != null)
                activity.startActivity(pendingIntent);
        }
        if ((activity != null) && finishActivity) {
            activity.finish();
        }

        if (reinitOnClose) {
            initOrQueue();
        }

        // The one-shot actions are cleared so a later listener callback does not repeat them.
        reinitOnClose = false;
        pendingIntent = null;
        finishActivity = false;
    }

    /**
     * Called from the listener's start callback, so the throttle counts from the moment an ad
     * begins.
     */
    public static void resetShowTimer() {
        clickCount = 0;
        lastShownTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Any exception while reading the preference, including a null config when the instance was
     * built without an activity, counts as disabled.
     */
    public boolean isRewardedEnabled() {
        try {
            return config.getInt(AppPrefs.useOguryRewardedAds) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isUnityEnabled() {
        try {
            return config.getInt(AppPrefs.useUnityAds) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isAdReady() {
        return UnityAds.isReady(placementId);
    }

    /**
     * Shows the placement only when useUnityAds is 1.
     */
    private void showUnityAd(Activity activity) {
        if (isUnityEnabled()) {
            UnityAds.show(activity, placementId);
        } else if (isRewardedEnabled()) {

        }
    }

    /**
     * The close actions are stored first because both branches reach onAdClosed, either now or
     * when the ad finishes or fails.
     */
    public void display(final Activity activity, Intent intent, int requestCode, boolean reinit, boolean finish) {
        this.activity = activity;
        pendingIntent = intent;
        reinitOnClose = reinit;
        finishActivity = finish;

        // canShow runs first, so isTimeToShow and its preference reads run only when an ad is
        // ready.
        if (canShow() && isTimeToShow()) {
            if (rewardedShowing) {
                showUnityAd(activity);
            } else {
                try {
                    showProgress(activity);
                    // Show the ad after a short delay while the progress dialog is visible
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable uses the final activity parameter, not the field, so a
                            // later display call does not redirect this show.
                            showUnityAd(activity);
                            dismissProgress();
                        }
                    }, 1200);
                } catch (Exception e) {
                    // If scheduling fails, the dialog is closed and the ad is shown without delay.
                    AppLogger.logException(e);
                    dismissProgress();
                    showUnityAd(activity);
                }
            }
        } else {
            // Only a ready ad held back by the timer counts toward the click limit.
            if (canShow()) {
                incrementClicks();
            }
            onAdClosed();
        }
    }

    public static void showAd(Activity activity, Intent intent, int requestCode, boolean reinit, boolean finish) {
        InterstitialAds ads = InterstitialAds.getInstance(activity);
        ads.display(activity, intent, requestCode, reinit, finish);
    }

    /**
     * True only when Unity ads are enabled and the placement reports ready.
     */
    public boolean canShow() {
        if (isUnityEnabled()) {
            return isAdReady();
        } else if (isRewardedEnabled()) {
            return false;
        }
        return false;
    }

    /**
     * On failure the error is logged and progressDialog keeps its previous value.
     */
    public void showProgress(Activity context) {
        try {
            progressDialog = BaseActivity.getCustomProgressDialog(context, true, "Showing ads\nPlease wait...");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The field is cleared after dismissing, so a second call does nothing.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
