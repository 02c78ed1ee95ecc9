/*
 * Shows one offer's name above a WebView that loads the offer's redirect URL, with JavaScript and
 * DOM storage on and links kept inside the view. The back key steps through page history before it
 * leaves the screen.
 */
package free.mobile.vollet.com;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.utils.Campaign;

/**
 * Web-preview offers: shows the offer's name and loads its redirect URL in a web view. The offer
 * comes as the extra "details".
 */
public class ScreenOfferDetailWebPreview extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail_web_preview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Campaign.CampaignOffer details = (Campaign.CampaignOffer) getIntent().getSerializableExtra("details");
        // Without the extra the screen closes at once, before any view is set up.
        if (details == null) {
            finish();
            return;
        }
        TextView tvOfferName = findViewById(R.id.tvOfferName);
        tvOfferName.setText(details.campaignName);

        webView = findViewById(R.id.wvPreview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Keeps navigation inside the preview instead of handing links to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // An offer with no redirect URL shows only its name.
        if (!TextUtils.isEmpty(details.redirectUrl)) {
            webView.loadUrl(details.redirectUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // webView is still null when onCreate closed early for missing details; the null check
        // covers that path.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
