/*
 * Stand-in for Google Play's expansion downloader library (not served): turns a client's requests into
 * messages to the download service (DownloaderService handles them).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Each request becomes one Message to the service: its code in what, flags in arg1, the client's
 * messenger in replyTo; a failed send is only printed.
 */
public class DownloaderServiceMarshaller {
    static final int MSG_PAUSE = 1;
    static final int MSG_ABORT = 2;
    static final int MSG_FLAGS = 3;
    static final int MSG_CLIENT_UPDATED = 4;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, int arg, Messenger replyTo) {
                Message msg = Message.obtain(null, what, arg, 0);
                msg.replyTo = replyTo;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestPauseDownload() {
                send(MSG_PAUSE, 0, null);
            }

            @Override
            public void requestAbortDownload() {
                send(MSG_ABORT, 0, null);
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(MSG_FLAGS, flags, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_CLIENT_UPDATED, 0, clientMessenger);
            }
        };
    }
}
