/*
 * Runs the app's first screen. It collects sign-in, gender and age, registers the device with the
 * server, then opens ScreenOffer. onCreate prepares the window and views and calls
 * startSplashProcess. That either shows the sign-in button or, for a signed-in user, runs
 * setUpGender, showAgeDialog and goAhead, which posts run to start RegistrationTask. The task
 * stores the server's settings in AppPrefs and opens ScreenOffer on success. After an unknown-host
 * failure, getDomainNameFromFirestore fetches a domain and restarts registration through
 * startAfterDomainReceived, guarded by isGoAhead and an eight-second timeout.
 */
package free.mobile.vollet.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.manager.AdsConfig;
import app.ads.unity.InterstitialAds;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.pocketmoney.freerecharge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.scottyab.rootbeer.RootBeer;

import de.hdodenhof.circleimageview.CircleImageView;

import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.database.DatabaseHelper;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.core.EventManager;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.Campaign;
import free.mobile.vollet.com.utils.ImageLoaderHelper;
import free.mobile.vollet.com.utils.UserUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance fields shared by the UI thread, RegistrationTask and several plain
 * background threads. Registration starts only when run is posted; every delayed post in the class
 * goes through handle.
 */
public class SplashActivity extends GooglePlusActivity {

    private SignInButton sign_in_button;

    private String userId;
    private TextView titleView;
    private AppPrefs sharedPref;

    private ProgressDialog progressDialog;
    /**
     * True only while showHideGplusBtn shows the sign-in button. While it is false, onBackPressed
     * ignores the key completely and the screen cannot be left with back.
     */
    boolean needToEnableBackPress = false;
    /**
     * Starts one RegistrationTask. isProcessingStarted is set first so the install-referrer
     * callback stops writing referralId once registration may be reading it. On API 11 and up the
     * task goes to the thread pool instead of the serial executor, so it does not queue behind
     * other AsyncTasks.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            isProcessingStarted = true;
            if (Build.VERSION.SDK_INT >= 11) {
                new RegistrationTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new RegistrationTask().execute();
            }
        }
    };

    private WeakReference<SplashActivity> activityWeakRef;

    private String installerPckName;
    /**
     * Static failure flag. onPostExecute and loadProfeData read it to decide whether to fetch a
     * fallback domain. RegistrationTask clears it before each request and again after acting on
     * it, and onCreate clears it for each new screen.
     */
    public static boolean unknown_host_error;
    private boolean isHindiSupported = false;
    /**
     * Counts RegistrationTask runs in this activity. onPostExecute allows the Firestore retry only
     * while it is 1 or less. getDomainNameFromFirestore shows its progress dialog only while it is
     * still 0.
     */
    private int retry_count = 0;
    private boolean isUserBackWithoutRegistration = false;
    /**
     * Set in onStop so onDestroy can tell that the user left the screen before it was destroyed.
     */
    private boolean isStopCall = false;
    private View pbInit;
    /**
     * Posted 8000 ms after a Firestore request starts. If the request has not completed by then,
     * the flow continues through startAfterDomainReceived without a new domain. It reads the
     * onlyGetDomain field because a Runnable takes no arguments.
     */
    private Runnable runFirebaseTimeout = new Runnable() {
        @Override
        public void run() {
            EventManager.logEvent(EventManager.splashScreen, "DomainException", "FirebaseTimeout");
            startAfterDomainReceived(onlyGetDomain);
        }
    };
    /**
     * Mode of the current Firestore lookup. True only stores the domain; false also starts
     * registration afterwards.
     */
    boolean onlyGetDomain = false;
    /**
     * Lets startAfterDomainReceived post run at most once per lookup, since both
     * runFirebaseTimeout and the completion callback can reach it. onPostExecute clears it before
     * a retry so the retry can post run again.
     */
    boolean isGoAhead = false;

    /**
     * True during the 3000 ms after a first back press; a second press inside that window leaves
     * the screen.
     */
    boolean isSecondHit = false;
    /**
     * Rows of the recent-earners list. The loader thread in loadProfeData appends to it, and
     * CustomAdapter reads it for counts and bindings.
     */
    private ArrayList<RechargeItem> recentRechargeList =
            new ArrayList<RechargeItem>();
    /**
     * Closes the double-press window opened by onBackPressed.
     */
    Runnable runBackPress = new Runnable() {
        @Override
        public void run() {
            isSecondHit = false;

        }
    };
    /**
     * Once true, the referrer callback no longer stores a new referralId, because the registration
     * request may already have read it.
     */
    private boolean isProcessingStarted = false;
    /**
     * Install-referrer connection, opened in getReferrerClient and ended inside its own setup
     * callback.
     */
    private InstallReferrerClient referrerClient;
    private RecyclerView recycler_view;
    CustomAdapter customAdapter;
    CircleImageView profile_image;
    ImageView profile_image_default;
    private ImageLoader imgLoader;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.applyBaseConfig(this);
        super.onCreate(savedInstanceState);
        // Clears any failure flag left by an earlier instance of this screen.
        unknown_host_error = false;

        // sharedPref is created before checkNavigationBarVisibility and getReferrerClient, which
        // both write to it.
        sharedPref = new AppPrefs(SplashActivity.this);
        checkNavigationBarVisibility(this);
        splashActivity = this;
        // Kept in a field for CustomAdapter's image bindings.
        imgLoader = ImageLoaderHelper.getImageLoader(this);


        // Finishes any ScreenOffer or ScreenOfferDetails instance still returned, since this
        // screen opens a new ScreenOffer after registering.
        if (ScreenOffer.getInstance() != null) {
            ScreenOffer.getInstance().finish();
        }
        // Reads the install referrer at most once per install; later launches return at once from
        // getReferrerClient.
        getReferrerClient();
        if (ScreenOfferDetails.getInstance() != null) {
            ScreenOfferDetails.getInstance().finish();
        }

        activityWeakRef =
                new WeakReference<SplashActivity>(this);
        // Interstitial counters restart each time the splash is created.
        InterstitialAds.resetCounters();

        // Keeps the screen on and, from KitKat on, lets the layout extend under the system bars. A
        // failure here is swallowed and the screen continues without the flags.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_splash_screen_new);
        pbInit = findViewById(R.id.pbInit);

