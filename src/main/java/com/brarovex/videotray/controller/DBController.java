/*
 * Process-wide access point to the video database. getInstance builds one controller from the
 * application context. The constructor opens the database through DBHelper and wraps it in a
 * VideoAction, which does the actual queries. getVideoList and addVideo only delegate to that
 * VideoAction.
 */
package com.brarovex.videotray.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.database.DBHelper;
import com.brarovex.videotray.utility.database.VideoAction;

import java.util.ArrayList;

public class DBController implements Handler.Callback {

    private static volatile DBController instance;

    private static final String tag = DBController.class.getSimpleName();

    private final DBHelper dbHelper;
    private final SQLiteDatabase database;
    private VideoAction videoAction;

    public DBController(Context context) {
        dbHelper = new DBHelper(context);
        database = DBHelper.getDatabase(context);
        videoAction = new VideoAction(database);
    }

    /**
     * Double-checked locking on the volatile field means only the first caller pays for the lock.
     * Using the application context keeps the singleton from holding a short-lived context such as
     * an Activity.
     */
    public static DBController getInstance(Context context) {
        if (instance == null) {
            synchronized (DBController.class) {
                if (instance == null)
                    instance = new DBController(context.getApplicationContext());
            }
        }
        return instance;
    }

    public ArrayList<String> getVideoList(boolean isCustomVideo) {
        return videoAction.getVideoIds(isCustomVideo);
    }

    public void addVideo(Video video) {
        videoAction.insertIfAbsent(video);
    }

    /**
     * Every what value, 0 included, is ignored. Returning false marks the message as unhandled, so
     * a Handler using this callback falls back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                break;

            default:
                break;
        }
        return false;
    }

}
