/*
 * Sends a channel edit that moves a device's channel from old_channel_no to channel_no with a name
 * and description, and reports the outcome on the default EventBus. post packs the six arguments
 * in keys order and keeps the new number in a field. It then passes the instance to
 * HttpPostUtil.sendPostRequest; encoding or JSON errors are only logged. onResponse never parses
 * the body: success carries the new channel number as the event's result code, and failure carries
 * the raw body.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class EditCustomizedChannel implements IApi<Object> {
    private static final String tag = EditCustomizedChannel.class.getSimpleName();

    private static final String[] keys = new String[]{"my_uuid", "device_uuid", "old_channel_no", "channel_no", "name", "description"};

    /**
     * The new number of this request's channel, so concurrent edits each report their own.
     */
    private int channelNo;

    private EventBus eventBus = EventBus.getDefault();
    private Object[] params = new Object[keys.length];

    private EditCustomizedChannel(Object[] params, int channelNo) {
        System.arraycopy(params, 0, this.params, 0, params.length);
        this.channelNo = channelNo;
    }

    public static void post(String myUuid, String deviceUuid, int oldChannelNo,
                            int channelNo, String name, String description) {
        Object[] params = new Object[keys.length];
        params[0] = myUuid;
        params[1] = deviceUuid;
        // oldChannelNo and channelNo go into two separate slots, both boxed to Integer. For
        // example, moving 4 to 6 sets params[2]=4 and params[3]=6.
        params[2] = oldChannelNo;
        params[3] = channelNo;
        params[4] = name;
        params[5] = description;

        try {
            HttpPostUtil.sendPostRequest(new EditCustomizedChannel(params, channelNo));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(tag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "editCustomizedChannel";
    }

    @Override
    public void onError(int result) {
        // Other error codes post no event.
        if (result == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String response, boolean result) {
        MessageEvent e;
        if (result) {
            e = new MessageEvent("MSG_API_EDIT_CUSTOM_CHANNEL_SUCCESS");
            // The number comes from the request, not the reply, so an edit from 4 to 6 reports 6
            // on success.
            e.setResultCode(channelNo);
        } else {
            e = new MessageEvent("MSG_API_EDIT_CUSTOM_CHANNEL_FAIL");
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
