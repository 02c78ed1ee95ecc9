/*
 * Application subclass that runs once per process before any activity. It keeps a static reference
 * to itself for getApplication and gives WebView a per-process data directory on Android P and
 * later. It also creates the notification channel on Android O and later, and starts the theme and
 * analytics libraries. currentOpenScreen and isAppOpen are plain fields that other code sets and
 * reads through the accessors; nothing here changes them.
 */
package free.mobile.vollet.com;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import com.app.arcinfoway.checkin.Ui.CheckInApplication;
import com.rey.material.app.ThemeManager;

import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AppLogger;

public class FrechargeApplication extends CheckInApplication {
    /**
     * Assigned in onCreate, so getApplication returns null until the application object has been
     * created.
     */
    private static FrechargeApplication _fedupApp;
    private String currentOpenScreen;
    private boolean isAppOpen;
    public static String CHANNEL_ID = "FreeMobileRechargeNew";


    public static FrechargeApplication getApplication() {
        return _fedupApp;
    }
    /**
     * Finds this process's name by matching its pid against the running processes. It returns null
     * for a null context, when no entry matches, or when the lookup throws, and the exception is
     * logged.
     */
    public static String getProcessName(Context context) {
        if (context == null) return null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return null;
    }

    public String getCurrentOpenScreen() {
        return currentOpenScreen;
    }

    public boolean isAppOpen() {
        return isAppOpen;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try{
            // From Android P, processes of one app may not share a WebView data directory, so any
            // process whose name differs from the package name gets its own suffix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                String processName = getProcessName(this);
                if (!this.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }

        setExceptionLoger();
        _fedupApp = this;
        ThemeManager.init(this, 2, 0, null);
        // A VmPolicy built with no detections replaces any VM policy set earlier, so no VM checks
        // run in this process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        String hashKey = AppUtils.getHashKey(this);
        Log.i("FreeChargeApplication", "FMR::::: HashKey: " + hashKey);

        // Notification channels exist only from Android O; notifications posted with CHANNEL_ID
        // use this high-importance channel, with lights and vibration turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    "FreeMobileRecharge Notification", NotificationManager.IMPORTANCE_HIGH);

            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        analytics.agent.core.config.AnalyticsConfigurator configurator = new analytics.agent.core.config.AnalyticsConfigurator();
        configurator.setLogEnabled(true);
        configurator.init(this, "YOUR_ANALYTICS_API_KEY");

    }

    public void setAppOpen(boolean appOpen) {
        isAppOpen = appOpen;
    }


    public void setCurrentOpenScreen(String currentOpenScreen) {
        this.currentOpenScreen = currentOpenScreen;
    }

    /**
     * Empty; it runs from onCreate after the WebView suffix is set and before everything else.
     */
    public void setExceptionLoger() {
    }
}
