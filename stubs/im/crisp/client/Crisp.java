// Stand-in for the Crisp chat SDK's Crisp: keeps the website id the app configures.
package im.crisp.client;

import android.content.Context;

public final class Crisp {
    /** The website id given to configure. */
    static String websiteId;

    private Crisp() {
    }

    public static void configure(Context context, String websiteId) {
        Crisp.websiteId = websiteId;
    }
}
