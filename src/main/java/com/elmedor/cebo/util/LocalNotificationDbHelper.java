/*
 * Keeps scheduled local notifications in a one-table SQLite database, with one row per integer id
 * holding the text, a data string and the fire time. Save and delete each open the writable
 * database, run one statement and close it in a finally block. Both are synchronized on the
 * helper, so calls from different threads do not overlap. Any version change drops the table and
 * recreates it empty.
 */
package com.elmedor.cebo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the scheduled local notifications, one row per notification id.
 */
public class LocalNotificationDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "LocalNotifications.db";
    public static final String TABLE_NAME = "local_notifications";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_TEXT = "text";
    public static final String COLUMN_NAME_DATA = "data";
    public static final String COLUMN_NAME_FIRE_TIME = "fireTime";

    /**
     * The id column is the INTEGER PRIMARY KEY, which is what lets replace in saveNotification
     * overwrite the row with the same id instead of adding a second one.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_TEXT + " TEXT," +
                    COLUMN_NAME_DATA + " TEXT," +
                    COLUMN_NAME_FIRE_TIME + " INTEGER )";

    public LocalNotificationDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every saved notification is lost on upgrade, so raising DATABASE_VERSION wipes all
        // stored rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Stores the notification, replacing an earlier record of the same id.
     */
    synchronized public void saveNotification(int id, String text, String data, long fireTime) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_TEXT, text);
        values.put(COLUMN_NAME_DATA, data);
        values.put(COLUMN_NAME_FIRE_TIME, fireTime);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.replace(TABLE_NAME, null, values);
        } finally {
            db.close();
        }
    }

    synchronized public void deleteNotification(int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The id is passed as a bound argument string, and deleting an id that has no row
            // changes nothing.
            db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }
}
