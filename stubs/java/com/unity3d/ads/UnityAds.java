// Stand-in for the Unity Ads 3.x SDK: one placement "InterstitialAds" that is ready once initialized; a shown ad completes at once. Events arrive on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class UnityAds {
    private static final String TAG = "UnityAds";
    /** The one placement the stand-in's game has. */
    private static final String PLACEMENT = "InterstitialAds";

    /** Runs and tests may set this to false: then no ad is available to show. */
    public static boolean adsAvailable = true;

    private static IUnityAdsListener listener;
    private static boolean initialized;

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    private UnityAds() {
    }

    public static synchronized void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        if (activity == null || TextUtils.isEmpty(gameId)) {
            reportError(UnityAdsError.INVALID_ARGUMENT, "Activity and game id are required");
            return;
        }
        Log.i(TAG, "initialize game " + gameId + (testMode ? " (test mode)" : ""));
        // Initialization finishes synchronously in this stub, while the Unity Ads SDK initializes
        // asynchronously and reports readiness later.
        initialized = true;
        if (adsAvailable) {
            final IUnityAdsListener target = adsListener;
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onUnityAdsReady(PLACEMENT);
                    }
                }
            });
        }
    }

    public static synchronized boolean isReady(String placementId) {
        return initialized && adsAvailable && PLACEMENT.equals(placementId);
    }

    public static synchronized void show(Activity activity, final String placementId) {
        if (!initialized) {
            reportError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
            return;
        }
        final IUnityAdsListener target = listener;
        if (!isReady(placementId)) {
            reportError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onUnityAdsFinish(placementId, FinishState.ERROR);
                    }
                }
            });
            return;
        }
        Log.i(TAG, "show " + placementId);
        // Start and a COMPLETED finish are posted back to back, while Unity Ads first plays the ad
        // and can also report SKIPPED.
        onMain(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onUnityAdsStart(placementId);
                    target.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }

    private static void onMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static void reportError(final UnityAdsError error, final String message) {
        Log.w(TAG, error + ": " + message);
        final IUnityAdsListener target = listener;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onUnityAdsError(error, message);
                }
            }
        });
    }
}
