/*
 * Sends a request that adds a video, identified by link and YouTube id, for a device without
 * naming a channel, and reports the reply on the default EventBus. post packs the five arguments
 * in the order of keys into a new instance and passes it to HttpPostUtil.sendPostRequest. Encoding
 * or JSON errors there are only logged. The reply events reuse the
 * MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL names, so subscribers to those events receive these results
 * as well.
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

public class AddVideoInFavoriteChannel implements IApi<Object> {
    private static final String tag = AddVideoInFavoriteChannel.class.getSimpleName();

    /**
     * There is no channel_no entry here, so params[2] is the video link rather than a channel
     * number.
     */
    private static final String[] keys = new String[]{"my_uuid", "device_uuid", "video_link", "via_message", "youtube_video_id"};
    private static final String[] videoIdKeys = new String[]{"video_id"};

    private EventBus eventBus = EventBus.getDefault();
    private Object[] params = new Object[keys.length];

    private AddVideoInFavoriteChannel(Object[] params) {
        System.arraycopy(params, 0, this.params, 0, params.length);
    }

    public static void post(String myUuid, String deviceUuid, String videoUrl,
                            int via, String youtubeVideoId) {
        Object[] params = new Object[keys.length];
        params[0]=myUuid;
        params[1]=deviceUuid;
        params[2]=videoUrl;
        params[3]=via;
        params[4]=youtubeVideoId;

        try {
            HttpPostUtil.sendPostRequest(new AddVideoInFavoriteChannel(params));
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
        // Only result -1 posts NETWORK_ERROR; other codes produce no event.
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
                // Parsing and the video_id lookup both throw JSONException, so a non-JSON body and
                // a body without video_id end in the same fail event.
                String videoId = new JSONObject(response).getString(videoIdKeys[0]);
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
        // One event is posted per reply. e is not null when this line is reached, because the try,
        // the catch and the else branch each assign it.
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
