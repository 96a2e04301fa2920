// Stand-in for Firebase Dynamic Links' DynamicLink: builds the long link from its parts and a short link from the long one, locally.
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /** The app's own package, as the library takes it from the running app. */
            public Builder() {
                Application app = ActivityThread.currentApplication();
                this.packageName = app == null ? null : app.getPackageName();
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class Builder {
        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;
        private Uri longLink;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /** https://<domain>/?link=<encoded link>[&apn=<package>] */
        public DynamicLink buildDynamicLink() {
            StringBuilder sb = new StringBuilder("https://").append(domain).append("/?link=")
                    .append(Uri.encode(String.valueOf(link)));
            if (androidParameters != null && androidParameters.packageName != null) {
                sb.append("&apn=").append(Uri.encode(androidParameters.packageName));
            }
            return new DynamicLink(Uri.parse(sb.toString()));
        }

        /** The short link keeps the long link's host; its path is a base-36 code of the long link's SHA-256. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri full = longLink != null ? longLink : (domain != null ? buildDynamicLink().getUri() : null);
            if (full == null || full.getHost() == null) {
                return Tasks.forException(new IllegalArgumentException("No long link or domain given"));
            }
            try {
                // Firebase asks its service for the short link; here it is derived locally from
                // the first 8 bytes of the SHA-256, read as an unsigned number in base 36 (at most
                // 13 characters), so one long link always gives the same short one.
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(full.toString().getBytes(StandardCharsets.UTF_8));
                String code = new BigInteger(1, Arrays.copyOf(hash, 8)).toString(36);
                final Uri shortLink = new Uri.Builder().scheme("https").authority(full.getHost()).appendPath(code).build();
                return Tasks.forResult(() -> shortLink);
            } catch (NoSuchAlgorithmException e) {
                return Tasks.forException(e);
            }
        }
    }
}
