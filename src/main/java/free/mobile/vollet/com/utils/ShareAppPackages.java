/*
 * Package name constants used to target a specific app when sharing.
 */
package free.mobile.vollet.com.utils;

/**
 * Package names of the apps offers are shared through.
 */
public class ShareAppPackages {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
}
