/*
 * Checks what a normal launch sets up and what a launch without the native library does. The first
 * test fixes the order in which native parts are linked and the settings each SDK receives. The
 * second checks that pausing and resuming the activity reaches the ad and attribution SDKs. The
 * third checks that a missing library shows an error dialog and never calls into the game.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.AdX.tag.AdXConnect;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.deltadna.android.sdk.DDNA;
import com.facebook.FacebookSdk;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import io.fabric.sdk.android.Fabric;
import net.singular.sdk.Singular;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchLinksEveryPartAndStartsTheSdks() throws Exception {
        launch();

        // The whole game log is compared, so any added or reordered native init call fails here.
        // The device id request comes last.
        assertEquals("the native library is linked in Workers order", java.util.Arrays.asList(
                "TouchApplication.nativeCreateApp()", "TouchApplication.nativeInit()",
                "CBTLSSocket.initSocketNative()", "Utils.initUtilsNative()",
                "PokerCasts.initCastsNative()", "PokerCasts.initPlayerNative()",
                "PokerCastsDownloader.initDownloaderNative()", "FacebookController.init()",
                "DeltaDNAController.init()", "Analytics.init()", "InAppPurchases.initSellerNative()",
                "InAppPurchases.initMarketerNative()", "GetSocialController.init()", "UAController.init()",
                "MarketingTracker.init()", "SupersonicController.init()", "MainActivity.getCurrentDeviceID()"),
                game());
        assertSame(activity, app.getMainActivity());

        Object[] kits = Fabric.getKits();
        // Crashlytics must be the first kit and its NDK kit the second.
        assertTrue(kits[0] instanceof Crashlytics && kits[1] instanceof CrashlyticsNdk);
        assertSame(app, FacebookSdk.getApplicationContext());
        PushManager push = UAirship.shared().getPushManager();
        assertEquals(R.drawable.notif_icon, push.getNotificationFactory().getSmallIconId());
        assertTrue(push.isPushEnabled() && push.isUserNotificationsEnabled());
        assertEquals("ua-gcm-sender", UAirship.shared().getAirshipConfigOptions().gcmSender);
        assertEquals("delta-dna-env-key", DDNA.getConfiguration().environmentKey);
        assertTrue(DDNA.getSettings().onInitSendClientDeviceEvent());
        assertEquals("adx-app-key", AdXConnect.getKey());
        assertEquals("apps-flyer-dev-key", AppsFlyerLib.getInstance().getDevKey());
        // The customer user id is set to the device id at launch.
        assertEquals("device-id", AppsFlyerLib.getInstance().getCustomerUserId());
        // Grouped into one array so a single assertion shows all three Singular settings: the key,
        // the app id taken from the package name, and sandbox on.
        assertArrayEquals(new Object[] {"singular-api-key", "com.elmedor.cebo", true},
                new Object[] {Singular.getApiKey(), Singular.getAppId(), Singular.isSandbox()});
    }

    @Test
    public void lifecycleReachesTheWorkers() throws Exception {
        launch();
        controller.pause();
        assertTrue(Singular.isPaused() && SupersonicFactory.getInstance().isPaused());
        controller.resume();
        assertFalse(Singular.isPaused() || SupersonicFactory.getInstance().isPaused());
    }

    @Test
    public void missingNativeLibraryShowsTheDialog() throws Exception {
        // Points the library name meta-data at a name that does not exist, so loading the native
        // library fails.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                "com.elmedor.cebo").applicationInfo.metaData.putString("android.app.lib_name", "missing");
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        assertEquals("Unable to start the application",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The lifecycle steps after the failure run as well, and the game log must stay empty
        // through all of them.
        controller.pause().stop().restart().start().resume();
        assertTrue("nothing reached the library", game().isEmpty());
    }
}
