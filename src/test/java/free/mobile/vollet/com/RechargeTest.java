/*
 * Drives the recharge screen end to end under Robolectric. Each test resets the backend, registers
 * a user and seeds the minimum amount and the operator lists in AppPrefs before RechargeActivity
 * is built. recharge fills in the form and taps submit. answer waits for the alert that reports
 * the outcome. post calls backend endpoints directly, either to credit the wallet first or to read
 * spend records back afterwards. Validation failures end in toasts before any dialog exists, so
 * the checks run in that order.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.helpers.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11, recharge: from the wallet balance through submit_recharge.php. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private Application app;
    private AppPrefs prefs;
    private String userId;

    @Before
    public void setUp() throws Exception {
        // The backend is reset before registration, so the new user id and its balance come from
        // the reset state.
        AppSupport.freshBackend();
        app = ApplicationProvider.getApplicationContext();
        userId = AppSupport.registered(app);
        prefs = new AppPrefs(app);
        // as registration (numbers) and the offer list (settings) store them
        prefs.setString(AppPrefs.logicMinRechargeAmount, "10");
        // The names and codes are parallel comma lists. Index 1, which recharge selects, is the
        // second entry of both.
        prefs.setProviderNameList("AIRTEL,JIO");
        prefs.setProviderCodeList("AT,JO");
    }

    /**
     * Pairs the varargs two at a time into form fields. A trailing key with no value is dropped
     * because the loop needs i + 1 in range: ("user_id", "7", "x") sends only one pair.
     */
    static String post(Context context, String endpoint, String... keysAndValues) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        return AppUtils.postRequest(endpoint, params, context);
    }

    private RechargeActivity recharge(String number, String amount) {
        // setup() runs create, start and resume, so the views exist before the fields are filled.
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etMobileNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.etAmount)).setText(amount);
        ((Spinner) activity.findViewById(R.id.spOperator)).setSelection(1);
        // The click either fails validation at once with a toast or starts the request. The
        // activity is returned so callers can read its balance view.
        activity.findViewById(R.id.btnRecharge).performClick();
        return activity;
    }

    /** The message of the dialog that answers the request. */
    private String answer() throws Exception {
        // ProgressDialog extends AlertDialog, so the loader shown during the request would
        // otherwise satisfy the wait. The wait gives up after 10000 ms and the assertion then
        // fails.
        assertTrue(AppSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private String label() {
        // The currency label that screens put in front of amounts, used to build the expected
        // texts.
        return BaseActivity.getLABLE_AMOUNT(app);
    }

    @Test
    public void refusesEmptyNumberAmountBelowMinimumAndBeyondBalanceAndShowsThePaymentError() throws Exception {
        recharge("", "20");
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        // 5 is below the stored minimum of "10", so the toast joins the label and that stored
        // string.
        recharge("9876543210", "5");
        assertEquals("Minimum recharge amount is " + label() + "10", ShadowToast.getTextOfLatestToast());
        // Neither validation failure reaches the request, so no dialog has been shown yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a recharge that fails without a reason from the server shows the stored payment error
        prefs.setPaymentErrorMessage("Your recharge could not be processed right now.");
        // Nothing listens on port 1 of localhost, so the request fails without a server reason and
        // the stored payment error is shown instead.
        prefs.setString("domain_name", "http://localhost:1/api/");
        recharge("9876543210", "10");
        assertEquals("Your recharge could not be processed right now.", answer());
        prefs.setString("domain_name", "");

        recharge("9876543210", "10");
        // A new user has no credit, so 10 exceeds the balance. The empty spend list shows that
        // none of the refused recharges was recorded.
        assertEquals("Insufficient balance", answer());
        assertEquals(0, new JSONObject(post(app, "get_spent_list.php", "user_id", userId))
                .getJSONArray("spent_list").length());
    }

    @Test
    public void rechargeDeductsRecordsSpendAndShowsNewBalance() throws Exception {
        // 2 + 3 + 1.50 instant amounts and a 5 share reward: 11.50
        for (String tracking : new String[] {"trk_quicknotes", "trk_fitstep", "trk_wordblitz"}) {
            // Each tracking id is posted with is_instant_amount 1, so its instant amount is
            // credited at once.
            post(app, "send_amount_to_user.php", "user_id", userId, "camp_tracking_id", tracking, "is_instant_amount", "1");
        }
        // The reply "1" means the share reward was granted.
        assertEquals("1", post(app, "camp_callback_sharing.php", "user_id", userId, "ref_value", "SHR204"));

        RechargeActivity activity = recharge("9876543210", "10");
        // 11.50 minus the 10 recharged leaves 1.50, both in prefs and in the screen's balance
        // view.
        assertEquals("Recharge of Rs 10.00 for 9876543210 is being processed.", answer());
        assertEquals("1.50", prefs.getCurrentBalance());
        assertEquals(label() + "1.50", ((TextView) activity.findViewById(R.id.tvBalance)).getText().toString());

        JSONObject spend = new JSONObject(post(app, "get_spent_list.php", "user_id", userId))
                .getJSONArray("spent_list").getJSONObject(0);
        assertEquals("Recharge of 9876543210", spend.getString("title"));
        assertEquals("Jio", spend.getString("sub_title"));
        // The recent redeem list is queried by device_info rather than user id, and it shows the
        // user's display name with the amount.
        JSONObject recent = new JSONArray(post(app, "get_recent_redeem_list.php", "device_info", "test")).getJSONObject(0);
        assertEquals("Test User", recent.getString("title"));
        assertEquals("10.00", recent.getString("amount"));
    }
}
