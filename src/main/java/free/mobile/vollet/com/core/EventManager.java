/*
 * Sends each analytics event to two places: Firebase Analytics, which gets a one-entry Bundle
 * under the label with spaces turned into underscores, and the vendor EventReporter, which gets
 * the raw label and a one-entry map. Both logging methods send nothing when
 * AppUtils.isEmpty(keyName) is true. Both wrap the sends so that any exception is logged and
 * swallowed. The Firebase send is skipped when FrechargeApplication.getApplication() returns null,
 * while the vendor report still runs.
 */
package free.mobile.vollet.com.core;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import free.mobile.vollet.com.FrechargeApplication;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AppLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Event names and parameter keys sent to both Firebase Analytics and the vendor EventReporter.
 * Strings containing VALUE are templates that logEventReplacingValue fills in.
 */
public class EventManager {

    public static String inviteClick = "Invite Click";
    public static String continueClick = "Continue Click";

    /**
     * logEventReplacingValue matches the literal "VALUE" instead of reading this field, so
     * changing this field does not change the substitution.
     */
    public static String value = "VALUE";
    public static String offerClick = "Offer Click";
    public static String offerPage = "Offer Page";
    public static String gamePage = "Game Page";
    public static String qureka = "Qureka";
    public static String apiCallSuccess = "API call Success";
    public static String videoAds = "Video Ads";
    public static String applovinAds = "AppLovin Ads";
    public static String mobVistaAds = "MobVista Ads";
    public static String oguryAds = "Oguruy Ads";
    public static String mobVistaClick = "MobVista Click";
    public static String ayatClick = "Ayat Click";
    public static String fbClick = "FB click";
    public static String qurekaClick = "Qureka Click";
    public static String rateUs = "Rate Us";
    public static String backPress = "Back Press";
    public static String killAppWithoutReg = "KillApp WO Reg";
    public static String pushNotification = "Push Notification";
    public static String localPush = "Local Push";
    public static String offerDetailPage = "Offer Detail Page";
    public static String invitePage = "Invite Page";
    public static String profilePage = "Profile Page";
    public static String checkInOguruy = "CheckIn Oguruy";
    public static String referrerUserInstall = "Referrer User Install";
    public static String referrerDetails = "Referrer Details";
    public static String referrerReceive = "Referrer Receive";

    public static String clickFeatureOffer = "Feature Offer Click";
    public static String appOpened = "App Opened";

    public static String userRegistered = "User Registered";
    public static String topTab = "Top";
    public static String listTab = "List";
    public static String installApp = "Install App";
    public static String oguruyCheckIn = "Oguruy CheckIn";
    public static String mobVistaCheckInClick = "MobVista CheckIn Click";
    public static String mobVistaTopClick = "MobVista Top Click";
    public static String mobVistaListClick = "MobVista List Click";
    public static String mobVistaDrawerClick = "MobVista Drawer Click";
    public static String ayatTopButtonClick = "Ayat Top Button Click";
    public static String ayatDrawerClick = "Ayat Drawer Click";
    public static String shareOfferClick = "Share Offer Click";
    public static String shareValueClick = "Share VALUE Click";
    public static String rateUsValue = "Rate Us VALUE";
    public static String valueClick = "VALUE Click";

    public static String socialAppInstall = "Social App Install";
    public static String socialInstalled = "Social Installed";
    public static String valueInstall = "VALUE Install";
    public static String valueInstalled = "VALUE Installed";
    public static String gameZopClick = "GameZop Click";
    public static String splashScreenEvent = "Splash Screen Event";
    public static String splashScreen = "Splash Screen";
    public static String checkInAdLoad = "CheckIn Ad Load";
    public static String checkInAdClick = "CheckIn Ad Click";
    public static String checkInAdOpen = "CheckIn Ad Open";
    public static String checkInAdFailValue = "CheckIn Ad Fail VALUE";
    public static String valueError = "VALUE Error";
    public static String deviceLanguage = "Device Language";
    public static String normalUser = "Normal User";
    public static String valueGender = "VALUE Gender";
    public static String ageEvent = "Age";
    public static String genderEvent = "Gender";
    public static String userEnter = "User Enter";


    /**
     * Logs through AppLogger first, even when keyName is empty and nothing is sent. For example,
     * label "Offer Click", key "Offer Page" and value "x" send Firebase event Offer_Click with
     * parameter Offer_Page=x, and send the vendor reporter "Offer Click" with {"Offer Page": "x"}.
     */
    public static void logEvent(String keyLabel, String keyName, String value) {
        AppLogger.log("EventManager", "Lable:" + keyLabel + " :: Key:" + keyName + " :: Value:" + value);

        try {
            if (!AppUtils.isEmpty(keyName)) {
                // When no application instance exists yet, Firebase is skipped but the vendor
                // report below still runs.
                if(FrechargeApplication.getApplication() != null){
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FrechargeApplication.getApplication());
                    Bundle bundle = new Bundle();
                    // A null keyLabel or keyName throws a NullPointerException inside
                    // toFirebaseName; the catch below logs it, and the vendor report is skipped as
                    // well.
                    bundle.putString(toFirebaseName(keyName), value);
                    mFirebaseAnalytics.logEvent(toFirebaseName(keyLabel), bundle);
                }

                Map<String, String> map = new HashMap<>();
                map.put(keyName, value);
                vendor.analytics.events.EventReporter.report(keyLabel, map);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Replaces every "VALUE" in value before logging, so "Share VALUE Click" with "WhatsApp"
     * becomes "Share WhatsApp Click". If either string is empty, value is sent unchanged.
     * replacingValue is taken literally, '$' and '\' included.
     */
    public static void logEventReplacingValue(String keyLabel, String keyName, String value, String replacingValue) {
        if(!AppUtils.isEmpty(replacingValue) && !AppUtils.isEmpty(value))
            value = value.replace("VALUE", replacingValue);
        // Logs with android.util.Log directly, unlike logEvent, and prints the value after
        // substitution.
        Log.i("EventManager", "Lable:" + keyLabel + " :: Key:" + keyName + " :: Value:" + value);
        try {
            if (!AppUtils.isEmpty(keyName)) {
                // Same two-destination send as logEvent, using the substituted value.
                if(FrechargeApplication.getApplication() != null){
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FrechargeApplication.getApplication());
                    Bundle bundle = new Bundle();
                    bundle.putString(toFirebaseName(keyName), value);
                    mFirebaseAnalytics.logEvent(toFirebaseName(keyLabel), bundle);
                }
                Map<String, String> map = new HashMap<>();
                map.put(keyName, value);
                vendor.analytics.events.EventReporter.report(keyLabel, map);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Replaces only spaces, so "Share WhatsApp Click" becomes "Share_WhatsApp_Click". Other
     * characters pass through unchanged, and a null input throws NullPointerException.
     */
    public static String toFirebaseName(String inputName) {
        return inputName.replace(" ", "_");
    }
}
