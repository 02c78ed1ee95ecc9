/*
 * Inflates four offer entries, routes each tap to the matching ScreenOffer method and shows or
 * hides the entries from AppPrefs. updateEntries runs when the view is created and again each time
 * the tab is unhidden, so changed settings take effect without rebuilding the view. A placeholder
 * appears when all four entries are hidden.
 */
package free.mobile.vollet.com.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.helpers.AppUtils;

/**
 * "More" tab of ScreenOffer: games, quiz, Ayet offerwall and the gift wall, each shown only when
 * the stored settings enable it.
 */
public class FragmentMoreOfferList extends Fragment {
    /**
     * Kept so updateEntries can reach the entries after onCreateView has returned.
     */
    private View rootView;

    public FragmentMoreOfferList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_more_offer_list, container, false);
        rootView.findViewById(R.id.tvPlayGames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof test also covers a detached fragment, since a null activity is
                // never an instance.
                if (getActivity() instanceof ScreenOffer) {
                    ((ScreenOffer) getActivity()).openPlayGameOption();
                }
            }
        });
        rootView.findViewById(R.id.tvQureka).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ScreenOffer) {
                    ((ScreenOffer) getActivity()).openQurekaOption();
                }
            }
        });
        rootView.findViewById(R.id.tvMoreAyetOffers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ScreenOffer) {
                    ((ScreenOffer) getActivity()).openAyetOfferwall();
                }
            }
        });
        rootView.findViewById(R.id.tvMoreExploreGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ScreenOffer) {
                    ((ScreenOffer) getActivity()).openWall();
                }
            }
        });
        // Visibility is set before the view is returned, so the first layout already reflects the
        // settings.
        updateEntries();
        return rootView;
    }

    /**
     * The tab is shown and hidden by ScreenOffer; settings may have changed in between.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateEntries();
        }
    }

    private void updateEntries() {
        // onHiddenChanged can arrive before the view exists or after the fragment is detached; in
        // both cases nothing happens.
        if (rootView == null || getActivity() == null) {
            return;
        }
        // Settings are read afresh on each call rather than cached, so the latest stored values
        // always win.
        AppPrefs sharedPref = new AppPrefs(getActivity());
        boolean showGames = isOn(sharedPref.getString(AppPrefs.showGamezop));
        boolean showQureka = isOn(sharedPref.getString(AppPrefs.showQureka));
        // The Ayet and gift entries use stored booleans, unlike the two string flags above.
        boolean showAyet = sharedPref.getBoolean(AppPrefs.isAyetOfferActive);
        boolean showGift = sharedPref.getBoolean(AppPrefs.isMobvistaOfferActive);
        rootView.findViewById(R.id.tvPlayGames).setVisibility(showGames ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tvQureka).setVisibility(showQureka ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tvMoreAyetOffers).setVisibility(showAyet ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tvMoreExploreGift).setVisibility(showGift ? View.VISIBLE : View.GONE);
        boolean any = showGames || showQureka || showAyet || showGift;
        // The placeholder is the inverse of the four entries: it shows only when every one of them
        // is hidden.
        rootView.findViewById(R.id.tvNoMoreOffers).setVisibility(any ? View.GONE : View.VISIBLE);
    }

    /**
     * An empty or "0" value disables an entry, as BaseActivity.onGameZopClick reads it.
     */
    private static boolean isOn(String value) {
        // For example, "1" or "yes" turns an entry on, while null, "" or exactly "0" turns it off;
        // " 0" with a leading space counts as on.
        return !AppUtils.isNullOrEmpty(value) && !value.equals("0");
    }
}
