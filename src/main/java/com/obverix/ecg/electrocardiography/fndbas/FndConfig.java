package com.obverix.ecg.electrocardiography.fndbas;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obverix.ecg.electrocardiography.fndbas.objects.FndCustomMessage;
import com.obverix.ecg.electrocardiography.fndbas.objects.FndResolution;

/**
 * Settings of the fndbas/app screens. ACCESS_URL is the server (the server stand-in on this
 * machine; a test may reassign it). FndSecuredActivity's sync fills the rest from the server, the
 * login fills the account, language and messaging token, and the billing client the prices.
 */
public class FndConfig {
    public static String ACCESS_URL = "http://127.0.0.1:8080/access";

    public static String SUBSCRIPTION_MONTHLY_SKU = "";
    public static String SUBSCRIPTION_YEARLY_SKU = "";
    public static String INAPP_LIFETIME_SKU = "";
    public static String INAPP_LIFETIME_GIFT_SKU = "";
    public static String INAPP_LIFETIME_SEASONAL_SKU = "";
    public static String WEBSITE_URL = "";
    public static String WHATSAPP_URL = "";
    public static String YOUTUBE_URL = "";
    public static String XRAY_APP_URL = "";
    public static String AUSCUL_APP_URL = "";
    public static String LANGUAGE_CODE = "en";
    public static String OFFER_IAP = "";
    public static String OFFER_TOPIC = "";
    public static String OFFER_SUBTOPIC = "";
    public static String BILLING_CURRENCY = "";
    public static String SUBSCRIPTION_MSG = null;
    public static String SHARE_LINK = "";
    public static String FIREBASE_TOKEN = "";

    public static boolean ADMOB_REWARDS = false;
    public static boolean REFERRAL_PROGRAM = false;
    public static boolean CHAT_ENABLED = false;
    public static boolean MAIN_LOADED = false;
    public static boolean LOAD_REWARD_AD = false;
    public static boolean SHOW_MONTHLY_SUBSCRIPTION = true;
    public static boolean SHOW_YEARLY_SUBSCRIPTION = true;
    public static boolean IS_TABLET = false;

    /** Seconds left of the current offer. */
    public static long OFFER_EXPIRES_IN = 0;
    public static int CURRENT_TOKENS = 0;
    public static int FREE_PREMIUM_TOKENS = 50;
    public static int FREE_PREMIUM_DAYS = 7;
    public static int LOGINS_FOR_RATE_APP = 5;
    public static int REWARD_AD_TOKENS = 1;
    public static int REWARD_REFERRER_TOKENS = 5;
    public static int REFERRER_COUNT = 0;

    public static double SUBSCRIPTION_MONTHLY_PRICE = 0;
    public static double SUBSCRIPTION_YEARLY_PRICE = 0;
    public static double INAPP_LIFETIME_PRICE = 0;
    public static double INAPP_LIFETIME_GIFT_PRICE = 0;
    public static double INAPP_LIFETIME_SEASONAL_PRICE = 0;

    /** The signed-in Google account (null until FndLoginActivity signs in). */
    public static GoogleSignInAccount mGoogleSignInAccount = null;
    public static FndResolution RESOLUTION = null;
    public static FndCustomMessage CUSTOM_MESSAGE = null;

    /**
     * One HTML page: the style sheet, then the body text size of the chosen font size (0 small,
     * 1 medium, 2 large: 12, 14, 16 px, as the font size dialog's sample), then the content.
     */
    public static String GetContent(String styleSheet, String html, int fontSize) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<style>" + (styleSheet == null ? "" : styleSheet) + "</style>"
                + "<style>body{font-size:" + (12 + 2 * fontSize) + "px;}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
    }

    /**
     * The content is in English. For another language the page gets the web page translator
     * (Google's translate element), set to translate it into LANGUAGE_CODE when it loads.
     */
    public static String GetTranslatedContent(String html) {
        if (html == null || LANGUAGE_CODE.equals("en")) {
            return html;
        }
        String translator = "<div id=\"google_translate_element\" style=\"display:none\"></div>"
                + "<script>function googleTranslateElementInit(){new google.translate.TranslateElement("
                + "{pageLanguage:'en',includedLanguages:'" + LANGUAGE_CODE + "',autoDisplay:true},"
                + "'google_translate_element');}</script>"
                + "<script src=\"https://translate.google.com/translate_a/element.js?cb=googleTranslateElementInit\"></script>";
        int end = html.lastIndexOf("</body>");
        return end < 0 ? html + translator : html.substring(0, end) + translator + html.substring(end);
    }
}
