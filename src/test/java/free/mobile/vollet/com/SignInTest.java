/*
 * Drives the splash screen's sign-in flow under Robolectric against a freshly reset stub backend.
 * Each test builds a new splash activity and a preferences wrapper over it in launch. It then sets
 * the terms checkbox, clicks sign-in through clickSignIn and feeds a result back into the
 * activity. The helpers read the most recent dialog: latestMessage gives its text and choose
 * clicks a list item by label, so the gender and age pickers must be the latest dialog when they
 * are used. The last test checks event logging directly, without the activity.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.core.EventManager;
import free.mobile.vollet.com.helpers.AppUtils;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;
import vendor.analytics.events.EventReporter;

/** Job 2: first sign-in from the splash, gender and age, then the registration of job 3. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PIC = "http://localhost/img/asha.png";
    private SplashActivity splash;
    private AppPrefs prefs;

    @Before
    public void launch() throws Exception {
        // The backend is reset before the activity is built because the splash contacts it during
        // setup, and the registration test later reads Backend.lastRegistration.
        AppSupport.freshBackend();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        prefs = new AppPrefs(splash);
    }

    /**
     * Sets the terms checkbox, clicks sign-in and returns the intent started for a result, or null
     * when the click started nothing.
     */
    private Intent clickSignIn(boolean accepted) {
        ((CheckBox) splash.findViewById(R.id.cbAccept)).setChecked(accepted);
        splash.findViewById(R.id.sign_in_button).performClick();
        return shadowOf(splash).getNextStartedActivityForResult() == null ? null
                : shadowOf(splash).getNextStartedActivity();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Compares each list item with equals and clicks every match, so a label missing from the list
     * clicks nothing and the assertion that follows fails rather than this helper.
     */
    private static void choose(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (item.equals(dialog.getListView().getItemAtPosition(i))) {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void termsCheckboxGatesTheSignIn() {
        assertEquals(View.VISIBLE, splash.findViewById(R.id.sign_in_button).getVisibility());
        // With the box unchecked no activity is started; the click only shows the terms alert that
        // is checked next.
        assertNull(clickSignIn(false));
        assertEquals("Please accept Terms Of Use and Privacy policy", latestMessage());
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, clickSignIn(true).getAction());
    }

    @Test
    public void signInStoresProfileAsksGenderAndAgeThenRegisters() throws Exception {
        Drawable before = splash.profile_image.getDrawable(); // the earners' rows hold the same view id
        // The result intent carries the account extras, and receiveResult delivers it to the
        // splash as if the sign-in activity had returned.
        shadowOf(splash).receiveResult(clickSignIn(true), Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-42").putExtra(GoogleSignIn.EXTRA_EMAIL, "asha@example.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Asha Rao").putExtra(GoogleSignIn.EXTRA_PHOTO_URL, PIC));
        String[][] stored = {{AppPrefs.userName, "Asha Rao"}, {AppPrefs.userGoogleEmailId, "asha@example.com"},
                {AppPrefs.userGoogleId, "g-42"}, {AppPrefs.userProfilePic, PIC}};
        // Each pair is a preference key and the value expected from the matching extra.
        for (String[] kv : stored) {
            assertEquals(kv[1], prefs.getString(kv[0]));
        }
        assertEquals(View.GONE, splash.findViewById(R.id.sign_in_button).getVisibility());
        // The profile picture loads asynchronously from PIC, so the test polls for up to 10
        // seconds until the drawable differs from the one captured before sign-in.
        assertTrue(AppSupport.waitFor(() -> splash.profile_image.getDrawable() != before, 10000));
        // Gender is picked before age; each pick must lead to the next dialog, since choose always
        // acts on the latest one.
        choose("Other");
        assertEquals("M", prefs.getString(AppPrefs.userGender));
        choose("22 Years");
        assertEquals("22", prefs.getString(AppPrefs.userAge));

        // registration with the stored profile, then the offers home
        assertTrue(AppSupport.waitFor(splash::isFinishing, 10000));
        assertEquals(ScreenOffer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Expected fields of the registration request as the stub backend recorded them; the
        // referrer is expected to be absent.
        String[][] sent = {{"user_email", "asha@example.com"}, {"user_g_email", "asha@example.com"},
                {"user_name", "Asha Rao"}, {"user_profile_pic", PIC}, {"user_g_id", "g-42"},
                {"device_info", AppUtils.getDeviceInfo()}, {"is_root_device", "0"},
                {"internet_type", "low"}, // Robolectric's network is EDGE (2G)
                {"referrer_id", null}};
        for (String[] kv : sent) {
            // The key doubles as the failure message, so a mismatch names the field.
            assertEquals(kv[0], kv[1], Backend.lastRegistration.get(kv[0]));
        }
        // These values come from the stub backend's registration reply and are stored before the
        // offers screen opens.
        assertEquals("101", prefs.getString(AppPrefs.userId));
        assertEquals("FMR_101", prefs.getString(AppPrefs.referralId));
        assertEquals("10", prefs.getString(AppPrefs.logicMinRechargeAmount));
    }

    @Test
    public void signInWithoutAccountFails() {
        // A cancelled result with no extras counts as a failed sign-in: the error alert appears,
        // the splash finishes and no Google id is stored.
        shadowOf(splash).receiveResult(clickSignIn(true), Activity.RESULT_CANCELED, new Intent());
        assertEquals("Error in Google Plus Login. Please try again later.", latestMessage());
        assertTrue(splash.isFinishing());
        assertNull(prefs.getString(AppPrefs.userGoogleId));
    }

    @Test
    public void eventValueTakesTheReplacementLiterally() {
        // Both $ and the backslash are special in java.util.regex replacement strings; the
        // expected text shows the value replaces VALUE unchanged.
        EventManager.logEventReplacingValue(EventManager.profilePage, EventManager.genderEvent, "Share VALUE Click", "A$1 \\ B");
        List<Map.Entry<String, Map<String, String>>> events = EventReporter.getLastEvents();
        // Only the last reported event is checked, read from the reporter's recorded list.
        assertEquals("Share A$1 \\ B Click", events.get(events.size() - 1).getValue().get(EventManager.genderEvent));
    }
}
