/*
 * Tests how the messaging service turns data messages into notifications and how it handles the
 * device token. msg builds a message from alternating keys and values, service creates a fresh
 * service instance, and posted checks the common notification fields for an id before returning
 * the intent its tap starts. Most types post under a fixed id per type, while URL messages post
 * under the posting time in epoch seconds, which urlTap searches for. Several types depend on
 * state built earlier in the same test, such as a registered user or the cached campaign list, so
 * the order of steps within each test matters.
 */
package free.mobile.vollet.com.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.AppSupport;
import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.helpers.AppUtils;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/** Job 12: push messages turned into notifications, and the device token. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * The preferences wrapper and the notification manager use the same application context the
     * service writes to.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AppPrefs prefs = new AppPrefs(ctx);

    @Before
    public void setUp() throws Exception {
        AppSupport.freshBackend();
    }

    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Arguments alternate key and value; an odd count would read past the end.
     */
    private static RemoteMessage msg(String... keysAndValues) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b.build();
    }

    /** Checks the notification posted under id and returns the intent its tap starts. */
    private Intent posted(int id, String text) {
        // The shadow returns the notification posted under this id, or null, which the next
        // assertion turns into a failure that names the id.
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull("notification " + id, n);
        assertEquals(ctx.getString(R.string.app_name_display), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.ic_notification_rupees, n.getSmallIcon().getResId());
        assertEquals(FrechargeApplication.CHANNEL_ID, n.getChannelId());
        // The saved intent is what the pending intent would start when the notification is tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static void assertOpens(Class<?> screen, Intent tap) {
        assertEquals(screen.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void campaignMessageOpensSplashWithTheCampaign() {
        String details = "{\"camp_id\":\"203\",\"camp_pay_cost\":\"8\",\"camp_img_link\":\"x\"}";
        // Type 3 carries the campaign id and details itself, so no backend call or cached list is
        // needed and the notification is checked right away.
        service().onMessageReceived(msg("type", "3", "camp_id", "203", "camp_details", details, "message", "Try it"));

        Intent tap = posted(1112, "Try it");
        assertOpens(SplashActivity.class, tap);
        assertEquals("3", tap.getStringExtra("type"));
        assertEquals("203", tap.getStringExtra("camp_id"));
        assertEquals(details, tap.getStringExtra("camp_details"));
        // A campaign message must not set the rating flag that type 4 sets.
        assertFalse(prefs.getBoolean(AppPrefs.needToShowRatingDialog));
    }

    @Test
    public void ratingMessageOpensRatingDialogOnceOnScreenOffer() throws Exception {
        AppSupport.registered(ctx);
        service().onMessageReceived(msg("type", "4", "message", "Rate us"));
        assertEquals("4", posted(1114, "Rate us").getStringExtra("type"));
        assertTrue(prefs.getBoolean(AppPrefs.needToShowRatingDialog));

        // Pausing and resuming runs the resume path twice; exactly one rating dialog shows the
        // flag is cleared when it is first shown.
        Robolectric.buildActivity(ScreenOffer.class).setup().pause().resume();
        long shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown += d instanceof RatingDialog ? 1 : 0;
        }
        assertEquals(1, shown);
        assertFalse(prefs.getBoolean(AppPrefs.needToShowRatingDialog));
    }

    @Test
    public void balanceTypesRefreshOpenScreenOfferAndFollowUpsUseCachedList() throws Exception {
        String id = AppSupport.registered(ctx);
        // Crediting campaign 301 changes the balance, and balance keeps the value the backend
        // reports so that the refresh below can be recognised.
        String credit = AppUtils.postRequest("submit_cpc_new.php", Arrays.asList(new BasicNameValuePair("user_id", id),
                new BasicNameValuePair("is_from_list", "1"), new BasicNameValuePair("camp_id", "301")), ctx);
        String balance = new JSONObject(credit).getString("u_current_amount");
        // Opening the offers screen fills campListResponse, which types 9 and 10 read to pick
        // their campaign.
        Robolectric.buildActivity(ScreenOffer.class).setup();
        assertTrue(AppSupport.waitFor(() -> !AppUtils.isNullOrEmpty(prefs.getString(AppPrefs.campListResponse)), 10000));

        MyFirebaseMessagingService service = service();
        // Each row holds the message type, the expected notification id and the expected campaign
        // id; types 1 and 2 carry none.
        String[][] cases = {{"1", "1111", null}, {"2", "1113", null}, {"9", "1118", "201"}, {"10", "1119", "201"}};
        for (String[] c : cases) {
            // Setting an impossible balance before each message lets the wait below detect that
            // this message triggered a fresh balance fetch.
            prefs.setCurrentBalance("-1");
            service.onMessageReceived(msg("type", c[0], "message", "Offer " + c[0]));
            assertTrue("type " + c[0], AppSupport.waitFor(() -> balance.equals(prefs.getCurrentBalance()), 10000));
            Intent tap = posted(Integer.parseInt(c[1]), "Offer " + c[0]);
            assertOpens(SplashActivity.class, tap);
            assertEquals(c[0], tap.getStringExtra("type"));
            // follow-ups name the first featured, not installed, non-share campaign of the cached list
            assertEquals(c[2], tap.getStringExtra("camp_id"));
        }
    }

    /** Type "13" ids are the epoch second of posting. */
    private Intent urlTap(long fromSecond, String text) {
        // Scans every second from the start time to now, because the exact posting second is not
        // known; the first id with a notification is used.
        for (long s = fromSecond; s <= System.currentTimeMillis() / 1000; s++) {
            if (shadowOf(nm).getNotification((int) s) != null) {
                return posted((int) s, text);
            }
        }
        fail("no URL notification");
        return null;
    }

    @Test
    public void urlMessagesOpenTheirUrlAndWithoutOneOpenSplash() {
        long from = System.currentTimeMillis() / 1000;
        // Type 1 with is_for_admin and a url takes the URL path instead of the fixed 1111 id, and
        // the text gets the url appended on a new line.
        service().onMessageReceived(msg("type", "1", "is_for_admin", "true", "url", "http://localhost/offer/202",
                "message", "New deal"));
        Intent tap = urlTap(from, "New deal\nhttp://localhost/offer/202");
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("http://localhost/offer/202"), tap.getData());

        // Clearing notifications between cases keeps urlTap from finding the previous one.
        nm.cancelAll();
        from = System.currentTimeMillis() / 1000;
        service().onMessageReceived(msg("type", "13", "url", "http://localhost/offer/203", "message", "Deal"));
        assertEquals(Uri.parse("http://localhost/offer/203"), urlTap(from, "Deal\nhttp://localhost/offer/203").getData());

        nm.cancelAll();
        from = System.currentTimeMillis() / 1000;
        // Without a url, type 13 still uses the time-based id, but the tap opens the splash with
        // type 1.
        service().onMessageReceived(msg("type", "13", "message", "Open the app"));
        tap = urlTap(from, "Open the app");
        assertOpens(SplashActivity.class, tap);
        assertEquals("1", tap.getStringExtra("type"));
    }

    @Test
    public void fetchTypesNotifyTheNextCampaignFromTheBackend() throws Exception {
        AppSupport.registered(ctx);
        // The expected text is built from the same label and conversion helpers, so it holds for
        // any amount setting.
        String label = BaseActivity.getLABLE_AMOUNT(ctx);
        MyFirebaseMessagingService service = service();
        String[][] next = {{"201", "QuickNotes", "10"}, {"202", "FitStep Pedometer", "15"}};
        for (String[] c : next) {
            // Each type 6 message fetches the next campaign from the backend; the stored
            // last-notified id moves from 201 to 202, and the wait keys on that id.
            service.onMessageReceived(msg("type", "6", "message", "New offer"));
            assertTrue(AppSupport.waitFor(() -> c[0].equals(prefs.getLastNotifyDetailCampId()), 10000));
            // the reply's msg_format "Install NAME & Get AMOUNT"
            Intent tap = posted(1116, "Install " + c[1] + " & Get " + label + BaseActivity.getConvertedAmount(ctx, c[2]));
            assertOpens(SplashActivity.class, tap);
            assertEquals(c[0], tap.getStringExtra("camp_id"));
            // camp_details must be JSON whose camp_id matches the extra.
            assertEquals(c[0], new JSONObject(tap.getStringExtra("camp_details")).getString("camp_id"));
        }

        service.onMessageReceived(msg("type", "12", "message", "New offers"));
        // Type 12 is also fetched asynchronously, so the test polls for id 1120 before checking
        // it.
        assertTrue(AppSupport.waitFor(() -> shadowOf(nm).getNotification(1120) != null, 10000));
        Intent tap = posted(1120, "Download new offers\n\nInstall WordBlitz Puzzle & Get " + label
                + BaseActivity.getConvertedAmount(ctx, "8"));
        assertEquals("12", tap.getStringExtra("type"));
        assertNull(tap.getStringExtra("camp_id"));
    }

    @Test
    public void postsNothingWithoutMessageOrCachedList() {
        MyFirebaseMessagingService service = service();
        // No user is registered and no list is cached here: type 3 has no message text and type 9
        // has nothing to pick from, so neither should post.
        service.onMessageReceived(msg("type", "3", "camp_id", "201"));
        service.onMessageReceived(msg("type", "9", "message", "Follow the steps"));
        // Idling the main looper runs any queued work first, so an empty manager means nothing was
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void tokenIsStoredSentOnceAndSentAgainWhenRegistrationAsks() throws Exception {
        String id = AppSupport.registered(ctx);
        // onNewToken must both store the token locally and send it for the registered user.
        service().onNewToken("tok-1");
        assertEquals("tok-1", AppUtils.getDeviceToken(ctx));
        assertTrue(AppSupport.waitFor(() -> "tok-1".equals(Backend.token(id)), 10000));

        // Writes a new token straight into the default preferences under "Token", bypassing
        // onNewToken, so the submitted flag stays set.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("Token", "tok-2").commit();
        MyFirebaseMessagingService.submitDeviceToken(ctx);
        // A half-second wait that stays false shows the submitted flag prevents a second send.
        assertFalse(AppSupport.waitFor(() -> "tok-2".equals(Backend.token(id)), 500));

        // The server forgot the user: registration answers need_to_send_token, the offer list sends it.
        Backend.reset();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertOpens(ScreenOffer.class, next);
        assertFalse(prefs.getBoolean(AppPrefs.isTokenSubmitted));
        Robolectric.buildActivity(ScreenOffer.class, next).setup();
        // Read only after the offers screen is built, because the new registration stores a new
        // user id.
        String newId = prefs.getString(AppPrefs.userId);
        assertTrue(AppSupport.waitFor(() -> "tok-2".equals(Backend.token(newId)), 10000));

        // A token that could not be sent is sent by the next call.
        prefs.setString("domain_name", "http://localhost:1/api/");
        service().onNewToken("tok-3");
        assertTrue(AppSupport.waitFor(() -> !prefs.getBoolean(AppPrefs.isTokenSubmitted), 10000));
        // With the domain setting reset, the next submitDeviceToken call sends tok-3 because the
        // flag is still false.
        prefs.setString("domain_name", "");
        MyFirebaseMessagingService.submitDeviceToken(ctx);
        assertTrue(AppSupport.waitFor(() -> "tok-3".equals(Backend.token(newId)), 10000));
    }
}
