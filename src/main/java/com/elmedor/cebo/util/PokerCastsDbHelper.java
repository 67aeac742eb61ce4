/*
 * Wraps the SQLite database of video records. Each public data method opens a readable or writable
 * database, runs one query, insert, update or delete keyed on the videoID column, and closes the
 * database in a finally block. Rows become PokerCastsRecord objects through getRecord, and records
 * become ContentValues through makeValues, so both must follow the column names in
 * PokerCastsContract. The data methods are synchronized on the helper instance, so calls through
 * one instance do not interleave their open-close cycles. A schema version change in either
 * direction drops the table and recreates it, losing all stored rows.
 */
package com.elmedor.cebo.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for PokerCasts database
 */

public class PokerCastsDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 2;
    /**
     * Also the file name that drop deletes.
     */
    public static final String DATABASE_NAME = "PokerCasts.db";
    /**
     * Projection for every query. getRecord finds columns by name, so the order here does not
     * matter, but any column getRecord reads must appear here or getColumnIndexOrThrow throws
     * IllegalArgumentException. _ID is not selected.
     */
    private static final String[] fullRecordQuery = {
            PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_ID,
            PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_URL,
            PokerCastsContract.RecordEntry.COLUMN_NAME_LOW_QUALITY_VIDEO_URL,
            PokerCastsContract.RecordEntry.COLUMN_NAME_TITLE,
            PokerCastsContract.RecordEntry.COLUMN_NAME_THUMBNAIL_URL,
            PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_FILE_PATH,
            PokerCastsContract.RecordEntry.COLUMN_NAME_DOWNLOADING_STATE,
            PokerCastsContract.RecordEntry.COLUMN_NAME_FILE_SIZE_IN_BYTES,
            PokerCastsContract.RecordEntry.COLUMN_NAME_DURATION_IN_SEC,
            PokerCastsContract.RecordEntry.COLUMN_NAME_DOWNLOADED_BYTES,
            PokerCastsContract.RecordEntry.COLUMN_NAME_DESCRIPTION,
            PokerCastsContract.RecordEntry.COLUMN_NAME_BIG_THUMBNAIL_URL
    };

    public PokerCastsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Removes the database file through the Context; the next open through a helper finds no
     * database and runs onCreate again.
     */
    static public void drop(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PokerCastsContract.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade policy is to simply discard the data and start over
        db.execSQL(PokerCastsContract.SQL_DELETE_ENTRIES);
        // Runs after the drop; the CREATE TABLE statement has no IF NOT EXISTS and would fail if
        // the old table were still there.
        onCreate(db);
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws, so opening a database that has a higher
        // stored version would fail; here the database is wiped and recreated just as on upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Builds a record from the row the cursor currently points at, so the caller must position the
     * cursor first. The argument order must match the PokerCastsRecord constructor. isPlayed is
     * not a column and is always false here. The downloadingState integer is an enum ordinal, and
     * a value outside 0 to 3 makes the constructor throw.
     */
    private static final PokerCastsRecord getRecord(Cursor c) {
        return new PokerCastsRecord(
                c.getString(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_ID)),
                c.getString(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_DESCRIPTION)),
                c.getString(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_THUMBNAIL_URL)),
                c.getString(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_BIG_THUMBNAIL_URL)),
                c.getString(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_TITLE)),
                c.getString(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_URL)),
                c.getString(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_LOW_QUALITY_VIDEO_URL)),
                c.getString(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_FILE_PATH)),
                c.getLong(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_DURATION_IN_SEC)),
                c.getLong(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_FILE_SIZE_IN_BYTES)),
                c.getLong(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_DOWNLOADED_BYTES)),
                c.getInt(c.getColumnIndexOrThrow(PokerCastsContract.RecordEntry.COLUMN_NAME_DOWNLOADING_STATE)),
                false
        );
    }

    /**
     * Returns the first row whose videoID equals vid, or null when no row matches. The nested
     * finally blocks close the cursor and then the database, even if getRecord throws.
     */
    synchronized public PokerCastsRecord getVideo(String vid) {
        SQLiteDatabase db = getReadableDatabase();
        assert db != null;
        try {
            Cursor c = db.query(
                    PokerCastsContract.TABLE_NAME,
                    fullRecordQuery,
                    PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_ID + " = ?",
                    new String[]{vid},
                    null, null, null
            );
            try {
                // An empty result makes moveToFirst return false, which skips to the null return
                // after both finally blocks.
                if (c.moveToFirst())
                    return getRecord(c);
            } finally {
                c.close();
            }
        } finally {
            // The database is closed after every call, so each public method reopens it through
            // the helper.
            db.close();
        }
        return null;
    }

    private static final ContentValues makeValues(PokerCastsRecord v) {
        return makeValues(v, true);
    }

    /**
     * Never puts _ID, so on an insert SQLite picks the key. With isStateValid false, the
     * downloading state, downloaded bytes and file size are left out: an update keeps their stored
     * values, and an insert would leave them NULL.
     */
    private static final ContentValues makeValues(PokerCastsRecord v, boolean isStateValid) {
        ContentValues values = new ContentValues();

        values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_ID, v.getVideoID());
        values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_URL, v.getVideoURL());
        values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_LOW_QUALITY_VIDEO_URL, v.getLowQualityVideoURL());
        values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_FILE_PATH, v.getVideoFilePath());
        values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_TITLE, v.getTitle());
        values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_THUMBNAIL_URL, v.getThumbnailURL());
        values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_DURATION_IN_SEC, v.getDurationInSec());
        values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_DESCRIPTION, v.getDescription());
        values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_BIG_THUMBNAIL_URL, v.getBigThumbnailURL());

        if (isStateValid) {
            // Stores the enum ordinal, so what a stored value means depends on the declaration
            // order of DownloadingState.
            values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_DOWNLOADING_STATE, v.getDownloadingState().ordinal());
            values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_DOWNLOADED_BYTES, v.getDownloadedBytes());
            values.put(PokerCastsContract.RecordEntry.COLUMN_NAME_FILE_SIZE_IN_BYTES, v.getSizeInBytes());
        }
        return values;
    }

    /**
     * Inserts a new row from val, whose videoID fills the key column; nothing here prevents a
     * second row with the same videoID.
     */
    synchronized public void addVideo(String vid, final PokerCastsRecord val) {
        SQLiteDatabase db = getWritableDatabase();
        assert db != null;
        try {
            // Insert the new row
            db.insert(
                    PokerCastsContract.TABLE_NAME,
                    null,
                    makeValues(val)
            );
        } finally {
            db.close();
        }
    }

    /**
     * Deletes every row whose videoID equals vid; when none match, nothing changes and no error is
     * raised.
     */
    synchronized public void deleteVideo(String vid) {
        SQLiteDatabase db = getWritableDatabase();
        assert db != null;
        try {
            // Define 'where' part of query.
            String selection = PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_ID + " = ?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {vid};
            // Issue SQL statement.
            db.delete(PokerCastsContract.TABLE_NAME, selection, selectionArgs);
        } finally {
            db.close();
        }
    }

    synchronized public void updateVideo(PokerCastsRecord v) {
        updateVideo(v, true);
    }

    /**
     * Overwrites every row whose videoID matches v's. If none match, nothing is written, since
     * update does not insert.
     */
    synchronized public void updateVideo(PokerCastsRecord v, boolean isStateValid) {
        SQLiteDatabase db = getWritableDatabase();
        assert db != null;
        try {
            // Define 'where' part of query.
            String selection = PokerCastsContract.RecordEntry.COLUMN_NAME_VIDEO_ID + " = ?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {String.valueOf(v.getVideoID())};
            // Issue SQL statement.
            db.update(
                    PokerCastsContract.TABLE_NAME,
                    makeValues(v, isStateValid),
                    selection,
                    selectionArgs
            );
        } finally {
            db.close();
        }
    }

    /**
     * Returns every row in unspecified order; an empty table yields a zero-length array rather
     * than null.
     */
    synchronized public PokerCastsRecord[] getVideos() {
        SQLiteDatabase db = getReadableDatabase();
        assert db != null;
        try {
            Cursor c = db.query(
                    PokerCastsContract.TABLE_NAME,
                    fullRecordQuery,
                    null, null, null, null, null
            );
            try {
                if (c.moveToFirst()) {
                    List<PokerCastsRecord> l = new ArrayList<PokerCastsRecord>();
                    do {
                        l.add(getRecord(c));
                    } while (c.moveToNext());
                    PokerCastsRecord[] result = new PokerCastsRecord[l.size()];
                    return l.toArray(result);
                } else return new PokerCastsRecord[0];
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }
}
