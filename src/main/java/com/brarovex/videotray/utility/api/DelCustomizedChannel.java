/*
 * Asks the server to delete one of a device's channels and reports the outcome on the default
 * EventBus. post packs the user uuid, the device uuid and the channel number, here passed as a
 * String, in the order of keys. It then hands a new instance to HttpPostUtil.sendPostRequest,
 * logging encoding or JSON errors. onResponse decides only from the result flag and never parses
 * the body.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class DelCustomizedChannel implements IApi<Object> {
    private static final String tag = DelCustomizedChannel.class.getSimpleName();

    private static final String[] keys = new String[]{"my_uuid", "device_uuid", "channel_no"};

    private EventBus eventBus = EventBus.getDefault();
    private Object[] params = new Object[keys.length];

    private DelCustomizedChannel(Object[] params) {
        System.arraycopy(params, 0, this.params, 0, params.length);
    }

    public static void post(String myUuid, String deviceUuid, String channelNo) {
        Object[] params = new Object[keys.length];
        params[0] = myUuid;
        params[1] = deviceUuid;
        params[2] = channelNo;

        try {
            HttpPostUtil.sendPostRequest(new DelCustomizedChannel(params));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(tag, e.toString());
        }
    }

    @Override
    public String getApiName() {
        return "delCustomizedChannel";
    }

    @Override
    public void onError(int result) {
        // Only logs the code. No NETWORK_ERROR event is posted, even for -1.
        QLog.logError(tag, "onNetworkError : ", result);
    }

    @Override
    public void onResponse(String response, boolean result) {
        MessageEvent e;
        if (result) {
            e = new MessageEvent("MSG_API_DEL_CUSTOM_CHANNEL_SUCCESS");

        } else {
            e = new MessageEvent("MSG_API_DEL_CUSTOM_CHANNEL_FAIL");
            // The raw reply body becomes the fail event's message; the success event carries none.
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
