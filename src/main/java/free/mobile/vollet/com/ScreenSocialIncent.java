/*
 * Shows the stored referral link and four share buttons. Each button hands createShareImg this
 * activity and its target app's package name. onCreate also logs an entry event for the invite
 * page.
 */
package free.mobile.vollet.com;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.core.EventManager;

/**
 * Invite friends: shows the referral link and shares the invite image (createShareImg, drawn in
 * llShareLayout) to WhatsApp, Facebook, Twitter or Instagram.
 */
public class ScreenSocialIncent extends BaseActivity {
    /**
     * Public package-name constants; onClick passes exactly one of them per button.
     */
    public static final String PKG_WHATS_APP = "com.whatsapp", PKG_FB_APP = "com.facebook.katana", PKG_TWITTER_APP = "com.twitter.android", PKG_INSTAGRAM_APP = "com.instagram.android";
    /**
     * Request codes of the WhatsApp share, from ScreenOffer (direct) and from this screen.
     */
    public static final int INT_WHATS_APP_DIRECT = 7001;
    public static final int INT_WHATS_APP = 7002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_incent);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvReferralLink = findViewById(R.id.tvReferralLink);
        // Shows whatever is stored under referralLink, which may be empty.
        tvReferralLink.setText(sharedPrefManager.getString(AppPrefs.referralLink));

        findViewById(R.id.btnWhatsApp).setOnClickListener(this);
        findViewById(R.id.btnFacebook).setOnClickListener(this);
        findViewById(R.id.btnTwitter).setOnClickListener(this);
        findViewById(R.id.btnInstagram).setOnClickListener(this);

        // Logged in onCreate, so once per creation of the screen, not on every return to it.
        EventManager.logEvent(EventManager.invitePage, EventManager.userEnter, EventManager.invitePage);
    }

    @Override
    public void onClick(View view) {
        // Each button maps to one package constant; clicks from any other view id are ignored.
        int id = view.getId();
        if (id == R.id.btnWhatsApp) {
            createShareImg(this, PKG_WHATS_APP);
        } else if (id == R.id.btnFacebook) {
            createShareImg(this, PKG_FB_APP);
        } else if (id == R.id.btnTwitter) {
            createShareImg(this, PKG_TWITTER_APP);
        } else if (id == R.id.btnInstagram) {
            createShareImg(this, PKG_INSTAGRAM_APP);
        }
    }
}
