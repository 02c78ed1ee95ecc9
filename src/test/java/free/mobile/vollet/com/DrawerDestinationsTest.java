/*
 * Taps each drawer row and More-tab entry of ScreenOffer and checks where it leads: a started
 * activity, a dialog, a share intent, an external browser or store page, or an offer wall. setUp
 * stores the flags the drawer reads when it is built, launches the screen and waits for the
 * backend settings. It then clears the intents the launch started, so that row() returns only what
 * its own tap started. The view helpers walk the shown view tree to find dialog widgets by type or
 * by text. install() fakes an installed app with a launcher activity so launch and share intents
 * resolve.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.ads.unity.InterstitialAds;

import com.ayetstudios.publishersdk.AyetSdk;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.helpers.AppUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Job 11: each drawer row of ScreenOffer opens its destination, through the ad gate where the code sends it. */
@RunWith(RobolectricTestRunner.class)
public class DrawerDestinationsTest {
    private Application app;
    private AppPrefs prefs;
    /**
     * The home screen whose rows are tapped. It is built once per test in setUp, after the drawer
     * flags are stored.
     */
    private ScreenOffer screen;

    @Before
    public void setUp() throws Exception {
        AppSupport.freshBackend();
        app = ApplicationProvider.getApplicationContext();
        AppSupport.registered(app);
        InterstitialAds.reset(); // a gate another test left holds that test's settings
        prefs = new AppPrefs(app);
        // flags the offer list of an earlier start stored (the drawer reads them when it is built)
        prefs.setBoolean(AppPrefs.isAyetOfferActive, true);
        prefs.setString(AppPrefs.showNonRewardGame, "1");
        screen = Robolectric.buildActivity(ScreenOffer.class).setup().get();
        // Waits until a backend setting has been stored, which shows the launch's settings request
        // has finished; the game tests read their URLs from these preferences.
        assertTrue(AppSupport.waitFor(() -> !AppUtils.isNullOrEmpty(prefs.getString(AppPrefs.qurekaUrl)), 10000));
        // Drops whatever the launch itself started, so row() sees only the intent of its own tap.
        shadowOf(screen).clearNextStartedActivities();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a drawer row and returns the activity it started, if any. */
    private Intent row(int id) {
        // Returns null when the tap starts nothing. The 300 ms idle lets handlers the click posts
        // on the main looper run first.
        screen.findViewById(id).performClick();
        idle(300);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Depth-first, pre-order walk that adds every shown view of the given type to the list passed
     * in and returns that list, so first() gets the earliest match in layout order. Children of a
     * hidden view are still visited, but isShown is false for them too, so they are never
     * collected.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view) && view.isShown()) {
            into.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    private static <T extends View> T first(View root, Class<T> type) {
        return views(root, type, new ArrayList<>()).get(0);
    }

    /**
     * Doubles as an assertion: the AssertionError fails the test when no shown TextView under root
     * has exactly this text.
     */
    private static TextView withText(View root, String text) {
        for (TextView view : views(root, TextView.class, new ArrayList<>())) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /**
     * Registers the package with a launcher activity named after it plus ".Main", so launch
     * intents for it resolve and share intents aimed at it find a target.
     */
    private void install(String pkg) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void rechargeInviteLeaderboardAndAboutOpenTheirScreens() throws Exception {
        assertEquals(RechargeActivity.class.getName(), row(R.id.tvRechargeNow).getComponent().getClassName());
        assertEquals(ScreenSocialIncent.class.getName(), row(R.id.tvInviteFriends).getComponent().getClassName());

        // The leaderboard is built from the intent the row started and must list six backend
        // entries. The first row must show a name and the currency label from BaseActivity
        // followed by the amount.
        Leaderboard board = Robolectric.buildActivity(Leaderboard.class, row(R.id.tvLeaderBoard)).setup().get();
        RecyclerView list = board.findViewById(R.id.rvLeaderboard);
        assertTrue(AppSupport.waitFor(() -> list.getAdapter().getItemCount() == 6, 10000));
        // An exact 480 px width gives the rows a real size, and layout then attaches the child
        // views read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 2000);
        withText(list.getChildAt(0), "Rahul Sharma");
        withText(list.getChildAt(0), BaseActivity.getLABLE_AMOUNT(app) + "245.50");

        ScreenAboutUs about = Robolectric.buildActivity(ScreenAboutUs.class, row(R.id.tvAboutUs)).setup().get();
        assertEquals("Free Mobile Recharge", ((TextView) about.findViewById(R.id.tvAboutAppName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void inviteSharesTheImageToEachAppAndShowsTheReferralLink() throws Exception {
        String link = "https://play.google.com/store/apps/details?id=com.pocketmoney.freerecharge&referrer=FMR_101";
        prefs.setString(AppPrefs.referralLink, link);
        prefs.setString(AppPrefs.shareTextWithLink, "Join me: ");
        ScreenSocialIncent invite = Robolectric.buildActivity(ScreenSocialIncent.class, row(R.id.tvInviteFriends)).setup().get();
        assertEquals(link, ((TextView) invite.findViewById(R.id.tvReferralLink)).getText().toString());

        // Buttons and package names pair by index, and each target app is installed just before
        // its button is tapped.
        int[] buttons = {R.id.btnWhatsApp, R.id.btnFacebook, R.id.btnTwitter, R.id.btnInstagram};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.twitter.android", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            install(apps[i]);
            invite.findViewById(buttons[i]).performClick();
            // Advancing 2100 ms of main-looper time lets the delayed share start run before the
            // started intent is read.
            idle(2100);
            ShadowActivity.IntentForResult started = shadowOf(invite).getNextStartedActivityForResult();
            // Only the first button starts its intent for a result with its own request code. The
            // other three report -1, the code Robolectric records for a plain startActivity.
            assertEquals(i == 0 ? ScreenSocialIncent.INT_WHATS_APP : -1, started.requestCode);
            Intent share = started.intent;
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(apps[i], share.getPackage());
            assertEquals("image/jpg", share.getType());
            assertEquals("Join me: " + link, share.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("com.pocketmoney.freerecharge.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        }
        // The shared image is written to the cache directory; a non-empty file shows it was
        // produced.
        assertTrue(new java.io.File(invite.getCacheDir(), "shareimage.jpg").length() > 0);
    }

    @Test
    public void rateUsThanksAtThresholdAndAsksFeedbackBelow() throws Exception {
        // Four stars count as a good rating: a toast, the dialog closing and the store page
        // opening. The second round gives two stars, which leads to the feedback form, and
        // submitting it closes the dialog with a thank-you toast.
        row(R.id.tvRateUs);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        withText(root, "How was your experience with us?");
        withText(root, "Never");
        withText(root, "Maybe Later");
        assertNotNull(first(root, ImageView.class).getDrawable());
        RatingBar stars = first(root, RatingBar.class);
        assertEquals(5, stars.getNumStars());
        stars.setRating(4f);
        // idle(0) runs tasks that are already due without moving the clock, which is enough for
        // the work the rating listener posts.
        idle(0);
        assertEquals("Scroll down to 'Rate Us'", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.pocketmoney.freerecharge", shadowOf(screen).getNextStartedActivity().getDataString());

        row(R.id.tvRateUs);
        dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        root = dialog.getWindow().getDecorView();
        first(root, RatingBar.class).setRating(2f);
        first(root, EditText.class).setText("More offers please");
        withText(root, "Submit").performClick();
        idle(0);
        assertEquals("Thanks for Feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyPolicyOpensInBrowserElseInWebView() throws Exception {
        // With activity checking on, starting an intent that nothing resolves fails. The first tap
        // therefore takes the fallback: the app's own web view, given the URL and a title.
        shadowOf(app).checkActivities(true);
        Intent web = row(R.id.tvPrivacyPolicy);
        String url = "http://localhost/privacypolicy/com.pocketmoney.freerechargePrivacyPolicy.html";
        assertEquals(ScreenCustomWebview.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        assertEquals("Privacy Policy", web.getStringExtra("title"));
        // Confirms the backend serves the policy page for this package at that URL.
        assertTrue(AppUtils.postRequest(url, new ArrayList<>(), app).contains("applies to the app com.pocketmoney.freerecharge"));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Once a browser resolves a VIEW intent for the URL, the same row hands the URL to that
        // browser instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        Intent view = row(R.id.tvPrivacyPolicy);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    /** Games (More tab), non-rewarded games (drawer row) and Qureka (More tab), each with its stored URL. */
    private void openGames(boolean customTab) {
        // Each runnable is paired by index with the preference key that holds the URL it must
        // open.
        Runnable[] opens = {screen::openPlayGameOption, () -> screen.findViewById(R.id.cvNonRewardedGames).performClick(),
                screen::openQurekaOption};
        String[] urls = {"gamezop_url", "non_reward_game_url", "qureka_url"};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            idle(300);
            Intent started = shadowOf(screen).getNextStartedActivity();
            String url = prefs.getString(urls[i]);
            // With a bound tabs service the intent targets the browser package and carries a
            // session extra; otherwise the in-app web view receives the URL.
            if (customTab) {
                assertEquals("com.android.chrome", started.getPackage());
                assertEquals(url, started.getDataString());
                assertTrue(started.hasExtra(CustomTabsIntent.EXTRA_SESSION));
            } else {
                assertEquals(ScreenCustomWebview.class.getName(), started.getComponent().getClassName());
                assertEquals(url, started.getStringExtra("url"));
            }
        }
    }

    @Test
    public void gamesOpenInCustomTabWhenTheServiceBinds() {
        // Only the binding matters, so every override returns a fixed value. The service exists to
        // supply a binder for the connection.
        CustomTabsService service = new CustomTabsService() {
            protected boolean warmup(long f) { return true; }
            protected boolean newSession(CustomTabsSessionToken t) { return true; }
            protected boolean mayLaunchUrl(CustomTabsSessionToken t, Uri u, Bundle b, List<Bundle> l) { return true; }
            protected Bundle extraCommand(String n, Bundle b) { return null; }
            protected boolean updateVisuals(CustomTabsSessionToken t, Bundle b) { return false; }
            protected boolean requestPostMessageChannel(CustomTabsSessionToken t, Uri o) { return false; }
            protected int postMessage(CustomTabsSessionToken t, String m, Bundle b) { return 0; }
            protected boolean validateRelationship(CustomTabsSessionToken t, int r, Uri o, Bundle b) { return false; }
            protected boolean receiveFile(CustomTabsSessionToken t, Uri u, int p, Bundle b) { return false; }
        };
        // Routes a bind for the tabs connection action in the browser package to this service's
        // binder, which makes the custom-tab path available to the games.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.android.chrome"),
                new ComponentName("com.android.chrome", "Tabs"), service.onBind(null));
        openGames(true);
    }

    @Test
    public void gamesOpenInWebViewWhenNoCustomTabServiceBinds() {
        // Makes any bind for the tabs connection action fail, forcing the web-view fallback for
        // all three entries.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        openGames(false);
    }

    @Test
    public void couponsOpenTheAppElseItsStorePage() {
        String pkg = "com.winsofttech.cashbackcoupons";
        // Not installed yet, so the row opens the store page. After install(), the same row starts
        // the package's launcher activity.
        assertEquals("market://details?id=" + pkg, row(R.id.tvCouponOffers).getDataString());
        install(pkg);
        assertEquals(pkg + ".Main", row(R.id.tvCouponOffers).getComponent().getClassName());
    }

    @Test
    public void ayetOffersAndExploreGiftReachTheirWalls() {
        // Cleared first so the assertion sees only the slot this tap showed.
        AyetSdk.lastShownSlot = null;
        row(R.id.tvAyetOffers);
        assertEquals("default_offerwall", AyetSdk.lastShownSlot);
        assertTrue(screen.isAyetOpen());

        // Explore opens the third-party wall and logs an analytics event, so the last logged event
        // must be that one.
        screen.openNavigationItems(BaseActivity.NAV_TYPE_EXPLORE_APP);
        assertTrue(ScreenOffer.isThirdPartyScreenOpen());
        List<android.util.Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        assertEquals("VistaOpenWall", events.get(events.size() - 1).first);
    }
}
