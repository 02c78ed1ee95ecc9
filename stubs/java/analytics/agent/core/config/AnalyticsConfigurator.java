// Stand-in for the analytics vendor's configurator: init checks the api key and sets the log switch EventReporter reads.
package analytics.agent.core.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class AnalyticsConfigurator {
    private static final String TAG = "AnalyticsConfigurator";
    private static final String PLACEHOLDER_KEY = "YOUR_ANALYTICS_API_KEY";
    private static boolean logEnabled;

    private boolean logRequested;

    public void setLogEnabled(boolean enabled) {
        logRequested = enabled;
    }

    /** An empty or placeholder key is accepted with a warning (the stand-in sends nothing anywhere). */
    public void init(Context context, String apiKey) {
        if (TextUtils.isEmpty(apiKey) || PLACEHOLDER_KEY.equals(apiKey)) {
            Log.w(TAG, "no analytics api key set: " + apiKey);
        }
        synchronized (AnalyticsConfigurator.class) {
            logEnabled = logRequested;
        }
        Log.i(TAG, "initialized for " + context.getPackageName());
    }

    public static synchronized boolean isLogEnabled() {
        return logEnabled;
    }
}
