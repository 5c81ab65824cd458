/*
 * Sends this device's UUID and its pairing code to the server as the setPairingCode call, and
 * reports the outcome on the default EventBus. Unlike the sibling calls here, it has a public
 * constructor and no send method, so sending the instance is left to the caller. onResponse posts
 * a success or fail MessageEvent, while onError only logs.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

/**
 * Sends UUID and pairing_code to the server.
 *
 * @apiName setPairingCode
 *
 * @apiParam {String}           uuid          UUID of the device
 * @apiParam {String}           pairing_code  Corresponding pairing code
 * @apiParamExample {json} Request-Example
 * {
 *   "uuid": "abcde",
 *   "pairing_code": "ynHDkA"
 * }
 */
public class SetPairingCode implements IApi<Object> {
    private static final String logTag = SetPairingCode.class.getSimpleName();

    private static final String[] paramNames = {
            "uuid",
            "pairing_code"
    };

    private Object[] paramValues;
    private EventBus eventBus = EventBus.getDefault();

    public SetPairingCode(String uuid, String pairingCode) {
        // Order matches paramNames: uuid first, pairing code second.
        paramValues = new Object[]{uuid, pairingCode};
    }

    /*
     * Implement IApi
     */
    @Override
    public String getApiName() {
        return "setPairingCode";
    }
    @Override
    public void onError(int errorCode) {
        // A transport error posts no event, so listeners hear nothing in that case.
        QLog.logError(logTag, "onPostError!!!");
    }
    @Override
    public void onResponse(String responseString, boolean apiSuccess) {
        MessageEvent msg;
        if (apiSuccess) {
            msg = new MessageEvent("MSG_API_SET_PAIRING_CODE_SUCCESS");
        } else {
            // The fail event carries no response text.
            msg = new MessageEvent("MSG_API_SET_PAIRING_CODE_FAIL");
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
