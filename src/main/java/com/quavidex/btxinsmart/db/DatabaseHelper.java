/*
 * Creates and opens the app's SQLite database "music.db" at schema version 1 through
 * SQLiteOpenHelper. The database holds six tables: search history, known devices, music list,
 * recently played, user playlists and radio channels. Callers normally share one instance through
 * getInstance.
 */
package com.quavidex.btxinsmart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Same columns and defaults as musiclist, so a row can be copied between the two tables field
     * by field.
     */
    public final static String DB_TABLE_RECENTLY = "CREATE TABLE recently (id INTEGER PRIMARY KEY AUTOINCREMENT , title VARCHAR(256) DEFAULT ''," +
            "artist VARCHAR(256) DEFAULT '',playUrl VARCHAR(256) DEFAULT ''," +
            "_id VARCHAR(256) DEFAULT ''," +
            "albumId VARCHAR(256) DEFAULT ''," +
            "duration INTEGER DEFAULT 0," +
            "playlist INTEGER DEFAULT 0" +
            ");";

    /**
     * Text columns default to '' except xy, which starts as '0,0', and bright, which starts as
     * 'FF'.
     */
    public final static String DEVICELIST = "CREATE TABLE devicelist (id INTEGER PRIMARY KEY AUTOINCREMENT , mac VARCHAR(256) DEFAULT '',mesh INTEGER DEFAULT 0,name VARCHAR(256) DEFAULT '',open INTEGER DEFAULT 0,close INTEGER DEFAULT 0,profile INTEGER DEFAULT 0,xy VARCHAR(256) DEFAULT '0,0'," +
            "bright VARCHAR(256) DEFAULT 'FF',rgb VARCHAR(256) DEFAULT ''" +
            ");";

    public final static String MUSICINFO = "CREATE TABLE musiclist (id INTEGER PRIMARY KEY AUTOINCREMENT , title VARCHAR(256) DEFAULT ''," +
            "artist VARCHAR(256) DEFAULT '',playUrl VARCHAR(256) DEFAULT ''," +
            "_id VARCHAR(256) DEFAULT ''," +
            "albumId VARCHAR(256) DEFAULT ''," +
            "duration INTEGER DEFAULT 0," +
            "playlist INTEGER DEFAULT 0" +
            ");";

    //搜索记录
    public final static String SEARCHHISTORY = "CREATE TABLE searchhistory(id INTEGER PRIMARY KEY AUTOINCREMENT , tag VARCHAR(256));";
    //我创建的歌单
    public final static String PLAYLIST = "CREATE TABLE playlist(id INTEGER PRIMARY KEY AUTOINCREMENT , num INTEGER ,name VARCHAR(256));";

    public final static String CHANNEL = "CREATE TABLE channel(id INTEGER PRIMARY KEY AUTOINCREMENT , hz VARCHAR(256));";

    private static DatabaseHelper mInstance = null;

    /**
     * Synchronized, so two first calls made at once still build a single helper. The context from
     * the first call is the one kept; later contexts are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    /**
     * Public as well, so code that calls it directly gets a separate helper on the same file.
     */
    public DatabaseHelper(Context context) {
        super(context, "music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when music.db does not exist yet, so these tables
        // are created once per install.
        db.execSQL(SEARCHHISTORY);
        db.execSQL(DEVICELIST);
        db.execSQL(MUSICINFO);
        db.execSQL(DB_TABLE_RECENTLY);
        db.execSQL(PLAYLIST);
        db.execSQL(CHANNEL);
    }

    /**
     * SQLiteOpenHelper calls this only when the version given to super is higher than the stored
     * version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
