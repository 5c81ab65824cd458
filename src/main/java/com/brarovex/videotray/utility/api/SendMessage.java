package com.brarovex.videotray.utility.api;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.utility.QLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage implements IApi<Object> {
    private static final String logTag = SetPairingCode.class.getSimpleName();

    /**
     * Request keys, matched by index to paramValues.
     */
    private static final String[] paramNames = {
            "room_id",
            "uuid",
            "message"
    };
    /**
     * Fields read from a successful response, in the index order used by onResponse.
     */
    private static final String[] messageKeys = {
            "send_at",
            "room_id",
            "sender_uuid",
            "sender_name",
            "send_message"
    };

    private Object[] paramValues;
    private EventBus eventBus;

    @Override
    public String getApiName() {
        return "sendMessage";
    }

    @Override
    public void onError(int errorCode) {
        QLog.logError(logTag, "onPostError!!!");
    }

    @Override
    public void onResponse(String responseString, boolean apiSuccess) {
        MessageEvent msg = null;

        if (apiSuccess) {
            try {
                // Reads the message fields; a missing one is logged
                JSONObject jsonObject = new JSONObject(responseString);
                // Each getString throws JSONException when its key is missing, so the first absent
                // field stops the checks that follow it.
                jsonObject.getString(messageKeys[0]);
                jsonObject.getString(messageKeys[1]);
                jsonObject.getString(messageKeys[2]);
                jsonObject.getString(messageKeys[3]);
                jsonObject.getString(messageKeys[4]);
            } catch (JSONException e) {
                QLog.logError(logTag, e.toString());
            }
        } else {
            // Only the failure branch builds an event; on success msg stays null when it reaches
            // the post below.
            msg = new MessageEvent("MSG_API_SEND_MESSAGE_FAIL");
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
