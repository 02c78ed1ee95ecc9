/*
 * Wraps the app's default SharedPreferences in typed getters and setters, keyed by the public
 * static key strings declared below. Every write goes through edit() followed by commit(), so the
 * value is written synchronously before the setter returns. Most accessors check prefs for null
 * and fall back to a default such as null, false, 0 or a per-key value, while a few use prefs
 * directly. One stored string under appData holds a JSON document; getJsonKeys and findJsonValue
 * parse it again on each call and read one nested object from it by name.
 */
package free.mobile.vollet.com.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {
    Context context;
    /**
     * Set once in the constructor; every read and write below goes through this single instance.
     */
    SharedPreferences prefs;

    /**
     * Preference key names. They are public static but not final, so callers pass them to the
     * generic getString, setBoolean and similar methods, and reassigning one changes which entry
     * every later call reads or writes.
     */
    public static String paytmAmountList = "paytm_amount_list";
    public static String paytmErrorMessage = "paytm_error_msg";
    public static String isPaytmAvailableKey = "is_paytm_available";
    public static String useCct = "use_cct";
    public static String rewardedVidDate = "rewarded_vid_date";
    public static String adsClickDurationInMin = "ads_click_duration_in_min";
    public static String adsClickCount = "ads_click_count";
    public static String telegramLink = "telegram_link";
    public static String twitterLink = "twitter_link";
    public static String liveVersionCode = "live_version_code";
    public static String updateRedirectUrl = "update_redirect_url";
    public static String showGamezop = "show_gamezop";
    public static String showQureka = "show_qureka";
    public static String gamezopUrl = "gamezop_url";
    public static String qurekaUrl = "qureka_url";
    public static String showNonRewardGame = "show_non_reward_game";
    public static String nonRewardGameUrl = "non_reward_game_url";
    public static String appData = "app_data";
    public static String currentTime = "Current_Time";
    public static String rewardedApplovinAds = "rewarded_applovin_ads";
    public static String rewardedMobvistaAds = "rewarded_mobvista_ads";
    public static String rewardedUnityAds = "rewarded_unity_ads";

    /**
     * Keys for the comma-separated operator names and codes. getProviderNameList and
     * getProviderCodeList each supply an eight-entry default when nothing is stored.
     */
    public static String providerNameList = "provider_name_list";
    public static String providerCodeList = "provider_code_list";

    public static String appDetails = "app_details";
    public static String useUnityAds = "use_unity_ads";
    public static String currentBalance = "currentBalance";
    public static String totalBalance = "totalBalance";
    public static String amountForSocial = "amount_for_social";
    public static String instantPaymentInterval = "instant_payment_interval";
    public static String rateAmount = "rate_amount";
    public static String isHindiSupported = "is_hindi_suppoted";
    public static String ratingText = "rating_txt";
    public static String rateMessage = "msg_rate";
    public static String paymentErrorMessage = "payment_error_message";
    public static String lastNotifyDetailCampId = "LAST_NOTIFY_DETAIL_CAMP_ID";
    public static String userGender = "gender";
    public static String userAge = "age";
    public static String userName = "user_name";
    public static String userProfilePic = "user_profile_pic";
    public static String userProfileUpdated = "user_profile_updated";
    public static String userGoogleId = "user_g_id";
    public static String userGoogleEmailId = "user_g_email_id";
    public static String userId = "userId";
    public static String sessionId = "sessionId";
    public static String referralId = "refferalId";
    public static String orgReferralId = "org_refferalId";
    public static String referralLink = "refferalLink";
    public static String shareTextWithLink = "shareTextWithLink";
    public static String logicReferrerAmount = "logic_referrer_amount";
    public static String logicMinRechargeAmount = "logic_min_recharge_amount";
    public static String isAccepted = "isAccepted";
    public static String displayAdmob = "display_admob";
    public static String needDisplayPlayNow = "need_display_PlayNow";
    public static String isDisplayAdmobAnyhow = "is_display_admob_anyhow";
    public static String isDisplayStartappAnyhow = "is_display_startapp_anyhow";
    public static String fbLink = "fb_link";
    public static String instagramLink = "instagram_link";
    public static String totalDisplayVideoPerDay = "total_display_video_per_day";
    public static String providerPlanSiteList = "provider_plan_site_list";
    public static String googleAdvertId = "google_advert_id";
    public static String needToConvertAmount = "needToConvertAmount";
    public static String needToShowFullAds = "need_to_show_full_ads";
    public static String payoutRatio = "payout_ratio";
    public static String paymentCurrency = "payment_currency";
    public static String reviewAmount = "review_amount";
    public static String checkInFormat = "check_in_format";
    public static String checkInAmount = "check_in_amount";
    public static String campListResponse = "camp_list_reponse";
    public static String isTokenSubmitted = "is_token_submitted";
    public static String isAyetOfferActive = "is_ayet_offer_active";
    public static String isApplovinOfferActive = "is_applovin_offer_active";
    public static String isMobvistaOfferActive = "is_mobvista_offer_active";
    public static String campDeactivateTimeInterval = "camp_deacticate_time_interval";
    public static String needToShowOguryAds = "need_to_show_ogury_ads";
    public static String isReferrerEventSent = "IS_REFFERER_EVENT_SEND";
    public static String useOguryRewardedAds = "use_ogury_rewarded_ads";
    public static String needToShowRatingDialog = "need_to_show_rating_dialog";
    public static String showPlans = "show_plans";
    public static String ayetOfferUrl = "ayet_offer_url";
    public static String ayetOfferText = "ayet_offer_text";
    public static String ayetOfferText1 = "ayet_offer_text1";
    public static String tpFeatureDialog = "tp_feature_dialog";
    public static String isTokenRefresh = "is_token_refresh";
    public static String adOccurrence = "ad_occurrence";
    public static String adType = "ad_type";
    public static String adsMediationOrder = "ads_mediation_order";
    public static String altAmazonAd = "alt_amazon_ad";
    public static String availablePoints = "available_points";
    public static String bannerAdmobJson = "banner_admob_json";
    public static String dailyQuizPrefix = "daily_quiz_prefix";
    public static String dau = "dau";
    public static String demoInnerNavWithTimer = "demo_inner_nav_with_timer";
    public static String displayMobileWebsite = "display_mobile_website";
    public static String dpu = "dpu";
    public static String greenFlagUrlPrimary = "green_flag_url_primary";
    public static String greenFlagUrlQuaternary = "green_flag_url_quaternary";
    public static String greenFlagUrlSecondary = "green_flag_url_secondary";
    public static String greenFlagUrlTertiary = "green_flag_url_tertiary";
    public static String importantApps = "important_apps";
    public static String nativeAdmobJson = "native_admob_json";
    public static String nativeFeedJson = "native_feed_json";
    public static String nativeHightbarJson = "native_hightbar_json";
    public static String nativeSplashCardCount = "native_splash_card_count";
    public static String newInstallCampMaxClick = "new_install_camp_max_click";
    public static String notNeedToShowIntlAdsOnBackPress = "not_need_to_show_intl_ads_on_back_press";
    public static String occurrencePrimary = "occurrence_primary";
    public static String occurrenceQuaternary = "occurrence_quaternary";
    public static String occurrenceSecondary = "occurrence_secondary";
    public static String occurrenceTertiary = "occurrence_tertiary";
    public static String operatorList = "operator_list";
    public static String password = "password";
    public static String planRedPrimary = "plan_red_primary";
    public static String planRedQuaternary = "plan_red_quaternary";
    public static String planRedSecondary = "plan_red_secondary";
    public static String planRedTertiary = "plan_red_tertiary";
    public static String rechargeInnerNavWithTimer = "recharge_inner_nav_with_timer";
    public static String referrerApiCalled = "referrer_api_called";
    public static String referrerName = "referrer_name";
    public static String referrerOgImg = "referrer_og_img";
    public static String secondReferrer = "second_referrer";
    public static String settingCountPrimary = "setting_count_primary";
    public static String settingCountSecondary = "setting_count_secondary";
    public static String shareAppOgImg = "share_app_og_img";
    public static String shareLinkPrefix = "share_link_prefix";
    public static String shareOverlay = "share_overlay";
    public static String showAdmobAdId = "show_admob_ad_id";
    public static String showAppInviteAtAppStart = "show_app_invite_at_app_start";
    public static String showSplashAtAppStart = "show_splash_at_app_start";
    public static String startappAdId = "startapp_ad_id";
    public static String vpn = "vpn";

    /**
     * Looks up the preferences through the application context, so the instance does not depend on
     * the lifetime of the passed context. The default preferences file is shared with any other
     * code that uses PreferenceManager defaults.
     */
    public AppPrefs(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }


    /**
     * Returns the raw JSON text stored under appData, or null if none is stored; callers parse it
     * themselves.
     */
    private String getAppDataJson() {
        return getString(appData);
    }

    /**
     * A null value is dropped rather than stored, so this method cannot clear a key and the
     * previous value stays in place.
     */
    public void setString(String key, String value) {
        if (prefs != null && value != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    /**
     * Returns null both for a missing key and for null prefs, so callers cannot tell the two
     * apart. SharedPreferences throws ClassCastException if the key holds a non-string value.
     */
    public String getString(String key) {
        if (prefs != null) {
            return prefs.getString(key, null);
        }
        return null;
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        if (prefs != null) {
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    public void setBoolean(String key, boolean value) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }

    /**
     * A missing key reads as 0. A key stored as a string, for example by setNativeSplashCardCount,
     * throws ClassCastException here.
     */
    public int getInt(String key) {
        if (prefs != null) {
            return prefs.getInt(key, 0);
        }
        return 0;
    }

    public void setInt(String key, int value) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    /**
     * The count is stored as a string, so it must be read back with getString, not getInt.
     */
    public void setNativeSplashCardCount(String count) {
        setString(nativeSplashCardCount, count);
    }

    /**
     * Stores the JSON text as given; setString ignores a null argument.
     */
    public void setImportantApps(String importantAppsJson) {
        setString(importantApps, importantAppsJson);
    }

    /**
     * Stores the value even when it is null, which SharedPreferences treats as removing the key;
     * setString would ignore a null instead.
     */
    public void setAppDetails(String app_details) {
        prefs.edit().putString(appDetails, app_details).commit();
    }

    /**
     * Returns null when no details have been stored.
     */
    public String getAppDetails() {
        return prefs.getString(appDetails, null);
    }

    /**
     * The balance is kept as a string. A null balance removes the key, so getCurrentBalance then
     * returns its default.
     */
    public void setCurrentBalance(String balance) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(currentBalance, balance);
            edit.commit();
        }
    }

    /**
     * A missing key yields the fixed default "0.10", while null prefs yields null.
     */
    public String getCurrentBalance() {
        if (prefs != null) {
            return prefs.getString(currentBalance, "0.10");
        }
        return null;
    }

    /**
     * Stored as a string under totalBalance; read it back with getString(totalBalance).
     */
    public void setTotalBalance(String balance) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(totalBalance, balance);
            edit.commit();
        }
    }

    /**
     * Returns an empty string, not null, when no camp id has been recorded.
     */
    public String getLastNotifyDetailCampId() {
        return prefs.getString(lastNotifyDetailCampId, "");
    }

    /**
     * The parameter shadows the key field, so this.lastNotifyDetailCampId is needed to select the
     * key name rather than the value.
     */
    public void setLastNotifyDetailCampId(String lastNotifyDetailCampId) {
        prefs.edit().putString(this.lastNotifyDetailCampId, lastNotifyDetailCampId).commit();
    }

    /**
     * Returns the stored comma-separated operator names if present, otherwise the eight-entry
     * default; the default is also returned when prefs is null. The initial empty value of list is
     * never returned.
     */
    public String getProviderNameList() {
        String list = "", defult = "VODAFONE,AIRTEL,IDEA,MTNL MUMBAI,TATA DOCOMO,MTNL DELHI,BSNL,JIO";
        if (prefs != null) {
            list = prefs.getString(this.providerNameList, defult);
            return list;
        }
        return defult;
    }

    public void setProviderNameList(String list) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(this.providerNameList, list);
            edit.commit();
        }
    }

    /**
     * Works like getProviderNameList. Its default also has eight comma-separated entries.
     */
    public String getProviderCodeList() {
        String list = "", defult = "VF,AT,IDX,MTM,TD,MTD,BS,JO";
        if (prefs != null) {
            list = prefs.getString(this.providerCodeList, defult);
            return list;
        }
        return defult;

    }

    public void setProviderCodeList(String list) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(this.providerCodeList, list);
            edit.commit();
        }
    }

    /**
     * A null msg removes the key, after which getPaymentErrorMessage returns its empty default.
     */
    public void setPaymentErrorMessage(String msg) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(paymentErrorMessage, msg);
            edit.commit();
        }
    }

    public String getPaymentErrorMessage() {
        if (prefs != null) {
            return prefs.getString(paymentErrorMessage, "");
        }
        return "";
    }

    /**
     * A missing key and null prefs both read as false.
     */
    public boolean isNeedToConvertAmount() {
        if (prefs != null) {
            return prefs.getBoolean(needToConvertAmount, false);
        }
        return false;
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     * this. selects the key field that the parameter shadows.
     */
    public void setNeedToConvertAmount(Boolean needToConvertAmount) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(this.needToConvertAmount, needToConvertAmount);
            edit.commit();
        }
    }

    public boolean isNeedToShowFullAds() {
        if (prefs != null) {
            return prefs.getBoolean(needToShowFullAds, false);
        }
        return false;
    }

    /**
     * The same unboxing applies, so showFullAds must be non-null.
     */
    public void setNeedToShowFullAds(Boolean showFullAds) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(needToShowFullAds, showFullAds);
            edit.commit();
        }
    }

    /**
     * this.payoutRatio selects the key name, because the parameter shadows it.
     */
    public void setPayoutRatio(int payoutRatio) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(this.payoutRatio, payoutRatio);
            edit.commit();
        }
    }

    /**
     * Returns 100 both for a missing key and for null prefs.
     */
    public int getPayoutRatio() {
        if (prefs != null) {
            return prefs.getInt(payoutRatio, 100);
        }
        return 100;
    }

    /**
     * Each index has its own counter under "Rewarded_Vid_Count_" followed by the index; for
     * example, index 2 uses key Rewarded_Vid_Count_2. An absent counter starts at 0, so the first
     * call stores 1. The read and the write are separate steps.
     */
    public void incrementRewardedVidCount(int index) {
        int rewardVidCount = prefs.getInt("Rewarded_Vid_Count_" + index, 0);
        rewardVidCount += 1;
        prefs.edit().putInt("Rewarded_Vid_Count_" + index, rewardVidCount).commit();
    }

    /**
     * Returns true only when the flag string is exactly "1" and AppUtils.isEmpty reports the
     * amount list as not empty. For example, flag "1" with no amount list gives false, and flag
     * "true" gives false. Any exception while reading is logged and yields false.
     */
    public boolean isPaytmAvailable() {
        boolean ret = false;

        try {
            String isPaytmAvailable = getString(isPaytmAvailableKey);
            String amountList = getString(paytmAmountList);
            if (AppUtils.isEmpty(isPaytmAvailable)) {
                ret = false;
            } else if (isPaytmAvailable.equals("1") && !AppUtils.isEmpty(amountList))
                ret = true;

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return ret;
    }

    /**
     * Parses the appData JSON, takes the nested object named key, and returns that object's member
     * names in the order keys() yields them. For example, appData {"ads":{"a":"1","b":2}} with key
     * "ads" gives [a, b]. Any failure, such as no stored appData, invalid JSON, or key absent or
     * not an object, yields an empty list instead of an exception.
     */
    public ArrayList<String> getJsonKeys(Context context, String key) {
        ArrayList<String> jsons = new ArrayList<>();
        try {
            String appData = getAppDataJson();
            JSONObject jsonObject = new JSONObject(appData).getJSONObject(key);
            Iterator<?> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String jsonString = (String) keys.next();
                try {
                    // A member is added only after getString on it succeeds; if it throws, the
                    // member is skipped and the loop continues.
                    String json = jsonObject.getString(jsonString);
                    jsons.add(jsonString);
                } catch (JSONException e) {
                }
            }
        } catch (Exception e) {

        }
        return jsons;
    }

    /**
     * Finds member jsonString inside the nested object named key in the appData JSON and returns
     * its value as a string. For example, with appData {"links":{"fb":"x"}}, findJsonValue(ctx,
     * "fb", "links") returns "x". Returns "" if appData is missing or unparsable, key is absent,
     * or no member matches.
     */
    public String findJsonValue(Context context, String jsonString, String key) {
        String ret = "";
        String appData = getAppDataJson();
        try {
            JSONObject jsonObject = new JSONObject(appData).getJSONObject(key);
            Iterator<?> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String json = (String) keys.next();
                try {
                    if (json.equals(jsonString)) {
                        ret = jsonObject.getString(json);
                        // Member names in a JSONObject are unique, so stopping at the first match
                        // loses nothing.
                        break;
                    }
                } catch (JSONException e) {
                }
            }

        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Reads the per-index counter written by incrementRewardedVidCount; returns 0 for an index
     * that has never been incremented.
     */
    public int getRewardedVidCount(int index) {
        return prefs.getInt("Rewarded_Vid_Count_" + index, 0);
    }
}
