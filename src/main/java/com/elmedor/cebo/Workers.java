/*
 * Builds the named NativeInvoker workers, each constructed with the application, in a fixed order.
 * The LinkedHashMap keeps insertion order, and the application calls initLinker and the lifecycle
 * methods on the workers in that order.
 */
package com.elmedor.cebo;

import java.util.LinkedHashMap;

public class Workers {

    public static LinkedHashMap<String, NativeInvoker> getWorkers(CEBOApplication app) {
        LinkedHashMap<String, NativeInvoker> workers = new LinkedHashMap<String, NativeInvoker>();

        workers.put("facebook", new FacebookController(app));
        workers.put("deltaDNA", new DeltaDNAController(app));
        workers.put("googleAnalytics", new Analytics(app));
        workers.put("googleBilling", new InAppPurchases(app));
        workers.put("getSocial", new GetSocialController(app));
        workers.put("urbanAirship", new UAController(app));
        workers.put("marketingTracker", new MarketingTracker(app));
        workers.put("supersonic", new SupersonicController(app));

        return workers;
    }
}
