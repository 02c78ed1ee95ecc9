/*
 * Checks the offer list on ScreenOffer's home tab against the backend campaigns. It covers the
 * rows shown, their amounts, featured flags and cached icons, and that a tapped row opens the
 * details screen with the campaign attached. It also checks that credited, deactivated-today and
 * already-installed campaigns leave the list. Every test starts from freshUser, and item() forces
 * a full layout so each adapter position has a bound view to read.
 */
package free.mobile.vollet.com.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.AppSupport;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.ScreenOfferDetails;
import free.mobile.vollet.com.ScreenOfferTest;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.database.DatabaseHelper;
import free.mobile.vollet.com.utils.Campaign;
import free.mobile.vollet.com.utils.Campaign.CampaignOffer;
import free.mobile.vollet.com.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentOfferListTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        ScreenOfferTest.freshUser(app);
    }

    /**
     * Measures and lays out at exactly 1080 by 4000 so every position is bound.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, which
     * would make this throw.
     */
    private static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(ScreenOfferTest.text(item(rv, i).findViewById(R.id.tvAppName)));
        }
        return names;
    }

    @Test
    public void listShowsTheBackendCampaignsAndOpensTheTappedOne() throws Exception {
        // With the memory cache emptied first, the icon found later must have been loaded during
        // this launch.
        ImageLoaderHelper.getInstance(app).clearMemoryCache();
        ScreenOffer activity = ScreenOfferTest.launch();
        AppPrefs prefs = new AppPrefs(app);
        assertTrue(prefs.getString(AppPrefs.campListResponse).contains("\"camp_list\""));
        // settings of the reply, stored under their keys by JSON type
        assertEquals(1, prefs.getInt(AppPrefs.liveVersionCode));
        assertEquals(10000, prefs.getInt(AppPrefs.campDeactivateTimeInterval));
        assertTrue(prefs.getBoolean(AppPrefs.isAyetOfferActive));
        assertEquals("http://localhost/offer/gamezop", prefs.getString(AppPrefs.gamezopUrl));

        RecyclerView rv = activity.findViewById(R.id.rvOffers);
        // Six campaigns in backend order; only the first row is marked as featured.
        assertEquals(Arrays.asList("QuickNotes", "FitStep Pedometer", "WordBlitz Puzzle", "Share Pocket Money",
                "ShopKart Deals", "Daily News Brief"), names(rv));
        View first = item(rv, 0);
        assertEquals("Rs 10", ScreenOfferTest.text(first.findViewById(R.id.tvAmount)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvFeatured).getVisibility());
        assertEquals(View.GONE, item(rv, 1).findViewById(R.id.tvFeatured).getVisibility());
        // the icon comes from the backend through Universal Image Loader
        ImageLoaderHelper loader = ImageLoaderHelper.getInstance(app);
        // Waits until the icon bitmap is in the memory cache and the very same object is the one
        // drawn in the first row.
        assertTrue(AppSupport.waitFor(() -> cached(loader) != null && cached(loader) == ((BitmapDrawable)
                ((ImageView) item(rv, 0).findViewById(R.id.imgIcon)).getDrawable()).getBitmap(), 10000));

        item(rv, 0).findViewById(R.id.llCampItem).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenOfferDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("201", ((CampaignOffer) details.getSerializableExtra("details")).campaignId);

        // a credited campaign leaves the list; updateList refreshes
        Campaign.instance.onCampaignSubmitted("201");
        // Submitting 201 takes the six rows down to five. updateList with 202 removes one more and
        // hides the progress bar, leaving four.
        assertTrue(AppSupport.waitFor(() -> rv.getAdapter().getItemCount() == 5, 5000));
        activity.updateList("202");
        assertTrue(AppSupport.waitFor(() -> rv.getAdapter().getItemCount() == 4
                && activity.findViewById(R.id.pb).getVisibility() == View.GONE, 5000));
        assertEquals(Arrays.asList("WordBlitz Puzzle", "Share Pocket Money", "ShopKart Deals", "Daily News Brief"),
                names(rv));

        View video = activity.findViewById(R.id.llVideoAds);
        // A count of 2 shows the video row and 0 hides it.
        activity.showHideVideoLayout(2);
        assertEquals(View.VISIBLE, video.getVisibility());
        activity.showHideVideoLayout(0);
        assertEquals(View.GONE, video.getVisibility());
        // Shows the native ads row with its fixed survey text.
        FragmentOfferList.getInstance().showNativeAdsImage();
        View ayet = activity.findViewById(R.id.llNativeAds);
        assertEquals(View.VISIBLE, ayet.getVisibility());
        assertEquals("Complete surveys & earn more", ScreenOfferTest.text(ayet.findViewById(R.id.tvNativeAds)));
    }

    /**
     * Matches cache keys by prefix rather than equality, so anything the loader adds after the URL
     * is ignored. Returns null until the icon is cached.
     */
    private static Bitmap cached(ImageLoaderHelper loader) {
        for (String key : loader.getMemoryCache().keys()) {
            if (key.startsWith("http://localhost/img/c201.png")) {
                return loader.getMemoryCache().get(key);
            }
        }
        return null;
    }

    @Test
    public void listHidesTodaysDeactivatedAndInstalledOffers() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        CampaignOffer fitStep = new CampaignOffer();
        fitStep.campaignId = "202";
        fitStep.campaignName = "FitStep Pedometer";
        db.insertDeactivatedCampaign(app, fitStep);
        ContentValues earlier = new ContentValues();   // deactivated on an earlier day: shown again
        earlier.put("camp_id", "205");
        earlier.put("deactivated_date", "2000-01-01");
        db.getWritableDatabase().insert("tbl_deactivated_camp", null, earlier);
        ScreenOfferTest.install(app, "com.example.wordblitz");
        ScreenOffer activity = ScreenOfferTest.launch();
        assertEquals(Arrays.asList("QuickNotes", "Share Pocket Money", "ShopKart Deals", "Daily News Brief"),
                names(activity.findViewById(R.id.rvOffers)));
    }
}
