/*
 * A foreground service that, once started with campaign extras, waits a set interval and checks
 * whether the watched package is running; if it is, it posts a reward request for that campaign
 * from a background thread. onCreate reads a default interval from preferences and shows the
 * ongoing notification. onStartCommand replaces the watched package, campaign id, tracking value
 * and interval from the intent, then schedules one check on the main-thread handler. The check
 * does nothing while the device is locked and never reschedules itself. onDestroy cancels any
 * pending check and, unless the device is locked, sends a broadcast.
 */
package free.mobile.vollet.com.Services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.gcm.MyFirebaseMessagingService;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppWatcherService extends Service {
    String logTag = "AppwatcherService ::::: ";
    /**
     * The handler is created when the service is constructed, so it is bound to the main looper.
     * Both the delayed check and the post from the worker thread run there.
     */
    Handler handler = new Handler();
    private String watchedPackage;
    private String campaignId;
    private String trackingParam;
    /**
     * This value is in milliseconds and is 10000 unless preferences or the start intent supply
     * another. It sets both the check delay and the seconds shown in the notification.
     */
    private int checkIntervalMs = 10000;
    AppPrefs preferences;


    /**
     * This runs once per accepted start command. If the watched app is not running at that moment,
     * nothing is checked again until a new start command arrives.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // A locked device ends this check with no reward request and no retry.
                if (AppUtils.isDeviceLocked(getApplicationContext())) {
                    AppLogger.log("packageName", logTag + " :: packageName of open app Device Lock");
                    return;
                }

                //if service started from intent check if user opened app that service able to watch.
                if (!AppUtils.isEmpty(campaignId)
                        && !AppUtils.isEmpty(watchedPackage)
                        && AppUtils.isAppRunning(watchedPackage, getApplicationContext())) {
                    // trackingParam is not tested here because onStartCommand only schedules this
                    // runnable after confirming all three fields are non-empty.
                    sendAmountToUser();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new AppPrefs(getApplicationContext());

        String timeInterval = preferences.getString(AppPrefs.instantPaymentInterval);
        if (!(AppUtils.isEmpty(timeInterval))) {
            // Non-numeric text makes parseInt throw, and nothing in onCreate catches it.
            checkIntervalMs = Integer.parseInt(timeInterval);
        }
        // The notification is shown here so the service is already in the foreground before any
        // start command is handled.
        showForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (handler == null || checkRunnable == null) {
            return Service.START_NOT_STICKY;
        }
        // Cancelling first means repeated start commands leave at most one scheduled check, and it
        // uses the newest extras.
        handler.removeCallbacks(checkRunnable);

        try {
            // A null intent makes getExtras throw; the outer catch then stops the service.
            Bundle bundle = intent.getExtras();
            if (bundle != null
                    && bundle.containsKey("pkg_name")) {
                watchedPackage = bundle.getString("pkg_name", "");
                campaignId = bundle.getString("camp_id", "");

                // The default "0", like an empty value, keeps the current interval. For example,
                // "15000" gives a 15000 ms delay and a notification reading "Use App for 15
                // Seconds".
                String duration = bundle.getString("camp_time_duration", "0");

                try {
                    if (!(AppUtils.isEmpty(duration) || duration.equals("0"))) {
                        checkIntervalMs = Integer.parseInt(duration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                trackingParam = bundle.getString("camp_tracking_param", "");
                // The fields were already overwritten above, so returning here leaves the new
                // values stored but no check pending.
                if (AppUtils.isEmpty(trackingParam)
                        || AppUtils.isEmpty(campaignId)
                        || AppUtils.isEmpty(watchedPackage)) {
                    return Service.START_NOT_STICKY;
                }

                // The delay counts from this start command, not from when the user opened the
                // watched app.
                handler.postDelayed(checkRunnable, checkIntervalMs);

                //show foreground notification.
                showForegroundNotification();
            }
        } catch (Exception e) {
            // Any unexpected failure while reading extras stops the service; onDestroy then runs
            // its cleanup.
            stopSelf();
            AppLogger.logException(e);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLogger.log("onTaskRemoved", "onTaskRemoved From Service:::");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        // stopForeground(true) also removes the ongoing notification.
        hideForegroundNotification();

        //Stop if running
        handler.removeCallbacks(checkRunnable);

        //Restart service again.
        if (!AppUtils.isDeviceLocked(getApplicationContext())) {
            // This broadcast is skipped while the device is locked.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("lockapp_YouWillNeverKillMe");
            sendBroadcast(broadcastIntent);
        }
        super.onDestroy();
    }

    private void hideForegroundNotification() {
        // Forcing the service in background mode
        stopForeground(true);
    }

    /**
     * The network request runs on a new thread to keep it off the main thread. The response is
     * only logged, so a failed request is not retried. The service keeps running afterwards; only
     * the notification is hidden.
     */
    private void sendAmountToUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                final String userId = preferences.getString(AppPrefs.userId);
                nameValuePairList.add(new BasicNameValuePair("user_id", userId));
                nameValuePairList.add(new BasicNameValuePair("camp_tracking_id", trackingParam));
                nameValuePairList.add(new BasicNameValuePair("is_instant_amount", "1"));
                String url = "send_amount_to_user.php";

                //hit webservice to send the instant amount for the tracked campaign
                String response = AppUtils.postRequest(url,
                        nameValuePairList,
                        getApplicationContext());

                AppLogger.log("updateCampaignStatus", "Update Status Response: " + response);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //to Remove Notification UI
                        hideForegroundNotification();
                    }
                });

            }
        }).start();
    }

    private void showForegroundNotification() {
        //to OPEN UI
        Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
        // Truncating the current time to an int gives a request code that changes between calls,
        // so each call gets its own PendingIntent.
        int notificationIdPendingIntent = (int) System.currentTimeMillis();
        final PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(),
                notificationIdPendingIntent, mainIntent, 0);

        // toSeconds truncates, so 10500 ms shows as 10 seconds.
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(checkIntervalMs);
        final RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.service_notification);
        remoteViews.setTextViewText(R.id.text, "Use App for " + seconds + " Seconds");

        // From API 26 the builder needs the app's channel id; otherwise both branches build the
        // same notification.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FrechargeApplication.CHANNEL_ID);

            builder.setPriority(NotificationCompat.PRIORITY_HIGH);

            builder.setSmallIcon(MyFirebaseMessagingService.notificationIcon)
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_top_color_light))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pIntent)
                    .setContent(remoteViews);
            Notification notification = builder.build();
            // Both branches use id 9999, so each call replaces the same foreground notification
            // instead of adding another.
            startForeground(9999, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(MyFirebaseMessagingService.notificationIcon)
                    .setColor(getApplicationContext().getResources().getColor(R.color.bg_top_color_light))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pIntent)
                    .setContent(remoteViews);
            Notification notification = builder.build();
            startForeground(9999, notification);
        }
    }


}
