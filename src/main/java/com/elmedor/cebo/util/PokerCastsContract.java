/*
 * Defines the SQLite layout of the single pokercasts table: the table name, the column names
 * nested in RecordEntry, and the CREATE and DROP statements built from them. PokerCastsDbHelper
 * runs SQL_CREATE_ENTRIES when a database is first created, and runs SQL_DELETE_ENTRIES followed
 * by SQL_CREATE_ENTRIES whenever the schema version changes.
 */
package com.elmedor.cebo.util;

import android.provider.BaseColumns;

/**
 * Get interfaces to use with our database
 */

public final class PokerCastsContract {
    public static final String COMMA_SEP = ",";
    /**
     * Each type string begins with a space because it is appended straight after a column name, so
     * "title" + TEXT_TYPE gives "title TEXT".
     */
    public static final String TEXT_TYPE = " TEXT";
    public static final String INT_TYPE = " INTEGER";
    public static final String TABLE_NAME = "pokercasts";
    /**
     * _ID comes from BaseColumns and becomes the integer primary key. Only the last column has no
     * COMMA_SEP before " )", so a column appended at the end needs a separator added to the line
     * before it. Editing this string affects only newly created databases unless DATABASE_VERSION
     * is raised.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    RecordEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_VIDEO_ID + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_VIDEO_URL + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_LOW_QUALITY_VIDEO_URL + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_THUMBNAIL_URL + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_BIG_THUMBNAIL_URL + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_VIDEO_FILE_PATH + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_DOWNLOADING_STATE + INT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_DURATION_IN_SEC + INT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_FILE_SIZE_IN_BYTES + INT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_DOWNLOADED_BYTES + INT_TYPE +
                    " )";
    /**
     * IF EXISTS lets the drop succeed on a database where the table is absent.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /* Inner class that defines the table contents */
    public static abstract class RecordEntry implements BaseColumns {
        public static final String COLUMN_NAME_VIDEO_ID = "videoID";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_THUMBNAIL_URL = "thumbnailURL";
        public static final String COLUMN_NAME_BIG_THUMBNAIL_URL = "bigThumbnailURL";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_VIDEO_URL = "videoURL";
        public static final String COLUMN_NAME_LOW_QUALITY_VIDEO_URL = "lowQualityVideoURL";
        public static final String COLUMN_NAME_VIDEO_FILE_PATH = "videoFilePath";
        public static final String COLUMN_NAME_DURATION_IN_SEC = "durationInSec";
        public static final String COLUMN_NAME_FILE_SIZE_IN_BYTES = "fileSizeInBytes";
        public static final String COLUMN_NAME_DOWNLOADED_BYTES = "downloadedBytes";
        public static final String COLUMN_NAME_DOWNLOADING_STATE = "downloadingState";
    }
}
