/*
 * Stateless helpers that the screens call directly: a form-POST client used for server calls, a
 * balance refresh built on it, dialogs and toasts, package and device queries, and readers of
 * values kept in AppPrefs. postRequest resolves relative endpoints against getBaseUrl, so the
 * stored domain_name decides where every relative call goes. refreshBalance makes the network call
 * and writes balances into AppPrefs. fetchAmount runs it on a new thread and touches the activity
 * only afterwards, on the UI thread. Shared state lives in AppPrefs,
 * SplashActivity.unknown_host_error and BaseActivity.NEED_TO_UPDATE_AMOUNT, not in this class.
 */
package free.mobile.vollet.com.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.SplashActivity;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.ImageLoaderHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: server posting, device and package checks, messages and
 * the stored navigation-bar values.
 */
public class AppUtils {

    /**
     * Used for both the connect and the read timeout in postRequest, each 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Same test as isNullOrEmpty.
     */
    public static boolean isEmpty(String value) {
        return isNullOrEmpty(value);
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace-only text counts as non-empty, so callers trim first where that matters, as
        // RechargeActivity does.
        return value == null || value.length() == 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any failure, including a missing connectivity service, reports offline instead of
        // throwing.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * Same text for the whole day, e.g. "2024-05-31".
     */
    public static String getCurrentDate() {
        // A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class, and
        // Locale.US keeps Western digits whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The prefs "domain_name" (from Firestore) when set, else the BASE_URL resource.
     */
    public static String getBaseUrl(Context context) {
        String domain = new AppPrefs(context).getString("domain_name");
        // An empty stored domain counts as unset and falls back to the resource.
        if (!isNullOrEmpty(domain)) {
            return domain;
        }
        return context.getString(R.string.BASE_URL);
    }

    /**
     * Gives the same value as getBaseUrl and also logs it.
     */
    public static String applyBaseConfig(Context context) {
        String baseUrl = getBaseUrl(context);
        AppLogger.log("BaseConfig", "Base url: " + baseUrl);
        return baseUrl;
    }

    /**
     * POSTs the pairs form-urlencoded (UTF-8). A url starting with "http" is used as is, any other
     * is appended to getBaseUrl. Returns the reply body, or "" on any failure; an unknown host also
     * sets SplashActivity.unknown_host_error.
     */
    public static String postRequest(String url, List<? extends NameValuePair> params, Context context) {
        HttpURLConnection connection = null;
        try {
            // The base and the endpoint are joined with no separator, so a bare name like
            // get_user_amount.php needs a base ending in "/".
            String fullUrl = (url != null && url.startsWith("http")) ? url : getBaseUrl(context) + url;
            StringBuilder body = new StringBuilder();
            if (params != null) {
                // Pairs keep list order and each is URL-encoded; a null value is sent as empty, so
                // user_id with no stored id becomes "user_id=".
                for (NameValuePair pair : params) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    String value = pair.getValue() == null ? "" : pair.getValue();
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            // The body is encoded in full before connecting, so it is written in a single call.
            byte[] bytes = body.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            // Any 4xx or 5xx status returns "" without reading the body, which callers cannot tell
            // apart from a network failure.
            if (connection.getResponseCode() >= 400) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            // All chunks are collected as bytes and decoded once at the end, so a multi-byte UTF-8
            // character split across two chunks still decodes correctly.
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (UnknownHostException e) {
            // This class only sets the flag; nothing here resets it.
            SplashActivity.unknown_host_error = true;
            AppLogger.logException(e);
        } catch (Exception e) {
            AppLogger.logException(e);
        } finally {
            // The connection is closed on every path, including the early return on an error
            // status.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after one of the catches.
        return "";
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // LARGE and XLARGE screen sizes both count as tablet.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Called before super.onCreate: records the open screen on the application.
     */
    public static void prepareActivity(Activity activity) {
        // Does nothing when the application object is of another class.
        if (activity.getApplication() instanceof FrechargeApplication) {
            FrechargeApplication application = (FrechargeApplication) activity.getApplication();
            application.setCurrentOpenScreen(activity.getClass().getSimpleName());
            application.setAppOpen(true);
        }
    }

    public static void initSdks(Activity activity) {
        // Only calls ImageLoaderHelper.getInstance and discards the result.
        ImageLoaderHelper.getInstance(activity);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        // A null or empty name reports not installed without asking the package manager.
        if (isNullOrEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFromPlayStore(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // A null installer, any other installer or any exception all give false.
            return "com.android.vending".equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /**
     * True when a process of that name runs in the foreground.
     */
    public static boolean isAppRunning(String packageName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The name must match exactly and the importance must be FOREGROUND; any lower
            // importance returns false.
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static void showMessage(Activity activity, String message) {
        // Defaults to a cancelable dialog.
        showMessage(activity, message, true);
    }

    /**
     * An AlertDialog with an OK button; cancelable decides whether back or an outside touch
     * closes it.
     */
    public static void showMessage(Activity activity, String message, boolean cancelable) {
        showDialog(message, activity, null, cancelable);
    }

    /**
     * A dialog whose OK button closes it and opens redirectUrl when one is given.
     */
    public static void showDialog(String message, final Activity activity, final String redirectUrl, boolean cancelable) {
        // Nothing is shown for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Any exception from building or showing the dialog is logged and swallowed, so callers
        // never see the failure.
        try {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!isNullOrEmpty(redirectUrl)) {
                                try {
                                    // An ACTION_VIEW intent for the URL; when no app handles it,
                                    // the exception is logged instead of crashing.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showToast(Context context, String message, boolean longDuration) {
        // Long duration when asked, otherwise short.
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The int version code as text, e.g. 12 becomes "12"; any failure gives "".
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            AppLogger.logException(e);
            return "";
        }
    }

    /**
     * The session id stored at registration.
     */
    public static String getUserToken(Context context) {
        String token = new AppPrefs(context).getString(AppPrefs.sessionId);
        // A missing stored session id becomes "".
        return token == null ? "" : token;
    }

    /**
     * The FCM token stored by MyFirebaseMessagingService.onNewToken.
     */
    public static String getDeviceToken(Context context) {
        // Reads the default shared preferences, not AppPrefs, under the key "Token"; "" when the
        // key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("Token", "");
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "".
        return id == null ? "" : id;
    }

    /**
     * Base64 SHA-1 of the signing certificate, "" when it cannot be read.
     */
    public static String getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Only the first signature is hashed; any further signatures are ignored.
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            AppLogger.logException(e);
            return "";
        }
    }

    /**
     * True for a URL whose scheme is neither http nor https (market:, intent:, app schemes).
     */
    public static boolean isDeepLink(String url) {
        if (isNullOrEmpty(url)) {
            return false;
        }
        // The scheme is compared ignoring case; a bare path like "offers/1" has no scheme and
        // counts as not a deep link.
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https");
    }

    public static void setupActionBar(Activity activity, ActionBar actionBar, String title) {
        if (actionBar == null) {
            return;
        }
        // Enables the up arrow and the title, then sets the title through applyActionBarTitle.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        applyActionBarTitle(activity, actionBar, title);
    }

    public static void applyActionBarTitle(Activity activity, ActionBar actionBar, String title) {
        // A null action bar is skipped.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Stores the current and total balance that get_user_amount.php answers; call it off the UI
     * thread. False when no balance came back.
     */
    public static boolean refreshBalance(Context context) {
        AppPrefs prefs = new AppPrefs(context);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", prefs.getString(AppPrefs.userId)));
        String response = postRequest("get_user_amount.php", params, context);
        // An empty or invalid-user reply returns false without touching the stored balances.
        if (isNullOrEmpty(response) || response.contains(context.getString(R.string.txt_InvalidUser))) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            // result must read "true", ignoring case, before anything is stored.
            if (!"true".equalsIgnoreCase(json.optString("result"))) {
                return false;
            }
            String current = json.optString("u_current_amount");
            String total = json.optString("u_total_amount");
            // Empty fields keep the stored values, as in RechargeActivity.
            if (!isNullOrEmpty(current)) {
                prefs.setCurrentBalance(current);
            }
            if (!isNullOrEmpty(total)) {
                prefs.setTotalBalance(total);
            }
            // Returns true once result is "true", even when both amount fields were empty and
            // nothing was stored.
            return true;
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * Refreshes the stored balance from get_user_amount.php on a worker thread, then updates the
     * amount on screen.
     */
    public static void fetchAmount(final Activity activity) {
        // The worker does its network work with the application context; the activity is used only
        // to post back to the UI thread.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On failure nothing is posted, and NEED_TO_UPDATE_AMOUNT keeps its value.
                if (!refreshBalance(context)) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared even when the activity is finishing or is not a
                        // BaseActivity, so only the redraw is skipped then.
                        BaseActivity.NEED_TO_UPDATE_AMOUNT = false;
                        if (activity instanceof BaseActivity && !activity.isFinishing()) {
                            ((BaseActivity) activity).updateAmountUI();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Draws the view into a bitmap, laying it out first when it has no size yet.
     */
    public static Bitmap getBitmapFromView(View view) {
        // A view that was never laid out is measured with UNSPECIFIED specs, i.e. at its natural
        // size, and laid out at 0,0.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Math.max keeps createBitmap from getting a zero size, which it rejects, so a view that
        // still measures 0 becomes a 1x1 white bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill makes transparent parts of the view come out white in the bitmap.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static int getBottomViewHeight(Context context) {
        return new AppPrefs(context).getInt("NavigationbarHeight");
    }

    public static boolean hasBottomView(Context context) {
        return new AppPrefs(context).getBoolean("HasNavigationbar");
    }

    public static int getBottomPadding(Context context) {
        // The stored height counts only when HasNavigationbar is stored true; otherwise the
        // padding is 0.
        return hasBottomView(context) ? getBottomViewHeight(context) : 0;
    }

    /**
     * Whether the device shows an on-screen navigation bar (system setting, else no menu key).
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework's config_showNavigationBar resource; an id of 0 means it is
        // absent, and the answer then falls back to there being no hardware menu key.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    public static boolean isHindiLanguage() {
        // Compares only the language code, so Hindi with any region matches.
        return "hi".equals(Locale.getDefault().getLanguage());
    }

    /**
     * "0" offline, "WIFI", else "2G"/"3G"/"4G" from the mobile network subtype.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // Both no active network and one that is not connected give "0".
            return "0";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Any connected type other than mobile, not only Wi-Fi, reports "WIFI".
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            default:
                // Every subtype not listed above, including LTE, NR and UNKNOWN, reports "4G".
                return "4G";
        }
    }
}
