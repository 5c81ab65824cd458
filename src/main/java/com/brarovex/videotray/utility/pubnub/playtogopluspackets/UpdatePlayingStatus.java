/*
 * Parses an incoming playing-status message into one shared instance. readFromJson clears every
 * field, then walks keys in order and copies each value through its setter. The position in keys
 * picks the setter, so keys and the switch must stay aligned. It stops at the first missing key
 * and returns false, keeping earlier fields and leaving later ones at their reset values.
 */
package com.brarovex.videotray.utility.pubnub.playtogopluspackets;

import com.brarovex.videotray.utility.QLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePlayingStatus implements IPacket {

    private static final String logTag = UpdatePlayingStatus.class.getSimpleName();
    /**
     * volatile so the double-checked getInstance() hands other threads a fully built object.
     */
    private static volatile UpdatePlayingStatus instance = null;

    public static String[] keys = {
            "action",
            "channel_no",
            "channel_name",
            "video_id",
            "video_name",
            "status"
    };

    private String action;
    private String channelNo;
    private String channelName;
    private String videoId;
    private String videoName;
    private int status;

    public UpdatePlayingStatus() {
        reset();
    }

    public static UpdatePlayingStatus getInstance() {
        if (UpdatePlayingStatus.instance == null) {
            synchronized (UpdatePlayingStatus.class) {
                if (UpdatePlayingStatus.instance == null) {
                    UpdatePlayingStatus.instance = new UpdatePlayingStatus();
                }
            }
        }

        return instance;
    }

    private void reset() {
        action = "";
        channelNo = "";
        channelName = "";
        videoId = "";
        videoName = "";
        status = 0;
    }

    /**
     * Example: a message with action, channel_no and channel_name but no video_id returns false.
     * Those three are set, while videoId, videoName and status keep their reset values. getInt on
     * a non-numeric status throws JSONException, leaving the earlier fields set.
     */
    public boolean readFromJson(JSONObject json) throws JSONException {
        QLog.logDebug(logTag, "readFromJSON" + json);
        boolean result = true;
        reset();

        for (int i = 0; i < keys.length; ++i) {
            if (!json.has(keys[i])) {
                QLog.logError(logTag, "readFromJSON fail : " + json);
                result = false;
                break;
            }
            // Only index 5, status, is read as an integer; every other key is read as a string.
            switch (i) {
                case 0:
                    setAction(json.getString(keys[i]));
                    break;
                case 1:
                    setChannelNo(json.getString(keys[i]));
                    break;
                case 2:
                    setChannelName(json.getString(keys[i]));
                    break;
                case 3:
                    setVideoId(json.getString(keys[i]));
                    break;
                case 4:
                    setVideoName(json.getString(keys[i]));
                    break;
                case 5:
                    setStatus(json.getInt(keys[i]));
                    break;
            }
        }
        return result;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setChannelNo(String no) {
        this.channelNo = no;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
