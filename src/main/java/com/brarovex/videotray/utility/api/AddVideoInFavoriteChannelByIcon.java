/*
 * Adds a video to the device's favorite list and refreshes that list once the server confirms.
 * post packs the five arguments in the order of keys and hands a new instance to
 * HttpPostUtil.sendPostRequest, logging encoding or JSON errors instead of posting an event. On a
 * reply whose JSON holds video_id, onResponse first asks GetCustomChannelVideoList for the
 * channel's videos, using the device uuid from MainSingleton, and then posts the success event
 * with the id. Other replies post the favorite fail event, and error code -1 posts NETWORK_ERROR.
 */
package com.brarovex.videotray.utility.api;

import android.os.Bundle;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoInFavoriteChannelByIcon implements IApi<Object> {
    private static final String tag = AddVideoInFavoriteChannelByIcon.class.getSimpleName();

    private static final String[] keys = new String[]{"my_uuid", "device_uuid", "video_link", "via_message", "youtube_video_id"};
    private static final String[] videoIdKeys = new String[]{"video_id"};

    private EventBus eventBus = EventBus.getDefault();
    /**
     * Holds the five values in keys order. Each instance gets its own array, so concurrent posts
     * do not share values.
     */
    private Object[] params = new Object[keys.length];

    private AddVideoInFavoriteChannelByIcon(Object[] params) {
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
            HttpPostUtil.sendPostRequest(new AddVideoInFavoriteChannelByIcon(params));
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
        // Other error codes are ignored, so the caller sees nothing for them.
        if (result == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String response, boolean result) {
        MessageEvent e;
        if (result) {
            // A body that fails to parse posts the fail event with the body as its message.
            e = null;
            try {
                JSONObject jo = new JSONObject(response);
                String videoId = jo.getString(videoIdKeys[0]);
                // The success event is built here but only posted after requestChannelVideos
                // returns. So the reload request is issued before subscribers receive the success
                // event.
                e = new MessageEvent("MSG_API_ADD_VIDEO_IN_FAVORITE_CHANNEL_SUCCESS");
                Bundle extras = new Bundle();
                extras.putString(videoIdKeys[0], videoId);
                e.setExtras(extras);
                // reload the video list of channel 31 (the favorite channel)
                GetCustomChannelVideoList.requestChannelVideos(MainSingleton.getInstance().getDevice().getUuid(), 31);
            } catch (JSONException jsonException) {
                QLog.logError(tag, jsonException.toString());
                // Also reached when video_id is absent, since getString throws for a missing key;
                // the raw body goes in the message.
                e = new MessageEvent("MSG_API_ADD_VIDEO_IN_FAVORITE_CHANNEL_FAIL");
                e.setMessage(response);
            }
        } else {
            e = new MessageEvent("MSG_API_ADD_VIDEO_IN_FAVORITE_CHANNEL_FAIL");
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
