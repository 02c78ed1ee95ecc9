// Stand-in for the check-in module's constants: the broadcast action asking the host to show video ads.
package com.app.arcinfoway.checkin.Ui;

public class CheckInConstants {
    public static final String ACTION_SHOW_VIDEO_ADS = "com.app.arcinfoway.checkin.ACTION_SHOW_VIDEO_ADS";
}
