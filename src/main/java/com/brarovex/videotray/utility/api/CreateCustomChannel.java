/*
 * Creates a channel of a given type on a device and announces the outcome on the default EventBus.
 * post packs the seven arguments in the order of keys and keeps the requested channel number in a
 * field. It then passes the instance to HttpPostUtil.sendPostRequest; encoding or JSON errors
 * there are only logged. onResponse reads channel_no and video_id from the reply into the success
 * event's extras and sends a ChannelAdded analytics event through VideoTrayUtility. A false result
 * or a body that is not a JSON object posts the fail event with the raw body.
 */
package com.brarovex.videotray.utility.api;

import android.os.Bundle;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCustomChannel implements IApi<Object> {
    private static final String tag = CreateCustomChannel.class.getSimpleName();

    private static final String[] keys = new String[]{"my_uuid", "device_uuid", "channel_no", "channel_type", "name", "description", "youtube_url"};
    private static final String[] responseKeys = new String[]{"channel_no", "video_id"};
    /**
     * Values 1 and 2 for post's channelType argument; post sends whatever integer it is given
     * without checking it.
     */
    public static int CHANNEL_TYPE_CUSTOM = 1;
    public static int CHANNEL_TYPE_YOUTUBE = 2;
    /**
     * Kept per request, so the tracked event reports the number this request asked for.
     */
    private int channelNo;

    private EventBus eventBus = EventBus.getDefault();
    private Object[] params = new Object[keys.length];

    private CreateCustomChannel(Object[] params, int channelNo) {
        System.arraycopy(params, 0, this.params, 0, params.length);
        this.channelNo = channelNo;
    }

    public static void post(String myUuid, String deviceUuid, int channelNo,
                            int channelType, String name, String description,
                            String youtubeUrl) {
        Object[] params = new Object[keys.length];
        params[0] = myUuid;
        params[1] = deviceUuid;
        params[2] = channelNo;
        params[3] = channelType;
        params[4] = name;
        params[5] = description;
        params[6] = youtubeUrl;

        try {
            HttpPostUtil.sendPostRequest(new CreateCustomChannel(params, channelNo));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(tag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "createCustomizedChannel";
    }

    @Override
    public void onError(int result) {
        // Only -1 posts NETWORK_ERROR; other codes are ignored.
        if (result == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String response, boolean result) {
        MessageEvent e;
        if (result) {
            // A body that is not a JSON object posts the fail event with the body as its message.
            e = null;
            try {
                JSONObject jo = new JSONObject(response);
                QLog.logDebug(tag, "CreateCustomChannelResponse JSONArray : " + jo.toString());
                // optInt and optString never throw, so any JSON object counts as success. For
                // example, {} yields channel_no 0 and video_id "" in the extras.
                int channelNo = jo.optInt(responseKeys[0]);
                String videoId = jo.optString(responseKeys[1]);
                e = new MessageEvent("MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS");
                Bundle extras = new Bundle();
                extras.putInt(responseKeys[0], channelNo);
                extras.putString(responseKeys[1], videoId);
                e.setExtras(extras);

                // this.channelNo is the number requested in post, not the local channel_no read
                // from the reply. Requesting 5 labels the event "5" even if the server answers 7.
                VideoTrayUtility.sendGAEvent("ChannelAdded", String.valueOf(this.channelNo));
            } catch (JSONException jsonException) {
                QLog.logError(tag, jsonException.toString());
                e = new MessageEvent("MSG_API_CREATE_CUSTOM_CHANNEL_FAIL");
                e.setMessage(response);
            }
        } else {
            e = new MessageEvent("MSG_API_CREATE_CUSTOM_CHANNEL_FAIL");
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
