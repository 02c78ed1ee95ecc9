/*
 * Helpers shared by the app's Robolectric tests. One starts and resets the backend and clears
 * FileProvider's cache, one stores a signed-in profile in AppPrefs, one registers that profile
 * with the backend and stores the returned id, and one polls a condition while running the main
 * looper. registered calls signedIn itself and needs the backend running, so tests call
 * freshBackend first.
 */
package free.mobile.vollet.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.scottyab.rootbeer.RootBeer;

import free.mobile.vollet.com.core.AppPrefs;

import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.backend.Backend;

/**
 * Shared test support: the backend stand-in with fresh state, a registered user, and waiting for work
 * that the app does on its own threads.
 */
public class AppSupport {

    /** RootBeer finds the host's su on Linux; the tests run as on an unrooted phone (robolectric.properties). */
    @Implements(RootBeer.class)
    public static class ShadowRootBeer {
        @Implementation
        protected boolean isRooted() {
            return false;
        }
    }

    public static void freshBackend() throws Exception {
        // Started first and then reset, so each test begins with empty backend state.
        Backend.start();
        Backend.reset();
        // FileProvider caches its roots statically, and every test gets a new cache dir.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is needed to reach it. The static map is cleared so
        // stale roots for an earlier cache directory are dropped.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Stores a signed-in profile (as GooglePlusActivity does) and gender and age (as the splash does). */
    public static void signedIn(Context context) {
        AppPrefs prefs = new AppPrefs(context);
        prefs.setString(AppPrefs.userName, "Test User");
        prefs.setString(AppPrefs.userGoogleEmailId, "test.user@example.com");
        prefs.setString(AppPrefs.userGoogleId, "g-test-1");
        // The profile picture is stored as an empty string rather than left unset.
        prefs.setString(AppPrefs.userProfilePic, "");
        prefs.setString(AppPrefs.userGender, "M");
        prefs.setString(AppPrefs.userAge, "22");
    }

    /** A user the backend knows: signed in, registered through the registration endpoint, id stored. */
    public static String registered(Context context) throws Exception {
        signedIn(context);
        java.util.List<org.apache.http.NameValuePair> params = new java.util.ArrayList<>();
        params.add(new org.apache.http.message.BasicNameValuePair("user_g_id", "g-test-1"));
        params.add(new org.apache.http.message.BasicNameValuePair("user_email", "test.user@example.com"));
        params.add(new org.apache.http.message.BasicNameValuePair("user_name", "Test User"));
        // The id, email and name sent here are the same ones signedIn stored, so the backend and
        // the preferences describe one user.
        String reply = free.mobile.vollet.com.helpers.AppUtils.postRequest("user_registration_new.php", params, context);
        // getString throws if the reply has no "u_id", so a failed registration fails the test at
        // once.
        String userId = new org.json.JSONObject(reply).getString("u_id");
        new AppPrefs(context).setString(AppPrefs.userId, userId);
        return userId;
    }

    /** Idles the main looper until the condition holds or the time runs out; returns the last result. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The condition is always checked at least once, even with a zero timeout.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs the work queued on the main looper, such as results that background threads
            // posted, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Sleeping 20 ms lets the app's own threads progress. A 100 ms wait therefore checks
            // the condition about six times before returning false.
            Thread.sleep(20);
        }
    }
}
