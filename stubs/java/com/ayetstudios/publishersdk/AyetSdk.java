// Stand-in for the Ayet offerwall SDK: init needs a user id and reports a zero balance on the main looper; showOfferwall records the slot and logs (no offerwall screen).
package com.ayetstudios.publishersdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;

public final class AyetSdk {
    private static final String TAG = "AyetSdk";
    private static boolean initialized;
    /** The ad slot of the last offerwall shown, null before any. */
    public static String lastShownSlot;

    private AyetSdk() {
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void init(Application application, String userId, final UserBalanceCallback callback) {
        final boolean ok = application != null && !TextUtils.isEmpty(userId);
        if (ok) {
            initialized = true;
            Log.i(TAG, "initialized for user " + userId);
        } else {
            Log.w(TAG, "init needs an application and a user id");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    // The balance is always zero here (available, spent and pending), while the
                    // Ayet SDK reports the user's balance from its server.
                    callback.userBalanceInitialized(new SdkUserBalance(0, 0, 0));
                } else {
                    callback.initializationFailed();
                }
            }
        });
    }

    public static synchronized void showOfferwall(Application application, String adSlotName) {
        if (!initialized) {
            Log.w(TAG, "showOfferwall before init: " + adSlotName);
            return;
        }
        // Only records the slot and logs; the Ayet SDK opens its offerwall screen at this point.
        lastShownSlot = adSlotName;
        Log.i(TAG, "showOfferwall " + adSlotName);
    }
}
