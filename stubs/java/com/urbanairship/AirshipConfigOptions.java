/*
 * Stand-in for Urban Airship's config options (push service not reachable here): keeps what the
 * builder was given, read back through the fields.
 */
package com.urbanairship;

public class AirshipConfigOptions {
    public boolean inProduction;
    public String developmentAppKey, developmentAppSecret, productionAppKey, productionAppSecret, gcmSender;

    public static class Builder {
        private final AirshipConfigOptions o = new AirshipConfigOptions();

        public Builder setInProduction(boolean v) { o.inProduction = v; return this; }
        public Builder setDevelopmentAppKey(String v) { o.developmentAppKey = v; return this; }
        public Builder setDevelopmentAppSecret(String v) { o.developmentAppSecret = v; return this; }
        public Builder setProductionAppKey(String v) { o.productionAppKey = v; return this; }
        public Builder setProductionAppSecret(String v) { o.productionAppSecret = v; return this; }
        public Builder setGcmSender(String v) { o.gcmSender = v; return this; }

        public AirshipConfigOptions build() {
            return o;
        }
    }
}
