/*
 * Builds the outgoing playVideo message. sendPlayVideo packs the action, channel number, channel
 * name and video list into one value array, then passes a PlayVideo to PubNubRequest.send, which
 * reads it back through the IApi getters. The three channel keys pair with the first three values.
 * The fourth value, past the keys, is written under "video_list" using the five video field names.
 * JSON errors are logged, not thrown.
 */
package com.brarovex.videotray.utility.pubnub.playtogopluspackets;

import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.api.IApi;
import com.brarovex.videotray.utility.pubnub.PubNubRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

public class PlayVideo implements IApi<Object> {
    private static final String logTag = PlayVideo.class.getSimpleName();
    private static final String[] channelKeys = new String[]{
            "action",
            "channel_no",
            "channel_name"
    };
    private static final String[] videoListKeys = new String[]{
            "video_list"
    };
    private static final String[] videoKeys = new String[]{
            "video_id",
            "name",
            "downloadUrl",
            "thumbnail",
            "seconds_long",
    };

    private EventBus eventBus = EventBus.getDefault();
    private Object[] values;

    /**
     * values always has four slots, three for channel keys and one for the list; a longer input
     * makes arraycopy throw.
     */
    private PlayVideo(Object[] value) {
        values = new Object[channelKeys.length + videoListKeys.length];
        System.arraycopy(value, 0, values, 0, value.length);
    }

    public static void sendPlayVideo(int channelNo, String name, Video[] videoList) {
        Object[] values = new Object[]{"playVideo", channelNo, name, videoList};

        try {
            PubNubRequest.send(new PlayVideo(values));
        } catch (JSONException e) {
            QLog.logError(logTag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "playVideo";
    }

    /**
     * Both left empty: PubNubRequest.send only publishes and never calls back into them.
     */
    @Override
    public void onResponse(String response, boolean isSuccess) {
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public String[] getParamKeys() {
        return channelKeys;
    }

    @Override
    public Object[] getParamValues() {
        return this.values;
    }

    @Override
    public String[] getFileKeys() {
        return videoListKeys;
    }

    @Override
    public String[] getFileValues() {
        return videoKeys;
    }
}
