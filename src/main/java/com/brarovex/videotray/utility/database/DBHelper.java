/*
 * Opens the app's SQLite database file, creating the Video table on first use, and caches one
 * writable connection in a static field for the whole process.
 */
package com.brarovex.videotray.utility.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarovex.videotray.utility.QLog;

public class DBHelper extends SQLiteOpenHelper {
    private static final String logTag = DBHelper.class.getSimpleName();

    /**
     * Shared by every caller of getDatabase, and replaced only when it is null or has been closed.
     */
    private static SQLiteDatabase database;

    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            // A fresh helper is built each time a new connection is needed, so the context matters
            // only on those calls.
            database = new DBHelper(context).getWritableDatabase();
        }
        return database;
    }

    public DBHelper(Context context) {
        super(context, "VideoTrayPhone.db", null, 1);
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Video ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "is_custom_video INTEGER,"
                + "video_id TEXT NOT NULL"
                + ");");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        QLog.logVerbose(logTag, "onCreate db start");

        try {
            // Because creation runs inside a transaction, endTransaction rolls it back if
            // createTables throws, since setTransactionSuccessful is then never reached.
            db.beginTransaction();

            createTables(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();

            QLog.logVerbose(logTag, "onCreate db end");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no use for now
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
