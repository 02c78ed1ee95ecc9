/*
 * Holds the campaign types, a lazily created singleton that sends credited campaign ids to the
 * offer list on the main thread, and the parser that turns one campaign JSON object into a
 * CampaignOffer. The receivers and screens use fromJson to read cached or fetched campaign
 * replies. The singleton exists only after scheduleCampaigns has been called, so callers must
 * check instance for null before calling onCampaignSubmitted.
 */
package free.mobile.vollet.com.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import free.mobile.vollet.com.Fragments.FragmentOfferList;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Campaign scheduler: the one instance, set after registration, through which a credited campaign
 * is taken out of the offer list.
 */
public class Campaign {

    public static final String TYPE_SHARE = "share";
    public static final String TYPE_INSTALL = "install";
    public static final String TYPE_WEB_PREVIEW = "web_preview";
    public static final String TYPE_CHROME = "chrome";
    public static final String CAMP_TYPE_EXCLUDED = "share";

    /**
     * Set by scheduleCampaigns after registration; null until then.
     */
    public static Campaign instance;

    /**
     * Bound to the main looper so that posted work runs on the UI thread, whichever thread posts
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Idempotent. Repeated calls keep the first instance, and the context is not stored.
     */
    public static void scheduleCampaigns(Context context) {
        if (instance == null) {
            instance = new Campaign();
        }
    }

    /**
     * Called from a background thread once a campaign was credited: the offer list drops it and
     * reloads.
     */
    public void onCampaignSubmitted(final String campId) {
        AppLogger.log("Campaign", "onCampaignSubmitted: " + campId);
        if (TextUtils.isEmpty(campId)) {
            return;
        }
        // updateList touches the offer list's views, so it runs on the main thread and not on the
        // calling background thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may be gone by the time the runnable runs. In that case the
                // credited id is dropped and nothing is updated.
                if (FragmentOfferList.getInstance() != null) {
                    FragmentOfferList.getInstance().updateList(campId);
                }
            }
        });
    }

    /**
     * One campaign object of get_camp_list.php / get_next_camp.php.
     */
    public static CampaignOffer fromJson(JSONObject obj) {
        // optString returns an empty string for a missing key, so every string field set here is
        // non-null even when the reply leaves it out.
        CampaignOffer campaign = new CampaignOffer();
        campaign.campaignId = obj.optString("camp_id");
        campaign.campaignName = obj.optString("camp_name");
        campaign.packageName = obj.optString("camp_pkg_name");
        campaign.iconUrl = obj.optString("camp_img_link");
        campaign.redirectUrl = obj.optString("camp_redirect_link");
        campaign.cost = obj.optString("camp_cost");
        campaign.payCost = obj.optString("camp_pay_cost");
        // The two amount fields fall back to "0.0" instead of an empty string, so a missing amount
        // still reads as a number.
        campaign.displayAmount = obj.optString("display_amount", "0.0");
        campaign.instantAmount = obj.optString("camp_instant_amount", "0.0");
        campaign.offerType = obj.optString("camp_type");
        campaign.description = obj.optString("camp_desc");
        campaign.duration = obj.optString("time_duration");
        campaign.isOwn = obj.optString("camp_is_own");
        campaign.needToShare = obj.optString("need_to_share");
        campaign.shareText = obj.optString("share_txt");
        campaign.shareAmount = obj.optString("camp_share_amount");
        campaign.checkInAmount = obj.optString("check_in_amount");
        campaign.isFeatured = obj.optString("is_feature");
        campaign.shareLink = obj.optString("camp_share_link");
        campaign.subText = obj.optString("sub_text");
        campaign.browserUrlMatch = obj.optString("browser_url_match");
        campaign.appListValue = obj.optString("app_list_value");
        campaign.openDirect = obj.optString("open_direct");
        campaign.hideFeatureBadge = obj.optBoolean("hide_feature_badge", false);
        campaign.trackingParam = obj.optString("camp_tracking_param");
        // Selection is UI state and always starts cleared, whatever the JSON holds.
        campaign.selected = false;
        return campaign;
    }

    /**
     * A plain data holder with public fields. It is Serializable so that a whole offer can be put
     * into a Bundle or Intent extra.
     */
    public static class CampaignOffer implements Serializable {
        public String campaignId;
        public String campaignName;
        public String packageName;
        public String redirectUrl;
        public String iconUrl;
        public String isFeatured;
        public String offerType;
        /**
         * fromJson never sets this field or updatedDate, so they stay null unless other code fills
         * them.
         */
        public String deactivatedDate;
        public String updatedDate;
        public String description;
        public String shareText;
        public String subText;
        public String browserUrlMatch;
        public String appListValue;
        public String openDirect;
        public boolean hideFeatureBadge;
        public String cost;
        public String payCost;
        public String displayAmount;
        public String instantAmount;
        public String duration;
        public String isOwn;
        public String needToShare;
        public String shareAmount;
        public String checkInAmount;
        public String shareLink;
        public String trackingParam;
        public boolean selected;

        public CampaignOffer() {
        }

        /**
         * The amount shown for an offer is the pay cost, not the cost field.
         */
        public String getAmount() {
            return payCost;
        }
    }
}
