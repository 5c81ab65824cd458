/*
 * Registers this device's UUID and nickname with the server as the registerAnAccount call. send
 * always sets type to 1, builds a private instance from the three values in paramNames order, and
 * passes it to HttpPostUtil.sendPostRequest. onResponse then posts a register success or fail
 * MessageEvent on the default EventBus, while onError only logs.
 */
package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.network.HttpPostUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Registers an account.
 *
 * @apiName registerAnAccount
 *
 * @apiParam {String} uuid
 * @apiParam {String} nickname
 * @apiParam {Number} type
 * @apiParamExample {json} Request-Example
 * {
 *   "uuid": "123456",
 *   "nickname": "nnn",
 *   "type": 1
 * }
 */
public class RegisterAnAccount implements IApi<Object> {
    private EventBus eventBus = EventBus.getDefault();

    private static final String logTag = RegisterAnAccount.class.getSimpleName();

    private static final String[] paramNames = {
            "uuid",
            "nickname",
            "type",
    };
    private Object[] paramValues = new Object[paramNames.length];

    private RegisterAnAccount(Object[] paramValues) {
        System.arraycopy(paramValues, 0, this.paramValues, 0, paramValues.length);
    }

    public static void send(String uuid, String nickname) {
        // The third value is always 1, so callers never choose the type. The order must match
        // paramNames: uuid, nickname, type.
        Object[] paramValues = {uuid, nickname,1};

        try {
            // Encoding or JSON errors thrown while sending are logged and swallowed, leaving
            // listeners without any event.
            HttpPostUtil.sendPostRequest(new RegisterAnAccount(paramValues));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.logError(logTag, e.toString());
        }
    }

    /*
     * Implement IApi
     */
    @Override
    public String getApiName() {
        return "registerAnAccount";
    }

    @Override
    public void onError(int errorCode) {
        // No event is posted on a transport error, unlike the fail path in onResponse.
        QLog.logError(logTag, "onPostError!!!");
    }

    @Override
    public void onResponse(String responseString, boolean apiSuccess) {
        MessageEvent msg;
        if (apiSuccess) {
            msg = new MessageEvent("MSG_API_REGISTER_ACCOUNT_SUCCESS");
        } else {
            msg = new MessageEvent("MSG_API_REGISTER_ACCOUNT_FAIL");
            // The fail event's message holds the raw response string.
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
