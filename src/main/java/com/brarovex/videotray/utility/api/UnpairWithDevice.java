/*
 * Asks the server to unlink a partner device from this one as the unpairWithDevice call. send
 * packs this device's UUID and the UUID to unlink in paramNames order, builds a private instance,
 * and hands it to HttpPostUtil.sendPostRequest. onResponse posts an unpair success or fail
 * MessageEvent on the default EventBus, and onError posts NETWORK_ERROR for code -1.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Unlinks the partner.
 *
 * @apiName unpairWithDevice
 *
 * @apiParam {String} my_uuid
 * @apiParam {String} unlink_uuid
 * @apiParamExample {json} Request-Example
 * {
 *   "my_uuid": "123",
 *   "unlink_uuid": "ynHDkA",
 * }
 */
public class UnpairWithDevice implements IApi<Object> {
    private EventBus eventBus = EventBus.getDefault();

    private static final String logTag = UnpairWithDevice.class.getSimpleName();

    private static final String[] paramNames = {
            "my_uuid",
            "unlink_uuid"
    };

    private Object[] paramValues = new Object[paramNames.length];

    private UnpairWithDevice(Object[] paramValues) {
        // Copies into an array sized from paramNames; the private constructor is called only from
        // send, which always supplies exactly two values.
        System.arraycopy(paramValues, 0, this.paramValues, 0, paramValues.length);
    }

    public static void send(String myUuid, String unlinkUuid) {
        Object[] paramValues = {myUuid, unlinkUuid};

        try {
            HttpPostUtil.sendPostRequest(new UnpairWithDevice(paramValues));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Encoding or JSON failures from sending are logged only; no event is posted.
            QLog.logError(logTag, e.toString());
        }
    }

    /*
     * Implement IApi
     */
    @Override
    public String getApiName() {
        return "unpairWithDevice";
    }

    @Override
    public void onError(int errorCode) {
        // Any other code is dropped without an event.
        if (errorCode == -1) {
            eventBus.post(new MessageEvent("NETWORK_ERROR"));
        }
    }

    @Override
    public void onResponse(String responseString, boolean apiSuccess) {
        MessageEvent msg;
        if (apiSuccess) {
            msg = new MessageEvent("MSG_API_UNPAIR_WITH_DEVICE_SUCCESS");
        } else {
            msg = new MessageEvent("MSG_API_UNPAIR_WITH_DEVICE_FAIL");
            // The fail event keeps the raw response as its message.
            msg.setMessage(responseString);
        }
        eventBus.post(msg);
    }

    @Override
    public String[] getParamKeys() {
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
