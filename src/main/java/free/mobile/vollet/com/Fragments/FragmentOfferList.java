/*
 * Shows the campaign list on ScreenOffer's home tab, plus two banner rows for video ads and the
 * Ayet offerwall. initView builds the views once and calls loadList; its CampListLoadTask posts
 * the user id, stores the reply and its settings, and filters the campaigns on a background
 * thread. onPostExecute then replaces offerList and refreshes OfferAdapter. updateList drops a
 * campaign at once and reloads, and droppedCampIds is checked both inside the task and again when
 * its result lands; requests made before the view exists are kept in fields and replayed by
 * initView.
 */
package free.mobile.vollet.com.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayetstudios.publishersdk.AyetSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.ScreenOfferDetails;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.database.DatabaseHelper;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.Campaign;
import free.mobile.vollet.com.utils.Campaign.CampaignOffer;
import free.mobile.vollet.com.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home tab of ScreenOffer: the campaigns of get_camp_list.php, less those deactivated today, those
 * already installed and those credited in this run. The reply's settings are stored in AppPrefs.
 */
public class FragmentOfferList extends Fragment {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no fragment
     * is alive.
     */
    public static FragmentOfferList Instance;

    private Activity activity;
    private View rootView;
    private RecyclerView rvOffers;
    private TextView tvNoOffers;
    private CharSequence noOffersText;
    private ProgressBar pb;
    private View llVideoAds;
    private View llNativeAds;
    private OfferAdapter offerAdapter;
    /**
     * Backs OfferAdapter. It is replaced in onPostExecute and trimmed by updateList, both on the
     * main thread.
     */
    private List<CampaignOffer> offerList = new ArrayList<>();
    /**
     * Campaign ids dropped by updateList. The set only grows for the life of the fragment and
     * keeps those campaigns out of every later load.
     */
    private Set<String> droppedCampIds = new HashSet<>();
    /**
     * Remembers a showNativeAdsImage request that came before llNativeAds existed, so initView can
     * replay it.
     */
    private boolean needToShowNativeAds = false;
    /**
     * Last count passed to showHideVideoLayout, replayed by initView for the same reason.
     */
    private int videoViewCount = 0;
    /**
     * Makes ScreenOffer.onPostExecute run once per fragment, not after every reload.
     */
    private boolean listLoadedOnce = false;

    public FragmentOfferList() {
    }

    public static FragmentOfferList getInstance() {
        return Instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
    }

