/*
 * Follows an install offer after the user has been sent to the store. The package-added broadcast
 * starts AppWatcherService with the campaign's details and takes the campaign off the deactivated
 * list. The service then counts time while the package runs in the foreground and credits the
 * amount once the campaign's duration has passed. setUp records the tapped offer and deactivates
 * it, which is the state install() and the receivers read. Removing the package clears the
 * recorded app details.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.Services.AppWatcherService;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.database.DatabaseHelper;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.receivers.AppInstallBroadcastReceiver;
import free.mobile.vollet.com.receivers.AppUnInstallBroadcastReceiver;
import free.mobile.vollet.com.utils.Campaign.CampaignOffer;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {
    private static final String PKG = "com.example.quicknotes";
    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        AppSupport.freshBackend();
        app = ApplicationProvider.getApplicationContext();
        AppSupport.registered(app);
        prefs = new AppPrefs(app);
        // The user tapped Continue on the install offer (the app list records it) and was sent to the store.
        CampaignOffer offer = ScreenOfferDetailsTest.offer(app, "201");
        ScreenOfferDetailsTest.tapContinue(offer);
        assertTrue(prefs.getAppDetails().startsWith(PKG + ";"));
        // Deactivated here so the test can show that the install broadcast makes the campaign
        // active again.
        new DatabaseHelper(app).insertDeactivatedCampaign(app, offer);
    }

    /** The package is installed; the receiver ScreenOffer registers hears it. Returns the started service intent. */
    private Intent install() {
        ScreenOfferDetailsTest.install(app, PKG);
        // The receiver is called directly with a package-added intent whose data is the package
        // URI, and the service it starts is returned for inspection.
        new AppInstallBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        return shadowOf(app).getNextStartedService();
    }

    private void foreground() {
        // A single foreground process for the package is what the watcher must see before time
        // counts toward the campaign.
        RunningAppProcessInfo process = new RunningAppProcessInfo(PKG, 4321, new String[] {PKG});
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private boolean credited() {
        // Refreshes the balance from the backend; true only when the refresh succeeds and the
        // balance then reads 2.00.
        return AppUtils.refreshBalance(app) && prefs.getCurrentBalance().equals("2.00");
    }

    @Test
    public void installedOfferIsWatchedAndItsInstantAmountCredited() throws Exception {
        Intent watch = install();
        assertEquals(AppWatcherService.class.getName(), watch.getComponent().getClassName());
        assertEquals(PKG, watch.getStringExtra("pkg_name"));
        assertEquals("201", watch.getStringExtra("camp_id"));
        // The 120000 ms duration appears in the notification as 120 seconds.
        assertEquals("120000", watch.getStringExtra("camp_time_duration"));
        assertEquals("trk_quicknotes", watch.getStringExtra("camp_tracking_param"));
        assertFalse(new DatabaseHelper(app).getDeactivatedCampaigns().containsKey("201"));

        AppWatcherService service = Robolectric.buildService(AppWatcherService.class, watch).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        TextView text = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text);
        assertEquals("Use App for 120 Seconds", text.getText().toString());
        foreground(); // the user opens the new app
        // 119000 ms is one second short of the 120000 ms duration, so nothing is credited yet; the
        // next 1000 ms reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(119000));
        assertFalse(credited());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(AppSupport.waitFor(this::credited, 10000));

        // Removing the package clears the stored app details.
        new AppUnInstallBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        assertNull(prefs.getAppDetails());
    }

    @Test
    public void watcherSkipsWhenTheAppIsNotInTheForeground() throws Exception {
        // No foreground process is set here, so even after the full 120000 ms the balance does not
        // reach 2.00.
        Robolectric.buildService(AppWatcherService.class, install()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120000));
        assertFalse(AppSupport.waitFor(this::credited, 1000));
    }
}
