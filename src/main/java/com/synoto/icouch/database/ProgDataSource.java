/*
 * Wraps the local program table defined by ProgSQLiteHelper. It stores lists of Program objects,
 * reads single fields or whole programs back by prog_id, keeps a follow flag and follow count per
 * program, and serves name searches as cursors. getCursorShowsSearch and getCursorShowSearchById
 * ask the helper for a readable database on every call. The other query and write methods use the
 * database field, which only open() sets, so open() must run before them. Booleans are stored as
 * strings through Util.getStrFromBool and read back through Util.getBoolFromStr. Methods that
 * return a Cursor leave it open for the caller to close.
 */
package com.synoto.icouch.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.synoto.icouch.bean.Program;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.HashMap;
import java.util.List;

public class ProgDataSource {

    /** Apps Log tag. */
    private String TAG = "ShowsDataSource : ";
    // Database fields
    private SQLiteDatabase database;
    /**
     * Owns the connection. close() goes through it, after which the database field must be reset
     * by open() before use.
     */
    private ProgSQLiteHelper dbHelper;

    /**
     * Projection map for getCursorShowsSearch. Each requested name is swapped for an aliased
     * expression, so _id and name come out under the column names the Android search framework
     * reads for suggestions. For example, name is returned as suggest_text_1.
     */
    private HashMap<String, String> mAliasMap;

    // Database fields
    private String[] allCols = { ProgSQLiteHelper.COLUMN_ID,
            ProgSQLiteHelper.COLUMN_PROG_ID,
            ProgSQLiteHelper.COLUMN_SCHEDULE_ID, ProgSQLiteHelper.COLUMN_TYPE,
            ProgSQLiteHelper.COLUMN_HEADER, ProgSQLiteHelper.COLUMN_NAME,
            ProgSQLiteHelper.COLUMN_IMAGE, ProgSQLiteHelper.COLUMN_IMAGE_BG,
            ProgSQLiteHelper.COLUMN_PROG_START_TIME,
            ProgSQLiteHelper.COLUMN_PROG_END_TIME,
            ProgSQLiteHelper.COLUMN_CHAT_START_TIME,
            ProgSQLiteHelper.COLUMN_CHAT_END_TIME,
            ProgSQLiteHelper.COLUMN_PROG_DURATION,
            ProgSQLiteHelper.COLUMN_CHANNEL_ID,
            ProgSQLiteHelper.COLUMN_CHANNEL_NAME,
            ProgSQLiteHelper.COLUMN_CHANNEL_IMAGE,
            ProgSQLiteHelper.COLUMN_IS_FOLLOW,
            ProgSQLiteHelper.COLUMN_FOLLOW_COUNT,
            ProgSQLiteHelper.COLUMN_PROG_QUIZ_ID,
            ProgSQLiteHelper.COLUMN_PROG_HASH_TAG,
            ProgSQLiteHelper.COLUMN_ROOM_ID,
            ProgSQLiteHelper.COLUMN_PARTNER_IMAGE,
            ProgSQLiteHelper.COLUMN_PARTNER_TEXT,
            ProgSQLiteHelper.COLUMN_CHAT_SCHEDULE_ID,
            ProgSQLiteHelper.COLUMN_IS_LIVE_CHAT,
            ProgSQLiteHelper.COLUMN_CATEGORY,
            ProgSQLiteHelper.COLUMN_IS_ACTIVE };
    /**
     * Position 2 is prog_id, which getProgIdByAutoId reads by index. Reordering this array changes
     * what that method returns.
     */
    private String searchColsActionBar[] = { ProgSQLiteHelper.COLUMN_ID,
            ProgSQLiteHelper.COLUMN_NAME, ProgSQLiteHelper.COLUMN_PROG_ID };
    
