/*
 * Tests how the app treats the main expansion archive. A delivered zip whose expansion_info.json
 * has the expected pack version is extracted into external files and deleted, while a mismatch is
 * removed and reported as failed. An already extracted matching folder is left alone, and the
 * download path reports progress and failure to the game. deliver writes the zip before launch,
 * because extraction is checked as the app starts.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elmedor.cebo.util.ExtensionDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ExpansionTest extends AppTestBase {

    /** The main expansion archive of EXPANSION_PACK_VC, as Google Play delivers it. */
    private static File archive() {
        // The name comes from the expansion helpers with the main flag set and version code 3, so
        // it is the path the app looks for at that version.
        Context c = RuntimeEnvironment.getApplication();
        return new File(Helpers.generateSaveFileName(c, Helpers.getExpansionAPKFileName(c, true, 3)));
    }

    private static void deliver(String packVc) throws Exception {
        File zip = archive();
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The directory entry is written first, then the info file whose expansion_pack_vc
            // decides whether the app accepts the archive.
            out.putNextEntry(new ZipEntry("expansion/"));
            out.putNextEntry(new ZipEntry("expansion/expansion_info.json"));
            out.write(("{\"expansion_pack_vc\":\"" + packVc + "\"}").getBytes("UTF-8"));
        }
    }

    private File info() {
        return new File(activity.getExternalFilesDir(null), "expansion/expansion_info.json");
    }

    @Test
    public void deliveredArchiveIsExtractedAtLaunch() throws Exception {
        deliver("3");
        launch();

        assertTrue("extracted into the external files folder", info().isFile());
        assertFalse("archive deleted", archive().exists());
        assertTrue(app.isExpansionAvailable());
        assertTrue(game().toString(), game().contains("Utils.onExpansionExtractionSucceeded()"));
    }

    @Test
    public void mismatchedArchiveIsRemoved() throws Exception {
        deliver("2");
        launch();

        // Checks the expansion folder itself, so the mismatched extraction must be removed
        // entirely, not only its info file.
        assertFalse("extracted files removed", info().getParentFile().exists());
        assertFalse(app.isExpansionAvailable());
        assertTrue(game().toString(), game().contains("Utils.onExpansionExtractionFailed()"));
        assertFalse(game().contains("Utils.onExpansionExtractionSucceeded()"));
    }

    @Test
    public void matchingExtractedFolderIsNotExtractedAgain() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "expansion");
        dir.mkdirs();
        // A matching info file already in place makes launch skip extraction, so the archive stays
        // and no extraction line reaches the game.
        Files.write(new File(dir, "expansion_info.json").toPath(), "{\"expansion_pack_vc\":\"3\"}".getBytes("UTF-8"));
        deliver("3");
        launch();

        assertTrue(archive().exists());
        assertTrue(app.isExpansionAvailable());
        assertFalse(game().stream().anyMatch(line -> line.startsWith("Utils.onExpansionExtraction")));
    }

    @Test
    public void downloadIsRefusedByLicensing() throws Exception {
        launch();
        ExtensionDownloaderService svc = Robolectric.setupService(ExtensionDownloaderService.class);
        // Binding to the downloader service returns this service's own binder, so the activity
        // talks to the service object set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExtensionDownloaderService.class), svc.onBind(null));

        activity.startExpansionDownloading();
        idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ExtensionDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals("the unlicensed failure reaches the game", "Utils.onExpansionDownloadFailed(downloading failed)",
                awaitGame("Utils.onExpansionDownloadFailed"));
        assertTrue(game().contains("Utils.onExpansionDownloadProgress(0%)"));

        // A full lifecycle round trip reconnects to the service and must not make it stop itself.
        controller.pause().stop().restart().start().resume();
        idle();
        assertFalse("reconnecting aborts no download", shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void completedDownloadIsExtracted() throws Exception {
        launch();
        // 50 done out of 200 in total gives the 25% progress line.
        activity.onDownloadProgress(new DownloadProgressInfo(200, 50));
        // State 5 with no archive present reports a failed download. The same state after deliver
        // extracts the archive and reports success, with the extraction line before the download
        // line.
        activity.onDownloadStateChanged(5);
        idle();
        deliver("3");
        activity.onDownloadStateChanged(5);
        idle();

        assertEquals(Arrays.asList("Utils.onExpansionDownloadProgress(25%)", "Utils.onExpansionDownloadFailed()",
                "Utils.onExpansionExtractionSucceeded()", "Utils.onExpansionDownloadSucceeded()"),
                game().subList(game().size() - 4, game().size()));
        assertTrue(info().isFile() && app.isExpansionAvailable());
    }
}
