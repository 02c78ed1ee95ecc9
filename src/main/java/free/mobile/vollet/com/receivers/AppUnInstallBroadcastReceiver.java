/*
 * Removes a package from the app list through BaseActivity.deleteAppFromList when it is
 * uninstalled. Removals that are part of an update are skipped, and any failure is logged.
 */
package free.mobile.vollet.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AppLogger;

/**
 * A package was removed (not replaced by an update): it leaves the app list.
 */
public class AppUnInstallBroadcastReceiver extends BroadcastReceiver {

    public AppUnInstallBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        // EXTRA_REPLACING is true when the removal is the first half of an update. The app stays
        // installed, so its entry is kept.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String pkgName = intent.getData().getSchemeSpecificPart();
        AppLogger.log("AppUnInstallBroadcastReceiver", "Package removed: " + pkgName);
        if (AppUtils.isNullOrEmpty(pkgName)) {
            return;
        }
        try {
            // Called with the receiver's context, so the work must not need an activity.
            BaseActivity.deleteAppFromList(context, pkgName);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
