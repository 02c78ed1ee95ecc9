// Stand-in for the check-in module's screen: only the ad broadcast actions it sends.
package com.app.arcinfoway.checkin.Ui;

public class CheckInActivity {
    public static final String ACTION_ADS_LOAD = "com.app.arcinfoway.checkin.ACTION_ADS_LOAD";
    public static final String ACTION_ADS_OPEN = "com.app.arcinfoway.checkin.ACTION_ADS_OPEN";
    public static final String ACTION_ADS_CLICK = "com.app.arcinfoway.checkin.ACTION_ADS_CLICK";
    public static final String ACTION_ADS_FAIL = "com.app.arcinfoway.checkin.ACTION_ADS_FAIL";
}
