/*
 * Checks, after a full launch, that the marketing, ad, push and referral workers pass the game's
 * calls on to their SDKs and pass SDK callbacks back to the game. Each test takes a worker from
 * the app by name and drives it through reflective calls, as the game would. It then compares what
 * the SDK objects recorded, or which lines reached the game log. Conversion data, tracker calls,
 * rewarded video, push tags and inbox, and invites with referral data each get their own test.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.AdX.tag.AdXConnect;
import com.appsflyer.AppsFlyerLib;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.richpush.RichPushUser;

import im.getsocial.sdk.GetSocial;
import net.singular.sdk.Singular;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import stubs.server.AppsFlyerLogServer;

public class AttributionTest extends AppTestBase {

    /**
     * Builds an insertion-ordered map from alternating key and value arguments; for example,
     * conversion("a", "1", "b", null) gives {a=1, b=null}. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, String> conversion(String... pairs) {
        Map<String, String> data = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void conversionDataSetsDimensionsAndReportsAttribution() throws Exception {
        launch();
        // Before any conversion data arrives, the campaign lookup yields an empty string rather
        // than null.
        assertEquals("", activity.getAppsFlyerLibData("campaign"));
        AppsFlyerLib.getInstance().getConversionListener().onInstallConversionDataLoaded(
                conversion("campaign", "spring", "af_sub1", "sig"));
        // Only the last two game lines are compared, because launch already logged its own calls.
        // The expected list order follows the LinkedHashMap order built by conversion.
        assertEquals(Arrays.asList("Utils.setGADimentionsForAppsFlyer(, spring)",
                "Utils.reportDNAEventAppsFlyerAttribution([campaign, spring, af_sub1, sig])"),
                game().subList(game().size() - 2, game().size()));
        assertEquals("spring", activity.getAppsFlyerLibData("campaign"));

        // Organic data without a campaign still reports attribution but must not set dimensions,
        // so the line before the report is checked to be something else.
        AppsFlyerLib.getInstance().getConversionListener().onInstallConversionDataLoaded(
                conversion("af_status", "Organic"));
        assertEquals("Utils.reportDNAEventAppsFlyerAttribution([af_status, Organic])", game().get(game().size() - 1));
        assertFalse(game().get(game().size() - 2).startsWith("Utils.setGADimentionsForAppsFlyer"));
    }

    @Test
    public void marketingTrackerReachesItsServices() throws Exception {
        launch();
        MarketingTracker tracker = worker("marketingTracker");
        // The log endpoint comes from the manifest meta-data, so the local server starts on that
        // host and port to catch the request.
        Uri logService = Uri.parse(app.getUtils().getMetaDataFromManifest("APPS_FLYER_LOG_SERVICE_URL"));
        AppsFlyerLogServer server = new AppsFlyerLogServer();
        server.start(logService.getHost(), logService.getPort());
        try {
            AppsFlyerLib.getInstance().giveAppsFlyerUID("af-uid");
            AppsFlyerLib.getInstance().getConversionListener().onInstallConversionDataLoaded(
                    conversion("af_sub1", "sig", "af_sub2", null, "campaign", "spring"));
            call(tracker, "trackAppsFlyerFirstLaunch", "user-hash");
            // The request arrives off the test thread, so this polls up to 200 times at 25 ms,
            // about five seconds, before the assertion below.
            for (int i = 0; i < 200 && server.getRequests().isEmpty(); i++) {
                Thread.sleep(25);
            }
            // Expects exactly one request: the manifest URL's path and query, followed by fields
            // built from the referrer, the user hash passed in, the af_sub1 signal and the UID
            // given above.
            assertEquals(Collections.singletonList(logService.getPath() + "?" + logService.getQuery()
                    + "&referrer=psplay%3Afirstlaunch%3Aandroid&cn=null&wid=user-hash&signalid=sig&afid=af-uid"),
                    server.getRequests());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            server.stop();
        }

        call(tracker, "trackAdXEvent", "Sale", "1.99", "USD");
        assertArrayEquals(new String[] {"Sale", "1.99", "USD"}, AdXConnect.getEvents().get(AdXConnect.getEvents().size() - 1));
        // A null referral makes the AdX tracker report unavailable, while an empty one counts as
        // available, so the worker tells null apart from empty.
        AdXConnect.giveReferral(null);
        assertEquals(false, call(tracker, "isAdxTrackerAvailable"));
        AdXConnect.giveReferral("");
        assertEquals(true, call(tracker, "isAdxTrackerAvailable"));

        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // Each check reads the last entry the SDK recorded, so only the call just made is
        // examined.
        call(tracker, "trackAppsFlyerEvent", "level", "5");
        assertEquals(Collections.singletonMap("eventValue", "5"), af.getEventValues().get(af.getEventValues().size() - 1));
        call(tracker, "trackAppsFlyerPurchaseEvent", "buy", "2.99", "EUR", "tx1");
        assertEquals("EUR", af.getCurrencyCode());
        assertEquals("tx1", af.getEventValues().get(af.getEventValues().size() - 1).get("af_receipt_id"));
        call(tracker, "trackAppsFlyerCustomerID", "customer");
        assertEquals("customer", af.getCustomerUserId());
        // Index 2 of the recorded validation holds the purchase JSON that was passed as the second
        // argument.
        call(tracker, "validateAppsFlyerPurchase", "sig", "{json}", "2.99", "EUR");
        assertEquals("{json}", af.getValidations().get(af.getValidations().size() - 1)[2]);
        assertEquals("af-uid", call(tracker, "getAppsFlyerUID"));
        assertEquals("spring", call(tracker, "getAppsFlyerCampaign"));

        Singular.giveSingularId("singular-id");
        assertEquals("singular-id", call(tracker, "getSingularID"));
        call(tracker, "trackSingularUserByHash", "hash");
        call(tracker, "singularEvent", "win", "{\"chips\":5}");
        // The recorded revenue is ordered currency, amount, product, which is not the order the
        // tracker's call takes them in.
        call(tracker, "singularPurchase", "coins", 1.99, "USD");
        assertEquals("hash", Singular.getCustomUserId());
        assertArrayEquals(new String[] {"win", "{\"chips\":5}"}, Singular.getEvents().get(Singular.getEvents().size() - 1));
        assertArrayEquals(new Object[] {"USD", 1.99, "coins"}, Singular.getRevenues().get(Singular.getRevenues().size() - 1));
    }

    @Test
    public void rewardedVideoStartsOnceAndReportsOnTheUiThread() throws Exception {
        launch();
        SupersonicController ads = worker("supersonic");
        Supersonic supersonic = SupersonicFactory.getInstance();
        // The second init keeps the first app key but takes the new user id, so the SDK is started
        // only once.
        call(ads, "initRewardedVideo", "app-key", "user-1");
        call(ads, "initRewardedVideo", "other-key", "user-2");
        assertEquals("app-key", supersonic.getAppKey());
        assertEquals("user-2", supersonic.getUserId());
        supersonic.giveRewardedVideoAvailable(true);
        assertEquals(true, call(ads, "isRewardedVideoAvailable"));
        // Cleared so the list holds only the two shows made below.
        supersonic.getShownPlacements().clear();
        call(ads, "showRewardedVideo", "bonus");
        // An empty placement name reaches the SDK as null.
        call(ads, "showRewardedVideo", "");
        assertEquals(Arrays.asList("bonus", null), supersonic.getShownPlacements());

        RewardedVideoListener listener = supersonic.getRewardedVideoListener();
        listener.onVideoAvailabilityChanged(true);
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdRewarded(new Placement("bonus", "chips", 50));
        listener.onRewardedVideoAdClosed();
        // The listener's callbacks reach the game only after the main looper runs, which is why
        // idle is called before reading the log.
        idle();
        // The reward line carries the placement name and the amount, not the reward name.
        assertEquals(Arrays.asList("SupersonicController.onVideoAvailabilityChanged(true)",
                "SupersonicController.onRewardedVideoAdOpened()",
                "SupersonicController.onRewardedVideoAdRewarded(bonus, 50)",
                "SupersonicController.onRewardedVideoAdClosed()"), game().subList(game().size() - 4, game().size()));
    }

    @Test
    public void urbanAirshipTagsInboxUserAndTokens() throws Exception {
        launch();
        UAController ua = worker("urbanAirship");
        // The cast to Object passes the array as one argument instead of spreading it into
        // varargs. The empty tag and the repeated one drop out, leaving vip and es.
        call(ua, "setTags", (Object) new String[] {"vip", "", "vip", "es"});
        assertEquals(new HashSet<String>(Arrays.asList("vip", "es")),
                new HashSet<String>(Arrays.asList((String[]) call(ua, "getCurrentTags"))));
        // updateRegistration replaces the tag set rather than adding to it, and triggers exactly
        // one registration update.
        call(ua, "updateRegistration", (Object) new String[] {"new"});
        assertEquals(Collections.singleton("new"), UAirship.shared().getPushManager().getTags());
        assertEquals(1, UAirship.shared().getPushManager().getRegistrationUpdates());

        RichPushMessage first = new RichPushMessage("m1");
        RichPushMessage second = new RichPushMessage("m2");
        UAirship.shared().getInbox().giveMessages(Arrays.asList(first, second));
        RichPushUser user = new RichPushUser("ua-user");
        UAirship.shared().getInbox().giveUser(user);
        // After m1 is marked read, getMessages still returns both messages while getUnreadMessages
        // returns only m2.
        call(ua, "markMessageAsRead", "m1");
        assertArrayEquals(new RichPushMessage[] {first, second}, (Object[]) call(ua, "getMessages"));
        assertArrayEquals(new RichPushMessage[] {second}, (Object[]) call(ua, "getUnreadMessages"));
        assertEquals(user, call(ua, "getUser"));

        UAController.trackUrbanAirshipUserByHash("hash");
        assertEquals("hash", UAirship.shared().getPushManager().getNamedUser().getId());
        // Before any token is given, the GCM token reads as an empty string.
        assertEquals("", call(ua, "gcmToken"));
        UAirship.shared().getPushManager().giveGcmToken("gcm");
        UAirship.shared().getPushManager().giveAdmId("adm");
        assertEquals("gcm", call(ua, "gcmToken"));
        assertEquals("adm", call(ua, "admToken"));
    }

    @Test
    public void getSocialInvitesAndPassesReferralData() throws Exception {
        launch();
        GetSocialController social = worker("getSocial");
        // After initService, pausing and resuming the activity is expected to pause and resume
        // GetSocial too.
        call(social, "initService");
        GetSocial getSocial = GetSocial.getInstance();
        assertTrue(getSocial.isInitialized());
        controller.pause();
        assertTrue(getSocial.isPaused());
        controller.resume();
        assertFalse(getSocial.isPaused());

        getSocial.giveSupportedInviteProviders("facebook", "whatsapp");
        assertArrayEquals(new String[] {"facebook", "whatsapp"}, (String[]) call(social, "getSupportedProviders"));
        // The invite's referral data carries the ps id, provider and user hash; it is compared as
        // a map, so entry order does not matter.
        call(social, "sendInvite", "whatsapp", "ps-1", "hash-1");
        assertEquals("whatsapp", getSocial.getInviteProviders().get(getSocial.getInviteProviders().size() - 1));
        assertEquals(conversion("psId", "ps-1", "provider", "whatsapp", "userHash", "hash-1"),
                getSocial.getInviteReferralData().get(getSocial.getInviteReferralData().size() - 1));

        // Incoming referral data reaches the game as its psId, provider and userHash values, in
        // that order.
        getSocial.giveReferralData(Collections.singletonList(conversion("psId", "ps-2", "provider", "facebook", "userHash", "hash-2")));
        assertEquals("GetSocialController.getSocialReferralDataCallback(ps-2, facebook, hash-2)", game().get(game().size() - 1));
    }
}
