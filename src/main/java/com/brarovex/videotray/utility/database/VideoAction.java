/*
 * Reads and writes rows of the Video table, each holding a video id and a custom flag stored as 1
 * or 0, through a database handle the caller supplies. insertIfAbsent counts matching rows before
 * inserting, and getVideoIds lists the ids for one flag value.
 */
package com.brarovex.videotray.utility.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.QLog;

import java.util.ArrayList;

public class VideoAction {
    private static final String logTag = VideoAction.class.getSimpleName();

    private final SQLiteDatabase database;

    public VideoAction(SQLiteDatabase database) {
        this.database = database;
    }

    private void insertVideo(Video video) {
        ContentValues values = new ContentValues();

        values.put("is_custom_video", video.isCustomVideo() ? 1 : 0);
        values.put("video_id", video.getVideoId());
        database.insert("Video", null, values);
    }

    public ArrayList<String> getVideoIds(boolean isCustomVideo) {
        ArrayList<String> results = new ArrayList<>();

        // Selects only video_id for rows whose flag equals the requested one; if no rows match,
        // the list comes back empty.
        Cursor cursor = database.query("Video",
                new String[]{"video_id"},
                "is_custom_video = ?",
                new String[]{isCustomVideo ? "1" : "0"},
                null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                results.add(cursor.getString(0));
            }
            cursor.close();
        }

        return results;
    }

    public void insertIfAbsent(Video video) {
        QLog.logVerbose(logTag, "insertSingleData");

        String isCustomVideo = video.isCustomVideo() ? "1" : "0";

        // The flag is concatenated into the SQL, but it can only be "1" or "0"; the id goes in as
        // a bound argument.
        final String stmtCount = "SELECT COUNT (*) FROM Video" +
                " WHERE video_id = ?" +
                " AND is_custom_video = " + isCustomVideo;

        Cursor cursor = database.rawQuery(stmtCount, new String[]{String.valueOf(video.getVideoId())});
        // COUNT always returns one row, so moveToFirst lands on it and column 0 holds the count.
        cursor.moveToFirst();
        int count = cursor.getInt(0);

        QLog.logVerbose(logTag, "insertSingleData count = " + count);

        cursor.close();

        // A row matches only when both id and flag agree, so id "abc" can be stored twice, once
        // with flag 1 and once with flag 0.
        if (count == 0) {
            insertVideo(video);
        }
    }
}
