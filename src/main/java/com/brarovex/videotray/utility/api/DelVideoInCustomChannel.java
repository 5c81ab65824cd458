/*
 * Removes a set of videos from a device's channel and reports the outcome on the default EventBus.
 * post places the three keyed values plus the array of video ids in a four-slot params array and
 * remembers the also flag per instance. It then hands the instance to
 * HttpPostUtil.sendPostRequest. onResponse posts the custom-channel success or fail event from the
 * result flag alone. On success with the flag set, it then posts a second event announcing removal
 * from the favorite channel.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class DelVideoInCustomChannel implements IApi<Object> {
    private static final String tag = DelVideoInCustomChannel.class.getSimpleName();

    private static final String[] keys = new String[]{"my_uuid", "device_uuid", "channel_no"};
    private static final String[] videoListKeys = new String[]{"video_list"};
    /**
     * Kept per request, so overlapping deletes each answer with their own flag.
     */
    private boolean alsoFavorite;
    private static final String[] videoIdKeys = new String[]{"video_id"};

    private EventBus eventBus = EventBus.getDefault();
    /**
     * One slot longer than keys: params[3] holds the String[] of video ids, which has no entry in
     * keys. The file key and value arrays name it video_list and video_id.
     */
    private Object[] params = new Object[keys.length + videoIdKeys.length];

    private DelVideoInCustomChannel(Object[] params, boolean also) {
        System.arraycopy(params, 0, this.params, 0, params.length);
        alsoFavorite = also;
    }

    public static void post(String myUuid, String deviceUuid, String channelNo, String[] videoIds, boolean also) {
        Object[] params = new Object[keys.length + videoIdKeys.length];
        params[0] = myUuid;
        params[1] = deviceUuid;
        params[2] = channelNo;
        params[3] = videoIds;

        try {
            HttpPostUtil.sendPostRequest(new DelVideoInCustomChannel(params, also));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(tag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "delVideoInCustomizedChannel";
    }

    @Override
    public void onError(int result) {
        // Other error codes post nothing.
        if (result == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String response, boolean result) {
        MessageEvent e;
        if (result) {
            e = new MessageEvent("MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS");
        } else {
            e = new MessageEvent("MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_FAIL");
            e.setMessage(response);
        }
        eventBus.post(e);
        // Posted after the main event, so subscribers see the custom-channel success first. A
        // failed delete never sends the favorite event, whatever the flag.
        if (alsoFavorite && result) {
            eventBus.post(new MessageEvent("MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_SUCCESS"));
        }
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
        return videoListKeys;
    }

    @Override
    public String[] getFileValues() {
        return videoIdKeys;
    }
}