    /**
     * Columns for getCursorShowsVideosSearch, in the same order as searchColsActionBar.
     */
    private String searchColsVideos[] = { ProgSQLiteHelper.COLUMN_ID,
            ProgSQLiteHelper.COLUMN_NAME, ProgSQLiteHelper.COLUMN_PROG_ID };

    /**
     * Default constructor.
     * 
     * @param context
     */
    public ProgDataSource(Context context) {

        // Creating the helper does not open the file. That happens on open() or on a get*Database
        // call.
        dbHelper = new ProgSQLiteHelper(context);

        mAliasMap = new HashMap<String, String>();
        // The key "_ID" is the name getCursorShowsSearch requests, and it maps to "_id as _id".
        mAliasMap.put("_ID", ProgSQLiteHelper.COLUMN_ID + " as "
                + BaseColumns._ID);
        mAliasMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1,
                ProgSQLiteHelper.COLUMN_NAME + " as "
                        + SearchManager.SUGGEST_COLUMN_TEXT_1);
        mAliasMap.put(
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                ProgSQLiteHelper.COLUMN_ID + " as "
                        + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
    }

    
    /**
     * Method to get Shows Search Cursor.
     * 
     * @param args
     * @return Cursor
     */
    public Cursor getCursorShowsSearch(String[] args) {

        String selection = "";
        
        if (args != null)
            Log.e(TAG, "query text: " + args[0]);
        
        // Only rows whose is_active text is exactly '1' match.
        selection = ProgSQLiteHelper.COLUMN_NAME + " like ? " + "and "+ProgSQLiteHelper.COLUMN_IS_ACTIVE +" ='1'";

        // Wraps the text for a substring match, so "news" becomes "%news%". The caller's array is
        // changed in place; the exact prog_id fallback below uses the text as given.
        String[] exactArgs = args != null ? args.clone() : null;
        if (args != null)
            args[0] = "%" + args[0] + "%";

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // With a projection map set, SQLiteQueryBuilder rejects any requested column that is not a
        // key in the map, so the three names requested below must stay in step with mAliasMap.
        builder.setProjectionMap(mAliasMap);
        builder.setTables(ProgSQLiteHelper.TABLE_NAME);

        Cursor cur = null;

        // Results are sorted by name and capped at 10 rows, for example the first 10 names
        // containing "news".
        cur = builder.query(dbHelper.getReadableDatabase(), new String[] { "_ID",
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID }, selection, args,
                null, null, ProgSQLiteHelper.COLUMN_NAME + " asc ", "10");

        // When no name matches, a second query looks for an exact prog_id with the unwrapped text
        // and no row limit.
        if (!cur.moveToFirst()) {
            //check further by prog_id
            cur.close();
            // The fallback keeps the is_active filter but matches prog_id exactly.
            selection = ProgSQLiteHelper.COLUMN_PROG_ID + " = ? "+ "and "+ ProgSQLiteHelper.COLUMN_IS_ACTIVE +" ='1'";
            cur = builder.query(dbHelper.getReadableDatabase(), new String[] { "_ID",
                    SearchManager.SUGGEST_COLUMN_TEXT_1,
                    SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID }, selection, exactArgs,
                    null, null, null);
        }

        // The cursor may be empty. The caller must close it.
        return cur;
    }

    
    /**
     * Method to get prog_id for the id passed.
     * 
     * @param _Id
     * @return prog_id
     */
    public String getProgIdByAutoId(int _Id) {

        // Needs open() first. Returns "" when no row has this _id.
        Log.e(TAG, "getRequest for _Id: " + _Id);
        String progID = "";
        // query the database to get the record.
        Cursor cursor = database.query(ProgSQLiteHelper.TABLE_NAME,
                searchColsActionBar, ProgSQLiteHelper.COLUMN_ID + " = " + _Id,
                null, null, null, null);

        if (cursor.moveToFirst()) {
            // Index 2 of searchColsActionBar is prog_id.
            progID = cursor.getString(2);
        }

        // Make sure to close the cursor
        cursor.close();
        return progID;
    }

