// Stand-in for the check-in module's campaign logger: writes to the debug log.
package com.app.arcinfoway.checkin.utils;

import android.util.Log;

public class CampaignLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
