/*
 * Removes videos from the favorite channel and reloads its list when the server accepts. post
 * fills four slots, the three keyed values and the String[] of video ids, and sends a new instance
 * through HttpPostUtil.sendPostRequest, logging encoding or JSON errors. onResponse ignores the
 * reply body. A true result first requests channel 31's videos for the device uuid held by
 * MainSingleton and then posts the favorite success event. A false result posts the fail event
 * with the body.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class DelVideoInFavoriteChannelByIcon implements IApi<Object> {
    private static final String tag = DelVideoInFavoriteChannelByIcon.class.getSimpleName();

    private static final String[] keys = new String[]{"my_uuid", "device_uuid", "channel_no"};
    private static final String[] videoListKeys = new String[]{"video_list"};
    private static final String[] videoIdKeys = new String[]{"video_id"};

    private EventBus eventBus = EventBus.getDefault();
    /**
     * Sized keys.length + 1 = 4, so params[3] can carry the video id array beside the three keyed
     * values.
     */
    private Object[] params = new Object[keys.length + videoIdKeys.length];

    private DelVideoInFavoriteChannelByIcon(Object[] params) {
        System.arraycopy(params, 0, this.params, 0, params.length);
    }

    public static void post(String myUuid, String deviceUuid, String channelNo, String[] videoIds) {
        Object[] params = new Object[keys.length + videoIdKeys.length];
        params[0] = myUuid;
        params[1] = deviceUuid;
        // channelNo is sent as the given String. The reload in onResponse uses 31 whatever channel
        // was named here.
        params[2] = channelNo;
        params[3] = videoIds;

        try {
            HttpPostUtil.sendPostRequest(new DelVideoInFavoriteChannelByIcon(params));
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
        // Only -1 becomes NETWORK_ERROR; other codes are dropped.
        if (result == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String response, boolean result) {
        MessageEvent e;
        if (result) {
            e = new MessageEvent("MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_SUCCESS");
            // reload the video list of channel 31 (the favorite channel)
            GetCustomChannelVideoList.requestChannelVideos(MainSingleton.getInstance().getDevice().getUuid(), 31);
        } else {
            e = new MessageEvent("MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_FAIL");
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
        return videoListKeys;
    }

    @Override
    public String[] getFileValues() {
        return videoIdKeys;
    }
}
