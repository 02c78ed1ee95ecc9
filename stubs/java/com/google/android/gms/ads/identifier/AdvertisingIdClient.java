// Stand-in for the Play services advertising id client: a random id made once per install, kept in the stand-in's private prefs file "adid".
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS_NAME = "adid";
    private static final String KEY_ID = "advertising_id";

    /**
     * Holds only the id; the Play services Info also reports isLimitAdTrackingEnabled.
     */
    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** Blocking call, like the real client: refused on the main thread. */
    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            if (!prefs.edit().putString(KEY_ID, id).commit()) {
                throw new IOException("Could not store the advertising id");
            }
        }
        return new Info(id);
    }
}
