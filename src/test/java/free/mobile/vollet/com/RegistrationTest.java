/*
 * Runs SplashActivity through registration of a signed-in account against the backend. The tests
 * check what the reply stores in AppPrefs and which screen follows, and how the splash handles a
 * blocked user, a forced update, an unreachable domain and the install referrer. Each test resets
 * the backend and signs in first. start builds the splash, advances the main looper two seconds to
 * cover the first registration's delay, then polls until the splash finishes or the test's own
 * condition holds. Backend's static fields blocked, forceUpdate and lastRegistration steer and
 * record the server side, so they are set before start and read after it.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Jobs 3-5: registration of a signed-in user and its error paths, the returning user, the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final AppPrefs prefs = new AppPrefs(app);

    @Before
    public void signedIn() throws Exception {
        // The backend is reset before the account is signed in.
        AppSupport.freshBackend();
        AppSupport.signedIn(app);
    }

    /** Starts the splash and waits until it finishes or the condition holds; a first registration waits 2 s. */
    private SplashActivity start(Intent intent, Callable<Boolean> until) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // idleFor runs every main-looper task due within the next 2 s, which covers the delayed
        // first registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The boolean from waitFor is ignored, and the wait gives up after 10000 ms. Callers
        // assert the state they expect afterwards.
        AppSupport.waitFor(() -> splash.isFinishing() || until.call(), 10000);
        return splash;
    }

    private SplashActivity start() throws Exception {
        // The extra condition is always false, so this only waits for the splash to finish.
        return start(new Intent(app, SplashActivity.class), () -> false);
    }

    private static String startedClass(Activity splash) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void returningUserRegistersStraightAwayAndHandsOnTheNotification() throws Exception {
        // The type and camp_details extras must reach the offers home unchanged, as the asserts
        // below check.
        SplashActivity splash = start(new Intent(app, SplashActivity.class).putExtra("type", "7")
                .putExtra("camp_details", "{\"camp_id\":\"201\"}"), () -> false);
        // The account is already signed in, so the sign-in button stays hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.sign_in_button).getVisibility());
        assertTrue(splash.isFinishing());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(ScreenOffer.class.getName(), home.getComponent().getClassName());
        assertEquals("7", home.getStringExtra("type"));
        assertEquals("{\"camp_id\":\"201\"}", home.getStringExtra("camp_details"));
        // The user id the backend assigned is stored in prefs.
        assertEquals("101", prefs.getString(AppPrefs.userId));
        // the reply's available_points is the balance; its ad_occurrence is the ad gate's click count
        assertEquals("0.00", prefs.getCurrentBalance());
        assertEquals(3, prefs.getInt(AppPrefs.adsClickCount));

        // the next start registers the same user again
        Backend.lastRegistration = null;
        // lastRegistration was cleared just before, so a non-null value proves this second start
        // sent a new registration for the same account id.
        assertTrue(start().isFinishing());
        assertEquals("g-test-1", Backend.lastRegistration.get("user_g_id"));
        assertEquals("101", prefs.getString(AppPrefs.userId));
    }

    @Test
    public void invalidUserShowsItsMessage() throws Exception {
        // The backend refuses a blocked account id. The result is a toast, a splash that stays
        // open and no stored user id.
        Backend.blocked.add("g-test-1");
        SplashActivity splash = start(new Intent(app, SplashActivity.class), () -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.txt_InvalidUserMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(prefs.getString(AppPrefs.userId));
    }

    @Test
    public void forceUpdateShowsTheUpdateDialogWithItsLink() throws Exception {
        // With forceUpdate the reply demands an update. The dialog's positive button opens the
        // store page for the app's package.
        Backend.forceUpdate = true;
        SplashActivity splash = start(new Intent(app, SplashActivity.class),
                () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of Pocket Money is available. Please update to continue.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the view intent is started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pocketmoney.freerecharge", store.getDataString());
    }

    @Test
    public void unknownHostRetriesOnceThroughTheFirestoreDomain() throws Exception {
        // Hosts under .invalid never resolve, so the first request fails. The splash then reads
        // domain_path from the extra_param collection, stores it as domain_name and registers
        // again.
        prefs.setString("domain_name", "http://unknown-host.invalid/api/");
        // Clearing persistence drops cached documents, so only the document added here is found.
        FirebaseFirestore.getInstance().clearPersistence();
        FirebaseFirestore.getInstance().collection("extra_param")
                .add(Collections.singletonMap("domain_path", "http://localhost/api/"));
        SplashActivity splash = start();
        assertEquals("http://localhost/api/", prefs.getString("domain_name"));
        assertEquals(ScreenOffer.class.getName(), startedClass(splash));
        assertEquals("101", prefs.getString(AppPrefs.userId));
    }

    @Test
    public void referrerAndAdvertisingIdAreReadOnceAndTheReferrerIsSent() throws Exception {
        // the Play Store: a recent version whose referrer service hands out the (encoded) referrer
        AtomicInteger lookups = new AtomicInteger();
        // Registers the store package, its referrer service and the bind intent filter. Binding
        // then resolves to the Stub below, whose c method answers each lookup.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        pm.installPackage(store);
        pm.addServiceIfNotPresent(service);
        String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        pm.addIntentFilterForService(service, new IntentFilter(action));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(service),
                service, new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        // Counts the lookups, so the test can prove the referrer is read only once
                        // across two starts.
                        lookups.incrementAndGet();
                        Bundle reply = new Bundle();
                        // The value is URL-encoded. Registration and prefs must both receive the
                        // decoded form asserted below.
                        reply.putString("install_referrer", "FMR_55%26utm_source%3Dshare");
                        return reply;
                    }
                });

        assertTrue(start().isFinishing());
        assertEquals(1, lookups.get());
        assertEquals("FMR_55&utm_source=share", Backend.lastRegistration.get("referrer_id"));
        assertEquals("FMR_55&utm_source=share", prefs.getString(AppPrefs.secondReferrer));
        // The advertising id arrives asynchronously, so the test polls for it for up to 5000 ms.
        assertTrue(AppSupport.waitFor(() -> prefs.getString(AppPrefs.googleAdvertId) != null, 5000));
        String advertId = prefs.getString(AppPrefs.googleAdvertId);

        // the next start asks neither again (the stand-in would now make a new advertising id)
        app.getSharedPreferences("adid", Context.MODE_PRIVATE).edit().clear().commit();
        // Lookups still at 1 and the advertising id unchanged after this start show that both
        // stored values were reused.
        assertTrue(start().isFinishing());
        // No condition marks a lookup that should not happen, so a short sleep gives any
        // background lookup time to run before the counts are checked.
        Thread.sleep(200);
        assertEquals(1, lookups.get());
        assertEquals(advertId, prefs.getString(AppPrefs.googleAdvertId));
    }
}
