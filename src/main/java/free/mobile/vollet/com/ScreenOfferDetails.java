/*
 * Shows one reward campaign's details and sends the user on to complete it, then reacts to the
 * outcome. onCreate reads the campaign from the intent, the saved balance and the idle timeout,
 * then fills the screen. The continue button, or an automatic tap 1.5 s later when is_continue is
 * set, routes by offer type to a share sheet, a preview screen, a direct view intent, a Facebook
 * page, a Chrome tab or an in-page WebView. While the WebView loads, onPageStarted hands store
 * links and pages matching the campaign's browser pattern to outside apps, and onPageFinished arms
 * an idle timer that deactivates the campaign or shows an error if no hand-off happened. A share
 * returning through onActivityResult posts a callback and, on reply "1", shows how much the
 * balance grew.
 */
package free.mobile.vollet.com;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.core.EventManager;
import free.mobile.vollet.com.database.DatabaseHelper;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AdvancedWebView;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.Campaign;
import free.mobile.vollet.com.utils.ImageLoaderHelper;
import free.mobile.vollet.com.utils.ShareAppPackages;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * act, mActionBar and the amount-label helpers used below are not declared in this class and come
 * from BaseActivity.
 */
public class ScreenOfferDetails extends BaseActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy; other screens read it through getInstance, which
	 * can therefore return null.
	 */
	private static ScreenOfferDetails Instance;
	/**
	 * Kept so showErrorDialog can see a dialog that is already showing and not stack a second one.
	 */
	private MessageDialog customErrorDialog;
	/**
	 * URL of the most recent page the WebView finished; the idle runnable decides from it whether
	 * to deactivate the campaign or only show the error.
	 */
	private String lastFinishedUrl;
	/**
	 * Set when the Custom Tabs service connects and cleared on disconnect; while null,
	 * loadUrlInChromeService falls back to a plain Chrome intent.
	 */
	private CustomTabsClient mClient;
	/** Unbound in onDestroy. */
	private CustomTabsServiceConnection connection;
	/**
	 * Created on the first custom tab launch and reused for later launches.
	 */
	private CustomTabsSession mCustomTabsSession;

	/**
	 * Reports a counted share to the server in the background, using the ref value cut from the
	 * campaign's redirect URL in onActivityResult; the loader shows before the request and is
	 * dismissed after it.
	 */
	private class ShareCallbackTask extends AsyncTask<String, Void, Boolean> {
		String responseBody;
		boolean success = false;
		String refValue ="";
		String errorMessage;
		public ShareCallbackTask(String refValue){
			this.refValue = refValue;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				String deviceId = AppUtils.getDeviceId(ScreenOfferDetails.this);
				String user_id = new AppPrefs(ScreenOfferDetails.this).getString(AppPrefs.userId);
				ArrayList<NameValuePair> p_nameValue = new ArrayList<NameValuePair>();
				p_nameValue.add(new BasicNameValuePair("ref_value", refValue));
				p_nameValue.add(new BasicNameValuePair("user_id", user_id));
				p_nameValue.add(new BasicNameValuePair("device_id", deviceId));
				responseBody = AppUtils.postRequest("camp_callback_sharing.php", p_nameValue,ScreenOfferDetails.this);
				AppLogger.log("Response", "Response:::: " + responseBody);
				if(responseBody != null && responseBody.trim().equals("1")){
					// The reward message compares this balance with the one read in onCreate.
					AppUtils.refreshBalance(ScreenOfferDetails.this);
				}
				
			}catch(Error e){
				e.printStackTrace();
			}
			// Any non-empty reply without the invalid-user text counts as success. onPostExecute
			// still shows the reward message only when the trimmed reply is exactly "1", and the
			// invalid-user message for a reply that holds the invalid-user text.
			if(responseBody != null
					&& !responseBody.equals("")
					&& !responseBody.contains(getResources().getString(R.string.txt_InvalidUser))){
				success = true;
			}else if(responseBody != null
					&& responseBody.contains(getResources().getString(R.string.txt_InvalidUser))){
				errorMessage = getResources().getString(R.string.txt_InvalidUserMessage);
			}
			return success;
		}

		protected void onPreExecute() {
			
			showLoader();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			dismissLoader();
			// A success flag alone is not enough: only the trimmed reply "1" leads to the
			// balance-difference dialog, and any other successful reply just closes the loader.
			if(result && !TextUtils.isEmpty(responseBody)){
				responseBody = responseBody.trim();
				if(responseBody.equals("1")){
					getDifferenceAndShowMsg();
				}
			}else if(errorMessage != null){
				AppUtils.showMessage(ScreenOfferDetails.this, errorMessage, false);
			}
		}

		
	}
	/**
	 * Runs after a confirmed share: asks a live offer list to update this campaign, compares the
	 * stored balance with the one read in onCreate and shows a dialog whose OK button closes this
	 * screen.
	 */
	private void getDifferenceAndShowMsg(){
		try{
			if(isFinishing()){
				return;
			}
			if(ScreenOffer.Instance!=null && details!=null && !AppUtils.isNullOrEmpty(details.campaignId)){
				ScreenOffer.Instance.updateList(details.campaignId);
			}
			String newBalance = sharedPref.getCurrentBalance();
			double difference = 0;
			// A missing balance on either side leaves the difference at 0 and falls through to the
			// waiting message. Example: 10.5 before and 12.75 now gives 2.25.
			if(AppUtils.isNullOrEmpty(current_balance)==false && AppUtils.isNullOrEmpty(newBalance)==false ){
				difference = Double.parseDouble(newBalance) - Double.parseDouble(current_balance);
			}
			
			String msg = null;
			if(difference>0){
				// US symbols keep a dot as the decimal separator; the "#.##" pattern keeps at most
				// two decimals and drops trailing zeros, so 2.0 prints as "2" and 1.256 as "1.26".
				DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
				String differenceStr = decimalFormat.format(difference);
				msg = "Congrates, You have earn "+getLABLE_AMOUNT(ScreenOfferDetails.this)+getConvertedAmount(ScreenOfferDetails.this, differenceStr)+".";
			}
			// A difference of zero or less keeps msg null, so this waiting text is shown instead.
			if(AppUtils.isNullOrEmpty(msg)==true){
				msg = "You will earn rewards within 5-10 minutes.";
			}
			Dialog messageDialog = (new MessageDialog(this, msg, false, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			},"Ok"));
			// Not cancelable, so OK, which finishes the activity, is the only way out.
			messageDialog.setCancelable(false);
			messageDialog.show();
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live instance or null after onDestroy; callers must check for null.
	 */
	public static ScreenOfferDetails getInstance() {
		return Instance;
	}

	private TextView tvAppName;
	private TextView tvSubText;
	private TextView tvDetail;
	
	private ImageView imgIcon;
	
	/**
	 * Campaign taken from the "details" intent extra in onCreate; nearly every method dereferences
	 * it, so the screen requires that extra.
	 */
	private Campaign.CampaignOffer details;
	/**
	 * Single progress dialog shared by auto-continue, the share task and WebView loading;
	 * showLoader replaces it when it is not showing.
	 */
	ProgressDialog loaderDialog;
	/**
	 * From the "is_continue" extra: triggers an automatic continue 1.5 s after setup and selects
	 * which analytics event redirectURL logs.
	 */
	private boolean is_continue = false;
	private TextView tvUrlRedirect;
	private AdvancedWebView webview;
	/**
	 * Set once the user has been sent to the store or browser; it blocks a second hand-off and
	 * keeps the idle timer from being re-armed, and onResume clears it.
	 */
	private boolean isUrlRedirect;
	private Handler handler = new Handler();
	private String current_balance;
	/**
	 * From the "use_share_type" preference: 1 shares through Facebook with request code 9899, any
	 * other value through WhatsApp with 9898.
	 */
	private int useType = 0;
	/**
	 * Set whenever the user is sent to an outside app or browser; other screens read it through
	 * isContinueClick.
	 */
	private boolean is_continue_click = false;
	/**
	 * Idle delay in milliseconds before the runnable fires; onCreate replaces it with the stored
	 * preference, keeping 10 s when that is 0.
	 */
	private int deactivate_time_interval =10000; 
	// Runs when a loaded page stays idle; a page off the expected path deactivates the campaign
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Fires only if no newer page finished and no hand-off removed it first; when no page
			// has finished yet, neither branch runs.
			if(!TextUtils.isEmpty(lastFinishedUrl)==true 
					&& lastFinishedUrl.contains(details.browserUrlMatch)==false ){
				deactivatedCampaign(lastFinishedUrl);
			}else if(!TextUtils.isEmpty(lastFinishedUrl)==true ){
				showErrorDialog();
			}
	    }
	};
	
	private AppPrefs sharedPref;

	private Toolbar mToolbar;

	public Campaign.CampaignOffer getDetails() {
		return details;
	}

	public boolean isContinueClick() {
		return is_continue_click;
	}

	/**
	 * Lets the dialog helpers check that the activity still exists and is not finishing before
	 * they touch any window.
	 */
	private WeakReference<ScreenOfferDetails> activityWeakRef;

	/**
	 * Order matters: sharedPref, details and the timeout must be set before initializeComponents
	 * reads them, and the starting balance is captured here so a later share reward can be
	 * measured against it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.prepareActivity(this);
		super.onCreate(savedInstanceState);
		Instance = this;
		act = this;
		setContentView(R.layout.offer_detail1);
		activityWeakRef = new WeakReference<ScreenOfferDetails>(this);
		updateWindow();
		sharedPref = new AppPrefs(ScreenOfferDetails.this);
		current_balance = sharedPref.getCurrentBalance();
		details = (Campaign.CampaignOffer) getIntent().getSerializableExtra("details");
		deactivate_time_interval = sharedPref.getInt(AppPrefs.campDeactivateTimeInterval);
		// A stored interval of 0 falls back to 10 000 ms.
		if(deactivate_time_interval==0){
			deactivate_time_interval = 10*1000;
		}
		TextView tvAlert = (TextView) findViewById(R.id.tvAlert);
		String desc_alert = sharedPref.getString("desc_alert");
		if(AppUtils.isNullOrEmpty(desc_alert)==false){
			tvAlert.setText(desc_alert);
		}
		is_continue = getIntent().getBooleanExtra("is_continue", false);
		loadAds(this);
		initializeComponents();
		initCCT();
		
	}
	 
	/**
	 * Removes the pending idle check so it cannot run against a destroyed screen, and unbinds the
	 * Custom Tabs service only if initCCT created a connection.
	 */
	@Override
	protected void onDestroy() {
		Instance = null;
		try{
			handler.removeCallbacks(runnable);
		}catch(Exception e){
			
		}
		if(connection!=null){
			try{
				unbindService(connection);
			}catch(Exception e){
				AppLogger.logException(e);
			}
		}
		super.onDestroy();
	}

	/**
	 * Routes by offer type in a fixed order: share, then web preview, then app-list tracking
	 * followed by direct open, Facebook page or redirectURL. The view argument is unused, so the
	 * auto-continue path passes null.
	 */
	public void onContinueBtnClick(View vie){
		tvUrlRedirect.setText("");
		if(details.offerType.toLowerCase().equals(Campaign.TYPE_SHARE)==true){
			dismissLoader();
			shareOnWhatsApp();
			return;
		}
		if(TextUtils.isEmpty(details.offerType)==false  
				&& details.offerType.equalsIgnoreCase(Campaign.TYPE_WEB_PREVIEW)==true
				){
			dismissLoader();
			Intent intent = new Intent(this,ScreenOfferDetailWebPreview.class);
			intent.putExtra("details", details);
			startActivity(intent);
			finish();
			return;
		}
		// Only the outbound routes below are recorded in the app list, because share and web
		// preview have already returned.
		BaseActivity.addUpdateAppList(act, details.packageName, details.campaignName, details.campaignId, details.appListValue, details.openDirect);
		// openDirect "1" hands the raw redirect URL to whatever app handles it and closes this
		// screen.
		if(TextUtils.isEmpty(details.openDirect) == false
				&& details.openDirect.equals("1")==true ){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(details.redirectUrl));
			startActivity(intent);
			finish();
		}else if(details.redirectUrl.contains("facebook")==true){
			ScreenOffer.openFacebookPage(this, details.redirectUrl);
		}else {
			redirectURL();
		}
	}
	/**
	 * Shares through Facebook when useType is 1 and through WhatsApp otherwise; the two request
	 * codes tell onActivityResult which sheet returned.
	 */
	private void shareOnWhatsApp(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		if(useType == 1){
			sharingIntent.setPackage(ShareAppPackages.FACEBOOK_PACKAGE);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, details.shareText);
            try {
                startActivityForResult(sharingIntent,9899);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}else{
			// Only the WhatsApp route checks that the app is installed; the Facebook route relies
			// on the surrounding try/catch.
			if(AppUtils.isPackageInstalled(ShareAppPackages.WHATSAPP_PACKAGE, ScreenOfferDetails.this) ) {
	            sharingIntent.setPackage(ShareAppPackages.WHATSAPP_PACKAGE);
	            sharingIntent.setType("text/plain");
	            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
	            sharingIntent.putExtra(Intent.EXTRA_TEXT, details.shareText);
	            try {
	                startActivityForResult(sharingIntent,9898);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }else {
	        	AppUtils.showToast(ScreenOfferDetails.this, "Please install WhatsApp.");
	        }
		}
		
	}
	/**
	 * Binds the continue button, fills the header, amount, description, icon and badge from
	 * details, sets up the toolbar, and starts the automatic continue when is_continue is set.
	 */
	private void initializeComponents(){
		try{
			// useType must be read before initWhatsAppShareButtons below, which styles the button
			// from it.
			useType = sharedPref.getInt("use_share_type");
		}catch(Exception e){
			e.printStackTrace();
		}
		((TextView)findViewById(R.id.tvContinue)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onContinueBtnClick(v);
			}
		});
		
		tvUrlRedirect = (TextView) findViewById(R.id.tvUrlRedirect);
		// The redirect trace view is visible only in debug builds, and onPageStarted appends each
		// started URL to it only while it is visible.
		if(AppLogger.isDebug==true){
			tvUrlRedirect.setVisibility(View.VISIBLE);
		}
		initWhatsAppShareButtons();
		tvAppName = (TextView) findViewById(R.id.tvAppName);
		tvSubText = (TextView) findViewById(R.id.tvSubText);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		
		
		tvAppName.setText(details.campaignName);
		 
		// Priority: share offers always get the share label, then the campaign's own subText, then
		// the install label, else this default.
		String subText = "Read instruction and Use";
		if(details.offerType.toLowerCase().equals(Campaign.TYPE_SHARE)){
			subText = "Share on Social Media";
		}else if(AppUtils.isNullOrEmpty(details.subText)==false ){
			subText = details.subText;
		}else if(details.offerType.toLowerCase().equals(Campaign.TYPE_INSTALL)){
			subText = "Install and Use";
		}
		tvSubText.setText(subText);
		
		TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
		try{
			// A numeric amount is shown with the label and conversion; "5" parses to 5.0 and is
			// passed on as "5.0". Non-numeric text is shown as it is.
			double amount = Double.parseDouble(details.getAmount());
			Log.i("", amount+" is a number");
			tvAmount.setText(getLABLE_AMOUNT(ScreenOfferDetails.this)+getConvertedAmount(ScreenOfferDetails.this, amount+""));
		}catch (NumberFormatException e) {
			tvAmount.setText(details.getAmount());
		}
		
		// Turns each two-character backslash-n sequence in the campaign text into a real blank
		// line.
		String description = details.description.replace("\\n", "\n\n");
		tvDetail.setText(description);
			
		String imgUrl = details.iconUrl;
		ImageLoaderHelper.getInstance(act).displayImage(imgUrl, imgIcon);
		
		ImageView imgFeaturePage = (ImageView) findViewById(R.id.ivFeature);
		// The badge shows only for isFeatured "1" when hideFeatureBadge is false; INVISIBLE keeps
		// its layout space.
		if(!TextUtils.isEmpty(details.isFeatured)
				&& details.isFeatured.equals("1")
				&& details.hideFeatureBadge == false) {
			imgFeaturePage.setVisibility(View.VISIBLE);
		}else {
			imgFeaturePage.setVisibility(View.INVISIBLE);
		}
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        mActionBar = getSupportActionBar();
        AppUtils.setupActionBar(this, mActionBar,"Offer Details");

		if(is_continue == true){
			try{
				// The seconds in the message are the timeout modulo 60: 10 000 ms gives "10 - 15",
				// and 75 000 ms gives "15 - 20".
				int minute = (deactivate_time_interval/1000)%60;

				loaderDialog = ProgressDialog.show(act, "","Please wait...\nIt may take maximum "+minute+" - "+(minute+5)+" Seconds");
				loaderDialog.setCancelable(false);
				
				// Simulates the continue tap 1.5 s after setup, behind the non-cancelable loader;
				// exceptions are logged rather than thrown.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try{
							onContinueBtnClick(null);
						}catch(Exception e){
							AppLogger.logException(e);
						}
						
					}
				}, 1500);
			}catch(Exception e){
				AppLogger.logException(e);
			}
		}
	}

	
	/**
	 * Posts the campaign id, name and the URL that broke the flow on a background thread. Every
	 * outcome, including an unparsable reply, ends in showErrorDialog, which moves itself to the
	 * UI thread.
	 */
	private void deactivatedCampaign(final String finalUrl) {
		AppLogger.log("deactivatedCampaign", "deactivatedCampaign:");
		Thread td = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String user_id = new AppPrefs(ScreenOfferDetails.this).getString(AppPrefs.userId);
				String responseBody = "";
				ArrayList<NameValuePair> p_nameValue = new ArrayList<NameValuePair>();
				p_nameValue.add(new BasicNameValuePair("user_id", user_id));
				p_nameValue.add(new BasicNameValuePair("camp_name", details.campaignName));
				p_nameValue.add(new BasicNameValuePair("param_camp_actual_redirect_url", finalUrl));
				Log.i("redirect_url", "redirect_url:::"+finalUrl);
				p_nameValue.add(new BasicNameValuePair("camp_id", details.campaignId));
				responseBody = AppUtils.postRequest("deactivate_camp.php",p_nameValue,ScreenOfferDetails.this);
				String result = "";
				JSONObject jobj;
				try {
					jobj = new JSONObject(responseBody);
					// A reply without a result key counts as "true".
					result = jobj.optString("result", "true");
					
					if(AppUtils.isNullOrEmpty(result) ==false 
							&& result.equals("true")==true){
						showErrorDialog();
					}else{
						showErrorDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showErrorDialog();
				}
				
				AppLogger.log("Response", "Response:"+responseBody);
			}
		});
		td.start();
		
	}
	/**
	 * Records the campaign as deactivated locally and shows a non-cancelable error once; if an
	 * error dialog is already showing, it returns before dismissLoader.
	 */
	private void showErrorDialog(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(activityWeakRef.get()!=null) {
					if(activityWeakRef.get().isFinishing() == false) {
						if(customErrorDialog!=null && customErrorDialog.isShowing()==true) {
							return;
						}
						// The database write happens only when a new dialog is about to be shown.
						DatabaseHelper dbHelper = new DatabaseHelper(ScreenOfferDetails.this);
						dbHelper.insertDeactivatedCampaign(ScreenOfferDetails.this,details);
						customErrorDialog = new MessageDialog(ScreenOfferDetails.this,"Error in connecting with this offer. Please try another Offer.", false, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// OK closes any live offer list, clears its static reference and
								// starts a fresh list with is_from_detail, then closes this
								// screen.
								if(ScreenOffer.Instance!=null) {
									ScreenOffer.Instance.finish();
								}
								ScreenOffer.Instance = null;
								Intent intent = new Intent(ScreenOfferDetails.this,ScreenOffer.class);
								intent.putExtra("is_from_detail", true);
								startActivity(intent);
								finish();
							}
						},"OK");
						customErrorDialog.setCancelable(false);
						customErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						customErrorDialog.show();
					}
						
				}
				dismissLoader();
			}
		});
	}
	/**
	 * Skips the dialog once the activity is gone or finishing; a null or hidden loader is ignored.
	 */
	private void dismissLoader(){
		if(activityWeakRef.get() == null 
				|| activityWeakRef.get().isFinishing() == true) {
			return;
		}
		if(loaderDialog!=null){
			if (loaderDialog.isShowing()) {
				loaderDialog.dismiss();
		    }
		}
	}
	
	/**
	 * Leaves a showing loader alone and creates a new one when none exists or the old one was
	 * dismissed, so repeated calls never stack dialogs.
	 */
	private void showLoader(){
		if(activityWeakRef.get() == null 
				|| activityWeakRef.get().isFinishing() == true) {
			return;
		}
		int minute = (deactivate_time_interval/1000)%60;
		if(loaderDialog==null){
			loaderDialog = ProgressDialog.show(act, "","Please wait...\nIt may take maximum "+minute+" - "+(minute+5)+" Seconds");
	    	loaderDialog.setCancelable(false);
		}else if(loaderDialog!=null && loaderDialog.isShowing()==false){
			loaderDialog = ProgressDialog.show(act, "","Please wait...\nIt may take maximum "+minute+" - "+(minute+5)+" Seconds");
	    	loaderDialog.setCancelable(false);
		}
	}
	/**
	 * Binds to Chrome's Custom Tabs service only when the useCct preference is 1; binding is
	 * asynchronous, so mClient stays null until onCustomTabsServiceConnected runs.
	 */
	private void initCCT(){
		if(sharedPref.getInt(AppPrefs.useCct)==1
				 ){
			connection = new CustomTabsServiceConnection() {
				@Override
				public void onBindingDied(ComponentName name) {
					AppLogger.log("onCustomTabsServiceConnected","CustomTabsServiceConnection onBindingDied");
				}

				@Override
				public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
					mClient = client;
					// warmup asks the browser to start its process early so the later tab launch
					// is faster.
					mClient.warmup(0L);
					AppLogger.log("onCustomTabsServiceConnected","CustomTabsServiceConnection ServiceConnected");
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					mClient = null;
					AppLogger.log("onCustomTabsServiceConnected","CustomTabsServiceConnection ServiceDisconnected");
				}
			};
			CustomTabsClient.bindCustomTabsService(this, mPackageNameToBind, connection);
		}
	}
	/**
	 * Opens the URL in a Chrome custom tab through the bound client, or falls back to a plain
	 * Chrome intent when no client is connected or any step of the launch throws.
	 */
	private void loadUrlInChromeService(String url){
		if(mClient == null){
			redirectToExternalChrome(url);
			return;
		}
		try{
			if(mCustomTabsSession==null){
				// The callback only logs events; nothing here acts on navigation results.
				mCustomTabsSession = mClient.newSession(new CustomTabsCallback() {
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
			// mayLaunchUrl hints the URL to the browser so it can start loading before the tab
			// opens.
			mCustomTabsSession.mayLaunchUrl(Uri.parse(url), null, null);

			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
			CustomTabsIntent customTabsIntent = builder.build();
			// Pinning the package keeps the tab in the same browser the service was bound to.
			customTabsIntent.intent.setPackage(mPackageNameToBind);
			customTabsIntent.launchUrl(this, Uri.parse(url));
		}catch(Exception e){
			redirectToExternalChrome(url);
		}
		
	}
	
	
	/**
	 * Used both for binding the service and for pinning the custom tab intent.
	 */
	private String  mPackageNameToBind = "com.android.chrome";

	/**
	 * Disables the continue button after a counted share so it cannot be tapped again; does
	 * nothing once the screen is finishing.
	 */
	public void updateContinueButton(){
		if(isFinishing()){
			return;
		}
		TextView tvContinue;
		try{
			tvContinue = (TextView) findViewById(R.id.tvContinue);
			tvContinue.setEnabled(false);
		}catch(Exception e){
			
		}
	}
	/**
	 * Non-share offers get the purple button and no icon; share offers get blue with the Facebook
	 * icon for useType 1, or green with the layout's default icon otherwise.
	 */
	private void initWhatsAppShareButtons(){
		TextView tvContinue = (TextView) findViewById(R.id.tvContinue);
		if(TextUtils.isEmpty(details.offerType) == true
				|| details.offerType.toLowerCase().equals(Campaign.TYPE_SHARE) == false ){
			tvContinue.setBackgroundResource(R.drawable.bg_btn_purpole_gradient);
			findViewById(R.id.ivWhatsApp1).setVisibility(View.GONE);
			return;
		}
		if(useType == 1){
			tvContinue.setBackgroundResource(R.drawable.bg_btn_blue_gradient);
			tvContinue.setText("Click To Share");
			
			ImageView ivWhatsApp1 = (ImageView) findViewById(R.id.ivWhatsApp1);
			ivWhatsApp1.setImageResource(R.drawable.ic_check_in_fb);
			ivWhatsApp1.setVisibility(View.VISIBLE);
		}else{
			tvContinue.setBackgroundResource(R.drawable.bg_btn_green_gradient);
			tvContinue.setText("Click To Share");
			
			findViewById(R.id.ivWhatsApp1).setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Returns true only when a view intent was started; false when Chrome is not installed, or
	 * when both the Chrome-pinned and the unpinned intent fail, after showing an error message.
	 */
	private boolean openLinkInBrowser(String url) {
		try{
			if(AppUtils.isPackageInstalled("com.android.chrome", ScreenOfferDetails.this)==false){
				return false;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Force links to be opened inside Chrome.
			browserIntent.setPackage("com.android.chrome");
			try {
				startActivity(browserIntent);
				return true;
			} catch (Exception e3) {
				try{
					// Clearing the package lets any app that handles the URL take it.
					browserIntent.setPackage(null);
					startActivity(browserIntent);
					return true;
				}catch(Exception e){
					try{
						AppUtils.showMessage(ScreenOfferDetails.this, "Error in opening offer. Please try again later.", false);
						 e.printStackTrace();
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return false;
	}
	
	/**
	 * Sets is_continue_click only when openLinkInBrowser actually started an activity.
	 */
	private void redirectToExternalChrome(String url) {
		try{
			
			if(openLinkInBrowser(url)){
				is_continue_click = true;
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Logs the click as the featured-offer event when auto-continued and as the continue event
	 * otherwise, then picks the hand-off: deep links open directly, Chrome-type offers go to a
	 * custom tab, and all others load in the in-page WebView.
	 */
	public void redirectURL() {
		try {
			if(TextUtils.isEmpty(details.redirectUrl)==false){
				if(is_continue==true){
					EventManager.logEventReplacingValue(EventManager.offerPage, EventManager.clickFeatureOffer,EventManager.valueClick, details.campaignName);
				}else{
					EventManager.logEventReplacingValue(EventManager.offerDetailPage, EventManager.continueClick,EventManager.valueClick, details.campaignName);
				}
				String redirectUrl = details.redirectUrl;
				if(AppUtils.isDeepLink(redirectUrl)){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(redirectUrl));
					startActivity(intent);
					is_continue_click = true;
				}else if(TextUtils.isEmpty(details.offerType)==false 
						&& details.offerType.equalsIgnoreCase(Campaign.TYPE_CHROME)==true ){
					dismissLoader();
					loadUrlInChromeService(redirectUrl);
				}else{
					loadUrlInternally(redirectUrl);
				}
			}else{
				AppUtils.showToast(act, "Redirect link is not available.");
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Clearing isUrlRedirect on return from the store or browser lets the WebView hand off again
	 * and lets the next finished page re-arm the idle timer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isUrlRedirect = false;
	}
	/**
	 * Sets up the in-layout WebView and loads the URL; its client callbacks then drive the store
	 * and browser hand-offs and the idle deactivation timer.
	 */
	protected void loadUrlInternally(final String urlToOpen){
		webview = (AdvancedWebView) findViewById(R.id.wbRedirect);
		webview.setSoundEffectsEnabled(true);
		// JavaScript, DOM storage, databases and third-party cookies are turned on below, while
		// file access and file-URL access are turned off.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setGeolocationEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setAllowContentAccess(true);
		webview.getSettings().setDatabaseEnabled(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		CookieManager.getInstance().setAcceptCookie(true);
        webview.setBackgroundColor(Color.argb(1, 0, 0, 0));
		
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		if (Build.VERSION.SDK_INT >= 21) {
		    CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
		}
		if (Build.VERSION.SDK_INT >= 21) {
		    webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		if (Build.VERSION.SDK_INT >= 17){
		     webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if(Build.VERSION.SDK_INT >= 16){
			webview.getSettings().setAllowFileAccessFromFileURLs(false);
			webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				WebView.setWebContentsDebuggingEnabled(false);
		}
		if (Build.VERSION.SDK_INT >= 19) {
			webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	    } else {
	    	webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
		 webview.getSettings().setAllowFileAccess(false);
		
		webview.setWebChromeClient(new WebChromeClient() {
			// Writes the load progress into the loader, such as "40% Please wait...", only while
			// it is showing.
			public void updateProgress(int progress){
				if(loaderDialog!=null 
						&& loaderDialog.isShowing() ){
					loaderDialog.setMessage(progress + "% Please wait...");
				}
				
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				updateProgress(progress);
				super.onProgressChanged(view, progress);
			}
			
		});

		// Captured once, so later changes to deactivate_time_interval do not reach this WebView's
		// timer.
		final int time_interval = deactivate_time_interval;
		AppLogger.log("OnCreate","URL onPageStarted Time:"+time_interval);
		webview.setWebViewClient(new WebViewClient() {

			// Each finished page cancels the previous idle check and, unless a hand-off already
			// happened, starts a new one, so the runnable fires only when no further page finishes
			// within the interval.
			@Override
			public void onPageFinished(WebView view, String url2) {
				try{
				
					AppLogger.log("onPageFinished","---------URL onPageFinished:"+url2);
					AppLogger.log("onPageFinished","---------URL onPageFinished Time:"+time_interval);
					lastFinishedUrl = url2;
					handler.removeCallbacks(runnable);
					if(isUrlRedirect == false 
							&& isUrlRedirect == false ){
						handler.postDelayed(runnable, time_interval);
					}
					super.onPageFinished(view, url2);
				}catch(Exception e){
					
				}
			}
			

			@Override
			public void onPageStarted(WebView view, final String url1, Bitmap favicon) {
				try {
					AppLogger.log("onPageStarted","---------URL onPageStarted:"+url1);
					if(tvUrlRedirect.getVisibility()==View.VISIBLE){
						tvUrlRedirect.setText(tvUrlRedirect.getText().toString()+"\n\n"+url1);
					}
					// A market link for an app other than details.packageName deactivates the
					// campaign instead of opening the store.
					if(url1.toString().contains("market://details")){
						webview.stopLoading();
						dismissLoader();
						if(url1.contains(details.packageName)==false){
							deactivatedCampaign(url1);
							return;
						}
						if(isUrlRedirect==true){
							return;
						}
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1.toString()));
							// Pinned to the Play Store app when it is installed; otherwise any
							// market handler can take the intent.
							if(AppUtils.isPackageInstalled("com.android.vending", ScreenOfferDetails.this)){
								intent.setPackage("com.android.vending");
							}
							startActivity(intent);
							isUrlRedirect = true;
							is_continue_click = true;
							handler.removeCallbacks(runnable);
						}catch(Exception e){
						
						}
						
					}else if(url1.toString().contains("https://play.google.com/store/apps/")){
						// Rewrite Play Store web links to market:// so the store app handles them
						String url = url1.replace("https://play.google.com/store/apps/", "market://");
						webview.stopLoading();
						dismissLoader();
						if(url.contains(details.packageName)==false){
							deactivatedCampaign(url);
							return;
						}
						if(isUrlRedirect==true){
							return;
						}
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
							if(AppUtils.isPackageInstalled("com.android.vending", ScreenOfferDetails.this)){
								intent.setPackage("com.android.vending");
							}
							startActivity(intent);
							isUrlRedirect = true;
							is_continue_click = true;
							handler.removeCallbacks(runnable);
						}catch(Exception e){
						
						}
					}else if(AppUtils.isNullOrEmpty(details.browserUrlMatch)==false && url1.toString().contains(details.browserUrlMatch)){
						
						// A page matching browserUrlMatch is stopped and reopened outside the
						// WebView, once per redirect cycle.
						webview.stopLoading();
						dismissLoader();
						if(isUrlRedirect==true){
							return;
						}
						String url = url1;
						// For an intent: URI, the browser_fallback_url extra replaces it when
						// present so an ordinary browser can open it; without that extra the
						// intent: string is passed on unchanged.
						if(url.startsWith("intent:")){
					        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
					        if(fallbackUrl!=null){
					        	url = fallbackUrl;
					        }
					    }
						try{
							openLinkInBrowser(url);
							isUrlRedirect = true;
							is_continue_click = true;
							AppLogger.log("onPageStart","---------URL Page Redirected");
							handler.removeCallbacks(runnable);
						}catch(Exception e){
						
						}
					}else{
						showLoader();
					}
					super.onPageStarted(view, url1, favicon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Shows the loader before the first page starts; runOnUiThread runs it at once when
		// already on the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showLoader();
				
			}
		});
		AppLogger.log("onPageStarted","---------URL onPageStarted:"+urlToOpen);
		webview.loadUrl(urlToOpen);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Counts a share only for WhatsApp request 9898 with RESULT_OK, or for Facebook request
		// 9899 with any other result code: 9899 with RESULT_CANCELED counts, while 9898 with
		// RESULT_CANCELED does not.
		boolean shareSuccessful = ((resultCode == RESULT_OK) ? requestCode==9898 : requestCode==9899)?true:false;
        if (shareSuccessful) {
        	if(details!=null){
				if(AppUtils.isNullOrEmpty(details.offerType)==false && details.offerType.toLowerCase().equals(Campaign.TYPE_SHARE)){
					updateContinueButton();
					String refValue = details.redirectUrl;
					if(AppUtils.isNullOrEmpty(refValue)==false){
						// Takes the text after "ref=": "x?ref=abc" splits into two pieces and
						// yields "abc". With no "ref=", two of them, or nothing after it, the
						// piece count is not two and no callback is sent.
						String temp[] =  refValue.split("ref=");
						if(temp!=null && temp.length==2){
							refValue = temp[1];
							if(AppUtils.isNullOrEmpty(refValue)==false){
								AsyncTask shareCallback = new ShareCallbackTask(refValue);
								// Runs on the thread pool so the callback is not queued behind
								// other tasks on AsyncTask's default serial executor.
								if(Build.VERSION.SDK_INT >= 11){
									shareCallback.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
								}else{
									shareCallback.execute(new String[] {});
								}
							}
						}
					}
					
				}
			}
        }
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The toolbar's home arrow closes this screen.
	    if (item.getItemId() == android.R.id.home) {
	        finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
