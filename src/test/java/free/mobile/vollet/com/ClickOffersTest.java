/*
 * Drives the click-offer flow end to end under Robolectric. A drawer row on ScreenOffer opens the
 * click-campaign list, and a tapped row starts Custom_Browser with the offer's extras. Leaving the
 * browser with back then credits the pay amount, once per campaign. setUp gives every test a fresh
 * backend and a registered user and schedules campaigns before AppPrefs is read, so the balance
 * assertions start from an empty balance. offerIntent lets the later tests open the browser
 * directly, and pressBack is how every test triggers crediting.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.utils.Campaign;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ClickOffersTest {
    private Context ctx;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        ctx = ApplicationProvider.getApplicationContext();
        AppSupport.freshBackend();
        AppSupport.registered(ctx);
        Campaign.scheduleCampaigns(ctx); // as the splash does after registration
        prefs = new AppPrefs(ctx);
    }

    /**
     * Carries the same extras the list puts on the browser intent, which the first test checks one
     * by one, so the browser can be started without going through the list.
     */
    private Intent offerIntent(String url) {
        return new Intent(ctx, Custom_Browser.class).putExtra("redirectUrl", url).putExtra("campId", "301")
                .putExtra("campPayAmount", "0.5").putExtra("isFromList", "1");
    }

    private static String lastDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Back is what credits the offer. Waiting until isFinishing is true makes sure the browser has
     * finished before balances are read, and the assertion fails the test if that takes longer
     * than 10 seconds.
     */
    private static void pressBack(Custom_Browser browser) throws Exception {
        browser.onBackPressed();
        assertTrue(AppSupport.waitFor(browser::isFinishing, 10000));
    }

    @Test
    public void drawerRowOpensClickOffersAndBackCreditsTheOffer() throws Exception {
        ScreenOffer home = Robolectric.buildActivity(ScreenOffer.class).setup().get();
        home.findViewById(R.id.tvClickOffers).performClick();
        // Advances the main looper 400 ms so the work the click posts runs and the list activity
        // is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScreenClickCampList.class.getName(), listIntent.getComponent().getClassName());

        ActivityController<ScreenClickCampList> listCtl = Robolectric.buildActivity(ScreenClickCampList.class, listIntent).setup();
        RecyclerView rv = listCtl.get().findViewById(R.id.rvClickCamp);
        assertTrue(AppSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3, 10000));
        // Measuring and laying out the RecyclerView creates its child views; before that,
        // getChildAt(0) has nothing to return.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        assertEquals("Travel Deals Today", ((TextView) rv.getChildAt(0).findViewById(R.id.tvCampName)).getText().toString());
        rv.getChildAt(0).performClick();
        Intent open = shadowOf(listCtl.get()).getNextStartedActivity();
        assertEquals(Custom_Browser.class.getName(), open.getComponent().getClassName());
        assertEquals("http://localhost/offer/click1", open.getStringExtra("redirectUrl"));
        assertEquals("301", open.getStringExtra("campId"));
        assertEquals("0.5", open.getStringExtra("campPayAmount"));
        assertEquals("1", open.getStringExtra("isFromList"));
        // Pausing and stopping the list stands for it going to the background behind the browser.
        // The restart().resume() at the end brings it back so that it reloads.
        listCtl.pause().stop();

        Custom_Browser browser = Robolectric.buildActivity(Custom_Browser.class, open).setup().get();
        WebView web = browser.findViewById(R.id.wvCustom);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://localhost/offer/click1", shadowWeb.getLastLoadedUrl());
        // The two history entries give the WebView a page to go back and forward to, so each arrow
        // tap below registers exactly one call.
        shadowWeb.pushEntryToHistory("http://localhost/offer/click1");
        shadowWeb.pushEntryToHistory("http://localhost/offer/click1?page=2");
        browser.findViewById(R.id.ivPrevArrow).performClick();
        browser.findViewById(R.id.ivNextArrow).performClick();
        browser.findViewById(R.id.ivRefresh).performClick();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertEquals(1, shadowWeb.getGoForwardInvocations());
        assertEquals(1, shadowWeb.getReloadInvocations());
        // Reporting 100 percent progress is what makes the browser show the hint dialog about
        // pressing back.
        shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Press 'BACK' button to credit your amount.", lastDialog());

        pressBack(browser);
        // A pay amount of "0.5" is stored with two decimals, so one credit reads "0.50" in both
        // the current and the total balance.
        assertEquals("0.50", prefs.getCurrentBalance());
        assertEquals("0.50", prefs.getString(AppPrefs.totalBalance));

        listCtl.restart().resume();
        // The credited campaign leaves the list, so the three rows seen earlier drop to two.
        assertTrue(AppSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2, 10000));
    }

    @Test
    public void secondBackOnTheSameOfferIsNotPaidTwice() throws Exception {
        // Two rounds on the same campaign id: after the second back the balance must still read
        // 0.50, not 1.00.
        for (int i = 0; i < 2; i++) {
            pressBack(Robolectric.buildActivity(Custom_Browser.class, offerIntent("http://localhost/offer/click1")).setup().get());
            assertEquals("0.50", prefs.getCurrentBalance());
            assertEquals("0.50", prefs.getString(AppPrefs.totalBalance));
        }
    }

    @Test
    public void pageThatFailsToLoadShowsTheNetworkMessage() {
        Custom_Browser browser = Robolectric.buildActivity(Custom_Browser.class, offerIntent("localhost/offer/click1")).setup().get();
        WebView web = browser.findViewById(R.id.wvCustom);
        assertEquals("http://localhost/offer/click1", shadowOf(web).getLastLoadedUrl());
        // Error code -2 with a name-not-resolved description stands for a failed load, and the
        // browser answers it with its network message dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://localhost/offer/click1");
        assertEquals("Error in loading page. Please check your network connection.", lastDialog());
    }
}
