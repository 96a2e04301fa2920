package com.obverix.ecg.electrocardiography.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's language code (en, de, es, pt, ru, zh) as the locale of a context.
 */
public class LocaleHelper {

    /**
     * Sets the JVM default locale, updates the configuration of ctx's own resources (so a call
     * whose result is ignored still takes effect for ctx), and returns a context whose resources
     * use the locale. The result is meant for attachBaseContext.
     */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context ctx, String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);

        Resources res = ctx.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());

        return new LocaleContextWrapper(ctx.createConfigurationContext(config), locale);
    }

    /**
     * AppCompat 1.1.0 applies its night mode through applyOverrideConfiguration, and the activity
     * then builds its resources with createConfigurationContext(night-mode override) on its base
     * context. That override is applied to the system configuration, not to this context's, so the
     * locale would be lost. This wrapper adds the locale to every such override.
     */
    private static class LocaleContextWrapper extends ContextWrapper {
        private final Locale locale;

        LocaleContextWrapper(Context base, Locale locale) {
            super(base);
            this.locale = locale;
        }

        @Override
        public Context createConfigurationContext(Configuration overrideConfiguration) {
            Configuration config = new Configuration(overrideConfiguration);
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            return super.createConfigurationContext(config);
        }
    }
}
