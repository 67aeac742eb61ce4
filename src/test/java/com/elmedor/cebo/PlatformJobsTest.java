/*
 * Exercises the app's Android-facing jobs under Robolectric: deep links and notification extras
 * reaching the game, volume broadcasts, the quit dialog, scheduled local notifications, the backup
 * agent, the web page pop-up, price parsing and the licence check. Each test drives the app
 * through the platform or a public activity method. It then checks either the string calls the
 * game received, read from game(), or the state Robolectric's shadows recorded. Tests that need an
 * activity call launch() first, and tests share nothing beyond what AppTestBase sets up.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.AdX.tag.AdXConnect;
import com.elmedor.cebo.util.LocalNotificationDbHelper;
import com.elmedor.cebo.util.Price;
import com.elmedor.cebo.util.WebPagePopUp;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PlatformJobsTest extends AppTestBase {

    @Test
    public void launchLinksReachTheGame() throws Exception {
        // A browsable VIEW link with the app's own scheme; the "data" extra carries a tag array
        // that reaches the game separately from the link's promo query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cebo://open?promo=summer"))
                .addCategory(Intent.CATEGORY_BROWSABLE).putExtra("data", new String[] {"tag", "42"});
        // Resolving through the package manager checks the manifest's intent filter, so a change
        // to its scheme or category fails here before anything is launched.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);
        launch(link.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        // The promo value from the query comes first, followed by the whole URI string.
        assertTrue(game().contains("Utils.onPromoLinkFetched(summer, cebo://open?promo=summer)"));
        // The tag extra is handled after the link, so it is the last recorded call, printed in
        // Arrays.toString form.
        assertEquals("Utils.onNotificationTagNative([tag, 42])", game().get(game().size() - 1));
        // A new intent on the running activity takes the same tag path with no link at all, as
        // when a notification is tapped while the game is open.
        activity.onNewIntent(new Intent().putExtra("data", new String[] {"later"}));
        assertEquals("Utils.onNotificationTagNative([later])", game().get(game().size() - 1));

        // Taking the event count first lets the check index exactly the event this launch adds,
        // whatever earlier launches recorded.
        int events = AdXConnect.getEvents().size();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("cebo://open?ADXID=adx-7")));
        // A link with ADXID is reported as a DeepLinkLaunch event carrying the id and an empty
        // third value.
        assertArrayEquals(new String[] {"DeepLinkLaunch", "adx-7", ""}, AdXConnect.getEvents().get(events));
        // The promo call count stays at one, so the ADXID link, which has no promo parameter, adds
        // no promo call.
        assertEquals(1, game().stream().filter(line -> line.startsWith("Utils.onPromoLinkFetched")).count());
    }

    @Test
    public void volumeChangeReportsTheMusicStream() throws Exception {
        launch();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        assertEquals("Utils.setVolume(6)", game().get(game().size() - 1));
    }

    @Test
    public void quitDialogShowsOnceAndCancelOrBackClearsIt() throws Exception {
        launch();
        // The second request arrives while the first dialog exists and must not show another, so
        // exactly one dialog is shown.
        activity.showCloseConfirmation();
        activity.showCloseConfirmation();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Title, message and button texts are compared as these key strings.
        assertEquals("ALERT_BTN_QUIT", shadowOf(dialog).getTitle().toString());
        assertEquals("ALERT_QUIT_BODY", shadowOf(dialog).getMessage().toString());
        assertEquals("ALERT_BTN_OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button must clear closeConfirmationDialog, otherwise the next request would
        // be refused.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(field(activity, "closeConfirmationDialog"));

        activity.showCloseConfirmation();
        idle();
        // Cancelling, as Back does, takes a different path from the button and must also clear the
        // field; the total of 2 shown dialogs proves the second request was not blocked.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(field(activity, "closeConfirmationDialog"));
    }

    @Test
    public void scheduledLocalNotificationsArePostedAndTheirRecordsDeleted() throws Exception {
        launch();
        long now = System.currentTimeMillis();
        // The first two use id 5, so the second replaces the first: two records remain, and no
        // alarm is left at now + 30000.
        app.getUtils().scheduleLocalNotification(5, "An older text", new String[] {"older"}, now + 30000);
        app.getUtils().scheduleLocalNotification(5, "Your chips are ready", new String[] {"chips"}, now + 60000);
        app.getUtils().scheduleLocalNotification(6, "A table is waiting", new String[] {"table", "9"}, now + 120000);

        LocalNotificationService service = Robolectric.setupService(LocalNotificationService.class);
        // An intent with no extras posts nothing and keeps the stored records.
        call(service, "onHandleIntent", new Intent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        SQLiteDatabase db = new LocalNotificationDbHelper(app).getReadableDatabase();
        assertEquals("stored, and kept for an intent with no extras", 2, DatabaseUtils.queryNumEntries(db, LocalNotificationDbHelper.TABLE_NAME));
        db.close();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Sorting compares the trigger times regardless of the order the alarms were scheduled in.
        assertEquals(List.of(now + 60000, now + 120000), alarms.stream().map(alarm -> alarm.triggerAtTime).sorted().toList());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Each alarm's saved intent is replayed into the service, as the alarm going off would
            // deliver it.
            call(service, "onHandleIntent", shadowOf(alarm.operation).getSavedIntent());
        }

        // Each row is the notification id, the expected text, then the tag array expected in the
        // tap intent.
        String[][] shown = {{"5", "Your chips are ready", "chips"}, {"6", "A table is waiting", "table", "9"}};
        for (String[] expected : shown) {
            Notification notification = shadowOf(manager).getNotification(Integer.parseInt(expected[0]));
            assertEquals(expected[1], shadowOf(notification).getContentText());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            // copyOfRange drops the id and text, so {"6", "A table is waiting", "table", "9"}
            // expects {"table", "9"}.
            assertArrayEquals(Arrays.copyOfRange(expected, 2, expected.length), tap.getStringArrayExtra("data"));
        }
        db = new LocalNotificationDbHelper(app).getReadableDatabase();
        // Posting a notification deletes its record, so the table ends empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, LocalNotificationDbHelper.TABLE_NAME));
        db.close();
    }

    @Test
    public void backupAgentBacksUpUserPreferences() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest must name this class as the application's backup agent.
        assertEquals(PrefsBackupAgent.class.getName(), context.getApplicationInfo().backupAgentName);
        PrefsBackupAgent agent = Robolectric.buildBackupAgent(PrefsBackupAgent.class).create().get();
        // The helpers map is read by reflection from the agent's dispatcher; its "prefs" entry
        // must back up exactly the user_preferences group.
        Map<?, ?> helpers = (Map<?, ?>) field(field(agent, "mDispatcher"), "mHelpers");
        assertArrayEquals(new String[] {"user_preferences"}, (String[]) field(helpers.get("prefs"), "mPrefGroups"));
    }

    @Test
    public void webPagePopUpOpensWithHeadersReloadsOnceForAFragmentAndCloses() throws Exception {
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The child count before showing tells which index the pop-up takes.
        int gameViews = content.getChildCount();
        // Headers are passed flat as name, value pairs; the second call comes while a pop-up is
        // showing and must be ignored.
        activity.showWebPagePopUp("http://localhost/news#top", new String[] {"Authorization", "token", "Accept-Language", "fr"}, true, false);
        activity.showWebPagePopUp("http://localhost/other", new String[0], true, false);
        idle();
        assertEquals("one pop-up at a time", gameViews + 1, content.getChildCount());
        WebPagePopUp popUp = (WebPagePopUp) content.getChildAt(gameViews);
        assertTrue(popUp.isShown());
        WebView webView = popUp.findViewById(R.id.webView);
        View progress = popUp.findViewById(R.id.progress_bar);
        assertEquals("http://localhost/news#top", shadowOf(webView).getLastLoadedUrl());
        // The flat pairs arrive at the WebView as a header map.
        assertEquals(Map.of("Authorization", "token", "Accept-Language", "fr"), shadowOf(webView).getLastAdditionalHttpHeaders());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Starting a page shows the progress bar.
        client.onPageStarted(webView, "http://localhost/news#top", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Loading about:blank first makes a reload visible: after the page finishes, the last
        // loaded URL is the fragment URL again.
        webView.loadUrl("about:blank");
        client.onPageFinished(webView, "http://localhost/news#top");
        assertEquals("http://localhost/news#top", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
        // A second finish for the same URL does not reload, so about:blank stays the last URL and
        // the reload happens only once.
        webView.loadUrl("about:blank");
        client.onPageFinished(webView, "http://localhost/news#top");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        // The close button removes the pop-up from the content view.
        popUp.getCloseBtn().performClick();
        idle();
        assertEquals(gameViews, content.getChildCount());
        // With the last two flags reversed, the close button is hidden, and removeWebPagePopUp is
        // how the pop-up is closed.
        activity.showWebPagePopUp("http://localhost/other", new String[0], false, true);
        idle();
        popUp = (WebPagePopUp) content.getChildAt(gameViews);
        assertEquals(View.GONE, popUp.getCloseBtn().getVisibility());
        activity.removeWebPagePopUp();
        idle();
        assertEquals(gameViews, content.getChildCount());
    }

    @Test
    public void pricesParseAndPrintInTheirLayout() {
        // Each case pairs an input with its currency: symbol before with a dot, symbol before with
        // a comma, and symbol after with a space. toString must rebuild the exact input.
        String[][] cases = {{"$2.99", "$"}, {"R$2,99", "R$"}, {"2,99 €", "€"}};
        for (String[] c : cases) {
            Price price = Price.parsePrice(c[0]);
            assertEquals(2.99, price.getValue(), 1e-9);
            assertEquals(c[1], price.getCurrency());
            assertEquals(c[0], price.toString());
        }
    }

    @Test
    public void licenceCheckIsRefused() throws Exception {
        launch();
        // The last log under the handler's tag is the refusal message with its code.
        List<ShadowLog.LogItem> refusals = ShadowLog.getLogsForTag(LicenseHandler.TAG);
        assertEquals("dont allow: 561", refusals.get(refusals.size() - 1).msg);
    }

    @Test
    public void terminatingDropsThePendingLicenceAnswer() throws Exception {
        // Terminating straight after create, before the pending licence answer is handled, means
        // idle() finds nothing to log.
        Robolectric.buildActivity(MainActivity.class).create().get().getApplication().onTerminate();
        idle();
        assertTrue(ShadowLog.getLogsForTag(LicenseHandler.TAG).isEmpty());
    }
}
