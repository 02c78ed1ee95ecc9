/*
 * Mutable static settings: the package used for share type 1 and the path and file of the operator
 * list request.
 */
package free.mobile.vollet.com.utils;

/**
 * User-facing constants: the share app needed for share type 1 and the operator-list endpoint.
 */
public class UserUtils {

    // Share type 1 shares through the Facebook app (ScreenOfferDetails.shareOnWhatsApp).
    public static String shareAppPackage = ShareAppPackages.FACEBOOK_PACKAGE;
    /**
     * Non-final, so code can change where the operator list is requested from.
     */
    public static String operatorApiPath = "recharge/";
    public static String operatorApiFile = "operator_list.php";
}
