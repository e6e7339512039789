/*
 * Defines the single program table that ProgDataSource reads and writes: the column name
 * constants, the create statement and the SQLiteOpenHelper hooks. Android calls onCreate when
 * icouchapp.db does not exist yet. It calls onUpgrade when the stored version is below
 * DATABASE_VERSION, and that upgrade drops the table and rebuilds it empty. The table therefore
 * behaves as a local copy that must be refilled after any version bump. Most columns are
 * varchar(100) text, booleans included, while type and follow_count are integers.
 */
package com.synoto.icouch.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synoto.icouch.util.Log;

public class ProgSQLiteHelper extends SQLiteOpenHelper {

    /** Apps Log tag. */
    private String TAG = "ProgSQLiteHelper ::";
    
    // Database Version
    private static final int DATABASE_VERSION = 2;
    /**
     * The file name is shared by anything else opening this same database file through another
     * helper.
     */
    private static final String DATABASE_NAME = "icouchapp.db";

    /** Database columns */
    public static final String TABLE_NAME = "program";
    /**
     * Named _id, the name BaseColumns._ID uses. ProgDataSource aliases it for search suggestions
     * and looks rows up by it.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PROG_ID = "prog_id";
    public static final String COLUMN_SCHEDULE_ID = "schedule_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_HEADER = "header";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_IMAGE_BG = "image_bg";
    public static final String COLUMN_PROG_START_TIME = "prog_start_time";
    public static final String COLUMN_PROG_END_TIME = "prog_end_time";
    public static final String COLUMN_CHAT_START_TIME = "chat_start_time";
    public static final String COLUMN_CHAT_END_TIME = "chat_end_time";
    public static final String COLUMN_PROG_DURATION = "prog_duration";
    public static final String COLUMN_CHANNEL_ID = "channel_id";
    public static final String COLUMN_CHANNEL_NAME = "channel_name";
    public static final String COLUMN_CHANNEL_IMAGE = "channel_image";
    /**
     * Holds a boolean as text, written and read through Util's string conversions.
     */
    public static final String COLUMN_IS_FOLLOW = "is_follow";
    /**
     * Integer column that updateFollow adjusts by one per call.
     */
    public static final String COLUMN_FOLLOW_COUNT = "follow_count";
    public static final String COLUMN_PROG_QUIZ_ID = "prog_quiz_id";
    public static final String COLUMN_PROG_HASH_TAG = "prog_hash_tag";
    public static final String COLUMN_ROOM_ID = "room_id";
    public static final String COLUMN_PARTNER_IMAGE = "partner_image";
    public static final String COLUMN_PARTNER_TEXT = "partner_text";
    public static final String COLUMN_CHAT_SCHEDULE_ID = "chat_schedule_id";
    public static final String COLUMN_IS_LIVE_CHAT = "is_live_chat";
    public static final String COLUMN_CATEGORY = "category";
    /**
     * Text flag that getCursorShowsSearch compares with '1'.
     */
    public static final String COLUMN_IS_ACTIVE = "is_active";

    /** Database create statement. */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_PROG_ID
            + " varchar(100), " 
            + COLUMN_SCHEDULE_ID+ " varchar(100), "
            + COLUMN_TYPE+ " integer, " 
            + COLUMN_HEADER+ " varchar(100), "
            + COLUMN_NAME+ " varchar(100), "
            + COLUMN_IMAGE+ " varchar(100), "
            + COLUMN_IMAGE_BG+ " varchar(100), "
            + COLUMN_PROG_START_TIME+ " varchar(100), "
            + COLUMN_PROG_END_TIME+ " varchar(100), "
            + COLUMN_CHAT_START_TIME+ " varchar(100), "
            + COLUMN_CHAT_END_TIME+ " varchar(100), "
            + COLUMN_PROG_DURATION+ " varchar(100), "
            + COLUMN_CHANNEL_ID+ " varchar(100), "
            + COLUMN_CHANNEL_NAME+ " varchar(100), "
            + COLUMN_CHANNEL_IMAGE+ " varchar(100), "
            + COLUMN_IS_FOLLOW+ " varchar(100), "
            + COLUMN_FOLLOW_COUNT+ " integer, "
            + COLUMN_PROG_QUIZ_ID+ " varchar(100), "
            + COLUMN_PROG_HASH_TAG+ " varchar(100), "
            + COLUMN_ROOM_ID+ " varchar(100), "
            + COLUMN_PARTNER_IMAGE+ " varchar(100), "
            + COLUMN_PARTNER_TEXT+ " varchar(100), "
            + COLUMN_CHAT_SCHEDULE_ID+ " varchar(100), "
            + COLUMN_IS_LIVE_CHAT+ " varchar(100), "
            + COLUMN_CATEGORY+ " varchar(100), "
            + COLUMN_IS_ACTIVE+ " varchar(100) "
            + ");";

    public ProgSQLiteHelper(Context context) {
        // The version passed here is compared with the one stored in the file to choose between
        // onCreate and onUpgrade. A stored version higher than this one reaches SQLiteOpenHelper's
        // default onDowngrade, which throws.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no database yet, so later edits to DATABASE_CREATE reach
        // existing installs only through onUpgrade.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(ProgSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Every stored program, including follow flags and counts, is lost here. ProgDataSource
        // has to insert programs again afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Rebuilds the table with the current column set, so the new schema matches
        // DATABASE_CREATE exactly.
        onCreate(db);
    }
}
