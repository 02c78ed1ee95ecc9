/*
 * Shows a campaign link in an in-app WebView with back, forward and reload controls, and reports
 * the visit to the server when the user leaves. onCreate reads the intent extras, fixes up the URL
 * and calls setupBrowser. The clients that setupBrowser installs track the first load in the
 * shared pageLoaded, loadFailed and creditPromptShown flags. Pressing back tears down the WebView
 * and runs SubmitCampTask, which posts the campaign id and, on success, tells Campaign.instance
 * the campaign was submitted. In list mode (isFromList "1") the task also stores the returned
 * balances, and the activity stays open until the task ends; otherwise the activity finishes at
 * once while the task keeps running.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.Campaign;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Custom_Browser extends Activity {
    WebView webView;
    ProgressBar progressBar;
    ImageView nextArrow, prevArrow, refreshButton;
    String redirectUrl;
    String campId;
    RelativeLayout browserLayout;
    ProgressDialog progressDialog;
    String campPayAmount = null;
    /**
     * Holds the "isFromList" extra: only "1" selects list mode, which shows the credit prompt,
     * waits for the submit task and expects a JSON reply; any other value finishes right away and
     * expects a plain "true".
     */
    String isFromList = "0";
    /**
     * Turns true the first time any load reaches 100% and never resets; after that the progress
     * dialog is not shown again and load errors are ignored.
     */
    boolean pageLoaded = false;
    boolean creditPromptShown = false;
    /**
     * Set only by an error before the first complete load; it stops the "Press 'BACK'" prompt from
     * appearing for a page that failed.
     */
    boolean loadFailed = false;
    /**
     * Picks the enabled or disabled drawable for each arrow from the WebView's current history;
     * called whenever a load reaches 100%, so the icons match the page just shown.
     */
    private void updateArrowIcons() {
        if(this.webView.canGoBack()){
            this.prevArrow.setImageDrawable(this.getResources().getDrawable(R.drawable.previous));
        }else{
            this.prevArrow.setImageDrawable(this.getResources().getDrawable(R.drawable.previous_disabled));
        }
        if(this.webView.canGoForward()){
            this.nextArrow.setImageDrawable(this.getResources().getDrawable(R.drawable.next));
        }else{
            this.nextArrow.setImageDrawable(this.getResources().getDrawable(R.drawable.next_disabled));
        }
    }

    @Override
    public void onBackPressed() {
        // In list mode the WebView is torn down first and finish is left to SubmitCampTask's
        // onPostExecute, so the crediting dialog can stay up until the server answers; if teardown
        // or starting the task throws, the activity just finishes.
        if(!TextUtils.isEmpty(isFromList) && isFromList.equals("1")){

                try{
                    if (webView != null) {
                        webView.onPause ();
                        webView.loadUrl ( "" );
                        webView.stopLoading ();
                        webView.destroy ();
                    }
                    SubmitCampTask submitCampTask = new SubmitCampTask(true);
                    submitCampTask.execute();
                }catch(Exception e){
                    this.finish();
                }
        }else{
            // Outside list mode no dialog is shown and the activity finishes right after the task
            // starts, so the task completes in the background against the finishing activity.
            SubmitCampTask submitCampTask = new SubmitCampTask(false);
            submitCampTask.execute();


                if (webView != null) {
                    webView.onPause();
                    webView.loadUrl("");
                    webView.stopLoading();
                    webView.destroy();
                }
            this.finish();
        }
    }
    /**
     * Posts the visit to submit_cpc_new.php off the UI thread. creditMode decides both whether a
     * non-cancelable dialog is shown and whether onPostExecute finishes the activity.
     */
    private class SubmitCampTask extends AsyncTask<String ,Void,Boolean > {
        ProgressDialog progressDialog;
        boolean creditMode = false;
        public SubmitCampTask(boolean creditMode) {
            new ArrayList<>();
            this.creditMode = creditMode;
        }

        @Override
        protected void onPreExecute() {
            if(creditMode){
            // With campPayAmount "10" the dialog reads "Crediting 10 Rs to your wallet" with
            // "Please wait..." on the next line; a null or empty amount gives plain "Please
            // wait...".
            String message = TextUtils.isEmpty(Custom_Browser.this.campPayAmount) ? "Please wait..." : "Crediting "+Custom_Browser.this.campPayAmount+" Rs to your wallet\nPlease wait...";
            progressDialog = new ProgressDialog(Custom_Browser.this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();}
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            try {
                AppPrefs appPrefs = new AppPrefs(Custom_Browser.this);
                String user_Id = appPrefs.getString(AppPrefs.userId);
                ArrayList params = new ArrayList();
                params.add(new BasicNameValuePair("user_id", user_Id));
                params.add(new BasicNameValuePair("need_to_reset", "0"));
                params.add(new BasicNameValuePair("camp_id", campId));
                // is_from_list is sent only when the extra is exactly "1" or "0"; any other value
                // leaves the parameter out, and user_token is likewise added only when non-empty.
                if(!TextUtils.isEmpty(isFromList) && isFromList.equals("1")) {
                    params.add(new BasicNameValuePair("is_from_list",isFromList));
                }else if(!TextUtils.isEmpty(isFromList) && isFromList.equals("0")) {
                    params.add(new BasicNameValuePair("is_from_list",isFromList));
                }
                String userTOken = AppUtils.getUserToken(Custom_Browser.this);
                if (!TextUtils.isEmpty(userTOken)) {
                    params.add(new BasicNameValuePair("user_token", userTOken));
                }
                String responseValue = AppUtils.postRequest("submit_cpc_new.php",
                        params, Custom_Browser.this);
                AppLogger.log("Response","Camp Submit Response:"+responseValue);
                // List mode parses the reply as JSON. Only a result of "true" updates the stored
                // balances and marks the campaign submitted. A reply that is not JSON, or lacks
                // any of the four keys, throws JSONException, which is swallowed, so nothing is
                // stored.
                if (!TextUtils.isEmpty(isFromList) && isFromList.equals("1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseValue);
                        String result = jsonObject.getString("result");
                        if (result != null && result.equals("true")) {
                            String currentBalance = jsonObject.getString("u_current_amount");
                            String totalBalance = jsonObject.getString("u_total_amount");
                            String addedBalance = jsonObject.getString("add_amount");
                            // An empty balance string leaves the stored value as it was.
                            if (currentBalance != null && !currentBalance.equals("")) {
                                appPrefs.setCurrentBalance(currentBalance);
                            }
                            if (totalBalance != null && !totalBalance.equals("")) {
                                appPrefs.setTotalBalance(totalBalance);
                            }
                            if (!TextUtils.isEmpty(addedBalance)) {
                                // a malformed amount throws here and skips the campaign update
                                Double.parseDouble(addedBalance);
                            }
                            Campaign.instance.onCampaignSubmitted(campId);

                        }
                    } catch (JSONException e) {
                    }
                } else {
                    // Outside list mode the raw reply must be exactly "true"; anything else,
                    // including a null reply, leaves the campaign unmarked.
                    if (responseValue != null && responseValue.equals("true") && Campaign.instance != null) {
                        Campaign.instance.onCampaignSubmitted(campId);
                    }
                }

            } catch (Exception e) {
                // Network, preference or Campaign failures are only printed, and the task still
                // returns normally.
                e.printStackTrace();

            }

            // Always false; onPostExecute does not look at it.
            return false;
        }
        @Override
        protected void onPostExecute(Boolean responseValue) {
            // Only credit mode finishes here, after closing the dialog, because the other path
            // already called finish in onBackPressed.
            if(creditMode) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Custom_Browser.this.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(1);
        setContentView(R.layout.custom_browser);
        // A missing "isFromList" extra means list mode is off.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isFromList")) {
            isFromList = getIntent().getExtras().getString("isFromList");
        } else {
            isFromList = "0";
        }
        progressDialog = new ProgressDialog(Custom_Browser.this);
        progressDialog.setCancelable(false);
        this.redirectUrl = getIntent().getExtras().getString("redirectUrl");
        this.campId = getIntent().getExtras().getString("campId");
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("campPayAmount")) {
            campPayAmount = getIntent().getExtras().getString("campPayAmount");
        } else {
            campPayAmount = null;
        }
        if (this.redirectUrl != null && !this.redirectUrl.equals("") && !this.redirectUrl.contains("http://")
                && !this.redirectUrl.contains("https://"))
            this.redirectUrl = ("http://" + this.redirectUrl);
        webView = (WebView) findViewById(R.id.wvCustom);
        nextArrow = ((ImageView) findViewById(R.id.ivNextArrow));
        prevArrow = ((ImageView) findViewById(R.id.ivPrevArrow));
        refreshButton = ((ImageView) findViewById(R.id.ivRefresh));
        progressBar = ((ProgressBar) findViewById(R.id.progressbar));
        browserLayout = ((RelativeLayout) findViewById(R.id.rlCustomBrowser));
        this.webView.setScrollBarStyle(0);
        setupBrowser();
    }

    public void onNextArrowClick(View v){
        if(webView.canGoForward()){
            webView.goForward();
        }
    }

    public void onPrevArrowClick(View v){
        if(webView.canGoBack()){
            webView.goBack();
        }
    }

    public void onRefreshClick(View v){
        webView.reload();
    }

    private void setupBrowser()
    {
        // Enables JavaScript, DOM storage and the database API. The database path is a "WebData"
        // folder under the app's external files directory, created if absent; any failure there is
        // rethrown as a RuntimeException, which aborts onCreate.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.progressBar.setProgress(0);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        try {

            File dbPath = getExternalFilesDir(null);
            File webCachePath = new File(dbPath, "WebData");
            if (!webCachePath.exists()) webCachePath.mkdirs();
            this.webView.getSettings().setDatabasePath(webCachePath.getAbsolutePath());
        } catch (Exception ex) {
            throw new RuntimeException("Failed to mkdir dirs, " + (ex.getMessage()), ex);
        }
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Once the first load has completed, errors from later navigations or
                // sub-resources are ignored, so the page stays open.
                if (Custom_Browser.this.pageLoaded) {
                    return;
                }
                // Marks the failure so the credit prompt is never shown, tells the user, then
                // stops and destroys the WebView; the activity stays open until back is pressed.
                loadFailed = true;
                AppUtils.showMessage(Custom_Browser.this, "Error in loading page. Please check your network connection.", true);

                try{
                    if (webView != null) {
                        webView.stopLoading();
                        webView.destroy();
                    }
                }catch(Exception ex){

                }

            }

        });
        this.webView.setBackgroundColor(0);
        this.webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 means the current load is done: close the blocking dialog, record the first
                // load, show the list-mode prompt once, hide the bar and refresh the arrow icons.
                if(newProgress == 100){
                    if(progressDialog != null)
                        progressDialog.dismiss();

                    pageLoaded = true;
                    if (!creditPromptShown && !TextUtils.isEmpty(isFromList) && isFromList.equals("1") && !loadFailed) {
                        creditPromptShown = true;
                        AppUtils.showMessage(Custom_Browser.this, "Press 'BACK' button to credit your amount.");
                    }
                    progressBar.setVisibility(View.GONE);
                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.reload));
                    updateArrowIcons();
                }else{
                    // Before the first full load the dialog shows the percentage, for example "45%
                    // Loading.."; later navigations only move the thin progress bar.
                    if(!pageLoaded){
                        progressDialog.setMessage(newProgress + "% Loading..");
                        if (progressDialog != null && !progressDialog.isShowing())
                            progressDialog.show();

                    }
                    AppLogger.log("isLoadedFirstTime", "isLoadedFirstTime:"+pageLoaded);

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        this.webView.loadUrl(this.redirectUrl);
    }
}
