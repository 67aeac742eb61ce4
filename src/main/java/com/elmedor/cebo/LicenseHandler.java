package com.elmedor.cebo;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseHandler extends AppSingleEntity<CEBOApplication>
{
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT =  new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public static final String TAG = LicenseHandler.class.getName();

    public LicenseHandler(CEBOApplication application)
    {
        super(application);
        String deviceId = Settings.Secure.getString(((Application)application).getContentResolver(), Settings.Secure.ANDROID_ID);
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker((Application)application, new ServerManagedPolicy((Application)application,new AESObfuscator(SALT, ((Application)application).getPackageName(), deviceId)),BASE64_PUBLIC_KEY);
        // The check starts here, so every LicenseHandler begins one request; the result arrives
        // later on the callback.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Logs only the reason or error code; nothing else in the shown code receives the result.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback
    {

        @Override
        public void allow(int reason)
        {
            Log.d(TAG, "allow: " + reason);
        }

        @Override
        public void dontAllow(int reason)
        {
            Log.d(TAG, "dont allow: " + reason);
        }

        @Override
        public void applicationError(int errorCode)
        {
            Log.d(TAG, "application error: " + errorCode);
        }
    }

    public void close()
    {
        // Releases the checker's connection to the licensing service. mChecker is set in the
        // constructor, so this works on any built instance.
        mChecker.onDestroy();
    }
}
