/*
 * Holds app-wide settings as public static, non-final fields: server endpoints, language, referrer
 * and purchase identifiers, counters and flags, advertisement image and navigation targets, and
 * referral sharing values. Any class can read or overwrite any field at run time, and every reader
 * sees the same shared value, since no instance is ever involved.
 */
package com.obverix.ecg.electrocardiography.app;

import android.graphics.Bitmap;

public class AppConfig {
    public static String IMG_BASE_PATH = "http://127.0.0.1:8080/images/";

    // The app's server; the server stand-in (stubs/server) answers on this machine.
    public static String URL_SERVICE_AVAILABLE = "http://127.0.0.1:8080/service_available";
    public static String URL_REGISTRATION = "http://127.0.0.1:8080/registration";
    public static String URL_GET_INFO = "http://127.0.0.1:8080/get_info";
    public static String URL_FILE = "http://127.0.0.1:8080/files/";

    /**
     * Plain defaults used until other code assigns new values, for example the language code and a
     * login count of 5 tied to auto rating.
     */
    public static String LANGUAGE_CODE = "en";
    public static String REFERRER = "NA";
    public static String PURCHASE_IAP = "premium";
    public static int DISCOUNT = 0;
    public static int ACTIVE_ACTIVITY = 0;
    public static int AUTO_RATE_LOGINS = 5;
    public static boolean AD_TIME = false;
    public static boolean LOOPING = true;

    /**
     * Advertisement fields start as the text "NA" rather than null, and MAIN_AD_IMAGE starts as
     * null. Readers see these defaults until something assigns real values.
     */
    public static String MAIN_AD_IMAGE_URL = "NA";
    public static String MAIN_AD_NAV_URL = "NA";
    public static Bitmap MAIN_AD_IMAGE;
    public static String MORE_AD_IMAGE_URL = "NA";
    public static String MORE_AD_NAV_URL = "NA";
    public static String BOTTOM_AD_IMAGE_URL = "NA";
    public static String BOTTOM_AD_NAV_URL = "NA";

    public static String SHARE_LINK = "";
    public static String REFERALL_CODE = "";
    public static boolean REFERRAL_PROGRAM = false;
    public static int REFERRER_COUNT = 0;
}
