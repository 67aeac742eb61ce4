/*
 * Stand-in for Google Play's expansion downloader library (not served): requests a client sends the
 * download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestAbortDownload();

    void setDownloadFlags(int flags);

    /** Registers the client's messenger; the service answers with its progress and state. */
    void onClientUpdated(Messenger clientMessenger);
}
