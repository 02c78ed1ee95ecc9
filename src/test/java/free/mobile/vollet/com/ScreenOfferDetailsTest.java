/*
 * Covers the offer details screen: how a campaign from the offer list is shown, and how its
 * redirect opens. The redirect can load in the embedded WebView, in an external browser, through a
 * deep link or on a preview screen; some paths deactivate the offer for the day. offer fetches
 * get_camp_list.php, stores the raw reply and parses the chosen campaign. open passes that
 * campaign to ScreenOfferDetails as the details extra, and tapContinue adds a Continue tap.
 * Deactivation is checked three ways: the MessageDialog showing ERROR, the record posted to the
 * backend, and the DatabaseHelper row the offers home filters by. The main looper is advanced by
 * hand with idle, so delayed checks fire only when a test asks.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.database.DatabaseHelper;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.Campaign;
import free.mobile.vollet.com.utils.Campaign.CampaignOffer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ScreenOfferDetailsTest {
    /**
     * The message that every deactivation path shows in its MessageDialog.
     */
    private static final String ERROR = "Error in connecting with this offer. Please try another Offer.";
    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        AppSupport.freshBackend();
        app = ApplicationProvider.getApplicationContext();
        AppSupport.registered(app);
        // Stores the backend balance in prefs before any screen reads it. The share test relies on
        // this when it expects 5.00 after one reward.
        AppUtils.refreshBalance(app);
        prefs = new AppPrefs(app);
        BaseActivity.AMOUNT_LABLE = null; // static: cached by screens of earlier tests
        // The static ScreenOffer instance is cleared for the same reason as the label above.
        ScreenOffer.Instance = null;
    }

    /** The campaign as the offer list has it: from get_camp_list.php, whose reply it stores. */
    static CampaignOffer offer(Context ctx, String id) throws Exception {
        AppPrefs prefs = new AppPrefs(ctx);
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("user_id", prefs.getString(AppPrefs.userId)));
        // Every call fetches the list again, so the parsed campaign reflects this test's backend
        // state.
        String reply = AppUtils.postRequest("get_camp_list.php", p, ctx);
        prefs.setString(AppPrefs.campListResponse, reply);
        JSONArray list = new JSONObject(reply).getJSONArray("camp_list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("camp_id").equals(id)) {
                return Campaign.fromJson(list.getJSONObject(i));
            }
        }
        // An unknown id fails the test rather than returning null.
        throw new AssertionError("no campaign " + id);
    }

    static ScreenOfferDetails open(CampaignOffer offer, boolean isContinue) {
        // With is_continue true the screen loads the redirect by itself after a delay, as the
        // first test shows. With false it waits for Continue.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ScreenOfferDetails.class)
                .putExtra("details", offer).putExtra("is_continue", isContinue);
        return Robolectric.buildActivity(ScreenOfferDetails.class, intent).setup().get();
    }

    /** Opens the offer and taps Continue. */
    static ScreenOfferDetails tapContinue(CampaignOffer offer) {
        ScreenOfferDetails activity = open(offer, false);
        activity.findViewById(R.id.tvContinue).performClick();
        return activity;
    }

    static void install(Context ctx, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A bare PackageInfo is enough for the package manager to report the package as installed.
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog messageDialog() {
        // Returns the first MessageDialog still showing, or null. Tests use null to assert that no
        // offer error appeared.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MessageDialog && d.isShowing())
                .findFirst().orElse(null);
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    private static void idle(long ms) {
        // Runs only the main-looper tasks due within the given milliseconds, so timed checks can
        // be probed at exact boundaries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheOfferAndAFeaturedOneContinuesByItself() throws Exception {
        // This pref supplies the text asserted in tvAlert below.
        prefs.setString("desc_alert", "Keep the app open for 2 minutes.");
        ScreenOfferDetails a = open(offer(app, "201"), true);
        assertEquals("QuickNotes", text(a, R.id.tvAppName));
        assertEquals("Install & Open", text(a, R.id.tvSubText));
        assertEquals("Rs 10.0", text(a, R.id.tvAmount));
        assertEquals("Install QuickNotes from the store.\n\nOpen it and keep it for 2 minutes.", text(a, R.id.tvDetail));
        assertEquals("Keep the app open for 2 minutes.", text(a, R.id.tvAlert));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivFeature).getVisibility());
        assertEquals("Offer Details", a.getSupportActionBar().getTitle().toString());
        ImageView icon = a.findViewById(R.id.imgIcon);
        Bitmap placeholder = ((BitmapDrawable) a.getDrawable(R.drawable.app_default_logo)).getBitmap();
        // The icon loads asynchronously. A bitmap different from the placeholder's shows the
        // downloaded image replaced it within 10000 ms.
        assertTrue(AppSupport.waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap() != placeholder, 10000));

        WebView web = a.findViewById(R.id.wbRedirect);
        // Nothing is loaded at first. After 1500 ms the redirect URL is loaded and the offer's
        // package and name are saved as app details.
        assertNull(shadowOf(web).getLastLoadedUrl());
        idle(1500);
        assertEquals("http://localhost/offer/201", shadowOf(web).getLastLoadedUrl());
        assertTrue(prefs.getAppDetails().startsWith("com.example.quicknotes;QuickNotes;"));
    }

    @Test
    public void storeLinkOfTheOffersPackageOpensTheStoreAndStopsTheIdleCheck() throws Exception {
        ScreenOfferDetails a = tapContinue(offer(app, "201"));
        WebView web = a.findViewById(R.id.wbRedirect);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A finished page starts the idle check. The store link for the offer's own package then
        // opens the store, and 30000 ms later there is still no error dialog or deactivation row,
        // so the check was stopped.
        client.onPageFinished(web, "http://localhost/offer/201");
        client.onPageStarted(web, "market://details?id=com.example.quicknotes", null);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.quicknotes", store.getDataString());
        idle(30000);
        assertNull(messageDialog());
        assertTrue(new DatabaseHelper(app).getDeactivatedCampaigns().isEmpty());
    }

    @Test
    public void storeLinkOfAnotherPackageDeactivatesTheOfferForTheDay() throws Exception {
        ScreenOfferDetails a = tapContinue(offer(app, "201"));
        WebView web = a.findViewById(R.id.wbRedirect);
        // A store link for any package other than the offer's counts as a failed offer.
        shadowOf(web).getWebViewClient().onPageStarted(web, "market://details?id=com.other.game", null);
        assertTrue(AppSupport.waitFor(() -> messageDialog() != null, 10000));
        assertEquals(ERROR, message(messageDialog()));
        // deactivations() lists the bodies the backend received. The first holds the offer id and
        // the URL that triggered it.
        Map<String, Object> posted = Backend.deactivations().get(0);
        assertEquals("201", posted.get("camp_id"));
        assertEquals("market://details?id=com.other.game", posted.get("url"));
        CampaignOffer row = new DatabaseHelper(app).getDeactivatedCampaigns().get("201");
        assertEquals("QuickNotes", row.campaignName);

        // OK finishes the details screen and starts the offers home. Building that home from the
        // started intent shows the list with offer 201 left out.
        messageDialog().findViewById(R.id.btnDialogOk).performClick();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenOffer.class.getName(), next.getComponent().getClassName());
        ScreenOffer home = Robolectric.buildActivity(ScreenOffer.class, next).setup().get();
        RecyclerView rv = home.findViewById(R.id.rvOffers);
        assertTrue(AppSupport.waitFor(() -> rv.getAdapter().getItemCount() == 5, 10000)); // 201 hidden today
    }

    @Test
    public void splashRemovesDeactivationsOfEarlierDays() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        // Both rows are inserted with today's date, then 203 is moved to an earlier day. The
        // splash's cleanup must keep only 202.
        db.insertDeactivatedCampaign(app, offer(app, "202"));
        db.insertDeactivatedCampaign(app, offer(app, "203"));
        db.getWritableDatabase().execSQL("UPDATE tbl_deactivated_camp SET deactivated_date='2000-01-01' WHERE camp_id='203'");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Cursor rows = db.getReadableDatabase().rawQuery("SELECT camp_id FROM tbl_deactivated_camp", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("202", rows.getString(0));
        rows.close();
    }

    @Test
    public void offerPageIdleOffItsMatchIsDeactivatedAfterTheInterval() throws Exception {
        // The page never matches browserUrlMatch "/welcome", so the check fires after the 20000 ms
        // interval: 19999 ms gives no dialog, one more millisecond gives it.
        prefs.setInt(AppPrefs.campDeactivateTimeInterval, 20000);
        CampaignOffer offer = offer(app, "202");
        offer.browserUrlMatch = "/welcome";
        ScreenOfferDetails a = tapContinue(offer);
        WebView web = a.findViewById(R.id.wbRedirect);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/offer/202");
        idle(19999);
        assertNull(messageDialog());
        idle(1);
        assertTrue(AppSupport.waitFor(() -> messageDialog() != null, 10000));
        assertEquals(ERROR, message(messageDialog()));
        assertEquals("http://localhost/offer/202", Backend.deactivations().get(0).get("url"));
        assertTrue(new DatabaseHelper(app).getDeactivatedCampaigns().containsKey("202"));
    }

    @Test
    public void chromeDeepLinkAndWebPreviewOffersOpenTheirScreens() throws Exception {
        // With the browser package installed, offer 205 opens in that package instead of the
        // WebView and records its app details.
        install(app, "com.android.chrome");
        ScreenOfferDetails a = tapContinue(offer(app, "205"));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.chrome", browser.getPackage());
        assertEquals("http://localhost/offer/205", browser.getDataString());
        assertTrue(prefs.getAppDetails().contains("com.example.shopkart;ShopKart Deals;"));

        CampaignOffer deepLink = offer(app, "203");
        // A custom-scheme redirectUrl makes Continue start an intent for that URI directly.
        deepLink.redirectUrl = "wordblitz://level/1";
        a = tapContinue(deepLink);
        assertEquals("wordblitz://level/1", shadowOf(a).getNextStartedActivity().getDataString());

        // Offer 206 starts the preview screen and finishes the details screen. Building the
        // preview from that intent shows the offer name and loads its URL.
        a = tapContinue(offer(app, "206"));
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        ScreenOfferDetailWebPreview p = Robolectric.buildActivity(ScreenOfferDetailWebPreview.class, preview).setup().get();
        assertEquals("Daily News Brief", text(p, R.id.tvOfferName));
        assertEquals("http://localhost/offer/206", shadowOf((WebView) p.findViewById(R.id.wvPreview)).getLastLoadedUrl());
    }

    @Test
    public void completedShareIsRewardedOnce() throws Exception {
        // With the share package installed, offer 204's button reads Click To Share. The share
        // starts for result with request code 9898 and the offer's shareText.
        install(app, "com.whatsapp");
        CampaignOffer offer = offer(app, "204");
        ScreenOfferDetails a = open(offer, false);
        assertEquals("Click To Share", text(a, R.id.tvContinue));
        a.findViewById(R.id.tvContinue).performClick();
        IntentForResult share = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9898, share.requestCode);
        assertEquals("com.whatsapp", share.intent.getPackage());
        assertEquals(offer.shareText, share.intent.getStringExtra(Intent.EXTRA_TEXT));
        // RESULT_OK reports the share as done. The backend credits 5, so the reward message shows
        // and the balance becomes 5.00.
        shadowOf(a).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(AppSupport.waitFor(() -> messageDialog() != null, 10000));
        assertEquals("Congrates, You have earn Rs 5.", message(messageDialog()));
        assertEquals("5.00", prefs.getCurrentBalance());

        // Shared again: the backend answers "0", so no reward message and no new credit.
        ScreenOfferDetails b = tapContinue(offer);
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The latest dialog is now the loader shown while the reward request runs. Its closing
        // means the reply arrived.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertNotSame(messageDialog(), loader);
        assertTrue(AppSupport.waitFor(() -> !loader.isShowing(), 10000));
        // Only the first share ever produced a MessageDialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MessageDialog).count());
        AppUtils.refreshBalance(app);
        assertEquals("5.00", prefs.getCurrentBalance());
        // use_share_type 1 switches the share to the other package, with request code 9899.
        prefs.setInt("use_share_type", 1);
        share = shadowOf(tapContinue(offer)).getNextStartedActivityForResult();
        assertEquals(9899, share.requestCode);
        assertEquals("com.facebook.katana", share.intent.getPackage());
    }
}
