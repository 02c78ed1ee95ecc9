/*
 * A WebView subclass that adds nothing beyond the two constructors, the second being the one
 * layout inflation uses.
 */
package free.mobile.vollet.com.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The offer page's WebView, inflated from the layout.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
