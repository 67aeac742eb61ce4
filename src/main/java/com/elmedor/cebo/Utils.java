package com.elmedor.cebo;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.elmedor.cebo.util.LocalNotificationDbHelper;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

/**
 * Helpers for the application and the game's calls into native code. The static native methods
 * are the game's; callers post them to the GL thread.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Folder, inside the external files folder, that the expansion archive unpacks to.
     */
    private static final String EXPANSION_DIR = "expansion";

    private Application app;

    public Utils(Application app) {
        this.app = app;
    }

    public void init() {
        initUtilsNative();
    }

    public String expansionDir() {
        return new File(app.getExternalFilesDir(null), EXPANSION_DIR).getAbsolutePath();
    }

    /**
     * The whole file as text, or "" when it is absent or unreadable.
     */
    public String readFromFile(String dir, String name) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int count = in.read(bytes, read, bytes.length - read);
                    if (count < 0) {
                        break;
                    }
                    read += count;
                }
                return new String(bytes, 0, read, "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "readFromFile failed: " + file + " [" + e.getMessage() + "]");
            return "";
        }
    }

    /**
     * The application's manifest meta-data value, or null when it is absent.
     */
    public String getMetaDataFromManifest(String name) {
        try {
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            return ai.metaData != null ? ai.metaData.getString(name) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The country of the SIM, else of the network; with useLocale, else of the device's locale.
     * Lower case, or null when unknown.
     */
    public String getCurrentCountry(boolean useLocale) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country) && useLocale) {
            country = Locale.getDefault().getCountry();
        }
        return TextUtils.isEmpty(country) ? null : country.toLowerCase(Locale.US);
    }

    /**
     * The string resource of that name, or null when there is none.
     */
    public static String getMetaDataFromResources(Application app, String name) {
        int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
        return id != 0 ? app.getString(id) : null;
    }

    /**
     * Null when the image can't be fetched or decoded.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return BitmapFactory.decodeStream(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.d(TAG, "downloadBitmap failed: " + url + " [" + e.getMessage() + "]");
            return null;
        }
    }

    /**
     * Stores the game's local notification and sets the alarm that starts LocalNotificationService
     * with it at fireTime (milliseconds since the epoch). The id is also the request code, so each
     * id keeps its own PendingIntent, and a later call for the same id replaces the earlier one.
     */
    public void scheduleLocalNotification(int id, String text, String[] data, long fireTime) {
        new LocalNotificationDbHelper(app).saveNotification(id, text, new JSONArray(Arrays.asList(data)).toString(), fireTime);
        Intent intent = new Intent(app, LocalNotificationService.class);
        intent.putExtra(LocalNotificationService.KEY_ID, id);
        intent.putExtra(LocalNotificationService.KEY_TEXT, text);
        intent.putExtra(LocalNotificationService.KEY_DATA, data);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, PendingIntent.getService(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private native void initUtilsNative();

    public static native void setVolume(int volume);

    public static native String getPromoUrlParameter();

    public static native void onPromoLinkFetched(String promoLink, String url);

    public static native void onNotificationTagNative(String[] data);

    public static native void onExpansionDownloadFailed(String error);

    public static native void onExpansionDownloadSucceeded();

    public static native void onExpansionExtractionSucceeded();

    public static native void onExpansionExtractionFailed();

    public static native void onExpansionDownloadProgress(String percent);

    public static native void reportDNAEventAppsFlyerAttribution(String[] data);

    public static native void setGADimentionsForAppsFlyer(String mediaSource, String campaign);
}
