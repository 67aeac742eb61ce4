/*
 * Stand-in for the DeltaDNA SDK (analytics service not reachable here): initialise keeps the
 * configuration and the settings its modifier made, read back through getConfiguration/getSettings.
 */
package com.deltadna.android.sdk;

import android.app.Application;

import com.deltadna.android.sdk.helpers.Settings;

public class DDNA {
    private static Configuration configuration;
    private static Settings settings;

    public interface SettingsModifier {
        void modify(Settings settings);
    }

    public static class Configuration {
        public final String environmentKey, collectUrl, engageUrl;
        public String clientVersion, platform;
        private SettingsModifier modifier;

        /**
         * The application argument is ignored in this stub, unlike the DeltaDNA SDK, which keeps
         * it as the context it runs in.
         */
        public Configuration(Application application, String environmentKey, String collectUrl, String engageUrl) {
            this.environmentKey = environmentKey;
            this.collectUrl = collectUrl;
            this.engageUrl = engageUrl;
        }

        public Configuration clientVersion(String v) { clientVersion = v; return this; }
        public Configuration platform(String p) { platform = p; return this; }
        public Configuration withSettings(SettingsModifier m) { modifier = m; return this; }
    }

    public static void initialise(Configuration conf) {
        Settings s = new Settings();
        if (conf.modifier != null) {
            conf.modifier.modify(s);
        }
        configuration = conf;
        settings = s;
    }

    public static Configuration getConfiguration() { return configuration; }
    public static Settings getSettings() { return settings; }
}
