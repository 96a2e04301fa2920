// Stand-in for Google Sign-In's GoogleSignIn: reads the account from the sign-in screen's result and remembers the last one.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Extra of the sign-in screen's result Intent that holds the picked GoogleSignInAccount. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "com.google.android.gms.signin";

    private static Context appContext;
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in action cancelled")));
        }
        remember(account);
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString("email", null);
        if (email == null) {
            return lastAccount;
        }
        return new GoogleSignInAccount(prefs.getString("id", null), email, prefs.getString("displayName", null),
                prefs.getString("givenName", null), prefs.getString("familyName", null));
    }

    private static void remember(GoogleSignInAccount account) {
        // Without an earlier getClient the account is kept only in memory and lost with the
        // process, whereas Google Sign-In keeps the last account across restarts.
        if (appContext == null) {
            lastAccount = account;
            return;
        }
        prefs(appContext).edit()
                .putString("id", account.getId())
                .putString("email", account.getEmail())
                .putString("displayName", account.getDisplayName())
                .putString("givenName", account.getGivenName())
                .putString("familyName", account.getFamilyName())
                .commit();
    }

    static void forget(Context context) {
        lastAccount = null;
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
