/*
 * Shows the app name resource and the installed package's version name on the about screen.
 */
package free.mobile.vollet.com;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.utils.AppLogger;

/**
 * Shows the app's name and version.
 */
public class ScreenAboutUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvAppName = findViewById(R.id.tvAboutAppName);
        tvAppName.setText(R.string.app_name);
        TextView tvVersion = findViewById(R.id.tvVersion);
        // The lookup is for this app's own package; if it throws or versionName is null, the
        // version view keeps whatever text the layout gives it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null) {
                tvVersion.setText("Version " + versionName);
            }
        } catch (Exception e) {
            AppLogger.log("ScreenAboutUs", "Version not found: " + e);
        }
    }
}
