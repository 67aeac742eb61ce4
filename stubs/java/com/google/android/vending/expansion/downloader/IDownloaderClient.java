/*
 * Stand-in for Google Play's expansion downloader library (not served): what the download service
 * tells its client, and the download states it reports.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_FETCHING_URL = 2;
    int STATE_PAUSED_BY_REQUEST = 7;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED_CANCELED = 18;
    int STATE_FAILED = 19;

    /** The service is bound; m sends it requests (see DownloaderServiceMarshaller.CreateProxy). */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
