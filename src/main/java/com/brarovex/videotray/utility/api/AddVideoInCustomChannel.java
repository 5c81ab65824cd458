/*
 * Sends a request that adds a video to a numbered channel of a device and turns the reply into
 * events on the default EventBus. The static post packs its six arguments in the order of keys,
 * wraps them in a new instance and hands it to HttpPostUtil.sendPostRequest. An encoding or JSON
 * error at that point is only logged, so no event follows. Each instance then answers through
 * onError or onResponse, which post NETWORK_ERROR or a success or fail MessageEvent.
 */
package com.brarovex.videotray.utility.api;

import android.os.Bundle;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoInCustomChannel implements IApi<Object> {
    private static final String tag = AddVideoInCustomChannel.class.getSimpleName();

    /**
     * Request field names. keys[i] names params[i], so this order must match the assignments in
     * post.
     */
    private static final String[] keys = new String[]{"my_uuid", "device_uuid", "channel_no", "video_link", "via_message", "youtube_video_id"};
    private static final String[] videoIdKeys = new String[]{"video_id"};

    private EventBus eventBus = EventBus.getDefault();
    private Object[] params = new Object[keys.length];

    private AddVideoInCustomChannel(Object[] params) {
        System.arraycopy(params, 0, this.params, 0, params.length);
    }

    /**
     * channelNo and via are boxed to Integer in the array. For example, channel 3 and via 1 become
     * params[2]=3 and params[4]=1, under channel_no and via_message.
     */
    public static void post(String myUuid, String deviceUuid, int channelNo, String videoUrl,
                            int via, String youtubeVideoId) {
        Object[] params = new Object[keys.length];
        params[0]=myUuid;
        params[1]=deviceUuid;
        params[2]=channelNo;
        params[3]=videoUrl;
        params[4]=via;
        params[5]=youtubeVideoId;

        try {
            HttpPostUtil.sendPostRequest(new AddVideoInCustomChannel(params));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(tag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "addVideoInCustomizedChannel";
    }

    @Override
    public void onError(int result) {
        // Only code -1 is turned into an event; any other error code is dropped without a post.
        if (result == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String response, boolean result) {
        MessageEvent e;
        if (result) {
            // A body without video_id posts the fail event with the body as its message.
            e = null;
            try {
                JSONObject jo = new JSONObject(response);
                // getString throws when video_id is missing. So a body like {"video_id":"42"}
                // gives the success event with "42" in its extras, while {} falls to the catch.
                String videoId = jo.getString(videoIdKeys[0]);
                e = new MessageEvent("MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS");
                Bundle extras = new Bundle();
                extras.putString(videoIdKeys[0], videoId);
                e.setExtras(extras);
            } catch (JSONException jsonException) {
                QLog.logError(tag, jsonException.toString());
                e = new MessageEvent("MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL");
                e.setMessage(response);
            }
        } else {
            e = new MessageEvent("MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL");
            e.setMessage(response);
        }
        eventBus.post(e);
    }

    @Override
    public String[] getParamKeys() {
        return keys;
    }

    @Override
    public Object[] getParamValues() {
        return params;
    }

    @Override
    public String[] getFileKeys() {
        return new String[0];
    }

    @Override
    public String[] getFileValues() {
        return new String[0];
    }
}
