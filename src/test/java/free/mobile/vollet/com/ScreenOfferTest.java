/*
 * Tests the offers home ScreenOffer once its campaign list has loaded. It covers the token upload
 * and the old-app prompt, the upgrade dialog, the top bar and drawer texts and their navigation,
 * the balance refresh on resume, the share image and the check-in broadcasts. freshUser resets the
 * backend and the static state screens keep between tests, then registers a user. launch builds
 * the screen and polls until the list has rows and its progress bar is gone. The helpers are
 * static and not private so other tests can reuse them. tap and idle advance the main looper by
 * hand because drawer clicks and image sharing run as posted work.
 */
package free.mobile.vollet.com;

import static free.mobile.vollet.com.AppSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.ads.unity.InterstitialAds;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.Campaign;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The offers home (jobs 6 and 14): list follow-ups, top bar, drawer, balance, share image, check-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOfferTest {
    private Application app;
    private AppPrefs prefs;

    /** A registered user, with no state left by an earlier test. */
    public static void freshUser(Context context) throws Exception {
        AppSupport.freshBackend();
        // These statics survive from one test to the next in the same process, so they are cleared
        // before the user registers.
        Campaign.instance = null;
        InterstitialAds.reset();
        BaseActivity.NEED_TO_UPDATE_AMOUNT = false;
        BaseActivity.AMOUNT_LABLE = null;
        AppSupport.registered(context);
    }

    /** Starts the offers home and waits until its list has loaded. */
    public static ScreenOffer launch(ActivityController<ScreenOffer> controller) throws Exception {
        ScreenOffer a = controller.setup().get();
        RecyclerView rv = a.findViewById(R.id.rvOffers);
        // Both must hold, rows present and progress bar hidden, within 10000 ms, or the assertion
        // fails.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() > 0
                && a.findViewById(R.id.pb).getVisibility() == View.GONE, 10000));
        return a;
    }

    public static ScreenOffer launch() throws Exception {
        return launch(Robolectric.buildActivity(ScreenOffer.class));
    }

    public static void install(Context context, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The entry gets an ApplicationInfo carrying the same package name as well as the
        // PackageInfo.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the view and returns what it started. */
    static Intent tap(Activity a, View view) {
        view.performClick();
        idle(300);   // drawer rows open after the drawer closes
        return shadowOf(a).getNextStartedActivity();
    }

    static String post(Context context, String endpoint, String... pairs) {
        List<NameValuePair> params = new ArrayList<>();
        // Reads the varargs as key, value, key, value.
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return AppUtils.postRequest(endpoint, params, context);
    }

    static void assertRatingShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a RatingDialog that is still showing.
        assertTrue(dialog instanceof RatingDialog && dialog.isShowing());
    }

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        freshUser(app);
        prefs = new AppPrefs(app);
    }

    @Test
    public void afterTheListLoadsTheTokenIsSentAndTheOldAppPrompted() throws Exception {
        // The token is stored before launch. Polling registration until need_to_send_token is
        // false shows the screen sent it after the list loaded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Token", "tok-1").commit();
        // This installed package triggers the two-button prompt, whose positive button asks to
        // uninstall it.
        install(app, "com.pocketmoney.freemobilerecharge");
        ScreenOffer a = launch();
        // the backend holds the token now: registration no longer asks for one
        assertTrue(waitFor(() -> !new JSONObject(post(app, "user_registration_new.php", "user_g_id", "g-test-1"))
                .getBoolean("need_to_send_token"), 5000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof DialogAlertWithTwoButton && prompt.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // live version 1 = the app's: no upgrade
        Intent uninstall = tap(a, prompt.findViewById(R.id.btnPositive));
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.pocketmoney.freemobilerecharge", uninstall.getDataString());
    }

    @Test
    public void upgradeDialogOnlyWhenTheStoredVersionIsHigher() throws Exception {
        ScreenOffer a = launch();
        // showUpgradeDialog reports whether it showed the dialog. It shows it only once
        // liveVersionCode is raised to 2, and the positive button then opens updateRedirectUrl.
        assertFalse(a.showUpgradeDialog());
        prefs.setInt(AppPrefs.liveVersionCode, 2);
        assertTrue(a.showUpgradeDialog());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("new Update"));
        Intent store = tap(a, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(prefs.getString(AppPrefs.updateRedirectUrl), store.getDataString());
    }

    @Test
    public void topBarAndDrawerShowTheUserAndOpenTheirDestinations() throws Exception {
        // settings an earlier start's list stored: top bar and drawer read them when built
        prefs.setCurrentBalance("12");
        prefs.setString(AppPrefs.logicReferrerAmount, "10");
        prefs.setString(AppPrefs.rateAmount, "5");
        prefs.setString(AppPrefs.needDisplayPlayNow, "true");
        prefs.setString(AppPrefs.showNonRewardGame, "0");
        prefs.setBoolean(AppPrefs.isMobvistaOfferActive, true);
        ScreenOffer a = launch();
        // The same balance appears twice: with the ₹ sign in the top bar and with the Rs label in
        // the drawer.
        assertEquals("₹ 12", text(a.findViewById(R.id.tvWalletAmount)));
        assertEquals("Get ₹10", text(a.findViewById(R.id.tvReferrerAmount)));
        assertEquals("Test User", text(a.findViewById(R.id.tvEmailId)));
        assertEquals("Rs 12", text(a.findViewById(R.id.tvWallet)));
        assertEquals("Rate us & Get Rs 5", text(a.findViewById(R.id.tvRateUs)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvPlayNow).getVisibility());
        // showNonRewardGame "0" hides the non-reward games card, and isMobvistaOfferActive true
        // shows the explore gift row.
        assertEquals(View.GONE, a.findViewById(R.id.cvNonRewardedGames).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvExploreGift).getVisibility());

        // views and targets are parallel arrays: tapping views[i] must start targets[i].
        int[] views = {R.id.tvWalletAmount, R.id.tvReferrerAmount /* no WhatsApp here */, R.id.tvClickOffers,
                R.id.tvRechargeNow, R.id.tvEarningAndSpends, R.id.tvInviteFriends, R.id.tvLeaderBoard, R.id.tvAboutUs};
        Class<?>[] targets = {MyWalletActivity.class, ScreenSocialIncent.class, ScreenClickCampList.class,
                RechargeActivity.class, MyWalletActivity.class, ScreenSocialIncent.class, Leaderboard.class,
                ScreenAboutUs.class};
        for (int i = 0; i < views.length; i++) {
            assertEquals(targets[i].getName(), tap(a, a.findViewById(views[i])).getComponent().getClassName());
        }
        // Privacy policy and coupon rows start URI intents rather than screens of this app.
        assertEquals(BaseActivity.getPrivacyPolicyUrl(a), tap(a, a.findViewById(R.id.tvPrivacyPolicy)).getDataString());
        assertEquals("market://details?id=com.winsofttech.cashbackcoupons",
                tap(a, a.findViewById(R.id.tvCouponOffers)).getDataString());
        // The gift opens a third-party screen, which is checked through isThirdPartyScreenOpen
        // rather than a started intent.
        tap(a, a.findViewById(R.id.ivGift));
        assertTrue(ScreenOffer.isThirdPartyScreenOpen());
        tap(a, a.findViewById(R.id.tvRateUs));
        assertRatingShown();
        // The reset forgets the first rating dialog, so the next check sees only the one the bar
        // opens.
        ShadowDialog.reset();
        // the layout's "Rate us" bar is bound to onRateClick
        ViewGroup main = a.findViewById(R.id.llMainOffer);
        // The Rate us bar is found by position, as the child just before nav_view in llMainOffer.
        tap(a, main.getChildAt(main.indexOfChild(a.findViewById(R.id.nav_view)) - 1));
        assertRatingShown();
    }

    @Test
    public void resumeWithTheFlagFetchesTheBalanceIntoDrawerAndTopBar() throws Exception {
        // the backend credits 0.50 for a click offer
        post(app, "submit_cpc_new.php", "user_id", prefs.getString(AppPrefs.userId), "camp_id", "301", "is_from_list", "1");
        // Conversion is on with a payout ratio of 10. Prefs keep the raw 0.50, while the views
        // show 0.50 × 10 = 5.
        prefs.setNeedToConvertAmount(true);
        prefs.setPayoutRatio(10);
        prefs.setString(AppPrefs.paymentCurrency, "Coins");
        ActivityController<ScreenOffer> controller = Robolectric.buildActivity(ScreenOffer.class);
        ScreenOffer a = launch(controller);
        assertEquals("0.10", prefs.getCurrentBalance());   // nothing fetched without the flag
        BaseActivity.NEED_TO_UPDATE_AMOUNT = true;
        // Pause then resume runs onResume with the flag set. It fetches the balance and clears the
        // flag, which the poll waits for.
        controller.pause().resume();
        assertTrue(waitFor(() -> !BaseActivity.NEED_TO_UPDATE_AMOUNT, 5000));
        assertEquals("0.50", prefs.getCurrentBalance());
        assertEquals("0.50", prefs.getString(AppPrefs.totalBalance));
        assertEquals("₹ 5", text(a.findViewById(R.id.tvWalletAmount)));
        assertEquals("Coins 5", text(a.findViewById(R.id.tvWallet)));
    }

    @Test
    public void shareImageGoesToTheChosenAppOrAnySendHandler() throws Exception {
        // With the PKG_WHATS_APP package installed, tapping the referrer amount sends the image
        // straight to it using INT_WHATS_APP_DIRECT.
        install(app, ScreenSocialIncent.PKG_WHATS_APP);
        prefs.setCurrentBalance("25");
        ScreenOffer a = launch();
        a.findViewById(R.id.tvReferrerAmount).performClick();
        ViewGroup holder = a.findViewById(R.id.llShareLayout);
        assertEquals("Test User", text(holder.findViewById(R.id.tvUserNameShare)));
        assertEquals("Rs 25", text(holder.findViewById(R.id.tvRechargeAmountShare)));
        // The image is captured from posted work. After 2000 ms shareimage.jpg in the cache dir is
        // non-empty, its Uri comes from the package name + ".provider" authority, and the holder
        // has been emptied.
        idle(2000);
        assertTrue(new File(a.getCacheDir(), "shareimage.jpg").length() > 0);
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ScreenSocialIncent.INT_WHATS_APP_DIRECT, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals(ScreenSocialIncent.PKG_WHATS_APP, sent.intent.getPackage());
        Uri stream = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertEquals(0, holder.getChildCount());
        // Facebook is missing: any ACTION_SEND handler
        assertTrue(a.createShareImg(a, ScreenSocialIncent.PKG_FB_APP));
        idle(2000);
        Intent any = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, any.getAction());
        assertNull(any.getPackage());
        assertEquals(stream, any.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareImageShowsTheConvertedBalanceWhereCommaIsTheDecimalSeparator() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as decimal separator. "Coins 12.5", from 1.25 × 10, must
        // still use a dot. The finally block restores the default locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            prefs.setNeedToConvertAmount(true);
            prefs.setPayoutRatio(10);
            prefs.setString(AppPrefs.paymentCurrency, "Coins");
            prefs.setCurrentBalance("1.25");
            ScreenOffer a = launch();
            assertTrue(a.createShareImg(a, ScreenSocialIncent.PKG_FB_APP));
            assertEquals("Coins 12.5", text(a.findViewById(R.id.tvRechargeAmountShare)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void checkInBroadcastsStoreTheBalanceAndAskForARating() throws Exception {
        ScreenOffer a = launch();
        prefs.setCurrentBalance("31");
        // setPackage limits delivery to this app's receivers. This action makes the screen reread
        // the stored balance 31, and idle(0) runs the queued delivery.
        app.sendBroadcast(new Intent("freem_recharge_update_amount").setPackage(app.getPackageName()));
        idle(0);
        assertEquals("₹ 31", text(a.findViewById(R.id.tvWalletAmount)));
        // This broadcast carries current_bal and total_bal, and the receiver stores both in prefs.
        app.sendBroadcast(new Intent("check_in_updateAmount").setPackage(app.getPackageName())
                .putExtra("current_bal", "33").putExtra("total_bal", "80"));
        idle(0);
        assertEquals("33", prefs.getCurrentBalance());
        assertEquals("80", prefs.getString(AppPrefs.totalBalance));
        // The first back press shows the rating dialog instead of finishing. The second one
        // finishes the screen.
        a.onBackPressed();
        assertRatingShown();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