    /**
     * Method to get the Cursor for valid showId.
     * 
     * @param id
     * @return Cursor
     */
    public Cursor getCursorShowSearchById(String id) {

        Log.e(TAG, "ID inside getShow : " + id);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(ProgSQLiteHelper.TABLE_NAME);

        // Returns at most one row with the columns _id, name and prog_id. Any matching row is
        // returned, with no is_active filter. The caller closes the cursor.
        return builder.query(dbHelper.getReadableDatabase(), searchColsActionBar,
                ProgSQLiteHelper.COLUMN_ID + " = ?", new String[] { id },
                null, null, null, "1");
    }

    /**
     * Method to open the db.
     * @throws SQLException
     */
    public void open() throws SQLException {
        // Must run before any method that uses the database field.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Method to close the db.
     */
    public void close() {
        // Closes the helper's database. The database field still points at it, so open() is needed
        // again before reuse.
        dbHelper.close();
    }

    /**
     * Method to insert all shows to db, skipping ad banners.
     * 
     * @param arrProg
     */
    public void addAllPrograms(List<Program> arrProg) {

        try {

            if (arrProg != null) {

                // addProgram catches its own errors, so one bad row does not stop the loop. A null
                // element throws here, however, and the outer catch ends the loop at that point.
                for (Program prog : arrProg) {
                    
                    // Entries with adBannerType above 0 are left out. For example, types 0, 2 and
                    // -1 store the first and third entries.
                    if(prog.getAdBannerType() <= 0)
                        addProgram(prog);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e);
        }

    }

    /**
     * Method to insert a show to db.
     * @param prog
     */
    public void addProgram(Program prog) {

        try {
            // prog_id has no unique constraint. Each call adds a new row with the next
            // autoincrement _id, so storing a list twice doubles it unless deleteAllPrograms runs
            // first.
            ContentValues values = new ContentValues();

            values.put(ProgSQLiteHelper.COLUMN_PROG_ID, prog.getId());
            values.put(ProgSQLiteHelper.COLUMN_SCHEDULE_ID,
                    prog.getScheduleId());
            values.put(ProgSQLiteHelper.COLUMN_TYPE, prog.getType());
            values.put(ProgSQLiteHelper.COLUMN_HEADER, prog.getHeader());
            values.put(ProgSQLiteHelper.COLUMN_NAME, prog.getName());
            values.put(ProgSQLiteHelper.COLUMN_IMAGE, prog.getImage());
            values.put(ProgSQLiteHelper.COLUMN_IMAGE_BG, prog.getImageBG());
            values.put(ProgSQLiteHelper.COLUMN_PROG_START_TIME,
                    prog.getStartTimeProg());
            values.put(ProgSQLiteHelper.COLUMN_PROG_END_TIME,
                    prog.getEndTimeProg());
            values.put(ProgSQLiteHelper.COLUMN_CHAT_START_TIME,
                    prog.getStartTimeChat());
            values.put(ProgSQLiteHelper.COLUMN_CHAT_END_TIME,
                    prog.getEndTimeChat());
            values.put(ProgSQLiteHelper.COLUMN_PROG_DURATION,
                    prog.getDuration());
            values.put(ProgSQLiteHelper.COLUMN_CHANNEL_ID, prog.getChannelId());
            values.put(ProgSQLiteHelper.COLUMN_CHANNEL_NAME,
                    prog.getChannelName());
            values.put(ProgSQLiteHelper.COLUMN_CHANNEL_IMAGE,
                    prog.getChannelImage());
            values.put(ProgSQLiteHelper.COLUMN_IS_FOLLOW,
                    Util.getStrFromBool(prog.isParticipation()));
            values.put(ProgSQLiteHelper.COLUMN_FOLLOW_COUNT,
                    prog.getPartCount());
            values.put(ProgSQLiteHelper.COLUMN_PROG_QUIZ_ID, prog.getQuizId());
            values.put(ProgSQLiteHelper.COLUMN_PROG_HASH_TAG,
                    prog.getHashTag());
            values.put(ProgSQLiteHelper.COLUMN_ROOM_ID, prog.getRoomId());
            values.put(ProgSQLiteHelper.COLUMN_PARTNER_IMAGE,
                    prog.getPartenerImage());
            values.put(ProgSQLiteHelper.COLUMN_PARTNER_TEXT,
                    prog.getPartenerText());
            values.put(ProgSQLiteHelper.COLUMN_CHAT_SCHEDULE_ID,
                    prog.getChatScheduleId());
            values.put(ProgSQLiteHelper.COLUMN_IS_LIVE_CHAT,
                    Util.getStrFromBool(prog.isLiveChat()));
            values.put(ProgSQLiteHelper.COLUMN_CATEGORY, prog.getCategory());
            values.put(ProgSQLiteHelper.COLUMN_IS_ACTIVE,
                    Util.getStrFromBool(prog.isActive()));

            // SQLiteDatabase.insert signals failure by returning -1. That value is not passed back
            // to the caller.
            database.insert(ProgSQLiteHelper.TABLE_NAME, null, values);

        } catch (Exception e) {
            Log.e(TAG, e);
        }

    }

    /** Method to delete all entries from "Program" table. */
    public void deleteAllPrograms() {
        // Empties the table. Because _id is autoincrement, new rows continue numbering after the
        // highest id used before.
        database.delete(ProgSQLiteHelper.TABLE_NAME, null, null);
    }
    
    
    /**
     * Returns null when progId is empty, when no row matches, or when any exception is raised.
     * When several rows share the prog_id, the first row the cursor yields is used.
     */
    public Program getProgramByProgId(String progId){
        
        Program prog = null;
        try {

            if (!Util.isEmptyString(progId)){
                
                Log.e(TAG, "getProgByPorgId: "+progId);
                
                Cursor cursor = database.query(
                        ProgSQLiteHelper.TABLE_NAME, allCols,
                        ProgSQLiteHelper.COLUMN_PROG_ID + " = ?", new String[] { progId },
                        null, null, null);
                if (cursor.moveToFirst()) {

                    // Cursor index i is allCols[i], and index 0 (_id) is skipped. Indexes 3 and 17
                    // are read as ints, and 16, 24 and 26 are turned from strings into booleans.
                    // Reordering allCols or the Program constructor requires changing the other to
                    // match.
                    prog = new Program(
                            cursor.getString(1),
                             cursor.getString(2),
                             cursor.getInt(3),
                             cursor.getString(4),
                             cursor.getString(5),
                             cursor.getString(6),
                             cursor.getString(7),
                             cursor.getString(8),
                             cursor.getString(9),
                             cursor.getString(10),
                             cursor.getString(11),
                             cursor.getString(12),
                             cursor.getString(13),
                             cursor.getString(14),
                             cursor.getString(15),
                             Util.getBoolFromStr(cursor.getString(16)),
                             cursor.getInt(17),
                             cursor.getString(18), cursor.getString(19),
                             cursor.getString(20), cursor.getString(21),
                             cursor.getString(22), cursor.getString(23),
                             Util.getBoolFromStr(cursor.getString(24)),
                             cursor.getString(25), Util.getBoolFromStr(cursor.getString(26)));

                }
                // Make sure to close the cursor
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, e);
        }
        
        return prog;
    }
    
    /**
     * Returns false for an empty id, for a missing row, or when an exception is raised.
     */
    public boolean isFollowProg(String progId){
        
        Log.e(TAG, "isFollowProg: "+progId);
        
        boolean isFollow = false;
        try {

            if (!Util.isEmptyString(progId)){
                
                Cursor cursor = database.query(
                        ProgSQLiteHelper.TABLE_NAME, new String[]{ProgSQLiteHelper.COLUMN_IS_FOLLOW},
                        ProgSQLiteHelper.COLUMN_PROG_ID + " = ?", new String[] { progId },
                        null, null, null);
                if (cursor.moveToFirst()) {

                    isFollow = Util.getBoolFromStr(cursor.getString(0));

                }
                // Make sure to close the cursor
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, e);
        }

        return isFollow;
    }
    
    
   /**
    * Returns "" for an empty id, for a missing row, or when an exception is raised.
    */
   public String getScheduleIdByProgId(String progId){
        Log.e(TAG, "getScheduleIdByProgId: "+progId);
        String scheduleId = "";
        try {

            if (!Util.isEmptyString(progId)){
                
                Cursor cursor = database.query(
                        ProgSQLiteHelper.TABLE_NAME, new String[]{ProgSQLiteHelper.COLUMN_SCHEDULE_ID},
                        ProgSQLiteHelper.COLUMN_PROG_ID + " = ?", 
                        new String[] { progId }, null, null, null);
                
                if (cursor.moveToFirst()) {
                    scheduleId = cursor.getString(0);
                }
                
                // Make sure to close the cursor
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, e);
        }

        return scheduleId;
    }

   
   /**
    * Needs open() first and is not wrapped in try, so database errors reach the caller. It reads
    * the stored count, moves it by one, and writes the flag and the count back together.
    */
   public boolean updateFollow(String progId, boolean isFollow) {

       int followCount = 0;
       boolean isSuccess = false;
       // String.valueOf turns a null progId into the text "null", which only matches a row stored
       // with that exact text.
       String[] whereArgs = new String[] { String.valueOf(progId) };
       
       // get existing follow count first.
       Cursor cursor = database.query(
               ProgSQLiteHelper.TABLE_NAME, new String[]{ProgSQLiteHelper.COLUMN_FOLLOW_COUNT},
               ProgSQLiteHelper.COLUMN_PROG_ID + " = ?", whereArgs, null,
               null, null);
       
       // With no matching row the count stays 0, and the update below then changes nothing.
       if (cursor.moveToFirst()) {
           followCount = cursor.getInt(0);
       }

       cursor.close();
       
       // The count moves by one on every call, whatever is_follow held before. For example, 5
       // becomes 6 on follow, and 0 stays 0 on unfollow. Two follow calls in a row add two.
       if (isFollow) {
           ++followCount;
       } else {
           if (followCount > 0)
               --followCount;
       }

       String strFilter = ProgSQLiteHelper.COLUMN_PROG_ID + "=?";

       // Create row's data
       ContentValues args = new ContentValues();
       args.put(ProgSQLiteHelper.COLUMN_IS_FOLLOW,
               Util.getStrFromBool(isFollow));
       args.put(ProgSQLiteHelper.COLUMN_FOLLOW_COUNT, followCount);
       
       // Update row with specified ID in strFilter
       if (database.update(ProgSQLiteHelper.TABLE_NAME, args, strFilter, whereArgs) == 1) {
           isSuccess = true;
       }

       return isSuccess;
   }
   
   
   /**
    * Method to get Shows Search Cursor.
    * 
    * @param args
    * @return Cursor
    */
   public Cursor getCursorShowsVideosSearch(String[] args) {

       // Needs open() first. Unlike getCursorShowsSearch, it applies no is_active filter, no
       // limit, no ordering and no aliasing.
       String selection = "";
       
       if (args != null)
           Log.e(TAG, "query text: " + args[0]);
       
       selection = ProgSQLiteHelper.COLUMN_NAME + " like ? ";

       // The caller's array is changed in place to hold the %-wrapped text.
       if (args != null)
           args[0] = "%" + args[0] + "%";

       return database.query(ProgSQLiteHelper.TABLE_NAME,
               searchColsVideos, selection, args, null, null, null);
   }
}
