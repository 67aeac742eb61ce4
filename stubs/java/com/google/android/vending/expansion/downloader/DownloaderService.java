/*
 * Stand-in for the service base of Google Play's expansion downloader library (not served): it asks
 * Google Play licensing for the file's address, which always refuses, so nothing is downloaded and
 * the state it reports to its client ends at STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public abstract class DownloaderService extends Service {
    /** Requests from the proxy; flags would matter only to a download. */
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_PAUSE) {
                endCheck(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
            } else if (msg.what == DownloaderServiceMarshaller.MSG_ABORT) {
                endCheck(IDownloaderClient.STATE_FAILED_CANCELED);
                stopSelf();
            } else if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
                mClient = msg.replyTo;
                send(DownloaderClientMarshaller.MSG_PROGRESS, 0, mProgress);
                send(DownloaderClientMarshaller.MSG_STATE, mState, null);
            }
        }
    });
    private Messenger mClient;
    private LicenseChecker mChecker;
    private int mState;
    /** Nothing downloaded of a size not known yet. */
    private final DownloadProgressInfo mProgress = new DownloadProgressInfo(0, 0);

    /** The app's Base64 licensing public key. */
    public abstract String getPublicKey();

    /** Salt for the obfuscator of the licence data the policy keeps. */
    public abstract byte[] getSALT();

    /** The licence check starts as soon as the service exists. */
    @Override
    public void onCreate() {
        super.onCreate();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(getSALT(), getPackageName(), deviceId)), getPublicKey());
        mState = IDownloaderClient.STATE_FETCHING_URL;
        mChecker.checkAccess(new LicenseCheckerCallback() {
            /** No file address comes with this stand-in either. */
            @Override
            public void allow(int reason) {
                endCheck(IDownloaderClient.STATE_FAILED);
            }

            @Override
            public void dontAllow(int reason) {
                endCheck(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode) {
                endCheck(IDownloaderClient.STATE_FAILED);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        endCheck(IDownloaderClient.STATE_FAILED_CANCELED);
        super.onDestroy();
    }

    /** Ends the check, if it still runs, in the given state and tells the client. */
    private void endCheck(int state) {
        if (mChecker != null) {
            mChecker.onDestroy();
            mChecker = null;
            mState = state;
            send(DownloaderClientMarshaller.MSG_STATE, mState, null);
        }
    }

    private void send(int what, int arg, Object obj) {
        if (mClient != null) {
            try {
                mClient.send(Message.obtain(null, what, arg, 0, obj));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
