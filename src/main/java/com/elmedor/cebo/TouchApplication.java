/*
 * Application object that starts crash reporting, the Facebook SDK, Urban Airship push and
 * deltaDNA analytics when the process starts, and owns the app-wide services the native layer
 * uses. initialize() runs its body once. It makes sure native app creation has happened, builds
 * the socket, utilities, casts, downloader, backup and license objects, then creates the workers
 * from Workers and calls initLinker on each. Main activity lifecycle events are passed to every
 * worker in that insertion order. The main activity is held weakly, and destroying it ends the
 * whole process.
 */
package com.elmedor.cebo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.helpers.Settings;
import com.facebook.FacebookSdk;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class TouchApplication extends MultiDexApplication implements CEBOApplication {

    /**
     * Weak so the application does not keep a destroyed activity alive; getMainActivity
     * dereferences this field, so setMainActivity must run first, and afterwards it can return
     * null once the activity is collected.
     */
    private WeakReference<MainActivity> activity = null;
    private CBTLSSocket sock = null;

    private Utils utils = null;
    private static final String TAG = "CEBO";
    private PokerCasts casts = null;

    private BackupManager backupManager = null;

    private PokerCastsDownloader castsDownloader = null;

    private LicenseHandler licenseHandler = null;

    private boolean isAppOpenedFromPN = false;
    private String appOpeningPNId = "";

    /**
     * Starts empty, so the lifecycle methods reach no worker until initialize() replaces it;
     * LinkedHashMap keeps the order in which workers were added.
     */
    private Map<String, NativeInvoker> workers = new LinkedHashMap<String, NativeInvoker>();
    private boolean initialized = false;
    /**
     * Guards nativeCreateApp so it runs once, whether setMainActivity or initialize comes first.
     */
    private boolean isNativeAppCreate = false;
    private boolean extensionsAvailable = false;

    public native void nativeInit();

    public native void nativeCreateApp();

    public void onCreate() {

        super.onCreate();

        Log.d(TAG, "onCreate");

        try {
            // Errors thrown while setting up crash reporting are logged and startup continues;
            // exceptions are not caught here.
            Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        }
        catch (java.lang.Error e) {
            Log.d(TAG, "FAILED to init Crashlytics");
        }

        FacebookSdk.sdkInitialize(this);
        initUA();
        initDeltaDNA();
    }

    private void initDeltaDNA() {
        try {
            // Environment key and endpoints come from string resources rather than code.
            DDNA.Configuration conf = new DDNA.Configuration(this,
                getString(R.string.DELTA_DNA_ENV_KEY),
                getString(R.string.DELTA_DNA_COLLECT_URL),
                getString(R.string.DELTA_DNA_ENGAGE_URL))
                    .clientVersion("4.7.2")
                    .withSettings(new DDNA.SettingsModifier() {
                        @Override
                        public void modify(final Settings settings) {
                            // Of the SDK's automatic start-up events, only the client device event
                            // is sent.
                            settings.setOnInitSendClientDeviceEvent(true);
                            settings.setOnInitSendGameStartedEvent(false);
                            settings.setOnFirstRunSendNewPlayerEvent(false);
                        }
                    });
            // An empty string keeps the SDK's own platform value; a non-empty one overrides it.
            String p = InAppPurchasesUtils.getDDNAOverriddenPlatform();
            if (p.length() > 0) {
                conf.platform(p);
            }
            DDNA.initialise(conf);
        }
        catch (Throwable e) {
            Log.d(TAG, "initDeltaDNA exception: " + (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    private void initUA() {
        // Development and production credentials are both supplied, and the boolean resource
        // selects which pair the SDK uses.
        AirshipConfigOptions options = new AirshipConfigOptions.Builder()
                .setInProduction(this.getResources().getBoolean(R.bool.UAIR_SHIP_IS_IN_PROD))
                .setDevelopmentAppKey(this.getResources().getString(R.string.UAIR_SHIP_DEV_APP_KEY))
                .setDevelopmentAppSecret(this.getResources().getString(R.string.UAIR_SHIP_DEV_APP_SECRET))
                .setProductionAppKey(this.getResources().getString(R.string.UAIR_SHIP_PROD_APP_KEY))
                .setProductionAppSecret(this.getResources().getString(R.string.UAIR_SHIP_PROD_APP_SECRET))
                .setGcmSender(this.getResources().getString(R.string.UAIR_SHIP_GCM_SENDER))
                .build();

        // Notification setup happens in this callback rather than directly after takeOff.
        UAirship.takeOff(this, options, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                // Configure notifications and enable push once the airship is ready

                Log.d(TAG, "onAirshipReady");

                DefaultNotificationFactory notificationFactory = new DefaultNotificationFactory(getApplicationContext());
                // Lollipop and later use R.drawable.notif_icon as the small icon; older versions
                // use R.drawable.icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationFactory.setSmallIconId(R.drawable.notif_icon);
                } else {
                    notificationFactory.setSmallIconId(R.drawable.icon);
                }

                notificationFactory.setColor(0);
                airship.getPushManager().setNotificationFactory(notificationFactory);

                airship.getPushManager().setUserNotificationsEnabled(true);
                airship.getPushManager().setPushEnabled(true);
            }
        });
    }

    public MainActivity getMainActivity() {
        return activity.get();
    }

    public void setMainActivity(MainActivity act) {
        // Each call replaces the reference, so a recreated activity takes over; only the first
        // call from either path triggers native app creation.
        activity = new WeakReference<>(act);
        if (!isNativeAppCreate) {
            nativeCreateApp();
            isNativeAppCreate = true;
        }
    }

    public Utils getUtils() {
        return utils;
    }

    @SuppressLint("DefaultLocale")
    public void initialize(){
        // Native creation and nativeInit run before the Java services are built, and the workers
        // are created and linked last.
        if (!initialized) {
            if (!isNativeAppCreate){
                nativeCreateApp();
                isNativeAppCreate = true;
            }

            nativeInit();
            backupManager = new BackupManager(this);
            sock = new CBTLSSocket(this);
            sock.init();
            utils = new Utils(this);
            utils.init();
            casts = new PokerCasts(this);
            casts.init();

            castsDownloader = new PokerCastsDownloader(this);
            castsDownloader.init();

            licenseHandler = new LicenseHandler(this);

            // Replaces the empty map, so lifecycle calls made before this point reached no worker.
            workers = Workers.getWorkers(this);
            // initLinker is called in the map's insertion order, as listed in Workers.
            for (String key : workers.keySet()) {
                workers.get(key).initLinker();
            }
            initialized = true;
        }
    }

    public BackupManager getBackupManager() {
        return backupManager;
    }

    public void onMainActivityCreate(Bundle savedInstanceState) {
        for (String key : workers.keySet()) {
            workers.get(key).onMainActivityCreate(savedInstanceState);
        }
    }

    public void onMainActivityResume(Activity activity) {
        for (String key : workers.keySet()) {
            workers.get(key).onMainActivityResume(activity);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (String key : workers.keySet()) {
            workers.get(key).handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void onMainActivitySaveInstanceState(Bundle outState) {
        for (String key : workers.keySet()) {
            workers.get(key).onMainActivitySaveInstanceState(outState);
        }
    }

    public void onMainActivityPause(Activity activity) {
        for (String key : workers.keySet()) {
            workers.get(key).onMainActivityPause(activity);
        }
    }

    public void onMainActivityDestroy() {
        for (String key : workers.keySet()) {
            workers.get(key).onMainActivityDestroy();
        }
        // The process is ended only after every worker has handled the destroy.
        finish();
    }

    public void onTerminate() {
        super.onTerminate();
        // licenseHandler is still null if initialize() never ran.
        if (licenseHandler != null) {
            licenseHandler.close();
        }
        // If initialize() never ran, workers is still the empty map and no worker is called.
        for (String key : workers.keySet()) {
            workers.get(key).onTerminate();
        }
    }

    @Override
    public void finish() {
        // System.exit stops the VM; killProcess follows as a second way to end the process.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void setExtensionsAvailable(boolean b) {
        // Stored as given; isExpansionAvailable returns this same field.
        extensionsAvailable = b;
    }

    @Override
    public boolean isExpansionAvailable() {
        return extensionsAvailable;
    }

    public CBTLSSocket getSocket() {
        return sock;
    }

    public boolean isAppOpenedFromPN()
    {
        return isAppOpenedFromPN;
    }
    public void setAppOpenedFromPN(boolean appOpenedFromPN)
    {
        Log.i(TAG, "setAppOpenedFromPN: " + appOpenedFromPN);
        this.isAppOpenedFromPN = appOpenedFromPN;
    }
    public String getAppOpeningPNId()
    {
        return appOpeningPNId;
    }
    public void setAppOpeningPNId(String appOpeningPNId)
    {
        Log.i(TAG, "setAppOpeningPNId: " + appOpeningPNId);
        this.appOpeningPNId = appOpeningPNId;
    }
}
