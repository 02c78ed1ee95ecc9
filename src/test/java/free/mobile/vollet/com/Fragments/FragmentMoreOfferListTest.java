/*
 * Checks that the More tab of ScreenOffer shows only the entries its stored settings enable, and
 * that the enabled entries open their targets. The first pass uses the settings the backend sent
 * at launch. The second pass overwrites those preferences and reselects the tab, and the tab must
 * then reflect the new values.
 */
package free.mobile.vollet.com.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.ScreenCustomWebview;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.ScreenOfferTest;
import free.mobile.vollet.com.core.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FragmentMoreOfferListTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        ScreenOfferTest.freshUser(app);
    }

    /**
     * Returns 1 for a visible entry and 0 otherwise, in a fixed order (games, quiz, offer wall,
     * gift wall), for comparison with a printed array.
     */
    private static int[] visibility(ScreenOffer a) {
        int[] ids = {R.id.tvPlayGames, R.id.tvQureka, R.id.tvMoreAyetOffers, R.id.tvMoreExploreGift};
        int[] shown = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            shown[i] = a.findViewById(ids[i]).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void moreTabOffersTheEntriesItsSettingsEnable() throws Exception {
        // no custom-tab service binds here: games open in the app's web view
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        ScreenOffer a = ScreenOfferTest.launch();
        BottomNavigationView nav = a.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_more);
        ShadowLooper.idleMainLooper();
        // the backend's settings enable games, quiz and Ayet offers, not the gift wall
        assertEquals("[1, 1, 1, 0]", java.util.Arrays.toString(visibility(a)));
        a.findViewById(R.id.tvPlayGames).performClick();
        ShadowLooper.idleMainLooper();
        Intent games = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenCustomWebview.class.getName(), games.getComponent().getClassName());
        assertEquals("http://localhost/offer/gamezop", games.getStringExtra("url"));

        AppPrefs prefs = new AppPrefs(app);
        // A "0" and an empty string both count as off, one boolean turns the offer wall off and
        // the other turns the gift wall on, which gives [0, 0, 0, 1].
        prefs.setString(AppPrefs.showGamezop, "0");
        prefs.setString(AppPrefs.showQureka, "");
        prefs.setBoolean(AppPrefs.isAyetOfferActive, false);
        prefs.setBoolean(AppPrefs.isMobvistaOfferActive, true);
        // Switching to home and back to More rebuilds the tab, so it reads the changed
        // preferences.
        nav.setSelectedItemId(R.id.navigation_home);
        nav.setSelectedItemId(R.id.navigation_more);
        ShadowLooper.idleMainLooper();
        assertEquals("[0, 0, 0, 1]", java.util.Arrays.toString(visibility(a)));
        a.findViewById(R.id.tvMoreExploreGift).performClick();
        assertTrue(ScreenOffer.isThirdPartyScreenOpen());
    }
}
