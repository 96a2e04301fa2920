// Stand-in for the Crisp chat SDK's Crisp: keeps the website id the app configures, who is chatting and the session data.
package im.crisp.client;

import android.content.Context;

public final class Crisp {
    /** The website id given to configure. */
    static String websiteId;
    /** Who is chatting, and the session data shown to the operator. */
    static String email;
    static String nickname;
    static final java.util.Map<String, String> session = new java.util.LinkedHashMap<>();

    private Crisp() {
    }

    public static void configure(Context context, String websiteId) {
        Crisp.websiteId = websiteId;
    }

    public static void setUserEmail(String email) {
        Crisp.email = email;
    }

    public static void setUserNickname(String nickname) {
        Crisp.nickname = nickname;
    }

    public static void setSessionString(String key, String value) {
        session.put(key, value);
    }
}
