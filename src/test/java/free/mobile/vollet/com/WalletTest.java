/*
 * Tests the wallet screen's two tabs, earnings and spends, against the stub backend. setUp resets
 * the backend and registers a user, and post sends that id with every request, so the entries it
 * creates belong to the wallet built next. The tabs are reached through the fragment manager's
 * list, with index 0 for earnings and 1 for spends. Rows are read only after a layout is forced.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.helpers.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private Context ctx;
    private String userId;

    @Before
    public void setUp() throws Exception {
        ctx = ApplicationProvider.getApplicationContext();
        AppSupport.freshBackend();
        userId = AppSupport.registered(ctx);
    }

    /**
     * user_id always goes first; the remaining arguments are key and value pairs in order, so kv
     * must have an even length or the loop reads past its end.
     */
    private void post(String endpoint, String... kv) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", userId));
        for (int i = 0; i < kv.length; i += 2) {
            params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        AppUtils.postRequest(endpoint, params, ctx);
    }

    /**
     * Relies on the fragment manager listing the fragments in tab order.
     */
    private static View tab(MyWalletActivity wallet, int index) {
        List<Fragment> fragments = wallet.getSupportFragmentManager().getFragments();
        return fragments.get(index).getView();
    }

    private static String row(RecyclerView rv, int position, int id) {
        // Measuring and laying out the list at 480 by 2000 pixels makes it create child views for
        // its rows; without this getChildAt can return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return ((TextView) rv.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void walletShowsEarningsAndSpendsTabs() throws Exception {
        // Two campaign credits and one recharge of 0.5 should give two earning rows and one spend
        // row.
        post("submit_cpc_new.php", "camp_id", "301", "is_from_list", "1");
        post("submit_cpc_new.php", "camp_id", "302", "is_from_list", "1");
        post("submit_recharge.php", "mobile_number", "9876543210", "operator_code", "AT", "amount", "0.5");

        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        View earnings = tab(wallet, 0);
        View spends = tab(wallet, 1);
        RecyclerView earned = earnings.findViewById(R.id.walletList);
        RecyclerView spent = spends.findViewById(R.id.walletList);
        // Both tabs load their lists asynchronously, so the test waits until the adapters report 2
        // and 1 items.
        assertTrue(AppSupport.waitFor(() -> earned.getAdapter().getItemCount() == 2
                && spent.getAdapter().getItemCount() == 1, 10000));
        assertEquals("Cricket Score Live", row(earned, 0, R.id.tvAppName));
        assertEquals("0.25", row(earned, 0, R.id.tvAmount));
        assertEquals("Recharge of 9876543210", row(spent, 0, R.id.tvAppName));
        // The spend amount is shown with two decimals, so 0.5 becomes 0.50.
        assertEquals("0.50", row(spent, 0, R.id.tvAmount));
        assertEquals(View.VISIBLE, earnings.getVisibility());
        assertEquals(View.GONE, spends.getVisibility());

        TabLayout tabs = wallet.findViewById(R.id.tabWallet);
        tabs.selectTab(tabs.getTabAt(1));
        // The result of this wait is not asserted; the two checks below decide the outcome.
        AppSupport.waitFor(() -> spends.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.GONE, earnings.getVisibility());
        assertEquals(View.VISIBLE, spends.getVisibility());
        assertTrue(!shown(spends, R.id.tvDataNotAvailable) && !shown(spends, R.id.tvContinue));
    }

    @Test
    public void emptyAndInvalidUserRepliesShowNoDataAndContinueCloses() throws Exception {
        // A registered user with no history and an id the backend does not know must both end in
        // the no-data state.
        for (String user : new String[] {userId, "no-such-user"}) {
            // Overwriting the stored user id before the activity is built makes the wallet query
            // that id.
            new AppPrefs(ctx).setString(AppPrefs.userId, user);
            MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
            for (int i = 0; i < 2; i++) {
                View root = tab(wallet, i);
                // The user id is the failure message, so a failure shows which case broke; the
                // progress bar must be hidden once the empty reply arrives.
                assertTrue(user, AppSupport.waitFor(() -> shown(root, R.id.tvDataNotAvailable) && shown(root, R.id.tvContinue)
                        && !shown(root, R.id.pb), 10000));
            }
            // Continue on the spends tab must close the wallet.
            tab(wallet, 1).findViewById(R.id.tvContinue).performClick();
            assertTrue(wallet.isFinishing());
        }
    }
}