        // The label is underlined over its whole text. Tapping it opens the privacy URL in a
        // viewer. Any exception, for example no app able to handle the view intent, shows a short
        // toast instead.
        final TextView tv = (TextView) findViewById(R.id.txt_privacy);
        String text = "Accept Terms of use & Privacy Policy";
        tv.setText(text);
        String string = tv.getText().toString().trim();
        SpannableString content = new SpannableString(string);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv.setTextColor(getResources().getColor(R.color.white_color));
        tv.setText(content);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String privacy_policy_url = BaseActivity.getPrivacyPolicyUrl(SplashActivity.this);
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(privacy_policy_url));
                    startActivity(i);

                } catch (Exception e) {
                    Toast.makeText(SplashActivity.this, "Error in opening", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });


        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        profile_image_default = (ImageView) findViewById(R.id.profile_image_default);

        sign_in_button =
                (SignInButton) findViewById(R.id.sign_in_button);
        // The button is always sized wide here; startSplashProcess decides whether it is visible.
        sign_in_button.setSize(SignInButton.SIZE_WIDE);


        // SDK setup and the advertising-id fetch run before userId is read. An empty userId marks
        // a device not yet registered, which logs the app-opened event.
        AppUtils.initSdks(this);
        getGoogleAdvertId(this);
        userId = sharedPref.getString(AppPrefs.userId);
        if (AppUtils.isNullOrEmpty(userId)) {
            EventManager.logEvent(EventManager.splashScreen, EventManager.userEnter, EventManager.appOpened);

        }
        // This installer name is replaced with a fixed value in startSplashProcess before goAhead
        // ever checks it.
        installerPckName = getPackageManager().getInstallerPackageName(
                getPackageName());
        setUpRoundImages();

        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "fonts/LCALLIG.TTF");
        titleView = (TextView) findViewById(R.id.tvCenter);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(typeFace);

        // Must run last, since it uses titleView, sign_in_button, the profile views and pbInit set
        // above.
        startSplashProcess();
    }

    /**
     * Called after sign-in succeeds. It hides the sign-in controls, shows the stored profile
     * picture when one exists, and continues with the gender step. Passing false means goAhead
     * posts run without the two-second wait.
     */
    public void onGooglePlusSuccess() {
        showHideGplusBtn(false);
        profile_image.setVisibility(View.VISIBLE);
        profile_image_default.setVisibility(View.GONE);
        if (profile_image.getVisibility() == View.VISIBLE) {
            String prof_pic = sharedPref.getString(AppPrefs.userProfilePic);
            if (!TextUtils.isEmpty(prof_pic)) {
                ImageLoaderHelper.getImageLoader(this).displayImage(prof_pic, profile_image);
            }
        }
        setUpGender(false);

    }

    /**
     * Shows an error and closes the splash; a new attempt needs the app reopened.
     */
    public void onGooglePlusFail() {
        AppUtils.showMessage(SplashActivity.this, "Error in Google Plus Login. Please try again later.");
        finish();
    }

    /**
     * Hides both decorative round layers of the layout.
     */
    private void setUpRoundImages() {
        final ImageView round_upper_layer =
                (ImageView) findViewById(R.id.viewTopRound1);
        final ImageView round_lower_layer =
                (ImageView) findViewById(R.id.viewTopRound2);
        round_upper_layer.setVisibility(View.GONE);
        round_lower_layer.setVisibility(View.GONE);

    }

    /**
     * One row of the recent-earners list. Every field is filled with optString, so a missing key
     * gives an empty string rather than null.
     */
    public class RechargeItem {
        public String imageUrl;
        public String subTitle;
        public String title;
        public String amount;

    }

    /**
     * First link of the chain setUpGender, showAgeDialog, goAhead. A stored gender skips straight
     * to the age step. Otherwise a non-cancelable dialog asks for it, and only a tap moves on.
     * delayStart passes through unchanged to goAhead.
     */
    private void setUpGender(final boolean delayStart) {
        String gender = sharedPref.getString(AppPrefs.userGender);
        if (!AppUtils.isNullOrEmpty(gender)) {
            showAgeDialog(delayStart);
        } else {
            // Hindi support is computed once and cached as the text "true" or "false"; later
            // launches parse the cached text instead of checking again.
            String isHindisupportedFromShared = sharedPref.getString(AppPrefs.isHindiSupported);
            if (AppUtils.isNullOrEmpty(isHindisupportedFromShared)) {
                isHindiSupported = AppUtils.isHindiLanguage();
                sharedPref.setString(AppPrefs.isHindiSupported, "" + isHindiSupported);
            } else {
                isHindiSupported = Boolean.parseBoolean(isHindisupportedFromShared);
            }

            // Labels and codes share indexes, so item 1 maps "Female" to "F".
            final String[] genderLabels =
                    new String[]{"Male",
                            "Female",
                            "Other"};
            final String[] genderCodes =
                    new String[]{"M",
                            "F", "O"};
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setTitle("Select Gender");
            // -1 preselects nothing, and the dialog cannot be cancelled, so the chain continues
            // only after an item is chosen.
            builder.setSingleChoiceItems(genderLabels, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            // The event records the shown label, not the stored code.
                            EventManager.logEventReplacingValue(EventManager.profilePage, EventManager.genderEvent, EventManager.valueGender, genderLabels[item]);
                            // "Other" is stored as "M"
                            if (genderCodes[item].equals("O")) {
                                sharedPref.setString(AppPrefs.userGender, "M");
                            } else {
                                sharedPref.setString(AppPrefs.userGender, genderCodes[item]);
                            }
                            dialog.dismiss();
                            showAgeDialog(delayStart);

                        }
                    });
            AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();

        }
    }


    /**
     * Second link of the chain. A stored age goes straight to goAhead. Otherwise a non-cancelable
     * dialog offers 17 labels: "Less than 15 Years", "15 Years" to "29 Years", then "More than 30
     * Years".
     */
    private void showAgeDialog(final boolean delayStart) {
        String age = sharedPref.getString(AppPrefs.userAge);
        if (!AppUtils.isNullOrEmpty(age)) {
            goAhead(delayStart);
        } else {
            ArrayList<String> ages = new ArrayList<String>();
            ages.add("Less than 15 Years");
            // i from 0 to 14 yields the labels 15 to 29.
            for (int i = 0; i < 15; i++) {
                ages.add((i + 15) + " Years");
            }
            ages.add("More than 30 Years");
            final String[] ageLabels = ages.toArray(new String[ages.size()]);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setTitle("Select Age");
            builder.setSingleChoiceItems(ageLabels, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int item) {
                            // The stored value is "less", "more" or the bare number. For example,
                            // "22 Years" loses "Years" and is trimmed to "22".
                            String ageToStore = ageLabels[item];
                            if (ageToStore.toLowerCase().contains("less")) {
                                ageToStore = "less";
                            } else if (ageToStore.toLowerCase().contains("more")) {
                                ageToStore = "more";
                            } else if (ageToStore.contains("Years")) {
                                ageToStore = ageToStore.replaceAll("Years", "");
                                ageToStore = ageToStore.trim();
                            }
                            sharedPref.setString(AppPrefs.userAge, ageToStore);
                            EventManager.logEventReplacingValue(EventManager.profilePage, EventManager.ageEvent, EventManager.value, ageToStore);
                            // Dismissal waits 200 ms, but goAhead below is called at once rather
                            // than after the dialog closes.
                            handle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 200);

                            goAhead(delayStart);

                        }
                    });
            AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        }


    }

    /**
     * Last gate before registration. It needs a non-empty installer name equal to
     * com.android.vending and an available network. With delayStart set and no stored userId, the
     * start waits 2000 ms; otherwise run is posted at once. No network only shows a toast and
     * nothing is retried. A different installer shows a dialog instead.
     */
    private void goAhead(boolean delayStart) {
        if (installerPckName != null
                && !installerPckName.equals("")) {

            if (installerPckName.equals("com.android.vending")) {
                if (AppUtils.isNetworkAvailable(SplashActivity.this)) {

                    // delayStart is true only on the path from startSplashProcess for a user who
                    // had already signed in.
                    if (delayStart && TextUtils.isEmpty(userId)) {
                        handle.postDelayed(run, 2000);
                    } else {
                        handle.post(run);
                    }

                } else {
                    AppUtils.showToast(SplashActivity.this,
                            "No connection found. Please connect & try again.",
                            true);

                }
            } else {
                AppUtils
                        .showDialog(
                                "You have not install app from Play store. Please uninstall app and reinstall from Google Play store.",
                                SplashActivity.this, null, false);
            }
        } else {
            AppUtils
                    .showDialog(
                            "You have not install app from Play store. Please uninstall app and reinstall from Google Play store.",
                            SplashActivity.this, null, false);
        }
    }

    /**
     * Posts profile and device details to the registration endpoint off the UI thread.
     * parseResponse turns the reply into stored settings, and onPostExecute either opens
     * ScreenOffer or handles the failure. maintenanceMessage is the failure text and may be
     * replaced by the server's reply.
     */
    private class RegistrationTask extends
            AsyncTask<String, Boolean, Boolean> {

        /**
         * Target of the force-update dialog. It is set only when the reply asks for a forced
         * update.
         */
        private String redirectLink = null;
        /**
         * Default failure text. It is replaced by the invalid-user message or by the server's
         * error_msg when those apply.
         */
        String maintenanceMessage = "We are under maintenance. Please try again later.";
        boolean needToForceUpdate = false;

        @Override
        protected void onPreExecute() {
            // Incremented before each run, so the first run sees 1 in onPostExecute.
            retry_count = retry_count + 1;

            unknown_host_error = false;

        }

        @Override
        protected Boolean doInBackground(final String... arg0) {

            String userName = sharedPref
                    .getString(AppPrefs.userName);
            String googleEmail = sharedPref
                    .getString(AppPrefs.userGoogleEmailId);
            String googleUserId = sharedPref
                    .getString(AppPrefs.userGoogleId);
            String profileImage = sharedPref
                    .getString(AppPrefs.userProfilePic);

            // The Google email is sent twice, as user_email and as user_g_email.
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_email",
                    googleEmail));
            nameValuePairs.add(new BasicNameValuePair("user_token",
                    "12121212112"));
            nameValuePairs.add(new BasicNameValuePair("user_name",
                    userName));
            nameValuePairs.add(new BasicNameValuePair(
                    "user_profile_pic", profileImage));
            nameValuePairs.add(new BasicNameValuePair("user_g_id",
                    googleUserId));
            nameValuePairs.add(new BasicNameValuePair(
                    "user_g_email", googleEmail));

            String deviceInfo = AppUtils.getDeviceInfo();

            nameValuePairs.add(new BasicNameValuePair("device_info",
                    deviceInfo));

            // checkRootDevice returns "1" or "0" and logs its own event as well.
            String rooted = checkRootDevice();
            nameValuePairs.add(new BasicNameValuePair("is_root_device", rooted));

            // A network type of "0" or "2G" reports "low"; every other value, including null,
            // reports "high".
            String networkType = AppUtils.getNetworkType(SplashActivity.this);
            String isLowInternet = "high";

            if (networkType != null && (networkType.equals("0") || networkType.equals("2G"))) {
                isLowInternet = "low";
            }
            nameValuePairs.add(new BasicNameValuePair("internet_type", isLowInternet));

            // The stored referrer is added only when present, so a first launch whose referrer has
            // not yet arrived sends none.
            String referrerId = sharedPref.getString(AppPrefs.referralId);
            if (!(referrerId == null || referrerId.equals(""))) {
                nameValuePairs.add(new BasicNameValuePair("referrer_id",
                        referrerId));
            }

            String url = "user_registration_new.php";
            String response = AppUtils.postRequest(
                    url, nameValuePairs, SplashActivity.this);

            boolean isSuccess = false;

            // Three outcomes. A null or empty reply fails with the default message. A reply
            // containing the invalid-user text fails with the invalid-user message, logged as
            // either a new or a returning user. Any other reply goes to parseResponse.
            if (response != null && !response.equals(""))
            {
                if(!response.contains(getResources().getString(R.string.txt_InvalidUser))){
                    isSuccess = parseResponse(response);
                }
                else {
                    maintenanceMessage = getResources().getString(R.string.txt_InvalidUserMessage);
                    if (AppUtils.isNullOrEmpty(userId))
                    {
                        EventManager.logEventReplacingValue(EventManager.splashScreen,
                                EventManager.userEnter, EventManager.valueError, maintenanceMessage);
                    }
                    else
                    {
                        EventManager.logEventReplacingValue(EventManager.splashScreen,
                                EventManager.normalUser, EventManager.valueError, maintenanceMessage);
                    }

                }
            }
            return isSuccess;
        }

        /**
         * Runs on the UI thread. Success fetches the operator list, opens ScreenOffer and
         * schedules campaigns. Failure shows the force-update dialog when the reply asked for it.
         * Otherwise an unknown-host failure on the first run triggers one Firestore lookup that
         * restarts registration, and anything else shows maintenanceMessage as a toast.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The operator fetch gets the application context, which outlives this activity
                // once redirectToPlayScreen finishes it.
                if (FrechargeApplication.getApplication() != null) {
                    loadData(FrechargeApplication.getApplication().getApplicationContext());
                }

                redirectToPlayScreen();
                Campaign.scheduleCampaigns(SplashActivity.this);
            } else {
                if (needToForceUpdate) {
                    AppUtils.showDialog(maintenanceMessage,
                            SplashActivity.this,
                            redirectLink, false);
                } else {

                    // retry once through the domain stored in Firestore
                    if (unknown_host_error && retry_count <= 1) {
                        // Example: the first run fails with unknown host and retry_count is 1, so
                        // the lookup runs. If the restarted run fails the same way, retry_count is
                        // 2 and the toast appears instead. isGoAhead is cleared so
                        // startAfterDomainReceived may post run again.
                        unknown_host_error = false;
                        isGoAhead = false;
                        getDomainNameFromFirestore(false);
                    } else {
                        unknown_host_error = false;
                        AppUtils.showToast(SplashActivity.this,
                                maintenanceMessage, true);
                    }
                }
            }
        }

        /**
         * Returns true only when "result" is "true" and every required key was read. The required
         * top-level keys and the required keys inside numbers use getString, so a missing one
         * throws JSONException and the method returns false. Prefs already written before that
         * point stay written. Optional keys are stored only when present, or replaced by a fixed
         * default.
         */
        private boolean parseResponse(String response) {
            try {
                // Cleared so a previous run's force-update state cannot carry into this one.
                needToForceUpdate = false;
                redirectLink = null;
                JSONObject results = new JSONObject(response);

                String result = results.getString("result");
                if (result != null && result.equals("true")) {
                    // userId is updated on the task's thread; onBackPressed and onDestroy later
                    // read this registered id.
                    userId = results.getString(
                            "u_id");
                    String u_email = results.getString(
                            "u_email");
                    String u_referrer_id = results.getString(
                            "u_referrer_id");

                    String u_session_id = results.getString(
                            "u_session_id");

                    String numbers = results.getString("numbers");
                    String currentTime =
                            results.getString("currentTime");
                    // currentTime is written before the remaining required keys are read, so it
                    // survives a reply that later fails to parse.
                    sharedPref.setString(AppPrefs.currentTime,
                            currentTime);
                    String shareText = results.getString(
                            "share_text");

                    String referrerLink = results.getString(
                            "referrer_link");
                    if (results.has("payment_error_message")) {
                        String errorMessageOfPayment = results.getString(
                                "payment_error_message");
                        sharedPref.setPaymentErrorMessage(errorMessageOfPayment);
                    }
                    String updateSecondReferrer = sharedPref.getString(AppPrefs.secondReferrer);
                    // isNewUser marks a first registration. Together with a stored second
                    // referrer, it also logs a referred install.
                    boolean needToSendTokenAsapAfterGotReferrer = results.optBoolean("isNewUser", false);
                    if (needToSendTokenAsapAfterGotReferrer) {
                        if (!AppUtils.isNullOrEmpty(updateSecondReferrer)) {
                            EventManager.logEvent(EventManager.referrerDetails, EventManager.referrerUserInstall, EventManager.referrerUserInstall);
                        }
                    }

                    // A true value marks the token as not yet submitted in prefs.
                    boolean need_to_send_token = results.optBoolean("need_to_send_token", false);
                    if (need_to_send_token) {
                        sharedPref.setBoolean(AppPrefs.isTokenSubmitted, false);
                    }
                    if (needToSendTokenAsapAfterGotReferrer) {
                        EventManager.logEvent(EventManager.splashScreen,
                                EventManager.userEnter, EventManager.userRegistered);
                        sendLanguageEvent();
                        checkSocialAppInstallation(getApplicationContext());
                    } else {
                        EventManager.logEvent(EventManager.splashScreen,
                                EventManager.normalUser, EventManager.apiCallSuccess);
                    }

                    // ratingText is always overwritten, with "" when the key is absent.
                    String ratingText = results.optString(AppPrefs.ratingText,
                            "");
                    sharedPref.setString(AppPrefs.ratingText, ratingText);

                    // The referral and session ids replace stored values only when the reply's
                    // value is non-empty.
                    sharedPref.setString(AppPrefs.userId, userId);
                    if (!(u_referrer_id == null || u_referrer_id.equals(""))) {
                        sharedPref.setString(AppPrefs.referralId,
                                u_referrer_id);
                    }
                    if (!(u_session_id == null || u_session_id.equals(""))) {
                        sharedPref.setString(AppPrefs.sessionId,
                                u_session_id);
                    }
                    // Optional top-level values are written only when their keys exist, so an
                    // older stored value stays when the server omits the key.
                    if (results.has(AppPrefs.needToConvertAmount)) {
                        boolean needToConvertPoints = results.getBoolean(AppPrefs.needToConvertAmount
                        );
                        sharedPref.setNeedToConvertAmount(needToConvertPoints);

                    }


                    if (results.has(AppPrefs.availablePoints)) {
                        String availablePoints = results.getString(AppPrefs.availablePoints
                        );
                        sharedPref.setCurrentBalance(availablePoints);

                    }
                    if (results.has(AppPrefs.payoutRatio)) {
                        int payoutRatio = results.getInt(AppPrefs.payoutRatio
                        );
                        sharedPref.setPayoutRatio(payoutRatio);

                    }

                    // numbers arrives as a JSON string and is parsed into a second object. Its
                    // minimum recharge, ad id and mediation order keys are required.
                    JSONObject numberObject = new JSONObject(
                            numbers);
                    String minWithdrawalPoints =
                            numberObject
                                    .getString(AppPrefs.logicMinRechargeAmount);
                    String showAdmobAdId = numberObject
                            .getString(AppPrefs.showAdmobAdId);
                    // startappAdId falls back to "0" when the key is absent.
                    String startappAdId = "";
                    if (numberObject
                            .has(AppPrefs.startappAdId)) {
                        startappAdId = numberObject
                                .getString(AppPrefs.startappAdId);
                    } else {
                        startappAdId = "0";
                    }

                    sharedPref.setString(AppPrefs.logicMinRechargeAmount,
                            minWithdrawalPoints);

                    sharedPref.setString(AppPrefs.shareTextWithLink, shareText);
                    sharedPref.setString(AppPrefs.referralLink,
                            referrerLink);
                    // A missing or empty displayMobileWebsite is stored as "false".
                    String displayMobileWebsite =
                            numberObject.optString(AppPrefs.displayMobileWebsite, "");
                    if (TextUtils.isEmpty(displayMobileWebsite)) {
                        displayMobileWebsite = "false";
                    }
                    sharedPref.setString(AppPrefs.displayMobileWebsite,
                            displayMobileWebsite);
                    sharedPref.setString(AppPrefs.showAdmobAdId,
                            showAdmobAdId);
                    sharedPref.setString(AppPrefs.startappAdId,
                            startappAdId);

                    String adsMediationOrder = numberObject
                            .getString(AppPrefs.adsMediationOrder);
                    sharedPref.setString(AppPrefs.adsMediationOrder,
                            adsMediationOrder);
                    // Called after the ad ids and mediation order above are written to sharedPref.
                    // Ad settings stored further down are written only after it returns.
                    AdsConfig.apply(sharedPref);

                    // Boolean.parseBoolean treats "true" in any letter case as true and every
                    // other value as false.
                    if (numberObject.has(AppPrefs.needToShowFullAds)) {
                        String needToShowFullscreenAdAfterSimpleAdValue = numberObject
                                .getString(AppPrefs.needToShowFullAds
                                );
                        sharedPref.setNeedToShowFullAds(Boolean.parseBoolean(needToShowFullscreenAdAfterSimpleAdValue));
                    }
                    if (numberObject.has(AppPrefs.nativeSplashCardCount)) {
                        String nativeSplashCardCount = numberObject
                                .getString(AppPrefs.nativeSplashCardCount
                                );
                        sharedPref.setNativeSplashCardCount(nativeSplashCardCount);
                    }
                    if (numberObject.has(AppPrefs.importantApps)) {
                        String importantAppsArrayJson = numberObject
                                .getString(AppPrefs.importantApps
                                );
                        sharedPref.setImportantApps(importantAppsArrayJson);
                    }

                    // Each plan colour key is copied only when present, under the same key name.
                    if (numberObject.has(AppPrefs.planRedPrimary)) {
                        String plan_red = numberObject
                                .getString(AppPrefs.planRedPrimary
                                );
                        sharedPref.setString(AppPrefs.planRedPrimary,
                                plan_red);
                    }

                    if (numberObject.has(AppPrefs.planRedSecondary)) {
                        String plan_red = numberObject
                                .getString(AppPrefs.planRedSecondary
                                );
                        sharedPref.setString(AppPrefs.planRedSecondary,
                                plan_red);
                    }
                    if (numberObject.has(AppPrefs.planRedQuaternary)) {
                        String plan_red = numberObject
                                .getString(AppPrefs.planRedQuaternary
                                );
                        sharedPref.setString(AppPrefs.planRedQuaternary,
                                plan_red);
                    }
                    if (numberObject.has(AppPrefs.planRedTertiary)) {
                        String plan_red = numberObject
                                .getString(AppPrefs.planRedTertiary
                                );
                        sharedPref.setString(AppPrefs.planRedTertiary,
                                plan_red);
                    }

                    // avoid_pkg and the later desc_alert and use_share_type keys are stored under
                    // their literal names.
                    if (numberObject.has("avoid_pkg")) {
                        String avoid_pkg = numberObject
                                .getString("avoid_pkg"
                                );
                        sharedPref.setString("avoid_pkg", avoid_pkg);
                    }


                    // A missing instantPaymentInterval stores "0"; missing providerPlanSiteList
                    // and amountForSocial store "", replacing any earlier values.
                    String instantPaymentInterval =
                            numberObject.optString(AppPrefs.instantPaymentInterval
                            , "0");

                    sharedPref
                            .setString(AppPrefs.instantPaymentInterval,
                                    instantPaymentInterval);
                    String providerPlanSiteList =
                            numberObject
                                    .optString(AppPrefs.providerPlanSiteList
                                    , "");
                    sharedPref
                            .setString(AppPrefs.providerPlanSiteList,
                                    providerPlanSiteList);

                    String amountForSocialRecharge = numberObject
                            .optString(AppPrefs.amountForSocial
                            , "");
                    sharedPref.setString(AppPrefs.amountForSocial,
                            amountForSocialRecharge);

                    // A received link is written only while the stored one is null or empty. Once
                    // a non-empty link is stored, later replies no longer change it.
                    String fbLinkReceived = numberObject
                            .optString(AppPrefs.fbLink, "");
                    String instagramLinkReceived = numberObject
                            .optString(AppPrefs.instagramLink, "");
                    String twitterLinkReceived = numberObject
                            .optString(AppPrefs.twitterLink, "");

                    String storedInstagramLink = sharedPref
                            .getString(AppPrefs.instagramLink);
                    final String storedFbLink =
                            sharedPref.getString(AppPrefs.fbLink);
                    String storedTwitterLink = sharedPref
                            .getString(AppPrefs.twitterLink);
                    if (AppUtils.isNullOrEmpty(storedFbLink)) {

                        sharedPref.setString(AppPrefs.fbLink,
                                fbLinkReceived);
                    }
                    if (AppUtils.isNullOrEmpty(storedInstagramLink)) {

                        sharedPref.setString(AppPrefs.instagramLink,
                                instagramLinkReceived);
                    }
                    if (AppUtils.isNullOrEmpty(storedTwitterLink)) {

                        sharedPref.setString(AppPrefs.twitterLink,
                                twitterLinkReceived);
                    }

                    // This ad-enable status defaults to "1" when absent.
                    String oguryAdEnableStatus = numberObject
                            .optString(AppPrefs.needToShowOguryAds
                            , "1");
                    sharedPref.setString(AppPrefs.needToShowOguryAds,
                            oguryAdEnableStatus);

                    // These flags use equals("true"), so, unlike Boolean.parseBoolean above,
                    // "TRUE" stores false.
                    if (numberObject.has(AppPrefs.showSplashAtAppStart)) {
                        String showSplashAtAppStart = numberObject
                                .getString(AppPrefs.showSplashAtAppStart
                                );
                        if (showSplashAtAppStart.equals("true")) {
                            sharedPref.setBoolean(AppPrefs.showSplashAtAppStart, true);
                        } else {
                            sharedPref.setBoolean(AppPrefs.showSplashAtAppStart, false);
                        }

                    }

                    if (numberObject.has(AppPrefs.notNeedToShowIntlAdsOnBackPress)) {
                        String notNeedToShowIntlAdsOnBackPress = numberObject
                                .getString(AppPrefs.notNeedToShowIntlAdsOnBackPress
                                );
                        if (notNeedToShowIntlAdsOnBackPress.equals("true")) {
                            sharedPref.setBoolean(AppPrefs.notNeedToShowIntlAdsOnBackPress, true);
                        } else {
                            sharedPref.setBoolean(AppPrefs.notNeedToShowIntlAdsOnBackPress, false);
                        }

                    }

                    // adOccurrence is parsed to an int and stored under the adsClickCount key, not
                    // under its own name.
                    if (numberObject.has(AppPrefs.adOccurrence)) {
                        String occurance = numberObject
                                .getString(AppPrefs.adOccurrence
                                );
                        sharedPref.setInt(AppPrefs.adsClickCount, Integer.parseInt(occurance));


                    }

                    // The install-click limit and the four occurrence values are parsed to ints
                    // and stored under their own keys.
                    if (numberObject.has(AppPrefs.newInstallCampMaxClick)) {
                        String newInstallCampMaxClick = numberObject
                                .getString(AppPrefs.newInstallCampMaxClick
                                );
                        sharedPref.setInt(AppPrefs.newInstallCampMaxClick, Integer.parseInt(newInstallCampMaxClick));
                    }
                    if (numberObject.has(AppPrefs.occurrencePrimary)) {
                        String occurance = numberObject
                                .getString(AppPrefs.occurrencePrimary
                                );
                        sharedPref.setInt(AppPrefs.occurrencePrimary, Integer.parseInt(occurance));
                    }
                    if (numberObject.has(AppPrefs.occurrenceSecondary)) {
                        String occurance = numberObject
                                .getString(AppPrefs.occurrenceSecondary
                                );
                        sharedPref.setInt(AppPrefs.occurrenceSecondary, Integer.parseInt(occurance));
                    }
                    if (numberObject.has(AppPrefs.occurrenceTertiary)) {
                        String occurance = numberObject
                                .getString(AppPrefs.occurrenceTertiary
                                );
                        sharedPref.setInt(AppPrefs.occurrenceTertiary, Integer.parseInt(occurance));
                    }

                    if (numberObject.has(AppPrefs.occurrenceQuaternary)) {
                        String occurance = numberObject
                                .getString(AppPrefs.occurrenceQuaternary
                                );
                        sharedPref.setInt(AppPrefs.occurrenceQuaternary, Integer.parseInt(occurance));
                    }

                    // The four green-flag URLs and the two setting counts are copied as strings,
                    // each only when present.
                    if (numberObject.has(AppPrefs.greenFlagUrlPrimary)) {
                        String green_flag_url = numberObject
                                .getString(AppPrefs.greenFlagUrlPrimary
                                );
                        sharedPref.setString(AppPrefs.greenFlagUrlPrimary, green_flag_url);
                    }

                    if (numberObject.has(AppPrefs.greenFlagUrlSecondary)) {
                        String green_flag_url = numberObject
                                .getString(AppPrefs.greenFlagUrlSecondary
                                );
                        sharedPref.setString(AppPrefs.greenFlagUrlSecondary, green_flag_url);
                    }

                    if (numberObject.has(AppPrefs.greenFlagUrlTertiary)) {
                        String green_flag_url = numberObject
                                .getString(AppPrefs.greenFlagUrlTertiary
                                );
                        sharedPref.setString(AppPrefs.greenFlagUrlTertiary, green_flag_url);
                    }

                    if (numberObject.has(AppPrefs.greenFlagUrlQuaternary)) {
                        String green_flag_url = numberObject
                                .getString(AppPrefs.greenFlagUrlQuaternary
                                );
                        sharedPref.setString(AppPrefs.greenFlagUrlQuaternary, green_flag_url);
                    }

                    if (numberObject.has(AppPrefs.settingCountPrimary)) {
                        String count = numberObject
                                .getString(AppPrefs.settingCountPrimary
                                );
                        sharedPref.setString(AppPrefs.settingCountPrimary, count);
                    }

                    if (numberObject.has(AppPrefs.settingCountSecondary)) {
                        String count = numberObject
                                .getString(AppPrefs.settingCountSecondary
                                );
                        sharedPref.setString(AppPrefs.settingCountSecondary, count);
                    }

                    // adType and the two inner-nav timer values are parsed to ints before storing;
                    // dau, dpu and the later string keys stay text.
                    if (numberObject.has(AppPrefs.adType)) {
                        String count = numberObject
                                .getString(AppPrefs.adType
                                );
                        int adType = Integer.parseInt(count);
                        sharedPref.setInt(AppPrefs.adType, adType);
                    }

                    if (numberObject.has("use_share_type")) {
                        String share_type = numberObject
                                .getString("use_share_type"
                                );
                        // Example: "1" with the share app missing is stored as 0. "1" with it
                        // installed, or any other number, is stored unchanged.
                        int shareType = Integer.parseInt(share_type);

                        // share type 1 needs the share app to be installed
                        if (shareType == 1) {
                            boolean isShareAppInstalled = AppUtils.isPackageInstalled(UserUtils.shareAppPackage, SplashActivity.this);
                            if (!isShareAppInstalled) {
                                shareType = 0;
                            }
                        }

                        sharedPref.setInt("use_share_type", shareType);
                    }

                    if (numberObject.has("desc_alert")) {
                        String desc_alert = numberObject
                                .getString("desc_alert"
                                );
                        sharedPref.setString("desc_alert", desc_alert);
                    }

                    if (numberObject.has(AppPrefs.rechargeInnerNavWithTimer)) {
                        String count = numberObject
                                .getString(AppPrefs.rechargeInnerNavWithTimer
                                );
                        int recharge_inner_nav_with_timer = Integer.parseInt(count);
                        sharedPref.setInt(AppPrefs.rechargeInnerNavWithTimer, recharge_inner_nav_with_timer);
                    }
                    if (numberObject.has(AppPrefs.demoInnerNavWithTimer)) {
                        String count = numberObject
                                .getString(AppPrefs.demoInnerNavWithTimer
                                );
                        int demo_inner_nav_with_timer = Integer.parseInt(count);
                        sharedPref.setInt(AppPrefs.demoInnerNavWithTimer, demo_inner_nav_with_timer);
                    }

                    if (numberObject.has(AppPrefs.dau)) {
                        String dau = numberObject
                                .getString(AppPrefs.dau
                                );
                        sharedPref.setString(AppPrefs.dau, dau);
                    }

                    if (numberObject.has(AppPrefs.dpu)) {
                        String dpu = numberObject
                                .getString(AppPrefs.dpu
                                );
                        sharedPref.setString(AppPrefs.dpu, dpu);
                    }

                    if (numberObject.has(AppPrefs.shareOverlay)) {
                        String share_overlay = numberObject
                                .getString(AppPrefs.shareOverlay
                                );
                        sharedPref.setString(AppPrefs.shareOverlay, share_overlay);
                    }

                    if (numberObject.has(AppPrefs.shareLinkPrefix)) {
                        String share_link_prefix = numberObject
                                .getString(AppPrefs.shareLinkPrefix
                                );
                        sharedPref.setString(AppPrefs.shareLinkPrefix, share_link_prefix);
                    }
                    if (numberObject.has(AppPrefs.dailyQuizPrefix)) {
                        String daily_quiz_prefix = numberObject
                                .getString(AppPrefs.dailyQuizPrefix
                                );
                        sharedPref.setString(AppPrefs.dailyQuizPrefix, daily_quiz_prefix);
                    }

                    if (numberObject.has(AppPrefs.altAmazonAd)) {
                        String alt_amazon_ad = numberObject
                                .getString(AppPrefs.altAmazonAd
                                );
                        sharedPref.setString(AppPrefs.altAmazonAd, alt_amazon_ad);
                    }


                    if (numberObject.has(AppPrefs.showAppInviteAtAppStart)) {
                        String showAppInviteAtAppStart = numberObject
                                .getString(AppPrefs.showAppInviteAtAppStart
                                );
                        if (showAppInviteAtAppStart.equals("true")) {
                            sharedPref.setBoolean(AppPrefs.showAppInviteAtAppStart, true);
                        } else {
                            sharedPref.setBoolean(AppPrefs.showAppInviteAtAppStart, false);
                        }

                    }

                    // The native and banner ad JSON blobs are stored as raw text, unparsed.
                    if (numberObject.has(AppPrefs.nativeAdmobJson)) {
                        String nativeAdmobJson = numberObject
                                .getString(AppPrefs.nativeAdmobJson
                                );
                        sharedPref.setString(AppPrefs.nativeAdmobJson, nativeAdmobJson);
                    }
                    if (numberObject.has(AppPrefs.nativeHightbarJson)) {
                        String nativeHightbarJson = numberObject
                                .getString(AppPrefs.nativeHightbarJson
                                );
                        sharedPref.setString(AppPrefs.nativeHightbarJson, nativeHightbarJson);
                    }

                    if (numberObject.has(AppPrefs.nativeFeedJson)) {
                        String nativeFeedJson = numberObject
                                .getString(AppPrefs.nativeFeedJson
                                );
                        sharedPref.setString(AppPrefs.nativeFeedJson, nativeFeedJson);
                    }

                    if (numberObject.has(AppPrefs.bannerAdmobJson)) {
                        String bannerAdmobJson = numberObject
                                .getString(AppPrefs.bannerAdmobJson
                                );
                        sharedPref.setString(AppPrefs.bannerAdmobJson, bannerAdmobJson);
                    }

                    if (numberObject.has(AppPrefs.shareAppOgImg)) {
                        String shareAppOgImg = numberObject
                                .getString(AppPrefs.shareAppOgImg
                                );
                        sharedPref.setString(AppPrefs.shareAppOgImg, shareAppOgImg);
                    }
                    if (numberObject.has(AppPrefs.referrerName)) {
                        String referrerName = numberObject
                                .getString(AppPrefs.referrerName
                                );
                        sharedPref.setString(AppPrefs.referrerName, referrerName);
                    }
                    if (numberObject.has(AppPrefs.referrerOgImg)) {
                        String referrerOgImg = numberObject
                                .getString(AppPrefs.referrerOgImg
                                );
                        sharedPref.setString(AppPrefs.referrerOgImg, referrerOgImg);
                    }

                    // Success is returned only after every optional key has been handled.
                    return true;
                } else {

                    // Failure reply. needToForceUpdate is required here too, so a missing key
                    // throws before error_msg can replace the message. Only "true" sets the flag
                    // and the redirect link, which falls back to "".
                    String needToForceUpdateValue =
                            results.getString("needToForceUpdate");

                    if (results.has("error_msg")) {
                        maintenanceMessage =
                                results.optString(
                                        "error_msg", "");
                    }
                    if (needToForceUpdateValue != null
                            && needToForceUpdateValue
                            .equals("true")) {

                        redirectLink = results.optString(
                                "redirect_link", "");
                        needToForceUpdate = true;

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached for a failure reply and after any JSONException.
            return false;
        }
    }

    /**
     * Fetches the operator list on a new thread without waiting for it. The API root keeps only
     * the base URL's scheme and host plus "/api/", dropping any port and path, then appends
     * UserUtils' operator path and file. The raw reply is stored only when it parses as an object
     * with an operatorList key. A null, empty or non-JSON reply throws and is logged, leaving the
     * previous list.
     */
    private void loadData(final Context context) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String baseUrl = AppUtils.applyBaseConfig(context);
                        URL url = new URL(baseUrl);
                        String apiUrl = url.getProtocol() + "://" + url.getHost() + "/api/";
                        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                        String response = AppUtils.postRequest(apiUrl + UserUtils.operatorApiPath
                                + UserUtils.operatorApiFile, nameValuePairs, context);
                        if (new JSONObject(response).has("operatorList")) {
                            new AppPrefs(context).setString(AppPrefs.operatorList, response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the default locale's language name as shown in that locale; any exception logs
     * "Exception" instead.
     */
    private void sendLanguageEvent() {
        try {
            Locale locale = Locale.getDefault();
            String language = locale.getDisplayLanguage();
            EventManager.logEvent(EventManager.splashScreen, EventManager.deviceLanguage, language);
        } catch (Exception e) {
            AppLogger.logError(e);
            EventManager.logEvent(EventManager.splashScreen, EventManager.deviceLanguage, "Exception");
        }
    }

    /**
     * The setup callback arrives asynchronously, so it may land before or after run starts
     * registration; isProcessingStarted decides whether its referrer is still stored.
     */
    public void getReferrerClient() {
        try {
            final boolean isReferrerApiCalled = sharedPref.getBoolean(AppPrefs.referrerApiCalled);
            if (isReferrerApiCalled) {
                return;
            }
            referrerClient = InstallReferrerClient.newBuilder(this).build();

            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only response code 0 reads the referrer. Any other code ends the connection and
                    // leaves referrerApiCalled unset, so the lookup runs again on the next launch.
                    if (responseCode == 0) {
                        try {
                            String referrer = referrerClient.getInstallReferrer().getInstallReferrer();

                            try {
                                // A referrer that cannot be URL-decoded ends the connection
                                // without setting referrerApiCalled, so the lookup repeats on the
                                // next launch.
                                referrer = URLDecoder.decode(referrer, "UTF-8");
                            } catch (Exception decodeException) {
                                referrerClient.endConnection();
                                return;
                            }
                            try {
                                // The logged category is the first match, in order: FMR_,
                                // "organic", "not set", "adsplayload". Otherwise a referrer longer
                                // than 22 characters logs its first 21 characters. Shorter or
                                // empty referrers log "Other". Example: a 30-character referrer
                                // without markers logs characters 0 to 20.
                                String checkReferrer = "Other";
                                if (referrer != null && !referrer.equals("")) {
                                    // store the referrer only if none was stored before
                                    String alreadyStoredReferrer = sharedPref.getString(AppPrefs.referralId);
                                    if (!isProcessingStarted && AppUtils.isNullOrEmpty(alreadyStoredReferrer)) {
                                        sharedPref.setString(AppPrefs.referralId, referrer);

                                        // A referrer containing FMR_ is also kept as
                                        // secondReferrer, which parseResponse checks before
                                        // logging a referred install.
                                        if (referrer.contains("FMR_")) {
                                            sharedPref.setString(AppPrefs.secondReferrer, referrer);
                                            EventManager.logEvent(EventManager.referrerDetails, EventManager.referrerReceive,
                                                    EventManager.referrerReceive);
                                        }

                                    }
                                    if (referrer.contains("FMR_")) {
                                        checkReferrer = "FMR Referrer";
                                    } else if (referrer.contains("organic")) {
                                        checkReferrer = "Organic";
                                    } else if (referrer.contains("not set")) {
                                        checkReferrer = "Not Set";
                                    } else if (referrer.contains("adsplayload")) {
                                        checkReferrer = "Ads playload";
                                    } else if (referrer.length() > 22) {
                                        checkReferrer = referrer.substring(0, 21);
                                    }
                                }
                                // The event and the done flag are written even when the referrer
                                // is empty, so an empty referrer is never asked for again.
                                EventManager.logEvent(EventManager.referrerDetails, EventManager.referrerDetails, checkReferrer);
                                sharedPref.setBoolean(AppPrefs.referrerApiCalled, true);
                                referrerClient.endConnection();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        referrerClient.endConnection();
                    }
                }

                // A disconnect is ignored; the done flag stays as the setup callback left it.
                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        } catch (Exception er) {
            AppLogger.logError(er);
        }
    }


    /**
     * Logs one installed or not-installed value for each of three social apps; only parseResponse
     * calls it, for new users. The first app falls back to a lite package before reporting not
     * installed. Error is caught along with Exception, so a failing check never ends the
     * registration task.
     */
    private void checkSocialAppInstallation(Context context) {
        try {
            boolean isAppInstalled =
                    AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_FB_APP, context);
            if (isAppInstalled) {

                EventManager.logEventReplacingValue(EventManager.socialInstalled,
                        EventManager.socialAppInstall, EventManager.valueInstalled, "Facebook");
            } else {
                isAppInstalled = AppUtils.isPackageInstalled("com.facebook.lite",
                        context);
                if (isAppInstalled) {
                    EventManager.logEventReplacingValue(EventManager.socialInstalled,
                            EventManager.socialAppInstall, EventManager.valueInstalled, "Facebook Lite");
                } else {
                    EventManager.logEventReplacingValue(EventManager.socialInstalled,
                            EventManager.socialAppInstall, EventManager.valueInstalled, "Facebook Not");
                }

            }

            isAppInstalled =
                    AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_TWITTER_APP, context);
            if (isAppInstalled) {
                EventManager.logEventReplacingValue(EventManager.socialInstalled,
                        EventManager.socialAppInstall, EventManager.valueInstalled, "Twitter");
            } else {
                EventManager.logEventReplacingValue(EventManager.socialInstalled,
                        EventManager.socialAppInstall, EventManager.valueInstalled, "Twitter Not");

            }

            isAppInstalled =
                    AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_INSTAGRAM_APP, context);
            if (isAppInstalled) {
                EventManager.logEventReplacingValue(EventManager.socialInstalled,
                        EventManager.socialAppInstall, EventManager.valueInstalled, "Instagram");
            } else {
                EventManager.logEventReplacingValue(EventManager.socialInstalled,
                        EventManager.socialAppInstall, EventManager.valueInstalled, "Instagram Not");

            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }

    }


    /**
     * Back works only while the sign-in button is shown, and needs two presses within 3000 ms. The
     * first press shows a toast and arms runBackPress. The second cancels that timer, logs a
     * back-press event when there is no userId, and leaves. At any other time the press is
     * ignored.
     */
    @Override
    public void onBackPressed() {
        if (needToEnableBackPress) {
            if (!isSecondHit) {
                isSecondHit = true;
                Toast.makeText(this,
                        "Hit again to Back",
                        Toast.LENGTH_SHORT).show();
                handle.postDelayed(runBackPress, 3000);

            } else {
                handle.removeCallbacks(runBackPress);

                if (AppUtils.isNullOrEmpty(userId)) {
                    EventManager.logEvent(EventManager.splashScreen, EventManager.userEnter,
                            EventManager.backPress);
                }
                super.onBackPressed();
            }
        }

    }

    /**
     * Chooses the path by whether a Google id is stored. Without one, it shows the sign-in button
     * and loads the recent-earners list. With one, it hides the button and starts the gender, age
     * and registration chain with delayStart true. Either way it cancels a pending Firestore
     * timeout, starts the system-app scan and deletes expired campaigns.
     */
    private void startSplashProcess() {
        handle.removeCallbacks(runFirebaseTimeout);
        pbInit.setVisibility(View.GONE);
        // Replaces the installer name read in onCreate, so goAhead's installer check sees this
        // value.
        installerPckName = "com.android.vending";

        String googleId =
                sharedPref.getString(AppPrefs.userGoogleId);
        boolean doneGooglePlusLogin = !TextUtils.isEmpty(googleId);
        final View rlMain = findViewById(R.id.rlMain);
        if (!doneGooglePlusLogin) {
            showHideGplusBtn(!doneGooglePlusLogin);
            setClickListner(googleId);
            rlMain.setVisibility(View.VISIBLE);

            loadProfeData();
        } else {
            showHideGplusBtn(!doneGooglePlusLogin);
            setUpGender(true);
            final View llRecentRecharge = findViewById(R.id.llRecentRecharge);
            // rlMain is made visible from a runnable posted to llRecentRecharge, so it appears
            // only after the current UI-thread work.
            llRecentRecharge.post(new Runnable() {
                @Override
                public void run() {
                    rlMain.setVisibility(View.VISIBLE);
                }
            });
        }


        // Both branches show profile_image. Only the signed-in branch loads the stored picture
        // into it.
        if (!doneGooglePlusLogin)
        {
            profile_image.setVisibility(View.VISIBLE);
            profile_image_default.setVisibility(View.GONE);
        }
        else {
            profile_image.setVisibility(View.VISIBLE);
            profile_image_default.setVisibility(View.GONE);
            String prof_pic = sharedPref.getString(AppPrefs.userProfilePic);
            if (!TextUtils.isEmpty(prof_pic))
            {
                ImageLoaderHelper.getImageLoader(this).displayImage(prof_pic, profile_image);
            }
        }

        getAllSystemApps();
        try {
            // setDataDirectorySuffix exists from API 28 and must run before this process creates
            // its first WebView. The main process keeps the default directory.
            if (Build.VERSION.SDK_INT >= 28) {
                String processName =
                        FrechargeApplication.getProcessName(this);

                // WebView data directories must differ between processes
                if (!getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        // Expired campaigns are deleted on every splash start, whichever path was taken.
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        databaseHelper.deleteExpiredCampaigns();
    }

    /**
     * Switches between two states. Signing in shows the privacy link and button, hides the title
     * and enables back; signed in is the reverse.
     */
    private void showHideGplusBtn(boolean needToShow) {
        if (needToShow) {
            findViewById(R.id.llPrivacyPolicy).setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            sign_in_button.setVisibility(View.VISIBLE);
            needToEnableBackPress = true;
        } else {
            findViewById(R.id.llPrivacyPolicy).setVisibility(View.GONE);
            needToEnableBackPress = false;
            titleView.setVisibility(View.VISIBLE);
            sign_in_button.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the first document of the extra_param collection and stores its domain_path as
     * domain_name when it contains "http". Every outcome ends in startAfterDomainReceived:
     * success, failure, an exception thrown here, or runFirebaseTimeout after 8000 ms. The
     * completion callback cancels the timeout first. onlyGetDomain is saved in the field for the
     * timeout to read.
     */
    private void getDomainNameFromFirestore(boolean onlyGetDomain) {
        this.onlyGetDomain = onlyGetDomain;

        try {
            // The dialog appears only for a domain-only lookup before any registration run, which
            // means a call from loadProfeData.
            if (retry_count == 0 && onlyGetDomain) {
                progressDialog = BaseActivity.getCustomProgressDialog(
                        SplashActivity.this, false, "Please Wait...");
            }

            AppLogger.log("domain_path", "Firebase Firestore 1");

            handle.postDelayed(runFirebaseTimeout, 8000);

            FirebaseFirestore.getInstance().collection("extra_param")
                    .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // Cancelling first means a completed query and the timeout cannot both
                    // continue the flow from here; isGoAhead still guards against a late timeout.
                    handle.removeCallbacks(runFirebaseTimeout);
                    if (task.isSuccessful()) {

                        QuerySnapshot result = task.getResult();
                        try {
                            // An empty collection makes get(0) throw, as does null document data
                            // at containsKey. The catch logs it and the flow still continues
                            // below.
                            DocumentSnapshot doc = result.getDocuments().get(0);
                            Map<String, Object> stringObjectMap = doc.getData();
                            if (stringObjectMap.containsKey("domain_path")) {
                                String domain_path = (String) stringObjectMap.get("domain_path");
                                AppLogger.log("domain_path", "domain_path:::" + domain_path);
                                // A value without "http" is not saved, and any earlier domain_name
                                // stays.
                                if (!AppUtils.isNullOrEmpty(domain_path) && domain_path.contains("http")) {
                                    EventManager.logEvent(EventManager.splashScreen, "DomainSaved", "DomainSaved");
                                    sharedPref.setString("domain_name", domain_path);
                                } else {
                                    EventManager.logEvent(EventManager.splashScreen, "DomainNotSaved", "DomainNotSaved");
                                }
                                AppLogger.log("domain_path", "Firebase Firestore 2 : " + domain_path);
                            } else {
                                EventManager.logEvent(EventManager.splashScreen, "DomainNotReceived", "DomainNotReceived");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        startAfterDomainReceived(onlyGetDomain);

                    } else {
                        // A failed query continues the same way, without storing anything.
                        startAfterDomainReceived(onlyGetDomain);
                        EventManager.logEvent(EventManager.splashScreen, "DomainException", "DomainException");
                        Log.d("TAG", "Error getting documents: ", task.getException());
                    }

                    // The dialog is dismissed only when one was created and is still showing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handle.removeCallbacks(runFirebaseTimeout);
            EventManager.logEvent(EventManager.splashScreen, "DomainException", "DomainException");
            startAfterDomainReceived(onlyGetDomain);

        }


    }

    /**
     * Posts run at most once per lookup. Domain-only lookups return first. Otherwise isGoAhead is
     * set so a late timeout or completion cannot start a second registration, and the pending
     * timeout is cancelled.
     */
    private void startAfterDomainReceived(boolean onlyGetDomain) {
        if (onlyGetDomain) {
            return;
        }
        if (isGoAhead) {
            return;
        }
        isGoAhead = true;
        handle.removeCallbacks(runFirebaseTimeout);
        handle.post(run);
    }

    /**
     * Opens ScreenOffer and finishes the splash. A "type" extra copies all extras across, while
     * "camp_details" is copied on its own. After copying, each key on this activity's intent is
     * set to "-1", so a later read of the same intent no longer sees the original value.
     */
    private void redirectToPlayScreen() {

        Bundle extra = getIntent().getExtras();
        Intent i = new Intent(SplashActivity.this, ScreenOffer.class);
        if (extra != null && extra.containsKey("type")) {
            String type = extra.getString("type");
            i.putExtra("type", type);
            i.putExtras(extra);
            getIntent().putExtra("type", "-1");
        }
        if (extra != null && extra.containsKey("camp_details")) {
            String camp_details = extra.getString("camp_details");
            i.putExtra("camp_details", camp_details);
            getIntent().putExtra("camp_details", "-1");
        }

        startActivity(i);

        finish();
    }

    /**
     * Logs a kill-without-registration event when the screen is destroyed after onStop with no
     * userId. It then cancels the pending back-press timer.
     */
    @Override
    protected void onDestroy() {
        if (isStopCall && AppUtils.isNullOrEmpty(userId)) {
            isUserBackWithoutRegistration = true;
            EventManager.logEvent(EventManager.splashScreen, EventManager.userEnter,
                    EventManager.killAppWithoutReg);
            AppLogger.log("SplashActivity", "SplashActivity Method onDestroy WithoutRegistration");
        }
        AppLogger.log("SplashActivity", "SplashActivity Method onDestroy()");
        handle.removeCallbacks(runBackPress);
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        AppLogger.log("SplashActivity", "SplashActivity Method onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Marks that the screen went to the background, for onDestroy's without-registration
        // check.
        isStopCall = true;
        AppLogger.log("SplashActivity", "SplashActivity Method onStop()");
        super.onStop();
    }

    /**
     * Returns "1" for a rooted device and "0" otherwise. The result event is logged only when the
     * check finishes. An Exception or Error during the check is logged as an error and reported as
     * "0".
     */
    public String checkRootDevice() {
        try {
            RootBeer rootBeer = new RootBeer(this);
            if (rootBeer.isRooted()) {
                EventManager.logEvent("Root Device", "Is Root", "1");
                return "1";
            } else {
                EventManager.logEvent("Root Device", "Is Root", "0");
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            return "0";

        } catch (Error e) {
            AppLogger.logError(e);
            return "0";
        }
        return "0";
    }

    /**
     * Full display height, system bars included, read by calling Display.getRealMetrics through
     * reflection. Any failure, such as the method being absent, returns 0.
     */
    public static int getRealScreenHeight(Context context) {
        int height = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            height = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return height;
    }

    /**
     * Height from the resource display metrics. checkNavigationBarVisibility takes its difference
     * from getRealScreenHeight as the navigation bar height.
     */
    public static int getScreenH(Context context) {

        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Stores whether a navigation bar is shown, and its height, for other screens. When
     * AppUtils.hasNavigationBar is false, HasNavigationbar is stored false and NavigationbarHeight
     * is left untouched.
     */
    public void checkNavigationBarVisibility(Context activity) {
        boolean needToShowNavigationBar = AppUtils.hasNavigationBar(activity);
        if (needToShowNavigationBar) {
            // Example: a real height of 2340 and a usable height of 2214 give 126, so the bar
            // counts as shown and 126 is stored. A difference of 11 to 20 counts as shown but
            // stores 0. A difference of 10 or less, or a negative one when getRealScreenHeight
            // returns 0, counts as hidden and stores 0.
            int navigationBarHeight =
                    getRealScreenHeight(activity)
                            - getScreenH(activity);
            needToShowNavigationBar = navigationBarHeight > 10;
            if (navigationBarHeight > 20) {
                sharedPref.setInt("NavigationbarHeight", navigationBarHeight);
            } else {
                sharedPref.setInt("NavigationbarHeight", 0);
            }
        }
        sharedPref.setBoolean("HasNavigationbar", needToShowNavigationBar);

    }

    /**
     * Fetches the advertising id once and caches it; a stored id skips the fetch.
     * getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on a new thread.
     * A failure is only logged, and the next launch tries again.
     */
    public void getGoogleAdvertId(final Context ctx) {
        String storedAdvertId = sharedPref.getString(AppPrefs.googleAdvertId);
        if (!TextUtils.isEmpty(storedAdvertId)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this);
                    String id = adInfo.getId();
                    sharedPref.setString(AppPrefs.googleAdvertId, id);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Records the packages flagged as system or updated-system apps, once. A non-empty stored list
     * skips the scan. The list begins with a comma, for example ",a.b,c.d" for two packages. If
     * none match, "" is stored and the scan repeats next launch. Exceptions inside the thread are
     * dropped without logging.
     */
    private void getAllSystemApps() {
        String removedPkg = sharedPref.getString("system_apps");
        if (!AppUtils.isNullOrEmpty(removedPkg)) {
            return;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String systemApps = "";
                        for (ApplicationInfo acInfo : SplashActivity.this
                                .getPackageManager().getInstalledApplications(0)) {
                            // A non-zero result of the mask means either flag is set.
                            if ((acInfo.flags & (ApplicationInfo.FLAG_SYSTEM
                                    | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
                                Log.i("All", "All::: System Apps:" + acInfo.packageName);
                                systemApps = systemApps + "," + acInfo.packageName;
                            } else {
                                Log.i("All", "All::: Installed By User:"
                                        + acInfo.packageName);
                            }
                        }

                        sharedPref.setString("system_apps", systemApps);

                    } catch (Exception e) {

                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only before sign-in. It sets up the horizontal list, pads its container by
     * AppUtils.getBottomPadding when positive, and fetches recent redeems on a new thread. Each
     * array element becomes a RechargeItem appended to recentRechargeList before displayData runs.
     * An empty reply with unknown_host_error set starts a domain-only Firestore lookup on the UI
     * thread, which stores the domain without starting registration.
     */
    public void loadProfeData() {

        recycler_view = (RecyclerView) findViewById(R.id.profeList);
        LinearLayoutManager horizontalLayoutManagaer =
                new LinearLayoutManager(SplashActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recycler_view.setLayoutManager(horizontalLayoutManagaer);
        LinearLayout linearLayoutRecentRecharge = (LinearLayout) findViewById(R.id.llRecentRecharge);
        int navigationBarHeight = AppUtils.getBottomPadding(this);
        if (navigationBarHeight > 0) {
            linearLayoutRecentRecharge.setPadding(0, 0, 0, navigationBarHeight);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("device_info", AppUtils.getDeviceInfo()));
                String postDataResponse = AppUtils.postRequest("get_recent_redeem_list.php", nameValuePairs, SplashActivity.this);
                if (!TextUtils.isEmpty(postDataResponse)) {
                    try {
                        // A reply that is not a JSON array throws here, and the list stays as it
                        // was.
                        JSONArray jsonArray = new JSONArray(postDataResponse);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RechargeItem rechargeItem = new RechargeItem();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            rechargeItem.title = jsonObject.optString("title");
                            rechargeItem.subTitle = jsonObject.optString("sub_title");
                            rechargeItem.amount = jsonObject.optString("amount");
                            rechargeItem.imageUrl = jsonObject.optString("img_url");
                            recentRechargeList.add(rechargeItem);
                        }

                        displayData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (SplashActivity.unknown_host_error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDomainNameFromFirestore(true);
                            }
                        });

                    }
                }

            }
        }).start();

    }

    /**
     * Runs on the UI thread. The first call creates the adapter and sets the label, for example
     * "Top 5 Earners" for five rows, hiding it when there are none. Later calls only refresh the
     * adapter and leave the label as it was.
     */
    private void displayData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvTopEarningLable = (TextView) findViewById(R.id.tvTopEarningLable);
                if (customAdapter == null) {
                    customAdapter = new CustomAdapter();
                    recycler_view.setAdapter(customAdapter);
                    tvTopEarningLable.setText("Top " + recentRechargeList.size() + " Earners");
                    if (recentRechargeList.size() > 0) {
                        tvTopEarningLable.setVisibility(View.VISIBLE);
                    } else {
                        tvTopEarningLable.setVisibility(View.GONE);
                    }
                } else {
                    customAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Binds recentRechargeList rows to item_profe_list views. Images are cached in memory and on
     * disk and decoded as RGB_565, which takes two bytes per pixel instead of four.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int TYPE_ITEM_TRACK = 2;
        private DisplayImageOptions options;

        public CustomAdapter() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            options = builder.build();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_profe_list, parent, false);

            MyViewHolder dv = new MyViewHolder(itemLayoutView);
            return dv;
        }

        @Override
        public int getItemViewType(
                int position) {
            // Every position uses this single view type.
            return TYPE_ITEM_TRACK;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle;
            public TextView tvAmount;
            public TextView tvSubText;
            public CircleImageView profile_image;
            LinearLayout llCampItem;


            public MyViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                tvTitle =
                        (TextView) itemLayoutView
                                .findViewById(R.id.tvTitle);
                tvAmount =
                        (TextView) itemLayoutView
                                .findViewById(R.id.tvAmount);
                tvSubText =
                        (TextView) itemLayoutView
                                .findViewById(R.id.tvSubText);
                profile_image = (CircleImageView) itemLayoutView.findViewById(R.id.profile_image);

                llCampItem =
                        (LinearLayout) itemLayoutView
                                .findViewById(R.id.llCampItem);


            }
        }


        /**
         * Fills the three texts and the avatar. The placeholder is set when loading starts, fails
         * or is cancelled, and when the URL is empty, so a recycled row never keeps the previous
         * row's picture.
         */
        @Override
        public void onBindViewHolder(
                final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof MyViewHolder) {

                final MyViewHolder viewHolder = (MyViewHolder) holder;
                // An empty list binds nothing and leaves the row as inflated.
                if (recentRechargeList.size() == 0) {
                    return;
                }
                RechargeItem item = recentRechargeList
                        .get(position);

                viewHolder.tvAmount.setText(item.amount);
                viewHolder.tvTitle.setText(item.title);
                viewHolder.tvSubText.setText(item.subTitle);
                if (!AppUtils.isNullOrEmpty
                        (item.imageUrl)) {
                    imgLoader.displayImage(item.imageUrl, viewHolder.profile_image, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            viewHolder.profile_image.setImageResource(R.drawable.ic_person_placeholder_);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            viewHolder.profile_image.setImageResource(R.drawable.ic_person_placeholder_);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            viewHolder.profile_image.setImageResource(R.drawable.ic_person_placeholder_);

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View loadedImage, Bitmap loadedBitmap) {
                            // Only a completed load replaces the placeholder, using the decoded
                            // bitmap.
                            viewHolder.profile_image.setImageBitmap(loadedBitmap);

                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String s, View view, int current, int total) {

                        }
                    });
                } else {
                    viewHolder.profile_image.setImageResource(R.drawable.ic_person_placeholder_);
                }


            }
        }

        @Override
        public int getItemCount() {

            // The count follows recentRechargeList directly, so rows added later appear once
            // setAdapter or notifyDataSetChanged runs in displayData.
            return recentRechargeList.size();
        }
    }
}
