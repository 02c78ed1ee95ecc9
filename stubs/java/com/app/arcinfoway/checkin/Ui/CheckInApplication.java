// Stand-in for the check-in module's Application base class.
package com.app.arcinfoway.checkin.Ui;

import android.app.Application;
import android.util.Log;

public class CheckInApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CheckInApplication", "check-in module started");
    }
}
