/*
 * Runs the main offer screen. onCreate builds the layout, sets up the fragments behind the bottom
 * navigation and registers broadcast receivers, then starts the AppLovin, Ayet and Mintegral paths
 * according to flags stored in AppPrefs. The bottom navigation switches between an offer list and
 * a "more" list by hiding one fragment and showing the other, and mFragment records which one was
 * last shown. Other code reaches the live screen through the static Instance, and learns from the
 * static isThirdPartyScreenOpen flag whether an external wall was opened. onResume clears that
 * flag; onDestroy nulls Instance and unregisters every receiver. Broadcasts from the check-in flow
 * store new balances, refresh the amount, trigger video ads or log analytics events.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.arcinfoway.checkin.Ui.CheckInActivity;
import com.app.arcinfoway.checkin.Ui.CheckInConstants;
import com.applovin.sdk.AppLovinSdk;
import com.ayetstudios.publishersdk.AyetSdk;
import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.Fragments.FragmentMoreOfferList;
import free.mobile.vollet.com.Fragments.FragmentOfferList;
import free.mobile.vollet.com.gcm.MyFirebaseMessagingService;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.core.EventManager;
import free.mobile.vollet.com.receivers.AppInstallBroadcastReceiver;
import free.mobile.vollet.com.receivers.AppUnInstallBroadcastReceiver;
import free.mobile.vollet.com.utils.AppLogger;
import app.ads.unity.InterstitialAds;

import java.util.List;

public class ScreenOffer extends BaseActivity {
    /**
     * openWall does not launch anything itself; it fires whatever click listener this view carries
     * through performClick, so the view must be found after setContentView.
     */
    private ViewGroup nat1;
    public final String mAppWallUnitId = "31498";
    private FragmentOfferList fragmentOfferList;
    private FragmentMoreOfferList fragmentMoreOfferList;
    /**
     * The fragment last made visible. hideShowFragment hides it when the user switches tabs, and
     * onBackPressed uses it to decide whether Back returns to the home tab or leaves the screen.
     */
    private Fragment mFragment;
    private AppPrefs sharedPref;
    private String userId;
    /**
     * Created and registered only on API 26 and above and null otherwise, which is why
     * unregisterReceiver null-checks both receivers.
     */
    private AppInstallBroadcastReceiver appInstallBroadcastReceiver = null;
    private AppUnInstallBroadcastReceiver appUninstallBroadcastReceiver = null;
    /**
     * Static, so it outlives a single instance. openWall sets it to true; onResume and
     * openAyetOfferwall set it back to false.
     */
    private static boolean isThirdPartyScreenOpen;
    private BottomNavigationView bottomNavigationView;
    /**
     * Set at the start of onCreate and cleared in onDestroy, so callers of getInstance must handle
     * null before creation and after destruction.
     */
    public static ScreenOffer Instance;
    /**
     * True after the Ayet offerwall has been shown, reset in onResume when the user comes back to
     * this screen.
     */
    public boolean isAyetOpen = false;
    /**
     * When true, the Ayet init callback opens the offerwall as soon as the SDK reports its
     * balance; openAyetOfferwall clears it once the wall opens.
     */
    public boolean showAyetFromNotification = false;
    /**
     * Set when a check-in broadcast carries both balances. The next Back press on the home tab
     * then shows the rating dialog instead of finishing, and clears the flag.
     */
    boolean isUserCheckIn = false;


    public static ScreenOffer getInstance() {
        return Instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.prepareActivity(this);
        super.onCreate(savedInstanceState);

        // Published before the rest of setup, so callbacks that fire during onCreate can already
        // reach this screen through getInstance.
        Instance = this;
        act = this;
        setContentView(R.layout.offer_list_recyclerview_new);
        nat1 = findViewById(R.id.nat1);
        updateWindow();
        getDrawerLayout();
        // This call creates sharedPref. Every preference check below depends on it, so moving
        // those checks above this line would dereference null.
        initializeComponents(savedInstanceState);
        setNavigationListner();

        // Swallows clicks on the main offer area.
        findViewById(R.id.llMainOffer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.viewMobVistaCheckIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClick, EventManager.mobVistaCheckInClick);
                openWall();
            }
        });

        // When the Mobvista flag is off, the gift icon is hidden and the Mintegral loader is never
        // run. When it is on, both happen.
        if (!sharedPref.getBoolean(AppPrefs.isMobvistaOfferActive)) {
            findViewById(R.id.ivGift).setVisibility(View.GONE);
        } else {
            loadMintegralSDK();
            findViewById(R.id.ivGift).setVisibility(View.VISIBLE);
        }

        if (sharedPref.getBoolean(AppPrefs.isAyetOfferActive)) {
            loadAyetSDK();
        }

        // The AppLovin SDK is initialized here, before the inherited loadVideoAds asks for ads.
        if(sharedPref.getBoolean(AppPrefs.isApplovinOfferActive)){
            AppLovinSdk.initializeSdk(this);
            loadVideoAds();
        }

        findViewById(R.id.ivGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClick, EventManager.mobVistaTopClick);

                openWall();
            }
        });

        // The icon is picked once, at creation. The click handlers below check again whether
        // WhatsApp is installed at click time, so if it was removed in between they fall back to
        // ScreenSocialIncent.
        ImageView ivReferrerLogo = findViewById(R.id.ivReferrerLogo);
        if (AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_WHATS_APP, BaseActivity.activity)) {
            ivReferrerLogo.setImageResource(R.drawable.whatsapp_);
        } else {
            ivReferrerLogo.setImageResource(R.drawable.ic_share_top);
        }
        ivReferrerLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_WHATS_APP, ScreenOffer.this)) {
                    createShareImg(ScreenOffer.this, ScreenSocialIncent.PKG_WHATS_APP);
                } else {
                    Intent intent = new Intent(ScreenOffer.this, ScreenSocialIncent.class);
                    startActivity(intent);
                }
            }
        });

        // The stored referral amount goes through getConvertedAmount, and the result is shown
        // after a rupee sign, as "Get ₹" plus the converted value.
        String referrerAmount = sharedPref.getString(AppPrefs.logicReferrerAmount);
        TextView tvReferrerAmount = findViewById(R.id.tvReferrerAmount);
        tvReferrerAmount.setText("Get ₹" + getConvertedAmount(ScreenOffer.this, referrerAmount));
        tvReferrerAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isPackageInstalled(ScreenSocialIncent.PKG_WHATS_APP, ScreenOffer.this)) {
                    createShareImg(ScreenOffer.this, ScreenSocialIncent.PKG_WHATS_APP);
                } else {
                    Intent intent = new Intent(ScreenOffer.this, ScreenSocialIncent.class);
                    startActivity(intent);
                }
            }
        });

        // Opens the wallet with request code 1 through redirectToActivity, the same call that the
        // wallet menu action makes.
        findViewById(R.id.tvWalletAmount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenOffer.this, MyWalletActivity.class);
                redirectToActivity(ScreenOffer.this, intent, 1, false, false);
            }
        });

    }

    private void loadNativeVistaAds() {

    }

    /**
     * Does nothing once the activity is finishing. It reaches the offer list through its static
     * instance, which is null until that fragment exists.
     */
    private void displayAyetOption(int offerCount){
        if (isFinishing()) {
            return;
        }

        if (FragmentOfferList.getInstance() != null) {
            FragmentOfferList.getInstance().showNativeAdsImage();
        }

    }

    /**
     * If Ayet is already initialized, the option is shown at once. Otherwise init runs on the
     * application object, preferring FrechargeApplication's. When the balance is first reported,
     * the option is shown and, if a notification asked for it, the wall opens. A failed init is
     * only logged, so the option then stays hidden.
     */
    private void loadAyetSDK(){

        // This local copy shadows the userId field and is read fresh from preferences.
        String userId = sharedPref.getString(AppPrefs.userId);
        if(AyetSdk.isInitialized()) {
            displayAyetOption(0);
        }
        else {
            Application application;
            if (FrechargeApplication.getApplication() != null) {
                application = FrechargeApplication.getApplication();
            } else {
                application = this.getApplication();
            }

            AyetSdk.init(application, userId, new UserBalanceCallback() {
                @Override
                public void initializationFailed() {
                    AppLogger.log("Ayet SDK", "initializationFailed"); }

                @Override
                public void userBalanceChanged(SdkUserBalance newBalance) { Log.d("AyetSdk", "userBalanceChanged - available balance: " + newBalance.getAvailableBalance()); }
                @Override
                public void userBalanceInitialized(SdkUserBalance initialBalance) {
                    Log.d("AyetSdk", "userBalanceInitialized - available balance: " + initialBalance.getAvailableBalance());
                    Log.d("AyetSdk", "userBalanceInitialized - spent balance: " + initialBalance.getSpentBalance());
                    Log.d("AyetSdk", "userBalanceInitialized - pending balance: " + initialBalance.getPendingBalance());
                    displayAyetOption(0);
                    if(showAyetFromNotification) {
                        openAyetOfferwall();
                    }
                }
            });
        }

    }

    public boolean isAyetOpen(){
        return isAyetOpen;
    }

    /**
     * Opens the wall only once the SDK is initialized. Otherwise the message depends on where the
     * request came from: a notification request gets "please wait", because the init callback will
     * open the wall later, and any other request is asked to retry.
     */
    public void openAyetOfferwall() {
        try {
            if(AyetSdk.isInitialized()) {
                AyetSdk.showOfferwall(getApplication(), "default_offerwall");
                isAyetOpen=true;
                showAyetFromNotification=false;
                isThirdPartyScreenOpen = false;
            }
            else {
                if(showAyetFromNotification){
                    AppUtils.showMessage(ScreenOffer.this,"Please wait... Offer Loading...",true);

                }
                else {
                    AppUtils.showMessage(ScreenOffer.this,"Offer not loaded. Please try again");
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The init flag is set only once, but the handler runs on every call.
     */
    private void loadMintegralSDK() {
        if (!isMIntegralSDKinit) {
            isMIntegralSDKinit = true;
        }
        loadMintegralHandler();

    }

    public void loadMintegralHandler() {

    }

    /**
     * The order matters: preferences first, then receivers, then fragments. On a fresh start
     * createFragments adds the offer list. On a restore, FragmentManager has already recreated the
     * fragments, so the loop rebinds the fields to them instead of adding duplicates. If both are
     * present, mFragment ends up as whichever comes later in the list.
     */
    private void initializeComponents(Bundle savedInstanceState) {
        sharedPref = new AppPrefs(this);
        showCategoryActionBar();
        userId = sharedPref.getString(AppPrefs.userId);
        registerReceiver();
        if (savedInstanceState == null) {
            createFragments();

        } else {
            List<Fragment> list = mFragmentManager.getFragments();
            for(int i=0;i < list.size();i++) {
                if (list.get(i) instanceof FragmentOfferList) {
                    fragmentOfferList = (FragmentOfferList) list.get(i);
                    mFragment = fragmentOfferList;
                } else if (list.get(i) instanceof FragmentMoreOfferList) {
                    fragmentMoreOfferList = (FragmentMoreOfferList) list.get(i);
                    mFragment = fragmentMoreOfferList;
                }
            }
        }
        // Package add and remove receivers are registered at runtime from API 26 on, where the
        // platform limits which implicit broadcasts reach manifest-declared receivers. The
        // "package" data scheme is needed because these broadcasts carry a package: URI, and a
        // filter without that scheme would not match them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            appInstallBroadcastReceiver = new AppInstallBroadcastReceiver();
            registerReceiver(appInstallBroadcastReceiver, intentFilter);

            intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");
            appUninstallBroadcastReceiver = new AppUnInstallBroadcastReceiver();
            registerReceiver(appUninstallBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Each tab works the same way: use the held fragment if there is one, else look it up by tag
     * in case it was restored, else create it and add it hidden. Then the previous fragment is
     * hidden and the target shown. For example, tapping home while on "more" hides the "more" list
     * and shows the offer list. The listener returns true, so the tapped item is always marked
     * selected.
     */
    private void setNavigationListner() {
        bottomNavigationView = findViewById(R.id.nav_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        if (fragmentOfferList == null) {
                            try {
                                Fragment fetchFragment = mFragmentManager.findFragmentByTag("FragmentOfferList");
                                if (fetchFragment != null && fetchFragment instanceof FragmentOfferList) {
                                    fragmentOfferList = (FragmentOfferList) fetchFragment;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (fragmentOfferList == null) {
                                fragmentOfferList = new FragmentOfferList();
                                // The new fragment is added hidden, so the hideShowFragment call
                                // below reveals it in the same switch as it hides the old one.
                                addHideFragment(fragmentOfferList, "FragmentOfferList");
                            }
                        }
                        if (mFragment != null && fragmentOfferList != null) {
                            hideShowFragment(mFragment, fragmentOfferList);
                        }
                        mFragment = fragmentOfferList;
                        break;
                    case R.id.navigation_more:
                        if (fragmentMoreOfferList == null) {
                            try {
                                Fragment fetchFragment = mFragmentManager.findFragmentByTag("FragmentMoreOfferList");
                                if (fetchFragment != null && fetchFragment instanceof FragmentMoreOfferList) {
                                    fragmentMoreOfferList = (FragmentMoreOfferList) fetchFragment;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (fragmentMoreOfferList == null) {
                                fragmentMoreOfferList = new FragmentMoreOfferList();
                                addHideFragment(fragmentMoreOfferList, "FragmentMoreOfferList");
                            }
                        }
                        if (mFragment != null && fragmentMoreOfferList != null) {
                            hideShowFragment(mFragment, fragmentMoreOfferList);
                        }
                        mFragment = fragmentMoreOfferList;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * The tag lets later findFragmentByTag calls find this fragment. commitAllowingStateLoss does
     * not throw if state has already been saved, but the transaction may then be lost on restore.
     */
    private void addHideFragment(Fragment fragment, String tag) {
        mFragmentManager.beginTransaction()
                .add(R.id.frame_layout, fragment, tag)
                .addToBackStack(null)
                .hide(fragment).commitAllowingStateLoss();
    }

    /**
     * Only the offer list is created at start, and it is added visible as the first content. The
     * "more" list is created only on its first tab tap.
     */
    private void createFragments() {
        if (fragmentOfferList == null) {
            try {
                Fragment fetchFragment = mFragmentManager.findFragmentByTag("FragmentOfferList");
                if (fetchFragment != null && fetchFragment instanceof FragmentOfferList) {
                    fragmentOfferList = (FragmentOfferList) fetchFragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fragmentOfferList == null) {
                fragmentOfferList = new FragmentOfferList();
                mFragmentManager.beginTransaction()
                        .add(R.id.frame_layout, fragmentOfferList, "FragmentOfferList")
                        .addToBackStack(null).commitAllowingStateLoss();
                mFragment = fragmentOfferList;
            }
        }
    }

    /**
     * Hiding and showing happen in one transaction, so there is never a frame with both fragments
     * visible or neither.
     */
    private void hideShowFragment(Fragment hideFragment, Fragment showFragment) {
        mFragmentManager.beginTransaction()
                .hide(hideFragment)
                .show(showFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // Every exit returns RESULT_OK along with the intent that launched this screen.
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Instance is cleared first, so nothing reaches this screen through getInstance while it
        // is being torn down.
        Instance = null;
        unregisterReceiver();
        InterstitialAds.reset();
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The wallet action is consumed here. The gift action opens the wall but still falls
        // through to the superclass result.
        if (id == R.id.action_wallet) {
            Intent intent = new Intent(this, MyWalletActivity.class);
            redirectToActivity(this, intent, 1, false, false);
            return true;
        }

        if (id == R.id.action_gift) {
            EventManager.logEvent(EventManager.offerPage, EventManager.mobVistaClick, EventManager.mobVistaTopClick);
            openWall();
        }

        return super.onOptionsItemSelected(item);
    }

    public void onRateClick(View view) {
        onRateDialogOpen(this, false);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: close the drawer; else, if a tab other than home is
        // showing, select home, which runs the navigation listener and swaps the fragments; else
        // show the rating dialog once after a check-in, or finish.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else if (mFragment != null && !(mFragment instanceof FragmentOfferList)) {
            bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        } else {
            if(isUserCheckIn){
                onRateDialogOpen(this, false);
                isUserCheckIn=false;
            }else {
                finish();
            }
        }
    }

    public static boolean isThirdPartyScreenOpen() {
        return isThirdPartyScreenOpen;
    }

    public static void setThirdPartyScreenOpen(boolean isThirdPartyScreenOpen) {
        ScreenOffer.isThirdPartyScreenOpen = isThirdPartyScreenOpen;
    }

    /**
     * Forwards the amount to the offer list if its static instance exists, and does nothing
     * otherwise.
     */
    public void updateList(String amount) {
        if(FragmentOfferList.Instance !=null){
            FragmentOfferList.Instance.updateList(amount);
        }
    }

    /**
     * Passes the video view count on to the offer list, skipping this when the activity is
     * finishing or the fragment does not exist.
     */
    public void showHideVideoLayout(int viewCount){
        if (isFinishing()) {
            return;
        }

        if (FragmentOfferList.getInstance() != null) {
            FragmentOfferList.getInstance().showHideVideoLayout(viewCount);
        }

    }


    /**
     * Submits the device token, then checks for the old package, then checks for an upgrade. Both
     * dialogs can appear one after the other.
     */
    public void onPostExecute() {

        MyFirebaseMessagingService.submitDeviceToken(ScreenOffer.this);
        uninstallPreviousApp();
        showUpgradeDialog();
    }

    /**
     * Parses the installed version code and compares it with liveVersionCode from preferences. For
     * example, installed 45 and live 46 shows the dialog and returns true. A version string that
     * is not numeric throws, is caught, and the method returns false.
     */
    public boolean showUpgradeDialog() {
        try {
            int availableVersionCode = Integer.parseInt(AppUtils.getVersionCode(this));
            int versionCode = sharedPref.getInt(AppPrefs.liveVersionCode);
            if (availableVersionCode < versionCode) {
                showUpdateDialog();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Kept as a field so the button listeners can dismiss the same dialog they belong to.
     */
    DialogAlertWithTwoButton dialogAlertWithTwoButton;

    private void showUpdateDialog() {
        try {
            String updateRedirectURL = sharedPref.getString(AppPrefs.updateRedirectUrl);
            AppUtils.showDialog("There is a new Update of '" + getString(R.string.app_name) + "' available on the Store.", this, updateRedirectURL, true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * If the fixed package is installed, a dialog opens that the user cannot cancel. YES starts
     * the system uninstall screen for that package URI and then dismisses; NO only dismisses.
     */
    private void uninstallPreviousApp() {
        try {
            boolean isAppInstalled = AppUtils.isPackageInstalled("com.pocketmoney.freemobilerecharge", this);
            if (isAppInstalled) {
                dialogAlertWithTwoButton = new DialogAlertWithTwoButton(this, "Congratulations You have installed latest version of application. Please uninstall old version of this application.",
                        "YES", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Uri packageUri = Uri.parse("package:com.pocketmoney.freemobilerecharge");
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                        startActivity(uninstallIntent);
                        try {
                            dialogAlertWithTwoButton.dismiss();
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                }, "NO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogAlertWithTwoButton.dismiss();
                    }
                });
                dialogAlertWithTwoButton.setCancelable(false);
                dialogAlertWithTwoButton.show();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Each receiver is registered in its own try, so if one fails the other is still registered;
     * all failures are swallowed. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
     * app.
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("check_in_updateAmount");
            filter.addAction("freem_recharge_update_amount");
            filter.addAction(CheckInConstants.ACTION_SHOW_VIDEO_ADS);
            ContextCompat.registerReceiver(this, updateCheckInAmountReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        } catch (Error err) {
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CheckInActivity.ACTION_ADS_LOAD);
            filter.addAction(CheckInActivity.ACTION_ADS_OPEN);
            filter.addAction(CheckInActivity.ACTION_ADS_CLICK);
            filter.addAction(CheckInActivity.ACTION_ADS_FAIL);
            ContextCompat.registerReceiver(this, checkInAdsActionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        } catch (Error err) {
        }
    }

    /**
     * Chooses the action by name: the recharge action refreshes the amount shown, the video action
     * shows ads, and "check_in_updateAmount" falls through to the balance handling. Balances are
     * stored only when both keys are present; otherwise nothing changes and isUserCheckIn stays as
     * it was.
     */
    BroadcastReceiver updateCheckInAmountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("freem_recharge_update_amount")) {
                updateAmountUI();
                return;
            } else if (intent.getAction().equals(CheckInConstants.ACTION_SHOW_VIDEO_ADS)) {
                showVideoAds();
                return;
            }
            Bundle b = intent.getExtras();
            if (b != null && b.containsKey("current_bal") && b.containsKey("total_bal")) {
                String currentBalance = b.getString("current_bal");
                sharedPref.setCurrentBalance(currentBalance);
                String totalBalance = b.getString("total_bal");
                sharedPref.setTotalBalance(totalBalance);
                isUserCheckIn=true;
            }
        }
    };

    /**
     * Maps each check-in ad action to an analytics event. On a failure, the "code" extra is sent
     * as the event value, and it is 0 when the extra is missing.
     */
    private BroadcastReceiver checkInAdsActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(CheckInActivity.ACTION_ADS_CLICK)) {
                EventManager.logEvent(EventManager.oguryAds, EventManager.checkInOguruy, EventManager.checkInAdClick);
            } else if (intent.getAction().equals(CheckInActivity.ACTION_ADS_OPEN)) {
                EventManager.logEvent(EventManager.oguryAds, EventManager.checkInOguruy, EventManager.checkInAdOpen);
            } else if (intent.getAction().equals(CheckInActivity.ACTION_ADS_FAIL)) {

                int errorCode = intent.getIntExtra("code", 0);
                EventManager.logEventReplacingValue(EventManager.oguryAds, EventManager.checkInOguruy, EventManager.checkInAdFailValue, "" + errorCode);
            } else if (intent.getAction().equals(CheckInActivity.ACTION_ADS_LOAD)) {
                EventManager.logEvent(EventManager.oguryAds, EventManager.checkInOguruy, EventManager.checkInAdLoad);
            }
        }
    };

    /**
     * Each unregister call has its own try, so one failure does not skip the rest. The install
     * receivers use the same API check and null checks as at registration.
     */
    private void unregisterReceiver() {
        try {
            unregisterReceiver(updateCheckInAmountReceiver);
            updateCheckInAmountReceiver = null;
        } catch (Exception e) {
        } catch (Error err) {
        }
        try {
            unregisterReceiver(checkInAdsActionReceiver);
            checkInAdsActionReceiver = null;
        } catch (Exception e) {
        } catch (Error err) {
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (appInstallBroadcastReceiver != null)
                    unregisterReceiver(appInstallBroadcastReceiver);
                if (appUninstallBroadcastReceiver != null)
                    unregisterReceiver(appUninstallBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by loadMintegralSDK on its first call.
     */
    boolean isMIntegralSDKinit = false;

    public static void openFacebookPage(Context context, String url) {

        try {
            String id = url.substring(url.lastIndexOf('/') + 1);

            Intent facebookIntent;
            try {
                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
            } catch (Exception e) {
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
            }

            context.startActivity(facebookIntent);
            EventManager.logEvent(EventManager.offerPage, EventManager.fbClick, EventManager.fbClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        // Both wall flags are cleared before super.onResume, so once the user returns, the state
        // shows that no external wall is open.
        isThirdPartyScreenOpen = false;
        isAyetOpen=false;
        super.onResume();
        // Set by a type "4" push (MyFirebaseMessagingService): the rating dialog opens once.
        if (sharedPref.getBoolean(AppPrefs.needToShowRatingDialog)) {
            sharedPref.setBoolean(AppPrefs.needToShowRatingDialog, false);
            onRateDialogOpen(this, true);
        }
    }

    /**
     * The flag is set before the click is fired, and the analytics call runs after it. If
     * analytics throws, the exception is caught and the flag stays set. The user id is sent as
     * both the item id and the item name.
     */
    public  void openWall(){
        isThirdPartyScreenOpen = true;
        nat1.performClick();
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ScreenOffer.this);
            Bundle mFirebaseParam = new Bundle();
            mFirebaseParam.putString(FirebaseAnalytics.Param.ITEM_ID, userId);
            mFirebaseParam.putString(FirebaseAnalytics.Param.ITEM_NAME, userId);
            mFirebaseParam.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VistaWallOpen");
            mFirebaseAnalytics.logEvent("VistaOpenWall", mFirebaseParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands off to the inherited onQurekaClick.
     */
    public void openQurekaOption() {
        onQurekaClick();
    }

    /**
     * Hands off to the inherited onGameZopClick.
     */
    public void openPlayGameOption() {
        onGameZopClick();
    }
}
