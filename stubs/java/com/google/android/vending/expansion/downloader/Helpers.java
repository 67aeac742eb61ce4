/*
 * Stand-in for Google Play's expansion downloader library (not served): names and places of the
 * expansion files, state names and progress text.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    /** For example "main.3.com.example.app.obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The file's path in the app's OBB folder, <external storage>/Android/obb/<package>. */
    public static String generateSaveFileName(Context c, String fileName) {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + c.getPackageName() + "/" + fileName).getPath();
    }

    /** Names the paused and failed states DownloaderService reports; state_unknown any other. */
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return R.string.state_paused_by_request;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                return R.string.state_failed_cancelled;
            case IDownloaderClient.STATE_FAILED:
                return R.string.state_failed;
            default:
                return R.string.state_unknown;
        }
    }

    /** Whole percent, e.g. "45%"; "0%" while the total is not known (0). */
    public static String getDownloadProgressPercent(long overallProgress, long overallTotal) {
        return (overallTotal == 0 ? 0 : overallProgress * 100 / overallTotal) + "%";
    }
}
