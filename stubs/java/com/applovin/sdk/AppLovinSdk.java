// Stand-in for the AppLovin SDK: initializeSdk only records that the SDK was initialized.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private static boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized void initializeSdk(Context context) {
        if (!initialized) {
            // Only records a flag and logs; the AppLovin SDK also starts its own setup work.
            initialized = true;
            Log.i("AppLovinSdk", "initialized for " + context.getPackageName());
        }
    }
}
