/*
 * Reacts to a newly installed package by checking two stored sources, the app list of offers the
 * user tapped and the cached campaign list reply, and acting only when both name the package. On a
 * match the campaign is deleted from the database through DatabaseHelper, and AppWatcherService is
 * started in the foreground with the package, campaign id, duration and tracking parameter as
 * extras. Every failure after the package name is read ends in one catch that logs it and drops
 * the broadcast.
 */
package free.mobile.vollet.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import free.mobile.vollet.com.Services.AppWatcherService;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.database.DatabaseHelper;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.Campaign;
import free.mobile.vollet.com.utils.Campaign.CampaignOffer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A package was added: when it belongs to an offer the user tapped (app list) and to a campaign of
 * the cached list, the campaign leaves the deactivated store and AppWatcherService starts
 * watching the app for its instant amount.
 */
public class AppInstallBroadcastReceiver extends BroadcastReceiver {

    public AppInstallBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, and broadcasts without a data URI, are ignored so that getData below
        // cannot be null.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        // For a data URI of "package:com.example.app" the scheme-specific part is
        // "com.example.app".
        String pkgName = intent.getData().getSchemeSpecificPart();
        AppLogger.log("AppInstallBroadcastReceiver", "Package added: " + pkgName);
        if (AppUtils.isNullOrEmpty(pkgName)) {
            return;
        }
        try {
            AppPrefs appPrefs = new AppPrefs(context);
            // Installs of packages never stored in the app list end here, before any JSON is
            // parsed.
            if (!isInAppList(appPrefs.getAppDetails(), pkgName)) {
                return;
            }
            // Reads the cached reply to the campaign list request. A missing or empty reply gives
            // null, and so does a reply without a matching campaign.
            CampaignOffer campaign = findCampaign(appPrefs.getString(AppPrefs.campListResponse), pkgName);
            if (campaign == null) {
                return;
            }
            // The campaign row is deleted before the service is asked to start, so it is gone even
            // if starting the service throws.
            new DatabaseHelper(context).deleteCampaign(campaign.campaignId);

            Intent serviceIntent = new Intent(context, AppWatcherService.class);
            serviceIntent.putExtra("pkg_name", pkgName);
            serviceIntent.putExtra("camp_id", campaign.campaignId);
            serviceIntent.putExtra("camp_time_duration", campaign.duration);
            serviceIntent.putExtra("camp_tracking_param", campaign.trackingParam);
            // A service started this way must call startForeground soon after it starts, or the
            // platform stops it.
            ContextCompat.startForegroundService(context, serviceIntent);
        } catch (Exception e) {
            // JSON errors and failures to start the service all end here. Nothing is retried, and
            // the install is not looked at again.
            AppLogger.logException(e);
        }
    }

    /**
     * The app list holds entries "pkg;name;day;days;amount" joined by '#'.
     */
    private static boolean isInAppList(String appList, String pkgName) {
        if (appList == null) {
            return false;
        }
        // For "com.a;A;1;3;5#com.b;B;2;4;6" and pkgName "com.b", the second entry's first field
        // matches and true is returned. An empty list splits into one empty entry, which never
        // equals a non-empty name.
        for (String entry : appList.split("#")) {
            if (entry.split(";")[0].equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    private static CampaignOffer findCampaign(String campListResponse, String pkgName) throws Exception {
        if (AppUtils.isNullOrEmpty(campListResponse)) {
            return null;
        }
        // A reply without a "camp_list" array counts as no campaign rather than an error.
        JSONArray campList = new JSONObject(campListResponse).optJSONArray("camp_list");
        if (campList == null) {
            return null;
        }
        for (int i = 0; i < campList.length(); i++) {
            // getJSONObject throws when an element is not an object. The exception reaches
            // onReceive's catch, and the elements after it are never checked. The first campaign
            // whose package matches wins.
            CampaignOffer campaign = Campaign.fromJson(campList.getJSONObject(i));
            if (pkgName.equals(campaign.packageName)) {
                return campaign;
            }
        }
        return null;
    }
}
