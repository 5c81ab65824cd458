/*
 * Reports a pairing code together with this device's UUID to the server as the pairWithDevice
 * call, and turns the outcome into EventBus events. The static send method packs the two values in
 * paramNames order, builds a private instance and hands it to HttpPostUtil.sendPostRequest. The
 * IApi getters then expose those keys and values. onResponse and onError post a MessageEvent to
 * the default bus.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Tells the server the pairing info.
 *
 * @apiName pairWithDevice
 *
 * @apiParam {String} my_uuid
 * @apiParam {String} pairing_code
 * @apiParamExample {json} Request-Example
 * {
 *   "my_uuid": "123",
 *   "pairing_code": "ynHDkA",
 * }
 */
public class PairWithDevice implements IApi<Object> {
    private EventBus eventBus = EventBus.getDefault();

    private static final String logTag = PairWithDevice.class.getSimpleName();

    private static final String[] paramNames = {
            "my_uuid",
            "pairing_code"
    };
    /**
     * Sized from paramNames so that value i is sent under key i; the constructor fills it by
     * copying the caller's array.
     */
    private Object[] paramValues = new Object[paramNames.length];

    private PairWithDevice(Object[] paramValues) {
        System.arraycopy(paramValues, 0, this.paramValues, 0, paramValues.length);
    }

    public static void send(String uuid, String pairingCode) {
        Object[] paramValues = {uuid, pairingCode};

        try {
            // A failure to encode the request is only logged here, so no success, fail or network
            // event reaches listeners.
            HttpPostUtil.sendPostRequest(new PairWithDevice(paramValues));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(logTag, e.toString());
        }
    }

    /*
     * Implement IApi
     */
    @Override
    public String getApiName() {
        return "pairWithDevice";
    }

    @Override
    public void onError(int errorCode) {
        // Only code -1 posts NETWORK_ERROR; any other code returns without posting anything.
        if (errorCode == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String responseString, boolean apiSuccess) {
        MessageEvent msg;
        if (apiSuccess) {
            msg = new MessageEvent("MSG_API_PAIR_WITH_DEVICE_SUCCESS");
        } else {
            msg = new MessageEvent("MSG_API_PAIR_WITH_DEVICE_FAIL");
            // The fail event carries the raw response text as its message.
            msg.setMessage(responseString);
        }
        eventBus.post(msg);
    }

    @Override
    public String[] getParamKeys() {
        // Returns the static array itself, which every instance shares.
        return paramNames;
    }

    @Override
    public Object[] getParamValues() {
        return paramValues;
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
