/*
 * Opens one web page in an embedded WebView with JavaScript and DOM storage enabled, and lets the
 * back key walk the page history before it closes the screen.
 */
package free.mobile.vollet.com;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pocketmoney.freerecharge.R;

/**
 * In-app web view for the extra "url" (games, privacy policy when no browser handles it). The
 * extra "title", when given, is shown in the toolbar.
 */
public class ScreenCustomWebview extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title");
        // With no title the toolbar keeps its default text.
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);

        webView = findViewById(R.id.wvContent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A WebViewClient keeps links inside this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no url the view stays blank, but the screen still opens.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history; the activity closes only when no earlier
        // page is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
