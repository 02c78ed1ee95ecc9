/*
 * Receives Firebase Cloud Messaging data messages and turns them into system notifications.
 * onMessageReceived reads the type, campaign id, details, URL and message text from the payload.
 * It maps the type to a notification id and sends the message to one of four notification paths.
 * Types 6 and 12 first fetch the next campaign from the server through CampaignFetchTask, on the
 * looper the service was created on. Follow-up notifications read the campaign list cached in
 * AppPrefs. onNewToken and submitDeviceToken share the isTokenSubmitted preference, which decides
 * whether the token is posted again.
 */
package free.mobile.vollet.com.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.Campaign;
import free.mobile.vollet.com.utils.Campaign.CampaignOffer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static boolean isServiceRunning = false;

    /**
     * Shared by all three builders as the small icon; being a public static, other code can swap
     * it before notifications are built.
     */
    public static int notificationIcon = R.drawable.ic_notification_rupees;

    /**
     * These fields belong to the service instance. Each message with data clears them first, so a
     * value from an earlier message does not carry over.
     */
    String notificationType = "", campaignId = "", campaignDetails = "";
    boolean isForAdmin = false;

    /**
     * A Handler made with no argument binds to the looper of the thread that builds the service,
     * which is where posted runnables later run.
     */
    private Handler mainHandler = new Handler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        Log.d("MyGcmListenerService", "From: " + from);


        if (remoteMessage.getData().size() > 0) {

            Log.d("MyGcmListenerService", "Message data payload: " + remoteMessage.getData());


            String url = "";
            Map<String, String> data = remoteMessage.getData();
            // Set on every data message; the builders fall back to app_name only when this
            // resolves to an empty string.
            appName = getApplicationContext().getResources().getString(R.string.app_name_display);
            notificationType = campaignId = campaignDetails = "";
            if (null != data && data.containsKey("type")) {
                notificationType = data.get("type");
            }

            try {

                if (null != data && data.containsKey("is_for_admin")) {
                    isForAdmin = Boolean.parseBoolean(data.get("is_for_admin"));
                    // An admin message of type "1" is rerouted as type "13", so it becomes a URL
                    // notification and skips the balance refresh that type "1" triggers.
                    if (isForAdmin && notificationType.equals("1")) {
                        notificationType = "13";
                        if (data.containsKey("url")) {
                            url = data.get("url");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A plain "13" message carries its URL too.
            if (notificationType.equals("13") && data.containsKey("url")) {
                url = data.get("url");
            }

            if (null != data && data.containsKey("camp_id")) {
                campaignId = data.get("camp_id");
                Log.i("MyGcmListenerService", "camp_id: " + campaignId);
            }

            if (null != data && data.containsKey("camp_details")) {
                campaignDetails = data.get("camp_details");

                // A camp_details string that is not valid JSON is caught here, and the raw string
                // is still passed on to the notification intent.
                try {

                    JSONObject campaignObj = new JSONObject(campaignDetails);

                    String camp_pay_cost = campaignObj.getString("camp_pay_cost");
                    camp_pay_cost = BaseActivity.getConvertedAmount(getApplicationContext(), "" + camp_pay_cost);

                    String img_link = campaignObj.getString("camp_img_link");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // No "message" key gives null, and the check before dispatch then shows no
            // notification at all.
            String message = data.get("message");

            // Stays 1111 for an empty type, and for a type that matches no branch and is not a
            // number.
            int notifyId = 1111;

            if (!TextUtils.isEmpty(notificationType)) {

                if (notificationType.equals("13")) {
                    Calendar c = Calendar.getInstance();
                    long seconds = c.getTimeInMillis() / 1000;
                    // Seconds since the epoch, cut to int, so two URL notifications replace each
                    // other only if they arrive within the same second.
                    notifyId = (int) seconds;
                } else if (notificationType.equals("1")) {

                    if (ScreenOffer.getInstance() != null)
                        ScreenOffer.getInstance().updateAmountFromAPI();

                } else if (notificationType.equals("3")) {
                    notifyId = 1112;
                } else if (notificationType.equals("2")) {
                    notifyId = 1113;

                    if (ScreenOffer.getInstance() != null)
                        ScreenOffer.getInstance().updateAmountFromAPI();

                } else if (notificationType.equals("4")) {
                    notifyId = 1114;
                } else if (notificationType.equals("5")) {
                    notifyId = 1115;
                } else if (notificationType.equals("6")) {
                    notifyId = 1116;
                } else if (notificationType.equals("12")) {
                    // Types "12" and "11" share id 1120, so a notification of one replaces a
                    // visible notification of the other.
                    notifyId = 1120;
                } else if (notificationType.equals("7")) {
                    notifyId = 1117;
                } else if (notificationType.equals("9")) {
                    notifyId = 1118;

                    if (ScreenOffer.getInstance() != null)
                        ScreenOffer.getInstance().updateAmountFromAPI();

                } else if (notificationType.equals("10")) {
                    notifyId = 1119;

                    if (ScreenOffer.getInstance() != null)
                        ScreenOffer.getInstance().updateAmountFromAPI();

                } else if (notificationType.equals("11")) {
                    notifyId = 1120;
                } else {
                    try {
                        // Any other numeric type is offset from the base id. For example, type "8"
                        // gives 1111 + 8 = 1119, the same id as type "10".
                        notifyId = 1111 + Integer.parseInt(notificationType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.i("MyGcmListenerService", "Received message: " + message);

            if (message != null && !message.equals("")) {

                // Only types 6 and 12 wait for a server fetch before showing anything; every other
                // type is shown at once from the payload.
                if (notificationType.equals("6") || notificationType.equals("12")) {

                    // The id and type are copied to final locals, so a later message cannot change
                    // them before the runnable runs.
                    final int capturedNotifyId = notifyId;
                    final String capturedType = notificationType;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new CampaignFetchTask(capturedNotifyId, capturedType).execute();
                        }
                    });
                } else if (notificationType.equals("9") || notificationType.equals("10")) {
                    // Types 9 and 10 build their text from the campaign list cached in
                    // preferences, not from this payload's camp_id.
                    showFollowUpNotification(getApplicationContext(), message, notificationType, notifyId);
                } else if (notificationType.equals("13")) {
                    showUrlNotification(getApplicationContext(), message, notificationType, notifyId, url);
                } else {
                    showCampaignNotification(getApplicationContext(), message, notificationType, notifyId, campaignId, campaignDetails);
                }
            }
        } else {
            // A message with no data payload leads to no notification from this method.
            remoteMessage.getNotification();
        }
    }

    @Override
    public void onNewToken(String s) {

        Log.d("MyGcmListenerService", "Refreshed token FCM : " + s);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppPrefs appPrefs = new AppPrefs(getApplicationContext());

        // Cleared first so that submitDeviceToken, whenever it next runs, does not return early as
        // if the new token were already sent.
        appPrefs.setBoolean(AppPrefs.isTokenSubmitted, false);

        prefs.edit().putString("Token", s).apply();


        String userId = appPrefs.getString(AppPrefs.userId);

        // Without a stored user id the token is only saved locally. The flag stays false, so a
        // later submitDeviceToken call sends it.
        if (!TextUtils.isEmpty(userId)) {
            appPrefs.setBoolean(AppPrefs.isTokenSubmitted, false);
            submitDeviceToken(getApplicationContext());
        }
    }

    /**
     * Sends the device token once. The flag is set before the request starts, so repeated calls
     * return early while it is in flight. An empty reply (no connection or a server error) clears
     * the flag again, so a later call sends the token. An empty token returns without setting the
     * flag.
     */
    public static void submitDeviceToken(final Context context) {


        final AppPrefs prefs = new AppPrefs(context);
        boolean isTokenSubmitted = prefs.getBoolean(AppPrefs.isTokenSubmitted);
        if (isTokenSubmitted == true) {
            AppLogger.log("Registration Intent Service", "submitDeviceToken::: Token Already Submitted");
            return;
        }

        final String deviceToken = AppUtils.getDeviceToken(context);

        if (TextUtils.isEmpty(deviceToken))
            return;

        prefs.setBoolean(AppPrefs.isTokenSubmitted, true);
        prefs.setBoolean(AppPrefs.isTokenRefresh, true);

        // The request runs on its own thread, so the caller returns before the server replies.
        new Thread() {

            @Override
            public void run() {

                // The user id is read when the thread runs, not when submitDeviceToken is called.
                String userId = prefs.getString(AppPrefs.userId);
                List<NameValuePair> postConst = new ArrayList<>();
                postConst.add(new BasicNameValuePair("user_id", userId));
                postConst.add(new BasicNameValuePair("u_device_token", deviceToken));
                String response = AppUtils.postRequest("update_device_token_new.php", postConst, context);
                if (AppUtils.isNullOrEmpty(response)) {
                    prefs.setBoolean(AppPrefs.isTokenSubmitted, false);
                }
                prefs.setBoolean(AppPrefs.isTokenRefresh, true);
                AppLogger.log("Response", "Update Device Token Response: " + response);
            }
        }.start();
    }


    String appName = "";

    private void showCampaignNotification(Context context, String notification, String notificationType, int notifyId, String campaignId, String campaignDetails) {


        long when = System.currentTimeMillis();

        // The intent carries type, campaign id and details for SplashActivity. The id and details
        // extras are added only when they are non-empty.
        Intent mainIntent = new Intent(context, SplashActivity.class);
        mainIntent.putExtra("isFromNotification", true);
        if (!TextUtils.isEmpty(notificationType))
            mainIntent.putExtra("type", notificationType);
        if (!TextUtils.isEmpty(campaignId)) {
            mainIntent.putExtra("camp_id", campaignId);
            mainIntent.putExtra("is_from_notification", "true");
        }
        if (!TextUtils.isEmpty(campaignDetails)) {
            mainIntent.putExtra("camp_details", campaignDetails);
        }
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // A request code that varies by the millisecond keeps PendingIntents apart. Extras are not
        // part of PendingIntent matching, so with flags 0 an equal request code would hand back an
        // older intent with stale extras.
        int requestID = (int) System.currentTimeMillis();

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, mainIntent, 0);

        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (AppUtils.isNullOrEmpty(appName)) {
            appName = context.getResources().getString(R.string.app_name);
        }


        NotificationCompat.Builder mBuilder = null;
        // From Android O a notification needs a channel, so the builder is given
        // FrechargeApplication.CHANNEL_ID there. Older versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, FrechargeApplication.CHANNEL_ID);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        Notification notificationNew = mBuilder.setSmallIcon(notificationIcon)
                .setTicker(appName)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(appName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification))
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(notification).build();

        notificationNew.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationNew.defaults |= Notification.DEFAULT_LIGHTS;
        notificationNew.defaults |= Notification.DEFAULT_SOUND;
        notificationNew.defaults |= Notification.DEFAULT_VIBRATE;
        nm.notify(notifyId, notificationNew);

        // A type "4" notification also sets needToShowRatingDialog, after it has been posted.
        if (!TextUtils.isEmpty(notificationType) && notificationType.equals("4")) {
            AppPrefs appPrefs = new AppPrefs(context);
            appPrefs.setBoolean(AppPrefs.needToShowRatingDialog, true);
        }
    }


    public static void showFollowUpNotification(Context context, String notification, String notificationType, int notifyId) {


        try {

            String campaignDesc = null;
            String campId = "", campName = "";

            AppPrefs appPrefs = new AppPrefs(context);
            String campListResponse = appPrefs.getString(AppPrefs.campListResponse);
            // With no cached campaign list, nothing is shown at all, not even the plain message.
            if (TextUtils.isEmpty(campListResponse)) return;

            try {

                JSONObject campaignObj = new JSONObject(campListResponse);
                JSONArray camp_list = campaignObj.getJSONArray("camp_list");
                // Picks the first campaign that is featured ("1"), names a package that is not
                // installed, and has a non-empty type other than CAMP_TYPE_EXCLUDED. If none
                // matches, campaignDesc stays null and campId stays empty.
                for (int i = 0; i < camp_list.length(); i++) {
                    JSONObject obj = camp_list.getJSONObject(i);
                    String isFeature = obj.optString("is_feature");
                    String campType = obj.optString("camp_type");
                    String pkgName = obj.optString("camp_pkg_name");

                    if (!TextUtils.isEmpty(isFeature)) {
                        if (isFeature.equals("1")) {
                            if (!TextUtils.isEmpty(pkgName)) {
                                if (!AppUtils.isPackageInstalled(pkgName, context)) {

                                    if (!AppUtils.isNullOrEmpty(campType)) {
                                        if (!campType.equalsIgnoreCase(Campaign.CAMP_TYPE_EXCLUDED)) {
                                            campaignDesc = obj.optString("camp_desc");
                                            campId = obj.optString("camp_id");
                                            campName = obj.optString("camp_name");
                                            String camp_pay_cost = obj.optString("camp_pay_cost");
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            String appName = context.getResources().getString(R.string.app_name_display);
            // Type "10" always keeps the payload text. Type "9" gets campaign steps appended when
            // a campaign was found.
            if (!notificationType.equals("10") && !TextUtils.isEmpty(campaignDesc)) {

                // A description of "1. Install\r\n2. Open it Note: keep it" splits into two parts.
                // The message becomes message + "\n\n1. Try 'Name' & Get Reward\n\n2. Open it
                // Note: keep it", and the next split cuts everything from the first "Note:"
                // onward.
                String[] desc = campaignDesc.split("\r\n2");
                if (desc.length > 1) {
                    notification = notification + "\n\n1. Try '" + campName + "' & Get Reward\n\n2" + desc[1];
                    notification = notification.split("Note:")[0].trim();
                }
            }
            //create notification with follow up action
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(98789);

            long when = System.currentTimeMillis();
            Intent mainIntent = new Intent(context, SplashActivity.class);
            mainIntent.putExtra("isFromNotification", true);
            if (!TextUtils.isEmpty(notificationType))
                mainIntent.putExtra("type", notificationType);
            // With no matching campaign, the intent opens SplashActivity with only the type extra.
            if (!TextUtils.isEmpty(campId)) {
                mainIntent.putExtra("camp_id", campId);
                mainIntent.putExtra("is_from_notification", "true");
            }
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int requestID = (int) System.currentTimeMillis();

            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, requestID, mainIntent, 0);

            Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification);

            NotificationCompat.Builder mBuilder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(context, FrechargeApplication.CHANNEL_ID);
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            } else {
                mBuilder = new NotificationCompat.Builder(context);
            }

            mBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(large_icon)
                    .setContentIntent(pendingNotificationIntent)
                    .setSmallIcon(notificationIcon)
                    .setTicker("Follow steps and Get Reward amount")
                    .setContentTitle(appName)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notification))
                    .setContentText(notification)
                    .setContentInfo("INFO");

            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notifyId, mBuilder.build());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showUrlNotification(Context context, String notification, String notificationType, int notifyId, String url) {


        long when = System.currentTimeMillis();

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // With a URL, tapping opens it through ACTION_VIEW, and the URL is appended to the text
        // unless it already appears there. Without one, tapping opens SplashActivity as a type "1"
        // notification.
        if (!AppUtils.isNullOrEmpty(url)) {
            if (!notification.contains(url))
                notification = notification + "\n" + url;
            intent.setData(Uri.parse(url));
        } else {
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra("isFromNotification", true);
            if (!TextUtils.isEmpty("1"))
                intent.putExtra("type", "1");
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        int requestID = (int) System.currentTimeMillis();

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, intent, 0);

        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (AppUtils.isNullOrEmpty(appName)) {
            appName = context.getResources().getString(R.string.app_name);
        }


        NotificationCompat.Builder mBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, FrechargeApplication.CHANNEL_ID);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        Notification notificationNew = mBuilder.setSmallIcon(notificationIcon)
                .setTicker(appName)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(appName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification))
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(notification).build();

        notificationNew.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationNew.defaults |= Notification.DEFAULT_LIGHTS;
        notificationNew.defaults |= Notification.DEFAULT_SOUND;
        notificationNew.defaults |= Notification.DEFAULT_VIBRATE;
        nm.notify(notifyId, notificationNew);
    }

    /**
     * Keeps its own campaignId and campaignDetails, which showCampaignNotification then receives, so
     * a message handled meanwhile does not change them.
     */
    public class CampaignFetchTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Holds the last campaign parseCampaigns accepted. It is null when none was accepted or
         * parsing failed, and then onPostExecute shows no offer notification.
         */
        private CampaignOffer campaign = null;
        /**
         * Filled by parseCampaigns on the background thread and read by onPostExecute on the main
         * thread after the task finishes.
         */
        String notificationMessage = "";
        private String campaignId = "", campaignDetails = "";

        private String notificationType;
        private int notifyId;


        public CampaignFetchTask(int notifyId, String notificationType) {
            this.notifyId = notifyId;
            this.notificationType = notificationType;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            AppPrefs appPrefs = new AppPrefs(getApplicationContext());
            // The id stored by the previous offer notification is sent as last_notify_offer_id, so
            // the server can pick the campaign after it.
            String lastNotifyId = appPrefs.getLastNotifyDetailCampId();

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            String userId = appPrefs.getString(AppPrefs.userId);
            nameValuePairs.add(new BasicNameValuePair("user_id", userId));

            if (!AppUtils.isNullOrEmpty(lastNotifyId)) {
                nameValuePairs.add(new BasicNameValuePair("last_notify_offer_id", lastNotifyId));
            }

            String response = AppUtils.postRequest("get_next_camp.php", nameValuePairs, getApplicationContext());

            // Only a non-empty reply is parsed. An empty or null reply makes the task return
            // false, leaving campaign null and notificationMessage empty.
            if (response != null && !response.equals("")) {

                return parseCampaigns(response);

            } else {
                if (response != null && response.contains(getResources().getString(R.string.txt_InvalidUser))) {
                    String errorMessage = getResources().getString(R.string.txt_InvalidUserMessage);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Type 12 posts the built text without a campaign id or details. It returns silently
            // when no uninstalled campaign produced text.
            if (notificationType.equals("12")) {
                //Notifying Without Offer
                if (AppUtils.isNullOrEmpty(notificationMessage)) return;
                showCampaignNotification(getApplicationContext(), notificationMessage, notificationType, notifyId, null, null);
            } else {
                //Notifying For Offer
                if (campaign != null) {

                    // Stored after posting, so the next fetch sends this campaign's id as the last
                    // one notified.
                    campaignId = campaign.campaignId;

                    showCampaignNotification(getApplicationContext(), notificationMessage, notificationType, notifyId, campaignId, campaignDetails);
                    AppPrefs prefs = new AppPrefs(getApplicationContext());

                    //Setting Last Notified Campaign Id Into Local Storage

                    prefs.setLastNotifyDetailCampId(campaignId);
                }
            }
        }

        private boolean parseCampaigns(String response) {

            try {

                JSONObject campaignObj = new JSONObject(response);

                // When present, msg_format is a template whose NAME and AMOUNT are replaced per
                // campaign. Otherwise the text is "Install <name> Get <label><amount>".
                String msg_format = campaignObj.optString("msg_format", "");

                JSONArray campaignsArray = campaignObj.getJSONArray("camp_list");

                for (int i = 0; i < campaignsArray.length(); i++) {

                    JSONObject obj = campaignsArray.getJSONObject(i);

                    String pkgName = obj.optString("camp_pkg_name");

                    Context context = getApplicationContext();
                    // Campaigns whose package is already installed are skipped, so campaign ends
                    // as the last uninstalled one (for type 6, the first).
                    if (!AppUtils.isPackageInstalled(pkgName, context)) {

                        campaign = new CampaignOffer();
                        campaign.campaignId = obj.optString("camp_id");
                        campaign.campaignName = obj.optString("camp_name");
                        campaign.packageName = pkgName;
                        campaign.iconUrl = obj.optString("camp_img_link");
                        campaign.redirectUrl = obj.optString("camp_redirect_link");
                        campaign.cost = obj.optString("camp_cost");
                        campaign.payCost = obj.optString("camp_pay_cost");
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

                        campaign.selected = false;
                        // The raw JSON of the chosen campaign becomes the camp_details extra of
                        // the notification intent.
                        campaignDetails = obj.toString();
                        // Type 6 stops at the first uninstalled campaign, and its single line
                        // replaces the whole message.
                        if (notificationType.equals("6")) {
                            String notificationText = !AppUtils.isNullOrEmpty(msg_format) ? msg_format.replace("NAME", campaign.campaignName).replace("AMOUNT", BaseActivity.getLABLE_AMOUNT(getApplicationContext()) + BaseActivity.getConvertedAmount(getApplicationContext(),campaign.getAmount())) : "Install " + campaign.campaignName + " Get " + BaseActivity.getLABLE_AMOUNT(getApplicationContext()) + BaseActivity.getConvertedAmount(getApplicationContext(),campaign.getAmount());
                            if (AppUtils.isNullOrEmpty(notificationMessage)) {
                                notificationMessage = "New Offer\n";
                            }
                            notificationMessage = notificationText;
                            return true;
                        } else {
                            String notificationText = !AppUtils.isNullOrEmpty(msg_format) ? msg_format.replace("NAME", campaign.campaignName).replace("AMOUNT", BaseActivity.getLABLE_AMOUNT(getApplicationContext()) +BaseActivity.getConvertedAmount(getApplicationContext(),campaign.getAmount())) : "Install " + campaign.campaignName + " Get " + BaseActivity.getLABLE_AMOUNT(getApplicationContext()) + BaseActivity.getConvertedAmount(getApplicationContext(),campaign.getAmount());
                            if (AppUtils.isNullOrEmpty(notificationMessage)) {
                                notificationMessage = "Download new offers\n";
                            }
                            // Other types collect one line per uninstalled campaign under a
                            // heading. Two campaigns A and B give "Download new offers\n\n<text
                            // A>\n<text B>".
                            notificationMessage = (notificationMessage + "\n" + notificationText);
                        }

                    }
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Parse errors clear the campaign, so no offer notification is posted. Any text
            // already built in notificationMessage is kept.
            campaign = null;
            return false;
        }

    }


}
