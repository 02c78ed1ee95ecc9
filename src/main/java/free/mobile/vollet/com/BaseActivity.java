/*
 * Provides the behaviour shared by the app's screens: drawer and action-bar setup, progress
 * dialogs, wallet amount formatting, a saved list of apps, rating and store links, a share card,
 * and opening web pages in a custom tab. Subclasses call getDrawerLayout after setting their
 * content view; it installs the toolbar, the drawer toggle and a GlobalMenuFragment, whose
 * selections come back through onGlobalMenuItemSelected and openNavigationItems. onCreate must run
 * before the loader and custom-tab methods, because they read activityWeakRef and
 * sharedPrefManager, which it creates. Static fields (activity, ratingDialog, AMOUNT_LABLE,
 * NEED_TO_UPDATE_AMOUNT) are shared by every BaseActivity instance. onResume refreshes the shown
 * balance, and onDestroy clears the label cache and unbinds the custom-tabs service.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pocketmoney.freerecharge.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.ads.unity.InterstitialAds;
import free.mobile.vollet.com.Fragments.GlobalMenuFragment;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.core.EventManager;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.ImageLoaderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Receives drawer menu picks as GlobalMenuFragment's listener; getDrawerLayout registers it when
 * it adds a new menu fragment.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, GlobalMenuFragment.OnGlobalMenuItemSelectedListener {

    //Global menu navigation types
    public static final int NAV_TYPE_MY_EARNING_SPENDS = 15;
    /**
     * openNavigationItems compares against these ids, so a new menu id needs its own branch there.
     */
    public static final int NAV_TYPE_PRIVACY = 14;
    public static final int NAV_TYPE_OFFERS = 1;
    public static final int NAV_TYPE_PlayNow = 2;
    public static final int NAV_TYPE_RECHARGE_NOW = 3;
    public static final int NAV_TYPE_INVITE_FRIENDS = 4;
    public static final int NAV_TYPE_LEADERBOARDS = 5;
    public static final int NAV_TYPE_RATE_US = 6;
    public static final int NAV_TYPE_ABOUT_US = 7;
    public static final int NAV_TYPE_CLICK_OFFERS = 8;
    public static final int NAV_TYPE_DAILY_BONUS = 9;
    public static final int NAV_TYPE_COUPON_OFFERS = 10;
    public static final int NAV_TYPE_EXPLORE_APP = 11;
    public static final int NAV_TYPE_AYET_OFFERS = 12;
    public static final int NAV_TYPE_NON_REWARDED_GAME = 13;
    /**
     * Holds the BaseActivity most recently passed through onCreate, shared across all instances.
     */
    public static Activity activity;
    /**
     * Static, so only one rating dialog is referenced at a time; a later onRateDialogOpen call
     * replaces it.
     */
    private static RatingDialog ratingDialog;
    /**
     * Reported by isVideoAdsShowing and reset to false on every onResume.
     */
    public boolean isVideoAdClick = false;
    public FragmentManager mFragmentManager;
    public ActionBar mActionBar;
    public static final String FRAGMENT_TAG_MAIN_GLOBAL_MENU = "fragment_tag_main_global_menu";
    /**
     * Cached currency label; getLABLE_AMOUNT fills it and onDestroy sets it back to null so the
     * next call reads prefs again.
     */
    public static String AMOUNT_LABLE;
    /**
     * When true, each onResume asks AppUtils.fetchAmount to refresh the balance.
     */
    public static boolean NEED_TO_UPDATE_AMOUNT;
    protected boolean isFromGooglePlayStore = false;
    /**
     * Read by openNavigationItems and showVideoAds; it is not set in this class, so subclasses are
     * expected to assign it.
     */
    protected Activity act;
    protected DrawerLayout mDrawerLayout;
    GlobalMenuFragment mainGlobalFragment;
    Toolbar mToolbar;
    ProgressDialog progressDialog;
    AppPrefs sharedPrefManager;
    private ProgressDialog pd;
    /**
     * Created in onCreate; the dialog helpers check it so they do nothing on a finishing activity.
     */
    private WeakReference<BaseActivity> activityWeakRef;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity.
     */
    private Handler handler = new Handler();
    /**
     * Package of the browser whose custom-tabs service is bound, and the package the custom-tab
     * intent is sent to.
     */
    private String mPackageNameToBind = "com.android.chrome";
    /**
     * Created once from mClient and reused for later URLs until the activity goes away.
     */
    private CustomTabsSession mCustomTabsSession;
    /**
     * Null until the service connects, and set back to null on disconnect; loadUrlInChromeService
     * uses the internal web view while it is null.
     */
    private CustomTabsClient mClient;
    /** Unbound in onDestroy. */
    private CustomTabsServiceConnection mConnection;
    /**
     * Host container found by createShareImg; the delayed share task empties it after sharing.
     */
    private LinearLayout shareParentLayout;
    private ActionBarHelper mActionBarHelper;
    ActionBarDrawerToggle mDrawerToggle;
    boolean isDataGetting;
    /**
     * True only when the stored displayAdmob text parses as "true" (any case); empty or any other
     * text gives false.
     */
    boolean isDisplayAdmob;

    /**
     * Stores apps as one string: entries joined by "#", each entry five fields joined by ";" in
     * the order pkg;name;day;days;amount. Example: stored "a.b;A;1;7;5" plus pkg "c.d" gives
     * "a.b;A;1;7;5#c.d;C;2;7;10".
     */
    public static void addUpdateAppList(Context mContext, String pkg_name, String app_name, String day, String days, String amount) {
        AppPrefs appPrefs = new AppPrefs(mContext);
        String appList = appPrefs.getAppDetails();
        AppLogger.logDebug("Package Details", "Package Details:" + appPrefs.getAppDetails() + " : PkgName: " + pkg_name);
        // No saved list yet, so the new entry becomes the whole list with no leading "#".
        if (appList == null) {
            appList = pkg_name + ";" + app_name + ";" + day + ";" + days + ";" + amount;
            appPrefs.setAppDetails(appList);
        } else {
            // A substring test on the whole stored text, so a package already present anywhere in
            // it is not added again and existing fields are left unchanged.
            if (!appList.contains(pkg_name)) {
                appList = appList + "#" + pkg_name + ";" + app_name + ";" + day + ";" + days + ";" + amount;
                appPrefs.setAppDetails(appList);
            }
        }
    }

    private ActionBarHelper createActionBarHelper() {
        return new ActionBarHelper();
    }

    /**
     * Removes every entry whose first field equals pkg_name exactly, by clearing the stored list
     * and re-adding each other entry through addUpdateAppList.
     */
    public static void deleteAppFromList(Context context, String pkg_name) {
        AppPrefs appPrefs = new AppPrefs(context);
        String appList = appPrefs.getAppDetails();
        // Cleared before the loop so addUpdateAppList sees null for the first kept entry and
        // starts a fresh list; if pkg_name was the only entry, the list stays null.
        appPrefs.setAppDetails(null);
        if (appList != null) {
            String app_name;

            String[] apps = appList.split("#");
            AppLogger.logDebug("Package Details", "Package Details : AppList:" + apps.length);
            AppLogger.logDebug("Package Details", "Package Details : AppList:" + apps.length);
            for (int i = 0; i < apps.length; i++) {
                // The package is the first ";" field; each kept entry must have all five fields,
                // or the index reads below throw.
                String pkg = apps[i].split(";")[0];
                AppLogger.logDebug("Package Details", "Package Details : pkg_name :" + pkg_name + " pkg :" + pkg);
                if (!pkg.equals(pkg_name)) {
                    app_name = apps[i].split(";")[1];
                    String day = apps[i].split(";")[2];
                    String days = apps[i].split(";")[3];
                    String amount = apps[i].split(";")[4];
                    AppLogger.logDebug("Package Details", "Package Details : app_name :" + app_name);
                    // Re-adding one by one keeps the original order of the kept entries.
                    addUpdateAppList(context, pkg, app_name, day, days, amount);
                }
            }
        }
    }

    /**
     * Acts only while the activity behind activityWeakRef still exists and is not finishing.
     */
    private void dismissLoader() {
        if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Converts a stored balance into the payout currency when prefs ask for conversion, otherwise
     * returns the text unchanged (null included). Example: amount "7" with ratio 0.5 gives 3.5 and
     * returns "3.5"; with ratio 0.1, "150" gives "15".
     */
    public static String getConvertedAmount(Context mContext, String amount) {
        AppPrefs appPrefs = new AppPrefs(mContext);
        if (appPrefs.isNeedToConvertAmount()) {
            // With conversion on, an empty or null amount reads as "0" instead of failing to
            // parse.
            if (TextUtils.isEmpty(amount)) {
                return "0";
            }

            // Non-numeric text throws NumberFormatException here, which reaches the caller.
            double currentBalance = Double.parseDouble(amount);
            double ratio = appPrefs.getPayoutRatio();
            double finalBalanceDouble = currentBalance * ratio;
            // The separator is '.' in every locale, so the result parses back; it rounds half-even.
            DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            String finalBalanceStr = format.format(finalBalanceDouble);
            return finalBalanceStr + "";
        } else {
            return amount;
        }
    }

    /**
     * Builds a transparent progress dialog using the custom_progressdialog layout and returns it
     * already showing. Returns null if any step throws, so callers must check for null.
     */
    public static ProgressDialog getCustomProgressDialog(Activity activity, boolean cancelable, String msg) {
        try {
            ProgressDialog pd = new ProgressDialog(activity);
            try {
                // Shown before setContentView so the dialog's own content is created first and
                // then replaced by the custom layout; a failed show is ignored and setup
                // continues.
                pd.show();
            } catch (Exception e) {

            }
            pd.setCancelable(cancelable);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.setContentView(R.layout.custom_progressdialog);
            TextView txtMsg = (TextView) pd.findViewById(R.id.txt_msg);
            // An empty or null message hides the text view, leaving only the spinner layout.
            if (AppUtils.isNullOrEmpty(msg)) {
                txtMsg.setVisibility(View.GONE);
            } else {
                txtMsg.setVisibility(View.VISIBLE);
                txtMsg.setText(msg);
            }
            return pd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception in the outer block.
        return null;
    }

    private static String getDomainNameFromUrl(Context context) {
        AppPrefs sharedPrefs = new AppPrefs(context);
        String url = AppUtils.getBaseUrl(context);
        try {
            URI uri = new URI(url);
            String domain = uri.getHost();
            domain = domain.startsWith("www.") ? domain.substring(4) : domain;
            domain = domain + "/privacypolicy/";
            // The host never carries a scheme, so the scheme is chosen from whether the base URL
            // contains "https".
            if (domain.contains("http")) {
                //skip
            } else {
                if (url.contains("https")) {
                    domain = "https://" + domain;
                } else {
                    domain = "http://" + domain;
                }
            }
            return domain;
        } catch (Exception e) {
            // A malformed base URL, or one with no host (which makes startsWith fail on null),
            // falls back to the fixed privacy-policy resource string.
            url = context.getResources().getString(R.string.BASE_URL_PRIVACY_POLICY);
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Returns the cached label if set; otherwise "Rs " when no conversion is needed, the stored
     * payment currency plus a space when it is, or "Coins " when conversion is on but no currency
     * is stored.
     */
    public static String getLABLE_AMOUNT(Context context) {
        // An empty cached label counts as unset and is recomputed.
        if (!TextUtils.isEmpty(AMOUNT_LABLE)) {
            return AMOUNT_LABLE;
        }
        AppPrefs appPrefs = new AppPrefs(context);
        AMOUNT_LABLE = "Rs ";
        if (appPrefs.isNeedToConvertAmount()) {
            String currency = appPrefs.getString(AppPrefs.paymentCurrency);
            if (!TextUtils.isEmpty(currency)) {
                AMOUNT_LABLE = currency + " ";
            } else {
                AMOUNT_LABLE = "Coins ";
            }
        }
        return AMOUNT_LABLE;
    }

    public static String getPrivacyPolicyUrl(Context mContext) {
        String url = getDomainNameFromUrl(mContext);
        // The fallback resource string from getDomainNameFromUrl gets the same suffix.
        url = url + mContext.getPackageName() + "PrivacyPolicy.html";
        return url;
    }

    /**
     * The referral code is appended with no separator, and only when the text holds neither "http"
     * nor the code. The combined text is written back to prefs, so later calls start from it.
     * Returns null when no share text is stored.
     */
    private String getShareDetails(Context mContext) {
        String shareWithLink = sharedPrefManager.getString(AppPrefs.shareTextWithLink);
        String referalCode = sharedPrefManager.getString(AppPrefs.referralLink);
        if (shareWithLink != null) {
            if (!shareWithLink.equals("") && referalCode != null && !referalCode.equals("")) {
                if (!shareWithLink.contains("http") && !shareWithLink.contains(referalCode)) {
                    shareWithLink = shareWithLink + referalCode;
                }
                sharedPrefManager.setString(AppPrefs.shareTextWithLink, shareWithLink);
            }
        }
        return shareWithLink;
    }

    /**
     * Opens url in a custom tab, binding the browser's custom-tabs service the first time. The
     * page loads from the connection callback when binding succeeds, or right away through
     * loadUrlInChromeService, which uses the internal web view while mClient is null.
     */
    private void initCCT(final String url) {
        // Shows a short-lived dialog that dismisses itself after 1500 ms, covering the wait for
        // the bind and launch.
        showDialogAndAutoDismissed();
        // Before any connection a new CustomTabsServiceConnection is made; it is kept in
        // mConnection so onDestroy can unbind it.
        if (mClient == null) {
            mConnection = new CustomTabsServiceConnection() {

                public void onBindingDied(ComponentName componentName) {
                    AppLogger.logDebug("onCustomTabsServiceConnected", "CustomTabsServiceConnection onBindingDied");
                }

                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                    mClient = customTabsClient;
                    mClient.warmup(0L);
                    loadUrlInChromeService(url);
                    AppLogger.logDebug("onCustomTabsServiceConnected", "CustomTabsServiceConnection ServiceConnected");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // After disconnect mClient is null, so this load goes to the internal web
                    // view.
                    mClient = null;
                    loadUrlInChromeService(url);
                    AppLogger.logDebug("onCustomTabsServiceConnected", "CustomTabsServiceConnection ServiceDisconnected");
                }

            };
            // Binding is asynchronous: a true result only means the request was accepted, and
            // loading then waits for onCustomTabsServiceConnected.
            boolean ok = CustomTabsClient.bindCustomTabsService(this, mPackageNameToBind, mConnection);
            AppLogger.logDebug("onCustomTabsServiceConnected", "CustomTabsServiceConnection ok:: " + ok);
            // A refused bind never calls back, so the URL is loaded now; with mClient still null
            // that means the internal web view.
            if (!ok) {
                loadUrlInChromeService(url);
            }
        } else {
            // With a client already bound, warmup is requested again and the URL loads straight
            // away.
            mClient.warmup(0L);
            loadUrlInChromeService(url);
        }
    }

    /**
     * Launches url in a custom tab through mClient, or in ScreenCustomWebview when there is no
     * client or any step throws.
     */
    private void loadUrlInChromeService(String url) {
        if (mClient == null) {
            redirectInternalWebView(url);
            return;
        }
        try {

            // The session callbacks only print what they receive; the session is reused for every
            // later URL.
            if (this.mCustomTabsSession == null) {
                this.mCustomTabsSession = mClient.newSession(new CustomTabsCallback() {

                    @Override
                    public void extraCallback(String callbackName, Bundle args) {
                        super.extraCallback(callbackName, args);
                        System.out.println("CustomTabsSession :: callbackName = [" + callbackName + "], args = [" + args + "]");
                    }

                    @Override
                    public void onMessageChannelReady(Bundle extras) {
                        super.onMessageChannelReady(extras);
                        System.out.println("CustomTabsSession :: extras = [" + extras + "]");
                    }

                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        super.onNavigationEvent(navigationEvent, extras);
                        System.out.println("CustomTabsSession :: navigationEvent = [" + navigationEvent + "], extras = [" + extras + "]");
                    }

                    @Override
                    public void onPostMessage(String message, Bundle extras) {
                        super.onPostMessage(message, extras);
                        System.out.println("CustomTabsSession :: message = [" + message + "], extras = [" + extras + "]");
                    }
                });
            }
            // Tells the browser this URL is likely to be opened next so it can start loading
            // early.
            this.mCustomTabsSession.mayLaunchUrl(Uri.parse(url), null, null);
            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
            CustomTabsIntent customTabsIntent = builder.build();
            // Restricting the intent to mPackageNameToBind keeps the tab in the bound browser
            // instead of letting the system pick an app.
            customTabsIntent.intent.setPackage(mPackageNameToBind);
            customTabsIntent.launchUrl(BaseActivity.this, Uri.parse(url));
            EventManager.logEvent(EventManager.gamePage, "Game Open", "CCT");
        } catch (Exception e) {
            // Any failure, such as the browser package missing at launch, falls back to the
            // internal web view.
            redirectInternalWebView(url);
        }
    }

    /**
     * Builds and shows the rating dialog, storing it in the static ratingDialog so the listeners
     * can dismiss and release it. isFromPush picks which page name the rating is logged under.
     */
    public static void onRateDialogOpen(final Activity context, boolean isFromPush) {
        AppPrefs appPrefs = new AppPrefs(context);

        String rTitle = appPrefs.getString(AppPrefs.ratingText);
        if (AppUtils.isNullOrEmpty(rTitle)) {
            rTitle = "How was your experience with us?";
        }
        // Uses the deprecated Resources.getDrawable without a theme.
        Drawable mDrawable = context.getResources().getDrawable(R.drawable.icon_fmr);

        RatingDialog.Builder ratingDialogbuilder = new RatingDialog.Builder(context);
        ratingDialogbuilder.icon(mDrawable);
        // The 4.0 threshold decides which path onThresholdCleared reports for the chosen rating.
        ratingDialogbuilder.threshold(4.0F);
        ratingDialogbuilder.title(rTitle);
        ratingDialogbuilder.titleTextColor(R.color.black);
        ratingDialogbuilder.positiveButtonText("Maybe Later");
        ratingDialogbuilder.negativeButtonText("Never");
        ratingDialogbuilder.positiveButtonTextColor(R.color.colorPrimary);
        ratingDialogbuilder.negativeButtonTextColor(R.color.grey_500);
        ratingDialogbuilder.formTitle("Submit Feedback");
        ratingDialogbuilder.formHint("Tell us where we can improve");
        ratingDialogbuilder.formSubmitText("Submit");
        ratingDialogbuilder.formCancelText("Cancel");
        ratingDialogbuilder.ratingBarColor(R.color.colorPrimary);
        // The market scheme opens the store app's page for this package.
        ratingDialogbuilder.playstoreUrl("market://details?id=" + context.getPackageName());
        ratingDialogbuilder.onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
            @Override
            public void onThresholdCleared(float rate, boolean thresholdCleared) {
                // When the rating clears the threshold, a toast is shown and the dialog is
                // dismissed here and released. The rating is logged only when the host is
                // ScreenOffer.
                if (thresholdCleared) {
                    AppUtils.showToast(context, "Scroll down to 'Rate Us'", true);
                    ratingDialog.dismiss();
                    ratingDialog = null;
                }
                Log.i("onRatingSelected", "rateUs::" + thresholdCleared + " :: Rating::" + rate);
                if (context instanceof ScreenOffer) {
                    EventManager.logEventReplacingValue(isFromPush ? EventManager.pushNotification : EventManager.offerPage, EventManager.rateUs, EventManager.rateUsValue, rate + "");
                }
            }
        });
        ratingDialogbuilder.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String feedback) {
                EventManager.logEvent(EventManager.offerPage, "UserFeedBack", feedback);
                AppUtils.showToast(context, "Thanks for Feedback");
                // Releases the static reference once feedback is sent; the library dismisses the
                // form itself.
                ratingDialog = null;
            }
        });
        // Replaces any earlier dialog held in the static field before showing the new one.
        ratingDialog = ratingDialogbuilder.build();
        ratingDialog.show();
    }

    /**
     * Opens this app's store page, first with the market scheme; if no app handles it, the https
     * store page is opened instead.
     */
    public static void onRateUsCall(Context mContext) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
            mContext.startActivity(marketIntent);
        } catch (Exception e) {
            // Not caught, so a device with no browser for https lets this exception reach the
            // caller.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
            mContext.startActivity(marketIntent);
        }
    }

    /**
     * Opens url in ScreenCustomWebview under the "url" extra and logs the open as "Custom"; a
     * failed start is only printed.
     */
    private void redirectInternalWebView(String url) {
        try {
            Intent intent = new Intent(this, ScreenCustomWebview.class);
            intent.putExtra("url", url);
            startActivity(intent);
            EventManager.logEvent(EventManager.gamePage, "Game Open", "Custom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every ad-aware navigation goes through InterstitialAds.showAd, which receives the intent,
     * start value and both flags unchanged.
     */
    public static void redirectToActivity(Activity context, Intent i, int start, boolean isAdsToBe, boolean isFinishRequired) {
        InterstitialAds.showAd(context, i, start, isAdsToBe, isFinishRequired);
    }

    /**
     * Captures the share card as a JPEG in the cache folder and sends it with the share text,
     * aiming at package pack when that app is installed. The work runs 2000 ms later on handler,
     * after createShareImg has added the card to the screen.
     */
    private void saveAndShareLayout(final Activity activity, final RelativeLayout rlShareLayout, final String pack) {
        try {
            // An exception while posting, which is not expected, dismisses the loader so it does
            // not stay up.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Closes the loader that createShareImg opened before the profile image
                        // load.
                        dismissProgressLoader();
                        Bitmap bitmap = AppUtils.getBitmapFromView(rlShareLayout);
                        ArrayList<Uri> uris = new ArrayList<Uri>();
                        File file;
                        String extStorageDirectory = activity.getCacheDir() + "/shareimage.jpg";
                        // An old image is deleted first so the new capture is written fresh.
                        if (new File(extStorageDirectory).exists()) {
                            new File(extStorageDirectory).delete();
                        }
                        // Normally true after the delete; if the delete failed, the else branch
                        // reuses the old file.
                        if (!new File(extStorageDirectory).exists()) {
                            OutputStream outStream = null;
                            file = new File(extStorageDirectory);
                            try {
                                outStream = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                outStream.flush();
                                outStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (outStream != null) {
                                    outStream.close();
                                }
                            }

                        } else {
                            file = new File(extStorageDirectory);
                        }
                        // Going from the path through a file URI yields the same cache file, which
                        // FileProvider then exposes.
                        File privateFile = new File(new URI("file://" + file.getPath()));
                        // The authority is the package name plus ".provider"; FileProvider throws
                        // if the file is outside the paths that provider declares, which falls to
                        // the text-only share below.
                        Uri contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", privateFile);
                        uris.add(contentUri);

                        Intent shareIntent = new Intent();
                        // When pack is not installed, the intent is left open and the system
                        // offers any app that accepts the share.
                        if (AppUtils.isPackageInstalled(pack, activity)) {
                            shareIntent.setPackage(pack);
                        }
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareDetails(activity));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        shareIntent.setType("image/jpg");
                        // The messaging package named by ScreenSocialIncent.PKG_WHATS_APP starts
                        // for a result, so onActivityResult can log whether the share finished or
                        // was cancelled.
                        if (pack.equals(ScreenSocialIncent.PKG_WHATS_APP) && AppUtils.isPackageInstalled(pack, activity)) {
                            // The request code records whether the share started from ScreenOffer;
                            // onActivityResult maps each code to a different event value.
                            if (activity instanceof ScreenOffer) {
                                activity.startActivityForResult(shareIntent, ScreenSocialIncent.INT_WHATS_APP_DIRECT);
                            } else {
                                activity.startActivityForResult(shareIntent, ScreenSocialIncent.INT_WHATS_APP);
                            }
                            AppUtils.showMessage(activity, "Select & invite friends. Get rewards per friends.",true);
                        } else {
                            // Other packages start without a result, so nothing is logged for
                            // them.
                            activity.startActivity(shareIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fallback on any failure above: a plain-text share with the same text and
                        // subject and no image.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareDetails(activity));
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        sendIntent.setType("text/plain");
                        activity.startActivity(sendIntent);
                    }
                    // Runs after either path, removing the card from the screen once it has been
                    // captured.
                    try {
                        shareParentLayout.removeAllViews();
                        shareParentLayout.removeAllViewsInLayout();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }, 2000);
        } catch (Exception e) {
            AppLogger.logException(e);
            dismissProgressLoader();
        }
    }

    /**
     * Returns a number from 0 to max - 1; max must be positive or nextInt throws. Example: max 5
     * gives 0 to 4.
     */
    private int setRandomCounterValue(int max) {
        Random rand = new Random();
        int min = 0;
        int k = rand.nextInt(max - min) + min;
        return k;
    }

    /**
     * Shows a non-cancelable transparent loader and posts its dismissal 1500 ms later; does
     * nothing on a finishing activity.
     */
    private void showDialogAndAutoDismissed() {
        if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
            final ProgressDialog dialog = new ProgressDialog(this);
            try {
                dialog.show();
            } catch (Exception e) {
            }
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.custom_progressdialog);
            TextView txtMsg = (TextView) dialog.findViewById(R.id.txt_msg);
            // The delayed check repeats the liveness test, since the activity may have started
            // finishing during the 1.5 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Hides the drawer toggle icon in the toolbar; it does not lock the drawer.
     */
    protected void HideDrawer() {
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * Builds the share card inside the current layout's llShareLayout and starts the delayed
     * capture and share. Returns false when the layout has no such container or setup throws; true
     * means the share was scheduled, not that it finished.
     */
    public boolean createShareImg(Activity activity, String pack) {
        try {
            shareParentLayout = (LinearLayout) findViewById(R.id.llShareLayout);
            // Screens without the container cannot share an image, and the caller is told with
            // false.
            if (shareParentLayout == null) {
                return false;
            }
            // Clears any card left from an earlier share before adding a new one.
            try {
                shareParentLayout.removeAllViews();
                shareParentLayout.removeAllViewsInLayout();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.include_share_layout, null);
            RelativeLayout rlShareLayout = (RelativeLayout) dialogLayout.findViewById(R.id.rlShareLayout);
            TextView txtUserName = (TextView) dialogLayout.findViewById(R.id.tvUserNameShare);
            txtUserName.setText(sharedPrefManager.getString(AppPrefs.userName));
            TextView txtRechargeAmount = (TextView) dialogLayout.findViewById(R.id.tvRechargeAmountShare);
            // The balance is converted first so the threshold below is tested in payout units.
            String currentbalance = getConvertedAmount(this, sharedPrefManager.getCurrentBalance());
            String LABLE = getLABLE_AMOUNT(this);
            LinearLayout llWalletDetails = (LinearLayout) dialogLayout.findViewById(R.id.llWalletDetails);
            LinearLayout llRecommended = (LinearLayout) dialogLayout.findViewById(R.id.llRecommended);

            // Balances of 10 or more show the amount; smaller, empty or null balances show the
            // recommended section. Example: "12.5" shows "Rs 12.5" under the default label, while
            // "9.99" shows the recommended section.
            if (!AppUtils.isNullOrEmpty(currentbalance)) {
                // getConvertedAmount formats with a '.' separator, so its result parses here; text
                // that is not a number throws and the method returns false.
                if (Double.parseDouble(currentbalance) >= 10.0) {
                    txtRechargeAmount.setText(LABLE + currentbalance);
                    llWalletDetails.setVisibility(View.VISIBLE);
                    llRecommended.setVisibility(View.GONE);
                } else {
                    llWalletDetails.setVisibility(View.GONE);
                    llRecommended.setVisibility(View.VISIBLE);
                }
            } else {
                llWalletDetails.setVisibility(View.GONE);
                llRecommended.setVisibility(View.VISIBLE);
            }
            final ImageView ivProfileImage = (ImageView) dialogLayout.findViewById(R.id.ivProfileShare);
            // The card is added to the visible layout so it is laid out before the delayed
            // capture.
            shareParentLayout.addView(dialogLayout);
            // Closed by saveAndShareLayout through dismissProgressLoader.
            showProgressLoader();
            String url = sharedPrefManager.getString(AppPrefs.userProfilePic);
            if (!AppUtils.isNullOrEmpty(url)) {
                // Every outcome except the start (loaded, failed or cancelled) goes on to share,
                // so a broken profile image still produces a card, just without that image.
                ImageLoaderHelper.getInstance(this).loadImage(url, ivProfileImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        saveAndShareLayout(activity, rlShareLayout, pack);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        AppLogger.logDebug("onLoadingComplete", "onLoadingComplete :: ");
                        saveAndShareLayout(activity, rlShareLayout, pack);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        saveAndShareLayout(activity, rlShareLayout, pack);
                    }
                });
            } else {
                // With no stored profile picture the share is scheduled right away.
                saveAndShareLayout(activity, rlShareLayout, pack);
            }
            // True once the share is scheduled; failures after this point are handled inside
            // saveAndShareLayout.
            return true;
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * Dismisses only the dialog most recently created by showProgressLoader; errors are logged,
     * not thrown.
     */
    public void dismissProgressLoader() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Must run after setContentView: it needs main_toolbar and drawer_layout in the layout, and a
     * missing drawer_layout throws on the next use.
     */
    protected void getDrawerLayout() {
        mFragmentManager = getSupportFragmentManager();
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        // Read after setSupportActionBar so it returns the toolbar-backed action bar; without a
        // toolbar it is whatever the theme supplies.
        mActionBar = getSupportActionBar();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // DrawerToggleListener forwards each drawer event to mDrawerToggle, which is assigned a
        // few lines below, before any event can arrive.
        mDrawerLayout.setDrawerListener(new DrawerToggleListener());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Built after setSupportActionBar because ActionBarHelper captures getSupportActionBar in
        // its constructor.
        mActionBarHelper = createActionBarHelper();
        mActionBarHelper.enableHomeButton();
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        // After recreation the fragment manager already holds the menu fragment by tag, so it is
        // reused instead of adding a second one.
        Fragment tempFrag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MAIN_GLOBAL_MENU);
        if (tempFrag != null && tempFrag instanceof GlobalMenuFragment) {
            mainGlobalFragment = (GlobalMenuFragment) tempFrag;
        } else {
            mainGlobalFragment = new GlobalMenuFragment();
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            mainGlobalFragment.setOnGlobalMenuItemSelectedListener(this);
            ft.add(R.id.left_drawer, mainGlobalFragment, FRAGMENT_TAG_MAIN_GLOBAL_MENU);
            ft.commit();
        }
        // Matches the toggle icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    /**
     * Returns isVideoAdClick, which is false after each onResume.
     */
    public boolean isVideoAdsShowing() {
        try {
            return isVideoAdClick;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Both modes are set in turn; the last call wins, leaving the drawer locked closed.
     */
    protected void lockDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Returns the MD5 digest of s as lowercase hex, using the platform default charset for the
     * bytes, or "" if MD5 is not available.
     */
    public String md5(String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Masking with 0xFF turns negative bytes into 0 to 255 before hex conversion.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Logs whether the share started from saveAndShareLayout finished, using its request code; -1
     * is Activity.RESULT_OK and any other result is logged as CANCEL.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug("onActivityResult", "requestCode :: " + requestCode + " ::: resultCode : " + resultCode);
        if (requestCode == ScreenSocialIncent.INT_WHATS_APP_DIRECT) {
            if (resultCode == -1) {
                EventManager.logEventReplacingValue(EventManager.offerPage, EventManager.inviteClick, EventManager.valueClick, "Direct WhatsApp OK");
            } else {
                EventManager.logEventReplacingValue(EventManager.offerPage, EventManager.inviteClick, EventManager.valueClick, "Direct WhatsApp CANCEL");
            }
        } else if (requestCode == ScreenSocialIncent.INT_WHATS_APP) {
            if (resultCode == -1) {
                EventManager.logEventReplacingValue(EventManager.offerPage, EventManager.inviteClick, EventManager.valueClick, "WhatsApp OK");
            } else {
                EventManager.logEventReplacingValue(EventManager.offerPage, EventManager.inviteClick, EventManager.valueClick, "WhatsApp CANCEL");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Sets up the state the other methods rely on: the static activity, the weak reference, ads,
     * the prefs manager, the ad display flag and the amount label.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Each new BaseActivity replaces the static reference, so it points at the latest screen
        // created.
        activity = this;
        // Must be set before any loader method, which reads it without a null check.
        activityWeakRef = new WeakReference<BaseActivity>(this);

        InterstitialAds.getInstance(this);
        isFromGooglePlayStore = AppUtils.isFromPlayStore(this);
        AppLogger.logDebug("GooglePlayStore", "isFromGooglePlayStore::" + isFromGooglePlayStore);
        sharedPrefManager = new AppPrefs(this);
        String s = sharedPrefManager.getString(AppPrefs.displayAdmob);
        if (TextUtils.isEmpty(s)) {
            isDisplayAdmob = false;
        } else {
            // parseBoolean gives true only for "true" in any case; any other text gives false.
            isDisplayAdmob = Boolean.parseBoolean(s);
        }
        // Fills the AMOUNT_LABLE cache early so later reads come straight from it.
        getLABLE_AMOUNT(this);
    }

    /**
     * Clears shared state tied to this screen before the framework's teardown.
     */
    @Override
    protected void onDestroy() {
        // The cache is shared, so destroying any screen makes the next getLABLE_AMOUNT call
        // re-read prefs.
        AMOUNT_LABLE = null;
        if (mConnection != null) {
            try {
                // Throws if the service was never bound, for instance after a refused bind; that
                // is logged and teardown continues.
                unbindService(mConnection);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        super.onDestroy();
    }

    /**
     * Opens the stored game URL in a custom tab when the showGamezop flag is on.
     */
    public void onGameZopClick() {
        String enable = sharedPrefManager.getString(AppPrefs.showGamezop);
        // An empty, null or "0" flag does nothing; any other value counts as on.
        if (AppUtils.isNullOrEmpty(enable) || enable.equals("0")) {
        } else {
            String urlTmp = sharedPrefManager.getString(AppPrefs.gamezopUrl);
            if (AppUtils.isNullOrEmpty(urlTmp)) {
                return;
            }
            EventManager.logEvent(EventManager.gamePage, EventManager.gameZopClick, EventManager.topTab);
            AppUtils.showToast(this, "Please wait...", true);
            // Logged and announced before the tab opens, since opening waits on the service
            // binding.
            initCCT(urlTmp);
        }
    }

    /**
     * Same as onGameZopClick without the flag check, logged under the list tab.
     */
    public void onGameZopClickList() {
        String urlTmp = sharedPrefManager.getString(AppPrefs.gamezopUrl);
        if (AppUtils.isNullOrEmpty(urlTmp)) {
            return;
        }
        EventManager.logEvent(EventManager.gamePage, EventManager.gameZopClick, EventManager.listTab);
        AppUtils.showToast(this, "Please wait...", true);
        initCCT(urlTmp);
    }

    @Override
    public void onGlobalMenuItemSelected(final int menuItem, String tag) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        // The 300 ms delay lets the drawer start closing before the new screen or dialog opens.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openNavigationItems(menuItem);
            }
        }, 300);
    }

    /**
     * Passes the stored non-rewarded game URL to initCCT as is, logged under the top tab.
     */
    public void onNonRewardedGameClick() {
        String urlTmp = sharedPrefManager.getString(AppPrefs.nonRewardGameUrl);
        EventManager.logEvent(EventManager.gamePage, EventManager.gameZopClick, EventManager.topTab);
        AppUtils.showToast(this, "Please wait...", true);
        initCCT(urlTmp);
    }

    /**
     * Opens the stored quiz URL in a custom tab when its show flag is on; an empty, null or "0"
     * flag, or an empty URL, does nothing.
     */
    public void onQurekaClick() {
        String enable = sharedPrefManager.getString(AppPrefs.showQureka);
        if (AppUtils.isNullOrEmpty(enable) || enable.equals("0")) {
        } else {
            String urlTmp = sharedPrefManager.getString(AppPrefs.qurekaUrl);
            if (AppUtils.isNullOrEmpty(urlTmp)) {
                return;
            }
            EventManager.logEvent(EventManager.qureka, EventManager.qurekaClick, EventManager.topTab);
            AppUtils.showToast(this, "Please wait...", true);
            initCCT(urlTmp);
        }
    }

    /**
     * The flags are updated before super.onResume runs.
     */
    @Override
    protected void onResume() {
        // The static flag set by another screen triggers a fresh fetch here.
        if (NEED_TO_UPDATE_AMOUNT) {
            updateAmountFromAPI();
        }
        // Returning to the screen counts as the video ad being over.
        isVideoAdClick = false;
        updateAmountUI();
        super.onResume();
    }

    /**
     * Launches the fixed package if installed, otherwise opens its store page, trying the market
     * scheme before the https page.
     */
    public void openCouponCodeApp() {
        String pkg = "com.winsofttech.cashbackcoupons";
        if (AppUtils.isPackageInstalled(pkg, this)) {
            try {
                // getLaunchIntentForPackage returns null for a package with no launcher activity;
                // starting null throws and falls back to the store page.
                startActivity(getPackageManager().getLaunchIntentForPackage(pkg));
            } catch (Exception e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                } catch (Exception ignored) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            } catch (Exception ignored) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }

        }
    }

    /**
     * Runs the action for a drawer menu id; ids with no branch do nothing.
     */
    public void openNavigationItems(int menuItem) {
        if (menuItem == NAV_TYPE_EXPLORE_APP) {
            // act is null-safe here: instanceof is false for null, so the wall opens only when act
            // is a ScreenOffer.
            if (act instanceof ScreenOffer) {
                EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClick, EventManager.mobVistaDrawerClick);
                ((ScreenOffer) act).openWall();
            }
        } else if (menuItem == NAV_TYPE_COUPON_OFFERS) {
            openCouponCodeApp();
        } else if (menuItem == NAV_TYPE_CLICK_OFFERS) {
            redirectToActivityWithoutAds(this, new Intent(this, ScreenClickCampList.class), 1, false, false);
        } else if (menuItem == NAV_TYPE_DAILY_BONUS) {
            startActivity(new Intent(this, ScreenAboutUs.class));
        } else if (menuItem == NAV_TYPE_PlayNow) {
        } else if (menuItem == NAV_TYPE_RECHARGE_NOW) {
            redirectToActivity(this, new Intent(this, RechargeActivity.class), 1, false, false);
        } else if (menuItem == NAV_TYPE_INVITE_FRIENDS) {
            redirectToActivity(this, new Intent(this, ScreenSocialIncent.class), 1, false, false);
        } else if (menuItem == NAV_TYPE_LEADERBOARDS) {
            redirectToActivity(this, new Intent(this, Leaderboard.class), 1, false, false);
        } else if (menuItem == NAV_TYPE_RATE_US) {
            onRateDialogOpen(this, false);
        } else if (menuItem == NAV_TYPE_ABOUT_US) {
            startActivity(new Intent(this, ScreenAboutUs.class));
        } else if (menuItem == NAV_TYPE_MY_EARNING_SPENDS) {
            redirectToActivity(this, new Intent(this, MyWalletActivity.class), 1, false, false);
        } else if (menuItem == NAV_TYPE_PRIVACY) {
            try {
                // Opens the policy page in an external browser; if no app handles the view intent,
                // the internal web view is used with a "Privacy Policy" title.
                String url = getPrivacyPolicyUrl(this);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(this, ScreenCustomWebview.class);
                    intent.putExtra("url", getPrivacyPolicyUrl(this));
                    intent.putExtra("title", "Privacy Policy");
                    startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if (menuItem == NAV_TYPE_AYET_OFFERS) {
            // Depends on the static ScreenOffer instance being alive; otherwise the selection does
            // nothing.
            if (ScreenOffer.getInstance() != null) {
                EventManager.logEvent(EventManager.offerPage, EventManager.ayatClick, EventManager.ayatDrawerClick);
                ScreenOffer.getInstance().openAyetOfferwall();
            }
        } else if (menuItem == NAV_TYPE_NON_REWARDED_GAME) {
            onNonRewardedGameClick();
        }
    }

    //Re-direct to any activity
    protected void redirectToActivityWithoutAds(Activity context, Intent i, int start, boolean isAdsToBe, boolean isFinishRequired) {
        // Starts the target with no ad step; start and isAdsToBe are not used here, and context
        // finishes after the start only when isFinishRequired is set.
        context.startActivity(i);
        if (isFinishRequired) {
            context.finish();
        }
    }

    /**
     * Logs a Firebase SHARE event built from the stored user id and name with content type
     * "image"; the bundle argument is not read.
     */
    public void sendBundleToAnalytics(Bundle bundle) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, sharedPrefManager.getString(AppPrefs.userId));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, sharedPrefManager.getString(AppPrefs.userName));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    /**
     * Needs mActionBar, which getDrawerLayout sets; calling it first throws a
     * NullPointerException.
     */
    public void setActionBarTitle(String title) {
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        AppUtils.applyActionBarTitle(this, mActionBar, title);
    }

    /**
     * Same setup as setActionBarTitle with an empty title, so mActionBar must already be set.
     */
    public void showCategoryActionBar() {
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        AppUtils.applyActionBarTitle(this, mActionBar, "");

    }

    protected void showDrawer() {
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Creates a new non-cancelable "Please wait" loader each call and keeps it in progressDialog,
     * which dismissProgressLoader closes.
     */
    public void showProgressLoader() {
        if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
            // A second call replaces the reference, so the earlier dialog can no longer be
            // dismissed through dismissProgressLoader.
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.custom_progressdialog);
            TextView txtMsg = (TextView) progressDialog.findViewById(R.id.txt_msg);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText("Please wait");
        }
    }

    /**
     * Checks whether an interstitial can be shown and, only if so, resets the ad counters, marks a
     * rewarded ad as showing and hands off to redirectToActivity.
     */
    public void showVideoAds() {
        boolean isAdLoaded = false;
        try {
            // Any error from the ad library counts as not loaded, so nothing is shown.
            isAdLoaded = InterstitialAds.getInstance(act).canShow();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        EventManager.logEvent(EventManager.oguryAds, EventManager.oguruyCheckIn, "Ads isLoaded " + isAdLoaded);
        if (isAdLoaded) {
            InterstitialAds.resetCounters();
            InterstitialAds.rewardedShowing = true;
            // A null intent with ads requested leaves InterstitialAds.showAd to decide what is
            // shown, with no screen to open afterwards.
            redirectToActivity(this, null, 1, true, false);
        }
    }

    /**
     * Lets the user open the drawer again after lockDrawer.
     */
    protected void unlockDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Hands the balance refresh to AppUtils.fetchAmount.
     */
    public void updateAmountFromAPI() {
        AppUtils.fetchAmount(this);
    }

    /**
     * Shows the stored balance in the drawer menu and in the screen's tvWalletAmount view when the
     * layout has one.
     */
    public void updateAmountUI() {
        if (mainGlobalFragment != null) {
            mainGlobalFragment.updateWalletAmount();
        }
        try {
            TextView txtCoins = (TextView) findViewById(R.id.tvWalletAmount);
            if (txtCoins != null) {
                // The amount is converted through getConvertedAmount, but the prefix here is a
                // fixed "₹ " rather than getLABLE_AMOUNT.
                txtCoins.setText("₹ " + getConvertedAmount(this, sharedPrefManager.getCurrentBalance()));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * On KitKat and later the window draws past the system bars, and ivBottomView is sized to the
     * bottom bar height when the device has one; older versions set the system UI flags instead.
     */
    protected void updateWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Content now extends under the system bars, which is why the bottom view is sized to
            // match the bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            int bottomBarHeight = AppUtils.getBottomViewHeight(this);
            if (AppUtils.hasBottomView(this)) {
                ImageView navigationBar = (ImageView) findViewById(R.id.ivBottomView);
                ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
                // Changes the existing params object in place; ivBottomView must exist whenever
                // hasBottomView is true, or this throws.
                layoutParams.height = bottomBarHeight;
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * This class always reports no video loaded; subclasses may override it.
     */
    protected boolean isAppLovinVideoLoaded() {
        return false;
    }

    protected void loadAds(Context context) {

    }

    protected void loadInterstitialAd(int requestType, boolean isMailSent) {

    }

    protected void loadVideoAds() {

    }

    /**
     * Wraps the action bar captured at construction; getDrawerLayout creates it after
     * setSupportActionBar so the right bar is held.
     */
    private class ActionBarHelper {
        private final ActionBar actionBar;

        private ActionBarHelper() {
            // A theme with no action bar gives null here, and enableHomeButton would then throw.
            this.actionBar = BaseActivity.this.getSupportActionBar();
        }

        public void enableHomeButton() {
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setHomeButtonEnabled(true);
        }

        public void onDrawerClosed() {
        }

        public void onDrawerOpened() {
        }
    }

    /**
     * Forwards every drawer event to mDrawerToggle so the toolbar icon follows the drawer, and
     * passes open and close to ActionBarHelper.
     */
    private class DrawerToggleListener implements DrawerLayout.DrawerListener {
        private DrawerToggleListener() {
        }

        @Override
        public void onDrawerClosed(View view) {
            // Both mDrawerToggle and mActionBarHelper are set in getDrawerLayout before the drawer
            // can fire events.
            mDrawerToggle.onDrawerClosed(view);
            mActionBarHelper.onDrawerClosed();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
            mActionBarHelper.onDrawerOpened();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mDrawerToggle.onDrawerStateChanged(newState);
        }
    }
}
