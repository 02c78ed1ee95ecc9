/*
 * Checks application start-up. The notification channel must exist once the application context is
 * up, before any activity runs. The splash is then built against a freshly reset stub backend, and
 * the test polls until the earners list has laid out a row before it reads the label and the first
 * title.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.pocketmoney.freerecharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the application starts, then the launcher screen shows the server's top earners. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsChannelAndEarners() throws Exception {
        AppSupport.freshBackend();
        Context app = ApplicationProvider.getApplicationContext();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(FrechargeApplication.CHANNEL_ID));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView label = splash.findViewById(R.id.tvTopEarningLable);
        RecyclerView list = splash.findViewById(R.id.profeList);
        // The earners arrive asynchronously after the backend reply, so waitFor polls for up to 10
        // seconds for a first row.
        assertTrue(AppSupport.waitFor(() -> list.getChildCount() > 0, 10000));
        assertEquals("Top 5 Earners", label.getText().toString());
        // newest spend first: Rahul Sharma (user 1) recharged last in the data file
        TextView first = list.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals("Rahul Sharma", first.getText().toString());
    }
}
