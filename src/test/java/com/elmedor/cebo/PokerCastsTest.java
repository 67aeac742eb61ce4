/*
 * Exercises the game's video features against a local BrightCoveServer: playlist and thumbnail
 * lookups, starting the player, and downloading to the cache with pause, resume, failure and
 * removal. Setup fills the server with two videos in playlist 3, launches the app, and keeps the
 * downloader and the first playlist record that every test uses. App internals are reached by
 * reflection through field and call. Asynchronous results are awaited as game calls with
 * awaitGame, or as state with the local await poller. The server is stopped after each test.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.elmedor.cebo.util.BrightCoveUtils;
import com.elmedor.cebo.util.PokerCastsRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import stubs.server.BrightCoveServer;

public class PokerCastsTest extends AppTestBase {
    private BrightCoveServer server;
    /**
     * 32 << 20 is 33,554,432 bytes, large enough for a download to be paused part-way with fewer
     * bytes on disk than the full video.
     */
    private final byte[] video = new byte[32 << 20];
    private Object downloader;
    private PokerCastsRecord record;

    @Before
    public void catalogue() throws Exception {
        // A fixed seed keeps the content repeatable, and random bytes make the whole-file
        // comparison catch any misplaced range.
        new Random(7).nextBytes(video);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60 by 40 PNG is the thumbnail source; the callback is later checked for different
        // dimensions, so the app does not pass these bytes through unchanged.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = new BrightCoveServer(18483);
        // Video 7 has both descriptions and a 90000 ms duration; video 8 has no long description
        // and a one-byte file.
        server.addVideo(7, "Final table", "Short", "Long", 90000, png.toByteArray(), video);
        server.addVideo(8, "Bluff", "Only short", null, 60000, png.toByteArray(), new byte[1]);
        server.addPlaylist(3, 7, 8);
        launch();
        downloader = field(app, "castsDownloader");
        // Records come back in playlist order, so index 0 is video 7.
        record = BrightCoveUtils.loadPlaylist("token", 3)[0];
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void playlistThumbnailAndStreaming() throws Exception {
        Object casts = field(app, "casts");
        // The last argument is a callback id, echoed as the final argument of the callback.
        call(casts, "getRecords", "token", "3", 1);
        String records = awaitGame("PokerCasts.getRecordsCallback");
        // The pattern shows that the long description is preferred, falling back to the short one
        // when it is null, and that 90000 ms is reported as 90 seconds.
        assertTrue(records, records.matches(".*videoID=7, description=Long, .*title=Final table, videoURL="
                + server.fileURL("7.mp4") + ", .*durationInSec=90, sizeInBytes=" + video.length
                + ".*videoID=8, description=Only short, .*title=Bluff.*\\], 1\\)"));

        call(casts, "getThumb", "token", "7", server.fileURL("7.png"), 2);
        String thumb = awaitGame("PokerCasts.getVideoThumbCallback");
        // The PNG signature, then IHDR with width 120 and height 120.
        assertTrue(thumb.substring(0, 120), thumb.startsWith("PokerCasts.getVideoThumbCallback(7, "
                + "[-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 120, 0, 0, 0, 120, ")
                && thumb.endsWith("], 2)"));

        call(casts, "play", record);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PokerCastsPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.fileURL("7.mp4"), intent.getStringExtra("PLAY_URL"));
        // Building the player with the started intent shows that its first content child is a
        // VideoView given that path and started.
        ShadowVideoView view = shadowOf((VideoView) ((ViewGroup) Robolectric.buildActivity(PokerCastsPlayer.class,
                intent).setup().get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(server.fileURL("7.mp4"), view.getVideoPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }

    @Test
    public void downloadsToTheCacheOnce() throws Exception {
        call(downloader, "download", record);
        // Progress goes out every 100 ms, from when the record is stored as Downloading.
        awaitGame("PokerCastsDownloader.downloadingProgress(7, ");
        // A repeated request while the first is still running must not start another transfer.
        call(downloader, "download", record);
        String done = awaitGame("PokerCastsDownloader.downloadCompleted");
        File file = new File(app.getCacheDir(), "7");
        assertTrue(done, done.contains("videoFilePath=" + file + ",") && done.contains("downloadingState=Downloaded"));
        // The server keeps one entry per request, so a size of 1 proves the second download call
        // reused the running transfer.
        assertEquals("one request", 1, server.rangeHeaders().size());
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        PokerCastsRecord stored = ((PokerCastsRecord[]) call(downloader, "getActiveItems"))[0];
        assertEquals(PokerCastsRecord.DownloadingState.Downloaded, stored.getDownloadingState());
        assertEquals(file.toString(), stored.getVideoFilePath());

        // The current size is the index the next call will take.
        int calls = game().size();
        call(downloader, "download", record);
        // A record that is already downloaded completes at once, without a network request.
        assertTrue("reported at once", game().get(calls).startsWith("PokerCastsDownloader.downloadCompleted"));
        call(field(app, "casts"), "play", stored);
        // Playing a downloaded record passes the local file path instead of the server URL.
        assertEquals(file.toString(), shadowOf(activity).getNextStartedActivity().getStringExtra("PLAY_URL"));

        call(downloader, "removeRecordFromDownloads", "7");
        // Removal finishes asynchronously, hence the polling; it also deletes the cached file.
        await(() -> ((PokerCastsRecord[]) call(downloader, "getActiveItems")).length == 0);
        assertFalse(file.exists());
    }

    @Test
    public void pausedDownloadResumesByRange() throws Exception {
        call(downloader, "download", record);
        // Waiting for progress above zero makes the pause land in the middle of the transfer.
        await(() -> (Float) call(downloader, "getDownloadingProgress") > 0);
        call(downloader, "pauseDownloading", "7");
        await(() -> (Integer) call(downloader, "getDownloadingItemsCount") == 0);
        PokerCastsRecord stored = ((PokerCastsRecord[]) call(downloader, "getActiveItems"))[0];
        assertEquals(PokerCastsRecord.DownloadingState.Paused, stored.getDownloadingState());
        // Partial data is kept under tmp in the cache, separate from the finished file's name.
        long partial = new File(app.getCacheDir(), "tmp/7").length();
        assertTrue(partial + " read", partial > 0 && partial < video.length);
        // Progress reads 0 again once nothing is downloading.
        assertEquals(0f, (Float) call(downloader, "getDownloadingProgress"), 0);

        call(downloader, "download", stored);
        awaitGame("PokerCastsDownloader.downloadCompleted");
        // The resumed request asks for the remainder from the partial length; for example, 5000000
        // bytes on disk gives "bytes=5000000-".
        assertEquals("bytes=" + partial + "-", server.rangeHeaders().get(1));
        assertArrayEquals(video, Files.readAllBytes(new File(app.getCacheDir(), "7").toPath()));
    }

    @Test
    public void failedDownloadIsReportedAndResumable() throws Exception {
        // The server answers 404 for this file, and that status is reported as the failure code.
        server.failFile("7.mp4");
        call(downloader, "download", record);
        assertEquals("PokerCastsDownloader.downloadFailed(7, 404)", awaitGame("PokerCastsDownloader.downloadFailed"));
        PokerCastsRecord stored = ((PokerCastsRecord[]) call(downloader, "getActiveItems"))[0];
        // A failed download is kept as Paused so it can be resumed, and no finished file is
        // created.
        assertEquals(PokerCastsRecord.DownloadingState.Paused, stored.getDownloadingState());
        assertFalse(new File(app.getCacheDir(), "7").exists());

        PokerCastsRecord bad = BrightCoveUtils.loadPlaylist("token", 3)[1];
        // A URL that cannot be requested fails without any HTTP status, so -1 is reported with
        // video ID 8.
        bad.setVideoURL("no url");
        call(downloader, "download", bad);
        assertEquals("PokerCastsDownloader.downloadFailed(8, -1)", awaitGame("PokerCastsDownloader.downloadFailed(8"));
    }

    @Test
    public void updateChangesOnlyTheSameVideoID() throws Exception {
        Object helper = field(downloader, "helper");
        // IDs that differ from v_1 only in one character or only in case check that the state
        // update matches the video ID exactly.
        for (String vid : new String[] {"v_1", "vx1", "V_1"}) {
            record.setVideoID(vid);
            call(helper, "addVideo", vid, record);
        }
        call(downloader, "pauseDownloading", "v_1");
        StringBuilder rows = new StringBuilder();
        for (PokerCastsRecord stored : (PokerCastsRecord[]) call(downloader, "getActiveItems"))
            rows.append(stored.getVideoID()).append(' ').append(stored.getDownloadingState()).append(", ");
        assertEquals("v_1 Paused, vx1 Unknown, V_1 Unknown, ", rows.toString());
    }

    @Test
    public void failedThumbnailLookupLeavesTheProcessRunning() throws Exception {
        // The default handler is process-wide, so it is saved here and restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // Video 99 is not on the server; the failed lookup must throw nothing on its
            // background thread and send no callback with id 4.
            call(field(app, "casts"), "getThumb", "token", "99", server.fileURL("99.png"), 4);
            call(field(app, "casts"), "getThumb", "token", "7", server.fileURL("7.png"), 5);
            awaitGame("PokerCasts.getVideoThumbCallback(7");
            // The pause gives the failed lookup's thread time to finish before uncaught exceptions
            // are checked.
            Thread.sleep(200);
            assertEquals(Collections.emptyList(), uncaught);
            assertFalse(game().stream().anyMatch(line -> line.endsWith(", 4)")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Polls the condition, yielding between tries, and fails with "timed out" once 10 seconds
     * (10_000_000_000 ns) have passed.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.call(); Thread.yield()) {
            assertTrue("timed out", System.nanoTime() < end);
        }
    }
}