    @Override
    public void onDestroy() {
        // Only the fragment that still owns the slot clears it, so a newer fragment created before
        // an older one is destroyed stays reachable.
        if (Instance == this) {
            Instance = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The inflated view is kept across onCreateView calls, so initView and the first load run
        // only once; returning to the tab reuses the existing list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offer_list, container, false);
            initView();
        } else {
            // A reused view must leave its old parent first, or adding it to the new container
            // throws IllegalStateException.
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView() {
        pb = rootView.findViewById(R.id.pb);
        tvNoOffers = rootView.findViewById(R.id.tvNoOffers);
        // Saved so the normal empty text can be restored after the invalid-user message has
        // replaced it.
        noOffersText = tvNoOffers.getText();
        tvNoOffers.setVisibility(View.GONE);

        llVideoAds = rootView.findViewById(R.id.llVideoAds);
        llVideoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).showVideoAds();
                }
            }
        });
        llNativeAds = rootView.findViewById(R.id.llNativeAds);
        llNativeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ScreenOffer) {
                    ((ScreenOffer) getActivity()).openAyetOfferwall();
                }
            }
        });
        // The host may have asked before this view existed; the Ayet SDK may also be ready already.
        if (new AppPrefs(activity).getBoolean(AppPrefs.isAyetOfferActive) && AyetSdk.isInitialized()) {
            needToShowNativeAds = true;
        }
        if (needToShowNativeAds) {
            showNativeAdsImage();
        }
        // Replays the count stored by an earlier showHideVideoLayout call; with the default 0 the
        // row stays hidden.
        showHideVideoLayout(videoViewCount);

        rvOffers = rootView.findViewById(R.id.rvOffers);
        rvOffers.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        offerAdapter = new OfferAdapter();
        rvOffers.setAdapter(offerAdapter);

        loadList();
    }

    private void loadList() {
        // The task copies droppedCampIds, so its background filter never reads the set while
        // updateList adds to it.
        CampListLoadTask task = new CampListLoadTask(activity, droppedCampIds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, plain execute runs tasks one at a time. The thread pool lets this
            // load run alongside other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Drops the campaign at once and reloads the list from the server.
     */
    public void updateList(String campId) {
        // A null or empty id drops nothing but still triggers a reload.
        if (!AppUtils.isNullOrEmpty(campId)) {
            droppedCampIds.add(campId);
            // Every matching entry is removed, so duplicates of one campaign all go.
            Iterator<CampaignOffer> it = offerList.iterator();
            while (it.hasNext()) {
                if (campId.equals(it.next().campaignId)) {
                    it.remove();
                }
            }
            if (offerAdapter != null) {
                offerAdapter.notifyDataSetChanged();
            }
        }
        // Before initView has run there is nothing to reload; its own loadList applies the drop
        // through droppedCampIds.
        if (rootView != null && activity != null) {
            loadList();
        }
    }

    public void showNativeAdsImage() {
        // The flag is set before the null check so that a call made before the view exists is
        // replayed by initView.
        needToShowNativeAds = true;
        if (llNativeAds == null) {
            return;
        }
        TextView tvNativeAds = rootView.findViewById(R.id.tvNativeAds);
        String ayetOfferText = new AppPrefs(activity).getString(AppPrefs.ayetOfferText);
        // An empty stored text keeps the layout's own label.
        if (!AppUtils.isNullOrEmpty(ayetOfferText)) {
            tvNativeAds.setText(ayetOfferText);
        }
        llNativeAds.setVisibility(View.VISIBLE);
    }

    public void showHideVideoLayout(int viewCount) {
        videoViewCount = viewCount;
        if (llVideoAds == null) {
            return;
        }
        // For example, a count of 3 shows the video row and 0 hides it.
        llVideoAds.setVisibility(viewCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void openDetails(CampaignOffer offer) {
        Intent intent = new Intent(activity, ScreenOfferDetails.class);
        intent.putExtra("details", offer);
        // is_continue is true only when isFeatured is exactly "1".
        intent.putExtra("is_continue", "1".equals(offer.isFeatured));
        startActivity(intent);
    }

    /**
     * Stores every settings entry under its own key, typed as the JSON value is.
     */
    private static void storeSettings(AppPrefs appPrefs, JSONObject settings) {
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = settings.opt(key);
            // A JSON null is skipped, so the key keeps whatever value was stored before.
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            if (value instanceof Boolean) {
                appPrefs.setBoolean(key, (Boolean) value);
            } else if (value instanceof Integer || value instanceof Long) {
                appPrefs.setInt(key, ((Number) value).intValue());
            } else {
                appPrefs.setString(key, value.toString());
            }
        }
    }

    private class CampListLoadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Background work uses the application context rather than the activity.
         */
        private final Context context;
        private final Set<String> dropped;
        private final String invalidUserText;
        private List<CampaignOffer> loaded = new ArrayList<>();
        private boolean invalidUser = false;

        CampListLoadTask(Activity activity, Set<String> dropped) {
            this.context = activity.getApplicationContext();
            this.dropped = new HashSet<>(dropped);
            // Read here on the main thread, so doInBackground needs no activity resources.
            this.invalidUserText = activity.getResources().getString(R.string.txt_InvalidUser);
        }

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                AppPrefs appPrefs = new AppPrefs(context);
                ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
                params1.add(new BasicNameValuePair("user_id", appPrefs.getString(AppPrefs.userId)));
                String response = AppUtils.postRequest("get_camp_list.php", params1, context);
                AppLogger.log("Response", "Camp List Response:::: " + response);
                // On an empty reply the task returns false and the shown list stays as it was.
                if (TextUtils.isEmpty(response)) {
                    return false;
                }
                // The invalid-user text is matched in the raw reply before any parsing; the flag
                // tells onPostExecute to show its message.
                if (response.contains(invalidUserText)) {
                    invalidUser = true;
                    return false;
                }
                JSONObject job = new JSONObject(response);
                // Only a result of "true", in any letter case, counts. Anything else returns false
                // before the reply is stored.
                if (!"true".equalsIgnoreCase(job.optString("result"))) {
                    return false;
                }
                // The reply and settings are stored before the campaigns are parsed, so a later
                // parse error returns false but leaves them stored.
                appPrefs.setString(AppPrefs.campListResponse, response);
                JSONObject settings = job.optJSONObject("settings");
                if (settings != null) {
                    storeSettings(appPrefs, settings);
                }
                // Sets Campaign.instance when the splash did not (e.g. a restored screen).
                Campaign.scheduleCampaigns(context);

                // Deactivated campaigns are keyed by campaign id, so each offer is checked with
                // one lookup.
                HashMap<String, CampaignOffer> deactivated = new DatabaseHelper(context).getDeactivatedCampaigns();
                JSONArray campList = job.optJSONArray("camp_list");
                if (campList != null) {
                    for (int i = 0; i < campList.length(); i++) {
                        // A camp_list element that is not an object throws here. The whole load
                        // then returns false, discarding the offers gathered so far.
                        CampaignOffer offer = Campaign.fromJson(campList.getJSONObject(i));
                        if (deactivated.containsKey(offer.campaignId) || dropped.contains(offer.campaignId)) {
                            continue;
                        }
                        // Offers without a package name can't be checked and are always kept.
                        if (!AppUtils.isNullOrEmpty(offer.packageName)
                                && AppUtils.isPackageInstalled(offer.packageName, context)) {
                            continue;
                        }
                        loaded.add(offer);
                    }
                }
                return true;
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A result that arrives after the view is gone or the fragment is detached is dropped.
            if (rootView == null || !isAdded()) {
                return;
            }
            pb.setVisibility(View.GONE);
            // A successful load replaces the list wholesale with the new offers.
            if (result) {
                offerList.clear();
                for (CampaignOffer offer : loaded) {
                    // Checked again against the live set, since updateList may have dropped a
                    // campaign while this load was running.
                    if (!droppedCampIds.contains(offer.campaignId)) {
                        offerList.add(offer);
                    }
                }
                offerAdapter.notifyDataSetChanged();
                tvNoOffers.setText(noOffersText);
                // With every offer filtered out, the normal empty text is shown.
                tvNoOffers.setVisibility(offerList.isEmpty() ? View.VISIBLE : View.GONE);
                // Token submit, old-app and upgrade prompts: once, after the first load.
                if (!listLoadedOnce) {
                    listLoadedOnce = true;
                    if (getActivity() instanceof ScreenOffer) {
                        ((ScreenOffer) getActivity()).onPostExecute();
                    }
                }
            } else if (invalidUser) {
                tvNoOffers.setText(R.string.txt_InvalidUserMessage);
                tvNoOffers.setVisibility(View.VISIBLE);
            } else if (offerList.isEmpty()) {
                tvNoOffers.setText(noOffersText);
                tvNoOffers.setVisibility(View.VISIBLE);
            }
        }
    }

    private class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {
        private final DisplayImageOptions options;

        OfferAdapter() {
            // One options object serves every row. The default logo stands in while loading, for
            // an empty URL and on failure, and RGB_565 uses two bytes a pixel instead of four.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.app_default_logo)
                    .showImageForEmptyUri(R.drawable.app_default_logo)
                    .showImageOnFail(R.drawable.app_default_logo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getItemCount() {
            return offerList.size();
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_list, parent, false);
            return new OfferViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OfferViewHolder holder, int position) {
            final CampaignOffer offer = offerList.get(position);
            holder.tvAppName.setText(offer.campaignName);
            String amount;
            try {
                // If either call throws NumberFormatException, the raw amount is shown without the
                // label.
                amount = BaseActivity.getLABLE_AMOUNT(activity) + BaseActivity.getConvertedAmount(activity, offer.getAmount());
            } catch (NumberFormatException e) {
                amount = offer.getAmount();
            }
            holder.tvAmount.setText(amount);
            ImageLoaderHelper.getInstance(activity).displayImage(offer.iconUrl, holder.imgIcon, options);
            // The badge needs isFeatured to be exactly "1" and hideFeatureBadge to be false.
            if ("1".equals(offer.isFeatured) && !offer.hideFeatureBadge) {
                holder.tvFeatured.setVisibility(View.VISIBLE);
            } else {
                holder.tvFeatured.setVisibility(View.GONE);
            }
            // The listener is set on each bind, so a recycled row opens the offer it now shows.
            holder.llCampItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetails(offer);
                }
            });
        }

        class OfferViewHolder extends RecyclerView.ViewHolder {
            View llCampItem;
            TextView tvAppName, tvAmount, tvFeatured;
            ImageView imgIcon;

            OfferViewHolder(View view) {
                super(view);
                llCampItem = view.findViewById(R.id.llCampItem);
                tvAppName = view.findViewById(R.id.tvAppName);
                tvAmount = view.findViewById(R.id.tvAmount);
                tvFeatured = view.findViewById(R.id.tvFeatured);
                imgIcon = view.findViewById(R.id.imgIcon);
            }
        }
    }
}
